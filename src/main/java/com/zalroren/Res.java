/*
 * Shared constants for a MIDP canvas user interface: soft key codes, a fixed 240x320 canvas size,
 * one shared font, a border colour, image names and user-visible Chinese text. It also maps server
 * return-code strings to messages through a table that is filled on first lookup. Everything is
 * static, so any class can read these values without creating a Res.
 */
package com.zalroren;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;

/**
 *平台资源ID标识
 */
public class Res {
    //功能区分
    public static final int KEY_SOFT_LEFT = -6;
    /**
     * Both soft key codes are negative, so they cannot clash with the positive codes that MIDP
     * Canvas uses for the standard number, star and pound keys.
     */
    public static final int KEY_SOFT_RIGHT = -7;
    //屏幕配置
    public static final int CANVAS_WIDTH = 240;
    /**
     * Layout code that uses these constants assumes a fixed portrait size instead of asking the
     * canvas for its real width and height.
     */
    public static final int CANVAS_HEIGHT = 320;
    public static final int IMG_MIN_SIZE_1 = 24;
    public static final int IMG_MIN_SIZE_2 = 30;
    /**
     * The font is created once, when the class is initialised, and every user of UIFONT shares
     * that one instance.
     */
    public static final Font UIFONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * This field is not final, so it can be changed at runtime; the value follows the 0xRRGGBB
     * form that Graphics.setColor takes.
     */
    public static int UICOLOR_BORDER = 0x00FFFF00;

    /**
     * Although the inner class is not static, its compile-time constant strings are read as
     * Res.ImgRes.NAME without an instance of either class.
     */
    public class ImgRes {

        public static final String IMG_LOGIN = "login.png";
        public static final String IMG_LOADING1 = "/loading1.png";
        public static final String IMG_LOADING2 = "/loading2.png";
    }

    /**
     * As with ImgRes, the constants are read as Res.TextRes.NAME, and no instance is needed.
     */
    public class TextRes {
        //界面部分

        public static final String TITLE_LABEL = "手机电视";

        public static final String TITLE_PROGINFO = "点播内容";

        public static final String WELCOME_INIT = "正在初始化,请稍候...";
        public static final String HELP_LABEL = "帮  助";
        public static final String ABOUT_LABEL = "关  于";
        public static final String USERSPACE_LABEL = "我的空间";
        public static final String COMMEND_LABEL = "好友推荐";
        public static final String SUBSCRIBE_LABEL = "订  购";
        public static final String AFFICHE_LABEL = "系统公告";

        public static final String LOADINGCHANNEL = "载入中...";
        public static final String CANCEL_LABEL = "取  消";
        public static final String OPTION_LABEL = "选  项";
        public static final String OK_LABEL = "确  认";
        public static final String DEL_LABEL = "删  除";
        public static final String BACK_LABEL = "返  回";

        //好友推荐文字
        public static final String COMMEND_INPUTLABEL = "手机号(多个手机号以#号分开):";
        public static final String COMMEND_CONTENDLABEL = "发送内容(少于64个字符):";

        /**
         * ABOUT_TEXT joins this value in at compile time, so any class that uses ABOUT_TEXT must
         * be rebuilt after VERSION changes.
         */
        public static final String VERSION = "01.00";

        //关于
        public static final String ABOUT_TEXT =
                "关于手机电视 \n \n 警告：本产品受中华人民共和国版权法及国际版权条约和其他知识产权法及条约的保护。用户仅获得本软件产品的使用权。\n" +
                        "版本:" + VERSION;

        //帮助
        public static final String HELP_TEXT = "－操作－\n操控：界面内被放大或带选择框的图标为当前停留的控制按钮\n左方向键：向左移动或翻页\n右方向键：向右移动或翻页\n上方向键：向上移动或增大音量\n下方向键：向下移动或减小音量\n左软键：控制相应屏幕左下角按键，比如选项，确定，打开等\n右软键：控制相应屏幕右下角按键，比如退出，返回，取消等\n关于播放时上下键调节音量说明：在非全屏状态下需要要将焦点移至音量条\n";

        //好友推荐文字
        public static final String COMMEND_TEXT = "联通手机电视好看又好玩，快来注册吧！";

    }

    /**
     * A raw Hashtable from return-code strings to message strings. It stays empty until the first
     * getRetCodeString call or a direct buildRetCodeTable call.
     */
    public static Hashtable retCodeTable = new Hashtable();

    /**
     * Gives the same fallback message for null, blank and unlisted codes, so a caller always gets
     * a non-null string to show. For example, "301003" gives the wrong-password message, while
     * "999999" gives the fallback.
     */
    public static String getRetCodeString(String retCode) {
        // An empty table is the signal that it has not been filled yet, so the first lookup builds
        // it and later lookups skip this step.
        if (retCodeTable.size() == 0) buildRetCodeTable();
        // The trim applies only to the blank check, and the lookup uses the code as given. So "
        // 301003", with a leading space, passes this test but has no key in the table and returns
        // the fallback.
        if (retCode == null || retCode.trim().length() == 0)
            return "未知错误";
        else if (!retCodeTable.containsKey(retCode))
            return "未知错误";
        else return (String) retCodeTable.get(retCode);
    }

