/*
 * Builds and runs a 240x320 screen for one live TV channel: a title, a TV image, play and info
 * image buttons with a movable highlight frame, a scrolling ticker for the programme on air, and
 * option/back soft keys. setNodeList copies the chosen channel into playNode and passes the whole
 * node to a ChannelInfoScene. show puts the form on the canvas and makes this object
 * Request.function. The key and pointer handlers fill parameters, set status to STAT_LOADNODELIST
 * and pick a Request key; getParameters exposes the arguments and setResult takes the reply,
 * opening a PlayerScene, a ProductSelectScene or a tip.
 */
package com.bravotix;

import com.lorritra.TheCanvas;
import com.lorritra.view.View;
import com.lorritra.view.item.ButtonView;
import com.lorritra.view.item.Dialog;
import com.lorritra.view.item.FormView;
import com.lorritra.view.item.ImageItem;
import com.lorritra.view.item.ListView;
import com.lorritra.view.item.Progress;
import com.lorritra.view.item.TickerView;
import com.lorritra.view.item.TitleView;
import com.lorritra.view.until.Until;
import com.lorritra.view.until.ViewEvent;
import com.lorritra.view.until.ViewManager;
import com.http.Request;
import com.model.BaseFunction;
import com.model.Node;
import com.zalroren.Res;
import com.thread.ThreadManager;

import javax.microedition.lcdui.Image;

public class ChannelSelectScene implements Scene, BaseFunction {

	private FormView channelView;
	private TitleView title;
	private ImageItem img_tv;;
	private ButtonView channelPlay;
	private ButtonView channelInfo;
	private ListView list;//列表
	private ButtonView leftButton;
	private ButtonView rightButton;
	private FormView foot;
	/**
	 * Scene shown when the right soft key is released while no option menu is open; if it is a
	 * MainMenuScene, this form is also slid out to the right.
	 */
	public Scene preScene;
	/**
	 * Arguments for the next request, returned by getParameters; index 0 is a node, and for the
	 * favorite request index 1 is "1".
	 */
	private Object[] parameters=null;
	/**
	 * Copy of the channel node made in setNodeList, without its children; play and favorite
	 * requests are built from it.
	 */
	private Node playNode;
	/**
	 * STAT_CHANNELDATA while idle, STAT_LOADNODELIST while a request is pending; in that state
	 * both input handlers act only on the right soft key.
	 */
	private int status=STAT_CHANNELDATA; 
	public final static int STAT_CHANNELDATA = 0;
	public final static int STAT_LOADNODELIST = 1;
	public final static int STAT_LOADPAGE = 2;
	private PlayerScene playerScene;//电视频道播放页面
	private ChannelInfoScene channelInfoScene;
	TickerView statItem;
	FormView rect;
	/**
	 * Loading indicator; back() sets it to null, while stopProgress removes it but keeps the
	 * reference.
	 */
	Progress progress;
	
