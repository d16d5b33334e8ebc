/*
 * Data for one tree node, such as a directory, programme, channel or play url. It carries
 * descriptive, billing, playback and paging fields, each set to a default. Children are kept in
 * nodeList in insertion order. Entries are added, removed and looked up by index or id, and only
 * direct children are searched. The byte and int constants list the allowed values of the matching
 * fields.
 */
package com.model;

import java.util.Vector;

/**
 * 节点数据Node
 */
public class Node {

	// 节点类型
	public byte nodeType = -1;
	
    /**
     * nodeType starts at -1, outside these codes 0 to 6, so an unset node matches none of them.
     */
    public static final byte NODETYPE_DIRECTORY = 0;	//目录
    public static final byte NODETYPE_PROGLIST = 1;		//节目集
    public static final byte NODETYPE_PROG = 2;			//节目
    public static final byte NODETYPE_CHANNEL = 3;		//频道
    public static final byte NODETYPE_CHANNELDATA = 4;	//频道内容
    public static final byte NODETYPE_PROGINFO = 5;		//节目简介
    public static final byte NODETYPE_PLAYURL = 6;		//播放串
    // 上级ID号
	public String fatherId = "";

	// 当期节目ID
	public String id = "";

	// 节目名称
	public String name = "";

	// 图标，即用来显示的图片的URL
	public String icon = "";

	// 节目描述
	public String desc = "";

	// 计费说明
	public String chargeDesc = "";

	// 资费描述
	public String discountDesc = "";

	// 是否已订购
	public int subScribeStatus = 0;

	// 点击数
	public int clickNum = 0;

	// 时间
	public String date = "";

	// 是否已点播
	public byte votedType = 0;
	/**
	 * These are the values for votedType, which starts at 0 (VOTEDTYPE_NO).
	 */
	public static final byte VOTEDTYPE_NO = 0;// 未点播
	public static final byte VOTEDTYPE_VOTED = 1;// 已点播
	public static final byte VOTEDTYPE_COMMENT = 2;// 已评论
	public static final byte VOTEDTYPE_ALL = 3;// 全部

	// 是否推荐
	public boolean recommend = false;
	/**
	 * recommend is a boolean, so no field of Node holds these byte codes.
	 */
	public static final byte RECOMMENDTYPE_NO = 0;
	public static final byte RECOMMENDTYPE_YES = 1;

	// 服务类型，0 媒体服务器；1 下载服务器
	public byte SvrType = 0;
	public static final byte SVRTYPE_MEADIA = 0;
	public static final byte SVRTYPE_DOWNLOAD = 1;

	// 总页数
	public int pTotal = 1;

	// 页码
	public int page = 1;

	// 开始播放时间，格式 yyyyMMddhhmmss
	public String startTime = "";

	// 结束时间，格式 yyyyMMddhhmmss
	public String endTime = "";

	// 播放状态，0默认1正在播放2播放完毕
	public byte status = STATUS_DEFULT;
	/**
	 * These are the values for status, which starts at STATUS_DEFULT.
	 */
	public final static byte STATUS_DEFULT = 0;
	public final static byte STATUS_PLAYING = 1;
	public final static byte STATUS_PLAYED = 2;

	// 播放地址
	public String playUrl = "";

	// 直播节目标志 true 直播 false 回看
	public boolean isLive = true;

	// 导演
	public String director = "";

	// 主演
	public String actors = "";

	// 特征描述
	public String feature = "";

	// 出品地区
	public String publishArea = "";

	// DRM 流媒体类型1：NGOD 2：IPTV 3：UMS,默认：2
	public byte DRMPackType = 2;

	public boolean needDRMPack = true;

	// 数据级别
	public byte level = 2;
	/**
	 * level starts at LEVEL_NORMAL (2), and LEVEL_COMMEND is 1.
	 */
	public final static byte LEVEL_NORMAL = 2;
	public final static byte LEVEL_COMMEND = 1;

	/**
	 * These codes mark a favourite being added or deleted; no field of Node stores them.
	 */
	public final static byte FAVORITETYPE_ADD = 1;
	public final static byte FAVORITETYPE_DEL = 2;

	// 响应错误码
	public String retCode = "";

	// 产品类型
	public byte productType = 1;
	public final static byte PRODUCT_CUSTOM = 1;
	public final static byte PRODUCT_SPECIFY = 2;

	// 是否需要提示用户确定，0需要确定，1不需要确定
	public byte confirm = 0;
	/**
	 * These match the confirm field, whose default of 0 means the user must confirm.
	 */
	public final static byte PRODUCTCOMFRIM_YES = 0;
	public final static byte PRODUCTCOMFRIM_NO = 1;

	/**
	 * These are the values for subScribeStatus, which starts at 0 (SUBSCRIBE_NO).
	 */
	public final static byte SUBSCRIBE_NO = 0;	//未订购
	public final static byte SUBSCRIBE_YES = 1; //已经订购

	// 下级节点
	public Vector nodeList = new Vector();

	// 获取子节点数
	public int getNodeNum() {
		return nodeList.size();
	}

	/**
	 * 增加节点
	 */
	public void addNode(Node node) {
		nodeList.addElement(node);
	}

	/**
	 * 删除节点
	 */
	public void removeNode(Node node) {
		// removeElement drops only the first match by equals, and Node does not override equals,
		// so the match is by identity.
		nodeList.removeElement(node);
	}

	/**
	 * 删除所有节点
	 */
	public void removeAllNodes() {
		nodeList.removeAllElements();
	}

	/**
	 * 查找结点
	 */

	public Node getNodeAt(int i) {
		// This throws ArrayIndexOutOfBoundsException when i is outside 0 to getNodeNum()-1.
		return (Node) nodeList.elementAt(i);

	}

	/**
	 * 根据ID获取其中一个节点
	 * 
	 * @param id
	 */
	public Node getNodeByID(String id) {
		for (int i = 0; i < nodeList.size(); i++) {
			Node fo = (Node) nodeList.elementAt(i);
			// A linear scan over direct children that compares ids case-insensitively. The first
			// match wins, so with duplicate ids later children are never returned, and a null
			// argument matches nothing.
			if (fo.id.equalsIgnoreCase(id)) {
				return fo;
			}
		}
		return null;
	}

}
