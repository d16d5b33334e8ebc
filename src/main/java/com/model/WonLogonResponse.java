/*
 * Logs in by posting an XML request to the server's login service and parses the reply into a
 * WonLogonResponse, and sends a logout request on a background thread. WonLogon posts the request,
 * trims the reply, and hands an XmlReader to XMLBuildLogonInf. XMLBuildLogonInf checks the
 * InterWBSC root and passes Body to XMLBuildLogonBody, which handles ServerTime, update settings
 * and the notice list. The parse also writes shared static state: Resource.serverTimeOffset, the
 * "time" view and SystemInfo.afficheList. Errors are printed and swallowed, so callers get null or
 * a partly filled result.
 */
package com.model;

import com.lorritra.TheCanvas;
import com.lorritra.view.item.FormView;
import com.lorritra.view.item.ListItem;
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
import java.util.TimeZone;

/**
 * Description: 登陆返回信息（公告栏）
 */
public class WonLogonResponse {
	public SystemInfo iSysInf;
	public UserInfo iUserInf;

	/**
	 * Both fields start from the SystemInfo and UserInfo factories. Parsing later sets updatetype,
	 * updateurl and affichectx on iSysInf, and the shown code never writes iUserInf.
	 */
	public WonLogonResponse() {
		iSysInf = SystemInfo.initSystemInfo();
		iUserInf = UserInfo.initUser();
	}

	// 事件类型：2 开始标签，3 结束标签，4 文本
	public static void XMLBuildLogonAffiche(XmlReader parser, String tag, WonLogonResponse ret, Affiche affiche) {
		// Called on AfficheList with a null affiche, it recurses once per Affiche child with a
		// fresh object and tag "Affiche", and that inner call fills the fields. Each Affiche is
		// appended to the static SystemInfo.afficheList only after its recursion returns at its
		// closing tag.
		try {
			parser.require(2, tag);
			int eventType = parser.next();
			while (eventType != XmlReader.END_TAG) {
				if (eventType == XmlReader.TEXT) {
					eventType = parser.next();
					continue;
				}

				String tagName = parser.getName();
				if (tagName == null)
					break;
				if (tagName.equals("Affiche")) {
					System.out.println("解析Affiche");
					Affiche tmpAffiche = new Affiche();
					XMLBuildLogonAffiche(parser, "Affiche", ret, tmpAffiche);
					SystemInfo.afficheList.addElement(tmpAffiche);
				} else if (tagName.equals("AfficheImgUrl")) {
					parser.next();
					String afficheImgUrl = parser.getText();
					affiche.afficheImgUrl = afficheImgUrl;
					System.out.println("AfficheImgUrl:" + afficheImgUrl);
				} else if (tagName.equals("Txt")) {
					parser.next();
					String txt = parser.getText();
					affiche.txt = txt;
					// Each Txt also overwrites affichectx, so after parsing it holds the text of
					// the last notice read.
					ret.iSysInf.affichectx = txt;

					System.out.println("Txt:" + txt);
				} else {
					parser.next();
				}

				// Non-empty text marks a leaf that had a value. One advance reaches its closing
				// tag and a second moves past it, unless the first already lands on the next start
				// tag.
				if (parser.getText() != null && parser.getText().length() != 0) {
					eventType = parser.next();
					if (eventType == XmlReader.START_TAG)
						continue;
					eventType = parser.next();
					continue;
				}
				eventType = parser.next();

			}
		} catch (IOException e) {
			System.out.println("XMLBuildLogonAffiche ERR:" + e);
		}
	}

