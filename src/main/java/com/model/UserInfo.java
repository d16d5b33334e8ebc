/*
 * Keeps one shared user profile in memory, in a device record store and on a remote XML service,
 * and caches images in a second record store. initUser loads the profile once from record 1 of the
 * "conf" store through getRecord, and saveUser writes it back through saveRecord, which replaces
 * the whole store. downLoadUserInfo and updateUserInfo post an XML request and run the reply
 * through a pull parser: the first fills nickname, level and desc, the second extracts a Tips
 * message. Both use iUserInfo, so initUser should run first. saveRMSImages writes images as raw
 * pixel records and getRMSImage loads them into ImageBuffer and then deletes that store.
 */
package com.model;

import com.renneno.XmlReader;
import com.image.ImageBuffer;
import com.image.ImageHolder;
import com.tools.Tools;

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

/**
 * <p>
 * Description: 用户信息
 * </p>
 */

public final class UserInfo {
	
	/**
	 * Shared instance, null until initUser runs; saveUser, downLoadUserInfo and updateUserInfo all
	 * work on this object.
	 */
	public static UserInfo iUserInfo = null;

	public static String iUserRecordName = "UserInformation";
	
    public String uid = "";
	public byte sex = 0;

	public String pwd = "";
	
	public int age = 0;

	/**
	 * Set by the constructor from getIMSI, so it is empty rather than null when no property is
	 * found; getRecord then overwrites it with the stored value.
	 */
	public String imsi = null;	
	
	public int status = -1;
		
	/**
	 * These defaults stay in place when no record exists or the server reply lacks the matching
	 * element.
	 */
	public String nickName = "佚名";
	public String userlevel = "未知";
	public String city = "未知";
	public String sign = "此人太懒啥都没写";
	public String desc = "";
	public String skin = "default";
	
	/**
	 * Holds the text "null", not a null reference, so writeUTF in saveRecord accepts it.
	 */
	public String saveDirectoryUrl = "null";
	
    /**
     * Instances come only from getRecord; each construction queries the IMSI system properties
     * again.
     */
    private UserInfo() {
        imsi = getIMSI();
    }

    /**
     * Tries three system property keys in turn, and the first non-null value wins; returns "" when
     * none is set, never null.
     */
    public static String getIMSI() {
    	//以下为应对主流机型的做法,全部失败默认将IMSI号置为空
    	String imsi = null;
		imsi = System.getProperty("IMSI");
		
		if (imsi == null) {
			imsi = System.getProperty("com.nokia.mid.imsi");
		}
		if (imsi == null) {
			imsi = System.getProperty("com.sonyericsson.imsi");
		}
		if (imsi == null) {
			imsi = "";
		}
        Tools.Println("IMSI : " + imsi);
        return imsi;
    }
    
    /**
     * Always returns an object. A missing store, a missing record or a record shorter than
     * expected is caught and logged, leaving the fields read so far plus defaults for the rest.
     */
    public static UserInfo getRecord() {
        UserInfo userInfo = new UserInfo();
        RecordStore rs = null;
        try {
            // With false the store is not created; when it is missing the exception is caught
            // below and defaults are kept.
            rs = RecordStore.openRecordStore("conf", false);
            byte[] readData = rs.getRecord(1);
            ByteArrayInputStream inbyte = new ByteArrayInputStream(readData);
            DataInputStream indata = new DataInputStream(inbyte);
            // Read order must match the write order in saveRecord exactly; adding a field means
            // changing both, and records written in the old layout will then fail partway through.
            userInfo.uid = indata.readUTF();
            userInfo.sex = indata.readByte();
            userInfo.pwd = indata.readUTF();
            userInfo.age = indata.readInt();
            userInfo.imsi = indata.readUTF();
            userInfo.status = indata.readInt();
            userInfo.nickName = indata.readUTF();
            userInfo.userlevel = indata.readUTF();
            userInfo.city = indata.readUTF();
            userInfo.sign = indata.readUTF();
            userInfo.desc = indata.readUTF();
            userInfo.skin = indata.readUTF();
            userInfo.saveDirectoryUrl = indata.readUTF();
            inbyte.close();
            indata.close();
        }
        catch (Exception e) {
            System.out.println("getRecord:" + e);
        }
        finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Throwable t) {
                }
            }
        }
        return userInfo;
    }
/**
 * Serializes the profile in the same field order that getRecord reads, then replaces the "conf"
 * store; returns true only once addRecord has succeeded.
 */
