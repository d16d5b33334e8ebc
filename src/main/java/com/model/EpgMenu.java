/*
 * Sends XML requests to the mobile EPG service and turns the XML replies into Node trees or
 * {status, tips} string pairs. It also builds UI view trees from a layout XML. Each request method
 * writes an InterWBSC envelope with Tools.createXMLHead plus a Body and posts it through
 * getDataFromServer; getLiveData is the exception and posts through Connection itself. The trimmed
 * reply goes to buildBodyByXml or buildStringResultByXML. Both walk the envelope, let
 * Tools.parseXMLHead consume header tags, and pass the Body to a parser chosen by a mode code that
 * copies tag text into fields. rootNode keeps the last menu fetched, and views built by
 * buildViewsByXml and buildViews are registered in ViewManager by id.
 */
package com.model;

import com.lorritra.TheCanvas;
import com.lorritra.view.View;
import com.lorritra.view.item.ButtonView;
import com.lorritra.view.item.FormView;
import com.lorritra.view.item.ImageItem;
import com.lorritra.view.item.ImageListView;
import com.lorritra.view.item.ListItem;
import com.lorritra.view.item.ListView;
import com.lorritra.view.item.PageNumView;
import com.lorritra.view.item.TextView;
import com.lorritra.view.item.TitleView;
import com.lorritra.view.until.ViewManager;
import com.renneno.XmlReader;
import com.http.Connection;
import com.zalroren.Res;
import com.tools.Tools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Image;

/**
 * Every member is static, so the only state shared between callers is rootNode and the Resource
 * settings each request reads.
 */
public class EpgMenu {
	/**
	 * Menu root shared across the program. getEpgMenu replaces it with whatever buildBodyByXml
	 * returns, so an empty reply sets it to null rather than keeping the previous menu.
	 */
	public static Node rootNode = new Node();
	public static final int LIVEQERRYTIME = 7;
	/**
	 * Mode codes pick the Body parser. Codes 1 to 7 are dispatched in buildBodyByXml and yield a
	 * Node; codes 8 to 11 are dispatched in buildStringResultByXML and yield a {status, tips}
	 * array.
	 */
	private static final byte MODE_GETEPG = 1;
	private static final byte MODE_GETPLAYURL = 2;
	private static final byte MODE_GETPROGINFO = 3;
	private static final byte MODE_GETCHANNELDATA = 4;
	private static final byte MODE_GETSEARCHRESULT = 5;
	private static final byte MODE_GETFAVORITE = 6;
	private static final byte MODE_GETPRODUCT = 7;
	private static final byte MODE_UPDATEFAVORITE = 8;
	private static final byte MODE_UPDATESUBSCRIBE = 9;
	private static final byte MODE_UPDATEBOOKING = 10;
	private static final byte MODE_RECOMMEND = 11;

	/**
	 * Asks getepg.do for node id 0, page 1, with the same body getEpgNodeList builds for any node,
	 * and stores the parsed tree in rootNode. Returns null when no reply arrives or an exception
	 * escapes.
	 */
	public static synchronized Node getEpgMenu() {
		StringBuffer sb = new StringBuffer();
		sb = Tools.createXMLHead(sb);
		sb.append("<Body>");
		sb.append("<Id>").append("0").append("</Id>");
		sb.append("<Recursive>").append("0").append("</Recursive>");
		sb.append("<Filter>").append("1").append("</Filter>");
		sb.append("<Page>").append("1").append("</Page>");
		sb.append("<PSize>").append("0").append("</PSize>");
		sb.append("</Body></InterWBSC>");
		try {
			String result = getDataFromServer(Resource.WBSC_MOBILE_HOST, "service/getepg.do", Resource.isProxy, sb.toString().getBytes("UTF-8"));
			if (result == null) {
				return null;
			}
			// buildBodyByXml fills a new node, and on a parse exception returns it partly
			// filled, so rootNode can hold a partial menu.
			rootNode = buildBodyByXml(result, new Node(), MODE_GETEPG);
			return rootNode;
		} catch (Exception e) {
			System.out.println("getEPGMenu ERR:" + e);
			return null;
		}
	}

	/**
	 * Asks getplayurl.do for a play address. The reply is parsed into a fresh urlNode that first
	 * copies desc, name, isLive and id, so fields the reply omits keep the caller's values, while
	 * Tips, PId and PName in the reply overwrite them. CntType is 1 for live content and 0
	 * otherwise.
	 */
	public static synchronized Node getPlayUrl(Node node) {
		Node urlNode = new Node();
		urlNode.nodeType = Node.NODETYPE_PLAYURL;// 该节点只用来保存播放地址
		urlNode.desc = node.desc;
		urlNode.name = node.name;
		urlNode.isLive = node.isLive;
		urlNode.id = node.id;
		StringBuffer sb = new StringBuffer();
		sb = Tools.createXMLHead(sb);
		sb.append("<Body>");
		sb.append("<Id>").append(node.id).append("</Id>");
		sb.append("<CntType>").append(node.isLive ? "1" : "0").append("</CntType>");
		sb.append("<SvrType>").append(node.SvrType).append("</SvrType>");
		sb.append("</Body></InterWBSC>");
		try {
			Tools.Println("用户取直播节目地址 :" + sb.toString() + "\n");
			String result = getDataFromServer(Resource.WBSC_MOBILE_HOST, "service/getplayurl.do", Resource.isProxy, sb.toString().getBytes("UTF-8"));
			if (result == null) {
				return null;
			}
			urlNode = buildBodyByXml(result, urlNode, MODE_GETPLAYURL);
			return urlNode;
		} catch (Exception e) {
			System.out.println("getPlayUrl ERR:" + e);
			return null;
		}
	}

	/**
	 * Books node.id through booking.do and returns the {status, tips} pair from buildBookBody.
	 * Returns null when the server sends nothing or an empty reply, and the default {"1", ""}
	 * (failed, no tips) if an exception escapes.
	 */
	public static String[] getBookLiveResult(Node node) {
		String[] ret = {"1", ""};
		StringBuffer sb = new StringBuffer();
		sb = Tools.createXMLHead(sb);
		sb.append("<Body>");
		sb.append("<Action>").append("1").append("</Action>");
		sb.append("<Notify>").append("1").append("</Notify>");
		sb.append("<CntId>").append(node.id).append("</CntId>");
		sb.append("</Body></InterWBSC>");
		try {
			Tools.Println("预订节目地址 :" + sb.toString() + "\n");
			String result = getDataFromServer(Resource.WBSC_MOBILE_HOST, "service/booking.do", Resource.isProxy, sb.toString().getBytes("UTF-8"));
			if (result == null) {
				return null;
			}
			// 返回更新后的状态、描述
			ret = buildStringResultByXML(result, MODE_UPDATEBOOKING);
		} catch (Exception e) {
			System.out.println("book ERR:" + e);
		}
		return ret;
	}

	/**
	 * Walks a recommend reply Body and keeps only the Tips text in ret[1]. No tag sets the status;
	 * ret[0] becomes "0" whenever the walk reaches the Body's end tag without an IOException.
	 */
	private static String[] buildRecommondBody(XmlReader parser, String tag) {
		String[] ret = {"1", ""};
		try {

			parser.require(XmlReader.START_TAG, tag);
			int event = parser.next();
			// The loop stops at the first END_TAG the reader is left on; the stepping at the
			// bottom of each pass moves past every child's own closing tag so that this is the
			// Body's end tag.
			while (event != XmlReader.END_TAG) {
				if (event == XmlReader.TEXT) {
					event = parser.next();
					continue;
				}
				String tagname = parser.getName();
				// A null name means the reader is on an event without a tag name; parsing stops
				// and the result so far is kept.
				if (tagname == null) {
					break;
				}
				if (tagname.equalsIgnoreCase("Tips")) {
					parser.next();
					String Tips = parser.getText();
					ret[1] = Tips;
				} else {
					parser.next();
				}
				// After a leaf value the reader sits on its text. One next() reaches the leaf's
				// end tag, and because that is not a start tag a second next() moves on to
				// whitespace, the next sibling or the parent's end tag.
				event = parser.next();
				if (event != XmlReader.START_TAG) {
					event = parser.next();
				}
			}
			ret[0] = "0";
			Tools.Println("EPG Body 解析完毕");
			return ret;
		} catch (IOException e) {
			System.out.println("buildEPGBody ERR:" + e);
		}
		return ret;
	}

