/*
 * Sends the login request and turns the XML reply into shared application state, not into fields
 * of its own. logon posts a request with an empty Body, decodes the reply as UTF-8 and hands it to
 * parseLogon. parseLogon checks the InterWBSC root, lets ImageLoader.parseHeader take header nodes
 * and walks the Body itself. Body values go straight into the AppData singleton (update URL and
 * type), the static AppData.affiches list (through the recursive parseAffiche) and
 * AppConfig.lastUpdateMillis (the clock offset from ServerTime). ServerTime also lays out and
 * refreshes the "time" view inside the "foot" panel. The returned LogonResponse only carries a
 * reference to that AppData.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class LogonResponse {
    /**
     * Holds the AppData singleton, so Body values written through logonRes.appData land in state
     * shared with the rest of the program.
     */
    private AppData appData;

    public LogonResponse() {
        this.appData = AppData.getInstance();
        // The first call loads the profile from the "conf" record store, so it is ready once a
        // response exists; the returned instance is not needed here.
        UserProfile.getInstance();
    }

    /**
     * 解析Body节点下的 Affiche（广告）节点
     * @param inXml XmlReader
     * @param nodeName 节点名称
     * @param parent 父类消息对象
     * @param element 子类消息实体对象
     */
    private static void parseAffiche(XmlReader inXml, String nodeName,
            LogonResponse parent, AdInfo element) {
        try {
            inXml.require(2, nodeName);
            int iNodeType = inXml.next();
            String strNodeText = null;
            while (true) {
                // 结束标记分支
                if (iNodeType == 3) {
                    // A type 3 event ends the element this call was given; returning leaves the
                    // reader on it, and the caller's own advance then steps past it.
                    return;
                }
                // 空字段跳过分支
                if (iNodeType == 4) {
                    iNodeType = inXml.next();
                    continue;
                }
                // 子节点分支
                nodeName = inXml.getName();
                if (nodeName == null) {
                    // A null name also ends this level early, without any error.
                    return;
                }
                if (nodeName.equals("Affiche")) {
                    System.out.println("解析Affiche");
                    // Each Affiche gets its own AdInfo, filled by the recursive call and appended
                    // to the static AppData.affiches only after that call has consumed the
                    // Affiche, so every ad is added once and whole; nothing in this class clears
                    // the list.
                    AdInfo adInfo = new AdInfo();
                    parseAffiche(inXml, "Affiche", parent, adInfo);
                    AppData.affiches.addElement(adInfo);
                } else if (nodeName.equals("AfficheImgUrl")) {
                    inXml.next();
                    strNodeText = inXml.getText();
                    element.imageUrl = strNodeText;
                    System.out.println("AfficheImgUrl:"
                            + strNodeText);
                } else if (nodeName.equals("Txt")) {
                    inXml.next();
                    strNodeText = inXml.getText();
                    element.text = strNodeText;
                    System.out.println("Txt:" + strNodeText);
                } else {
                    // Unknown children are stepped into once and then left by the shared advance
                    // below, so their content is ignored.
                    inXml.next();
                }
                // 有字段内容:继续分支
                if (inXml.getText() != null
                        && (inXml.getText().length() != 0)) {
                    iNodeType = inXml.next();
                    if (iNodeType != 2) {
                        iNodeType = inXml.next();
                    }
                } else {
                    iNodeType = inXml.next();
                }
            }
        } catch (IOException e) {
            // Only IOException is caught here; any other exception leaves this method and reaches
            // the caller's handlers.
            System.out.println("XMLBuildLogonAffiche ERR:" + e);
        }
    }

    /**
     * 解析消息主体
     * @param inXml XmlReader
     * @return 返回解析结果对象
     */
    private static LogonResponse parseLogon(XmlReader inXml) {
        // Stays null until the InterWBSC require has returned, so an exception before then yields
        // null; a failure after that still returns the LogonResponse, with whatever shared state
        // had been written by then.
        LogonResponse result = null;
        try {
            // The first next() moves onto the root element, which require then checks by name.
            inXml.next();
            inXml.require(2, "InterWBSC"); // 校检
            result = new LogonResponse();
            int iTagType = inXml.next();
            // 读取循环
            while (iTagType != 3) { // 结束标记分支
                if (iTagType == 4) { // 空字段跳过
                    iTagType = inXml.next();
                    continue;
                }
                String strTagName = inXml.getName();
                String strValue = null;
                if (strTagName == null) {
                    break;
                }
                // parseHeader gets the first look at every root child; only when it returns false
                // is the tag tested for Body, and any other child is just skipped by the advance
                // at the end of the loop.
                if (!ImageLoader.parseHeader(inXml, strTagName)) {
                    if ("Body".equals(strTagName)) {
                        System.out.println("解析: Body");
                        LogonResponse logonRes = result;
                        try {
                            XmlReader xml = inXml;
                            String strTagName1 = strTagName;
                            // Body is walked inline with the same event pattern as parseAffiche:
                            // skip type 4, stop on type 3 or a null name, dispatch on the child
                            // name, then advance.
                            xml.require(2, strTagName1);
                            int iNodeType = xml.next();
                            // 读取循环
                            while (iNodeType != 3) { // 结束标记分支
                                if (iNodeType == 4) { // 空字段跳过分支
                                    iNodeType = xml.next();
                                    continue;
                                }
                                // 子节点分支
                                strTagName = xml.getName();
                                if (strTagName == null) { // 如果标签值为空跳过
                                    break;
                                }
                                // The nested negated tests pick ServerTime, UpdateType, UpdateUrl
                                // and AfficheList in that order; any other child name only steps
                                // the reader once.
                                if (!strTagName.equals("ServerTime")) {
                                    if (!strTagName.equals("UpdateType")) {
                                        if (!strTagName.equals("UpdateUrl")) {
                                            if (!strTagName.equals("AfficheList")) {
                                                xml.next();
                                            } else {
                                                System.out.println("解析AfficheList");
                                                // Passing null as the element means AfficheList
                                                // collects nothing itself; each Affiche inside it
                                                // builds its own AdInfo.
                                                parseAffiche(xml, "AfficheList", logonRes, null);
                                            }
                                        } else {
                                            xml.next();
                                            strValue = xml.getText();
                                            logonRes.appData.updateUrl = strValue;
                                            System.out.println("UpdateUrl:"
                                                    + strValue);
                                        }
                                    } else {
                                        xml.next();
                                        strValue = xml.getText();
                                        // Missing text leaves updateType unchanged. Non-numeric
                                        // text makes Byte.parseByte throw NumberFormatException,
                                        // which the IOException catch below does not take, so the
                                        // whole parse ends in the outer catch and the remaining
                                        // children are not read.
                                        if (strValue != null) {
                                            logonRes.appData.updateType = Byte
                                                    .parseByte(strValue);
                                        }
                                        System.out
                                                .println("UpdateType=" + logonRes.appData.updateType);
                                    }
                                } else {
                                    xml.next();
                                    strValue = xml.getText();
                                    System.out
                                            .println("serverTime=" + strValue);
                                    try {
                                        // Splits the text by its delimiters: loc1 and loc2 are the
                                        // first two hyphens and loc3 the first space; after the
                                        // rest is trimmed, loc4 and loc5 are its two colons. For a
                                        // time part " 9:05:30", str becomes "9:05:30", giving h=9,
                                        // m=5, s=30. A value missing any delimiter makes substring
                                        // throw, and the catch below logs it, leaving
                                        // lastUpdateMillis and the clock view untouched.
                                        int loc1=strValue.indexOf("-");
                                        String strYear=strValue.substring(0,loc1);
                                        System.out.println("year:"+strYear);
                                        int loc2=strValue.indexOf("-",loc1+1);
                                        String strMoon=strValue.substring(loc1+1,loc2);
                                        System.out.println("moon:"+strMoon);
                                        int loc3=strValue.indexOf(" ");
                                        String strTheDate=strValue.substring(loc2+1,loc3);
                                        System.out.println("date:"+strTheDate);
                                        String str=strValue.substring(loc3,strValue.length());
                                        str=str.trim();
                                        int loc4=str.indexOf(":",0);
                                        String strHour=str.substring(0,loc4);
                                        System.out.println("hour:"+strHour);
                                        int loc5=str.indexOf(":",loc4+1);
                                        String strMin=str.substring(loc4+1,loc5);
                                        System.out.println("min:"+strMin);
                                        String strSec=str.substring(loc5+1,str.length());
                                        System.out.println("sec:"+strSec);
                                        int h=Integer.parseInt(strHour);
                                        int m=Integer.parseInt(strMin);
                                        int s=Integer.parseInt(strSec);
                                        // The full server date and time are compared, read in
                                        // GMT+08:00 and taken to whole seconds.
                                        Calendar srv = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
                                        srv.set(Calendar.YEAR, Integer.parseInt(strYear.trim()));
                                        // Calendar months start at 0, so the parsed month is
                                        // reduced by one.
                                        srv.set(Calendar.MONTH, Integer.parseInt(strMoon.trim()) - 1);
                                        srv.set(Calendar.DAY_OF_MONTH, Integer.parseInt(strTheDate.trim()));
                                        srv.set(Calendar.HOUR_OF_DAY, h);
                                        srv.set(Calendar.MINUTE, m);
                                        srv.set(Calendar.SECOND, s);
                                        // Clearing the milliseconds makes serverMillis a whole
                                        // second, matching loc_s below.
                                        srv.set(Calendar.MILLISECOND, 0);
                                        long serverMillis=srv.getTime().getTime();
                                        long loc_m =System.currentTimeMillis();
                                        Date currentTime = new Date(loc_m);
                                        // The local time of day is only printed, in GMT+08:00;
                                        // the offset compares absolute times.
                                        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
                                        cal.setTime(currentTime);

                                        System.out.println("当前h："+cal.get(Calendar.HOUR_OF_DAY));
                                        System.out.println("当前m："+cal.get(Calendar.MINUTE));
                                        System.out.println("当前s："+cal.get(Calendar.SECOND));

                                        // Local time is truncated down to a whole second, so the
                                        // offset is exact to the second. If the local clock reads
                                        // 90.7 s later than the server's stated time, loc_s -
                                        // serverMillis is 90000; a positive value means the local
                                        // clock is ahead.
                                        long loc_s=(loc_m/1000)*1000;
                                        System.out.println("相差："+(loc_s-serverMillis));
                                        // The signed millisecond offset is kept in the static
                                        // AppConfig.lastUpdateMillis, where it outlives this
                                        // response object.
                                        AppConfig.lastUpdateMillis = loc_s-serverMillis;

                                        // A registered view of another type makes the cast throw
                                        // ClassCastException, which the catch below logs the same
                                        // way as a bad time string.
                                        Panel panelFoot = (Panel)ViewRegistry.getView("foot");
                                        CheckItem time = (CheckItem)ViewRegistry.getView("time");
                                        time.setY(panelFoot.getY());
                                        time.setX(panelFoot.getX() + 3);

                                        time.setIconName("clock");
                                        time.setColor(255);
                                        time.setText(AppConfig.defaultTime);
                                        // The width covers the clock icon, the text measured in
                                        // ImageCache.font and one extra pixel.
                                        int w = time.getIcon().getWidth()
                                                + ImageCache.font.stringWidth(time.getText()) + 1;
                                        time.setWidth(w);
                                        // w is reused for the vertical offset that centres the
                                        // view in the panel: a 20-pixel panel and a 13-pixel view
                                        // give (20 - 13) >> 1 = 3, the shift rounding the odd
                                        // remainder down.
                                        w = (panelFoot.getHeight() - time.getHeight()) >> 1;
                                        time.setOffsetY(w);
                                        ViewRefresher.refresh();
                                    } catch (Exception e1) {
                                        System.out.println("WonLogonResponse:" + e1.toString());
                                        GameCanvas.log(e1.toString());
                                    }
                                }
                                // The same two-step advance as in parseAffiche runs after every
                                // Body child, including ServerTime.
                                iNodeType = xml.next();
                                if (iNodeType != 2) {
                                    iNodeType = xml.next();
                                }
                            }
                        } catch (IOException e) {
                            // Only an IOException from the Body walk is absorbed here, so the root
                            // loop goes on with the next event; other exceptions reach the outer
                            // catch.
                            System.out.println("XMLBuildLogonBody ERR:" + e);
                        }
                    }
                }
                iTagType = inXml.next();
                if (iTagType != 2) {
                    iTagType = inXml.next();
                }
            }
        } catch (Exception e) {
            System.out.println("logonResponse Err:" + e);
        }
        // Printed on every exit path, including when result is null.
        System.out.println("正确返回登陆结果");
        return result;
    }

    /**
     * Synchronized on the class, so only one logon post and parse run at a time. Returns null when
     * the post gives no bytes or anything throws before parseLogon returns; otherwise returns
     * parseLogon's result.
     */
    public static synchronized LogonResponse logon() {
        GameCanvas.log("host :" + AppConfig.serverHost);
        GameCanvas.log("path" + " :" + "service/login.do");
        LogonResponse logonRes = null;
        AppData.getInstance();
        StringBuffer xmlBody = new StringBuffer();
        xmlBody = ImageLoader.appendHeader(xmlBody);
        xmlBody.append("<Body></Body>");
        xmlBody.append("</InterWBSC>");
        HttpClient connector = new HttpClient();
        try {
            ImageLoader.debug("用户登陆 :" + xmlBody.toString() + "\n");
            GameCanvas.log("用户登陆#:" + xmlBody.toString());
            // The body bytes are encoded as UTF-8, matching the charset used to decode the reply.
            byte[] data = connector.post(AppConfig.serverHost, "service/login.do", false,
                    xmlBody.toString().getBytes("UTF-8"));
            if (data != null) {
                String saveString = new String(data, "UTF-8");
                String returnString;
                // Surrounding whitespace is trimmed before the text is re-encoded as UTF-8 and
                // handed to the XmlReader.
                returnString = saveString.trim();
                ImageLoader.debug("用户登陆返回 :" + returnString
                        + "\n");
                GameCanvas.log("用户登陆返回 :" + returnString);
                ByteArrayInputStream is = new ByteArrayInputStream(returnString.getBytes("UTF-8"));
                InputStreamReader bs = new InputStreamReader(is, "UTF-8");
                XmlReader helper = new XmlReader(bs);
                logonRes = parseLogon(helper);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return logonRes;
    }
}
