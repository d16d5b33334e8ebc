/*
 * Static settings shared across the client: server clock state, run flags, host, request paths
 * relative to the host, and the client code. The time fields are written by ServerTime. The other
 * fields are constants or static defaults.
 */
package com.model;

public class Resource {

	/**
	 * ServerTime rewrites this each minute as an H:mm string. Until the first update it holds this
	 * initial text.
	 */
	public static String serverTime = "00:00  ";//服务器当前时间
	/**
	 * ServerTime subtracts this from System.currentTimeMillis(), so the value is in milliseconds.
	 * It is positive when the device clock is ahead of the server.
	 */
	public static long serverTimeOffset = 0;//用户机器与服务器的时间误差
	
	public static boolean isProxy = false;    //是否用代理
	public static final boolean isReal = false;//是否真正运行，如果是true则执行真正内容，false则测试
	public static boolean isTest = true;	//是否测试
	public static boolean supportRTSP = false;	//是否支持RTSP
	public static final boolean printInf = false; //是否打印INFO

	//HOST
	public static String WBSC_MOBILE_HOST = "service-host.example:80";

	//登录
	public static final String Wont_Login_Path = "service/login.do";
	//注销EPG
	public final static String Wont_Logout_Path = "service/logout.do";
	//EPG数据
	public final static String Wont_getepg_Path = "service/getepg.do";
	//精彩回顾
	public final static String Wonhot_queryLiveDetail_Path = "service/querylivedetail.do";
	
	//查询节目详情
	public final static String Wonht_queryother_Path = "service/queryother.do";
	//获取节目播放地址（用于某些不能通过EPG得到播放地址的节目如： VOD，电影）
	public final static String Wonht_Playurl_Path = "service/getplayurl.do";

	//获得运营商的配置列表
	public final static String List_Service_Path = "spi/listservice.do";	//服务商列表
	
	//搜索
	public final static String Wonht_Search_Path = "service/search.do";
	
	//用户
	public final static String Wonht_Product_Path = "service/getproduct.do";//产品列表
	/**
	 * Like the other paths, these have no leading slash or host. The host and port are kept
	 * separately in WBSC_MOBILE_HOST.
	 */
	public final static String Wonht_Product_UpdatePath = "service/subscribe.do";//订购和退订
	public final static String Wonht_UserInfo_Path = "service/getuserinfo.do";//用户信息
	public final static String Wonhot_UpdataUserInfo_path = "service/updateuser.do";//更新用户信息
	//用户收藏	删除
	public final static String Wonhot_Getfavorite = "service/getfavorite.do";
	public final static String Wonhot_Updatefavorite = "service/updatefavorite.do";
	//预约  修改
	public final static String Wonhot_Booking = "service/booking.do";
	
	//推荐首页
	public final static String Wonht_recommend = "service/recommend.do";
	//客户端提交的CLIENTCODE
	public static String CLIENTCODE = "100302";
}
