/*
 * Logs in by posting an XML request with an empty Body to the service's login path, then parses
 * the UTF-8 reply into a new LoginRequest. logon builds and sends the request, and
 * parseLogonResponse walks the children of the InterWBSC root. Each child goes first to
 * ResourceTools.parseXmlField, and a Body that helper does not consume is read here. From Body the
 * code derives a clock offset from ServerTime, copies the update type and URL into the AppConfig
 * object, and parseAffiches appends each announcement to AppConfig.itemList. Errors are printed
 * rather than thrown, so callers may get null or a partly filled object.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class LoginRequest {
	// 程序配置信息
	private AppConfig config = AppConfig.getInstance();

	public LoginRequest() {
		UserConfig.getInstance();
	}

	/**
	 * 登录
	 */
	public synchronized static LoginRequest logon() {
		// Stays null when the post returns null or any exception occurs, so callers must check for
		// null.
		LoginRequest lr = null;
		AppConfig.getInstance();
		StringBuffer xmlString = ResourceTools.buildXmlHeader(new StringBuffer());
		StringBuffer body = new StringBuffer();

		xmlString.append("<Body>");
		xmlString.append(body);
		xmlString.append("</Body>");
		xmlString.append("</InterWBSC>");

		new HttpClient();
		try {
			ResourceTools.log("用户登陆 :" + xmlString.toString() + "\n");
			// The request is sent as UTF-8 bytes to the login path under AppConfig2.host; a null
			// reply skips parsing entirely.
			byte[] result = HttpClient.post(AppConfig2.host, "service/login.do", xmlString
					.toString().getBytes("UTF-8"));

			if (result != null) {
				String resxml = new String(result, "UTF-8").trim();
				ResourceTools.log("用户登陆返回 :" + resxml + "\n");

				// The trimmed reply is re-encoded so the XmlReader reads a UTF-8 stream with no
				// leading or trailing whitespace.
				ByteArrayInputStream bais = new ByteArrayInputStream(resxml
						.getBytes("UTF-8"));
				InputStreamReader isr = new InputStreamReader(bais, "UTF-8");
				XmlReader xml = new XmlReader(isr);
				lr = parseLogonResponse(xml);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lr;
	}

	// 事件类型: 2 开始标签, 3 结束标签, 4 文本
	private static LoginRequest parseLogonResponse(XmlReader inputSource) {
		LoginRequest logonResponse = null;
		try {
			// The first next() moves to the root start tag; if require rejects it, the exception
			// is caught below and null is returned.
			inputSource.next();
			// 安全性 判断是否为根标签
			inputSource.require(2, "InterWBSC");

			logonResponse = new LoginRequest();
			// Each pass handles one child of the root: an end tag (3) stops the loop, a text event
			// (4) is skipped, and a missing name also stops it.
			int type = inputSource.next();
			while (true) {
				if (type == 3) {
					break;
				} else if (type == 4) {
					type = inputSource.next();
					continue;
				}
				String nodeName = inputSource.getName();
				if (nodeName == null) {
					break;
				}
				// 安全性处理 Header模块处理
				boolean result = ResourceTools.parseXmlField(inputSource,nodeName);
				
				// Only a Body element is read here, and only when parseXmlField returned false for
				// it.
				if (!result && "Body".equals(nodeName)) {
					System.out.println("解析: Body");
					LoginRequest oLogonResponse = logonResponse;
					try {
						inputSource.require(2, "Body");
						
						int eventTypeSon = inputSource.next();

						while (true) {
							if (eventTypeSon == 3) {
								break;
							} else if (eventTypeSon == 4) {
								eventTypeSon = inputSource.next();
								continue;
							}
							String byt = inputSource.getName();
							if (byt == null) {
								break;
							}
							
							if (byt.equals("ServerTime")) {
								// Advancing once puts the reader on the text event that holds the
								// value.
								inputSource.next();

								String str = inputSource.getText();
								System.out.println("serverTime="+str);
								
								String serverTime = str;
								try {
									// The value is split as year-month-day, a space, then
									// hours:minutes:seconds; only the time of day is used, the
									// date parts are just printed.
									String year = serverTime.substring(0,
											serverTime.indexOf("-"));
									System.out.println("year:" + year);
									String moon = serverTime.substring(
											serverTime.indexOf("-") + 1,
											serverTime.indexOf("-", serverTime
													.indexOf("-") + 1));
									System.out.println("moon:" + moon);
									String date = serverTime.substring(
											serverTime.indexOf("-",
													serverTime.indexOf("-") + 1) + 1,
											serverTime.indexOf(" "));
									System.out.println("date:" + date);
									String times = serverTime.substring(
											serverTime.indexOf(" "), serverTime
													.length());
									String time = times.trim();
									String h = time.substring(0, time.indexOf(
											":", 0));
									System.out.println("hour:" + h);
									String m = time
											.substring(
													time.indexOf(":", 0) + 1,
													time.indexOf(":",
															time
																	.indexOf(":",
																			0) + 1));
									System.out.println("min:" + m);
									String s = time
											.substring(
													time.indexOf(":",
															time
																	.indexOf(
																			":",
																			0) + 1) + 1,
													time.length());
									System.out.println("sec:" + s);

									int hh = Integer.parseInt(h);
									int mm = Integer.parseInt(m);
									int ss = Integer.parseInt(s);
									// Server time of day in milliseconds, e.g. 12:30:45 gives
									// (12*60+30)*60+45 = 45045 seconds, so 45045000.
									long time1 = (hh * 60 + mm) * 60L + ss;
									time1 *= 1000;

									Date curDate = new Date(System
											.currentTimeMillis());

									// Local time of day is read in GMT+08:00 so both values count
									// from the same midnight.
									Calendar cal = Calendar.getInstance(TimeZone
											.getTimeZone("GMT+08:00"));
									cal.setTime(curDate);
									System.out.println("当前h：" + cal.get(11));
									System.out.println("当前m：" + cal.get(12));
									System.out.println("当前s：" + cal.get(13));
									int hhh = cal.get(Calendar.HOUR_OF_DAY);
									int mmm = cal.get(Calendar.MINUTE);
									int sss = cal.get(Calendar.SECOND);
									long time2 = (hhh * 60 + mmm) * 60L + sss;
									time2 *= 1000;
									System.out.println("相差："
											+ (time2 - time1));
									// Stores local minus server time in milliseconds, e.g. local
									// 12:30:50 against server 12:30:45 gives 5000; across midnight
									// the gap can approach 86400000.
									AppConfig2.startTime = time2 - time1;

									// 修改时间刷新
	                                PopupPanel scene = (PopupPanel)SceneRegistry.getScene("foot");
	                                
	                                // The casts throw when the "foot" or "time" scenes are missing
	                                // or of another type; the catch below then skips starting the
	                                // ticker.
	                                ImageTextItem flush = (ImageTextItem) SceneRegistry.getScene("time");
	                                flush.fullText = true;
	                                flush.active = false;
	                                flush.setY(scene.getY());
	                                flush.setWidth(scene.getWidth2() + 3);
	                                flush.setIconFromCache("clock");
	                                flush.setForeColor(0xFF);
	                                flush.setText(AppConfig2.timeText);
	                                flush.setHeight(1 + flush.getIcon().getWidth() + Resources.defaultFont.stringWidth(flush.getText()));
	                                // X is half the difference between the panel's getHeight2 and
	                                // the item's, which centres the item along that measure.
	                                flush.setX((scene.getHeight2() - flush.getHeight2()) >> 1);
	                                
	                                // Started only after the offset and the time item are both set
	                                // up.
	                                ClockTicker.start2();
								} catch (Exception ex) {
									System.out.println("WonLogonResponse:"
											+ ex.toString());
									ex.toString();
								}
							} else if (byt.equals("UpdateType")) {
								inputSource.next();
								String ss = inputSource.getText();
								// Non-numeric text makes parseByte throw, which is not an
								// IOException, so the outer catch ends parsing and returns the
								// partly filled object.
								if (ss != null) {
									logonResponse.config.loadState = Byte
											.parseByte(ss);
								}
								System.out.println("UpdateType="
										+ logonResponse.config.loadState);
							} else if (byt.equals("UpdateUrl")) {
								inputSource.next();
								logonResponse.config.platformUrl = inputSource
										.getText();
								System.out.println("UpdateUrl:"
										+ logonResponse.config.platformUrl);
							} else if (byt.equals("AfficheList")) {
								System.out.println("解析AfficheList");
								// No TextPair is passed at list level; each Affiche child gets its
								// own.
								parseAffiches(inputSource, "AfficheList", oLogonResponse, null);
							} else {
								inputSource.next();
							}
							// After a child, next() leaves its end tag, and a second step is taken
							// when that does not land on a start tag, such as whitespace between
							// elements.
							eventTypeSon = inputSource.next();
							if (eventTypeSon != 2) {
								eventTypeSon = inputSource.next();
							}
						}
					} catch (IOException e) {
						System.out
								.println("XMLBuildLogonBody ERR:" + e);
					}
				}
				type = inputSource.next();
				if (type != 2) {
					type = inputSource.next();
				}
			}
		} catch (Exception e) {
			System.out.println("logonResponse Err:" + e);
		}
		System.out.println("正确返回登陆结果");
		// Null only when the root check failed; otherwise it holds whatever fields were parsed
		// before any error.
		return logonResponse;
	}

	// 解析公告列表或单条公告, 单条公告的内容写入 affiche
	private static void parseAffiches(XmlReader inputSource, String tagName,
			LoginRequest response, TextPair affiche) {
		// Called once for the list with a null affiche and again for each Affiche with a fresh
		// TextPair; AfficheImgUrl fills title and Txt fills text.
		try {
			inputSource.require(2, tagName);

			int type = inputSource.next();
			while (true) {
				if (type == 3) {
					return;
				} else if (type == 4) {
					type = inputSource.next();
					continue;
				}
				String st = inputSource.getName();
				if (st == null) {
					return;
				}

				if (st.equals("Affiche")) {
					System.out.println("解析Affiche");
					TextPair objAffiche = new TextPair();
					parseAffiches(inputSource, "Affiche", response, objAffiche);
					// Appended only after the recursive call has read the whole Affiche element.
					AppConfig.itemList.addElement(objAffiche);
				} else if (st.equals("AfficheImgUrl")) {
					inputSource.next();

					String s2 = inputSource.getText();
					affiche.title = s2;
					System.out.println("AfficheImgUrl:" + s2);
				} else if (st.equals("Txt")) {
					inputSource.next();

					String s2 = inputSource.getText();
					affiche.text = s2;
					System.out.println("Txt:" + s2);
				} else {
					inputSource.next();
				}
				// When the reader still holds text from a leaf, it takes one step past the end tag
				// and one more if that is not a start tag; otherwise a single step is taken.
				if (inputSource.getText() != null
						&& inputSource.getText().length() != 0) {
					type = inputSource.next();
					if (type != 2) {
						type = inputSource.next();
					}
				} else {
					type = inputSource.next();
				}
			}
		} catch (IOException e) {
			System.out.println("XMLBuildLogonAffiche ERR:" + e);
		}
	}
}