	public ChannelSelectScene() {
		
		// Named template views; copytoView copies their look into new instances, and those
		// instances are what this form changes and holds.
		TitleView tv = (TitleView)ViewManager.getViewByName("title");
		FormView fv = (FormView)ViewManager.getViewByName("foot");
		ButtonView leftbv = (ButtonView)ViewManager.getViewByName("optionMenu");
		ButtonView rightbv = (ButtonView)ViewManager.getViewByName("exit");
	
		channelView = new FormView();
		channelView.setX(0);
		channelView.setY(0);
		channelView.setWidth(240);
		channelView.setHeight(320);
		channelView.setImg("bg");
		channelView.setImgType("CENTER");

		title = new TitleView();
		title = (TitleView)tv.copytoView(title);
		
		//底部
		foot = new FormView();
		foot = (FormView)fv.copytoView(foot);
		foot.setFillBG(true);

		//底部状态栏
		statItem = new TickerView();
		// The ticker sits right above the footer: with a 20px footer and a 12px font, height is 17
		// and Y = 320 - 20 - 17 = 283; X = (240 - 238) >> 1 = 1.
		statItem.setWidth(238);  
		statItem.setHeight(Res.UIFONT.getHeight() + 5);
		statItem.setX( (240 - statItem.getWidth()) >> 1);
		statItem.setY(320 - foot.getHeight()  - statItem.getHeight());
		statItem.setColor(15658751);
		statItem.setFontColor(255);
		statItem.setText("");

		img_tv = new ImageItem();
		img_tv.setImg("tv");
		img_tv.setWidth(img_tv.getImg().getWidth());
		img_tv.setHeight(img_tv.getImg().getHeight());
		img_tv.setFillBG(false);
		// Shifting the free width right by one halves it to center the image; a 100px-wide image
		// gets X = (240 - 100) >> 1 = 70.
		img_tv.setX( (240 - img_tv.getWidth()) >> 1);
		img_tv.setY(title.getY() + title.getHeight() + 15);
		
		channelPlay = new ButtonView();
		channelPlay.setImg("tovideo");
		channelPlay.setBoardColor(0xffff00);
		channelPlay.setId("channelPlay");
		channelPlay.setWidth(channelPlay.getImg().getWidth());
		channelPlay.setHeight(channelPlay.getImg().getHeight());
		channelPlay.setX( (240 - channelPlay.getWidth()) >> 1);
		channelPlay.setY(170);
		// Each button's data is its id string; ActionPointReleased matches a String event source
		// against these ids, so data and id must stay equal.
		channelPlay.setData(channelPlay.getId());
		
		channelInfo = new ButtonView();
		channelInfo.setImg("liveinfo");
		channelInfo.setBoardColor(0xffff00);
		channelInfo.setId("channelInfo");
		channelInfo.setWidth(channelInfo.getImg().getWidth());
		channelInfo.setHeight(channelInfo.getImg().getHeight());
		channelInfo.setX( (240 - channelPlay.getWidth()) >> 1);
		channelInfo.setY(channelPlay.getY()+channelPlay.getHeight()+6);
		channelInfo.setData(channelInfo.getId());
		
		// Focus frame drawn over the selected button; it starts over channelPlay, matching
		// currentBut = 0.
		rect = new FormView();
		rect.setX(channelPlay.getX());
		rect.setY(channelPlay.getY());
		rect.setWidth(channelPlay.getWidth());
		rect.setHeight(channelPlay.getHeight());
		rect.setDrawBorder(true);
		rect.setFillBG(false);
		rect.setBorderColor(16711935);
		rect.setFocus(true);
		rect.isSelected = true;
		
		
		//设置按钮
		leftButton = new ButtonView();
		leftButton = (ButtonView)leftbv.copytoView(leftButton);
		// The copied menu is emptied so that it holds just the entries addCommandButton adds
		// below.
		leftButton.items.removeAllElements();
		leftButton.setButtonType(ButtonView.BUTTONTYPE_OPTION);
		leftButton.setVisible(true);
		leftButton.setBindKey(ButtonView.BINDKEY_LEFT);
		leftButton.setLabel("选  项");
		channelView.setLeftButton(leftButton);
		
//		返回
		rightButton = new ButtonView();
		rightButton = (ButtonView)rightbv.copytoView(rightButton);
		rightButton.setVisible(true);
		rightButton.setBindKey(ButtonView.BINDKEY_RIGHT);
		rightButton.setLabel("返  回");
		channelView.setRightButton(rightButton);
		
		//增加系统通用按钮
		addCommandButton() ;
		
		list = new ListView();
		list.setX(3);
		list.setY(img_tv.getY()+img_tv.getHeight());
		list.setWidth(234);
		// Fills the space from below the TV image down to 5px above the ticker.
		list.setHeight(315 - foot.getHeight()  - statItem.getHeight()  - list.getY());
		list.setFillBG(false);
		list.setListMode("UD");

		channelView.addItem(title);
		channelView.addItem(img_tv);
		channelView.addItem(foot);		
		channelView.addItem(channelInfo);
		channelView.addItem(channelPlay);
		channelView.addItem(rect);
		channelView.addItem(statItem);	
		channelView.setScene(this);
		
		// Created once and reused for every channel; preScene lets the info screen return here.
		channelInfoScene = new ChannelInfoScene();
		channelInfoScene.preScene = this;
	}
	
