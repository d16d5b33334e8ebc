/*
 * Runs a background loop that, once a minute, derives server time from the device clock and
 * Resource.serverTimeOffset. The loop formats the time as H:mm in GMT+08:00, writes it to the
 * "time" ListItem, and stores it in Resource.serverTime. start reuses one shared instance, and the
 * volatile isRunning flag ends the loop once stop clears it.
 */
package com.model;

import com.lorritra.view.item.ListItem;
import com.lorritra.view.until.ViewManager;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ServerTime implements Runnable{

	private static volatile boolean isRunning = false;
	private static  ServerTime instance;
	
	private static ListItem item;
	
	/**
	 * Only the first call starts the thread on the shared instance; later calls refresh the item.
	 */
	public static  void start(){
		// Reading the flag before setting it means repeated start calls while running only refresh
		// the item and start no second thread.
		boolean wasRunning = isRunning;
		isRunning = true;
		item = (ListItem) ViewManager.getViewByName("time");
		if(instance==null){
			instance = new ServerTime();
		}
		if(!wasRunning){
			new Thread(instance).start();
		}
	}

	public void run() {
		while(isRunning){
			Calendar cc = Calendar
					.getInstance(TimeZone.getTimeZone("GMT+08:00"));
			Date userDate = new Date(System.currentTimeMillis());
			cc.setTime(userDate);
			
			// For example, a device clock of 10:05:00 with an offset of 300000 ms gives a server
			// time of 10:00:00.
			long offset = System.currentTimeMillis()-Resource.serverTimeOffset;
			
			Date severDate = new Date();
			severDate.setTime(offset);
			
			Calendar severTime = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
			severTime.setTime(severDate);
			
			StringBuffer sb = new StringBuffer();
			// The hour is not zero-padded but the minutes are, so 9 h 5 min shows as 9:05.
			sb.append(severTime.get(Calendar.HOUR_OF_DAY)).append(":");
			int minute = severTime.get(Calendar.MINUTE);
			if(minute<10){
				sb.append("0");
			}
			sb.append(minute);
			
			// The view is looked up again on each pass until it exists, so start may run before
			// the time view is created.
			if(item==null){
				item = (ListItem) ViewManager.getViewByName("time");
			}
			if(item!=null){
				item.setLabel(new StringBuffer(" ").append(sb.toString()).toString());
			}
			Resource.serverTime = sb.toString();
			try{
				// Updates come one minute apart, so the label can lag by up to 60 seconds, and
				// stop only takes effect after the sleep ends.
				Thread.sleep(60000);
			}catch(Exception e){
				
			}
		}
	}
	
	public void stop(){
		isRunning = false;
	}
}
