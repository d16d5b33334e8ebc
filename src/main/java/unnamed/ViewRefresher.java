/*
 * Ticks every registered Tickable from one background thread, then sleeps for delay milliseconds.
 * A view that reports it is not running is removed from the list. addView starts a thread when no
 * loop is running. The list is locked during each pass and each add.
 */
package unnamed;

import java.util.Vector;

public class ViewRefresher implements Runnable{
	public static Vector views = new Vector();
	private static boolean running = true;
	private static boolean paused = false;
	public static long fastDelay = 450L;
	public static long slowDelay = 80L;
	public static long delay = slowDelay;
	private static ViewRefresher instance;
	public static void addView(Tickable view){
		synchronized(views){
			views.addElement(view);
			if(!running){
				ViewRefresher.start();
			}
		}
	}
	public static void clearViews(){
		ViewRefresher.running = false;
		views.removeAllElements();
	}
	public static void start(){  
		if(instance == null){
			instance = new ViewRefresher();
		}
		ViewRefresher.running = true;
		new Thread(instance).start();
	}
	public static void stop(){
		running = false;
	}
	public void run(){
		while(ViewRefresher.running){
			if(!paused){
				synchronized(ViewRefresher.views){
				for(int i = 0;i < ViewRefresher.views.size();i++){
					Tickable view = (Tickable)ViewRefresher.views.elementAt(i);
					if(view != null){
						if(view.isRunning()){
							view.tick();
						}
						else{
							ViewRefresher.views.removeElementAt(i);
							view.setRunning(true);
						}
					}
				}
				}
				try{
					Thread.sleep(ViewRefresher.delay);
				}catch(Exception e){
					
				}
				synchronized(ViewRefresher.views){
					// An empty list after a sleep ends the loop, and the next addView sees running
					// as false and starts a new thread.
					if(ViewRefresher.views.size() <= 0){
						ViewRefresher.running = false;
						break;
					}
				}
			}
		}
		synchronized(ViewRefresher.views){
			if(!ViewRefresher.running){
				clearViews();
			}
		}
	}
}
