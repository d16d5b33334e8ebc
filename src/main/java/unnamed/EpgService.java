/*
 * Talks to the EPG server and turns its XML replies into EpgNode trees, and also builds the
 * client's view tree from a layout XML. Each public fetch or action method builds a request Body
 * after ApiHelper.appendXmlHead, closes it with "</Body></InterWBSC>" and posts it as UTF-8
 * through requestData (fetchLiveInfo calls HttpClient itself). Replies go to parseEpgResponse,
 * whose byte code 1 to 7 picks the Body parser that fills an EpgNode, or to parseResultByType,
 * whose code 8 to 11 picks a parser that returns a {status, tips} pair. Every parser walks one
 * shared XmlParser by token type and stops at the end tag of the element it was given, so nested
 * parsers hand the stream back to their caller. The static epgMenu is the only field, and most
 * fetch methods lock on the class.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Image;

/**
 * EPG业务控制类
 */
public class EpgService {

	//EPG主目录节点
	public static EpgNode epgMenu = new EpgNode();

	/**
	 * 获得EPG目录包
	 */
	public static synchronized EpgNode fetchEpgMenu() {
		// Asks for node Id 0, page 1, with the same Recursive, Filter and PSize values that
		// fetchNodePage sends for any other node.
		StringBuffer templet = ApiHelper.appendXmlHead(new StringBuffer());
		templet.append("<Body>");
		templet.append("<Id>").append("0").append("</Id>");
		templet.append("<Recursive>").append("0").append("</Recursive>");
		templet.append("<Filter>").append("1").append("</Filter>");
		templet.append("<Page>").append("1").append("</Page>");
		templet.append("<PSize>").append("0").append("</PSize>");
		templet.append("</Body></InterWBSC>");
		try {

			String epgMenuXML = requestData(ServerConfig.host,"service/getepg.do",ServerConfig.secure, templet.toString().getBytes("UTF-8"));
			// requestData returns null when the post fails or gives no data, and fetchEpgMenu
			// passes that null on.
			if (epgMenuXML == null) {
				return null;
			}
			// 解析包内容到EpgNode
			epgMenu = parseEpgResponse(epgMenuXML, new EpgNode(), (byte) 1);
			// Because the reply is parsed into a new node, epgMenu changes only after a non-null
			// reply. A reply that trims to empty makes parseEpgResponse return null, and that null
			// is stored in epgMenu.
			return epgMenu;
		} catch (Exception e) {
			System.out.println("getEPGMenu ERR:" + e);
			return null;
		}
	}

	/**
	 * 用户请求节目播放地址
	 *
	 * @param program
	 * @return
	 */
	public static synchronized EpgNode fetchPlayUrl(EpgNode program) {
		// The reply is parsed into a new detail node of type 6 that copies the caller's desc,
		// name, isCnt and id, so the passed program object is not written by the parse.
		EpgNode detail = new EpgNode();
		detail.type = 6;
		detail.desc = program.desc;
		detail.name = program.name;
		detail.isCnt = program.isCnt;
		detail.id = program.id;

		StringBuffer templet = ApiHelper.appendXmlHead(new StringBuffer());
		templet.append("<Body>");
		templet.append("<Id>").append(program.id).append("</Id>");
		// CntType is "1" for a content item (isCnt) and "0" otherwise. SvrType is sent as the
		// node's byte value.
		templet.append("<CntType>").append(program.isCnt ? "1" : "0").append("</CntType>");
		templet.append("<SvrType>").append(program.svrType).append("</SvrType>");
		templet.append("</Body></InterWBSC>");
		try {

			DebugLog.write("用户取节目地址 :" + templet.toString() + "\n");
			String programPlayUrlXML = requestData(ServerConfig.host,"service/getplayurl.do",ServerConfig.secure, templet.toString().getBytes("UTF-8"));
			if (programPlayUrlXML == null) {
				DebugLog.write("取节目地址为空");
				return null;
			} else {
				DebugLog.write("取节目地址结果：" + programPlayUrlXML);
			}
			// Code 2 sends the Body to parseProgramDetail, which sets playUrl, Ret and charge
			// fields and adds Product and Cnt entries as children of detail.
			detail = parseEpgResponse(programPlayUrlXML, detail, (byte) 2);
			DebugLog.write("节目地址解析完成");
			return detail;
		} catch (Exception e) {
			DebugLog.write("取节目地址出异常：" + e);
			return null;
		}
	}

	/**
	 * 预订节目
	 *
	 * @param program
	 * @return
	 */
	public static String[] bookProgram(EpgNode program) {
		// Status "0" means the Body was read, and "1" with empty tips is the default. The method
		// returns null when there is no reply, and returns the default when an exception escapes.
		String[] result = {"1","" };
		StringBuffer templet = ApiHelper.appendXmlHead(new StringBuffer());
		templet.append("<Body>");
		templet.append("<Action>").append("1").append("</Action>");
		templet.append("<Notify>").append("1").append("</Notify>");
		templet.append("<CntId>").append(program.id).append("</CntId>");
		templet.append("</Body></InterWBSC>");
		try {
			ApiHelper.log("预订节目地址 :" + templet.toString() + "\n");
			String tipsResponXML = requestData(ServerConfig.host,"service/booking.do",ServerConfig.secure,templet.toString().getBytes("UTF-8"));
			if (tipsResponXML == null) {
				return null;
			}
			// Code 10 selects parseTipsBodyAlt, which keeps the Tips text as result[1].
			result = parseResultByType(tipsResponXML, (byte) 10);
		} catch (Exception e) {
			System.out.println("book ERR:" + e);
		}
		return result;
	}

	/**
	 * 构造EPG返回Body--包括提示信息(Tips)的Body
	 *
	 * @param parser
	 * @param comehead
	 */
	private static String[] parseTipsBody(XmlParser parser, String comehead) {
		// Token codes: 2 is a start tag, 3 an end tag, 4 text. Trace with no whitespace between
		// tags, for <Body><Tips>ok</Tips></Body>: seek stops on Body; the next token is the Tips
		// start; the step inside the Tips branch reads the text "ok"; the next token is the Tips
		// end (3), so one more token reaches the Body end and the loop breaks.
		String[] result = {"1", "" };
		try {

			// 标记类型：1 文档结束，2 开始标签，3 结束标签，4 文本
			parser.seek(2, comehead);
			int type = parser.nextToken();
			String tagName;
			while (true) {
				if (3 == type) {
					break;
				}
				if (4 == type) {
					type = parser.nextToken();
					continue;
				}

				tagName = parser.name();

				if (null == tagName) {
					break;
				}

				// >>>>>>>>>>>>>>提示信息>>>>>>>>>>>>>>>
				if (tagName.equalsIgnoreCase("Tips")) {
					parser.nextToken();
					result[1] = parser.text();
				} else {
					parser.nextToken();
				}
				// An empty element such as <Tips></Tips> uses one token fewer: this token is then
				// already the next start tag, and the continue keeps it from being skipped.
				type = parser.nextToken();
				if (type == 2) {
					continue;
				}
				type = parser.nextToken();
			}
			// Status becomes "0" only when the walk reaches the end tag without an IOException.
			// Other exceptions, thrown by the parser, reach parseResultByType's catch.
			result[0]="0";
			ApiHelper.log("EPG Body 解析完毕");
			return result;
		} catch (IOException e) {
			System.out.println("buildEPGBody ERR:" + e);
		}
		return result;
	}

	/**
	 * 构造EPG返回Body--预订提示信息(Tips)
	 *
	 * @param parser
	 * @param comehead
	 */
	private static String[] parseTipsBodyAlt(XmlParser parser, String comehead) {
		// Works the same as parseTipsBody: it keeps the Tips text and marks status "0". Only the
		// order of the log and the status assignment differs, and parseResultByType uses it for
		// code 10.
		String[] result = {"1", "" };
		try {


			parser.seek(2, comehead);
			int type = parser.nextToken();
			String tagName;
			while (true) {
				if (3 == type) {
					break;
				}
				if (4 == type) {
					type = parser.nextToken();
					continue;
				}

				tagName = parser.name();

				if (null == tagName) {
					break;
				}

				// >>>>>>>>>>>>>>提示信息>>>>>>>>>>>>>>>
				if (tagName.equalsIgnoreCase("Tips")) {
					parser.nextToken();
					result[1] = parser.text();
				} else {
					parser.nextToken();
				}
				type = parser.nextToken();
				if (type == 2) {
					continue;
				}
				type = parser.nextToken();
			}
			ApiHelper.log("EPG Body 解析完毕");
			result[0]="0";
			return result;
		} catch (IOException e) {
			System.out.println("buildEPGBody ERR:" + e);
		}
		return result;
	}