    /**
     * put replaces any existing entry, so calling this again leaves the same contents. The codes
     * group by their first digits: 100xxx are system faults, 200xxx are parameter faults, and
     * 30xxxx are user, content and product faults.
     */
    public static void buildRetCodeTable() {
        retCodeTable.put("100001", "未知错误");
        retCodeTable.put("100002", "系统忙或其它未定义的错误");
        retCodeTable.put("100003", "操作超时");
        retCodeTable.put("100004", "网络异常");
        retCodeTable.put("100005", "未知错误");
        retCodeTable.put("100006", "数据库操作异常");
        retCodeTable.put("100007", "当前没有相应的业务");
        retCodeTable.put("100008", "数据库内部执行过程失败");
        retCodeTable.put("100009", "相关配置项不存在");
        retCodeTable.put("200001", "输入的必选参数为空");
        retCodeTable.put("200002", "参数格式错误");
        retCodeTable.put("200003", "参数长度超出范围");
        retCodeTable.put("200004", "所有输入参数都为空");
        retCodeTable.put("200005", "时间格式错误");
        retCodeTable.put("200006", "输入多余参数");
        retCodeTable.put("200007", "接入帐号的不存在或者密码错误");
        retCodeTable.put("200008", "接入帐号的信任等级不够，不能访问");
        retCodeTable.put("200009", "时间类型不正确");
        retCodeTable.put("300001", "成员已经达到上限");
        retCodeTable.put("300002", "获取信息失败");
        retCodeTable.put("301001", "用户不存在");
        retCodeTable.put("301002", "用户已经存在");
        retCodeTable.put("301003", "密码错误");
        retCodeTable.put("301004", "向用户发送短信失败");
        retCodeTable.put("301005", "校验验证码失败");
        retCodeTable.put("301008", "用户状态错误,不能获取验证码");
        retCodeTable.put("301009", "用户状态错误,不能执行开户");
        retCodeTable.put("301010", "用户状态错误,不能执行销户");
        retCodeTable.put("301011", "用户已经欠费");
        retCodeTable.put("301012", "未生成验证码");
        retCodeTable.put("301013", "用户还没有订购该产品");
        retCodeTable.put("301014", "用户业务状态不允许设置");
        retCodeTable.put("301015", "用户业务状态不允许进行此操作");
        retCodeTable.put("301021", "不能获取验证码");
        retCodeTable.put("301024", "该品牌不存在");
        retCodeTable.put("302001", "该内容已经存在");
        retCodeTable.put("302002", "添加内容失败");
        retCodeTable.put("302003", "该内容不存在");
        retCodeTable.put("302004", "该内容已经申请了删除请求");
        retCodeTable.put("302007", "查询结果数为0");
        retCodeTable.put("302011", "重复购买内容");
        retCodeTable.put("302018", "内容还未被订购");
        retCodeTable.put("302019", "该内容已经过期");
        retCodeTable.put("302020", "收藏数量已满，添加失败");
        retCodeTable.put("302021", "目录类别不存在");
        retCodeTable.put("302022", "新增的栏目不存在");
        retCodeTable.put("303021", "用户已经购买过该内容");
        retCodeTable.put("303023", "订购数量已经达到最大限制");
        retCodeTable.put("303025", "用户订购的产品不存在");
        retCodeTable.put("303028", "已经订购的产品已经订购过。");
        retCodeTable.put("303029", "未订购该产品");
        retCodeTable.put("303032", "该产品不存在");
        retCodeTable.put("303033", "该产品所有者不存在");
        retCodeTable.put("303041", "向列表中添加内容失败");
    }

    //存放图片
    public static String DEFAULTIMG = "default";
    /**
     * Not final and empty at start.
     */
    public static String imgPath = "";
    /**
     * The table starts empty, and nothing in this class adds entries to it.
     */
    public static Hashtable imageTable = new Hashtable();//图片存放

    //图片常量-->加到图片表中
    public static String[] IMAGEBUFFER =
            {
                    "top", "menu_bg", "mainBG",
                    "search", "search2", "search3",
                    "default",
                    "bot_line",
                    "loading1",
                    "tovideo", "loading2", "list_none",
                    "describe",
                    "adprise",
                    "Scrollbar_bot", "unicom", "unicom2", "unicom3",
                    "Scrollbar_top", "Scrollbar_bg", "Scrollbar_bar",
                    "mask", "bottom",
                    "music_off", "list_slct",
                    "music_on", "player_stop", "player_play", "player_invalid", "player_screen",
                    "bg", "prepage", "nextpage", "sendMSM",
                    "default_list", "userSpace", "userSpace2", "userSpace3",
                    "tabitem1", "tabitem2",
                    "arrowleft", "arrowright",
                    "checked1", "checked2",
                    "clock", "todownload",
                    "tv", "liveinfo"
            };


}
