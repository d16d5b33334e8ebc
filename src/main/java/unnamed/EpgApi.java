/*
 * Talks to a program-guide service and turns its replies into data the UI can use. Each public
 * request method writes an XML Body after the header from ResourceTools.buildXmlHeader. It posts
 * the request through fetchResource; getLiveInfo calls HttpClient.post itself. Replies that
 * describe content go to parseEpgXml, whose category argument picks one pull parser to fill a
 * Product tree; replies that only report an outcome go to parseResultBody, whose taskId picks a
 * parser returning a {flag, tips} pair. Product fields act as generic slots: every Id or PId lands
 * in imageUrl, and icon or picture URLs land in price, and later requests read them back from
 * there. Separately, buildViewsByXml and buildViews turn a layout document into widgets registered
 * in SceneRegistry, and showPrograms renders a parsed list with paging.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Image;

public final class EpgApi {
	/**
	 * Root of the top-level menu; getEpgMenu replaces it with a freshly parsed instance.
	 */
	public static Product menu = new Product();

	
	/**
	 * Requests the root listing (Id 0, page 1, PSize 0) from service/getepg.do and parses it with
	 * category 1 into a fresh Product. It stores that Product in menu and returns it. A failed
	 * post or any exception returns null and leaves menu as it was. An empty reply after trimming
	 * makes parseEpgXml return null, and that null is stored in menu.
	 */
	public static synchronized Product getEpgMenu() {
		StringBuffer strs=new StringBuffer();
		// Every request in this class builds on this header and ends with </Body></InterWBSC>, so
		// the Body must be the last element appended before the envelope is closed.
		StringBuffer sp =ResourceTools.buildXmlHeader(strs);
		
		sp.append("<Body>");
		sp.append("<Id>").append("0").append("</Id>");
		sp.append("<Recursive>").append("0").append("</Recursive>");
		sp.append("<Filter>").append("1").append("</Filter>");
		sp.append("<Page>").append("1").append("</Page>");
		sp.append("<PSize>").append("0").append("</PSize>");
		sp.append("</Body></InterWBSC>");
		
		try{
			String result=fetchResource(AppConfig2.serverAddress,"service/getepg.do", sp.toString().getBytes("UTF-8"));	
			System.out.println(result);
			if(result==null)return null;
			// Category 1 routes the Body to parseNodePage, which fills page counters and adds Node
			// children to a new Product.
			EpgApi.menu = EpgApi.parseEpgXml(result,new Product(),(byte)1);
			
			return menu;
		}catch(Exception e){
			System.out.println("getEPGMenu ERR:"+e);
			return null;
		}

	}

	/**
	 * Builds a new Product from the chosen program's name, description, visibility and id, and
	 * asks service/getplayurl.do for its play address. It parses the reply with category 2
	 * (parsePlayInfo) into that copy, so the caller's prod is never written by this method.
	 * Returns null when the post fails, the reply is empty after trimming, or an exception is
	 * thrown.
	 */
	public static synchronized Product getPlayUrl(Product prod) {
		Product product=new Product();
		// parsePlayInfo never assigns type, so the returned Product always keeps this 6 after
		// parsing.
		product.type=6;
		//根据用户选定的节目填充节点
		product.description=prod.description;
		product.name=prod.name;
		product.visible=prod.visible;
		product.imageUrl=prod.imageUrl;
		
		//获取用户取节目地址
		StringBuffer strb =new StringBuffer();
		StringBuffer sb=ResourceTools.buildXmlHeader(strb);
		
		sb.append("<Body>");
		// imageUrl holds the content id here because every list parser stores the reply's Id
		// element in imageUrl; visible chooses CntType 1 or 0, and category is the SvrType that
		// parseNodeList read.
		sb.append("<Id>").append(prod.imageUrl).append("</Id>");
		sb.append("<CntType>").append((prod.visible?"1":"0")).append("</CntType>");
		sb.append("<SvrType>").append(prod.category).append("</SvrType>");
		sb.append("</Body></InterWBSC>");
		
		try{
			new StringBuffer("用户取节目地址 :").append(sb.toString()).append("\n").toString();
			
			String strRet = fetchResource(AppConfig2.serverAddress,"service/getplayurl.do", sb.toString().getBytes("UTF-8"));
			if (strRet == null) return null;
			new StringBuffer("取节目地址结果：").append(strRet).toString();
			// The same product object is filled in place; PId and PName from the reply overwrite
			// the copied imageUrl and name.
			product=EpgApi.parseEpgXml(strRet,product,(byte)2);
			return product;
		}catch(Exception e){
			new StringBuffer("取节目地址出异常：").append(e).toString();
			return null;
		}		
	}
	/**
	 * 预订节目
	 * @param prod
	 * @return {结果标志, 提示}
	 */
	public static String[] bookProgram(Product prod) {
		// Asks service/booking.do to book the content whose id is in prod.imageUrl. The default
		// {"1",""} is returned when building or posting throws, while a null reply returns null
		// instead.
		String[] ret = {"1",""};
		StringBuffer buf=new StringBuffer();
		StringBuffer sb=ResourceTools.buildXmlHeader(buf);
		
		sb.append("<Body>");
		sb.append("<Action>").append("1").append("</Action>");
		sb.append("<Notify>").append("1").append("</Notify>");
		sb.append("<CntId>").append(prod.imageUrl).append("</CntId>");
		sb.append("</Body></InterWBSC>");
		
		try {
			ResourceTools.log(new StringBuffer("预订节目地址 :").append(sb.toString()).append("\n").toString());
			String ret2 = fetchResource(AppConfig2.serverAddress,"service/booking.do", sb.toString().getBytes("UTF-8"));
			if (ret2 == null) return null;
			// taskId 10 sends the Body to parseTipsBody, so a reply whose Body is walked to its
			// end yields "0" in slot 0 and the Tips text in slot 1.
			ret = parseResultBody(ret2,(byte)10);
		} catch (Exception e) {
			System.out.println("book ERR:"+e);
		}
		return ret;
	}

	/**
	 * Reads the Body of a recommend reply (taskId 11 in parseResultBody) and keeps only Tips. Slot
	 * 0 starts as "1" and becomes "0" once the loop exits without an IOException, whether at the
	 * Body's end tag or at an event with no tag name. Slot 1 holds the Tips text, or stays "" when
	 * no Tips element appears.
	 */
	private static String[] parseBookResult(XmlReader reader, String tagName) {
		
		int nodeType = 0;
		String tagName2 = null;
		String[] bookResponse = {"1",""};
		try {
			// The caller must leave the reader on the Body start tag; expect with type 2 checks
			// that it is a start tag with this name before the walk begins.
			reader.expect(2, tagName);
			nodeType = reader.nextEvent();
			// Leaf fields have their closing tags stepped over inside the loop, so the end tag (3)
			// that stops it is the Body's own, and the reader is left there for the caller to step
			// past.
			while (nodeType != 3) {
				if (nodeType == 4) {
					nodeType = reader.nextEvent();
					continue;
				}
				tagName2 = reader.getTagName();

				if (tagName2 != null) {
					if (tagName2.equalsIgnoreCase("Tips")) {
						// Steps from the Tips start tag onto its text event so that getText
						// returns the value.
						nodeType = reader.nextEvent();
						bookResponse[1] = reader.getText();
					} else
						nodeType = reader.nextEvent();
				} else {
					// An event with no tag name ends the walk early, and slot 0 is still set to
					// "0" below.
					break;
				}
				// The first advance leaves the field just read; if that does not land on a start
				// tag, one more advance is taken, so the loop resumes on the next sibling's start
				// tag or on the Body's end tag.
				nodeType = reader.nextEvent();
				if (nodeType != 2)
					nodeType = reader.nextEvent();
			}
			bookResponse[0] = "0";
			ResourceTools.log("EPG Body 解析完毕");
			return bookResponse;
		} catch (IOException e) {
			System.out.println("buildEPGBody ERR:" + e );
		}
		
		return bookResponse;
		
	}

	/**
	 * Same walk as parseBookResult, reached from bookProgram through taskId 10: slot 0 becomes "0"
	 * when the walk ends without an IOException, and slot 1 takes the Tips text.
	 */
	private static String[] parseTipsBody(XmlReader reader, String tagName) {
		
		int nodeType = 0;
		String tagName2 = null;
		String[] tipsResponse = {"1",""};
		try {
			reader.expect(2, tagName);
			nodeType = reader.nextEvent();
			while (nodeType != 3) {
				if (nodeType == 4) {
					nodeType = reader.nextEvent();
					continue;
				}
				tagName2 = reader.getTagName();

				if (tagName2 != null) {
					if (tagName2.equalsIgnoreCase("Tips")) {
						nodeType = reader.nextEvent();
						tipsResponse[1] = reader.getText();
					} else
						nodeType = reader.nextEvent();
				} else {
					break;
				}
				nodeType = reader.nextEvent();
				if (nodeType != 2)
					nodeType = reader.nextEvent();
			}
			ResourceTools.log("EPG Body 解析完毕");
			tipsResponse[0] = "0";
			return tipsResponse;
		} catch (IOException e) {
			System.out.println("buildEPGBody ERR:" + e );
		}
		
		return tipsResponse;
	}
	/**
	 * 
	 * 构建可播放节目信息
	 * @param reader
	 * @param tagName
	 * @param product
	 * @return
	 */
	private static Product parsePlayInfo(XmlReader reader, String tagName, Product product) {
		// Fills product from a play-address reply. PlayUrl goes to extra, PId to imageUrl, PName
		// to name, ProductType to level and Confirm to flag. ChargeDesc and DiscountDesc go to the
		// two fee fields, Tips to description, and trimmed Ret to summary. A ProductList wrapper
		// is walked into the same product, while each nested Product or Cnt becomes a new child.
		// Returns null on IOException; a non-numeric ProductType or Confirm throws
		// NumberFormatException, which reaches parseEpgXml's handler instead.
		int nodeType = 0;
		String tagName2 = null;

		try {

			reader.expect(2, tagName);
			nodeType = reader.nextEvent();
			while (nodeType != 3) {
				if (nodeType == 4) {
					nodeType = reader.nextEvent();
					continue;
				}
				tagName2 = reader.getTagName();

				if (tagName2 != null) {
					if (tagName2.equalsIgnoreCase("PlayUrl")) {
						nodeType = reader.nextEvent();
						product.extra = reader.getText();
					}
					else if (tagName2.equalsIgnoreCase("PId")) {
						nodeType = reader.nextEvent();
						String value3 = reader.getText();
						product.imageUrl= value3;
						System.out.println("PId=" + value3);
					}
					else if(tagName2.equalsIgnoreCase("PName")){
						nodeType = reader.nextEvent();
						String value3 = reader.getText();
						product.name = value3;
						System.out.println("PName=" + value3);
					}
					else if(tagName2.equalsIgnoreCase("ProductType")){
						nodeType = reader.nextEvent();
						String value3 = reader.getText();
						product.level = Byte.parseByte(value3);
						System.out.println("ProductType=" + value3);
					}
					//是否确认计费
					else if (tagName2.equalsIgnoreCase("Confirm")) {
						nodeType = reader.nextEvent();
						String value3 = reader.getText();
						product.flag = Byte.parseByte(value3);
						System.out.println("Confirm=" + value3);
					}
					//需计费
					else if (tagName2.equalsIgnoreCase("ChargeDesc")) {
						nodeType = reader.nextEvent();
						String value3 = reader.getText();
						product.feeDescription = value3;
						System.out.println("ChargeDesc=" + value3);
					}
					//优惠计费
					else if (tagName2.equalsIgnoreCase("DiscountDesc")) {
						nodeType = reader.nextEvent();
						String value3 = reader.getText();
						System.out.println("DiscountDesc=" + value3);
						product.discountDescription=value3;
					}
					else if (tagName2.equalsIgnoreCase("Tips")) {
						nodeType = reader.nextEvent();
						String value3 = reader.getText();
						product.description = value3;
						System.out.println("Tips=" + value3);					
					}
					else if (tagName2.equalsIgnoreCase("Cnt")) {
						System.out.println("解析Cnt");
						Product items = new Product();
						// Cnt children are read with parseCntInfo's mapping (Id, Name, Date,
						// STime, ETime, Status), not with this method's tags.
						items=EpgApi.parseCntInfo(reader, tagName2, items);
						product.addChild(items);
					}
					else if (tagName2.equalsIgnoreCase("ProductList")) {
						System.out.println("ProductList");
						// Recursing on the same product flattens the wrapper, so the list's
						// Product entries become children of product itself rather than of an
						// intermediate node.
						product=EpgApi.parsePlayInfo(reader, tagName2, product);	
					}
					else if(tagName2.equalsIgnoreCase("Product")){
						System.out.println("解析Product");
						Product items = new Product();
						// Each nested Product is parsed by this same method, so it may carry its
						// own fee fields and further children.
						items=EpgApi.parsePlayInfo(reader, tagName2, items);
						product.addChild(items);					
					}
					else if(tagName2.equalsIgnoreCase("Ret")){
						nodeType = reader.nextEvent();
						String value3 = reader.getText();
						System.out.println("Ret=" + value3);
						product.summary=value3.trim();
					} else
						nodeType = reader.nextEvent();
				} else {
					break;
				}
				// When the reader still reports text, as it does right after a leaf value, the
				// two-step advance past the closing tag is used; otherwise a single advance is
				// taken.
				if(reader.getText()!=null && reader.getText().length()!=0){
					nodeType = reader.nextEvent();
					if (nodeType != 2)
						nodeType = reader.nextEvent();
				} else {
					nodeType = reader.nextEvent();
				}
			}
			ResourceTools.log("EPG Body 解析完毕");
			return product;

		} catch (IOException e) {
			System.out.println("buildEPGBody ERR:" + e );
			return null;
		}
		
	}
	/**
	 * 
	 * 构建直播节目单
	 * @param prod 直播频道
	 * @return
	 */
	public static synchronized Product getLiveInfo(Product prod) {
		// Builds a schedule query for one channel (id in prod.imageUrl) covering a whole calendar
		// day. It parses the reply with category 4 (parseCntInfo) into the passed prod, whose Cnt
		// entries become children. A parse exception is only logged and prod is still returned. A
		// null post result, an encoding error or a failing post yields null.
		System.out.println("getLiveInfo...");
		new HttpClient();
		String host = AppConfig2.serverAddress;

		String resource = "service/querylivedetail.do";

		StringBuffer strs = new StringBuffer();
		StringBuffer sp = ResourceTools.buildXmlHeader(strs);

		// 当前时间减去起始时间差
		Calendar cal = null;
		cal = Calendar.getInstance();
		Date currTime = cal.getTime();
		// The day is taken from the current clock minus AppConfig2.startTime milliseconds. For
		// example, with a 3,600,000 ms offset, a call made at 00:30 lands at 23:30 of the previous
		// day, and that earlier day is queried.
		long ctime = currTime.getTime() - AppConfig2.startTime;

		Date currDate = new Date();
		currDate.setTime(ctime);
		cal = null;
		cal = Calendar.getInstance();
		cal.setTime(currDate);
		System.out.println("当前时间：" + cal.getTime());
	
		StringBuffer datestr = new StringBuffer();
		String month=new StringBuffer(String.valueOf(cal.get(Calendar.MONTH) + 1)).toString();
		String day= new StringBuffer(String.valueOf(cal.get(Calendar.DAY_OF_MONTH))).toString();
		
		// Month and day are zero-padded to two digits: a zero-based Calendar.MONTH of 2 becomes
		// "03", and day 7 becomes "07", so each part of the date string has a fixed width.
		if (cal.get(Calendar.MONTH) + 1 < 10)
			month= new StringBuffer("0").append(cal.get(Calendar.MONTH) + 1).toString();
		if (cal.get(Calendar.DAY_OF_MONTH) < 10)
			day= new StringBuffer("0").append(cal.get(Calendar.DAY_OF_MONTH)).toString();

		datestr.append(cal.get(Calendar.YEAR)).append("-");
		datestr.append(month).append("-");
		datestr.append(day).append(" ");
		// BeginTime and EndTime are the date followed by these two times, so the request spans
		// exactly that day from its first to its last second.
		String time1 = "00:00:00";
		String time2 = "23:59:59";

		sp.append("<Body>");
		sp.append("<ChannelId>").append(prod.imageUrl).append("</ChannelId>");
		sp.append("<BeginTime>").append(new StringBuffer(String.valueOf(datestr.toString())).append(time1).toString()).append("</BeginTime>");
		sp.append("<EndTime>").append(new StringBuffer(String.valueOf(datestr.toString())).append(time2).toString()).append("</EndTime>");
		sp.append("</Body></InterWBSC>");

		byte[] result = null;
		try {

			ResourceTools.log(new StringBuffer("用户取直播节目单 :").append(sp.toString()).append("\n").toString());
			result = HttpClient.post(host, resource, sp.toString().getBytes("UTF-8"));
			if (result == null)
				return null;
			try {
				
				// The reply is trimmed; an all-whitespace reply becomes empty, and parseEpgXml
				// then returns null, which replaces prod.
				String res = new String(result, "UTF-8").trim();
				ResourceTools.log(new StringBuffer("获得直播节目单:").append(res).append("/n").toString());
				prod=parseEpgXml(res, prod,(byte)4);	
			} catch (Exception e) {
				System.out.println("getLiveData ERR1:" + e);
			}
			
			return prod;//只显示当天的直播节目
		} catch (Exception e) {
			System.out.println("getLiveData ERR:" + e);
			return null;
		}
	}
	/**
	 * 
	 * 获取点播节目详情
	 * @param prod
	 * @return 填充了详情的节目
	 */
	public static synchronized Product getProgInfo(Product prod) {
		// Asks service/queryother.do for details of the content whose id is in prod.imageUrl and
		// parses them with category 3 (parseProgDetail) into prod. visible is cleared before the
		// request, so it stays false even when the method returns null.
		System.out.println("getProgInfo...");
		prod.visible=false;

		StringBuffer stb = new StringBuffer();
		StringBuffer sb = ResourceTools.buildXmlHeader(stb);
		
		sb.append("<Body>");
		sb.append("<CntId>")
				.append(prod.imageUrl).append("</CntId>");
		sb.append("</Body></InterWBSC>");
	
		try {
			ResourceTools.log(new StringBuffer("用户取节目详情 :").append(sb.toString()).append("\n").toString());
			String ret = fetchResource(AppConfig2.serverAddress,"service/queryother.do", sb.toString().getBytes("UTF-8"));
			if (ret == null)
				return null;
			ResourceTools.log(new StringBuffer("用户取节目详情结果:").append(ret).append("/n").toString());
			prod=parseEpgXml(ret, prod,(byte)3);	

			return prod;
		} catch (Exception e) {
			System.out.println("getEpgNodeList ERR:" + e);
			return null;
		}

	}

	/**
	 * Fills prod with on-demand program details. PublishDate goes to validity, Actors to link,
	 * Director to icon, Description to description, ClickNum to sortOrder and Picture to price,
	 * where showPrograms reads icon URLs. Other listed tags are read only to move the reader past
	 * them. Returns null on IOException; a non-numeric ClickNum or DRMPackType throws
	 * NumberFormatException up to parseEpgXml.
	 */
	private static Product parseProgDetail(XmlReader reader, String tagName,
			Product prod) {
		
		int nodeType = 0;
		String tagName2 = null;
		try {
			reader.expect(2, tagName);
			nodeType = reader.nextEvent();
			while (nodeType != 3) {
				if (nodeType == 4) {
					nodeType = reader.nextEvent();
					continue;
				}

				tagName2 = reader.getTagName();
				if (tagName2 != null) {
					if (tagName2.equalsIgnoreCase("NeedDRMPack")) {
						nodeType = reader.nextEvent();
						String value3 = reader.getText();
						boolean isNeedDRMPack = value3.trim().equals("0");
						System.out.println("NeedDRMPack=" + value3);
					}
					else if (tagName2.equalsIgnoreCase("DRMPackType")) {
						nodeType = reader.nextEvent();
						String value3 = reader.getText();
						byte DRMPackType=Byte.parseByte(value3);
						System.out.println("DRMPackType=" + value3);
					}
					else if (tagName2.equalsIgnoreCase("PublishArea")) {
						nodeType = reader.nextEvent();
						String value3 = reader.getText();
						System.out.println("PublishArea=" + value3);					
					}
					else if(tagName2.equalsIgnoreCase("PublishDate")){
						nodeType = reader.nextEvent();
						String value3 = reader.getText();
						prod.validity = value3;
						System.out.println("PublishDate=" + value3);				
					}
					//feature
					else if(tagName2.equalsIgnoreCase("Feature")){
						nodeType = reader.nextEvent();
						String value3 = reader.getText();
						System.out.println("Feature=" + value3);
					} 
					//actor
					else if(tagName2.equalsIgnoreCase("Actors")){
						nodeType = reader.nextEvent();
						String value3 = reader.getText();
						prod.link = value3;
						System.out.println("Actors=" + value3);
					} 
					//director
					else if(tagName2.equalsIgnoreCase("Director")){
						nodeType = reader.nextEvent();
						String value3 = reader.getText();
						prod.icon = value3;
						System.out.println("Director=" + value3);
					} 
					//desc
					else if(tagName2.equalsIgnoreCase("Description")){
						nodeType = reader.nextEvent();
						String value3 = reader.getText();
						prod.description = value3;
						System.out.println("Description=" + value3);					
					}
					// clicknum
					else if(tagName2.equalsIgnoreCase("ClickNum")){
						nodeType = reader.nextEvent();
						String value3 = reader.getText();
						prod.sortOrder = Integer.parseInt(value3);
						System.out.println("ClickNum=" + value3);	
					} 
					// image
					else if(tagName2.equalsIgnoreCase("Picture")){
						nodeType = reader.nextEvent();
						String value3 = reader.getText();
						prod.price = value3;
						System.out.println("Picture=" + value3);	
					} 
					else 
						nodeType = reader.nextEvent();

				} else {
					break;
				}
				// Same two-step advance as the other Body walkers: past the field's closing tag,
				// then once more unless a start tag was reached.
				nodeType = reader.nextEvent();
				if (nodeType != 2)
					nodeType = reader.nextEvent();
			}
			ResourceTools.log("EPG Body 解析完毕");
			return prod;

		} catch (IOException e) {
			System.out.println("buildEPGBody ERR:" + e );
			return null;
		}
	}
	/**
	 * 获取并构建节点列表
	 * @param prod 父节点
	 * @param pageNo 查询目标分页
	 * @return
	 */ 
	public static synchronized Product getNodeList(Product prod,String pageNo) {
		// Sends the same request as getEpgMenu, but for the node id in prod.imageUrl and the given
		// page; pageNo is written verbatim into Page. The reply is parsed with category 1 into
		// prod itself, so its page counters are overwritten and each Node in the reply is passed
		// to prod.addChild. Returns null on a failed post, an empty reply or an exception.
		System.out.println("getEpgNodeList...");
		StringBuffer stb = new StringBuffer();
		StringBuffer sb = ResourceTools.buildXmlHeader(stb);
		sb.append("<Body>");
		sb.append("<Id>").append(prod.imageUrl).append("</Id>");
		sb.append("<Recursive>").append("0").append("</Recursive>");
		sb.append("<Filter>").append("1").append("</Filter>");
		sb.append("<Page>").append(pageNo).append("</Page>");
		sb.append("<PSize>").append("0").append("</PSize>");
		sb.append("</Body></InterWBSC>");	
	
		try {
			ResourceTools.log(new StringBuffer("用户取NodeList节目单 :").append(sb.toString()).append("\n").toString());
			String ret = fetchResource(AppConfig2.serverAddress,"service/getepg.do", sb.toString().getBytes("UTF-8"));
			if (ret == null)return null;
			ResourceTools.log(new StringBuffer("获得NodeList节目单:").append(ret).append("/n").toString());
			prod=EpgApi.parseEpgXml(ret, prod,(byte)1);					
			return prod;
		} catch (Exception e) {
			System.out.println("getEpgNodeList ERR:" + e);
			return null;
		}
		
	}
	/**
	 * 构造NodeInfo信息到Object对象中
	 * @param reader
	 * @param tagName
	 * @param prod
	 */
	private static synchronized void parseNodeList(XmlReader reader, String tagName, Product prod) {
		
		// Reads a NodeList, or one Node, into prod. Each nested Node becomes a new Product built
		// by a recursive call and passed to prod.addChild. Leaf tags fill prod itself: NodeType to
		// type, FatherId to code, Id to imageUrl, Name to name, Icon to price, Desc to description
		// and SvrType to category. Every Exception is caught, so a non-numeric NodeType or SvrType
		// stops the walk and leaves prod with only the fields read before it.
		try {

			String tagName2 = null;
			reader.expect(2, tagName);
			int nodeType = reader.nextEvent();
			
			while (nodeType != 3) {
				if (nodeType == 4)
				{
					nodeType = reader.nextEvent();
					continue;
				}
				tagName2 = reader.getTagName();
				System.out.println("tagname1== "+ tagName2);
				
				if (tagName2 != null) {
					// 解析Node
					if (tagName2.equalsIgnoreCase("Node")) {		
						System.out.println("解析Node");
						Product cnt_node = new Product();
						// A Node inside a Node recurses again, so the resulting Product tree can
						// be as deep as the reply's nesting.
						EpgApi.parseNodeList(reader, tagName2, cnt_node);
						prod.addChild(cnt_node);
						
					}
					// 解析NodeType
					else if (tagName2.equalsIgnoreCase("NodeType")) {
						nodeType = reader.nextEvent();
						String value3 = reader.getText();
						//nodetype
						prod.type=Byte.parseByte(value3);
						System.out.println("nodeType=" + value3);	
					}	// 解析FatherId
					else if (tagName2.equalsIgnoreCase("FatherId")) {
						nodeType = reader.nextEvent();
						String value3 = reader.getText();
						prod.code = value3;//fatherId
						System.out.println("fatherId=" + value3);	
					}// 解析Id
					else if (tagName2.equalsIgnoreCase("Id")) {
						nodeType = reader.nextEvent();
						String value3 = reader.getText();
						prod.imageUrl = value3;
						System.out.println("Id=" + value3);	
					} else if (tagName2.equalsIgnoreCase("Name")) {
						nodeType = reader.nextEvent();
						String value3 = reader.getText();
						prod.name = value3;
						System.out.println("Name=" + value3);
					} else if (tagName2.equalsIgnoreCase("Icon")) {
						nodeType = reader.nextEvent();
						String value3 = reader.getText();
						prod.price = value3;
						System.out.println("Icon=" + value3);
						
					} else if (tagName2.equalsIgnoreCase("Desc")) {
						nodeType = reader.nextEvent();
						String value3 = reader.getText();
						prod.description = value3;
						System.out.println("Desc=" + value3);					
					}else if (tagName2.equalsIgnoreCase("SvrType")) {
						nodeType = reader.nextEvent();
						String value3 = reader.getText();
						prod.category=Byte.parseByte(value3);
						System.out.println("SvrType=" + value3);
					}else
						nodeType = reader.nextEvent();
				} else {
					break;
				}
				
				// When the reader still reports text after the branch, the two-step advance is
				// used: once past the closing tag, and once more unless that lands on a start tag.
				// Otherwise one advance is taken.
				if(reader.getText()!=null && reader.getText().length()!=0 ){
					nodeType = reader.nextEvent();
					tagName2 = reader.getTagName();
					System.out.println("tagname2== "+ tagName2);
					if (nodeType != 2){
						nodeType = reader.nextEvent();
						tagName2 = reader.getTagName();
						System.out.println("tagname3== "+ tagName2);
					}
				} else {
					nodeType = reader.nextEvent();
				}
			}
			ResourceTools.log("EPG Body.NodeList 解析完毕");

			return;
		} catch (Exception e) {
			System.out.println("buildEPGNodeList Err:" + e);
			return;
		}

	}

	/**
	 * 获得NodeInfo信息并传递给具体的Node
	 * 
	 * @param reader
	 * @param tagName
	 * @param prod
	 */
	private static synchronized void parseNodePage(XmlReader reader, String tagName, Product prod) {

		// Reads the Body of a getepg.do reply. PTotal goes to pageNo and Page goes to pageCount;
		// showPrograms later treats these as total pages and current page. A NodeList is handed to
		// parseNodeList with the same prod, so its Nodes become prod's children. Only IOException
		// is caught here, so a non-numeric PTotal or Page propagates to parseEpgXml, which logs it
		// and returns prod as filled so far.
		int nodeType = 0;
		String tagName2 = null;
		try {

			reader.expect(2, tagName);
			nodeType = reader.nextEvent();
			while (nodeType != 3) {
				if (nodeType == 4) {
					nodeType = reader.nextEvent();
					continue;
				}
				tagName2 = reader.getTagName();

				if (tagName2 != null) {
					if (tagName2.equalsIgnoreCase("PTotal")) {
						nodeType = reader.nextEvent();
						String value3 = reader.getText();
						prod.pageNo = Integer.parseInt(value3);
						System.out.println("PTotal=" + value3);
					}
					else if (tagName2.equalsIgnoreCase("Page")) {
						nodeType = reader.nextEvent();
						String value3 = reader.getText();
						prod.pageCount = Integer.parseInt(value3);
						System.out.println("Page=" + value3);
					} 
					else if (tagName2.equalsIgnoreCase("NodeList")) {
						System.out.println("解析NodeList");
						EpgApi.parseNodeList(reader, tagName2, prod);
					} else {
						nodeType = reader.nextEvent();
					}

				} else {
					break;
				}
				nodeType = reader.nextEvent();
				if (nodeType != 2)
					nodeType = reader.nextEvent();
			}
			ResourceTools.log("EPG Body 解析完毕");
			return;

		} catch (IOException e) {
			System.out.println("buildEPGBody ERR:" + e );
			return;
		}

		
	}
	/**
	 * 解析EPG列表
	 * @param xmlDoc
	 * @param prod
	 * @param category
	 * @return
	 */
	private static synchronized Product parseEpgXml(String xmlDoc,Product prod, byte category) {

		// Shared entry for content replies. It decodes xmlDoc, requires the InterWBSC root and
		// hands its Body to one parser chosen by category: 1 node page, 2 play info, 3 program
		// detail, 4 schedule, 5 search result, 6 favorites, 7 product list. Null or empty input
		// returns null. Any exception is printed and prod is returned with whatever was already
		// written into it, so a non-null result does not prove the reply parsed completely.
		if (xmlDoc == null || xmlDoc.length() <= 0) return null;
		
		InputStreamReader isr = null;
		ByteArrayInputStream bis = null;
		try {

			bis=new ByteArrayInputStream(xmlDoc.getBytes("UTF-8"));
			isr = new InputStreamReader(bis, "UTF-8");
			XmlReader reader = new XmlReader(isr);
			
			// 事件：1 文档结束，2 开始标签，3 结束标签，4 跳过
			reader.nextEvent();
			// expect with type 2 checks that the first event is the InterWBSC start tag; anything
			// it throws on a mismatch ends in the catch below.
			reader.expect(2, "InterWBSC");
			int nodeType=reader.nextEvent();
			while (nodeType != 3) 
			{
				if (nodeType == 4) {
					nodeType=reader.nextEvent();
					continue;
				}
				String tagName = reader.getTagName();
				
				if (tagName != null) {
					// 检查错误信息
					if (ResourceTools.parseXmlField(reader, tagName)) { }
					else if ("Body".equalsIgnoreCase(tagName)) {
						// A category outside 1 to 7 matches no branch, so the Body is handed to no
						// parser and prod comes back unchanged.
						if(category == 1){
							EpgApi.parseNodePage(reader, tagName, prod);
						}else if(category==2){
							// Categories 2 to 7 replace prod with the parser's return value, which
							// is null when that parser hits an IOException; category 1 fills prod
							// in place and cannot replace it.
							prod=EpgApi.parsePlayInfo(reader, tagName, prod);
						}else if(category==3){
							prod=EpgApi.parseProgDetail(reader, tagName,prod);
						}else if(category==4){
							prod=EpgApi.parseCntInfo(reader, tagName, prod);
						}else if(category==5){
							prod=EpgApi.parseCntListResult(reader, tagName, prod);
						}else if(category==6){
							prod=EpgApi.parseFavorite(reader,tagName,prod);
						} else if(category==7){
							prod=EpgApi.parseProductInfo(reader,tagName,prod);
						}
					}
						
				} else{
					break;
				}
				// Steps past the element just handled, taking a second step unless that first one
				// already reached the next start tag.
				nodeType=reader.nextEvent();
				
				if (nodeType != 2)
					nodeType=reader.nextEvent();

			}	
			// expect with type 1 requires the document end right after the root element; the
			// streams are closed here and again in the finally block.
			reader.expect(1, null);
			isr.close();
			bis.close();
			ResourceTools.log("EPG 内容全部解析完毕");
			return prod;

		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			try {
				if(isr!=null)
					isr.close();
				if(bis!=null)
					bis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return prod;
	}
	/**
	 * 构建Product对象，并返回该对象
	 * @param parser
	 * @param tagName
	 * @param product
	 * @return
	 */
	private static  Product parseProductInfo(XmlReader parser, String tagName,Product product) {
		// Fills product from a product-list reply. PId goes to imageUrl, PName to name,
		// ProductType to level, Confirm to flag, ChargeDesc and DiscountDesc to the fee fields,
		// and Status to orderStatus. Each nested Product becomes a child built by a recursive
		// call. Returns null on IOException; non-numeric byte fields throw NumberFormatException
		// to parseEpgXml.
		Product items=product;
		int nodeType = 0;
		String tagName2 = null;
		try {
			parser.expect(2, tagName);
			nodeType = parser.nextEvent();
			while (nodeType != 3) {
				
				if (nodeType == 4) {
					nodeType = parser.nextEvent();
					continue;
				}
				tagName2 = parser.getTagName();
				if (tagName2 != null) {

					if(tagName2.equalsIgnoreCase("PId")){
						// 获得节目包ID
						nodeType = parser.nextEvent();
						
						String value2 = parser.getText();
						items.imageUrl = value2;
						System.out.println("PId=" + value2);
					}
					else if (tagName2.equalsIgnoreCase("PName")) {
						nodeType = parser.nextEvent();
						String value2 = parser.getText();
						items.name = value2;
						
						System.out.println("PName=" + value2);
					}else if (tagName2.equalsIgnoreCase("ProductType")) {//节目包类型
						nodeType = parser.nextEvent();	
						String value2 = parser.getText();
						items.level = Byte.parseByte(value2);							
						System.out.println("ProductType=" + value2);
					}
					else if (tagName2.equalsIgnoreCase("Confirm")) {
						nodeType = parser.nextEvent();
						String value = parser.getText();
						System.out.println("Confirm=" + value);	
						items.flag= Byte.parseByte(value);
						System.out.println("Confirm ok");	

						
					}else if (tagName2.equalsIgnoreCase("ChargeDesc")) {
						
						nodeType = parser.nextEvent();
						String value = parser.getText();
						System.out.println("ChargeDesc=" + value);
						items.feeDescription=value;
						System.out.println("ChargeDesc ok");
					}
					else if (tagName2.equalsIgnoreCase("DiscountDesc")) {
						nodeType = parser.nextEvent();
						String value = parser.getText();
						System.out.println("DiscountDesc=" + value);
						items.discountDescription=value;
						System.out.println("DiscountDesc ok");
					}
					else if (tagName2.equalsIgnoreCase("Status")) {//预定状态
						nodeType = parser.nextEvent();
						String value2 = parser.getText();
						System.out.println("Status=" + value2);
						items.orderStatus= Byte.parseByte(value2);
						System.out.println("Status ok");
					}
					 else if (tagName2.equalsIgnoreCase("Product")) {						
						System.out.println("解析Product");
						Product item = new Product();
						item=EpgApi.parseProductInfo(parser, tagName2, item);
						items.addChild(item);	
						
					} else if (tagName2.equalsIgnoreCase("ProductList")) {
						System.out.println("ProductList");
						// Walking ProductList into the same object flattens it, so the Product
						// entries inside become direct children of product; subscribe later sends
						// a child's imageUrl as its PId.
						items=EpgApi.parseProductInfo(parser, tagName2,items);
					} else
						nodeType = parser.nextEvent();
				} else {
					break;
				}
				// After a leaf value the reader still reports that text, and the two-step advance
				// is taken; otherwise one advance moves on.
				if(parser.getText()!=null && parser.getText().length()!=0 ){
					nodeType = parser.nextEvent();
					if (nodeType != 2)
						nodeType = parser.nextEvent();
				} else {
					nodeType = parser.nextEvent();
				}
			}
			ResourceTools.log("EPG Body 解析完毕");
			return items;

		} catch (IOException e) {
			System.out.println("buildEPGBody ERR:" + e );

			return null;
		}
	}
	
	/**
	 * 构建界面
	 * @param ui
	 * @param node
	 * @param reader
	 * @return
	 */
	private static Widget buildViews(Widget ui,String node, XmlReader reader) {
		// Builds the widget subtree under ui, starting at the start tag named node and returning
		// when that tag's end tag is reached. Widget tags create a child widget filled by a
		// recursive call, and property tags set values on ui itself. An IOException is logged and
		// ui is returned as built so far; other exceptions, such as a bad number or cast, pass to
		// the caller.
		try {
			reader.expect(2, node);
			while (true) {
				int nodeType = reader.nextEvent();
				String tagName = reader.getTagName();
				
				if (tagName != null) {
					// Only the end tag whose name equals node ends this level and consumes it; the
					// same method returns ui on this path and after an IOException.
					if (nodeType == 3&& tagName.equals(node)) {
						reader.expect(3, node);
						return ui;
					}
					Widget target = null;
					// 表单
					if (tagName.equals("form")) {
						target = new PopupPanel();
					} 
					// 列表
					else if (tagName.equals("list")) {
						target = new ListView();
					}
					// 图集列表
					else if (tagName.equals("imageList")) {
						target = new CarouselView();
					}
					// 标题
					if (tagName.equals("title")) {
						target = new ScrollingLabel();
					}
					// 按钮
					else if (tagName.equals("button")) {
						target = new MenuItem();
					}
					// 单图区
					else if (tagName.equals("imgitem")) {
						target = new ImageItem();
					}
					// 文本区
					else if (tagName.equals("text")) {
						target = new WrappedTextView();
					}
					// 图文列表区
					else if (tagName.equals("listItem")) {
						target = new ImageTextItem();
					}

					if (target != null) {
						String id = "";
						// 没有 id 的子元素跳过
						if (reader.getAttributeCount() <= 0) {
							buildViews(target, tagName, reader);
							continue;
						}
						// The first attribute is used as the id whatever its name is.
						id = reader.getAttribute(0).trim();
						if (id == null || id.length() <= 0) {
							buildViews(target, tagName, reader);
							continue;
						}
						target.setId(id);
						ui.addChild(target);
						// The child is attached before its subtree is read; buildViews returns the
						// target it was given, so SceneRegistry maps the id to that same filled
						// widget.
						SceneRegistry.putScene(id,buildViews(target, tagName,reader));
					}
				
				// After a child widget returns, control still reaches these checks. No widget tag
				// equals a property name, so for a child the final else below advances the reader
				// once.
				if (tagName.equals("x")) {
					reader.nextEvent();
					ui.setX(Integer.parseInt(reader.readValue()));
				} else if (tagName.equals("y")) {
					reader.nextEvent();
					ui.setY(Integer.parseInt(reader.readValue()));
				} else if (tagName.equals("width")) {
					reader.nextEvent();
					ui.setHeight(Integer.parseInt(reader.readValue()));
				} else if (tagName.equals("height")) {
					reader.nextEvent();
					ui.setWidth(Integer.parseInt(reader.readValue()));
				}
				
				if (tagName.equals("color")) {
					reader.nextEvent();
					String color = reader.readValue();
					// parseColor turns the text into an int: "0xFF8800" becomes 16746496, and a
					// null or blank value becomes 0xffffff.
					ui.setBackColor(parseColor(color));//背景色
				} else if (tagName.equalsIgnoreCase("fontColor")) {
					reader.nextEvent();
					String color = reader.readValue();
					ui.setForeColor(parseColor(color));//文字色，前景色
				}
				
				// 弹出屏幕对应文字内容
				else if (tagName.equals("label")) {
					reader.nextEvent();
					String label = reader.readValue();
					ui.setText(label);
				}
				//对应背景图片
				else if (tagName.equals("image")) {
					reader.nextEvent();
					String image = reader.readValue();
					ui.setImageByName(image);
				}
				// 对应背景图片使用方式
				else if (tagName.equals("imgtype")) {
					reader.nextEvent();
					String value = reader.readValue();
					ui.setAlignmentFromString(value);
				} 
				// 对应列表用竖向还是横向
				else if (tagName.equals("layout")) {
					reader.nextEvent();					
					String layout = reader.readValue();
					// 1: 列表
					if(ui.getKind() == 1){
						ListView list=(ListView) ui;
						list.setOrientation(layout);
					}
					// 12: 图集列表
					else if(ui.getKind() == 12){
						CarouselView cv=(CarouselView) ui;
						cv.setOrientation(layout);
					}
				} 
				// 条形label靠左
				else if (tagName.equals("labelMode")) {
					reader.nextEvent();
					String mode = reader.readValue();
					// The cast has no type check, so labelMode is only valid inside a title
					// element; on any ui that is not a ScrollingLabel it throws
					// ClassCastException.
					ScrollingLabel v=(ScrollingLabel) ui;
					// A value ending in LEFT or left sets align to 1; any other value leaves align
					// unchanged.
					if (mode.endsWith("LEFT") || mode.endsWith("left")) {
						v.align = 1;
					}
				}
			
				else if (tagName.equals("bind")) {
					reader.nextEvent();
					String bind = reader.readValue();

					// 3: 按钮
					if (ui.getKind() == 3) {
						MenuItem mi = (MenuItem) ui;
						mi.setAlignment(bind);
					}
				}
				else if (tagName.equals("buttontype")) {
					reader.nextEvent();
					String buttonType = reader.readValue();

					if (ui.getKind() == 3) {
						MenuItem v = (MenuItem)ui;
						// Case and surrounding spaces are ignored, so " option " selects style 1
						// and RIGHT selects style 0; any other value leaves the style unchanged.
						buttonType = buttonType.toUpperCase().trim();
						if (buttonType.equals("OPTION")) {
							v.setStyle(1);
						} else if (buttonType.equals("RIGHT")) {
							v.setStyle(0);
						}
					}
				}
				else if (tagName.equals("fillBG")) {
					reader.nextEvent();
					String value = reader.readValue();
					ui.setFilledFromString(value);
				}
				//对应ImageItem（单图区）是否有文字说明
				else if (tagName.equals("showDesc")) {
					reader.nextEvent();
					String value = reader.readValue();
					ImageItem imageItem = (ImageItem) ui;
					// Only the text false, in any letter case, turns enabled2 off; any other value
					// turns it on, and the same value is then passed to setFilledFromString.
					if (value.equalsIgnoreCase("false")) {
						imageItem.enabled2 = false;
					} else {
						imageItem.enabled2 = true;
					}
					ui.setFilledFromString(value);
				}
				//对应ImageTextItem的图片
				else if (tagName.equals("icon")) {
					reader.nextEvent();
					String value = reader.readValue();
					// An icon on any widget other than ImageTextItem is read and ignored.
					if (ui instanceof ImageTextItem) {
						ImageTextItem listItem = (ImageTextItem) ui;
						listItem.setIconFromCache(value);
					}
				}
				else {
					reader.nextEvent();
				}
				}
				
			}
		} catch (IOException e) {
			System.out.println("buildViews: " + e);
		}
		return ui;
	}

	/**
	 * 对于界面的初始化
	 * @param xml
	 */
	public static Widget buildViewsByXml(String xml) {

		// Parses a layout document whose root is views. Each top-level form, list, title, foot or
		// button with a non-blank first attribute is built by buildViews and registered in
		// SceneRegistry under that id. It returns null on every path, so the built widgets are
		// reached only through SceneRegistry. A null xml throws NullPointerException before the
		// try; exceptions inside it are logged.
		if (xml.length() <= 0)return null;
		ByteArrayInputStream bis = null;
		InputStreamReader r=null;
		try {
			
			bis=new ByteArrayInputStream(xml.getBytes("UTF-8"));
			r = new InputStreamReader(bis,"UTF-8");

			XmlReader reader = new XmlReader(r);
			reader.nextEvent();
			reader.expect(2, "views");
	
			final String formTag = "form";
			final String listTag = "list";
			final String titleTag = "title";
			final String footTag = "foot";
			final String buttonTag = "button";

			// Every event up to the document end (1) is scanned. Elements of a top-level tag that
			// was not registered are not consumed, so a form, list, title, foot or button nested
			// inside one is handled here as if it were top-level.
			while ((reader.nextEvent() != 1)) {
				String tagName = reader.getTagName();
				if (tagName != null
						&& (tagName.equals(formTag) || tagName.equals(listTag)
								|| tagName.equals(titleTag) 
								|| tagName.equals(footTag)
								|| tagName.equals(buttonTag))) {

					// foot keeps this plain Widget, because no branch below replaces it.
					Widget ui = new Widget();
					// 屏幕
					if (tagName.equals(formTag)) {
						ui = new PopupPanel();
					}
					// 列表
					else if (tagName.equals(listTag)) {
						ui = new ListView();
					}
					// 标题
					else if (tagName.equals(titleTag)) {
						ui =new ScrollingLabel();
					}
					// 按钮
					else if (tagName.equals(buttonTag)) {
						ui = new MenuItem();
					}

					String id = "";
					if (reader.getAttributeCount() > 0) {
						id = reader.getAttribute(0).trim();
						if (id != null && id.length() > 0) {
							ui.setId(id);
							SceneRegistry.putScene(id,buildViews(ui, tagName,reader));
						}
					}
				}
			}

			reader.expect(1, null);
			return null;

		} catch (Exception e) {
			System.out.println("buildViewsByXml:"+e.toString());
		}
		finally {
			try {
				if(r!=null)r.close();
				if(bis!=null)bis.close();
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * 解析颜色值
	 * @param color
	 * @return
	 */
	private static int parseColor(String color) {
		// Reads a hex color: a leading "0x" or "ox" is stripped before parsing in base 16, so
		// "0x00FF00" gives 65280. A null or blank value gives white (0xffffff). A non-hex value
		// throws NumberFormatException to the caller.
		int intColor = 0xffffff;
		if (color != null && color.trim().length() > 0) {
			if (color.startsWith("0x") ||color.startsWith("ox")) {
				color = color.substring(2);
			}
			intColor = Integer.parseInt(color, 16);
		}
		return intColor;
	}

	//节目列表显示
	public static void showPrograms(Product prod, ListView list) {

		// Adds one ImageTextItem per child of prod to list, then a PageBar when the reply reported
		// more than one page. Does nothing when prod is null or has no children. Each item shows
		// name and description, uses imageUrl as its id, keeps the child Product as its tag, and
		// loads its icon from price.
		if (prod == null || prod.children == null || prod.children.size() < 1)
			return;

		for (int i = 0; i < prod.children.size(); i++) {
			ImageTextItem item = new ImageTextItem();
			Product m = (Product) prod.children.elementAt(i);
			
			item.setText(m.name);
			item.setText5(m.description);
			item.setTag(m);
			item.setId(m.imageUrl);
			item.setIconUrl(m.price);
			
     		System.out.println("prog.icon:"+m.price);		
			System.out.println("prog.name:"+m.name);			
			System.out.println("prog.type:"+m.type);

			list.addItem(item);
		}
		
		System.out.println("PTotal:"+prod.pageNo);
		System.out.println("page:"+prod.pageCount);
		// pageNo holds PTotal and pageCount holds Page. For example, PTotal 3 and Page 2 give a
		// bar with 3 pages and page 2 current, while PTotal 1 adds no bar.
		if (prod.pageNo > 1) {
			PageBar pageBar = new PageBar(list);
			pageBar.setPageCount(prod.pageNo);
			pageBar.setCurrentPage(prod.pageCount);
			pageBar.setImages((Image) (Resources.imageCache.get("prepage")),
					(Image) (Resources.imageCache.get("nextpage")));

			pageBar.setX(list.getX());
			// The bar's y is the list's y plus the list's getWidth2 minus the bar's getWidth2: a
			// list at y 40 with getWidth2 200 and a bar with getWidth2 20 gives 220.
			pageBar.setY(list.getY() + list.getWidth2() - pageBar.getWidth2());
			list.setOverlay(pageBar);
			list.setSelectMode(list.getSelectMode());
			list.layoutItems();
		}
	}
/**
 * 解析点播或直播获取的某个节目信息
 * @param reader
 * @param tagName
 * @param prod
 * @return
 */
private static synchronized Product parseCntInfo(XmlReader reader, String tagName, Product prod) {

	// Fills prod from a live schedule or a Cnt entry. Id goes to imageUrl, Name to name, Date to
	// validity, STime to tag, ETime to remark and Status to orderStatus. Each nested Cnt becomes a
	// child built recursively, and a CntList wrapper is walked into prod itself so its entries
	// become prod's direct children. Returns null on IOException; a non-numeric Status throws
	// NumberFormatException to parseEpgXml.
	int nodeType = 0;
	String tagName2 = null;
	try {
		
		reader.expect(2, tagName);
		nodeType = reader.nextEvent();
		while (nodeType != 3) {
			if (nodeType == 4) {
				nodeType = reader.nextEvent();
				continue;
			}
			tagName2 = reader.getTagName();

			if (tagName2 != null) {
				//获得节目包ID
				if (tagName2.equalsIgnoreCase("Id")) {
					nodeType = reader.nextEvent();
					String value3 = reader.getText();
					prod.imageUrl = value3;
					System.out.println("id=" + value3);	
				
				}else if (tagName2.equalsIgnoreCase("Name")) {
					nodeType = reader.nextEvent();
					String value2 = reader.getText();
					prod.name= value2;
					System.out.println("Name=" + value2);	
				}
				//Date：节目的时间戳
				else if (tagName2.equalsIgnoreCase("Date")) {
						nodeType = reader.nextEvent();
						String value2 = reader.getText();
						prod.validity= value2;
						System.out.println("Date=" + value2);	
				}//起始时间
				else if (tagName2.equalsIgnoreCase("STime")) {
						nodeType = reader.nextEvent();
						String value2 = reader.getText();
						prod.tag= value2;
						System.out.println("STime=" + value2);	
				}//结束时间
				else if (tagName2.equalsIgnoreCase("ETime")) {
						nodeType = reader.nextEvent();
						String value2 = reader.getText();
						prod.remark= value2;
						System.out.println("ETime=" + value2);	
				}
				else if (tagName2.equalsIgnoreCase("Status")) {
						nodeType = reader.nextEvent();
						String value2 = reader.getText();
						prod.orderStatus= Byte.parseByte(value2);
						System.out.println("Status=" + value2);	
				}
				else if (tagName2.equalsIgnoreCase("Cnt")) {
					System.out.println("解析Cnt");
					Product item = new Product();
					item=EpgApi.parseCntInfo(reader, tagName2, item);
					prod.addChild(item);			
					
				}
				else if (tagName2.equalsIgnoreCase("CntList")) {						
					System.out.println("解析CntList");
					prod=EpgApi.parseCntInfo(reader, tagName2, prod);						
				}
				
				else {
					nodeType = reader.nextEvent();
				}

			} else {
				break;
			}
			// Steps past the field's closing tag, and once more unless that reached a start tag,
			// so the loop resumes on the next field or the container's end tag.
			nodeType = reader.nextEvent();
			if (nodeType != 2)
				nodeType = reader.nextEvent();
		}
		ResourceTools.log("EPG Body 解析完毕");
		return prod;

	} catch (IOException e) {
		System.out.println("buildEPGBody ERR:" + e );
		return null;
	}
}
/**
 * Searches for key on the given page, limited to the content whose id is in prod.imageUrl when
 * that id is not blank. The reply is parsed with category 5 (parseCntListResult) into prod.
 * escapeXml keeps <, > and & in the key from breaking the request, and a null key is appended as
 * the text null. Returns null on a failed post or an exception.
 */
public static Object search(Product prod, String pageNo, String key) {
	
	StringBuffer stb = new StringBuffer();
	StringBuffer sb = ResourceTools.buildXmlHeader(stb);
	sb.append("<Body>");
		sb.append("<Key>").append(escapeXml(key)).append("</Key>");
		System.out.println("Search id="+prod.imageUrl);
		if(prod.imageUrl!=null &&prod.imageUrl.trim().length()>0)
			sb.append("<CntId>").append(prod.imageUrl).append("</CntId>");
		sb.append("<PSize>").append("0").append("</PSize>");
		sb.append("<Page>").append(pageNo).append("</Page>");
	
	sb.append("</Body></InterWBSC>");
	
	try {
		ResourceTools.log(new StringBuffer("用户搜索 :").append(sb.toString()).append("\n").toString());
		String result = null;
		result=fetchResource(AppConfig2.serverAddress,"service/search.do", sb.toString().getBytes("UTF-8"));	
		if (result == null)return null;
		prod=EpgApi.parseEpgXml(result, prod,(byte)5);
		return prod;
	} catch (Exception e) {
		System.out.println("getEPGMenu ERR:" + e);
		return null;
	}
}
/**
 * Fills prod from a search reply. PTotal goes to pageNo, Page to pageCount, Id to imageUrl, Name
 * to name, STime to tag, ETime to remark and Status to orderStatus; Type sets visible and type.
 * Nested Cnt entries become children, and CntList is flattened into prod. Count and Level are read
 * only to move past them. Returns null on IOException.
 */
private static Product parseCntListResult(XmlReader reader, String tagName, Product prod) {
	
	int nodeType = 0;
	String tagName2 = null;
	try {
		
		reader.expect(2, tagName);
		nodeType = reader.nextEvent();
		while (nodeType != 3) 
		{
			if (nodeType == 4) {
				nodeType = reader.nextEvent();
				continue;
			}
			tagName2 = reader.getTagName();

			if (tagName2 != null) {
				//结果总数
				if(tagName2.equalsIgnoreCase("Count")){
					nodeType = reader.nextEvent();
					String value3 = reader.getText();
					System.out.println("Count=" + value3);	
				
				}
				//获得节目包ID
				else if (tagName2.equalsIgnoreCase("Id")) {
					nodeType = reader.nextEvent();
					String value3 = reader.getText();
					prod.imageUrl = value3;
					System.out.println("id=" + value3);	
				}//PTotal
				else if (tagName2.equalsIgnoreCase("PTotal")) {
					nodeType = reader.nextEvent();
					String value3 = reader.getText();
					prod.pageNo =Integer.parseInt(value3);
					System.out.println("PTotal=" + value3);
				}
				else if (tagName2.equalsIgnoreCase("Page")) {
					nodeType = reader.nextEvent();
					String value3 = reader.getText();
					prod.pageCount = Integer.parseInt(value3);
					System.out.println("Page=" + value3);
				}
				else if(tagName2.equalsIgnoreCase("Name")){
					nodeType = reader.nextEvent();
					String value2 = reader.getText();
					prod.name = value2;
					System.out.println("Name=" + value2);	
				}
				else if (tagName2.equalsIgnoreCase("Type")) {
					nodeType = reader.nextEvent();
					String value2 = reader.getText();
					// Type "1" marks an entry as visible with type 3, and any other value marks it
					// hidden with type 2. getPlayUrl later sends visible as CntType 1 or 0, and
					// updateFavorite sends type 3 as 3 and type 2 as 1.
					if (value2.trim().equals("1")) {
						prod.visible=true;
						prod.type=3;
					}
					else{
						prod.visible=false;
						prod.type=2;
					}
					System.out.println("Type=" + value2);	
				}
				else if (tagName2.equalsIgnoreCase("Level")) {
					nodeType = reader.nextEvent();
					String value2=reader.getText();
					byte level=Byte.parseByte(value2);
					System.out.println("Level=" + value2);	
				}
				//起始时间
				else if (tagName2.equalsIgnoreCase("STime")) {
						nodeType = reader.nextEvent();
						String value2 = reader.getText();
						prod.tag= value2;
						System.out.println("STime=" + value2);	
				}//结束时间
				else if (tagName2.equalsIgnoreCase("ETime")) {
						nodeType = reader.nextEvent();
						String value2 = reader.getText();
						prod.remark= value2;
						System.out.println("ETime=" + value2);	
				}
				else if (tagName2.equalsIgnoreCase("Status")) {
						nodeType = reader.nextEvent();
						String value2 = reader.getText();
						prod.orderStatus= Byte.parseByte(value2);
						System.out.println("Status=" + value2);	
				}
				else if (tagName2.equalsIgnoreCase("Cnt")) {
					System.out.println("解析Cnt");
					Product item = new Product();
					item=EpgApi.parseCntListResult(reader, tagName2, item);
					prod.addChild(item);			
					
				}
				else if (tagName2.equalsIgnoreCase("CntList")) {						
					System.out.println("解析CntList");
					prod=EpgApi.parseCntListResult(reader, tagName2, prod);						
				}
				
				else {
					nodeType = reader.nextEvent();
				}

			} else {
				break;
			}
			nodeType = reader.nextEvent();
			if (nodeType != 2)
				nodeType = reader.nextEvent();
		}
		ResourceTools.log("EPG Body 解析完毕");
		return prod;

	} catch (IOException e) {
		System.out.println("buildEPGBody ERR:" + e );
		return null;
	}
}
/**
 * 取节目包信息
 * @return
 */
public static synchronized Product getProductOrders() {
	// Requests the product list with FilterType 0 and parses it with category 7 (parseProductInfo)
	// into a new Product whose Product entries become children. Returns null when the post fails.
	// After an exception it returns whatever prod holds, which is still null if the failure came
	// before parsing.
	System.out.println("getProgInfo...");
	Product prod = null;
	StringBuffer stb = new StringBuffer();
	StringBuffer sb = ResourceTools.buildXmlHeader(stb);
	
	sb.append("<Body>");
	sb.append("<FilterType>").append("0").append("</FilterType>");
	sb.append("</Body></InterWBSC>");

	try {
		ResourceTools.log(new StringBuffer("用户取产品订购详情 :").append(sb.toString()).append("\n").toString());
		String ret = fetchResource(AppConfig2.serverAddress,"service/getproduct.do", sb.toString().getBytes("UTF-8"));

		if (ret == null)return null;
		prod = new Product();
		prod=EpgApi.parseEpgXml(ret, prod,(byte)7);
	} catch (Exception e) {
		System.out.println("getEpgNodeList ERR:" + e);
	}
	return prod;
}
/**
 * 从服务器取资料
 * @param host
 * @param resource
 * @param data
 * @return 去掉首尾空白的响应内容，失败时为 null
 */
public static String fetchResource(String host, String resource, byte[] data) {
	// Posts data to resource on host with HttpClient.post and decodes the reply as UTF-8 with
	// surrounding whitespace removed. Returns null when the post returns null or when either step
	// throws. An empty reply comes back as an empty string, which parseEpgXml and parseResultBody
	// both turn into null.
	new HttpClient();
	try {
		ResourceTools.log(new StringBuffer("从服务器取资料 :").append(data).append("\n").toString());
		byte[] result = HttpClient.post(host, resource, data);
		if (result == null)
			return null;
		try {
			String res = new String(result, "UTF-8").trim();
			ResourceTools.log(new StringBuffer("从服务器取资料结果:").append(res).append("/n").toString());
			return res;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	} catch (Exception e) {
		System.out.println("updateUserInfo ERR:" + e);
		return null;
	}
}
/**
 * Sends an action for the content whose id is in product.imageUrl, with the action value written
 * verbatim. The reply is parsed with taskId 8 (parseFavoriteUpdate). Returns null when the post
 * returns null or when an exception occurs before parsing.
 */
public static String[] updateFavorite(Product product, String action) {

	String[] favoriteResponse = null;
	StringBuffer stb = new StringBuffer();
	StringBuffer sb = ResourceTools.buildXmlHeader(stb);
	int type =0;
	// Translates the local type back to the service's code. A favorite read with Type "1" gets
	// type 2 from parseFavorite and is sent back as 1; Type "3" gives type 3 and is sent as 3; any
	// other Type gives type 1 and is sent as 2.
	if (product.type == (byte)0x01)
	{
		//栏目
		type = 2;
	} else if(product.type == (byte)0x02){
		//单集
		type = 1;
	}else{
		//直播
		type = 3;
	}
		
	sb.append("<Body>");
	sb.append("<Action>").append(action).append("</Action>");
	sb.append("<CntId>").append(product.imageUrl).append("</CntId>");
	sb.append("<Type>").append(type).append("</Type>");
	sb.append("</Body></InterWBSC>");
	
	try {
		String favoriteUpdateResult = fetchResource(AppConfig2.serverAddress,"service/updatefavorite.do", sb.toString().getBytes("UTF-8"));	
		if (favoriteUpdateResult == null)
			return null;
		System.out.println("收藏操作结果："+favoriteUpdateResult);
		favoriteResponse= parseResultBody(favoriteUpdateResult,(byte)8);
		
		return favoriteResponse;
	} catch (Exception e) {
		System.out.println("getEPGMenu ERR:" + e);
		return favoriteResponse;
	}
	
}
/**
 * 
 * 构建相关结果
 * @param reader
 * @param tagName
 * @return favoriteUpdateResult 收藏操作是否成功，0:成功  1：失败 ，tips用于描述错误原因
 */
private static String[] parseFavoriteUpdate(XmlReader reader,String tagName) {
	// Reads the Body of an updatefavorite reply. Unlike parseBookResult, a blank or missing Tips
	// leaves slot 1 at "". Slot 0 becomes "0" when the walk ends without an IOException and stays
	// "1" otherwise.
	int nodeType = 0;
	String tagName2 = null;
	String[] favoriteupdateresult={"1",""};
	try {
		reader.expect(2, tagName);
		nodeType = reader.nextEvent();
		while (nodeType != 3) {
			if (nodeType == 4) {
				nodeType = reader.nextEvent();
				continue;
			}
			tagName2 = reader.getTagName();

			if (tagName2 != null) {
				if (tagName2.equalsIgnoreCase("Tips")) {
					nodeType = reader.nextEvent();
					String value3 = reader.getText();
					if (value3 != null && value3.trim().length() > 0)
						favoriteupdateresult[1] = value3;
					System.out.println("Tips=" + value3);
				} else
					nodeType = reader.nextEvent();
			} else {
				break;
			}
			nodeType = reader.nextEvent();
			if (nodeType != 2)	nodeType = reader.nextEvent();
		}
		ResourceTools.log("buildFavoriUpdateBody 解析完毕");
		// Reached at the Body's end tag or after an event with no tag name; only an IOException
		// skips it.
		favoriteupdateresult[0]="0";//成功
		return favoriteupdateresult;

	} catch (IOException e) {
		System.out.println("buildBody ERR:" + e );
	}
	return favoriteupdateresult;
}
/**
 * Fills product from a favorites reply. Id goes to imageUrl, Icon to price and Name to name, and
 * Type sets visible and type. Nested Cnt entries become children built recursively, and a CntList
 * wrapper is walked into product itself, so its entries become direct children. Returns null on
 * IOException.
 */
private static Product parseFavorite(XmlReader parser, String tagName, Product product) {
	Product item=product;
	int nodeType = 0;
	String tagName2 = null;
	try {
		parser.expect(2, tagName);
		nodeType = parser.nextEvent();
		while (nodeType != 3) 
		{
			if (nodeType == 4) {
				nodeType = parser.nextEvent();
				continue;
			}
			tagName2 = parser.getTagName();
			if (tagName2 != null) {
				if(tagName2.equalsIgnoreCase("Id")){//节目ID
					nodeType = parser.nextEvent();						
					String value2 = parser.getText();
					item.imageUrl = value2;
					System.out.println("id=" + value2);
				}
				else if (tagName2.equalsIgnoreCase("Icon")) {//图标地址
					nodeType = parser.nextEvent();							
					String value2 = parser.getText();
					item.price = value2;
					System.out.println("Icon=" + value2);
				}else if (tagName2.equalsIgnoreCase("Name")) {//产品名称
					nodeType = parser.nextEvent();							
					String value2 = parser.getText();
					item.name = value2;
					System.out.println("Name=" + value2);
				}else if (tagName2.equalsIgnoreCase("Type")) {//节目Type
					nodeType = parser.nextEvent();						
					String value2 = parser.getText();
					// Type "1" gives a hidden entry with type 2, "3" a visible entry with type 3,
					// and anything else, such as "2", a hidden entry with type 1.
					if (value2.trim().equals("1")) {
						item.visible=false;
						item.type=2;
					} else if(value2.trim().equals("3")) {
						item.visible=true;
						item.type=3;
					} else{
						item.visible=false;
						item.type=1;	
					}					
					System.out.println("Type=" + value2);							
				}else if (tagName2.equalsIgnoreCase("Cnt")) {
					System.out.println("解析Cnt");
					Product child = new Product();
					child=EpgApi.parseFavorite(parser, tagName2, child);
					item.addChild(child);
				} else if (tagName2.equalsIgnoreCase("CntList")) {
					System.out.println("解析CntList");
					item=EpgApi.parseFavorite(parser, tagName2,item);
				} else
					nodeType = parser.nextEvent();
			} else {
				break;
			}
			// After a leaf value the reader still reports text, and the two-step advance is taken;
			// otherwise one advance moves on.
			if(parser.getText()!=null && parser.getText().length()!=0 ){
				nodeType = parser.nextEvent();
				if (nodeType != 2)
					nodeType = parser.nextEvent();
			} else {
				nodeType = parser.nextEvent();
			}
		}
		ResourceTools.log("EPG Body 解析完毕");
		return item;

	} catch (IOException e) {
		System.out.println("buildEPGBody ERR:" + e );
		return null;
	}
}
/**
 * Requests the favorites list with Filter 0 and parses it with category 6 (parseFavorite) into
 * prod. Returns that Product, or null when the post fails, the reply is empty, or an exception is
 * thrown.
 */
public static Object getFavorites(Product prod) { 
	StringBuffer stb = new StringBuffer();
	StringBuffer sb = ResourceTools.buildXmlHeader(stb);
	
	sb.append("<Body>");
	sb.append("<Filter>").append("0").append("</Filter>");
	sb.append("</Body></InterWBSC>");
	

	try {
		String ret = fetchResource(AppConfig2.serverAddress,"service/getfavorite.do", sb.toString().getBytes("UTF-8"));
		if (ret == null)
			return null;
		prod=parseEpgXml(ret, prod,(byte)6);	
		return prod;
	} catch (Exception e) {
		System.out.println("getEPGMenu ERR:" + e);
		return null;
	}
}
/**
 * Sends an action for the product whose id is in prod.imageUrl, where parseProductInfo stored the
 * reply's PId. The reply is parsed with taskId 9 (parseSubscribeBody). Returns null on a null
 * reply, and {"1",""} when building or posting throws.
 */
public static String[] subscribe(Product prod, String action) {
	StringBuffer strb =new StringBuffer();
	StringBuffer sb=ResourceTools.buildXmlHeader(strb);
	String[] ticket={"1",""};
	sb.append("<Body>");
	// 产品包id
	sb.append("<PId>").append(prod.imageUrl).append("</PId>");
	sb.append("<Action>").append(action).append("</Action>");
	sb.append("</Body></InterWBSC>");
	
	try{
		System.out.println("tUpdateProudctResult:"+sb.toString());
		
		String strRet = fetchResource(AppConfig2.serverAddress,"service/subscribe.do", sb.toString().getBytes("UTF-8"));

		if (strRet == null) return null;
		new StringBuffer("订购结果:").append(strRet).toString();
		
		ticket = parseResultBody(strRet,(byte)9);
		return ticket;
	}catch(Exception e){
		System.out.println("getEPGMenu ERR:" + e);
		return ticket;
	}		
}
/**
 * Sends a recommendation with an escaped comment and, when prodId is not blank, a CntId. recList
 * is appended without escaping, so it must already be well-formed XML elements that belong inside
 * Body. The reply is parsed with taskId 11 (parseBookResult). Returns null on a null reply or an
 * early exception.
 */
public static String[] recommend(String recList, String prodId, String comment) {
	System.out.println("准备发送好友推荐");
	StringBuffer strb =new StringBuffer();
	StringBuffer sb=ResourceTools.buildXmlHeader(strb);
	String[] recommendResult = null;
	sb.append("<Body>");
	// 节目id

	if(prodId!=null && prodId.trim().length()>0)
		sb.append("<CntId>").append(prodId).append("</CntId>");
	sb.append("<Words>").append(escapeXml(comment)).append("</Words>");
	
	sb.append(recList);
	sb.append("</Body></InterWBSC>");
	
	System.out.println("发送好友推荐："+sb.toString());
	try{
		
		String strRet = fetchResource(AppConfig2.serverAddress,"service/recommend.do", sb.toString().getBytes("UTF-8"));
		if (strRet == null) return null;
		System.out.println("用户推荐返回结果:"+strRet);
		
		recommendResult = parseResultBody(strRet,(byte)11);
		return recommendResult;
	}catch(Exception e){
		System.out.println("getEPGMenu ERR:" + e);
		return recommendResult;
	}		
}
/**
 * 转义 XML 文本中的特殊字符
 * @param text
 * @return
 */
private static String escapeXml(String text) {
	// Replaces <, > and & with entities so that the text can sit inside an element: "a<b & c"
	// becomes "a&lt;b &amp; c". Quotes pass through unchanged, and null input returns null.
	if (text == null)
		return null;
	StringBuffer out = new StringBuffer();
	for (int i = 0; i < text.length(); i++) {
		char c = text.charAt(i);
		if (c == '<')
			out.append("&lt;");
		else if (c == '>')
			out.append("&gt;");
		else if (c == '&')
			out.append("&amp;");
		else
			out.append(c);
	}
	return out.toString();
}
/**
 * Parses an outcome reply. It requires the InterWBSC root and hands its Body to one parser by
 * taskId: 8 parseFavoriteUpdate, 9 parseSubscribeBody, 10 parseTipsBody, 11 parseBookResult. Null
 * or empty input returns null. A reply with no Body, or an unknown taskId, returns {"1",""}. After
 * an exception, the array assigned so far is returned.
 */
private static String[] parseResultBody(String pResult,byte taskId) {

	String[] successFlag={"1",""};
	if (pResult == null || pResult.length() <= 0) return null;
	
	InputStreamReader isr = null;
	ByteArrayInputStream bis = null;
	try {

		bis=new ByteArrayInputStream(pResult.getBytes("UTF-8"));
		isr = new InputStreamReader(bis, "UTF-8");
		XmlReader reader = new XmlReader(isr);
		
		reader.nextEvent();
		reader.expect(2, "InterWBSC");
		int nodeType=reader.nextEvent();
		while (nodeType != 3) 
		{
			if (nodeType == 4) {
				nodeType=reader.nextEvent();
				continue;
			}
			String tagName = reader.getTagName();
			
			if (tagName != null) {
				// 检查错误信息
				if (ResourceTools.parseXmlField(reader, tagName)) { }
				else if ("Body".equalsIgnoreCase(tagName)) {
					if(taskId==(byte)0x08)
						successFlag=EpgApi.parseFavoriteUpdate(reader, tagName);
					else if(taskId==(byte)0x09)
						successFlag = parseSubscribeBody(reader,tagName);
					else if(taskId==(byte)0x0A)
						successFlag = parseTipsBody(reader, tagName);
					else if(taskId==(byte)0x0B)
						successFlag = parseBookResult(reader, tagName);
				}
					
			} else{
				break;
			}
			nodeType=reader.nextEvent();
			
			if (nodeType != 2)
				nodeType=reader.nextEvent();

		}	
		// expect with type 1 requires the document end right after the root; the streams are
		// closed here and again in finally.
		reader.expect(1, null);
		isr.close();
		bis.close();
		ResourceTools.log("buildFavoriteByXML 内容全部解析完毕");
		return successFlag;

	} catch (Exception e) {
		e.printStackTrace();
	}
	finally {
		try {
			if(isr!=null)
				isr.close();
			if(bis!=null)
				bis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	return successFlag;
}
/**
 * Reads the Body of a subscribe reply, exactly as parseFavoriteUpdate does. Slot 1 takes a
 * non-blank Tips value, and slot 0 becomes "0" only when the walk ends without an IOException.
 */
private static String[] parseSubscribeBody(XmlReader reader, String tagName) {
		
	int nodeType = 0;
	String tagName2 = null;
	String[] updateresult;
	updateresult = new String[2];
	updateresult[0]="1";
	updateresult[1]="";
	try {
		reader.expect(2, tagName);
		nodeType = reader.nextEvent();
		while (nodeType != 3) {
			if (nodeType == 4) {
				nodeType = reader.nextEvent();
				continue;
			}
			tagName2 = reader.getTagName();

			if (tagName2 != null) {
				if (tagName2.equalsIgnoreCase("Tips")) {
					nodeType = reader.nextEvent();
					String value3 = reader.getText();
					if (value3 != null && value3.trim().length() > 0)
						updateresult[1] = value3;
					System.out.println("Tips=" + value3);
				} else
					nodeType = reader.nextEvent();
			} else {
				break;
			}
			// Steps past the Tips closing tag, and once more unless that reached a start tag, so
			// the loop ends on the Body's end tag.
			nodeType = reader.nextEvent();
			if (nodeType != 2)	nodeType = reader.nextEvent();
		}
		ResourceTools.log("BuildUpdateSubscribeBody 解析完毕");
		updateresult[0]="0";
		return updateresult;

	} catch (IOException e) {
		System.out.println("buildBody ERR:" + e );
	}
	return updateresult;
	
}
}