	/**
	 * Expects "yyyy-MM-dd HH:mm:ss". The offset compares the full server date and time, read in
	 * GMT+08:00 and taken to whole seconds, with the local clock.
	 */
	public static void pharseServerTime(String str) {
		try {
			// Year, month and day are cut at the two '-' signs and the first space. The
			// first-space search starts at index 0, so a space in the date part would break the
			// split.
			int firstH = str.indexOf("-");
			String year = str.substring(0, firstH);
			System.out.println("year:" + year);
			int secondH = str.indexOf("-", firstH + 1);
			String moon = str.substring(firstH + 1, secondH);
			System.out.println("moon:" + moon);
			int firstKong = secondH + 1;
			int secondKong = str.indexOf(" ");
			String date = str.substring(firstKong, secondKong);
			System.out.println("date:" + date);

			// After the trim, the hour is the text before the first ':', the minute lies between
			// the two colons, and the seconds are the rest.
			str = str.substring(secondKong, str.length());
			str = str.trim();
			int startQm = 0;
			int firstQm = str.indexOf(":", startQm);
			String hour = str.substring(startQm, firstQm);
			System.out.println("hour:" + hour);
			startQm = firstQm + 1;
			int secondQm = str.indexOf(":", startQm);
			String min = str.substring(startQm, secondQm);
			System.out.println("min:" + min);
			startQm = secondQm + 1;
			String sec = str.substring(startQm, str.length());
			System.out.println("sec:" + sec);

			int hh = Integer.parseInt(hour);
			int mi = Integer.parseInt(min);
			int ss = Integer.parseInt(sec);

			// Example: server 10:00:05 and local 10:01:05 on the same day give an offset of 60,000.
			Calendar sc = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
			sc.set(Calendar.YEAR, Integer.parseInt(year.trim()));
			// Calendar months count from 0, so the month value 3 becomes 2.
			sc.set(Calendar.MONTH, Integer.parseInt(moon.trim()) - 1);
			sc.set(Calendar.DATE, Integer.parseInt(date.trim()));
			sc.set(Calendar.HOUR_OF_DAY, hh);
			sc.set(Calendar.MINUTE, mi);
			sc.set(Calendar.SECOND, ss);
			// Milliseconds are zeroed here and the local time is cut to whole seconds below, so
			// the offset is always a multiple of 1000.
			sc.set(Calendar.MILLISECOND, 0);
			long serverMil = sc.getTime().getTime();

			// 按东八区取本地时分秒
			Date lacalDate = new Date(System.currentTimeMillis());
			// The local time of day is only printed, in GMT+08:00; the offset compares absolute
			// times.
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
			c.setTime(lacalDate);
			System.out.println("当前h：" + c.get(Calendar.HOUR_OF_DAY));
			System.out.println("当前m：" + c.get(Calendar.MINUTE));
			System.out.println("当前s：" + c.get(Calendar.SECOND));

			long localMil = lacalDate.getTime() / 1000 * 1000;
			System.out.println("相差：" + (localMil - serverMil));

			// The offset is local minus server, so it is positive when the local clock is ahead.
			// It is stored before the view work, so a failure there leaves it set but ServerTime
			// not started.
			Resource.serverTimeOffset = (localMil - serverMil);

			// 显示

			FormView foot = (FormView) ViewManager.getViewByName("foot");
			ListItem item = (ListItem) ViewManager.getViewByName("time");
			item.showLabelDirect = true;
			item.isPointeMe = false;
			item.setY(foot.getY());
			item.setHeight(foot.getHeight() + 3);
			item.setIcon("clock");
			item.setFontColor(255);
			item.setLabel(Resource.serverTime);
			// This needs the icon and label set first, because the width is the icon width plus
			// one pixel plus the label's width in Res.UIFONT.
			item.setWidth(item.getIcon().getWidth() + 1 + Res.UIFONT.stringWidth(item.getLabel()));

			// Centres the item on the foot, so a foot 240 wide and an item 100 wide give x = 70.
			item.setX((foot.getWidth() - item.getWidth()) >> 1);

			ServerTime.start();
		} catch (Exception e) {
			// A malformed string or a missing view ends here, leaving ServerTime unstarted.
			System.out.println("WonLogonResponse:" + e.toString());
			TheCanvas.addTestInfo(e.toString());

		}
	}

	/**
	 * Unknown child tags get one advance and then the same two-step skip as known ones.
	 */
	public static void XMLBuildLogonBody(XmlReader parser, String tag, WonLogonResponse ret) {
		try {
			parser.require(2, tag);
			int eventType = parser.next();
			while (eventType != XmlReader.END_TAG) {
				if (eventType == XmlReader.TEXT) {
					eventType = parser.next();
					continue;
				}

				String tagName = parser.getName();
				if (tagName == null)
					break;
				if (tagName.equals("ServerTime")) {
					parser.next();
					String serverTime = parser.getText();
					System.out.println("serverTime=" + serverTime);

					// 取得服务器时间，与当前系统作比较获得时间差值。
					pharseServerTime(serverTime);
				} else if (tagName.equals("UpdateType")) {
					parser.next();
					// Byte.parseByte throws NumberFormatException on non-numeric text, and that is
					// not caught here but by XMLBuildLogonInf's catch-all.
					String updatetype = parser.getText();
					if (updatetype != null)
						ret.iSysInf.updatetype = Byte.parseByte(updatetype);
					System.out.println("UpdateType=" + ret.iSysInf.updatetype);
				} else if (tagName.equals("UpdateUrl")) {
					parser.next();
					ret.iSysInf.updateurl = parser.getText();
					System.out.println("UpdateUrl:" + ret.iSysInf.updateurl);
				} else if (tagName.equals("AfficheList")) {
					System.out.println("解析AfficheList");
					// A null affiche is passed because this level only collects Affiche children,
					// and each of them gets its own object.
					XMLBuildLogonAffiche(parser, "AfficheList", ret, null);
				} else {
					parser.next();
				}

				// A first advance lands on the child's closing tag, or already on the next start
				// tag, in which case the loop continues there. Otherwise a second advance moves
				// past it.
				eventType = parser.next();
				if (eventType == XmlReader.START_TAG)
					continue;
				eventType = parser.next();
			}
		} catch (IOException e) {
			System.out.println("XMLBuildLogonBody ERR:" + e);
		}
	}