	/**
	 * Same walk as buildRecommondBody for a booking reply: Tips text goes to ret[1], and ret[0]
	 * becomes "0" once the Body is walked to its end.
	 */
	private static String[] buildBookBody(XmlReader parser, String tag) {
		String[] ret = {"1", ""};
		try {

			parser.require(XmlReader.START_TAG, tag);
			int event = parser.next();
			while (event != XmlReader.END_TAG) {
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
					ret[1] = Tips;
				} else {
					parser.next();
				}
				event = parser.next();
				if (event != XmlReader.START_TAG) {
					event = parser.next();
				}
			}
			Tools.Println("EPG Body 解析完毕");
			ret[0] = "0";
			return ret;
		} catch (IOException e) {
			System.out.println("buildEPGBody ERR:" + e);
		}
		return ret;
	}

	/**
	 * Fills node from a play-URL Body. ProductList recurses into the same node, so its fields and
	 * children land on node. Each Product and Cnt element becomes a new child added with addNode,
	 * and Cnt children are read by buildChannelDataBody. Returns null on IOException.
	 */
	private static Node buildPlayUrlBody(XmlReader parser, String tag, Node node) {
		try {

			parser.require(XmlReader.START_TAG, tag);
			int event = parser.next();
			while (event != XmlReader.END_TAG) {
				if (event == XmlReader.TEXT) {
					event = parser.next();
					continue;
				}
				String tagname = parser.getName();
				if (tagname == null) {
					break;
				}
				if (tagname.equalsIgnoreCase("PlayUrl")) {
					parser.next();
					String PlayUrl = parser.getText();
					node.playUrl = PlayUrl;
					System.out.println("PlayUrl=" + PlayUrl);
				} else if (tagname.equalsIgnoreCase("PId")) {
					parser.next();
					String PId = parser.getText();
					node.id = PId;
					System.out.println("PId=" + PId);
				} else if (tagname.equalsIgnoreCase("PName")) {
					parser.next();
					String PName = parser.getText();
					node.name = PName;
					System.out.println("PName=" + PName);
				} else if (tagname.equalsIgnoreCase("ProductType")) {
					parser.next();
					String ProductType = parser.getText();
					// Byte.parseByte rejects blank or non-numeric text and values outside
					// -128..127. That NumberFormatException is not an IOException, so it leaves
					// this method and ends up in buildBodyByXml's catch.
					node.productType = Byte.parseByte(ProductType);
					System.out.println("ProductType=" + ProductType);
				} else if (tagname.equalsIgnoreCase("Confirm")) {
					parser.next();
					String Confirm = parser.getText();
					node.confirm = Byte.parseByte(Confirm);
					System.out.println("Confirm=" + Confirm);
				} else if (tagname.equalsIgnoreCase("ChargeDesc")) {
					parser.next();
					String ChargeDesc = parser.getText();
					node.chargeDesc = ChargeDesc;
					System.out.println("ChargeDesc=" + ChargeDesc);
				} else if (tagname.equalsIgnoreCase("DiscountDesc")) {
					parser.next();
					String DiscountDesc = parser.getText();
					System.out.println("DiscountDesc=" + DiscountDesc);
					node.discountDesc = DiscountDesc;
				} else if (tagname.equalsIgnoreCase("Tips")) {
					parser.next();
					String Tips = parser.getText();
					node.desc = Tips;
					System.out.println("Tips=" + Tips);
				} else if (tagname.equalsIgnoreCase("Cnt")) {
					System.out.println("解析Cnt");
					Node tmpNode = new Node();
					tmpNode = buildChannelDataBody(parser, tagname, tmpNode);
					node.addNode(tmpNode);
				} else if (tagname.equalsIgnoreCase("ProductList")) {
					System.out.println("ProductList");
					node = buildPlayUrlBody(parser, tagname, node);
				} else if (tagname.equalsIgnoreCase("Product")) {
					System.out.println("解析Product");
					Node tmpNode = new Node();
					tmpNode = buildPlayUrlBody(parser, tagname, tmpNode);
					node.addNode(tmpNode);
				} else if (tagname.equalsIgnoreCase("Ret")) {
					parser.next();
					String Ret = parser.getText();
					System.out.println("Ret=" + Ret);
					// Ret is trimmed before storing, so whitespace around the code in the reply is
					// dropped.
					node.retCode = Ret.trim();
				} else {
					parser.next();
				}
				// After a leaf, getText holds its value, and two steps are needed to clear the end
				// tag. When getText is empty or null, as after a nested parser has returned on
				// that element's end tag, a single step is taken.
				if (parser.getText() != null && parser.getText().length() != 0) {
					event = parser.next();
					if (event != XmlReader.START_TAG) {
						event = parser.next();
					}
				} else {
					event = parser.next();
				}
			}
			Tools.Println("EPG Body 解析完毕");
			return node;
		} catch (IOException e) {
			System.out.println("buildEPGBody ERR:" + e);
		}
		return null;
	}

	/**
	 * Requests the current day's schedule for channel node.id from querylivedetail.do and parses
	 * it into node with buildChannelDataBody. The day comes from server time, the local clock
	 * minus Resource.serverTimeOffset milliseconds, so near midnight it can differ from the local
	 * date.
	 */
	public static synchronized Node getLiveData(Node node) {
		System.out.println("getLiveInfo...");
		Connection conn = new Connection();
		String host = Resource.WBSC_MOBILE_HOST;
		String path = "service/querylivedetail.do";
		StringBuffer sb = new StringBuffer();
		sb = Tools.createXMLHead(sb);
		Calendar calendar = Calendar.getInstance();
		Date localDate = calendar.getTime();
		// Example: a local time of 00:00:30 with an offset of 60000 gives 23:59:30, so the
		// previous day's schedule is requested.
		long mill = localDate.getTime() - Resource.serverTimeOffset;
		Date serverDate = new Date();
		serverDate.setTime(mill);
		Calendar severTime = Calendar.getInstance();
		severTime.setTime(serverDate);
		System.out.println("当前时间：" + severTime.getTime());
		StringBuffer buffer = new StringBuffer();
		// Calendar.MONTH 从 0 开始
		int month = severTime.get(Calendar.MONTH) + 1;
		int date = severTime.get(Calendar.DATE);
		String str_m = new StringBuffer(String.valueOf(month)).toString();
		String str_d = new StringBuffer(String.valueOf(date)).toString();
		// Zero-pads month and day so the date reads yyyy-MM-dd; month 3 and day 5 become 03 and
		// 05.
		if (month < 10) {
			str_m = new StringBuffer("0").append(month).toString();
		}
		if (date < 10) {
			str_d = new StringBuffer("0").append(date).toString();
		}
		buffer.append(severTime.get(Calendar.YEAR)).append("-");
		buffer.append(str_m).append("-");
		buffer.append(str_d).append(" ");
		sb.append("<Body>");
		sb.append("<ChannelId>").append(node.id).append("</ChannelId>");
		// 要获取的节目单的起始时间
		sb.append("<BeginTime>").append(buffer.toString() + "00:00:00").append("</BeginTime>");
		sb.append("<EndTime>").append(buffer.toString() + "23:59:59").append("</EndTime>");
		sb.append("</Body></InterWBSC>");
		try {
			Tools.Println("用户取直播节目单 :" + sb.toString() + "\n");
			// This posts through Connection directly instead of getDataFromServer, so the reply is
			// decoded and trimmed here.
			byte[] bts = conn.doPost(host, path, Resource.isProxy, sb.toString().getBytes("UTF-8"));
			if (bts == null) {
				return null;
			}
			String xml = "";
			try {
				xml = new String(bts, "UTF-8");
				if (xml != null) {
					xml = xml.trim();
				}
				Tools.Println("获得直播节目单:" + xml + "/n");
				// buildBodyByXml catches its own parse errors, so the catch below mainly covers
				// decoding. In every case node is returned, either filled as far as parsing got or
				// unchanged.
				node = buildBodyByXml(xml, node, MODE_GETCHANNELDATA);
			} catch (Exception ex) {
				System.out.println("getLiveData ERR1:" + ex);
			}
			return node;
		} catch (Exception e) {
			System.out.println("getLiveData ERR:" + e);
		}
		return null;
	}

	/**
	 * Marks node as on-demand before the request, so even a failed call leaves isLive false. It
	 * then fills node's details from queryother.do through buildProgInfoBody, and returns null on
	 * no reply or an exception.
	 */
	public static synchronized Node getProgInfo(Node node) {
		System.out.println("getProgInfo...");
		node.isLive = false;// 设置节目类型为点播
		StringBuffer sb = new StringBuffer();
		sb = Tools.createXMLHead(sb);
		sb.append("<Body>");
		sb.append("<CntId>").append(node.id).append("</CntId>");
		sb.append("</Body></InterWBSC>");
		try {
			Tools.Println("用户取节目详情 :" + sb.toString() + "\n");
			String result = getDataFromServer(Resource.WBSC_MOBILE_HOST, "service/queryother.do", Resource.isProxy, sb.toString().getBytes("UTF-8"));
			if (result == null) {
				return null;
			}
			Tools.Println("用户取节目详情结果:" + result + "/n");
			node = buildBodyByXml(result, node, MODE_GETPROGINFO);
			return node;
		} catch (Exception e) {
			System.out.println("getEpgNodeList ERR:" + e);
			return null;
		}
	}

	// 解析节目详情
	private static Node buildProgInfoBody(XmlReader parser, String tag, Node node) {
		// Copies detail tags into node and steps over unknown ones. ClickNum uses Integer.parseInt
		// and DRMPackType uses Byte.parseByte; their NumberFormatException escapes this
		// IOException catch to buildBodyByXml, which returns the node as filled so far.
		try {

			parser.require(XmlReader.START_TAG, tag);
			int event = parser.next();
			while (event != XmlReader.END_TAG) {
				if (event == XmlReader.TEXT) {
					event = parser.next();
					continue;
				}

				String tagname = parser.getName();
				if (tagname == null) {
					break;
				}
				if (tagname.equalsIgnoreCase("NeedDRMPack")) {
					parser.next();
					String NeedDRMPack = parser.getText();
					// The text "0", after trimming, sets needDRMPack true; any other value sets it
					// false.
					if (NeedDRMPack.trim().equals("0")) {
						node.needDRMPack = true;
					} else {
						node.needDRMPack = false;
					}

					System.out.println("NeedDRMPack=" + NeedDRMPack);
				} else if (tagname.equalsIgnoreCase("DRMPackType")) {
					parser.next();
					String DRMPackType = parser.getText();
					node.DRMPackType = Byte.parseByte(DRMPackType);
					System.out.println("DRMPackType=" + DRMPackType);
				} else if (tagname.equalsIgnoreCase("PublishArea")) {
					parser.next();
					String PublishArea = parser.getText();
					node.publishArea = PublishArea;
					System.out.println("PublishArea=" + PublishArea);
				} else if (tagname.equalsIgnoreCase("PublishDate")) {
					parser.next();
					String PublishDate = parser.getText();
					node.date = PublishDate;
					System.out.println("PublishDate=" + PublishDate);
				} else if (tagname.equalsIgnoreCase("Feature")) {
					parser.next();
					String Feature = parser.getText();
					node.feature = Feature;
					System.out.println("Feature=" + Feature);
				} else if (tagname.equalsIgnoreCase("Actors")) {
					parser.next();
					String Actors = parser.getText();
					node.actors = Actors;
					System.out.println("Actors=" + Actors);
				} else if (tagname.equalsIgnoreCase("Director")) {
					parser.next();
					String Director = parser.getText();
					node.director = Director;
					System.out.println("Director=" + Director);
				} else if (tagname.equalsIgnoreCase("Description")) {
					parser.next();
					String Description = parser.getText();
					node.desc = Description;
					System.out.println("Description=" + Description);
				} else if (tagname.equalsIgnoreCase("ClickNum")) {
					parser.next();
					String ClickNum = parser.getText();
					node.clickNum = Integer.parseInt(ClickNum);
					System.out.println("ClickNum=" + ClickNum);
				} else if (tagname.equalsIgnoreCase("Picture")) {
					parser.next();
					String Picture = parser.getText();
					node.icon = Picture;
					System.out.println("Picture=" + Picture);
				} else {
					parser.next();
				}
				event = parser.next();
				if (event != XmlReader.START_TAG) {
					event = parser.next();
				}
			}
			Tools.Println("EPG Body 解析完毕");
			return node;
		} catch (IOException e) {
			System.out.println("buildEPGBody ERR:" + e);
		}
		return null;
	}

	/**
	 * Fetches one page of node's children from getepg.do. The page text is sent unchanged, and the
	 * reply's PTotal and Page land on node, where buildListViewByProgs uses them to decide on a
	 * pager. Children are attached to node with addNode.
	 */
	public static synchronized Node getEpgNodeList(Node node, String page) {
		System.out.println("getEpgNodeList...");
		StringBuffer sb = new StringBuffer();
		sb = Tools.createXMLHead(sb);
		sb.append("<Body>");
		sb.append("<Id>").append(node.id).append("</Id>");
		sb.append("<Recursive>").append("0").append("</Recursive>");
		sb.append("<Filter>").append("1").append("</Filter>");
		sb.append("<Page>").append(page).append("</Page>");
		sb.append("<PSize>").append("0").append("</PSize>");
		sb.append("</Body></InterWBSC>");
		try {
			Tools.Println("用户取NodeList节目单 :" + sb.toString() + "\n");
			String result = getDataFromServer(Resource.WBSC_MOBILE_HOST, "service/getepg.do", Resource.isProxy, sb.toString().getBytes("UTF-8"));
			if (result == null) {
				return null;
			}
			Tools.Println("获得NodeList节目单:" + result + "/n");
			node = buildBodyByXml(result, node, MODE_GETEPG);
			return node;
		} catch (Exception e) {
			System.out.println("getEpgNodeList ERR:" + e);
			return null;
		}
	}

	// 解析EPGBody-NodeList
	private static synchronized void buildEPGNodeList(XmlReader parser, String tag, Node node) {
		// Recurses once per Node element: each gets a fresh Node, filled by this same method and
		// attached with addNode, so nested lists become nested trees. This parser catches every
		// Exception, so a bad NodeType or SvrType number ends only this level, and the caller
		// keeps parsing from wherever the reader stopped.
		try {

			// EPG NodeList 解析
			parser.require(XmlReader.START_TAG, tag);
			int event = parser.next();
			while (event != XmlReader.END_TAG) {
				if (event == XmlReader.TEXT) {
					event = parser.next();
					continue;
				}

				String tagname = parser.getName();

				System.out.println("tagname1== " + tagname);
				if (tagname == null) {
					break;
				}
				// 遇到子节点时递归解析，每解析一个就加一个node进去
				if (tagname.equalsIgnoreCase("Node")) {
					System.out.println("解析Node");
					Node tmpNode = new Node();
					buildEPGNodeList(parser, tagname, tmpNode);
					node.addNode(tmpNode);
				} else if (tagname.equalsIgnoreCase("NodeType")) {
					parser.next();
					String nodeType = parser.getText();
					node.nodeType = Byte.parseByte(nodeType);
					System.out.println("nodeType=" + nodeType);
				} else if (tagname.equalsIgnoreCase("FatherId")) {
					parser.next();
					String fatherId = parser.getText();
					node.fatherId = fatherId;
					System.out.println("fatherId=" + fatherId);
				} else if (tagname.equalsIgnoreCase("Id")) {
					parser.next();
					String id = parser.getText();
					node.id = id;
					System.out.println("Id=" + id);
				} else if (tagname.equalsIgnoreCase("Name")) {
					parser.next();
					String name = parser.getText();
					node.name = name;
					System.out.println("Name=" + name);
				} else if (tagname.equalsIgnoreCase("Icon")) {
					parser.next();
					String icon = parser.getText();
					node.icon = icon;
					System.out.println("Icon=" + icon);
				} else if (tagname.equalsIgnoreCase("Desc")) {
					parser.next();
					String desc = parser.getText();
					node.desc = desc;
					System.out.println("Desc=" + desc);
				} else if (tagname.equalsIgnoreCase("SvrType")) {
					parser.next();
					String svrType = parser.getText();
					node.SvrType = Byte.parseByte(svrType);
					System.out.println("SvrType=" + svrType);
				} else {
					parser.next();
				}
				// Same stepping rule as buildPlayUrlBody: two steps past a leaf's value, one after
				// a nested Node has returned on its end tag. The extra getName calls only feed the
				// log.
				if (parser.getText() != null && parser.getText().length() != 0) {
					event = parser.next();
					String tagname2 = parser.getName();
					System.out.println("tagname2== " + tagname2);
					if (event != XmlReader.START_TAG) {
						event = parser.next();
						String tagname3 = parser.getName();
						System.out.println("tagname3== " + tagname3);
					}
				} else {
					event = parser.next();
				}
			}
			Tools.Println("EPG Body.NodeList 解析完毕");
		} catch (Exception e) {
			System.out.println("buildEPGNodeList Err:" + e);
		}
	}

	// 解析EPG内容Body-Data
	private static synchronized void buildEPGBody(XmlReader parser, String tag, Node node) {
		// Reads the paging fields into node and hands NodeList to buildEPGNodeList with node
		// itself rather than a child, so list entries hang directly off node. Nothing is returned;
		// callers rely on node being changed in place.
		try {

			// EPG Body 解析
			parser.require(XmlReader.START_TAG, tag);
			int event = parser.next();
			while (event != XmlReader.END_TAG) {
				if (event == XmlReader.TEXT) {
					event = parser.next();
					continue;
				}
				String tagname = parser.getName();
				if (tagname == null) {
					break;
				}
				if (tagname.equalsIgnoreCase("PTotal")) {
					parser.next();
					String pTotal = parser.getText();
					node.pTotal = Integer.parseInt(pTotal);
					System.out.println("PTotal=" + pTotal);
				} else if (tagname.equalsIgnoreCase("Page")) {
					parser.next();
					String page = parser.getText();
					node.page = Integer.parseInt(page);
					System.out.println("Page=" + page);
				} else if (tagname.equalsIgnoreCase("NodeList")) {
					System.out.println("解析NodeList");
					buildEPGNodeList(parser, tagname, node);
				} else {
					parser.next();
				}
				event = parser.next();
				if (event != XmlReader.START_TAG) {
					event = parser.next();
				}
			}

			Tools.Println("EPG Body 解析完毕");

		} catch (IOException e) {
			System.out.println("buildEPGBody ERR:" + e);
		}
	}

	// 解析服务器返回的XML，按 mode 把 Body 的内容填入 node
	private static synchronized Node buildBodyByXml(String content, Node node, byte mode) {
		// Null or empty content returns null, which callers pass straight back as a failed fetch.
		if (content != null && content.length() > 0) {
			try {

				ByteArrayInputStream bais = new ByteArrayInputStream(content.getBytes("UTF-8"));
				InputStreamReader isrx = new InputStreamReader(bais, "UTF-8");
				XmlReader parser = new XmlReader(isrx);

				// 首先读第一条Document start Tag
				parser.next();
				// 首先读第二条XML 头部描述start Tag : InterWBSC
				// 下面将解析 Uver、Version、Verify（签名）节点
				parser.require(XmlReader.START_TAG, "InterWBSC");
				// Visits the envelope's children. Tools.parseXMLHead consumes header tags and
				// returns true, Body goes to the parser picked by mode, and any other tag is only
				// stepped over.
				int eventType = parser.next();
				while (eventType != XmlReader.END_TAG) {
					if (eventType == XmlReader.TEXT) {
						eventType = parser.next();
						continue;
					}
					String tagName = parser.getName();
					if (tagName == null) {
						break;
					}
					// 解析 Uver、Version、Verify（签名）节点
					if (Tools.parseXMLHead(parser, tagName)) {
					} else if ("Body".equalsIgnoreCase(tagName)) {
						// 解析处理包涵的内容
						if (mode == MODE_GETEPG) {
							// buildEPGBody returns nothing and fills node in place, so node is not
							// reassigned on this branch.
							buildEPGBody(parser, tagName, node);
						} else if (mode == MODE_GETPLAYURL) {
							node = buildPlayUrlBody(parser, tagName, node);
						} else if (mode == MODE_GETPROGINFO) {
							node = buildProgInfoBody(parser, tagName, node);
						} else if (mode == MODE_GETCHANNELDATA) {
							node = buildChannelDataBody(parser, tagName, node);
						} else if (mode == MODE_GETSEARCHRESULT) {
							node = buildSearchDataBody(parser, tagName, node);
						} else if (mode == MODE_GETFAVORITE) {
							node = buildFavoriteBody(parser, tagName, node);
						} else if (mode == MODE_GETPRODUCT) {
							node = buildProductBody(parser, tagName, node);
						}
					}

					eventType = parser.next();
					if (eventType != XmlReader.START_TAG) {
						eventType = parser.next();
					}
				}
				// Content after the envelope makes require throw; the catch below still returns
				// node, so callers get the parsed data either way.
				parser.require(XmlReader.END_DOCUMENT, null);
				parser = null;
				isrx.close();
				bais.close();
				content = null;
				Tools.Println("EPG 内容全部解析完毕");
				return node;

			} catch (Exception ex) {
				// Any failure returns the node variable, including a NumberFormatException from a
				// body parser. If the failing parser was the one assigning node, the variable
				// still holds the object passed in, filled up to the bad tag. Example: a Confirm
				// of x in a play-URL reply leaves urlNode with any PlayUrl read before it.
				ex.printStackTrace();
				return node;
			}
		}
		return null;
	}

	/**
	 * Parses a product Body. ProductList recurses into the same node, each Product becomes a child
	 * Node added with addNode, and the scalar tags go onto whichever node is being filled. Returns
	 * null on IOException; numeric tags throw NumberFormatException out to the caller.
	 */
	private static Node buildProductBody(XmlReader parser, String tag, Node node) {
		try {

			parser.require(XmlReader.START_TAG, tag);
			int event = parser.next();
			while (event != XmlReader.END_TAG) {
				if (event == XmlReader.TEXT) {
					event = parser.next();
					continue;
				}

				String tagname = parser.getName();
				if (tagname == null) {
					break;
				}
				if (tagname.equalsIgnoreCase("PId")) {
					parser.next();
					String PId = parser.getText();
					node.id = PId;
					System.out.println("PId=" + PId);
				} else if (tagname.equalsIgnoreCase("PName")) {
					parser.next();
					String PName = parser.getText();
					node.name = PName;
					System.out.println("PName=" + PName);
				} else if (tagname.equalsIgnoreCase("ProductType")) {
					parser.next();
					String ProductType = parser.getText();
					node.productType = Byte.parseByte(ProductType);
					System.out.println("ProductType=" + ProductType);
				} else if (tagname.equalsIgnoreCase("Confirm")) {
					parser.next();
					String Confirm = parser.getText();
					System.out.println("Confirm=" + Confirm);
					node.confirm = Byte.parseByte(Confirm);
					System.out.println("Confirm ok");
				} else if (tagname.equalsIgnoreCase("ChargeDesc")) {
					parser.next();
					String ChargeDesc = parser.getText();
					System.out.println("ChargeDesc=" + ChargeDesc);
					node.chargeDesc = ChargeDesc;
					System.out.println("ChargeDesc ok");
				} else if (tagname.equalsIgnoreCase("DiscountDesc")) {
					parser.next();
					String DiscountDesc = parser.getText();
					System.out.println("DiscountDesc=" + DiscountDesc);
					node.discountDesc = DiscountDesc;
					System.out.println("DiscountDesc ok");
				} else if (tagname.equalsIgnoreCase("Status")) {
					parser.next();
					String Status = parser.getText();
					System.out.println("Status=" + Status);
					node.status = Byte.parseByte(Status);
					System.out.println("Status ok");
				} else if (tagname.equalsIgnoreCase("Product")) {
					System.out.println("解析Product");
					Node tmpNode = new Node();
					tmpNode = buildProductBody(parser, tagname, tmpNode);
					node.addNode(tmpNode);
				} else if (tagname.equalsIgnoreCase("ProductList")) {
					System.out.println("ProductList");
					node = buildProductBody(parser, tagname, node);
				} else {
					parser.next();
				}
				if (parser.getText() != null && parser.getText().length() != 0) {
					event = parser.next();
					if (event != XmlReader.START_TAG) {
						event = parser.next();
					}
				} else {
					event = parser.next();
				}
			}
			Tools.Println("EPG Body 解析完毕");
			return node;
		} catch (IOException e) {
			System.out.println("buildEPGBody ERR:" + e);
		}
		return null;
	}

	/**
	 * Recursively builds the view tree under view from layout XML and returns when the reader
	 * meets the end tag named tag. Container and item tags make child views, simple tags set
	 * properties on view itself, and other events are stepped over one at a time. Only IOException
	 * is caught; bad numbers and wrong-type casts propagate.
	 */
	public static View buildViews(View view, String tag, XmlReader parser) {
		try {

			parser.require(XmlReader.START_TAG, tag);
			while (true) {
				int event = parser.next();
				String tagname = parser.getName();
				// Text and other nameless events are skipped without touching view.
				if (tagname == null) {
					continue;
				}
				if (event == XmlReader.END_TAG && tagname.equals(tag)) {
					parser.require(XmlReader.END_TAG, tag);
					return view;
				}
				View v = null;
				if (tagname.equals("form")) {
					v = new FormView();
				} else if (tagname.equals("list")) {
					v = new ListView();
				} else if (tagname.equals("imageList")) {
					v = new ImageListView();
				}
				if (tagname.equals("title")) {
					v = new TitleView();
				} else if (tagname.equals("button")) {
					v = new ButtonView();
				} else if (tagname.equals("imgitem")) {
					v = new ImageItem();
				} else if (tagname.equals("text")) {
					v = new TextView();
				} else if (tagname.equals("listItem")) {
					v = new ListItem();
				}

				if (v != null) {
					// Without an attribute the element is still walked recursively, so the reader
					// ends past its closing tag. The result is not attached or registered.
					if (parser.getAttributeCount() <= 0) {
						buildViews(v, tagname, parser);
						continue;
					}
					// The first attribute is taken as the id, whatever its name.
					String id = (parser.getAttributeValue(0)).trim();
					if (id != null && id.length() > 0) {
						v.setId(id);
						// add 到view中先
						view.addItem(v);
						// Children are built after the child is attached to view. The child is
						// then registered in ViewManager under its id, so lookups by id find the
						// finished subtree.
						v = buildViews(v, tagname, parser);
						ViewManager.addView(id, v);
					} else {
						buildViews(v, tagname, parser);
						continue;
					}
				}
				// Position and size are parsed with Integer.parseInt, so non-numeric text throws
				// NumberFormatException out of this method.
				if (tagname.equals("x")) {
					parser.next();
					String x = parser.readText();
					view.setX(Integer.parseInt(x));
				} else if (tagname.equals("y")) {
					parser.next();
					String y = parser.readText();
					view.setY(Integer.parseInt(y));
				} else if (tagname.equals("width")) {
					parser.next();
					String w = parser.readText();
					view.setWidth(Integer.parseInt(w));
				} else if (tagname.equals("height")) {
					parser.next();
					String w = parser.readText();
					view.setHeight(Integer.parseInt(w));
				}

				if (tagname.equals("color")) {
					parser.next();
					String w = parser.readText();
					int color = getColorByString(w);
					view.setColor(color);
					continue;
				}
				if (tagname.equalsIgnoreCase("fontColor")) {
					parser.next();
					String w = parser.readText();
					int color = getColorByString(w);
					view.setFontColor(color);
					continue;
				}
				if (tagname.equals("label")) {
					parser.next();
					String w = parser.readText();
					view.setLabel(w);
					continue;
				}
				if (tagname.equals("image")) {
					parser.next();
					String w = parser.readText();
					view.setImg(w);
					continue;
				}

				if (tagname.equals("imgtype")) {
					parser.next();
					String w = parser.readText();
					view.setImgType(w);
					continue;
				}
				// layout applies only to list and image-list views; on other types the text is
				// read and dropped.
				if (tagname.equals("layout")) {
					parser.next();
					String w = parser.readText();
					if (view.getType() == View.TYPE_LIST) {
						ListView list = (ListView) view;
						list.setListMode(w);
					} else if (view.getType() == View.TYPE_IMAGELIST) {
						ImageListView list = (ImageListView) view;
						list.setListMode(w);
					}
					continue;
				}
				// labelMode and showDesc cast view directly. They must therefore appear only
				// inside a title and an image item respectively, or a ClassCastException leaves
				// buildViews.
				if (tagname.equals("labelMode")) {
					parser.next();
					String w = parser.readText();
					TitleView title = (TitleView) view;
					title.setLabelMode(w);
					continue;
				}
				if (tagname.equals("bind")) {
					parser.next();
					String w = parser.readText();
					if (view.getType() == View.TYPE_BUTTON) {
						ButtonView button = (ButtonView) view;
						button.setBindKey(w);
					}
					continue;
				}
				if (tagname.equals("buttontype")) {
					parser.next();
					String w = parser.readText();
					if (view.getType() == View.TYPE_BUTTON) {
						ButtonView button = (ButtonView) view;
						button.setButtonType(w);
					}
					continue;
				}
				if (tagname.equals("fillBG")) {
					parser.next();
					String w = parser.readText();
					view.setFillBG(w);
					continue;
				}
				if (tagname.equals("showDesc")) {
					parser.next();
					String w = parser.readText();
					ImageItem iiv = (ImageItem) view;
					// Only the text false, in any letter case, hides the description; anything
					// else, including empty text, shows it.
					if (w.equalsIgnoreCase("false")) {
						iiv.setShowDesCribe(false);
					} else {
						iiv.setShowDesCribe(true);
					}
					continue;
				}
				if (tagname.equals("icon")) {
					parser.next();
					String w = parser.readText();
					if (view instanceof ListItem) {
						ListItem item = (ListItem) view;
						item.setIcon(w);
					}
					continue;
				}
				// Unhandled events advance the reader one step, including the end tags of property
				// elements and of attached children.
				parser.next();
			}
		} catch (IOException e) {
			System.out.println("buildViews: " + e);
			return view;
		}

	}

	/**
	 * Parses a layout document whose root element is views. Each form, list, title or button
	 * element with a non-blank first attribute becomes a view built by buildViews and registered
	 * in ViewManager under that id. Callers find the views there, since this method returns null
	 * on every path.
	 */
	public static View buildViewsByXml(String content) {
		if (content != null && content.length() > 0) {
			try {

				ByteArrayInputStream bais = new ByteArrayInputStream(content.getBytes("UTF-8"));
				InputStreamReader isrx = new InputStreamReader(bais, "UTF-8");
				XmlReader parser = new XmlReader(isrx);

				// 首先读第一条Document start Tag
				parser.next();
				parser.require(XmlReader.START_TAG, "views");

				while (parser.next() != XmlReader.END_DOCUMENT) {
					String tagname = parser.getName();

					if (tagname == null) {
						continue;
					}
					// A foot element passes this check but stays a plain View. Elements without an
					// id are not built, and the outer loop then keeps reading through their
					// contents.
					if (tagname.equals("form") || tagname.equals("list") || tagname.equals("title") || tagname.equals("foot") || tagname.equals("button")) {
						View view = new View();
						if (tagname.equals("form")) {
							view = new FormView();
						} else if (tagname.equals("list")) {
							view = new ListView();
						} else if (tagname.equals("title")) {
							view = new TitleView();
						} else if (tagname.equals("button")) {
							view = new ButtonView();
						}
						if (parser.getAttributeCount() > 0) {
							String id = (parser.getAttributeValue(0)).trim();
							if (id != null && id.length() > 0) {
								view.setId(id);
								view = buildViews(view, tagname, parser);
								ViewManager.addView(id, view);
							}
						}
					}
				}
				parser.require(XmlReader.END_DOCUMENT, null);
				parser = null;
				isrx.close();
				bais.close();
			} catch (Exception ex) {
				System.out.println("buildViewsByXml:" + ex.toString());
			}
		}
		return null;
	}

	/**
	 * Returns 0x00FFFFFF for null or blank text. Otherwise it drops a leading 0x or ox and parses
	 * the rest as hex: "0xFF0000" gives 16711680 and "00FF00" gives 65280. An uppercase 0X prefix
	 * or other non-hex text throws NumberFormatException.
	 */
	public static int getColorByString(String str) {
		int result = 0x00FFFFFF;
		if (str != null && str.trim().length() > 0) {
			if (str.startsWith("0x") || str.startsWith("ox")) {
				str = str.substring(2);
			}
			result = Integer.parseInt(str, 16);
		}
		return result;
	}

	/**
	 * Adds one ListItem per child of node, carrying the child's name, desc, id and icon URL, with
	 * the child itself as data. Does nothing for a null node or one without children. When
	 * node.pTotal exceeds 1 it also attaches a PageNumView that uses the prepage and nextpage
	 * images from Res.imageTable.
	 */
	public static void buildListViewByProgs(Node node, ListView view) {

		if ((node == null) || node.nodeList == null || node.nodeList.size() < 1)
			return;
		for (int i = 0; i < node.nodeList.size(); i++) {
			ListItem item = new ListItem();
			Node prog = (Node) node.nodeList.elementAt(i);
			item.setLabel(prog.name);
			item.setDeskCribe(prog.desc);
			item.setData(prog);
			item.setId(prog.id);
			item.setIconUrl(prog.icon);
			System.out.println("prog.icon:" + prog.icon);
			System.out.println("prog.name:" + prog.name);
			System.out.println("prog.type:" + prog.nodeType);
			view.addItem(item);
		}
		System.out.println("PTotal:" + node.pTotal);
		System.out.println("page:" + node.page);
		// A single page, where pTotal is 0 or 1, gets no pager.
		if (node.pTotal > 1) {
			PageNumView pnv = new PageNumView(view);
			pnv.setTotalPage(node.pTotal);
			pnv.setCurrentPage(node.page);
			Image img1 = (Image) Res.imageTable.get("prepage");
			Image img2 = (Image) Res.imageTable.get("nextpage");

			pnv.setPageImg(img1, img2);
			pnv.setX(view.getX());
			// Aligns the pager to the bottom: a view at y 40 with height 200 and a 20-pixel pager
			// puts the pager at y 220.
			pnv.setY(view.getY() + view.getHeight() - pnv.getHeight());
			view.setPageNumber(pnv);

			// The list mode is re-applied and the items refreshed after the pager is set, so both
			// steps see it.
			view.setListMode(view.getListMode());
			view.refreshItems();
		}
	}

	/**
	 * Parses schedule data. CntList recurses into the same node, and each Cnt becomes a child
	 * whose Id, Name, Date, STime, ETime and Status are read by this same method. Serves
	 * getLiveData and the Cnt entries of play-URL replies. A bad Status number escapes to
	 * buildBodyByXml.
	 */
	private static synchronized Node buildChannelDataBody(XmlReader parser, String tag, Node node) {
		try {

			parser.require(XmlReader.START_TAG, tag);
			int event = parser.next();
			while (event != XmlReader.END_TAG) {
				if (event == XmlReader.TEXT) {
					event = parser.next();
					continue;
				}

				String tagname = parser.getName();
				if (tagname == null) {
					break;
				}
				if (tagname.equalsIgnoreCase("Id")) {
					parser.next();
					String Id = parser.getText();
					node.id = Id;
					System.out.println("id=" + Id);
				} else if (tagname.equalsIgnoreCase("Name")) {
					parser.next();
					String Name = parser.getText();
					node.name = Name;
					System.out.println("Name=" + Name);
				} else if (tagname.equalsIgnoreCase("Date")) {
					parser.next();
					String Date = parser.getText();
					node.date = Date;
					System.out.println("Date=" + Date);
				} else if (tagname.equalsIgnoreCase("STime")) {
					parser.next();
					String STime = parser.getText();
					node.startTime = STime;
					System.out.println("STime=" + STime);
				} else if (tagname.equalsIgnoreCase("ETime")) {
					parser.next();
					String ETime = parser.getText();
					node.endTime = ETime;
					System.out.println("ETime=" + ETime);
				} else if (tagname.equalsIgnoreCase("Status")) {
					parser.next();
					String Status = parser.getText();
					node.status = Byte.parseByte(Status);
					System.out.println("Status=" + Status);
				} else if (tagname.equalsIgnoreCase("Cnt")) {
					System.out.println("解析Cnt");
					Node tmpNode = new Node();
					tmpNode = buildChannelDataBody(parser, tagname, tmpNode);
					node.addNode(tmpNode);
				} else if (tagname.equalsIgnoreCase("CntList")) {
					System.out.println("解析CntList");
					node = buildChannelDataBody(parser, tagname, node);
				} else {
					parser.next();
				}
				event = parser.next();
				if (event != XmlReader.START_TAG) {
					event = parser.next();
				}
			}
			Tools.Println("EPG Body 解析完毕");
			return node;
		} catch (IOException e) {
			System.out.println("buildEPGBody ERR:" + e);
		}
		return null;
	}

	/**
	 * Searches search.do for key, escaped with escapeXml. CntId is added only when node.id is
	 * non-blank. Results are parsed into node by buildSearchDataBody. The declared type is Object,
	 * but the value is a Node or null; null comes back on no reply or an exception.
	 */
	public static Object getSearchResult(Node node, String page, String key) {
		StringBuffer sb = new StringBuffer();
		sb = Tools.createXMLHead(sb);
		sb.append("<Body>");
		sb.append("<Key>").append(escapeXml(key)).append("</Key>");
		System.out.println("Search id=" + node.id);
		if (node.id != null && node.id.trim().length() > 0) {
			sb.append("<CntId>").append(node.id).append("</CntId>");
		}
		sb.append("<PSize>").append("0").append("</PSize>");
		sb.append("<Page>").append(page).append("</Page>");
		sb.append("</Body></InterWBSC>");
		try {
			Tools.Println("用户搜索 :" + sb.toString() + "\n");
			String result = getDataFromServer(Resource.WBSC_MOBILE_HOST, "service/search.do", Resource.isProxy, sb.toString().getBytes("UTF-8"));
			if (result == null) {
				return null;
			}
			node = buildBodyByXml(result, node, MODE_GETSEARCHRESULT);
			return node;
		} catch (Exception e) {
			System.out.println("getEPGMenu ERR:" + e);
			return null;
		}
	}

	// 解析搜索结果返回的节目单
	private static Node buildSearchDataBody(XmlReader parser, String tag, Node node) {
		// Type "1" marks a live channel and any other value an on-demand program, setting both
		// isLive and nodeType. Count is only logged. CntList recurses into node and each Cnt adds
		// a child, so the hits become node's children and PTotal and Page drive paging.
		try {

			parser.require(XmlReader.START_TAG, tag);
			int event = parser.next();
			while (event != XmlReader.END_TAG) {
				if (event == XmlReader.TEXT) {
					event = parser.next();
					continue;
				}

				String tagname = parser.getName();
				if (tagname == null) {
					break;
				}
				if (tagname.equalsIgnoreCase("Count")) {
					parser.next();
					String Count = parser.getText();
					System.out.println("Count=" + Count);
				} else if (tagname.equalsIgnoreCase("Id")) {
					parser.next();
					String Id = parser.getText();
					node.id = Id;
					System.out.println("id=" + Id);
				} else if (tagname.equalsIgnoreCase("PTotal")) {
					parser.next();
					String PTotal = parser.getText();
					node.pTotal = Integer.parseInt(PTotal);
					System.out.println("PTotal=" + PTotal);
				} else if (tagname.equalsIgnoreCase("Page")) {
					parser.next();
					String Page = parser.getText();
					node.page = Integer.parseInt(Page);
					System.out.println("Page=" + Page);
				} else if (tagname.equalsIgnoreCase("Name")) {
					parser.next();
					String Name = parser.getText();
					node.name = Name;
					System.out.println("Name=" + Name);
				} else if (tagname.equalsIgnoreCase("Type")) {
					parser.next();
					String Type = parser.getText();
					if (Type.trim().equals("1")) {
						node.isLive = true;
						node.nodeType = Node.NODETYPE_CHANNEL;
					} else {
						node.isLive = false;
						node.nodeType = Node.NODETYPE_PROG;
					}

					System.out.println("Type=" + Type);
				} else if (tagname.equalsIgnoreCase("Level")) {
					parser.next();
					String Level = parser.getText();
					node.level = Byte.parseByte(Level);
					System.out.println("Level=" + Level);
				} else if (tagname.equalsIgnoreCase("STime")) {
					parser.next();
					String STime = parser.getText();
					node.startTime = STime;
					System.out.println("STime=" + STime);
				} else if (tagname.equalsIgnoreCase("ETime")) {
					parser.next();
					String ETime = parser.getText();
					node.endTime = ETime;
					System.out.println("ETime=" + ETime);
				} else if (tagname.equalsIgnoreCase("Status")) {
					parser.next();
					String Status = parser.getText();
					node.status = Byte.parseByte(Status);
					System.out.println("Status=" + Status);
				} else if (tagname.equalsIgnoreCase("Cnt")) {
					System.out.println("解析Cnt");
					Node tmpNode = new Node();
					tmpNode = buildSearchDataBody(parser, tagname, tmpNode);
					node.addNode(tmpNode);
				} else if (tagname.equalsIgnoreCase("CntList")) {
					System.out.println("解析CntList");
					node = buildSearchDataBody(parser, tagname, node);
				} else {
					parser.next();
				}
				event = parser.next();
				if (event != XmlReader.START_TAG) {
					event = parser.next();
				}
			}
			Tools.Println("EPG Body 解析完毕");
			return node;
		} catch (IOException e) {
			System.out.println("buildEPGBody ERR:" + e);
		}
		return null;
	}

	/**
	 * Fetches the product list from getproduct.do with FilterType 0 into a fresh root Node whose
	 * children are the products. Returns null when there is no reply, the reply is empty, or
	 * sending throws.
	 */
	public static synchronized Node getProductInfo() {
		System.out.println("getProgInfo...");
		Node node = null;
		StringBuffer sb = new StringBuffer();
		sb = Tools.createXMLHead(sb);
		sb.append("<Body>");
		sb.append("<FilterType>").append("0").append("</FilterType>");
		sb.append("</Body></InterWBSC>");
		try {
			Tools.Println("用户取产品订购详情 :" + sb.toString() + "\n");
			String result = getDataFromServer(Resource.WBSC_MOBILE_HOST, "service/getproduct.do", Resource.isProxy, sb.toString().getBytes("UTF-8"));
			if (result == null) {
				return null;
			}
			node = buildBodyByXml(result, new Node(), MODE_GETPRODUCT);
		} catch (Exception e) {
			System.out.println("getEpgNodeList ERR:" + e);
		}
		return node;
	}

	// 发送请求到服务器
	public static String getDataFromServer(String server, String port, boolean isProxy, byte[] toSend) {
		// Posts toSend and decodes the reply as UTF-8 with surrounding whitespace trimmed. In
		// every call here the second argument carries a service path such as service/getepg.do.
		// Returns null when doPost gives null or anything throws. An empty reply comes back as an
		// empty string, which the XML builders then turn into null.
		Connection conn = new Connection();
		if (conn == null) {
			return null;
		}
		try {
			Tools.Println("从服务器取资料 :" + toSend + "\n");
			byte[] bts = conn.doPost(server, port, Resource.isProxy, toSend);
			if (bts == null) {
				return null;
			}
			String xml = "";
			try {
				xml = new String(bts, "UTF-8");
				if (xml != null) {
					xml = xml.trim();
				}
				Tools.Println("从服务器取资料结果:" + xml + "/n");
				return xml;
			} catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}
		} catch (Exception e) {
			System.out.println("updateUserInfo ERR:" + e);
			return null;
		}
	}

	/**
	 * Loads favorites from getfavorite.do with Filter 0 into node, with each Cnt becoming a child
	 * through buildFavoriteBody. The declared type is Object, but the value is a Node; null comes
	 * back on no reply or an exception.
	 */
	public static Object getFavoriteList(Node node) {
		StringBuffer sb = new StringBuffer();
		sb = Tools.createXMLHead(sb);
		sb.append("<Body>");
		sb.append("<Filter>").append("0").append("</Filter>");
		sb.append("</Body></InterWBSC>");
		try {
			String result = getDataFromServer(Resource.WBSC_MOBILE_HOST, "service/getfavorite.do", Resource.isProxy, sb.toString().getBytes("UTF-8"));
			if (result == null) {
				return null;
			}
			node = buildBodyByXml(result, node, MODE_GETFAVORITE);
			return node;
		} catch (Exception e) {
			System.out.println("getEPGMenu ERR:" + e);
			return null;
		}
	}

	/**
	 * Type maps to node kind: "1" an on-demand program, "3" a live channel, anything else a
	 * program list. updateFavorite sends the codes 1, 3 and 2 back for those kinds, so a favorite
	 * read here keeps its code. Returns null on IOException.
	 */
	private static Node buildFavoriteBody(XmlReader parser, String tag, Node node) {
		try {
			parser.require(XmlReader.START_TAG, tag);
			int event = parser.next();
			while (event != XmlReader.END_TAG) {
				if (event == XmlReader.TEXT) {
					event = parser.next();
					continue;
				}

				String tagname = parser.getName();
				if (tagname == null) {
					break;
				}
				if (tagname.equalsIgnoreCase("Id")) {
					parser.next();
					String Id = parser.getText();
					node.id = Id;
					System.out.println("id=" + Id);
				} else if (tagname.equalsIgnoreCase("Icon")) {
					parser.next();
					String Icon = parser.getText();
					node.icon = Icon;
					System.out.println("Icon=" + Icon);
				} else if (tagname.equalsIgnoreCase("Name")) {
					parser.next();
					String Name = parser.getText();
					node.name = Name;
					System.out.println("Name=" + Name);
				} else if (tagname.equalsIgnoreCase("Type")) {
					parser.next();
					String Type = parser.getText();
					if (Type.trim().equals("1")) {
						node.isLive = false;
						node.nodeType = Node.NODETYPE_PROG;
					} else if (Type.trim().equals("3")) {
						node.isLive = true;
						node.nodeType = Node.NODETYPE_CHANNEL;
					} else {
						node.isLive = false;
						node.nodeType = Node.NODETYPE_PROGLIST;
					}
					System.out.println("Type=" + Type);
				} else if (tagname.equalsIgnoreCase("Cnt")) {
					System.out.println("解析Cnt");
					Node tmpNode = new Node();
					tmpNode = buildFavoriteBody(parser, tagname, tmpNode);
					node.addNode(tmpNode);
				} else if (tagname.equalsIgnoreCase("CntList")) {
					System.out.println("解析CntList");
					node = buildFavoriteBody(parser, tagname, node);
				} else {
					parser.next();
				}
				if (parser.getText() != null && parser.getText().length() != 0) {
					event = parser.next();
					if (event != XmlReader.START_TAG) {
						event = parser.next();
					}
				} else {
					event = parser.next();
				}
			}
			Tools.Println("EPG Body 解析完毕");
			return node;
		} catch (IOException e) {
			System.out.println("buildEPGBody ERR:" + e);
		}
		return null;
	}

	/**
	 * Sends the action type for node.id to updatefavorite.do, with Type derived from nodeType:
	 * program list 2, program 1, anything else 3, so a channel node sends 3. Returns the {status,
	 * tips} pair, or null when there is no reply, it is empty, or an exception escapes.
	 */
	public static String[] updateFavorite(Node node, String type) {
		String[] ret = null;
		StringBuffer sb = new StringBuffer();
		sb = Tools.createXMLHead(sb);
		byte tmpType = 1;
		if (node.nodeType == Node.NODETYPE_PROGLIST) {
			tmpType = 2;
		} else if (node.nodeType == Node.NODETYPE_PROG) {
			tmpType = 1;
		} else {
			tmpType = 3;
		}
		sb.append("<Body>");
		sb.append("<Action>").append(type).append("</Action>");
		sb.append("<CntId>").append(node.id).append("</CntId>");
		sb.append("<Type>").append(tmpType).append("</Type>");
		sb.append("</Body></InterWBSC>");
		try {
			String result = getDataFromServer(Resource.WBSC_MOBILE_HOST, "service/updatefavorite.do", Resource.isProxy, sb.toString().getBytes("UTF-8"));
			if (result == null) {
				return null;
			}
			System.out.println("收藏操作结果：" + result);
			// 返回更新后的状态、描述
			ret = buildStringResultByXML(result, MODE_UPDATEFAVORITE);
		} catch (Exception e) {
			System.out.println("getEPGMenu ERR:" + e);
		}
		return ret;
	}

	/**
	 * Only non-blank Tips text is stored, so blank tips leave ret[1] as the empty string. ret[0]
	 * turns to "0" once the Body end tag is reached.
	 */
	private static String[] buildFavoriUpdateBody(XmlReader parser, String tag) {
		// 0:OK 1:Failed
		String[] ret = new String[2];
		ret[0] = "1";
		ret[1] = "";
		try {

			parser.require(XmlReader.START_TAG, tag);
			int event = parser.next();
			while (event != XmlReader.END_TAG) {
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
					if (Tips != null && Tips.trim().length() > 0) {
						ret[1] = Tips;
					}
					System.out.println("Tips=" + Tips);
				} else {
					parser.next();
				}
				event = parser.next();
				if (event != XmlReader.START_TAG) {
					event = parser.next();
				}
			}
			Tools.Println("buildFavoriUpdateBody 解析完毕");
			ret[0] = "0";
			return ret;
		} catch (IOException e) {
			System.out.println("buildBody ERR:" + e);
		}
		return ret;
	}

	/**
	 * Sends the product action type for node.id to subscribe.do. The raw reply, even null, goes to
	 * TheCanvas.addTestInfo before the null check. Returns null for no reply or an empty one,
	 * otherwise the {status, tips} pair. The default {"1", ""} stays if an exception escapes.
	 */
	public static String[] getUpdateProudctResult(Node node, String type) {
		String[] ret = {"1", ""};
		StringBuffer sb = new StringBuffer();
		sb = Tools.createXMLHead(sb);
		sb.append("<Body>");
		sb.append("<PId>").append(node.id).append("</PId>");
		sb.append("<Action>").append(type).append("</Action>");
		sb.append("</Body></InterWBSC>");
		System.out.println("tUpdateProudctResult:" + sb.toString());
		try {
			String result = getDataFromServer(Resource.WBSC_MOBILE_HOST, "service/subscribe.do", Resource.isProxy, sb.toString().getBytes("UTF-8"));
			TheCanvas.addTestInfo("订购结果:" + result);
			if (result == null) {
				return null;
			}
			// 返回更新后的状态、描述
			ret = buildStringResultByXML(result, MODE_UPDATESUBSCRIBE);
		} catch (Exception e) {
			System.out.println("getEPGMenu ERR:" + e);
		}
		return ret;
	}

	/**
	 * Walks the envelope the same way as buildBodyByXml, but hands the Body to a status parser
	 * chosen by type and returns a two-element {status, tips} array. An unknown type or a reply
	 * without a Body leaves the default {"1", ""}, and any exception returns ret as it stands.
	 * Null or empty content returns null.
	 */
	private static String[] buildStringResultByXML(String content, byte type) {
		String[] ret = {"1", ""};
		if (content != null && content.length() > 0) {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(content.getBytes("UTF-8"));
				InputStreamReader isrx = new InputStreamReader(bais, "UTF-8");
				XmlReader parser = new XmlReader(isrx);
				parser.next();// 首先读第一条Document start Tag
				parser.require(XmlReader.START_TAG, "InterWBSC");
				int eventType = parser.next();
				while (eventType != XmlReader.END_TAG) {
					if (eventType == XmlReader.TEXT) {
						eventType = parser.next();
						continue;
					}
					String tagName = parser.getName();
					if (tagName == null) {
						break;
					}
					if (Tools.parseXMLHead(parser, tagName)) {
					} else if ("Body".equalsIgnoreCase(tagName)) {

						if (type == MODE_UPDATEFAVORITE) {
							ret = buildFavoriUpdateBody(parser, tagName);
						} else if (type == MODE_UPDATESUBSCRIBE) {
							ret = BuildUpdateSubscribeBody(parser, tagName);
						} else if (type == MODE_UPDATEBOOKING) {
							ret = buildBookBody(parser, tagName);
						} else if (type == MODE_RECOMMEND) {
							ret = buildRecommondBody(parser, tagName);
						}
					}
					eventType = parser.next();
					if (eventType != XmlReader.START_TAG) {
						eventType = parser.next();
					}
				}
				parser.require(XmlReader.END_DOCUMENT, null);
				parser = null;
				isrx.close();
				bais.close();
				content = null;
				Tools.Println("buildFavoriteByXML 内容全部解析完毕");
				return ret;
			} catch (Exception ex) {
				ex.printStackTrace();
				return ret;
			}
		}
		return null;
	}

	/**
	 * Same steps as buildFavoriUpdateBody for a subscribe reply: only non-blank Tips is kept, and
	 * the status becomes "0" when the Body is walked to its end.
	 */
	private static String[] BuildUpdateSubscribeBody(XmlReader parser, String tag) {
		// 0:OK 1:Failed
		String[] ret = new String[2];
		ret[0] = "1";
		ret[1] = "";
		try {
			parser.require(XmlReader.START_TAG, tag);
			int event = parser.next();
			while (event != XmlReader.END_TAG) {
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
					if (Tips != null && Tips.trim().length() > 0) {
						ret[1] = Tips;
					}
					System.out.println("Tips=" + Tips);
				} else {
					parser.next();
				}
				event = parser.next();
				if (event != XmlReader.START_TAG) {
					event = parser.next();
				}
			}
			Tools.Println("BuildUpdateSubscribeBody 解析完毕");
			ret[0] = "0";
			return ret;
		} catch (IOException e) {
			System.out.println("buildBody ERR:" + e);
		}
		return ret;
	}

	/**
	 * Sends a recommendation to recommend.do. CntId is added only when contentId is non-blank,
	 * Words comes from txt escaped with escapeXml, and friends is appended verbatim, so the caller
	 * must pass ready-made XML elements. Returns the {status, tips} pair from buildRecommondBody,
	 * or null when there is no reply, it is empty, or an exception escapes.
	 */
	public static String[] sendCommendMSM(String friends, String contentId, String txt) {
		System.out.println("准备发送好友推荐");
		String[] ret = null;
		StringBuffer sb = new StringBuffer();
		sb = Tools.createXMLHead(sb);
		sb.append("<Body>");
		if (contentId != null && contentId.trim().length() > 0) {
			sb.append("<CntId>").append(contentId).append("</CntId>");
		}
		sb.append("<Words>").append(escapeXml(txt)).append("</Words>");
		sb.append(friends);
		sb.append("</Body></InterWBSC>");
		System.out.println("发送好友推荐：" + sb.toString());
		try {
			String result = getDataFromServer(Resource.WBSC_MOBILE_HOST, "service/recommend.do", Resource.isProxy, sb.toString().getBytes("UTF-8"));
			if (result == null) {
				return null;
			}
			System.out.println("用户推荐返回结果:" + result);
			ret = buildStringResultByXML(result, MODE_RECOMMEND);
		} catch (Exception e) {
			System.out.println("getEPGMenu ERR:" + e);
		}
		return ret;
	}

	// 转义用户输入中的XML特殊字符
	static String escapeXml(String str) {
		// Replaces &, < and > with entity references and leaves every other character, quotes
		// included, as it is; the result is placed only inside element text. Example: "a<b&c"
		// becomes "a&lt;b&amp;c". Null comes back as null, which StringBuffer.append writes as the
		// text null.
		if (str == null) {
			return null;
		}
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c == '&') {
				out.append("&amp;");
			} else if (c == '<') {
				out.append("&lt;");
			} else if (c == '>') {
				out.append("&gt;");
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}
}