	/**
	 * 构造Body--DETAIL
	 *
	 * @param parser
	 * @param comehead
	 * @param program
	 * @return
	 */
	private static EpgNode parseProgramDetail(XmlParser parser, String comehead, EpgNode program) {
		// Reads a play-URL or product Body into program. Leaf tags set fields, Cnt entries are
		// read by parseCntDetail as new children, and Product entries recurse into this method as
		// new children. Its end-of-element step depends on whether the current token holds text.
		try {


			parser.seek(2, comehead);
			int type = parser.nextToken();
			String tagName;
			while (true) {
				if (3 == type) {
					break;
				}
				if (4 == type) {
					type = parser.nextToken();
					continue;
				}
				tagName = parser.name();

				if (null == tagName) {
					break;
				}

				{
					//>>>>>>>>>>>>>>PlayUrl>>>>>>>>>>>>>>>
					if (tagName.equalsIgnoreCase("PlayUrl")) {
						parser.nextToken();
						String temp = parser.text();
						program.playUrl = temp;
						System.out.println("PlayUrl="+temp);
					}
					//>>>>>>>>>>>>>>Id>>>>>>>>>>>>>>>
					else if (tagName.equalsIgnoreCase("PId")) {
						parser.nextToken();
						String temp = parser.text();
						program.id=temp;
						System.out.println("PId="+temp);
						//>>>>>>>>>>>>>>Name>>>>>>>>>>>>>>>
					} else if (tagName.equalsIgnoreCase("PName")) {//节目名
						parser.nextToken();
						String temp = parser.text();
						program.name=temp;
						System.out.println("PName="+temp);
						//>>>>>>>>>>>>>>ProductType>>>>>>>>>>>>>>>
					} else if (tagName.equalsIgnoreCase("ProductType")) { //产品类型
						parser.nextToken();
						String temp = parser.text();
						// A non-numeric ProductType or Confirm throws NumberFormatException. The
						// IOException catch below does not take it, so it reaches
						// parseEpgResponse, and the node keeps whatever was set before.
						program.productType=Byte.parseByte(temp);
						System.out.println("ProductType="+temp);
						//>>>>>>>>>>>>>>Confirm>>>>>>>>>>>>>>>
					} else if(tagName.equalsIgnoreCase("Confirm")){
						parser.nextToken();
						String temp = parser.text();
						program.confirm=Byte.parseByte(temp);
						System.out.println("Confirm="+temp);
						//>>>>>>>>>>>>>>Charge Desc>>>>>>>>>>>>>>>
					} else if (tagName.equalsIgnoreCase("ChargeDesc")) { //收费信息
						parser.nextToken();
						String temp = parser.text();
						program.chargeDesc=temp;
						System.out.println("ChargeDesc="+temp);
						//>>>>>>>>>>>>>>Discount>>>>>>>>>>>>>>>
					} else if (tagName.equalsIgnoreCase("DiscountDesc")) { //优惠信息
						parser.nextToken();
						String temp = parser.text();
						System.out.println("DiscountDesc="+temp);
						program.discountDesc=temp;
						//>>>>>>>>>>>>>>节目描述desc>>>>>>>>>>>>>>>
					} else if (tagName.equalsIgnoreCase("Tips")) { //节目描述
						parser.nextToken();
						String temp = parser.text();
						program.desc=temp;
						System.out.println("Tips="+temp);
						//>>>>>>>>>>> 解析下层Cnt <<<<<<<<<<
					} else if (tagName.equalsIgnoreCase("Cnt")) {
						System.out.println("解析Cnt");
						EpgNode subPro = new EpgNode();
						// parseCntDetail consumes the whole Cnt element, up to its end tag, before
						// the child is attached.
						subPro = parseCntDetail(parser, tagName, subPro);
						program.addChild(subPro);
						//>>>>>>>>>>> 解析ProductList <<<<<<<<<<
					} else if (tagName.equalsIgnoreCase("ProductList")) {
						System.out.println("ProductList");
						// ProductList recurses with the same program node, so its Product entries
						// become direct children of program, and no list node is created.
						program = parseProgramDetail(parser, tagName, program);
						//>>>>>>>>>>> 解析Product <<<<<<<<<<
					} else if (tagName.equalsIgnoreCase("Product")) {
						System.out.println("解析Product");
						EpgNode pro = new EpgNode();
						// Each Product gets its own node, filled by a recursive call that stops at
						// the Product end tag.
						pro = parseProgramDetail(parser, tagName, pro);
						program.addChild(pro);
					} else if (tagName.equalsIgnoreCase("Ret")) {
							// Ret is trimmed before it is stored, so padding around the status
							// code does not change comparisons made on program.ret.
							parser.nextToken();
							String result=parser.text();
							System.out.println("Ret="+result);
							if (result != null) {
								program.ret=result.trim();//设置返回状态
							}
					} else {
						// Unknown tags are stepped onto their text and then skipped by the shared
						// end-of-element handling.
						parser.nextToken();
					}
				}


				// When the current token carries text, two steps (one to the end tag, one beyond
				// it) are needed, unless the first step already lands on a start tag. Otherwise a
				// single step is taken, which covers the token that follows a nested element read
				// by a recursive call.
				if (parser.text() != null && parser.text().length() != 0) {
					type = parser.nextToken();
					if (type == 2) {
						continue;
					}
					type = parser.nextToken();
					continue;
				}
				type = parser.nextToken();

			}
			ApiHelper.log("EPG Body 解析完毕");
			return program;
		} catch (IOException e) {
			System.out.println("buildEPGBody ERR:" + e);
		}
		// Null is returned only after an IOException. Callers that assign the result, such as
		// parseEpgResponse and the ProductList branch, then hold null.
		return null;
	}

	/**
	 * 获得直播节目单信息
	 *
	 * @param program
	 */
	public synchronized static EpgNode fetchLiveInfo(EpgNode program) {
		// Fetches the channel schedule for the current day and parses it into the passed program
		// node.
		System.out.println("getLiveInfo...");
		HttpClient httpClient = new HttpClient();
		String url = ServerConfig.host;
		String epgli = "service/querylivedetail.do";

		StringBuffer templet = ApiHelper.appendXmlHead(new StringBuffer());
		// The device clock is shifted by ServerConfig.timeOffset milliseconds before the date is
		// taken, so the requested day follows that adjusted time.
		long curTime = Calendar.getInstance().getTime().getTime();
		curTime = curTime - ServerConfig.timeOffset;
		Date date = new Date();
		date.setTime(curTime);
		Calendar now = Calendar.getInstance();
		now.setTime(date);
		System.out.println("当前时间：" + now.getTime());
		StringBuffer day_begin_time = new StringBuffer();
		// Calendar.MONTH从0开始计数
		int month=now.get(Calendar.MONTH) + 1;
		int day=now.get(Calendar.DATE);
		String m=month+"";
		String d=day+"";
		// Zero-padding keeps the fields two digits wide: month index 2 becomes 3 and then "03",
		// and day 5 becomes "05".
		if(month<10){
			m="0"+month;
		}
		if(day<10){
			d="0"+day;
		}
		// Builds the "year-MM-dd " prefix with a trailing space, so that a time can be appended
		// directly.
		day_begin_time.append(now.get(Calendar.YEAR)+"-");
		day_begin_time.append(m + "-");
		day_begin_time.append(d + " ");
		templet.append("<Body>");

		templet.append("<ChannelId>").append(program.id).append("</ChannelId>");
		// BeginTime and EndTime span the whole day, from 00:00:00 to 23:59:59, on the same date
		// prefix.
		templet.append("<BeginTime>").append(day_begin_time.toString()+"00:00:00").append("</BeginTime>");
		templet.append("<EndTime>").append(day_begin_time.toString()+"23:59:59").append("</EndTime>");

		templet.append("</Body></InterWBSC>");
		try {

			ApiHelper.log("用户取直播节目单 :" + templet.toString() + "\n");
			// Posts through HttpClient directly rather than requestData, so decoding and trimming
			// are repeated below.
			byte[] xmlLiveInfo = httpClient.post(url, epgli, ServerConfig.secure, templet.toString().getBytes("UTF-8"));
			if (xmlLiveInfo == null) {
				return null;
			}
			String tips = "";
			// A decode or parse exception is caught here and the method still returns program,
			// which keeps whatever state it had. Only failures of the post itself give null.
			try {
				tips = new String(xmlLiveInfo, "UTF-8");
				if(tips != null) tips = tips.trim();
				ApiHelper.log("获得直播节目单:" + tips + "/n");
				// Code 4 uses parseCntDetail, so each Cnt in CntList becomes a child of program. A
				// reply that trims to empty makes this assignment null.
				program = parseEpgResponse(tips, program, (byte) 4);
			} catch (Exception e) {
				System.out.println("getLiveData ERR1:" + e);
			}
			return program;
		} catch (Exception e) {
			System.out.println("getLiveData ERR:" + e);
			return null;
		}
	}

