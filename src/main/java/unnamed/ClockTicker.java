/*
 * Runs a background loop that, every 35 seconds, formats the time elapsed since
 * ServerConfig.startTime as hours and minutes in GMT+08:00. It writes the result to the "time"
 * view from ViewRegistry and to ServerConfig.currentTime, then flushes DebugLog.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ClockTicker implements Runnable{
	private static boolean running = false;
	private static ClockTicker instance;
	private static ListItemView timeLabel;
	public ClockTicker(){

	}
	public static void start() {
		boolean wasRunning = running;
		running = true;
		timeLabel=(ListItemView)ViewRegistry.get("time");
		if(instance == null){
			instance = new ClockTicker();
		}
		// Only the first start call launches the thread; later calls while running refresh the label.
		if(!wasRunning){
			new Thread(instance).start();
		}
	}
	public void run(){
		while(running){
			Calendar sysTime = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
			sysTime.setTime(new Date(System.currentTimeMillis()));
			long now = System.currentTimeMillis();
			// The elapsed milliseconds are read as a date in GMT+08:00, and only the hour and
			// minute are taken from it.
			long gapTime = now - ServerConfig.startTime;
			Date d2 = new Date();
			d2.setTime(gapTime);

			Calendar currentCal = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00")); 
			currentCal.setTime(d2);
			StringBuffer buf = new StringBuffer();
			// The hour is not padded but the minute is: hour 9 and minute 5 give "9:05".
			buf.append(currentCal.get(Calendar.HOUR_OF_DAY)).append(":");
			int min = currentCal.get(Calendar.MINUTE);
			if (min < 10) {
				buf.append("0");
			}
			buf.append(min);
			// The label is looked up again on each pass until the "time" view exists in
			// ViewRegistry.
			if(timeLabel==null){
				timeLabel=(ListItemView)ViewRegistry.get("time");
			}
			if(timeLabel != null ){
				timeLabel.setLabel(" "+buf.toString());
				timeLabel.setColor(0xffffff);
				// Sets the width to fit the icon and the text, plus one pixel.
				timeLabel.setWidth(1+timeLabel.getCurrentIcon().getWidth()+ResourceCache.font.stringWidth(timeLabel.getText()));
			}
			ServerConfig.currentTime = buf.toString();//记录系统时间
			DebugLog.flush();
			try{
				Thread.sleep(35000);
			}catch(Exception e){
				
			}
		}
	}
}