	/**
	 * node must be non-null, since its name is read before anything else; an empty or missing name
	 * falls back to the default title.
	 */
	public void setNodeList(Node node){
		if(node.name!=null&&node.name.length()>0){
			title.setLabel(node.name);
		}else{
			title.setLabel("手机电视");
		}
		// Only the scalar fields are copied, so the children stay with node; isLive marks the copy
		// as the live channel to play.
		playNode = new Node();
		playNode.isLive = true;
		playNode.name = node.name;
		playNode.id = node.id;
		playNode.icon = node.icon;
		playNode.desc = node.desc;
		playNode.fatherId = node.fatherId;
		playNode.nodeType = node.nodeType;
		// Cleared first so a previous channel's list index or on-air text is not left showing.
		list.items.removeAllElements();
		statItem.setText("");
		// The ticker shows the first child with status 1. If no child is live, it stays empty.
		if(node!=null && node.getNodeNum()>0){
			//找出正在直播的节目，显示在状态栏
			for(int i=0;i<node.getNodeNum();i++){
				Node data = node.getNodeAt(i);
				if(data.status == Node.STATUS_PLAYING){	
					statItem.setText(data.startTime + "——" + data.endTime + "正在直播中：" + data.name);
					break;
				}
			}
		}
		list.currentIndex =0;
		// The info screen gets the full node, children included.
		channelInfoScene.setNodeList(node);
	}

	public void show() {
		// A leftover indicator, for example after returning from the player, is removed before the
		// form is shown again.
		if(progress!=null){
			progress.stop();
			progress.clear();
			channelView.removeItem(progress);
		}
		if(channelView != null){
//			设置异步请求的回调对像
			Request.function = this;
			
			// The form's current position is the right edge and its target is 0, so the popout run
			// by ThreadManager brings it into view; the back path reverses this pair.
			channelView.setX(0);
			channelView.setCurrentX(240);
			channelView.setCurrentY(0);
			channelView.popout();
			channelView.setScene(this);
			rightButton.setLabel("返  回");

			ThreadManager.addTask(channelView);
			TheCanvas.setCurrentView(channelView);	
		}
		if(statItem !=null){
			// The ticker scrolls until the user leaves for preScene or the player opens.
			statItem.start();
		}

	}
	
		public void open() {
		}
		
		public void close() {
		}
	
	/**
	 * Adds the named shared views themselves, not copies, as the six option-menu entries.
	 */
	public void addCommandButton() {
		if(channelView==null){
			return;
		}
		ButtonView option = channelView.getLeftButton();
		if (option==null){
			return;
		}
		
		ButtonView bv2 = (ButtonView)ViewManager.getViewByName("about");
		option.addItem(bv2);
		
		ButtonView bv3 = (ButtonView)ViewManager.getViewByName("help");
		option.addItem(bv3);
		
		ButtonView bv7 = (ButtonView)ViewManager.getViewByName("fileSystem");
		option.addItem(bv7);
		
		ButtonView bv4 = (ButtonView)ViewManager.getViewByName("buy");
		option.addItem(bv4);

		ButtonView bv5 = (ButtonView)ViewManager.getViewByName("commend");
		option.addItem(bv5);
		
		ButtonView bv6 = (ButtonView)ViewManager.getViewByName("favoriteCmd");
		option.addItem(bv6);
	}
		
		public void setState(int state) {
			status = state;
		}
		
		/**
		 * Returns to idle after a cancel or a dismissed dialog: keys pass again, the indicator is
		 * removed, the option button reappears, the right label is restored, button images are set
		 * to null and this object is again Request.function.
		 */
		public void back(){
			setState(STAT_CHANNELDATA);
			channelView.setPassableKey(true);
			if (progress !=null){
				progress.stop();
				progress.clear();
				channelView.removeItem(progress);
			}
			Image img = null;
			ButtonView option = channelView.getLeftButton();
			ButtonView exit = channelView.getRightButton(); 
			option.setVisible(true);
			option.setFillBG(false);
			option.setImg(img);
			exit.setFillBG(false);
			exit.setLabel("返  回");
			exit.setVisible(true);
			exit.setImg(img);
			Request.function = this;
			progress = null;
		}
		
