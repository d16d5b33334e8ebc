/*
 * Keeps one process-wide user profile, stored as a single record in the "conf" record store and
 * refreshed or updated over HTTP with XML requests sent through EpgParser.post. getInstance loads
 * it lazily. load and save must read and write the same fields in the same order through DataInput
 * and DataOutput. The download parsers update the shared instance in place. Separately,
 * loadEpgImages and saveEpgImages cache images in the "epgimgs" store as URL, size and raw ARGB
 * pixels; loading adds them to ImageCache2 and then deletes the store.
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

public final class UserProfile {

	/**
	 * Set only by getInstance; saveCurrent, downloadUserInfo and updateUserInfo read it directly,
	 * so getInstance must have run before them.
	 */
	public static UserProfile instance = null;
	
	/**
	 * 用户ID
	 */
	public String userId = "";
	/**
	 * 用户类型
	 */
	public byte userType = 0;
	/**
	 * 地区ID
	 */
	public String city = "";
	/**
	 * 积分
	 */
	public int points = 0;
	
	/**
	 * 用户手机IMSI号
	 */
	private String imsi = null;
	public int rank = -1;
	/**
	 * 用户名
	 */
	public String nickName = "佚名";
	/**
	 * 级别
	 */
	private String level = "未知";
	/**
	 * 手机号
	 */
	public String phone = "未知";
	/**
	 * 用户简介
	 */
	public String description = "此人太懒啥都没写";

	/**
	 * 用户个性
	 */
	private String desc = "";
	
    /**
     * 皮肤
     */
    public String theme = "default";
    
    /**
     * 头像
     */
    public String avatar = "null";

    private UserProfile() {
    	// Tries the "IMSI" property first, then two vendor-specific property names. If none is
    	// set, the empty string is used, so the field is never null when save writes it with
    	// writeUTF.
    	String imsi = System.getProperty("IMSI");
    	if(imsi == null) {
        	imsi = System.getProperty("com.nokia.mid.imsi");
    	}
    	if(imsi == null) {
        	imsi = System.getProperty("com.sonyericsson.imsi");
    	}
    	if(imsi == null) {
        	imsi = "";
    	}
    	ImageLoader.debug("IMSI : " + imsi);
		this.imsi = imsi;
    }
    
	private static UserProfile load() {
		// The profile starts with its defaults and each field is overwritten as it is read. If the
		// store is missing or the record is short, the exception is printed and the profile keeps
		// the fields read so far, with defaults for the rest; load never returns null.
		UserProfile ret = new UserProfile();
		RecordStore rs = null;
		try {
			// With create set to false, a missing store throws instead of being created, which
			// leaves all defaults in place.
			rs = RecordStore.openRecordStore("conf",
					false);
			// Record ID 1 is the one save produces, since save recreates the store before adding
			// its single record.
			byte[] rec = rs.getRecord(1);
			ByteArrayInputStream bais = new ByteArrayInputStream(rec);
			// Fields are read in exactly the order save writes them; adding or reordering a field
			// needs the same change in both methods, and a record in the old layout then loads
			// only partly.
			DataInputStream dis = new DataInputStream(bais);
			// 用户ID
			ret.userId = dis.readUTF();
			// 用户类型
			ret.userType = dis.readByte();
			// 地区ID
			ret.city = dis.readUTF();
			// 用户积分
			ret.points = dis.readInt();
			// The stored IMSI replaces the one the constructor just read from the system
			// properties.
			ret.imsi = dis.readUTF();
			ret.rank = dis.readInt();
			ret.nickName = dis.readUTF();
			ret.level = dis.readUTF();
			ret.phone = dis.readUTF();
			ret.description = dis.readUTF();
			ret.desc = dis.readUTF();
			ret.theme = dis.readUTF();
			ret.avatar = dis.readUTF();
			bais.close();
			dis.close();
		} catch (Exception e) {
			System.out.println("getRecord:" + e);
		} finally {
			try {
				if (rs != null)
					rs.closeRecordStore();
			} catch (Throwable t) {
			}
		}

		return ret;
	}

	/**
	 * Returns false on any failure, including a full store. With a null argument, the first field
	 * access throws inside the try, so it also returns false.
	 */
	public static boolean save(UserProfile self) {
		RecordStore rs = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// writeUTF stores a 2-byte length and then the encoded text, so a string over 65535
			// encoded bytes makes it throw and save return false.
			DataOutputStream dos = new DataOutputStream(baos);
			// 用户ID
			dos.writeUTF(self.userId);
			// 用户类型
			dos.writeByte(self.userType);
			// 地区ID
			dos.writeUTF(self.city);

			dos.writeInt(self.points);
			dos.writeUTF(self.imsi);
			dos.writeInt(self.rank);
			dos.writeUTF(self.nickName);
			dos.writeUTF(self.level);
			dos.writeUTF(self.phone);
			dos.writeUTF(self.description);
			dos.writeUTF(self.desc);
			dos.writeUTF(self.theme);
			dos.writeUTF(self.avatar);
			dos.flush();
			byte[] rec = baos.toByteArray();
			try {
				// Deleting once the data is ready means the new store holds just one record.
				RecordStore.deleteRecordStore("conf");
			} catch (Throwable t) {
			}
			// The freshly created store gives its first addRecord ID 1, the ID load reads.
			rs = RecordStore.openRecordStore("conf", true);
			rs.addRecord(rec, 0, rec.length);
			dos.close();
			baos.close();
		} catch (RecordStoreFullException rsfe) {
			// 记录已满
			return false;
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (rs != null)
					rs.closeRecordStore();
			} catch (Throwable t) {
			}
		}

		return true;
	}

	public static UserProfile getInstance() {
		// The first call loads from the record store and caches the result in instance; later
		// calls return the same object.
		if (instance == null) {
			// 持久层读取
			instance = load();
			if (instance == null) {
				instance = new UserProfile();
			}
		}
		return instance;
	}

	public static boolean saveCurrent() {
		// Before getInstance has run, instance is null and save returns false.
		return save(instance);
	}
	
	/**
	 * 下载用户信息
	 */
	public static Object downloadUserInfo(){
		// Returns null when the post gives null or an empty string. If the reply is parsed, it
		// returns the shared instance updated in place; if the post or encoding throws, it returns
		// the instance unchanged.
		Object lastData= null;
		UserProfile self = instance;
		StringBuffer xmlBody = new StringBuffer();
		xmlBody = ImageLoader.appendHeader(xmlBody);
		//body start
		xmlBody.append("<Body>");
		xmlBody.append("</Body>");
		//body end
		xmlBody.append("</InterWBSC>");// xml root end
		try {
			String result = EpgParser.post(AppConfig.serverHost,
					"service/getuserinfo.do",
					xmlBody.toString().getBytes("UTF-8"));
			if (result == null) {
				return null;
			}
			lastData = parseUserInfo(result, self);
		} catch (Exception e) {
			System.out.println("downLoadUserInfo ERR:" + e);
			lastData = self;
		}
		return lastData;
	}
	
	/**
	 * Returns inf for any non-empty content, whether the walk ends normally or an exception is
	 * caught midway, and null only for null or empty content. Fields reached before a failure keep
	 * their new values.
	 */
	private static UserProfile parseUserInfo(String content, UserProfile inf) {
		UserProfile lastData = null;
		if (content != null && content.length() > 0) {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(content
						.getBytes("UTF-8"));
				InputStreamReader isr = new InputStreamReader(bais, "UTF-8");
				XmlReader xmlHelper = new XmlReader(isr);
				xmlHelper.next();
				xmlHelper.require(2, "InterWBSC");
				int tagtype = xmlHelper.next();
				String tagname = null;
				while (true) {
					if (tagtype == 4) {
						tagtype = xmlHelper.next();
						continue;
					}
					// tagname is reset so that a type 3 event, whose name is not read, ends the
					// loop the same way as a null name.
					tagname = null;
					if (tagtype != 3) {
						tagname = xmlHelper.getName();
					}
					// 结束标记或标签名为空时解析结束
					if (tagname == null) {
						// require(1, null) checks that the reader is at a type 1 event; if it
						// throws, the catch below returns inf all the same.
						xmlHelper.require(1, null);
						isr.close();
						bais.close();
						ImageLoader.debug("UserInfo 内容全部解析完毕");
						return inf;
					}
					// Header elements go to ImageLoader.parseHeader first; only a Body, matched
					// case-insensitively, is read into the profile, and other elements are skipped
					// by the advance that follows.
					if (!ImageLoader.parseHeader(xmlHelper, tagname)) {
						if ("Body".equalsIgnoreCase(tagname)) {
							System.out.println("解析: Body");
							parseUserBody(xmlHelper, tagname, inf);
						}
					}
					tagtype = xmlHelper.next();
					if (tagtype != 2) {
						tagtype = xmlHelper.next();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				lastData = inf;
			}
		}
		return lastData;
	}
	
	/**
	 * Only NickName, Level and desc are taken, matched case-insensitively; other children are
	 * stepped over. An IOException ends the walk here, while other exceptions go up to
	 * parseUserInfo.
	 */
	private static void parseUserBody(XmlReader xmlHelper, String temp,
			UserProfile inf) {
		try {
			xmlHelper.require(2, temp);
			int tagtype = xmlHelper.next();
			String tagname = null;
			String value = null;
			while (true) {
				if (tagtype == 4) {
					tagtype = xmlHelper.next();
					continue;
				}
				tagname = null;
				if (tagtype != 3) {
					tagname = xmlHelper.getName();
				}
				// 结束标记或标签名为空时解析结束
				if (tagname == null) {
					ImageLoader.debug("EPG Body 解析完毕");
					return;
				}
				if (tagname.equalsIgnoreCase("NickName")) {
					xmlHelper.next();
					value = xmlHelper.getText();
					inf.nickName = value;
					System.out
							.println("NickName=" + inf.nickName);
				} else if (tagname.equalsIgnoreCase("Level")) {
					xmlHelper.next();
					value = xmlHelper.getText();
					inf.level = value;
					System.out.println("Level="
							+ inf.level);
				} else if (tagname.equalsIgnoreCase("desc")) {
					xmlHelper.next();
					value = xmlHelper.getText();
					inf.desc = value;
					System.out.println("desc=" + inf.desc);
				} else {
					xmlHelper.next();
				}
				// A second step is taken unless the first already reached a type 2 event; the loop
				// then re-tests the event it has landed on.
				tagtype = xmlHelper.next();
				if (tagtype != 2) {
					tagtype = xmlHelper.next();
				}
			}
		} catch (IOException e) {
			System.out.println("buildEPGBody ERR:" + e);
			return; // 得到节点错误
		}
	}
	
	public static String[] updateUserInfo(){
		// ret[0] stays "1" and ret[1] stays "" unless the reply carries non-blank Tips text; then
		// they become "0" and that text. A missing reply or any exception keeps the defaults.
		String[] ret = new String[2];
		ret[0] = "1";
		ret[1] = "";
		UserProfile self = instance;
		StringBuffer xmlBody = new StringBuffer();
		xmlBody = ImageLoader.appendHeader(xmlBody);
		//body start
		xmlBody.append("<Body>");
		// The nickname goes through EpgService.escapeXml before it is placed between the NickName
		// tags.
		xmlBody.append("<NickName>").append(EpgService.escapeXml(self.nickName)).append("</NickName>");
		xmlBody.append("</Body>");
		//body end
		xmlBody.append("</InterWBSC>");// xml root end
		try {
			String result = EpgParser.post(AppConfig.serverHost,
					"service/updateuser.do",
					xmlBody.toString().getBytes("UTF-8"));
			if (result == null) {
				return ret;
			}
			String tip = parseUpdateResult(result);
			if(tip != null && tip.trim().length()>0){
				ret[0] = "0";
				ret[1] = tip;
			}
		} catch (Exception e) {
			System.out.println("updateUserInfo ERR:" + e);
		}
		return ret;
	}
	
	/**
	 * Unlike parseUserInfo, nothing is filled in place; the result is the Body's Tips text, or
	 * null. A Tips value read before an exception is still returned, since the catch does not
	 * reset lastData.
	 */
	private static String parseUpdateResult(String content) {
		String lastData = null;
		if (content != null && content.length() > 0) {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(content
						.getBytes("UTF-8"));
				InputStreamReader isr = new InputStreamReader(bais, "UTF-8");
				XmlReader xmlHelper = new XmlReader(isr);
				xmlHelper.next();
				xmlHelper.require(2, "InterWBSC");
				int tagtype = xmlHelper.next();
				String tagname = null;
				while (true) {
					if (tagtype == 4) {
						tagtype = xmlHelper.next();
						continue;
					}
					tagname = null;
					if (tagtype != 3) {
						tagname = xmlHelper.getName();
					}
					// 结束标记或标签名为空时解析结束
					if (tagname == null) {
						xmlHelper.require(1, null);
						isr.close();
						bais.close();
						ImageLoader.debug("UserInfo 内容全部解析完毕");
						return lastData;
					}
					if (!ImageLoader.parseHeader(xmlHelper, tagname)) {
						if ("Body".equalsIgnoreCase(tagname)) {
							System.out.println("解析: Body");
							lastData = parseTips(xmlHelper, tagname);
						}
					}
					tagtype = xmlHelper.next();
					if (tagtype != 2) {
						tagtype = xmlHelper.next();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return lastData;
	}
	
	/**
	 * If the Body has several Tips elements, the last one read wins.
	 */
	private static String parseTips(XmlReader xmlHelper, String temp) {
		String lastData = null;
		try {
			xmlHelper.require(2, temp);
			int tagtype = xmlHelper.next();
			String tagname = null;
			String value = null;
			while (true) {
				if (tagtype == 4) {
					tagtype = xmlHelper.next();
					continue;
				}
				tagname = null;
				if (tagtype != 3) {
					tagname = xmlHelper.getName();
				}
				// 结束标记或标签名为空时解析结束
				if (tagname == null) {
					ImageLoader.debug("EPG Body 解析完毕");
					return lastData;
				}
				if (tagname.equalsIgnoreCase("Tips")) {
					xmlHelper.next();
					value = xmlHelper.getText();
					lastData = value;
					System.out
							.println("Tips=" + value);
				}else {
					xmlHelper.next();
				}
				tagtype = xmlHelper.next();
				if (tagtype != 2) {
					tagtype = xmlHelper.next();
				}
			}
		} catch (IOException e) {
			System.out.println("buildEPGBody ERR:" + e);
		}
		return lastData;
	}
	
	public static void loadEpgImages() {
		RecordStore rs = null;
		// ret records whether the store was opened, so it is deleted below only when it existed.
		boolean ret = false;
		try{
			rs = RecordStore.openRecordStore("epgimgs", false);
			if(rs != null) {
				ret = true;
			}
			int count = rs.getNumRecords();
			// Records are read by IDs 1 through count, which fits a store that is only appended to
			// and deleted whole, as saveEpgImages and this method do.
			for(int i=0;i<count;i++){
	        	byte[] rec = rs.getRecord(i+1);
		        ByteArrayInputStream bais = new ByteArrayInputStream(rec);
		        DataInputStream dis = new DataInputStream(bais);
		        AdListener adl;
		        String fullUrl = dis.readUTF();
		        int width = dis.readInt();
		        int height = dis.readInt();
		        
		        // Each record holds the URL, the width and height, and then width*height ARGB
		        // ints; a 40×30 image is 1200 ints, or 4800 bytes of pixels.
		        int []rgb = new int[width * height];
		        for (int j = 0; j < rgb.length; j++) {
		            int a = dis.readInt();
		            rgb[j] = a;
		        }

		        // The alpha flag is true, so the transparency captured by getRGB is kept.
		        Image de = Image.createRGBImage(rgb, width, height, true);
	        	adl = new AdListener();
	        	adl.image = de;
	        	adl.url = fullUrl;
	        	ImageCache2.add(adl);
	        	dis.close();
        		bais.close();
			}
		} catch (Exception e) {
			System.out.println("getRecord:" + e);
		} finally {
			try {
				if (rs != null)
					rs.closeRecordStore();
			} catch (Throwable t) {}
		}
		// The store is deleted even when a record failed midway; images added before the failure
		// stay in ImageCache2, and the unread records go with the store.
		try {
			if(ret){
				RecordStore.deleteRecordStore("epgimgs");
			}
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}
	
	public static void saveEpgImages(AdListener[] epgImgs){
		RecordStore rs = null;
		try {
			// Created if missing and never cleared here, so each call appends after records left
			// by an earlier call until loadEpgImages deletes the store. Null entries are skipped,
			// and a failure ends the loop silently, keeping the records already added.
			rs = RecordStore.openRecordStore("epgimgs", true);
			for(int i=0;i<epgImgs.length;i++){
				if(epgImgs[i]!=null){
					String img = epgImgs[i].url;
					Image image = epgImgs[i].image;
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					DataOutputStream dos = new DataOutputStream(baos);
					// writeUTF prefixes the URL with its 2-byte length to match readUTF in
					// loadEpgImages; width and height follow, so the reader knows how many pixel
					// ints come next.
					dos.writeUTF(img);
					int imgWidth = image.getWidth();
					int imgHeight = image.getHeight();
					dos.writeInt(imgWidth);
					dos.writeInt(imgHeight);
					int[] rgb = new int[imgWidth * imgHeight];
					// getRGB copies the whole image into rgb, row by row with scanlength imgWidth;
					// each pixel is then written as a 4-byte int.
					image.getRGB(rgb, 0, imgWidth, 0, 0, imgWidth, imgHeight);
					for (int j = 0; j < rgb.length; j++) {
	                    dos.writeInt(rgb[j]);
	                }
	                dos.flush();
	                byte[] rec = baos.toByteArray();
	                rs.addRecord(rec, 0, rec.length);
	                dos.close();
	                baos.close();
				}
			}
		} catch (RecordStoreFullException rsfe) {
	        // 记录已满
	    } catch (Exception e) {
	    	
	    } finally {
			try {
				if (rs != null)
					rs.closeRecordStore();
			} catch (Throwable t) {
			}
		}
	}

}