	/**
	 * 获得节目详情
	 *
	 * @param program
	 * @return
	 */
	public synchronized static EpgNode fetchProgInfo(EpgNode program) {
		System.out.println("getProgInfo...");
		// isCnt is cleared on the caller's node before the request, so it stays false even when
		// the request fails.
		program.isCnt = false;
		StringBuffer templet = ApiHelper.appendXmlHead(new StringBuffer());

		templet.append("<Body>");
		templet.append("<CntId>").append(program.id).append("</CntId>");
		templet.append("</Body></InterWBSC>");
		try {
			ApiHelper.log("用户取节目详情 :" + templet.toString() + "\n");
			String programDetailXML = requestData(ServerConfig.host,"service/queryother.do",ServerConfig.secure, templet.toString().getBytes("UTF-8"));
			if (programDetailXML == null) {
				return null;
			}
			ApiHelper.log("用户取节目详情结果:" + programDetailXML + "/n");
			// Code 3 fills the same node through parseNodeDetail, and the result is program itself
			// unless that parser returns null.
			return parseEpgResponse(programDetailXML, program, (byte) 3);
		} catch (Exception e) {
			System.out.println("getEpgNodeList ERR:" + e);
			return null;
		}
	}

	/**
	 * 构造EPG返回Body--Node详情
	 *
	 * @param parser
	 * @param comehead
	 * @return
	 */
	private static EpgNode parseNodeDetail(XmlParser parser, String comehead, EpgNode node) {
		// Reads the detail Body (DRM flags, publish data, cast, description, click count, picture)
		// into node in place, with the same end-of-element stepping as parseTipsBody.
		try {


			parser.seek(2, comehead);
			int type = parser.nextToken();
			String tagName;
			while (true) {
				if (3 == type) {
					break;
				}
				if (4 == type) {
					type = parser.nextToken();
					continue;
				}

				tagName = parser.name();

				if (null == tagName) {
					break;
				}

				{
					// >>>>>>>>NeedDRMPack>>>>>>>>>>>>>
					if (tagName.equalsIgnoreCase("NeedDRMPack")) {
						parser.nextToken();
						String temp = parser.text();
						// A NeedDRMPack text of "0" sets needDrm to true, and any other value sets
						// it to false. Text that parser.text() returns as null would throw
						// NullPointerException on trim.
						if(temp.trim().equals("0")){
							node.needDrm = true;
						}else{
							node.needDrm = false;
						}
						System.out.println("NeedDRMPack="+temp);
						// >>>>>>>>DRMPackType>>>>>>>>>>>>>>>
					} else if (tagName.equalsIgnoreCase("DRMPackType")) {
						parser.nextToken();
						String temp = parser.text();
						node.drmPackType=Byte.parseByte(temp);
						System.out.println("DRMPackType="+temp);
						//>>>>>>>>Publish Area>>>>>>>>>>>>>>>>
					} else if (tagName.equalsIgnoreCase("PublishArea")) {
						parser.nextToken();
						String temp = parser.text();
						node.publishArea=temp;
						System.out.println("PublishArea="+temp);
						//>>>>>>>>Publish Date>>>>>>>>>>>>>>>>
					} else if (tagName.equalsIgnoreCase("PublishDate")) {
						parser.nextToken();
						String temp = parser.text();
						node.publishDate=temp;
						System.out.println("PublishDate="+temp);
						//>>>>>>>>Feature>>>>>>>>>>>>>>>>
					} else if (tagName.equalsIgnoreCase("Feature")) {
						parser.nextToken();
						String temp = parser.text();
						node.feature=temp;
						System.out.println("Feature="+temp);
						//>>>>>>>>Actor>>>>>>>>>>>>>>>>
					} else if (tagName.equalsIgnoreCase("Actors")) {
						parser.nextToken();
						String temp = parser.text();
						node.actors=temp;
						System.out.println("Actors="+temp);
						//>>>>>>>>Director>>>>>>>>>>>>>>>>
					} else if (tagName.equalsIgnoreCase("Director")) {
						parser.nextToken();
						String temp = parser.text();
						node.director=temp;
						System.out.println("Director="+temp);
						//>>>>>>>>Description>>>>>>>>>>>>>>>>
					} else if (tagName.equalsIgnoreCase("Description")) {
						parser.nextToken();
						String temp = parser.text();
						node.desc=temp;
						System.out.println("Description="+temp);
						//>>>>>>>>ClickNum>>>>>>>>>>>>>>>>
					} else if (tagName.equalsIgnoreCase("ClickNum")) {
						parser.nextToken();
						String temp = parser.text();
						// A non-numeric ClickNum throws NumberFormatException, which ends the
						// walk, and parseEpgResponse keeps the node as partly filled.
						node.clickNum=Integer.parseInt(temp);
						System.out.println("ClickNum="+temp);
						//>>>>>>>>ImageURL>>>>>>>>>>>>>>>>
					} else if (tagName.equalsIgnoreCase("Picture")) {
						parser.nextToken();
						String temp = parser.text();
						node.icon=temp;
						System.out.println("Picture="+temp);
					} else {
						parser.nextToken();
					}
				}
				type = parser.nextToken();
				if (type == 2) {
					continue;
				}
				type = parser.nextToken();
			}
			ApiHelper.log("EPG Body 解析完毕");
			return node;
		} catch (IOException e) {
			System.out.println("buildEPGBody ERR:" + e);
		}
		return null;
	}

	/**
	 * 获得EPG节点信息包（或信息列表包）
	 *
	 * @param curNode
	 * @param pageNum:当前取节目单的页码
	 * @return 若失败，返回null
	 */
	public synchronized static EpgNode fetchNodePage(EpgNode curNode, String pageNum) {
		// Loads one page of a node's children. The reply is parsed into curNode itself, so its
		// page fields and children are added to the node the caller already holds.
		System.out.println("getEpgNodeList...");
		StringBuffer templet =  ApiHelper.appendXmlHead(new StringBuffer());

		templet.append("<Body>");
		templet.append("<Id>").append(curNode.id).append("</Id>");
		templet.append("<Recursive>").append("0").append("</Recursive>");
		templet.append("<Filter>").append("1").append("</Filter>");
		templet.append("<Page>").append(pageNum).append("</Page>");
		templet.append("<PSize>").append("0").append("</PSize>");
		templet.append("</Body></InterWBSC>");
		try {
			ApiHelper.log("用户取NodeList节目单 :" + templet.toString() + "\n");
			String eplList = requestData(ServerConfig.host,"service/getepg.do",ServerConfig.secure, templet.toString().getBytes("UTF-8"));
			if (eplList == null) {
				return null;
			}
			ApiHelper.log("获得NodeList节目单:" + eplList + "/n");
			// Code 1 runs parsePageInfo in place, so a non-null result is curNode itself.
			return parseEpgResponse(eplList, curNode, (byte) 1);
		} catch (Exception e) {
			System.out.println("getEpgNodeList ERR:" + e);
			return null;
		}
	}

	/**
	 * 构造EPG返回Body--NodeList
	 *
	 * @param parser
	 * @param comehead
	 */
	private static synchronized void parseNodeList(XmlParser parser, String comehead, EpgNode node) {
		// Reads a NodeList or Node element. Each nested Node becomes a new child filled by
		// recursion, and leaf tags set the fields of the node passed in.
		try {


			parser.seek(2, comehead);
			int type = parser.nextToken();
			String tagName;
			while (true) {
				if (3 == type) {
					break;
				}
				if (4 == type) {
					type = parser.nextToken();
					continue;
				}

				tagName = parser.name();
				System.out.println("tagname1== " + tagName);
				if (null == tagName) {
					break;
				}
				EpgNode subNode ;

				{
					if (tagName.equalsIgnoreCase("Node")) {

						System.out.println("解析Node");
						subNode = new EpgNode();
						// The recursive call stops at the Node end tag, and the child is attached
						// only after it has been fully read.
						parseNodeList(parser, tagName, subNode);
						node.addChild(subNode);
						// >>>>>> Node type <<<<<<
					} else
					{
						if (tagName.equalsIgnoreCase("NodeType")) {
							parser.nextToken();
							String temp = parser.text();
							// NodeType and SvrType are parsed as bytes. A non-numeric value
							// throws, and the broad catch below then ends this level of the walk.
							node.type=(byte)Byte.parseByte(temp);
							System.out.println("nodeType="+temp);
							// >>>>>> Node FatherID <<<<<<
						} else if (tagName.equalsIgnoreCase("FatherId")){
							parser.nextToken();
							String temp = parser.text();
							node.fatherId=temp;
							System.out.println("fatherId="+temp);
							// >>>>>> Node ID <<<<<<
						} else if (tagName.equalsIgnoreCase("Id")) {
							parser.nextToken();
							String temp = parser.text();
							node.id=temp;
							System.out.println("Id="+temp);
							// >>>>>>> Node NAME <<<<<<<<
						} else if (tagName.equalsIgnoreCase("Name")) {
							parser.nextToken();
							String temp = parser.text();
							node.name=temp;
							System.out.println("Name="+temp);
							// >>>>>>> Node ICON <<<<<<<
						} else if (tagName.equalsIgnoreCase("Icon")) {
							parser.nextToken();
							String temp = parser.text();
							node.icon=temp;
							System.out.println("Icon="+temp);
							// >>>>>>> Node DESC <<<<<<<
						} else if (tagName.equalsIgnoreCase("Desc")) {
							parser.nextToken();
							String temp = parser.text();
							node.desc=temp;
							System.out.println("Desc="+temp);
						} else if (tagName.equalsIgnoreCase("SvrType")) {
							parser.nextToken();
							String temp = parser.text();
							node.svrType = (byte) Byte.parseByte(temp);
							System.out.println("SvrType="+temp);
						} else {
							parser.nextToken();
						}
					}
				}
				// Same text-dependent stepping as parseProgramDetail. The names read here are used
				// only for logging.
				if (parser.text() != null && parser.text().length() != 0) {
					type = parser.nextToken();

					tagName = parser.name();

					System.out.println("tagname2== " + tagName);
					if (type == 2) {
						continue;
					}
					type = parser.nextToken();
					tagName = parser.name();

					System.out.println("tagname3== " + tagName);
					continue;
				}

				type = parser.nextToken();
			}
			ApiHelper.log("EPG Body.NodeList 解析完毕");
		} catch (Exception e) {
			System.out.println("buildEPGNodeList Err:" + e);
		}
	}