		/**
		 * 0 selects the play button and 1 the info button; both up and down swap it.
		 */
		private int currentBut = 0;
		public void ActionKeyReleased(ViewEvent e) {
			if(e!=null){
				System.out.println(e.toString());
				View view = e.getView();
				System.out.println("ViewEvent.view"+view.getId() + view.getType() );
				Object obj = e.getSource();
				int keyCode = e.getKeyCode();			
				// Events from the tip dialogs opened in handleNodeAction, whose node is in
				// parameters[0]; the left soft key confirms, requesting a replay URL for a
				// finished programme or a booking for any other, and every other key closes via
				// back().
				if(view instanceof Dialog){
					channelView.setPassableKey(true);	
					if(channelView.tips!=null){
						channelView.tips.popin();
					}
					if(keyCode==ViewEvent.KEY_SOFT_LEFT){
						Node node = (Node)parameters[0];
						if(node!=null){
							if(node.status == Node.STATUS_PLAYED){//补播
								setState(STAT_LOADNODELIST);
								Request.function = this;
								Request.setKey(Request.GET_PLAYURL);
							}else{
								setState(STAT_LOADNODELIST);
								Request.function = this;
								Request.setKey(Request.GET_BOOKLIVERESULT);
							}
						}			
					}else{
						back();
					}			
					return;
				}
				
				//正忙时（例如联网查询）处理
				if(status == STAT_LOADNODELIST){
					if(keyCode == ViewEvent.KEY_SOFT_RIGHT){
						// Flags the pending request to stop, then back() restores the idle screen.
						Request.setIntermit(true);
						back();
					}
					return;
				}
				
				// A Node source starts loading that programme; a ButtonView source is an
				// option-menu entry.
				if(obj!=null && keyCode== ViewEvent.KEY_FIRE){
					if(obj instanceof Node){
						progress = new Progress();
						showLoadPlayUrlProgress();
						Node node = (Node)obj;
						handleNodeAction(node);
					}else if(obj instanceof ButtonView){
						ButtonView button =(ButtonView)obj;
						// The favorite request is built from playNode; status is left unchanged,
						// so keys stay active while it runs.
						if(button.getId().equals("favoriteCmd")){
							//收藏	
						  	parameters = new Object[2];
							parameters[0] = playNode;
							parameters[1] = "1";
							Request.setKey(Request.UPDATE_FAVORITE);
						}else{							
							MainMenuScene.handleButtonView(this,button,"星河手机电视好看又好玩，快来注册吧！");
						}
					}
				}else{
					// The right soft key first closes an open option menu; only when none is open
					// does it leave this screen, clearing the form and stopping the ticker.
					if(keyCode== ViewEvent.KEY_SOFT_RIGHT){
						if(leftButton !=null&&leftButton.isPopup()){
							leftButton.popin();
							return;
						}
						if(preScene!=null){
							System.out.println("ChannelScene to preScene.show");
							preScene.show();
							if(preScene instanceof MainMenuScene){
								TheCanvas.setFlashView(null);
								channelView.setCurrentX(0);
								channelView.setCurrentY(0);
								channelView.setX(240);
								channelView.popin();
								ThreadManager.addTask(channelView);	
							}				
							channelView.clear();
							if(statItem != null ){
								statItem.stop();
							}
						}
					}else if(keyCode==ViewEvent.KEY_DOWN||keyCode==ViewEvent.KEY_UP){
						// Adding one and taking the remainder by 2 swaps the selection: 0 becomes
						// 1 and 1 becomes (1 + 1) % 2 = 0; the frame and current sub-view then
						// follow it.
						currentBut ++;
						currentBut =currentBut %2;
						if (currentBut==1) {
							rect.setY(channelInfo.getY());
							rect.setX(channelInfo.getX());
							rect.setWidth(channelInfo.getWidth());
							rect.setHeight(channelInfo.getHeight());
							channelView.setCurrentSub(channelInfo);
						}else {
							rect.setY(channelPlay.getY());
							rect.setX(channelPlay.getX());
							rect.setWidth(channelPlay.getWidth());
							rect.setHeight(channelPlay.getHeight());
							channelView.setCurrentSub(channelPlay);
						}
					}else if(keyCode==ViewEvent.KEY_FIRE){
						// On the play button a new Node is built with status STATUS_PLAYING only;
						// handleNodeAction then requests playNode, so this node's other fields are
						// read only for the log line.
						if (currentBut==1) {
							channelInfoScene.show();
						}else {
							progress = new Progress();
							showLoadPlayUrlProgress();
							Node node = new Node();
							node.status =Node.STATUS_PLAYING;
							handleNodeAction(node);
						}
						
					}
				}
			}else{
				System.out.println("ChannelScene: e is null");
			}
		}
		
