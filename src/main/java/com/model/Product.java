package com.model;

public class Product {
	
	//业务ID
	public String id;
	//业务名称
	public String name;
	//业务类型: 定制：0              call in：1
	public byte type;
	/**
	 * type uses 0 for custom and 1 for call-in. confirm uses 0 to require confirmation, and status
	 * defaults to 1.
	 */
	public static final byte TYPE_CUSTOM = 0;
	public static final byte TYPE_CALL = 1;
	//是否需要提示用户确定，0需要确定，1不需要确定
	public byte confirm;
	public static final byte CONFIRM_YES = 0;
	public static final byte CONFIRM_NO = 1;
	//业务描述
	public String desc = "";
	// 0  同步点播(可订购) 1 正常情况 (默认)
	public byte status = STATUS_NORMAR;
	public static final byte STATUS_BUY= 0;
	public static final byte STATUS_NORMAR= 1;
	
	
}
