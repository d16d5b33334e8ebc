package com.model;

import java.util.Vector;

/**
 * 系统信息
 */
public class SystemInfo {

	private static SystemInfo iSysInfo = null;

	/**
	 * Session and transaction IDs are static, shared by all callers, and start as "0".
	 */
	public static String wh_sessionid = "0";// 会话id
	public static String transId = "0";// 事务id

	// 界面相关
	public int freeplaysecs = 0;// 每个订购/播放业务的子业务的试播时长(秒)
	public String playtips = null;// 播放相关的提示语

	/**
	 * updatetype is a byte while the UPDATETYPE codes are ints, with values 0 to 2.
	 */
	public byte updatetype = 0;// 0:无需升级, 1:需要升级, 2: 必须升级
	public static final int UPDATETYPE_NO = 0;
	public static final int UPDATETYPE_NEED = 1;
	public static final int UPDATETYPE_NEED_MUST = 2;

	public String updateurl = null;// 升级地址
	public long epg_version = 0;// epg界面版本
	public static String protoVersion = "1.0";//通信协议版本号
	public static Vector afficheList = new Vector();  //公告列表
	public String epgurl = "http://203.0.113.1:8088/service/getepg.do";// 主菜单url
	public String affichectx = null;// 公告内容
	public int autoorder = 0;// 是否允许自动订购 0:不允许, 1:允许
	public String smsserviceid = null;// 短信业务ID
	public String smsins = null;// 短信提示
	public int ordernum = 0;// 订购的业务个数

	public String wapsrvid = null;// 登录的WAP接入服务号码, 登录失败或者未登录, 通过该接入号码登录
	public String smssrvid = null;// 登录的短信接入服务号码, 登录失败或者未登录, 通过该接入号码登录

	public static class interFace {// 干扰射频通道信息
		public int type = -1;// 干扰射频通道的频率或接入地址类型
		public String value = null;// 干扰射频通道的接入地址
		public int times = 0;// 尝试连接次数
		public int interval = 0;// 尝试间隔时间
	}

	public interFace[] iInterFace = null;// 干扰射频通道信息

	/**
	 * 移动特有
	 */
	public String IMSI = null;// 用户的IMSI号

	private SystemInfo() {
	}

	/**
	 * Lazily creates the single instance. The constructor is private, so this is the only way to
	 * get one.
	 */
	public static SystemInfo initSystemInfo() {
		if (iSysInfo == null) {
			iSysInfo = new SystemInfo();
		}
		return iSysInfo;
	}

}