	/**
	 * 构造EPG返回Body--PageInfo
	 *
	 * @param parser
	 * @param comehead
	 */
	private static synchronized void parsePageInfo(XmlParser parser, String comehead, EpgNode nodeFolder) {
		// Reads the paging Body into nodeFolder: PTotal and Page set its paging fields, and
		// NodeList runs parseNodeList on the folder itself, so listed nodes become its direct
		// children.
		try {


			parser.seek(2, comehead);
			int type = parser.nextToken();
			String tagName;
			while (true) {
				if (3 == type) {
					break;
				}
				if (4 == type) {
					type = parser.nextToken();
					continue;
				}

				tagName = parser.name();
				if (null == tagName) {
					break;
				}
				// >>>>>> Page PTotal <<<<<<
				if (tagName.equalsIgnoreCase("PTotal")) {
					parser.nextToken();
					String temp = parser.text();
					nodeFolder.pTotal=Integer.parseInt(temp);
					System.out.println("PTotal="+temp);
					// >>>>>> Page <<<<<<
				}else if (tagName.equalsIgnoreCase("Page")) {
					parser.nextToken();
					String temp = parser.text();
					nodeFolder.page=Integer.parseInt(temp);
					System.out.println("Page="+temp);
					// >>>>>>> Node NodeList <<<<<<<<
				} else if (tagName.equalsIgnoreCase("NodeList")) {
					System.out.println("解析NodeList");
					// Passing nodeFolder rather than a new node means a tag placed directly under
					// NodeList, outside any Node, would set the folder's own fields.
					parseNodeList(parser, tagName, nodeFolder);
				} else {
					parser.nextToken();
				}

				type = parser.nextToken();
				if (type == 2) {
					continue;
				}
				type = parser.nextToken();
			}
			ApiHelper.log("EPG Body 解析完毕");
		} catch (IOException e) {
			System.out.println("buildEPGBody ERR:" + e);
		}
	}

