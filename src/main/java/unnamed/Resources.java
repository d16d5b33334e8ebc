/*
 * Holds shared UI constants (default font, highlight colour, image key names and an image cache)
 * and turns server error codes into display messages. getErrorMessage fills its code table on
 * first use, then looks the code up, falling back to a fixed default message for unknown or blank
 * codes.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;

public final class Resources {
	public static final Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
			Font.SIZE_SMALL);
	
	/**
	 * RGB value, mutable at runtime; WrappedTextView reads it when it draws its border.
	 */
	public static  int highlightColor=0xFFFF00;
	/**
	 * Empty until the first getErrorMessage call fills it; no other code here writes to it.
	 */
	private static Hashtable errorMessages = new Hashtable();
	
	public static String defaultImageKey = "default";

	public static String emptyString = "";

	/**
	 * Shared cache for images; nothing in this class puts entries into it.
	 */
	public static Hashtable imageCache = new Hashtable();

	/**
	 * Keys of the image resources; "default" is also held in defaultImageKey.
	 */
	public static String[] imageNames = new String[] { "top", "menu_bg",
			"mainBG", "search", "search2", "search3", "default", "bot_line",
			"loading1", "tovideo", "list_none", "describe", "adprise",
			"Scrollbar_bot", "unicom", "unicom2", "unicom3", "Scrollbar_top",
			"Scrollbar_bg", "Scrollbar_bar", "mask", "bottom", "music_off",
			"list_slct", "music_on", "player_stop", "player_play",
			"player_invalid", "player_screen", "bg", "prepage", "nextpage",
			"sendMSM", "default_list", "userSpace", "userSpace2", "userSpace3",
			"tabitem1", "tabitem2", "arrowleft", "arrowright", "checked1",
			"checked2", "clock", "todownload", "tv", "liveinfo" };
	
	
	 /**
	  * Returns the message for a code, or the default message when the code is absent or not
	  * listed.
	  */
	 public static String  getErrorMessage(String errorCode)  
	 {
		 String error= "未知错误";
		 // The table is filled only when empty, so after the first call the puts are skipped.
		 if( errorMessages.size()==0)
		 {
		 	errorMessages.put("100001","未知错误");
		 	errorMessages.put("100002","系统忙或其它未定义的错误");
		 	errorMessages.put("100003","操作超时");
		 	errorMessages.put("100004","网络异常");
		 	errorMessages.put("100005","未知错误");
		 	errorMessages.put("100006","数据库操作异常");
		 	errorMessages.put("100007","当前没有相应的业务");
		 	errorMessages.put("100008","数据库内部执行过程失败");
		 	errorMessages.put("100009","相关配置项不存在");
		 	errorMessages.put("200001","输入的必选参数为空");
		 	errorMessages.put("200002","参数格式错误");
		 	errorMessages.put("200003","参数长度超出范围");
		 	errorMessages.put("200004","所有输入参数都为空");
		 	errorMessages.put("200005","时间格式错误");
		 	errorMessages.put("200006","输入多余参数");
		 	errorMessages.put("200007","接入帐号的不存在或者密码错误");
		 	errorMessages.put("200008","接入帐号的信任等级不够，不能访问");
		 	errorMessages.put("200009","时间类型不正确");
		 	errorMessages.put("300001","成员已经达到上限");
		 	errorMessages.put("300002","获取信息失败");
		 	errorMessages.put("301001","用户不存在");
		 	errorMessages.put("301002","用户已经存在");
		 	errorMessages.put("301003","密码错误");
		 	errorMessages.put("301004","向用户发送短信失败");
		 	errorMessages.put("301005","校验验证码失败");	
		 	errorMessages.put("301008","用户状态错误,不能获取验证码");		
		 	errorMessages.put("301009","用户状态错误,不能执行开户");
		 	errorMessages.put("301010","用户状态错误,不能执行销户");
		 	errorMessages.put("301011","用户已经欠费");
		 	errorMessages.put("301012","未生成验证码");
		 	errorMessages.put("301013","用户还没有订购该产品");	
		 	errorMessages.put("301014","用户业务状态不允许设置");
		 	errorMessages.put("301015","用户业务状态不允许进行此操作");
		 	errorMessages.put("301021","不能获取验证码");
		 	errorMessages.put("301024","该品牌不存在");
		 	errorMessages.put("302001","该内容已经存在");
		 	errorMessages.put("302002","添加内容失败");
		 	errorMessages.put("302003","该内容不存在");
		 	errorMessages.put("302004","该内容已经申请了删除请求");
		 	errorMessages.put("302007","查询结果数为0");
		 	errorMessages.put("302011","重复购买内容");
		 	errorMessages.put("302018","内容还未被订购");
		 	errorMessages.put("302019","该内容已经过期");
		 	errorMessages.put("302020","收藏数量已满，添加失败");
		 	errorMessages.put("302021","目录类别不存在");
		 	errorMessages.put("302022","新增的栏目不存在");
		 	errorMessages.put("303021","用户已经购买过该内容");
		 	errorMessages.put("303023","订购数量已经达到最大限制");
		 	errorMessages.put("303025","用户订购的产品不存在");
		 	errorMessages.put("303028","已经订购的产品已经订购过。");
		 	errorMessages.put("303029","未订购该产品");
		 	errorMessages.put("303032","该产品不存在");
		 	errorMessages.put("303033","该产品所有者不存在");	
		 	errorMessages.put("303041","向列表中添加内容失败");
		 }
		 // The table is already filled even when the code is null or blank, and such codes return
		 // the default. The code is trimmed only for this check and not for the lookup, so "
		 // 100003" returns the default.
		 if (errorCode == null || errorCode.trim().length() == 0) {
				return error;
		 }
		 // For example, "301003" returns its own entry, while "999999" is not in the table and the
		 // default is returned.
		 if( errorMessages.containsKey(errorCode))
		 {
			error=	(String)errorMessages.get( errorCode );
		 }


		return error;
	 }
	 

}
