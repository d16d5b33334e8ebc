/*
 * Holds the user's profile as a lazily created singleton and persists it as one record in the RMS
 * store "conf". The record is written by saveToStore and read back by loadFromStore in one fixed
 * field order. downloadUserInfo and updateUserInfo post XML to the server. Their responses are
 * walked by event loops over XmlReader, which copy NickName, Level and desc into instance or pick
 * out a Tips text. The static methods that read instance expect getInstance to have been called
 * first. Separately, EPG images are cached in the store "epgimgs" as a URL, a width, a height and
 * ARGB ints. Each load registers the images with ChannelRegistry and then deletes that store.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class UserConfig {

	public static UserConfig instance = null;
	public String account = "";
	public byte userType = 0;
	public String region = "";
	public int score = 0;
	private String imsi = null;
	/**
	 * -1 means no error code. ProductSelectScreen resets it before ordering and shows an error
	 * only when it is above 0.
	 */
	public int quota = -1;
	public String nickName = "佚名";
	private String level = "未知";
	public String job = "未知";
	public String signature = "此人太懒啥都没写";
	private String desc = "";
	public String theme = "default";
	public String channel = "null";

	private UserConfig() {
		// The IMSI is looked up under three system property names in turn. The empty-string
		// fallback keeps writeUTF from being given null in saveToStore.
		String _imsi = System.getProperty("IMSI");
		if (_imsi == null) {
			_imsi = System.getProperty("com.nokia.mid.imsi");
		}
		if (_imsi == null) {
			_imsi = System.getProperty("com.sonyericsson.imsi");
		}
		if (_imsi == null) {
			_imsi = "";
		}
		ResourceTools.log(new StringBuffer("IMSI : ").append(_imsi).toString());
		this.imsi = _imsi;
	}

	/**
	 * 从本地加载用户配置
	 */
	private static UserConfig loadFromStore() {
		// Defaults come from the constructor. If reading stops early (no store, or a short
		// record), the fields read so far keep their stored values and the rest keep their
		// defaults; for example, a record ending after score leaves imsi as the device value.
		UserConfig config = new UserConfig();
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore("conf", false);
			byte[] b = recordStore.getRecord(1);
			ByteArrayInputStream arrayInput = new ByteArrayInputStream(b);
			DataInputStream dis = new DataInputStream(arrayInput);
			// The read order must match the write order in saveToStore exactly. Changing one
			// without the other shifts every later field.
			config.account = dis.readUTF();
			config.userType = dis.readByte();
			config.region = dis.readUTF();
			config.score = dis.readInt();
			config.imsi = dis.readUTF();
			config.quota = dis.readInt();
			config.nickName = dis.readUTF();
			config.level = dis.readUTF();
			config.job = dis.readUTF();
			config.signature = dis.readUTF();
			config.desc = dis.readUTF();
			config.theme = dis.readUTF();
			config.channel = dis.readUTF();
			arrayInput.close();
			dis.close();
		} catch (Exception e) {
			System.out.println(new StringBuffer("getRecord:").append(e).toString());
		} finally {
			if (recordStore != null) {
				try {
					recordStore.closeRecordStore();
				} catch (Throwable ignored) {
				}
			}
		}
		return config;
	}

	/**
	 * 保存用户配置到存储器
	 */
	public static boolean saveToStore(UserConfig entity) {
		boolean flag = false;
		RecordStore recordStore = null;
		try {
			ByteArrayOutputStream arrayOutput = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(arrayOutput);
			// Field order mirrors loadFromStore. The whole record is built before the old store is
			// deleted, so a write failure here, such as a string over 65535 UTF-8 bytes, returns
			// false and leaves the old record in place.
			dos.writeUTF(entity.account);
			dos.writeByte(entity.userType);
			dos.writeUTF(entity.region);
			dos.writeInt(entity.score);
			dos.writeUTF(entity.imsi);
			dos.writeInt(entity.quota);
			dos.writeUTF(entity.nickName);
			dos.writeUTF(entity.level);
			dos.writeUTF(entity.job);
			dos.writeUTF(entity.signature);
			dos.writeUTF(entity.desc);
			dos.writeUTF(entity.theme);
			dos.writeUTF(entity.channel);
			dos.flush();
			byte[] bs = arrayOutput.toByteArray();
			try {
				// The store is deleted once the record is built so the new record becomes record 1
				// again, which is the only id loadFromStore reads.
				RecordStore.deleteRecordStore("conf");
			} catch (Throwable ignored) {
			}
			recordStore = RecordStore.openRecordStore("conf", true);
			recordStore.addRecord(bs, 0, bs.length);
			flag = true;
			dos.close();
			arrayOutput.close();
		} catch (RecordStoreFullException e) {
			System.out.println(new StringBuffer("saveToStore:").append(e).toString());
		} catch (Exception e) {
			System.out.println(new StringBuffer("saveToStore:").append(e).toString());
		} finally {
			if (recordStore != null) {
				try {
					recordStore.closeRecordStore();
				} catch (Throwable ignored) {
				}
			}
		}
		// True only when the record was written.
		return flag;
	}

	public static UserConfig getInstance() {
		// loadFromStore always returns a config, so the first call either loads from the store or
		// falls back to defaults.
		if (instance == null && (instance = loadFromStore()) == null) {
			instance = new UserConfig();
		}
		return instance;
	}

	public static boolean saveInstance() {
		boolean flag = saveToStore(instance);
		return flag;
	}

	/**
	 * 下载用户信息
	 */
	public static Object downloadUserInfo() {
		// Returns null when the server gives no response. Otherwise it returns instance, updated
		// in place, or unchanged if parsing throws. The Body is empty, so the request carries only
		// the header built by buildXmlHeader.
		Object result = instance;
		StringBuffer buffer = new StringBuffer();
		StringBuffer b = ResourceTools.buildXmlHeader(buffer);
		b.append("<Body>");
		b.append("</Body></InterWBSC>");
		try {
			String response = EpgApi.fetchResource(Config.serverAddress, "service/getuserinfo.do", b.toString()
					.getBytes("UTF-8"));
			if (response == null) {
				return null;
			}
			result = parseUserInfo(response, (UserConfig) result);
		} catch (Exception e) {
			System.out.println(new StringBuffer("downLoadUserInfo ERR:").append(e).toString());
		}
		return result;
	}

	/**
	 * 解析用户信息
	 */
	private static UserConfig parseUserInfo(String xml, UserConfig result) {
		// An empty response gives null. Each child tag is offered to ResourceTools.parseXmlField
		// first, and only a Body tag it does not handle is passed down. Event 4 is skipped by
		// reading the next event. After a tag, any event other than 2 is also re-read through the
		// outer loop. Event 3 or a null tag ends the scan.
		if ((xml == null) || (xml.length() <= 0)) {
			return null;
		}
		try {
			ByteArrayInputStream arrayInput = new ByteArrayInputStream(xml.getBytes("UTF-8"));
			InputStreamReader isr = new InputStreamReader(arrayInput, "UTF-8");
			XmlReader xmlReader = new XmlReader(isr);
			xmlReader.nextEvent();
			xmlReader.expect(2, "InterWBSC");
			while (true) {
				int event = xmlReader.nextEvent();
				// 逐个读取子标签，遇到事件 3 或没有更多标签时结束
				while (true) {
					if (event != 3) {
						if (event == 4) {
							break;
						}
						String tag = xmlReader.nextTag();
						if (tag != null) {
							if (!ResourceTools.parseXmlField(xmlReader, tag) && "Body".equalsIgnoreCase(tag)) {
								System.out.println("解析: Body");
								parseUserInfoBody(xmlReader, tag, result);
							}
							if ((event = xmlReader.nextEvent()) != 2) {
								break;
							}
							continue;
						}
					}
					xmlReader.expect(1, null);
					isr.close();
					arrayInput.close();
					ResourceTools.log("UserInfo 内容全部解析完毕");
					return result;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * NickName, Level and desc are matched without regard to case, and each one reads the text
	 * after the next event. Any other tag has one event skipped. The scan ends like the outer one,
	 * but without an expect call.
	 */
	private static void parseUserInfoBody(XmlReader xmlReader, String body, UserConfig result) {
		try {
			xmlReader.expect(2, body);
			while (true) {
				int event = xmlReader.nextEvent();
				while (true) {
					if (event != 3) {
						if (event == 4) {
							break;
						}
						String tag = xmlReader.nextTag();
						if (tag != null) { // 'NickName', 'Level', 'desc'
							if (tag.equalsIgnoreCase("NickName")) {
								xmlReader.nextEvent();
								String value = xmlReader.readText();
								result.nickName = value;
								System.out.println(new StringBuffer("NickName=").append(value).toString());
							} else if (tag.equalsIgnoreCase("Level")) {
								xmlReader.nextEvent();
								String value = xmlReader.readText();
								result.level = value;
								System.out.println(new StringBuffer("Level=").append(value).toString());
							} else if (tag.equalsIgnoreCase("desc")) {
								xmlReader.nextEvent();
								String value = xmlReader.readText();
								result.desc = value;
								System.out.println(new StringBuffer("desc=").append(value).toString());
							} else {
								xmlReader.nextEvent();
							}
							if ((event = xmlReader.nextEvent()) != 2) {
								break;
							}
							continue;
						}
					}
					ResourceTools.log("EPG Body 解析完毕");
					return;
				}
			}
		} catch (IOException e) {
			System.out.println(new StringBuffer("buildEPGBody ERR:").append(e).toString());
		}
	}

	/**
	 * 更新用户信息
	 *
	 * @return [0]为"0"时[1]为返回的提示信息，否则[0]为"1"
	 */
	public static String[] updateUserInfo() {
		// A missing response, blank tips or an exception all leave {"1", ""}. Only the current
		// nickName is sent.
		String[] strs = new String[2];
		strs[0] = "1";
		strs[1] = "";
		StringBuffer buffer = new StringBuffer();
		StringBuffer b = ResourceTools.buildXmlHeader(buffer);
		b.append("<Body>");
		b.append("<NickName>").append(instance.nickName).append("</NickName>");
		b.append("</Body></InterWBSC>");
		try {
			String response = EpgApi.fetchResource(Config.serverAddress, "service/updateuser.do", (b.toString())
					.getBytes("UTF-8"));
			if (response != null) {
				String tips = parseUpdateResult(response);
				if (tips != null && tips.trim().length() > 0) {
					strs[0] = "0";
					strs[1] = tips;
				}
			}
		} catch (Exception e) {
			System.out.println(new StringBuffer("updateUserInfo ERR:").append(e).toString());
		}
		return strs;
	}

	/**
	 * 解析更新结果
	 */
	private static String parseUpdateResult(String xml) {
		// Uses the same event loop as parseUserInfo, but only takes the Tips text from the Body. A
		// null or empty response gives null.
		if ((xml == null) || (xml.length() <= 0)) {
			return null;
		}
		String tips = null;
		try {
			ByteArrayInputStream arrayInput = new ByteArrayInputStream(xml.getBytes("UTF-8"));
			InputStreamReader isr = new InputStreamReader(arrayInput, "UTF-8");
			XmlReader xmlReader = new XmlReader(isr);
			xmlReader.nextEvent();
			xmlReader.expect(2, "InterWBSC");
			while (true) {
				int event = xmlReader.nextEvent();
				while (true) {
					if (event != 3) {
						if (event == 4) {
							break;
						}
						String tag = xmlReader.nextTag();
						if (tag != null) {
							if (!ResourceTools.parseXmlField(xmlReader, tag) && "Body".equalsIgnoreCase(tag)) {
								System.out.println("解析: Body");
								tips = parseTips(xmlReader, tag);
							}
							if ((event = xmlReader.nextEvent()) != 2) {
								break;
							}
							continue;
						}
					}
					xmlReader.expect(1, null);
					isr.close();
					arrayInput.close();
					ResourceTools.log("UserInfo 内容全部解析完毕");
					return tips;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tips;
	}

	private static String parseTips(XmlReader xmlReader, String body) {
		String tips = null;
		try {
			xmlReader.expect(2, body);
			while (true) {
				int event = xmlReader.nextEvent();
				while (true) {
					if (event != 3) {
						if (event == 4) {
							break;
						}
						String tag = xmlReader.nextTag();
						if (tag != null) {
							// If several Tips tags appear, the last one read wins.
							if (tag.equalsIgnoreCase("Tips")) {
								xmlReader.nextEvent();
								String value = xmlReader.readText();
								tips = value;
								System.out.println(new StringBuffer("Tips=").append(value).toString());
							} else {
								xmlReader.nextEvent();
							}
							if ((event = xmlReader.nextEvent()) != 2) {
								break;
							}
							continue;
						}
					}
					ResourceTools.log("EPG Body 解析完毕");
					return tips;
				}
			}
		} catch (IOException e) {
			System.out.println(new StringBuffer("buildEPGBody ERR:").append(e).toString());
		}
		return tips;
	}

	/**
	 * 从本地加载图片对象
	 */
	public static void loadEpgImages() {
		// Reads records 1 to getNumRecords(), so it relies on ids being contiguous from 1.
		// Deleting the store after each load keeps them that way for the next save. Once the store
		// has opened, it is deleted even if decoding failed partway, so cached images are used at
		// most once.
		RecordStore recordStore = null;
		boolean flag = false;
		try {
			recordStore = RecordStore.openRecordStore("epgimgs", false);
			if (recordStore != null) {
				flag = true;
			}
			int count = recordStore.getNumRecords();
			for (int i = 0; i < count; i++) {
				byte[] b = recordStore.getRecord(i + 1);
				ByteArrayInputStream arrayInput = new ByteArrayInputStream(b);
				DataInputStream dis = new DataInputStream(arrayInput);
				String url = dis.readUTF();
				int width = dis.readInt();
				int height = dis.readInt();
				// Each pixel is stored as one int. A 40x30 image has 1200 ints, which is 4800
				// bytes after the URL and the two size ints.
				int[] rgb = new int[width * height];
				for (int j = 0; j < rgb.length; j++) {
					rgb[j] = dis.readInt();
				}
				// The stored ints are read back as ARGB with alpha processing on, as getRGB wrote
				// them.
				Image img = Image.createRGBImage(rgb, width, height, true);
				ImageLoader loader = new ImageLoader();
				loader.image = img;
				loader.url = url;
				ChannelRegistry.register(loader);
				dis.close();
				arrayInput.close();
			}
		} catch (Exception e) {
			System.out.println(new StringBuffer("getRecord:").append(e).toString());
		} finally {
			if (recordStore != null) {
				try {
					recordStore.closeRecordStore();
				} catch (Throwable ignored) {
				}
			}
		}
		try {
			if (flag) {
				RecordStore.deleteRecordStore("epgimgs");
			}
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存EPGImages到Store中
	 */
	public static void saveEpgImages(ImageLoader[] loaders) {
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore("epgimgs", true);
			for (int i = 0; i < loaders.length; i++) {
				ImageLoader entity = loaders[i];
				if (entity != null) {
					String key = entity.url;
					Image value = entity.image;
					ByteArrayOutputStream arrayOutput = new ByteArrayOutputStream();
					DataOutputStream dos = new DataOutputStream(arrayOutput);
					dos.writeUTF(key);
					int width = value.getWidth();
					int height = value.getHeight();
					dos.writeInt(width);
					dos.writeInt(height);
					int[] rgb = new int[width * height];
					value.getRGB(rgb, 0, width, 0, 0, width, height);
					for (int j = 0; j < rgb.length; j++) {
						dos.writeInt(rgb[j]);
					}
					dos.flush();
					byte[] b = arrayOutput.toByteArray();
					recordStore.addRecord(b, 0, b.length);
					dos.close();
					arrayOutput.close();
				}
			}
		} catch (RecordStoreFullException e) {
		} catch (Exception e) {
		} finally {
			if (recordStore != null) {
				try {
					recordStore.closeRecordStore();
				} catch (Throwable ignored) {
				}
			}
		}
	}
}