		/**
		 * A live status requests playNode's URL; a finished one opens a replay dialog and a
		 * STATUS_DEFULT one opens a booking dialog, each storing the node in parameters for the
		 * Dialog branch; other statuses do nothing.
		 */
		private void handleNodeAction(Node node){
			System.out.println("ChannelScene handleNodeAction 处理Node:" + node.id + " node.type=" 
            + node.nodeType + "node.name=" + node.name + " node.status" +node.status);

				if (node.status == Node.STATUS_PLAYING){					
					playNode.isLive = true;
					handleLoadPlayUrl(playNode);
				}else if (node.status == Node.STATUS_PLAYED){
					channelView.tips = MainMenuScene.createTips(channelView, "该节目己播放完成，是否回放?");
					Dialog dialog = channelView.tips;
					dialog.setLeftButtonStr("确定");
					dialog.setRightButtonStr("取消");
					parameters = new Object[1];
					parameters[0] = node;
					// Marks the chosen programme as a replay rather than live.
					node.isLive = false;
				}else if (node.status == Node.STATUS_DEFULT){
					channelView.tips = MainMenuScene.createTips(channelView, "该节目还未播放，是否提前预约？");
					Dialog dialog = channelView.tips;
					dialog.setLeftButtonStr("确定");
					dialog.setRightButtonStr("取消");
					parameters = new Object[1];
					parameters[0] = node;
				}
			
		}

		/**
		 * Status and parameters are set before the key, and a request is made only for the two
		 * channel node types.
		 */
		private void handleLoadPlayUrl(Node node){	
		
			setState(STAT_LOADNODELIST);
			parameters = new Object[1];
			parameters[0] = node;
			if (node.nodeType==Node.NODETYPE_CHANNELDATA || node.nodeType==Node.NODETYPE_CHANNEL){
				System.out.println("handleLoadPlayUrl 去取频道播放地址");
				Request.function = this;
				Request.setKey(Request.GET_PLAYURL);
			}	
		}
		
		/**
		 * progress must already be created by the caller; form keys are blocked, and Y = 320 - 80
		 * - 50 = 190. The option button is hidden and the right key relabelled cancel, matching
		 * the busy-state handling of the right soft key.
		 */
		private void showLoadPlayUrlProgress(){
			channelView.setPassableKey(false);
			progress.setLabel("载入中...");
			progress.setX(50);
			progress.setWidth(140);
			progress.setHeight(80);
			progress.setY(320 - progress.getHeight()  - 50);
			Image img_loading1 = (Image)Res.imageTable.get("loading1");
			Image img_loading2 = (Image)Res.imageTable.get("loading2");
			Image[] img = Until.RollImage(img_loading1,img_loading2);
			progress.setProgerssImg(img);
			progress.setProgType(Progress.PROGERESSTYPE_CRICLE);
			progress.setFontColor(255);
			ThreadManager.addTask(progress);
			channelView.addItem(progress);
			channelView.getLeftButton().setVisible(false);
			channelView.getRightButton().setLabel("取  消");
		}
		
		public void ActionkeyPressed(ViewEvent obj) {
		}

		/**
		 * 压送处理对像
		 */
	    public Object[] getParameters(){
	    	return parameters;
	    }
		public void stopProgress() {
			if(progress!=null){
				progress.stop();
				channelView.removeItem(progress);
				progress.clear();
			}
		}

	
		/**
		 * 异步请求的返回的源
		 */
		public void setResult(final Object obj) {
			if(obj!=null){
				stopProgress();
				if(obj instanceof com.model.Node){
					final Node node = (Node)obj;
					if(node.nodeType == Node.NODETYPE_PLAYURL && status==STAT_LOADNODELIST){	
						status = STAT_CHANNELDATA;
						System.out.println("ChannelScene 得到直播地址");
						channelView.setPassableKey(true);
						channelView.getLeftButton().setVisible(true);
						
						if(node.playUrl!=null && node.playUrl.trim().length()>0){
							playerScene =new PlayerScene();
							playerScene.preScene =this;
							playerScene.channelInfo = channelInfoScene;
							playerScene.setNode(node);
							playerScene.show();
							if(statItem !=null){
								statItem.stop();
							}

						}else {
							
							String retCode = node.retCode.trim();
							if(node.nodeList.size()>0){
								ProductSelectScene psScene =new ProductSelectScene();
								psScene.preScene = this;								
								psScene.preView = channelView;
								psScene.show();
								// The product list is set after the scene is shown.
								psScene.setProductList(node);
							}else if(node.desc!=null&&node.desc.trim().length()>0){
								MainMenuScene.showTips(channelView, node.desc, null, null, 3000);
							}else {
								String str = Res.getRetCodeString(retCode);
								MainMenuScene.showTips(channelView, str, null, null, 3000);
							}
						}
					}
				}else if(obj instanceof String []){
					// result[1] is the message text; the tip is shown on its own thread, which
					// sleeps 3000 ms and then clears it, so this callback returns at once.
					final String []result =(String [])obj;
					System.out.println("ChannelScene:"+(result.length>1?result[1]:null));
					channelView.setPassableKey(true);
					ButtonView exit = channelView.getRightButton();
					if(result!=null&&result.length>1&&result[1]!=null){
						new Thread(new Runnable() {
							public void run() {
								Dialog tip = MainMenuScene.createTips(channelView,result[1]);
								channelView.tips = tip;
								try {
									Thread.sleep(3000);
								} catch (Exception e) {
								}
								tip.clear();
							} 
						}).start();
					}
					
					// The right label, option button and indicator are restored only if a request
					// was pending; status returns to idle in every case.
					if(status==STAT_LOADNODELIST){
						if(exit!=null){
							exit.setLabel("返  回");
						}
						leftButton.setVisible(true);
						stopProgress();
					}
					setState(STAT_CHANNELDATA);
				}
			}
		}

