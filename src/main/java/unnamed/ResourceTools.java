/*
 * Static helpers for image loading and for the XML request header. buildXmlHeader writes version,
 * client, session, transaction id, test flag and a fixed UVer from the shared AppConfig and
 * AppConfig2 fields. parseXmlField reads those same elements back by name into the same fields,
 * and stores Ret into the user config's quota. A caller passes parseXmlField each element name it
 * meets, and a false result means the name is not a header field.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * <p>工具方法集.</p>
 */
public final class ResourceTools {
    static {
        byte[] gzipHeader = { 31, -117, 8, 0, 0, 0, 0, 0, 0, 11 };
        byte[] trailerBytes = { -5, -7, 28, 101, 0, -6, 0, 0 };
        byte[] xmlSuffix = { 46, 120, 109, 108 };
        byte[] zipDescriptor = { 80, 75, 7, 8 };
    }

public static final Image loadImage(String url) {
    	Image image = null;
    	try {
    		image = Image.createImage(url);
    	} catch (Exception e) {
    		System.out.println("createImg:" + url);
    	}
    	return image;
    }
    
    /**
     * 清空stringBuffer并写入xml请求头.
     *
     * @param stringBuffer The stringBuffer contains the content to process.
     * @return The stringBuffer contains the final state.
     */
    public static StringBuffer buildXmlHeader(StringBuffer stringBuffer) {
        // Clears any earlier content so one buffer can be reused for each request.
        stringBuffer.setLength(0);
        stringBuffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        stringBuffer.append("<InterWBSC>");
        stringBuffer.append("<Ver>").append(AppConfig.appVersion)
        .append("</Ver>");
        stringBuffer.append("<Client>").append(AppConfig2.productCode)
        .append("</Client>");
        stringBuffer.append("<Session>").append(AppConfig.currentChannelId)
        .append("</Session>");
        stringBuffer.append("<TransId>").append(
                AppConfig.currentProgramId).append("</TransId>");
        // The flag is inverted: enabled writes 0 and disabled writes 1, matching how parseXmlField
        // reads it back.
        stringBuffer.append("<TestFlag>").append(AppConfig2.enabled ? "0" : "1")
        .append("</TestFlag>");
        stringBuffer.append("<UVer>").append("01.10")
        .append("</UVer>");
        return stringBuffer;
    }
    
    /**
     * @return true 代表xml头文件中有该字段并进行解析处理，否则为false.
     * @see ResourceTools#buildXmlHeader(StringBuffer)
     */
    public static boolean parseXmlField(XmlReader xmlReader, String name) {
        boolean ret = false;
        try {
            if ("Ver".equals(name)) {
                // Each branch advances the reader once before calling readText to reach the
                // element's text.
                xmlReader.nextElement();
                AppConfig.appVersion = xmlReader.readText();
                System.out.println("Ver="+AppConfig.appVersion);
                ret = true;
            } else if ("Client".equals(name)) {
                xmlReader.nextElement();
                AppConfig2.productCode = xmlReader.readText();
                System.out.println("CLIENTCODE="+AppConfig2.productCode);
                ret = true;
            } else if ("Session".equals(name)) {
                xmlReader.nextElement();
                AppConfig.currentChannelId = xmlReader.readText();
                System.out.println("wh_sessionid received");
                ret = true;
            } else if ("TransId".equals(name)) {
                xmlReader.nextElement();
                String childText = xmlReader.readText();
                // A missing value keeps the previous transaction id instead of storing null.
                if (childText != null) {
                    AppConfig.currentProgramId = childText;
                }
                System.out.println("UserInfo.transId :"+AppConfig.currentProgramId);
                ret = true;
            } else if ("TestFlag".equals(name)) {
                xmlReader.nextElement();
                final String childText = xmlReader.readText();
                if (childText != null) {
                    // Non-numeric text throws NumberFormatException, which the IOException handler
                    // below does not catch, so it propagates to the caller; the same holds for
                    // Ret.
                    int testFlag = Integer.parseInt(childText);
                    if (testFlag == 0) {
                        AppConfig2.enabled = true;
                    } else {
                        AppConfig2.enabled = false;
                    }
                }
                System.out.println("testFlag:"+childText);
                ret = true;
            } else if ("UVer".equals(name)) {
                xmlReader.nextElement();
                String childText = xmlReader.readText();
                System.out.println("UVer:"+childText);
                ret = true;
            } else if ("Ret".equals(name)) {
            	// 解析返回码
    			xmlReader.nextElement();
                String childText = xmlReader.readText();
                 System.out.println("Ret:"+childText);
                if(childText !=null)
                {
                	UserConfig.getInstance().quota =  Integer.parseInt(childText);
                }
                ret = true;
            } else if ("Product".equals(name) || "Command".equals(name)
                    || "Mid".equals(name)) {
                // 这些元素被忽略
                xmlReader.nextElement();
                // These elements are skipped without reading their text, yet are still reported as
                // handled.
                ret = true;
            }
        } catch (IOException e) {
            System.out.println("Tools.parseXMLHead err:" + e);
            // A read failure also returns true, so it looks the same as a handled field.
            return true;
        }
        // False only when the name matches none of the branches above.
        return ret;
    }
    
    /**
     * 将消息输出到标准输出.
     *
     * @param msg
     */
    public static void log(String msg) {
        System.out.println(msg);
    }
}
