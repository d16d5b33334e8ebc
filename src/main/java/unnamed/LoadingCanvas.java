/*
 * Full-screen canvas that shows the loading spinner. start makes it the current screen, registers
 * it with ViewRefresher so each tick repaints it, and starts a HideLoadingTask thread. stop
 * returns the screen to WonHot.mainScreen and clears started, so ViewRefresher drops it.
 * enterChannelScene rebuilds the home screen and opens a MyZoneScene with the given node's
 * favorites before calling stop.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LoadingCanvas extends Canvas implements Tickable{
	SpinnerView  loadingView;
	EpgNode node;
	boolean started = false;

	public LoadingCanvas(EpgNode node){
		setFullScreenMode(true);
		
		this.node = node;
		
		 loadingView = new SpinnerView();
		 
		 loadingView.setText("载入中...");
		 loadingView.setAlpha(255);
		 loadingView.setX(50);
		 loadingView.setWidth(ResourceCache.screenWidth - 100);
		 loadingView.setHeight(80);
		 loadingView.setY(ResourceCache.screenHeight - loadingView.getHeight() - 50);
		 Image[] frames = AnimationUtil.splitFrames(
				ApiHelper.createImage("/loading1.png"));
		 loadingView.setFrames(frames);
		 loadingView.setMode(1);
		 
	}
	public void start(){
		started = true;
		ViewRefresher.addView(this);
		WonHot.setScreen(this);
		setFullScreenMode(true);
		
		loadingView.start();
		new Thread(new HideLoadingTask(this)).start();
	}
	public void stop(){
		started = false;
		WonHot.setScreen(WonHot.mainScreen);
		if(loadingView != null){
			loadingView.stop();
			loadingView = null;
		}
	}
	public boolean isRunning(){
		
		return started;
	}
	/**
	 * Empty, because ViewRefresher calls it after dropping the canvas; the flag changes only in
	 * start and stop.
	 */
	public void setRunning(boolean running) {
		
	}
	public void tick(){
		repaint();
	}

	public void enterChannelScene(){
		// Clears DebugLog and every registered view, reloads images and the EPG, and waits 1.5
		// seconds. It then builds a new HomeCanvas and channel list before the MyZoneScene is
		// created on top of them.
		DebugLog.addView(null);
		DebugLog.setCurrent((ViewNode) null);
		DebugLog.view = null;
		WonHot.instance.loadImages();
		ViewRegistry.views.clear();
		System.gc();
		
		WonHot.instance.loadEpg();
		
		try{
			Thread.sleep(1500);
		}catch(InterruptedException e){};
		
		WonHot.homeScreen = new HomeCanvas();
		HomeCanvas.epgMenu = null;
		HomeCanvas.fileBrowser = null;
		WonHot.homeScreen.initPage();
		WonHot.instance.buildChannelList();
		
		MyZoneScene myZone=new MyZoneScene();
		myZone.navigator=   WonHot.homeScreen;
				
				
		myZone.loadFavorites(node);
		myZone.tabBar.selectTab(5);
		myZone.tabBar.selectTab(5);
		myZone.relayout();
		myZone.show();
		stop();
		
	}
	 protected void paint(Graphics g) {
		 g.setColor(0xffffff);
		 
		 loadingView.paint(g);
		 
	 }
}