public static boolean saveRecord(UserInfo iUser) {
        boolean ret = false;
        RecordStore rs = null;
        try {
            ByteArrayOutputStream outbyte = new ByteArrayOutputStream();
            DataOutputStream outdata = new DataOutputStream(outbyte);
            // writeUTF throws on a null field or on text over 65535 encoded bytes. The exception
            // is swallowed, false is returned and the stored record is left as it was.
            outdata.writeUTF(iUser.uid);
            outdata.writeByte(iUser.sex);
            outdata.writeUTF(iUser.pwd);
            outdata.writeInt(iUser.age);
            outdata.writeUTF(iUser.imsi);
            outdata.writeInt(iUser.status);
            outdata.writeUTF(iUser.nickName);
            outdata.writeUTF(iUser.userlevel);
            outdata.writeUTF(iUser.city);
            outdata.writeUTF(iUser.sign);
            outdata.writeUTF(iUser.desc);
            outdata.writeUTF(iUser.skin);
            outdata.writeUTF(iUser.saveDirectoryUrl);
            outdata.flush();
            byte[] array = outbyte.toByteArray();
            try {
                // The old store is removed only once the new data is ready, so the new record
                // gets ID 1.
                RecordStore.deleteRecordStore("conf");
            }catch (Throwable t) {
            }
            
            // The store is recreated here, so the record added below is the only one in it.
            rs = RecordStore.openRecordStore("conf", true);
            rs.addRecord(array, 0, array.length);
            ret = true;
            outdata.close();
            outbyte.close();
        }
        catch (RecordStoreFullException ex) {
        }
        catch (Exception e) {
        }
        finally {
            if (rs != null) {
                try {
                	rs.closeRecordStore();
                }
                catch (Throwable t) {
                }
            }
        }
        return ret;
    }    
    
 /**
  * Loads lazily: later calls return the same instance without reading the store again.
  */
 public static UserInfo initUser(){
	 	if(iUserInfo == null )
	 	{
	 		iUserInfo = getRecord();
	 		if (iUserInfo == null) {
				iUserInfo = new UserInfo();
			}  

	 	}
		
			return iUserInfo;
	}
 
 /**
  * Persists the shared instance; its changes are lost on exit unless this is called.
  */
 public static boolean saveUser(){
	 	boolean ret;
		ret = saveRecord(iUserInfo);
		return ret;
	} 

 
	/**
	 * Posts a request with an empty Body to getuserinfo.do. Returns null when the response is
	 * null; otherwise it returns iUserInfo, updated in place by the parsed reply. On an exception
	 * it returns iUserInfo as it stands.
	 */
	public static Object downLoadUserInfo() {
		UserInfo userInfo = iUserInfo;
		StringBuffer sb = new StringBuffer();
        sb = Tools.createXMLHead(sb);
        sb.append("<Body>");
        sb.append("</Body></InterWBSC>");
		try {
			String response = EpgMenu.getDataFromServer(Resource.WBSC_MOBILE_HOST, "service/getuserinfo.do", Resource.isProxy, sb.toString().getBytes("UTF-8"));
			if(response == null)
				return null;
			// An empty response string makes buildUserInfoByXML return null, so null is returned
			// in that case as well.
			userInfo = buildUserInfoByXML(response,userInfo);
			return userInfo;
		}
		catch (Exception e) {
			System.out.println("downLoadUserInfo ERR:"+e);
		}	    	
		
	    return userInfo;
	}
	
	
	/**
	 * Walks the children of the InterWBSC root. A child for which Tools.parseXMLHead returns false
	 * and whose name is Body goes to buildUserInfoBody, which writes into userinfo. Parse errors
	 * are printed and the partly filled object is returned.
	 */
	private static UserInfo buildUserInfoByXML(String content,UserInfo userinfo) {
		if (content != null && content.length() > 0) {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(content
						.getBytes("UTF-8"));
				InputStreamReader isrx = new InputStreamReader(bais,"UTF-8");
				XmlReader parser = new XmlReader(isrx);

				// The first next() moves onto the root element; require throws if the root is not
				// InterWBSC, and the catch below then returns userinfo unchanged.
				parser.next();
				parser.require(2, "InterWBSC");
				int eventType = parser.next();
			
				while (eventType != XmlReader.END_TAG) {
					// 跳过类型为 4 的事件
					if (eventType == XmlReader.TEXT) {
						eventType = parser.next();
						continue;
					}
					String tagName = parser.getName();
					if (tagName == null) {
						break;
					}
					// 解析 包头, 不是包头时再处理 Body
					if (!Tools.parseXMLHead(parser, tagName) && "Body".equalsIgnoreCase(tagName)) {
						System.out.println("解析: Body");
						buildUserInfoBody(parser, tagName ,userinfo);
					}

					// If the following event starts another element, it is handled at once;
					// otherwise one more event is consumed before the loop test, so the walk ends
					// on the next XmlReader.END_TAG it reaches.
					eventType = parser.next();
					if (eventType == XmlReader.START_TAG) {
						continue;
					}
					eventType = parser.next();
				}
				parser.require(1, null);
				parser = null;
			    isrx.close();
			    bais.close();
			    content = null;
			    Tools.Println("UserInfo 内容全部解析完毕");
				return userinfo;
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			return userinfo;
		}
		return null;
	}

	/**
	 * For each child of Body, stores the text that follows a NickName, Level or desc start tag
	 * (case-insensitive). Only IOException is caught here; other exceptions reach the catch in
	 * buildUserInfoByXML.
	 */
	private static void buildUserInfoBody(XmlReader parser, String tag,UserInfo userinfo) {
		try {
			parser.require(2, tag);
			int event = parser.next();
			while (event != XmlReader.END_TAG) {
				// 跳过类型为 4 的事件
				if (event == XmlReader.TEXT) {
					event = parser.next();
					continue;
				}
				String tagname = parser.getName();
				if (tagname == null) {
					break;
				}
				if (tagname.equalsIgnoreCase("NickName")) {
					// One next() moves from the start tag onto its content, which getText then
					// reads.
					parser.next();
					String NickName = parser.getText();
					userinfo.nickName = NickName;
					System.out.println("NickName="+NickName);
				} else if (tagname.equalsIgnoreCase("Level")) {
					parser.next();
					String Level = parser.getText();
					userinfo.userlevel = Level;
					System.out.println("Level="+Level);
				} else if (tagname.equalsIgnoreCase("desc")) {
					parser.next();
					String desc = parser.getText();
					userinfo.desc = desc;
					System.out.println("desc="+desc);
				}  else {
					// Unrecognized elements consume one event, like the handled ones, so the
					// advance below stays in step for simple text elements.
					parser.next();
				}
				event = parser.next();
				if (event == XmlReader.START_TAG) {
					continue;
				}
				event = parser.next();
			}
			Tools.Println("EPG Body 解析完毕");

		} catch (IOException e) {
			System.out.println("buildEPGBody ERR:"+e);
		}
	}
	
	
	/**
	 * Returns {status, message}: {"1",""} by default, or {"0", tips} when the reply has non-blank
	 * Tips text. For example, a null response gives {"1",""}, and a reply whose Tips is "ok" gives
	 * {"0","ok"}.
	 */
	public static String[] updateUserInfo() {
		String[] str = new String[2];
		str[0] = "1";
		str[1] = "";
		StringBuffer sb = new StringBuffer();
        sb = Tools.createXMLHead(sb);
        sb.append("<Body>");
        // Runs outside the try, so iUserInfo must already be set by initUser. The nickname is
        // escaped before it is embedded in the request XML.
        sb.append("<NickName>").append(EpgMenu.escapeXml(iUserInfo.nickName)).append("</NickName>");
        sb.append("</Body></InterWBSC>");
		try {
			String response = EpgMenu.getDataFromServer(Resource.WBSC_MOBILE_HOST, "service/updateuser.do", Resource.isProxy, sb.toString().getBytes("UTF-8"));
			if(response == null)
				return str;
			String ret = buildUserUpdateByXML(response);
			// Tips made only of whitespace counts as absent and leaves the status at "1".
			if(ret!=null && ret.trim().length()>0)
			{
				str[0] = "0";
				str[1] = ret;	
			}
		}
		catch (Exception e) {
			System.out.println("updateUserInfo ERR:"+e);
		}	    	
		
	    return str;
	}
	
	
	/**
	 * Same root walk as buildUserInfoByXML, but it collects the Tips text from Body. Returns null
	 * for empty content, and whatever was collected before a parse error.
	 */
	private static String buildUserUpdateByXML(String content) {
		String str = null;
		if (content != null && content.length() > 0) {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(content
						.getBytes("UTF-8"));
				InputStreamReader isrx = new InputStreamReader(bais,"UTF-8");
				XmlReader parser = new XmlReader(isrx);

				parser.next();
				parser.require(2, "InterWBSC");
				int eventType = parser.next();
			
				while (eventType != XmlReader.END_TAG) {
					// 跳过类型为 4 的事件
					if (eventType == XmlReader.TEXT) {
						eventType = parser.next();
						continue;
					}
					String tagName = parser.getName();
					if (tagName == null) {
						break;
					}
					// 解析 包头, 不是包头时再处理 Body
					if (!Tools.parseXMLHead(parser, tagName) && "Body".equalsIgnoreCase(tagName)) {
						System.out.println("解析: Body");
						str = buildUserUpdateBody(parser, tagName );
					}

					eventType = parser.next();
					if (eventType == XmlReader.START_TAG) {
						continue;
					}
					eventType = parser.next();
				}
				parser.require(1, null);
				parser = null;
			    isrx.close();
			    bais.close();
			    content = null;
			    Tools.Println("UserInfo 内容全部解析完毕");
				return str;
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			return str;
		}
		return null;
	}
	
	/**
	 * When several Tips elements appear, the last one wins; result stays null when there are none.
	 */
	public static String buildUserUpdateBody(XmlReader parser, String tag) {
		String result = null;
		try {
			parser.require(2, tag);
			int event = parser.next();
			while (event != XmlReader.END_TAG) {
				// 跳过类型为 4 的事件
				if (event == XmlReader.TEXT) {
					event = parser.next();
					continue;
				}
				String tagname = parser.getName();
				if (tagname == null) {
					break;
				}
				if (tagname.equalsIgnoreCase("Tips")) {
					parser.next();
					String Tips = parser.getText();
					result = Tips;
					System.out.println("Tips="+Tips);
				} else {
					parser.next();
				}
				event = parser.next();
				if (event == XmlReader.START_TAG) {
					continue;
				}
				event = parser.next();
			}
			Tools.Println("EPG Body 解析完毕");

		} catch (IOException e) {
			System.out.println("buildEPGBody ERR:"+e);
		}
		return result;
	}	

	/**
	 * Reads every record of "epgimgs" as name, width, height, then width*height ARGB ints, builds
	 * an image with alpha and registers it with ImageBuffer. The store is deleted afterwards, even
	 * if reading stopped partway.
	 */
	public static void getRMSImage(){
    	RecordStore rs = null;
    	boolean hasstore = false;
        try {
            rs = RecordStore.openRecordStore("epgimgs", false);
            if(rs!=null)
            	hasstore=true;
            int size=rs.getNumRecords();
            byte[] readData;
            for(int i=0;i<size;i++ ){
	            // Record IDs are taken as 1..n. This holds because saveRMSImages only adds records
	            // and the store is removed whole rather than record by record.
	            readData = rs.getRecord(i+1);
	            ByteArrayInputStream inbyte = new ByteArrayInputStream(readData);
	            DataInputStream indata = new DataInputStream(inbyte);
	            
	            String name = indata.readUTF();
	            int w = indata.readInt();
	            int h = indata.readInt();
	            // For example, a 40x30 image gives 1200 ints, that is 4800 bytes of pixels after
	            // the name and the two size ints.
	            int[] tmp = new int[w * h];
	            for (int j = 0; j < tmp.length; j++) {
	                tmp[j] = indata.readInt();
	            }
	            Image img = Image.createRGBImage(tmp, w, h, true);
	            ImageHolder holder = new ImageHolder();
	            holder.img = img;
	            holder.url = name;
	            ImageBuffer.addHolder(holder);
	            indata.close();
            	inbyte.close();
            }
        }
        catch (Exception e) {
            System.out.println("getRecord:" + e);
        }
        finally {
            if (rs != null) {
                try {
                	rs.closeRecordStore();
                } catch (Throwable t) {
                }
            }
        }
        
        // hasstore is true only if the open succeeded, so an absent store is not deleted.
        try {
        	if(hasstore)
        	RecordStore.deleteRecordStore("epgimgs");
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
    }
	

    /**
     * Appends one record per non-null holder to the existing store without clearing it. An
     * exception stops the loop, and records already added stay.
     */
    public static void saveRMSImages(ImageHolder[] holders) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("epgimgs", true);
            for(int i=0;i<holders.length;i++)
            {
            	ImageHolder holder = holders[i];
            	if(holder==null)continue;
	            String name = holder.url;
	            Image img = holder.img;
	            ByteArrayOutputStream outbyte = new ByteArrayOutputStream();
	            DataOutputStream outdata = new DataOutputStream(outbyte);
	            
	    			outdata.writeUTF(name);
	    			int w = img.getWidth();
	    			int h = img.getHeight();
	    			outdata.writeInt(w);
	    			outdata.writeInt(h);
	                int[] pixels = new int[w * h];
	                // A scan length of w gives row-major pixels, the layout getRMSImage passes to
	                // createRGBImage.
	                img.getRGB(pixels, 0, w, 0, 0, w, h);
	                for (int j = 0; j < pixels.length; j++) {
	                    outdata.writeInt(pixels[j]);
	                }
	    		
	            outdata.flush();
	            byte[] array = outbyte.toByteArray();
	            rs.addRecord(array, 0, array.length);
	            outdata.close();
	            outbyte.close();
            }
        }
        catch (RecordStoreFullException ex) {
        }
        catch (Exception e) {
        }
        finally {
            if (rs != null) {
                try {
                	rs.closeRecordStore();
                }
                catch (Throwable t) {
                }
            }
        }
    }
}
