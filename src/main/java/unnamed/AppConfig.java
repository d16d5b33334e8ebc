/*
 * Holds, in one lazily created instance, the load state and the URL to open before exit, with
 * static fields for the current channel and program ids (both "0" by default), the version and a
 * shared item list.
 */
package unnamed;

import java.util.Vector;

public final class AppConfig {

	/** 应用实例单例 */
	private static AppConfig instance = null;

	public static String currentChannelId = "0";

	public static String currentProgramId = "0";

	public byte loadState = 0;

	/** 退出前通过平台请求打开的URL */
	public String platformUrl = null;

	public static String appVersion = "1.0";

	public static Vector itemList = new Vector();

	/**
	 * private 构造函数
	 */
	private AppConfig() {

	}

	/**
	 * 获取应用AppConfig实例
	 * 
	 * @return 应用AppConfig实例对象
	 */
	public static AppConfig getInstance() {
		if (instance == null) {
			instance = new AppConfig();
		}
		return instance;
	}
}