	/**
	 * The first next() moves onto the root element.
	 */
	public static WonLogonResponse XMLBuildLogonInf(XmlReader parser) {
		WonLogonResponse ret = null;
		try {
			parser.next();
			parser.require(2, "InterWBSC");
			// The result is created only after the root check, so a failure there returns null. A
			// failure after this point returns the partly filled object.
			ret = new WonLogonResponse();
			int eventType = parser.next();
			while (eventType != XmlReader.END_TAG) {
				if (eventType == XmlReader.TEXT) {
					eventType = parser.next();
					continue;
				}

				String tagName = parser.getName();
				if (tagName == null)
					break;

				// Tags that Tools.parseXMLHead recognises are consumed by it, and only unclaimed
				// tags are matched against Body.
				if (Tools.parseXMLHead(parser, tagName))
					;
				else if ("Body".equals(tagName)) {
					System.out.println("解析: Body");
					XMLBuildLogonBody(parser, "Body", ret);
				}

				eventType = parser.next();
				if (eventType == XmlReader.START_TAG)
					continue;
				eventType = parser.next();
			}
		} catch (Exception ex) {
			System.out.println("logonResponse Err:" + ex);
		}
		System.out.println("正确返回登陆结果");
		return ret;
	}

	/**
	 * Builds the request from the shared head, sends Status 1 to the logout service, and only logs
	 * the reply.
	 */
	public static void sendLogoutMsg() {
		StringBuffer sb = new StringBuffer();

		sb = Tools.createXMLHead(sb);
		sb.append("<Body>");
		sb.append("<Status>").append("1").append("</Status>");
		sb.append("</Body>");
		sb.append("</InterWBSC>");
		Tools.Println("用户登出 :" + sb.toString() + "\n");
		Connection conn = new Connection();
		try {
			byte[] bts = conn.doPost(Resource.WBSC_MOBILE_HOST, "service/logout.do", Resource.isProxy, sb.toString()
					.getBytes("UTF-8"));
			if (bts != null) {
				String xml = new String(bts, "UTF-8");
				if (xml != null)
					xml = xml.trim();
				Tools.Println("用户登出返回 :" + xml + "\n");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Runs the logout on a new thread so the caller is not blocked by the network round trip.
	 */
	public static void WonLogout() {
		new Thread(new Runnable() {
			public void run() {
				WonLogonResponse.sendLogoutMsg();
			}
		}).start();

	}

	/**
	 * Synchronized so that concurrent callers run one login at a time. It returns null when there
	 * is no reply or an exception occurs.
	 */
	public static synchronized WonLogonResponse WonLogon() {
		TheCanvas.addTestInfo("host :" + Resource.WBSC_MOBILE_HOST);
		TheCanvas.addTestInfo("path :service/login.do");
		WonLogonResponse ret = null;
		SystemInfo.initSystemInfo();

		StringBuffer sb = new StringBuffer();
		sb = Tools.createXMLHead(sb);
		sb.append("<Body></Body>");
		sb.append("</InterWBSC>");
		Connection conn = new Connection();
		// Turns off the connection's head check for this login request.
		conn.isCheckHead = false;
		if (conn != null) {
			try {
				Tools.Println("用户登陆 :" + sb.toString() + "\n");
				TheCanvas.addTestInfo("用户登陆#:" + sb.toString());
				byte[] bts = conn.doPost(Resource.WBSC_MOBILE_HOST, "service/login.do", Resource.isProxy, sb
						.toString().getBytes("UTF-8"));
				if (bts != null) {
					String xml = new String(bts, "UTF-8");
					if (xml != null)
						xml = xml.trim();
					Tools.Println("用户登陆返回 :" + xml + "\n");

					TheCanvas.addTestInfo("用户登陆返回 :" + xml);
					// The trimmed reply is re-encoded as UTF-8 so that the reader sees no leading
					// whitespace before the root element.
					ByteArrayInputStream bais = new ByteArrayInputStream(xml.getBytes("UTF-8"));
					InputStreamReader isrx = new InputStreamReader(bais, "UTF-8");
					XmlReader iParser = new XmlReader(isrx);
					ret = XMLBuildLogonInf(iParser);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
		return ret;
	}

}
