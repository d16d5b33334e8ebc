/*
 * Shared helpers for loading images, writing the common XML header that opens each data packet,
 * and reading those header fields back from a response. appendXmlHead writes values from
 * AppConfig2 and ClientInfo. parseXmlField reads the same fields back into those static values and
 * also picks up the result code. log prints to standard output.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public class Tools {
	// GZip文件头部
	private static final byte sigA[] = { 0x1f, -0x75, // Magic
			0x08, // 压缩方式
			0x00, // 标志
			0x00, 0x00, 0x00, 0x00, // Modification time
			0x00, // 额外标志
			0x0b, // 操作系统
	};
	private static final byte sigB[] = { -0x05, -0x07, 0x1C, 0x65,
			0x00, -0x06,
			0x00, 0x00,
	};
	private static final byte sigC[] = { 0x2e, 0x78, 'm', 'l' };// 一般标签

	private static final byte sigD[] = { 0x50, 0x4b, 7, 8 };// 半个zip 文件尾

	/**
	 * 创建图片
	 */
	public static final Image createImage(String resName) {
		// Returns null if the resource cannot be loaded, after printing its name, so callers must
		// handle null.
		Image img = null;
		try {
			img = Image.createImage(resName);
		} catch (Exception e) {
			System.out.println("createImg:" + resName);
		}
		return img;
	}

	/**
	 * Xml储存成数据包时的包头标签
	 * */
	public static StringBuffer appendXmlHead(StringBuffer bf) {
		// A passed buffer is emptied first, so any earlier content is lost.
		if (bf == null)
			bf = new StringBuffer();
		bf.setLength(0);
		bf.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		bf.append("<InterWBSC>");
		bf.append("<Ver>").append(AppConfig2.appVersion).append("</Ver>");
		bf.append("<Client>").append(ClientInfo.clientCode).append("</Client>");
		bf.append("<Session>").append(AppConfig2.clientType).append("</Session>");
		bf.append("<TransId>").append(AppConfig2.clientId).append("</TransId>");
		// The flag is written inverted: true becomes "0". parseXmlField maps "0" back to true, so
		// a round trip keeps the value.
		bf.append("<TestFlag>").append(ClientInfo.testFlag ? "0" : "1").append(
				"</TestFlag>");
		bf.append("<UVer>").append("01.21").append("</UVer>");
		return bf;
	}

	/**
	 * Returns true when name is a header field it consumed, having moved the reader to the field's
	 * text. It returns false for any other tag so the caller can handle it. An IOException also
	 * returns true, so the field counts as handled. Product, Command and Mid only advance the
	 * reader.
	 */
	public static boolean parseXmlField(XmlReader xmlReader, String name) {
		try {
			if ("Ver".equals(name)) {
				xmlReader.nextTag();
				AppConfig2.appVersion = xmlReader.readText();
				System.out.println("Ver=" + AppConfig2.appVersion);
				return true;
			} else if ("Client".equals(name)) {
				xmlReader.nextTag();
				ClientInfo.clientCode = xmlReader.readText();
				System.out.println("CLIENTCODE=" + ClientInfo.clientCode);
				return true;
			} else if ("Session".equals(name)) {
				xmlReader.nextTag();
				AppConfig2.clientType = xmlReader.readText();
				System.out
						.println("wh_sessionid=***");
				return true;
			} else if ("TransId".equals(name)) {
				xmlReader.nextTag();
				String tmpClientId = xmlReader.readText();
				// A null value leaves the previous id in place.
				if (null != tmpClientId) {
					AppConfig2.clientId = tmpClientId;
				}
				System.out.println("UserInfo.transId :"
						+ AppConfig2.clientId);
				return true;
			} else if ("TestFlag".equals(name)) {
				xmlReader.nextTag();
				String tmpFlag = xmlReader.readText();
				if (null != tmpFlag) {
					// Non-numeric text throws NumberFormatException, which this method does not
					// catch.
					if (Integer.parseInt(tmpFlag) == 0) {
						ClientInfo.testFlag = true;
					} else {
						ClientInfo.testFlag = false;
					}
				}
				System.out.println("testFlag:" + tmpFlag);
				return true;
			} else if ("UVer".equals(name)) {
				xmlReader.nextTag();
				String userVersion = xmlReader.readText();
				System.out.println("UVer:" + userVersion);
				return true;
			} else if ("Ret".equals(name)) {
				xmlReader.nextTag();
				String retCode = xmlReader.readText();
				System.out.println("Ret:" + retCode);
				if (null != retCode) {
					// Stores the response's result code, which other code reads to choose
					// follow-up actions.
					AppConfig.current().resultCode = Integer
							.parseInt(retCode);
				}
				return true;
			} else if ("Product".equals(name) || "Command".equals(name)
					|| "Mid".equals(name)) {
				xmlReader.nextTag();
				return true;
			} else
				return false;
		} catch (IOException e) {
			System.out.println("Tools.parseXMLHead err:" + e);
			return true;
		}
	}

	public static void log(String s) {
		System.out.println(s);
	}
}