	/**
	 * 解析epg信息返回包
	 *
	 * @param epgXML  : 要解析的XML内容
	 * @param node    : 要将解析器的内容填充到的node类型
	 * @param xmlType : 包的在同一个xml中的包类型
	 * @return
	 */
	private static synchronized EpgNode parseEpgResponse(String epgXML, EpgNode node, byte xmlType) {
		// Parses a whole reply wrapped in InterWBSC and fills node by the code given. Null or
		// empty text returns null without parsing.
		if(epgXML==null || epgXML.length()<=0){
			return null;
		}
		String currentTagName = null;
		ByteArrayInputStream inputStream = null;
		InputStreamReader readerStream = null;
		XmlParser parser = null;

		try {
			// >>>>>>>>>>>>>>>>>对xml做基本解析>>>>>>>>>>>>>>
			inputStream = new ByteArrayInputStream(epgXML.getBytes("UTF-8"));
			readerStream = new InputStreamReader(inputStream, "UTF-8");
			parser = new XmlParser(readerStream);
			// The first token is read before seeking, so that seek can look for the InterWBSC
			// start tag from a started stream.
			parser.nextToken();
			parser.seek(2, "InterWBSC");
			int type = parser.nextToken();
			while (true) {
				if (3 == type) {
					break;
				}
				if (4 == type) {
					type = parser.nextToken();
					continue;
				}
				currentTagName = parser.name();

				if (null == currentTagName) {
					break;
				}

				/**
				 * >>>>>>>>>>>>Body>>>>>>>>>>>>>>>
				 */
				if (!ApiHelper.parseXmlField(parser, currentTagName) && "Body".equalsIgnoreCase(currentTagName)) {
					// Codes: 1 page list, 2 play URL or products, 3 node detail, 4 schedule, 5
					// search, 6 favorites, 7 order detail. Any other code leaves node unchanged.
					// Code 1 fills node in place, while the other codes replace it with the
					// parser's return value.
					if (xmlType == 1) {
						parsePageInfo(parser, currentTagName, node);
					} else if (xmlType == 2) {
						node = parseProgramDetail(parser, currentTagName, node);
					}else if (xmlType == 3) {
						node = parseNodeDetail(parser, currentTagName, node);
					}
					else if (xmlType == 4) {
						node = parseCntDetail(parser, currentTagName, node);//节目单按内容包解析
					} else if (xmlType == 5) {
						node = parseSearchResult(parser, currentTagName, node);
					} else if (xmlType == 6) {
						node = parseFavorite(parser,currentTagName,node);
					} else if (xmlType == 7){
						node = parseOrderDetail(parser, currentTagName, node);
					}
				}
				type = parser.nextToken();
				if (type == 2) {
					continue;
				}
				type = parser.nextToken();
			}
			// 文档结束
			parser.seek(1, null);
			// The streams are closed and set to null here, so on success the finally block finds
			// nothing left to close.
			parser = null;
			readerStream.close();
			inputStream.close();
			readerStream = null;
			inputStream = null;
			ApiHelper.log("EPG 内容全部解析完毕");

		} catch (Exception e) {
			// After an exception, node holds the last value assigned to it, so a partly filled
			// node is returned rather than null.
			e.printStackTrace();
		} finally {
			if (parser != null) {
				parser = null;
			}
			try {
				if (readerStream != null) {
					readerStream.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
				readerStream = null;
				inputStream = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Returns null only for empty input or when a Body parser returned null. Otherwise it
		// returns the node object, possibly partly filled.
		return node;
	}

	/**
	 * 构造EPG返回Body--产品订购详情
	 *
	 * @param parser
	 * @param comehead
	 * @param node
	 * @return : EpgNode or null
	 */
	private static EpgNode parseOrderDetail(XmlParser parser, String comehead, EpgNode node) {
		// Reads product order data into node. Product entries become new children through
		// recursion, and ProductList recurses on node itself, so products sit directly under the
		// node fetchProducts creates.
		try {
			parser.seek(2, comehead);
			int type = parser.nextToken();
			String tagName;
			while (true) {
				if (3 == type) {
					break;
				}
				if (4 == type) {
					type = parser.nextToken();
					continue;
				}
				tagName = parser.name();

				if (null == tagName) {
					break;
				}
				// >>>>>>>>>>>>>Product Id
				if (tagName.equalsIgnoreCase("PId")) {
					parser.nextToken();
					String temp = parser.text();
					node.id=temp;
					System.out.println("PId="+temp);
					//>>>>>>>>>>>>>>Name>>>>>>>>>>>>>>>
				} else if (tagName.equalsIgnoreCase("PName")) {
					parser.nextToken();
					String temp = parser.text();
					node.name=temp;
					System.out.println("PName="+temp);
					//>>>>>>>>>>>>>>ProductType>>>>>>>>>>>>>>>
				} else if (tagName.equalsIgnoreCase("ProductType")) { //产品类型
					parser.nextToken();
					String temp = parser.text();
					node.productType=Byte.parseByte(temp);
					System.out.println("ProductType="+temp);
					//>>>>>>>>>>>>>>Confirm>>>>>>>>>>>>>>>
				} else if(tagName.equalsIgnoreCase("Confirm")){
					parser.nextToken();
					String temp = parser.text();
					System.out.println("Confirm="+temp);
					node.confirm=Byte.parseByte(temp);

					System.out.println("Confirm ok");
					//>>>>>>>>>>>>>>Charge Desc>>>>>>>>>>>>>>>
				} else if (tagName.equalsIgnoreCase("ChargeDesc")) { //收费信息
					parser.nextToken();
					String temp = parser.text();
					System.out.println("ChargeDesc="+temp);
					node.chargeDesc=temp;
					System.out.println("ChargeDesc ok");
					//>>>>>>>>>>>>>>Discount>>>>>>>>>>>>>>>
				} else if (tagName.equalsIgnoreCase("DiscountDesc")) { //优惠信息
					parser.nextToken();
					String temp = parser.text();
					System.out.println("DiscountDesc="+temp);
					node.discountDesc=temp;
					System.out.println("DiscountDesc ok");
					//>>>>>>>>>>>>>>订购状态>>>>>>>>>>>>>>>
				} else if (tagName.equalsIgnoreCase("Status")) { //订购状态
					parser.nextToken();
					String temp = parser.text();
					System.out.println("Status="+temp);
					// Status is parsed as a byte, and a non-numeric value throws past the
					// IOException catch to parseEpgResponse.
					node.status=Byte.parseByte(temp);
					System.out.println("Status ok");
					//>>>>>>>>>>> 解析Product <<<<<<<<<<
				} else if (tagName.equalsIgnoreCase("Product")) {
					System.out.println("解析Product");
					EpgNode pro = new EpgNode();
					// The recursive call consumes the Product element up to its end tag before the
					// child is added.
					pro = parseOrderDetail(parser, tagName, pro);
					node.addChild(pro);
				} else if (tagName.equalsIgnoreCase("ProductList")) {
					System.out.println("ProductList");
					node = parseOrderDetail(parser, tagName, node);
				} else {
					parser.nextToken();
				}

				// Same text-dependent end-of-element stepping as parseProgramDetail.
				if (parser.text() != null && parser.text().length() != 0) {
					type = parser.nextToken();
					if (type == 2) {
						continue;
					}
					type = parser.nextToken();
					continue;
				}
				type = parser.nextToken();
			}
			ApiHelper.log("EPG Body 解析完毕");

			return node;
		} catch (IOException e) {
			System.out.println("buildEPGBody ERR:" + e);
		}
		return null;
	}

	//解析一级视图
	public static ViewNode parseViewTree(ViewNode clientview, String tagName, XmlParser parser) {
		// Builds the view tree under clientview from the element named tagName. Container and
		// control tags become named child views, each filled by recursion and registered in
		// ViewRegistry. Property tags set fields on clientview, and the walk ends at the matching
		// end tag.
		try {
			ViewNode view = null;
			parser.seek(2, tagName);
			while(true) {
				// Tokens without a name are skipped. The loop ends only at an end tag whose name
				// equals tagName, so nested elements with other names do not stop it.
				int type = parser.nextToken();
				String curTagName = parser.name();
				if(curTagName == null) {
					continue;
				}
				if(type == 3 && curTagName.equals(tagName)) {
					break;
				}
				// view is reset on every token so that a view created for an earlier tag is not
				// attached again.
				view = null;
				// 顶层结构
				if(curTagName.equals("form")) {
					view = new FormView();
				} else if(curTagName.equals("list")) {
					view = new ListView();
				}
				else if(curTagName.equals("imageList")){
					view = new ImageListView();
				}
				// 基本控件
				if(curTagName.equals("title")) {
					view = new TitleView();
				} else if(curTagName.equals("button")) {
					view = new ButtonView();
				} else if(curTagName.equals("imgitem")) {
					view = new ImageItemView();
				} else if(curTagName.equals("text")) {
					view = new TextView();
				} else if(curTagName.equals("listItem")) {
					view = new ListItemView();
				}
				// A view tag with no attribute, or with a blank first attribute value, is skipped
				// and not attached. Its child tags are then read as properties of clientview.
				if(view != null) {
					if(parser.attrCount() <= 0) {
						continue;
					}
					String viewName = parser.attrValue(0).trim();
					if(viewName == null || viewName.length() <= 0) {
						continue;
					}
					view.setName(viewName);
					// The child is attached before recursion, and the value returned by the
					// recursive call is what gets registered under viewName.
					clientview.addChild(view);
					ViewNode node = parseViewTree(view, curTagName, parser);
					ViewRegistry.put(viewName, node);
				}
				// x, y, width and height are read as decimal integers. Bad text throws
				// NumberFormatException, which the IOException catch below does not stop.
				if(curTagName.equals("x")) {
					parser.nextToken();
					clientview.setX(Integer.parseInt(parser.textValue()));
				} else if(curTagName.equals("y")) {
					parser.nextToken();
					clientview.setY(Integer.parseInt(parser.textValue()));
				} else
					if(curTagName.equals("width")) {
						parser.nextToken();
						clientview.setWidth(Integer.parseInt(parser.textValue()));
					} else if(curTagName.equals("height")) {
						parser.nextToken();
						clientview.setHeight(Integer.parseInt(parser.textValue()));
					}
				if(curTagName.equals("color")) {
					parser.nextToken();
					// Colors go through parseColor, so both "0x"-prefixed and bare hex text are
					// accepted.
					clientview.setColor(parseColor(parser.textValue()));
				}
				else if(curTagName.equalsIgnoreCase("fontColor")) {
					parser.nextToken();
					clientview.setFontColor(parseColor(parser.textValue()));
				} else if(curTagName.equals("label")) {
					parser.nextToken();
					clientview.setLabel(parser.textValue());
				} else if(curTagName.equals("image")) {
					parser.nextToken();
					clientview.setImage(parser.textValue());
				} else
					if(curTagName.equals("imgtype")) {
						parser.nextToken();
						clientview.setImgType(parser.textValue());
					}else if(curTagName.equals("layout")){
						parser.nextToken();
						// The layout is applied only when the view type is 1 or 12. Other types
						// ignore it after the text token has been read.
						String layout = parser.textValue();
						// 1: 列表，12: 图片列表
						if(clientview.getType() == 1){
							((ListView) clientview).setLayout(layout);
						}else if(clientview.getType() == 12){
							((ImageListView) clientview).setLayout(layout);
						}
					}  else if(curTagName.equals("labelMode")){
						parser.nextToken();
						String labelMode = parser.textValue();
						((TitleView)clientview).setLabelMode(labelMode);
					}  else if(curTagName.equals("bind")){
						parser.nextToken();
						String titleName = parser.textValue();
						// 3: 按钮
						if(clientview.getType() == 3) {
							((ButtonView) clientview).setBind(titleName);
						}

					} else if(curTagName.equals("buttontype")) {
						parser.nextToken();
						String buttontype = parser.textValue();
						if(clientview.getType() == 3) {
							((ButtonView) clientview).setButtonType(buttontype);
						}

					}else if(curTagName.equals("fillBG")){
						parser.nextToken();
						String fillBG = parser.textValue();
						clientview.setFillBg(fillBG);
					} else if(curTagName.equals("showDesc")){
						parser.nextToken();
						String showDesc = parser.textValue();
						ImageItemView imageItemView = (ImageItemView) clientview;
						// Only the text "false" (any case) turns descriptions off, and any other
						// value turns them on.
						if(showDesc.equalsIgnoreCase("false")){
							imageItemView.setShowDesc(false);
						} else {
							imageItemView.setShowDesc(true);
						}
					} else if(curTagName.equals("icon")){
						parser.nextToken();
						String icon = parser.textValue();
						if(clientview instanceof ListItemView){
							((ListItemView)clientview).setIcon(icon);
						}
					}
				else {
					parser.nextToken();
				}

			}

			// Moves the parser to the end tag of this element, so the caller continues after it.
			parser.seek(3, tagName);
			return clientview;
		} catch(IOException e) {
			// Only IOException is caught here. Other exceptions go up to parseViews.
			System.out.println("buildViews: " + e);
		}
		return clientview;
	}

	// 解析最外层视图
	public static ViewNode parseViews(String xml) {
		// Parses layout XML rooted at views. Each named top-level form, list, title, foot or
		// button view is built by parseViewTree and stored in ViewRegistry under its name.
		if(xml == null || xml.length() <= 0) {
			return null;
		}
		ByteArrayInputStream inputStream = null;
		InputStreamReader readerStream = null;
		XmlParser parser = null;
		try {
			inputStream = new ByteArrayInputStream(xml.getBytes("UTF-8"));
			readerStream = new InputStreamReader(inputStream, "UTF-8");
			parser = new XmlParser(readerStream);
			ViewNode view = null;
			parser.nextToken();
			parser.seek(2, "views");
			// Tokens are read until document end (1). parseViewTree moves the parser past each
			// view it reads.
			while(parser.nextToken() != 1) {
				String tagName = parser.name();
				if(tagName == null) {
					continue;
				}
				if(tagName.equals("form") || tagName.equals("list") || tagName.equals("title") || tagName.equals("foot") || tagName.equals("button")) {
					// A foot tag gets a plain ViewNode, since none of the type checks below
					// replace it.
					view = new ViewNode();
					if(tagName.equals("form")) {
						view = new FormView();
					} else if(tagName.equals("list")) {
						view = new ListView();
					} else if(tagName.equals("title")) {
						view = new TitleView();
					} else if(tagName.equals("button")) {
						view = new ButtonView();
					}

					// Only the first attribute is read, as the view's name. An unnamed top-level
					// view is not built or registered.
					if(parser.attrCount() > 0) {
						String viewName = parser.attrValue(0).trim();
						if(viewName != null && viewName.length() > 0) {
							view.setName(viewName);
							ViewNode node = parseViewTree(view, tagName, parser);
							ViewRegistry.put(viewName, node);
						}
					}
				}
			}
			parser.seek(1, null);
		} catch (Exception e) {
			System.out.println("buildViewsByXml:" + e.toString());
		} finally {
			try {
				if (readerStream != null) {
					readerStream.close();
					readerStream = null;
				}
				if (inputStream != null) {
					inputStream.close();
					inputStream = null;
				}
			} catch (Exception e) {
				// ignored
			}
			
		}
		// The method always returns null, so callers reach the parsed views through ViewRegistry
		// by name.
		return null;
	}

	// 解析十六进制颜色值，可带"0x"前缀
	public static int parseColor(String params) {
		// Blank or null input gives 0xffffff.
		int colorRGB = 0xffffff;
		if(params != null && params.trim().length() > 0) {


			// Either two-character prefix is removed. The rest is parsed untrimmed, so surrounding
			// spaces or non-hex characters throw NumberFormatException.
			if(params.startsWith("0x") || params.startsWith("ox")) {
				params = params.substring(2);
			}

			// Worked example: "0xff8000" becomes "ff8000", which parses as 16744448.
			colorRGB = Integer.parseInt(params, 0x10);
		}
		return colorRGB;
	}


	public static void fillProgramList(EpgNode nodeFolder, ListView list) {
		// Returns early when the folder is missing or has no children, so the list is neither
		// changed nor paged.
		if (nodeFolder == null || nodeFolder.children == null || nodeFolder.children.size() < 1) {
			return;
		}
		for (int i = 0; i < nodeFolder.children.size(); i++) {
			ListItemView item = new ListItemView();
			// children is read by index as a Vector. Each child gives one list item, with its id
			// as the item name and the node itself attached for later use.
			EpgNode prog = (EpgNode)nodeFolder.children.elementAt(i);
			item.setLabel(prog.name);
			item.setSubtitle(prog.desc);
			item.setProgram(prog);
			item.setName(prog.id);
			item.setIconUrl(prog.icon);
			System.out.println("prog.icon:"+prog.icon);
			System.out.println("prog.name:"+prog.name);
			System.out.println("prog.type:"+prog.type);
			list.addChild(item);
		}
		System.out.println("PTotal:"+nodeFolder.pTotal);
		System.out.println("page:"+nodeFolder.page);
		//处理page
		if(nodeFolder.pTotal>1){
			// A page bar is added only when there is more than one page, and it is placed at the
			// bottom edge of the list.
			PageBar pageBar=new PageBar(list);
			pageBar.setTotalPages(nodeFolder.pTotal);
			pageBar.setCurrentPage(nodeFolder.page);
			pageBar.setImages((Image)ResourceCache.images.get("prepage"), (Image)ResourceCache.images.get("nextpage"));
			pageBar.setX(list.getX());
			// Worked example: for a list at y 40, height 200, and a bar 20 high, the bar's y is 40
			// + 200 - 20 = 220.
			pageBar.setY(list.getY()+list.getHeight()-pageBar.getHeight());
			list.setPageBar(pageBar);
			list.setFocusIndex(list.getFocusIndex());
			list.refresh();
		}
	}

	/**
	 * 构造EPG返回Body--班表信息——Cnt详情
	 *
	 * @param parser  : xml解析器
	 * @param comehead: header tag
	 * @param node    : 节目单对象，用节点表示节目
	 * @return
	 */
	private synchronized static EpgNode parseCntDetail(XmlParser parser, String comehead, EpgNode node) {
		// Reads schedule entries: leaf tags set fields on node, each Cnt becomes a new child
		// through recursion, and CntList recurses on node itself.
		try {

			parser.seek(2, comehead);
			int type = parser.nextToken();
			String tagName;
			while (true) {
				if (3 == type) {
					break;
				}
				if (4 == type) {
					type = parser.nextToken();
					continue;
				}

				tagName = parser.name();

				if (null == tagName) {
					break;
				}
				if (tagName.equalsIgnoreCase("Id")) {
					parser.nextToken();
					String temp = parser.text();
					node.id = temp;
					System.out.println("id=" + temp);
				} else if (tagName.equalsIgnoreCase("Name")) {
					parser.nextToken();
					String temp = parser.text();
					node.name = temp;
					System.out.println("Name=" + temp);
				} else if (tagName.equalsIgnoreCase("Date")) {
					parser.nextToken();
					String temp = parser.text();
					// The Date text is stored in publishDate, the same field that detail replies
					// fill from PublishDate.
					node.publishDate = temp;
					System.out.println("Date=" + temp);
				} else if (tagName.equalsIgnoreCase("STime")) {
					parser.nextToken();
					String temp = parser.text();
					node.startTime = temp;
					System.out.println("STime=" + temp);
				} else if (tagName.equalsIgnoreCase("ETime")) {
					parser.nextToken();
					String temp = parser.text();
					node.endTime = temp;
					System.out.println("ETime=" + temp);
				} else if (tagName.equalsIgnoreCase("Status")) {
					parser.nextToken();
					String temp = parser.text();
					node.status = (byte) Byte.parseByte(temp);
					System.out.println("Status=" + temp);
				} else if (tagName.equalsIgnoreCase("Cnt")) {
					System.out.println("解析Cnt");
					EpgNode subPro = new EpgNode();
					subPro = parseCntDetail(parser, tagName, subPro);
					node.addChild(subPro);
					// >>>>>>>>>>> 解析CntList <<<<<<<<<<
				} else if (tagName.equalsIgnoreCase("CntList")) {
					System.out.println("解析CntList");
					// CntList is read into the same node, so entries end up as direct children
					// without a list node between them.
					node = parseCntDetail(parser, tagName, node);
				} else {
					parser.nextToken();
				}

				type = parser.nextToken();
				if (type == 2) {
					continue;
				}
				type = parser.nextToken();
			}
			ApiHelper.log("EPG Body 解析完毕");
			return node;
		} catch (IOException e) {
			System.out.println("buildEPGBody ERR:" + e);
		}
		return null;
	}


	/**
	 * 用户搜索节目
	 *
	 * @return
	 */
	public static Object searchPrograms(EpgNode searchdir, String pageNum, String words) {
		// Searches by keyword, optionally inside one node, and parses the matching page into
		// searchdir.
		StringBuffer templet = ApiHelper.appendXmlHead(new StringBuffer());
		EpgNode node = null ;
		templet.append("<Body>");
		// The keyword is escaped so that markup characters cannot break the request XML. A null
		// keyword makes escapeXml return null, and StringBuffer.append then writes the text
		// "null".
		templet.append("<Key>").append(escapeXml(words)).append("</Key>");
		System.out.println("Search id="+searchdir.id);
		// CntId is sent only when searchdir has a non-blank id. Otherwise the search is not
		// limited to a node.
		if (searchdir.id != null && searchdir.id.trim().length()>0) {
			templet.append("<CntId>").append(searchdir.id).append("</CntId>");
		}
		templet.append("<PSize>").append("0").append("</PSize>");
		templet.append("<Page>").append(pageNum).append("</Page>");
		templet.append("</Body></InterWBSC>");
		try {
			ApiHelper.log("用户搜索 :" + templet.toString() + "\n");
			String programDetailXML = requestData(ServerConfig.host,"service/search.do",ServerConfig.secure, templet.toString().getBytes("UTF-8"));
			if (programDetailXML == null) {
				return null;
			}
			// Code 5 fills searchdir in place through parseSearchResult.
			node = parseEpgResponse(programDetailXML, searchdir, (byte) 5);
			return node;
		} catch (Exception e) {
			System.out.println("getEPGMenu ERR:" + e);
			return null;
		}
	}

	private static EpgNode parseSearchResult(XmlParser parser, String comehead,
			EpgNode node) {
		// Reads a search Body: paging and leaf fields set node, each Cnt becomes a new child
		// through recursion, and CntList recurses on node itself.
		try {


			parser.seek(2, comehead);
			int type = parser.nextToken();
			String tagName;
			while (true) {
				if (3 == type) {
					break;
				}
				if (4 == type) {
					type = parser.nextToken();
					continue;
				}
				tagName = parser.name();

				if (null == tagName) {
					break;
				}
				{
					// The Count value is logged but not stored.
					if (tagName.equalsIgnoreCase("Count")) {
						parser.nextToken();
						String temp = parser.text();
						System.out.println("Count="+temp);
					}
					else if (tagName.equalsIgnoreCase("Id")) {
						parser.nextToken();
						String temp = parser.text();
						node.id=temp;
						System.out.println("id="+temp);
					} else if (tagName.equalsIgnoreCase("PTotal")) {
						parser.nextToken();
						String temp = parser.text();
						node.pTotal=Integer.parseInt(temp);
						System.out.println("PTotal="+temp);
					} else if (tagName.equalsIgnoreCase("Page")) {
						parser.nextToken();
						String temp = parser.text();
						node.page=Integer.parseInt(temp);
						System.out.println("Page="+temp);
					} else if (tagName.equalsIgnoreCase("Name")) {
						parser.nextToken();
						String temp = parser.text();
						node.name=temp;
						System.out.println("Name="+temp);
					} else if (tagName.equalsIgnoreCase("Type")) {
						parser.nextToken();
						String temp = parser.text();
						// A Type of "1" marks a content item of type 3. Any other value gives a
						// non-content node of type 2. Null text would throw on trim.
						if(temp.trim().equals("1")){
							node.isCnt = true;
							node.type = 3;
						}else{
							node.isCnt=false;
							node.type = 2;

						}
						System.out.println("Type="+temp);
					}else if (tagName.equalsIgnoreCase("Level")) {
						parser.nextToken();
						String temp = parser.text();
						node.level=(byte)Byte.parseByte(temp);
						System.out.println("Level="+temp);
					}
					//班表信息内容包,放在节点列表中
					else if (tagName.equalsIgnoreCase("STime")) {
						parser.nextToken();
						String temp = parser.text();
						node.startTime=temp;
						System.out.println("STime="+temp);
					} else if (tagName.equalsIgnoreCase("ETime")) {
						parser.nextToken();
						String temp = parser.text();
						node.endTime=temp;
						System.out.println("ETime="+temp);
					} else if (tagName.equalsIgnoreCase("Status")) {
						parser.nextToken();
						String temp = parser.text();
						node.status=(byte)Byte.parseByte(temp);
						System.out.println("Status="+temp);
					} else if (tagName.equalsIgnoreCase("Cnt")) {
						System.out.println("解析Cnt");
						EpgNode subPro = new EpgNode();
						subPro = parseSearchResult(parser, tagName, subPro);
						node.addChild(subPro);
						// >>>>>>>>>>> 解析CntList <<<<<<<<<<
					} else if (tagName.equalsIgnoreCase("CntList")) {
						System.out.println("解析CntList");
						node = parseSearchResult(parser, tagName, node);
					} else {
						parser.nextToken();
					}
				}
				type = parser.nextToken();
				if (type == 2) {
					continue;
				}
				type = parser.nextToken();
			}
			ApiHelper.log("EPG Body 解析完毕");
			return node;
		} catch (IOException e) {
			System.out.println("buildEPGBody ERR:" + e);
		}
		return null;
	}

	/**
	 * 获得可订购产品信息列表包
	 *
	 * @return 若失败，返回null
	 */
	public synchronized static EpgNode fetchProducts() {
		// Requests the orderable product list with FilterType 0 and parses it as code 7 into a new
		// node. Exceptions are printed and give null.
		EpgNode node = null;
				
		StringBuffer templet = ApiHelper.appendXmlHead(new StringBuffer());
		templet.append("<Body>");
		templet.append("<FilterType>").append("0").append("</FilterType>");
		templet.append("</Body></InterWBSC>");
		try {
			String portalOrderList = requestData(ServerConfig.host,"service/getproduct.do",ServerConfig.secure, templet.toString().getBytes("UTF-8"));
			if(portalOrderList == null){
				return null;
			}
			DebugLog.write("用户取产品订购结果:" + portalOrderList + "\n");
			// parseOrderDetail places each Product under this new node.
			node = parseEpgResponse(portalOrderList, new EpgNode(), (byte) 7);
		} catch (Exception e) {
			System.out.println("getEpgNodeList ERR:" + e);
		}
		return node;
	}

	/**
	 * 向服务器发送请求并取回UTF-8文本
	 *
	 * @param host
	 * @param url
	 * @param secure 未使用，总是采用ServerConfig.secure
	 * @param params
	 * @return
	 */
	public static String requestData(String host, String url, boolean secure, byte[] params){
		// The posted bytes are logged through the array reference, not the request text.
		HttpClient httpClient = new HttpClient();
		if(httpClient == null){
			return null;
		}else{
			try{
				ApiHelper.log("从服务器取资料 :" + params + "\n");
				// The secure argument is not read. ServerConfig.secure is passed in all cases.
				byte[] data = httpClient.post(host, url, ServerConfig.secure, params);
				if(data == null){
					return null;
				}else{
					String epgXML = null;
					try {
						// The reply is decoded as UTF-8 and trimmed, so a whitespace-only reply
						// becomes "", which the parsers treat as empty and answer with null.
						epgXML = new String(data, "UTF-8");
						if(epgXML != null) epgXML = epgXML.trim();
						ApiHelper.log("从服务器取资料结果:" + epgXML + "/n");
						return epgXML;
					} catch(Exception e) {
						e.printStackTrace();
						return null;
					}
				}
			} catch(Exception e) {
				System.out.println("updateUserInfo ERR:" + e);
				return null;
			}
		}
	}

	/**
	 * 获得收藏信息
	 */
	public static Object fetchFavorites(EpgNode node) {
		// The node argument only receives the parsed favorites. The request carries Filter 0 and
		// nothing taken from node.
		StringBuffer templet = ApiHelper.appendXmlHead(new StringBuffer());
		templet.append("<Body>");
		templet.append("<Filter>").append("0").append("</Filter>");
		templet.append("</Body></InterWBSC>");
		try {
			String getFavoriteXML = requestData(ServerConfig.host,"service/getfavorite.do",ServerConfig.secure,templet.toString().getBytes("UTF-8"));
			if(getFavoriteXML == null){
				return null;
			}
			// Code 6 selects parseFavorite.
			return parseEpgResponse(getFavoriteXML, node, (byte) 6);
		} catch(Exception e) {
			System.out.println("getEPGMenu ERR:" + e);
			return null;
		}
	}

	/**
	 * 构造EPG返回Body--收藏列表
	 *
	 * @param parser
	 * @param comehead
	 * @param node
	 * @return
	 */
	private static EpgNode parseFavorite(XmlParser parser, String comehead, EpgNode node) {
		// Reads a favorites Body: leaf tags set node, each Cnt becomes a new child, and CntList
		// recurses on node itself.
		try {


			parser.seek(2, comehead);
			int type = parser.nextToken();
			String tagName;
			while (true) {
				if (3 == type) {
					break;
				}
				if (4 == type) {
					type = parser.nextToken();
					continue;
				}
				tagName = parser.name();

				if (null == tagName) {
					break;
				}
				{
					// >>>>>>>>>>>>>Id
					if (tagName.equalsIgnoreCase("Id")) {
						parser.nextToken();
						String temp = parser.text();
						node.id=temp;
						System.out.println("id="+temp);
						// >>>>>>> Node Icon <<<<<<<<
					}else if (tagName.equalsIgnoreCase("Icon")) {
						parser.nextToken();
						String temp = parser.text();
						node.icon=temp;
						System.out.println("Icon="+temp);
					}else if (tagName.equalsIgnoreCase("Name")) {
						parser.nextToken();
						String temp = parser.text();
						node.name=temp;
						System.out.println("Name="+temp);
					}else if (tagName.equalsIgnoreCase("Type")) {
						parser.nextToken();
						String temp = parser.text();
						// Type mapping: "1" gives type 2, not content; "3" gives type 3, content;
						// anything else gives type 1. updateFavorite maps these back.
						if(temp.trim().equals("1")){
							node.isCnt=false;
							node.type = 2;
						}else if(temp.trim().equals("3")){
							node.isCnt=true;
							node.type = 3;
						}else{
							node.isCnt = false;
							node.type = 1;
						}
						System.out.println("Type="+temp);
					} else if (tagName.equalsIgnoreCase("Cnt")) {
						System.out.println("解析Cnt");
						EpgNode subNode = new EpgNode();
						// The child is filled by recursion before it is attached. If the recursion
						// returns null after an IOException, null is added.
						node.addChild(parseFavorite(parser, tagName, subNode));
					} else if (tagName.equalsIgnoreCase("CntList")) {
						System.out.println("解析CntList");
						node = parseFavorite(parser, tagName, node);
					} else {
						parser.nextToken();
					}
				}
				// This check is the reverse of parseProgramDetail's: when the current token has no
				// text, a single step is taken. Otherwise the usual end-tag stepping follows.
				if (parser.text() == null || parser.text().length() == 0) { // 若为空
					type = parser.nextToken();
					continue;
				}
				type = parser.nextToken();
				if (type == 2) {
					continue;
				}
				type = parser.nextToken();
			}
			ApiHelper.log("EPG Body 解析完毕");

			return node;
		} catch (IOException e) {
			System.out.println("buildEPGBody ERR:" + e);
		}
		return null;
	}

	public static String[] updateFavorite(EpgNode program, String action) {
		// Sends a favorite action for program. The result is null when there is no reply or when
		// an exception escapes before parsing.
		String[] result = null;
		StringBuffer templet = ApiHelper.appendXmlHead(new StringBuffer());
		// Maps node types back to request types, the reverse of parseFavorite: type 1 sends 2,
		// type 2 sends 1, and any other type sends 3. For example, a favorite read with Type "1"
		// (node type 2) is sent back as 1.
		int ntype=3;
		if(program.type == 1){
			ntype=2;
		}else if(program.type == 2){
			ntype=1;
		}
		templet.append("<Body>");
		// The action text is inserted without escaping.
		templet.append("<Action>").append(action).append("</Action>");

		templet.append("<CntId>").append(program.id).append("</CntId>");

		templet.append("<Type>").append(ntype).append("</Type>");
		templet.append("</Body></InterWBSC>");

		try {
			String updateFavoriteXML = requestData(ServerConfig.host,"service/updatefavorite.do",ServerConfig.secure,templet.toString().getBytes("UTF-8"));
			if(updateFavoriteXML == null){
				return null;
			}
			System.out.println("收藏操作结果："+updateFavoriteXML);
			// Code 8 selects parseFavoriUpdateBody.
			result = parseResultByType(updateFavoriteXML,(byte) 8);
		} catch(Exception e) {
			System.out.println("getEPGMenu ERR:" + e);
		}
		return result;
	}

	private static String[] parseFavoriUpdateBody(XmlParser parser, String comehead) {
		// Status "1" and empty tips are the defaults. Status becomes "0" once the Body has been
		// walked without an IOException.
		String[] result = new String[2];
		result[0]="1";
		result[1]="";
		try {


			parser.seek(2, comehead);
			int type = parser.nextToken();
			String tagName;
			while (true) {
				if (3 == type) {
					break;
				}
				if (4 == type) {
					type = parser.nextToken();
					continue;
				}

				tagName = parser.name();

				if (null == tagName) {
					break;
				}
				if (tagName.equalsIgnoreCase("Tips")) {
					parser.nextToken();
					String temp = parser.text();
					// Only non-blank Tips replace the empty default, so a blank tip leaves
					// result[1] as "".
					if(temp != null && temp.trim().length()>0){
						result[1]=temp;
					}
					System.out.println("Tips="+temp);
				} else {
					parser.nextToken();
				}
				type = parser.nextToken();
				if (type == 2) {
					continue;
				}
				type = parser.nextToken();
			}
			ApiHelper.log("buildFavoriUpdateBody 解析完毕");
			result[0]="0";
			return result;
		} catch (IOException e) {
			System.out.println("buildBody ERR:" + e);
		}
		return result;
	}

	/**
	 * 订购产品
	 *
	 * @param program
	 * @param action
	 * @return
	 */
	public static String[] subscribeProgram(EpgNode program, String action) {
		// Sends PId and action for a product. The method gives null when there is no reply, and
		// the default {"1",""} when an exception escapes.
		String[] result ={"1","" };
		StringBuffer templet = ApiHelper.appendXmlHead(new StringBuffer());
		templet.append("<Body>");
		templet.append("<PId>").append(program.id).append("</PId>");
		templet.append("<Action>").append(action).append("</Action>");
		templet.append("</Body></InterWBSC>");
		try {
			String subscribeResultXML = requestData(ServerConfig.host,"service/subscribe.do",ServerConfig.secure,templet.toString().getBytes("UTF-8"));
			// The reply is logged before the null check, so a failed request logs "null".
			DebugLog.write("订购结果:" + subscribeResultXML);
			if (subscribeResultXML == null) {
				return null;
			}
			// Code 9 selects parseSubscribeBody.
			result = parseResultByType(subscribeResultXML, (byte) 9);
			return result;
		} catch (Exception e) {
			System.out.println("getEPGMenu ERR:" + e);
			return result;
		}
	}


	/**
	 * 解析包内提示信息的包结果，如预约，订购，收藏等
	 * @param resultXML : 包的内容
	 * @param type : 请求的协议类型
	 * @return String[]:表示解析是否出错（前面string表示），和返回的tips信息（后面string表示）
	 */
	private static String[] parseResultByType(String resultXML, byte type){
		// Wraps a reply in InterWBSC and returns {status, tips}. Null or empty text gives null. A
		// missing Body or an unknown code gives the default {"1",""}.
		String[] result ={"1","" };
		if(resultXML == null || resultXML.length() <= 0) {
			return null;
		}
		ByteArrayInputStream inputStream = null;
		InputStreamReader readerStream = null;
		XmlParser parser = null;
		try {
			inputStream = new ByteArrayInputStream(resultXML.getBytes("UTF-8"));
			readerStream = new InputStreamReader(inputStream, "UTF-8");
			parser = new XmlParser(readerStream);
			parser.nextToken();
			parser.seek(2, "InterWBSC");
			int type2 = parser.nextToken();
			String curTagName;
			while (true) {
				if (3 == type2) {
					break;
				}
				if (4 == type2) {
					type2 = parser.nextToken();
					continue;
				}
				curTagName = parser.name();
				if (null == curTagName) {
					break;
				}

				// As in parseEpgResponse, parseXmlField sees every child of the root first, and
				// only an unhandled Body is dispatched.
				if (!ApiHelper.parseXmlField(parser, curTagName) && "Body".equalsIgnoreCase(curTagName)) {
					// Codes: 8 favorite update, 9 subscribe, 10 booking tips, 11 recommendation
					// tips.
					if (type == 8) {
						result = parseFavoriUpdateBody(parser, curTagName);
					} else if (type == 9) {
						result = parseSubscribeBody(parser, curTagName);
					} else if (type == 10) {
						result = parseTipsBodyAlt(parser, curTagName);
					} else if (type == 11) {
						result = parseTipsBody(parser, curTagName);
					}

				}
				type2 = parser.nextToken();
				if (type2 == 2) {
					continue;
				}
				type2 = parser.nextToken();
			}
			// 文档结束
			parser.seek(1, null);
			parser = null;
			readerStream.close();
			inputStream.close();
			readerStream = null;
			inputStream = null;
			ApiHelper.log("buildFavoriteByXML 内容全部解析完毕");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (parser != null) {
				parser = null;
			}
			try {
				if (readerStream != null) {
					readerStream.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
				readerStream = null;
				inputStream = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// After an exception, result is whatever was last assigned, usually the default, because
		// the Body parsers return their own array.
		return result;

	}

	/**
	 * 构造EPG返回Body-订购提示信息
	 *
	 * @param parser
	 * @param comehead
	 * @return
	 */
	private static String[] parseSubscribeBody(XmlParser parser, String comehead) {
		// Same walk as parseFavoriUpdateBody: non-blank Tips become result[1], and status becomes
		// "0" once the end tag is reached.
		String[] result = new String[2];
		result[0]="1";
		result[1]="";
		try {


			parser.seek(2, comehead);
			int type = parser.nextToken();
			String tagName;
			while (true) {
				if (3 == type) {
					break;
				}
				if (4 == type) {
					type = parser.nextToken();
					continue;
				}

				tagName = parser.name();

				if (null == tagName) {
					break;
				}

				if (tagName.equalsIgnoreCase("Tips")) {
					parser.nextToken();
					String temp = parser.text();
					if(temp != null && temp.trim().length()>0){
						result[1]=temp;
					}
					System.out.println("Tips="+temp);
				} else {
					parser.nextToken();
				}
				type = parser.nextToken();
				if (type == 2) {
					continue;
				}
				type = parser.nextToken();
			}
			ApiHelper.log("BuildUpdateSubscribeBody 解析完毕");
			result[0]="0";
			return result;
		} catch (IOException e) {
			System.out.println("buildBody ERR:" + e);
		}
		return result;
	}

	/**
	 * 将文本中的XML特殊字符转为实体
	 */
	static String escapeXml(String s) {
		// A null input returns null, not an empty string.
		if (s == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(s.length());
		// Each of the five markup characters becomes its entity, and all other characters are
		// copied. For example, a<b&c becomes a&lt;b&amp;c.
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 推荐给朋友
	 *
	 * @param userId 原样附加到请求Body中的内容
	 * @return
	 */
	public static String[] recommendFriends(String userId, String cntId, String recommendWord){
		// Sends a recommendation and returns the {status, tips} pair from parseTipsBody. The
		// result is null when there is no reply or when an exception escapes.
		System.out.println("准备发送好友推荐");
		String[] result = null;
		StringBuffer templet = ApiHelper.appendXmlHead(new StringBuffer());
		templet.append("<Body>");
		// CntId is included only when it is non-blank.
		if(cntId != null && cntId.trim().length() > 0){
			templet.append("<CntId>").append(cntId).append("</CntId>");
		}
		templet.append("<Words>").append(escapeXml(recommendWord)).append("</Words>");
		// userId is appended as raw markup inside the Body, unlike Words, which is escaped, so it
		// must already be well-formed XML.
		templet.append(userId);
		templet.append("</Body></InterWBSC>");
		System.out.println("发送好友推荐："+templet.toString());
		try {
			String recVOD = requestData(ServerConfig.host,"service/recommend.do",ServerConfig.secure,templet.toString().getBytes("UTF-8"));
			if(recVOD == null){
				return null;
			}
			System.out.println("用户推荐返回结果:" + recVOD);
			// Code 11 selects parseTipsBody.
			result = parseResultByType(recVOD,(byte) 11);
		} catch(Exception e) {
			System.out.println("getEPGMenu ERR:" + e);
		}
		return result;
	}
}