		public void setStatus(String str) {
			
		}
		
		/**
		 * Pointer version of the key handler, without the Dialog branch. A String source is a
		 * tapped button's id, so a tap both selects and activates it: info opens channelInfoScene
		 * and play starts loading.
		 */
		public void ActionPointReleased(ViewEvent e) {
			if(e!=null){
				System.out.println(e.toString());
				View view = e.getView();
				System.out.println("ViewEvent.view"+view.getId() + view.getType() );
				Object obj = e.getSource();
				int keyCode = e.getKeyCode();
				
				//正忙时（例如联网查询）处理
				if(status == STAT_LOADNODELIST){
					if(keyCode == ViewEvent.KEY_SOFT_RIGHT){
						Request.setIntermit(true);
						back();
					}
					return;
				}
				
				if(obj!=null && keyCode== ViewEvent.KEY_FIRE){
					if(obj instanceof ButtonView){
						ButtonView button =(ButtonView)obj;
						if(button.getId().equals("favoriteCmd")){
							//收藏	
						  	parameters = new Object[2];
							parameters[0] = playNode;
							parameters[1] = "1";
							Request.setKey(Request.UPDATE_FAVORITE);
						}else{
							MainMenuScene.handleButtonView(this,button,"星河手机电视好看又好玩，快来注册吧！");
						}
					}else if(obj instanceof String ){
						if(obj.toString().equals(channelInfo.getId())){
							channelInfoScene.show();
							currentBut = 1;
						}else if(obj.toString().equals(channelPlay.getId())){	
							currentBut = 0;
							progress = new Progress();
							showLoadPlayUrlProgress();
							Node node = new Node();
							node.status =Node.STATUS_PLAYING;
							handleNodeAction(node);
						}
						// Runs for any String source, even one matching neither id, and redraws
						// the frame over the button that currentBut now selects.
						if (currentBut==1) {
							rect.setY(channelInfo.getY());
							rect.setX(channelInfo.getX());
							rect.setWidth(channelInfo.getWidth());
							rect.setHeight(channelInfo.getHeight());
							channelView.setCurrentSub(channelInfo);
							channelInfo.setFocus(false);
						}else {
							rect.setY(channelPlay.getY());
							rect.setX(channelPlay.getX());
							rect.setWidth(channelPlay.getWidth());
							rect.setHeight(channelPlay.getHeight());
							channelView.setCurrentSub(channelPlay);
							channelPlay.setFocus(false);
						}
					}
				}else{
					if(keyCode== ViewEvent.KEY_SOFT_RIGHT){
						if(leftButton !=null&&leftButton.isPopup()){
							leftButton.popin();
							return;
						}
						if(preScene!=null){
							preScene.show();
							if(preScene instanceof MainMenuScene){
								TheCanvas.setFlashView(null);
								channelView.setCurrentX(0);
								channelView.setCurrentY(0);
								channelView.setX(240);
								channelView.popin();
								ThreadManager.addTask(channelView);	
							}				
							channelView.clear();
							if(statItem != null ){
								statItem.stop();
							}
						}
					}
				}
			}else{
				System.out.println("ChannelScene: e is null");
			}
		}
}
