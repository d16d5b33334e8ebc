/*
 * Keeps shared application state in one lazily created instance reached through getInstance, which
 * holds the current channel, program, timing and request fields, while static fields hold client
 * identity, version and a program list shared by all callers.
 */
package unnamed;

import java.util.Vector;

public class AppConfig2 {

	/**
	 * Singleton.
	 */
	private static AppConfig2 instance = null;

	public static String clientType = "0";

	public static String clientId = "0";

	public int pageIndex = 0;

	public String channelName = null;
	
	public byte resultType = 0;
	
	public String dateString = null;
	
	public long timestamp = 0;
	
	public static String appVersion = "1.0";
	
	public static Vector programList = new Vector();
	
	public String serviceUrl ="http://203.0.113.10:8088/service/getepg.do";

    public String channelId = null;

    public int channelIndex = 0;
    
    public String programName = null;
    public String startTime = null;
    public int duration = 0;
    public String endTime = null;
    public String category = null;
    public Setting[] epgEntries = null;    
    public String description = null;

    private AppConfig2() {

    }

    /**
     * Get the instance of Config.
     */
    public static AppConfig2 getInstance() {
        // The object is built on the first call only; every later call returns that same instance,
        // so fields set by one caller are seen by all.
        if (null == instance) {
            instance = new AppConfig2();
        }
        return instance;
    }
    
}
