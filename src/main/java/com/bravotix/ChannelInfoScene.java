/*
 * Shows a channel's live program schedule and turns a row selection into a play, replay or booking
 * request. setNodeList fills the list from a channel Node's children and copies the channel's own
 * fields into playNode, which live-play and favourite requests send. Selecting a row shows a
 * loading progress and either requests a play URL at once or asks in a Dialog first; the dialog's
 * left key then sets the request key. Requests are issued by pointing Request.function at this
 * scene, with the arguments exposed through getParameters; setResult handles the replies. The
 * status field blocks normal key handling while a request is pending, and back() restores keys,
 * buttons and status.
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

/*
 * 频道节目单
 */
public class ChannelInfoScene implements Scene, BaseFunction{
	private FormView channelView; 		// 窗口界面
	private TitleView title;
	private ImageItem label;
	private ListView list;
	private ButtonView leftButton ;
	private ButtonView rightButton ;
	private FormView foot;
	public Scene preScene ;            // 父场景
	
	/**
	 * Holds either the node the request is about (one element) or playNode plus "1" for a
	 * favourite update; each selection replaces it.
	 */
	private Object[] parameters = null; // 请求参数
	
	/**
	 * Rebuilt on each setNodeList call with isLive set; a live selection requests with this
	 * channel node, not the selected child.
	 */
	private Node playNode; //重组后的播放Node	
	
	/**
	 * Only STAT_CHANNELDATA and STAT_LOADNODELIST are assigned in this class; STAT_LOADNODELIST
	 * means a request is in flight.
	 */
	private int status = STAT_CHANNELDATA;// 1 进入播放地址中 
	public final static int STAT_CHANNELDATA = 0;
	public final static int STAT_LOADNODELIST = 1;
	public final static int STAT_LOADPAGE = 2;
	

	private PlayerScene playerScene ;
	
	TickerView statItem;
	Progress progress ;
	
	public ChannelInfoScene(){
		TitleView tv = (TitleView) ViewManager.getViewByName("title");
		FormView fv = (FormView) ViewManager.getViewByName("foot"); 
		ButtonView leftbv = (ButtonView) ViewManager.getViewByName("optionMenu");
		ButtonView rightbv = (ButtonView) ViewManager.getViewByName("exit");		
		
		channelView = new FormView();
		channelView.setX(0);
		channelView.setY(0);
		channelView.setWidth(240);
		channelView.setHeight(320);
		channelView.setImg("bg");
		channelView.setImgType("CENTER");
		
		title = new TitleView();
		title = (TitleView) tv.copytoView(title);
		
		foot = new FormView();
		foot = (FormView) fv.copytoView(foot);
		foot.setFillBG(true);
		
		
		statItem = new TickerView();
		statItem.setWidth(238);
		// For a 16-pixel font the ticker is 21 high, sits at x (240-238)>>1 = 1 and ends where the
		// footer begins.
		statItem.setHeight(Res.UIFONT.getHeight() + 5);
		statItem.setX((240 - statItem.getWidth()) >> 1);
		statItem.setY(320 - foot.getHeight() - statItem.getHeight());
		statItem.setColor(0xEEEEFF);
		statItem.setFontColor(0xFF);
		statItem.setText("");
		channelView.addItem(statItem);
		
		label = new ImageItem();
		String str = "直 播 节 目 单";
		label.setLabel(str);
		label.setFontColor(0xFFFFFF);
		// The label is sized to its text and centred by halving the spare width.
		label.setWidth(Res.UIFONT.stringWidth(str));
		label.setHeight(Res.UIFONT.getHeight());
		label.setFillBG(false);
		label.setX((240 - label.getWidth()) >> 1);
		label.setY(title.getY() + title.getHeight() +3);
		
		leftButton = new ButtonView();
		leftButton = (ButtonView) leftbv.copytoView(leftButton);
		// The template's menu entries are dropped so that addCommandButton adds only this scene's
		// commands.
		leftButton.items.removeAllElements();
		leftButton.setButtonType(ButtonView.BUTTONTYPE_OPTION);
		leftButton.setVisible(true);
		leftButton.setBindKey(ButtonView.BINDKEY_LEFT);
		leftButton.setLabel("选  项");
		channelView.setLeftButton(leftButton);
				
		// 返回
		rightButton = new ButtonView();
		rightButton = (ButtonView) rightbv.copytoView(rightButton);
		rightButton.setVisible(true);
		rightButton.setBindKey(ButtonView.BINDKEY_RIGHT);
		rightButton.setLabel("返  回");
		channelView.setRightButton(rightButton);
		channelView.addItem(foot);
		// Must follow setLeftButton, since addCommandButton reads the left button from the form
		// and returns silently without one.
		addCommandButton();
		
		/*添加节目名称 ListView*/
		
		list = new ListView();
		list.setX(3);
		list.setY(label.getY() + label.getHeight());
		list.setWidth(234);
		// The list ends 5 pixels above the ticker, e.g. a 30-pixel footer, a 21-pixel ticker and y
		// 60 give 315-30-21-60 = 204.
		list.setHeight(315 - foot.getHeight() - statItem.getHeight() - list.getY());
		list.setFillBG(false);
		list.setListMode("UD");
		channelView.addItem(list);
		
		channelView.addItem(title); // 在此处加入，以防被中部东西遮盖
		channelView.addItem(label);
		channelView.setScene(this);
	}
	
	/**
	 * 设置节目列表
	 * @param node
	 */
	public void setNodeList(Node node){
		// node is dereferenced here, so it must not be null; a null or empty name falls back to
		// the default title.
		if(node.name != null && node.name.length() > 0){
			title.setLabel(node.name);
		}else{
			title.setLabel("手机电视");
		}
		
		playNode = new Node();
		playNode.isLive = true;
		playNode.name = node.name;
		playNode.id = node.id;
		playNode.icon = node.icon;
		playNode.desc = node.desc;
		playNode.fatherId = node.fatherId;
		playNode.nodeType = node.nodeType;
		
		// Clearing the rows and the ticker text makes a repeated call replace the schedule instead
		// of appending.
		list.items.removeAllElements();
		statItem.setText("");
		// Each child becomes one row. The label is "name start—end(state)" and the description is
		// the same text without the name. Status 1 means live, 2 means already played, and
		// anything else means not yet played. The ticker shows the last live child, if any.
		if(node != null && node.getNodeNum() > 0){
			StringBuffer buffer = new StringBuffer();
			for(int i=0; i<node.getNodeNum();i++){
				Node data = node.getNodeAt(i);
				buffer.setLength(0);
				buffer.append(data.name);
				buffer.append(" ");
				buffer.append(data.startTime);
				buffer.append("—");
				buffer.append(data.endTime);
				buffer.append("(");
				if(data.status == Node.STATUS_PLAYING){
					buffer.append("播放中");
					statItem.setText(data.startTime+"——"+data.endTime+"正在直播中："+data.name);
				}else if(data.status == Node.STATUS_PLAYED){
					buffer.append("己播放");
				}else{
					buffer.append("未播放");
				}
				buffer.append(")");
				ImageItem imgview = new ImageItem();
				imgview.setLabel(buffer.toString());
				buffer.setLength(0);
				buffer.append("   ");
				buffer.append(data.startTime);
				buffer.append("—");
				buffer.append(data.endTime);
				buffer.append("(");
				if(data.status == Node.STATUS_PLAYING){
					buffer.append("播放中");
				}else if(data.status == Node.STATUS_PLAYED){
					buffer.append("己播放");
				}else{
					buffer.append("未播放");
				}
				buffer.append(")");
				imgview.setDeskCribe(buffer.toString());
				System.out.println("直播节目:"+buffer.toString());
				imgview.setData(data);
				list.addItem(imgview);
			}
		}
		// Selection goes back to the first row for each new schedule.
		list.currentIndex = 0;
		list.setFocus(true);

	}

	/* (non-Javadoc)
	 * @see com.bravotix.Scene#show()
	 */
	public void show() {
		// Removes a progress left from an earlier request before the form is shown again.
		if(progress != null){
			progress.stop();
			progress.clear();
			channelView.removeItem(progress);
		}
		if (channelView != null) {
			// Pointing Request at this scene each time it is shown makes this scene the function
			// that requests issued from here go through.
			Request.function = this;
			channelView.setX(0);
			// Starting at x 240 with target 0 slides the form in from the right.
			channelView.setCurrentX(240);
			channelView.setCurrentY(0);
			channelView.popout();
			channelView.setScene(this);
			rightButton.setLabel("返  回");
			ThreadManager.addTask(channelView);
			
			TheCanvas.setCurrentView(channelView);
		}
		if(statItem != null){
			statItem.start();
		}
	}

	/**
	 * 向选项菜单添加命令按钮
	 * 
	 */
	public void addCommandButton() {
		// Adds six named shared buttons to the option menu; a missing form or left button leaves
		// the menu unchanged.
		if (channelView == null)
			return;

		ButtonView option = channelView.getLeftButton();
		if (option == null)
			return;

		// 关于
		ButtonView bv2 = (ButtonView) ViewManager.getViewByName("about");

		option.addItem(bv2);

		// 帮助
		ButtonView bv3 = (ButtonView) ViewManager.getViewByName("help");

		option.addItem(bv3);
		
		// 本地和缓存
		ButtonView bv7 = (ButtonView) ViewManager.getViewByName("fileSystem");
		option.addItem(bv7);
		
		ButtonView bv4 = (ButtonView) ViewManager.getViewByName("buy");
		option.addItem(bv4);

		ButtonView bv5 = (ButtonView) ViewManager.getViewByName("commend");
		option.addItem(bv5);
		
		ButtonView bv6 = (ButtonView) ViewManager.getViewByName("favoriteCmd");
		option.addItem(bv6);
	}


	public void setState(int state){
		this.status = state;
	}
	/**
	 * 回到频道数据状态并恢复按钮
	 * 
	 */
	public void back(){
		// Resetting to STAT_CHANNELDATA lets ActionKeyReleased handle keys normally again.
		setState(STAT_CHANNELDATA);
		channelView.setPassableKey(true); // 将键盘使用权放出
		if (progress != null){
			progress.stop();
			progress.clear();
			channelView.removeItem(progress);				
		}
		// Passing a null image clears any image set on the soft buttons.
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
		// Nulling progress makes later show and stopProgress calls skip it.
		progress = null;
	}
	
	public void ActionKeyReleased(ViewEvent e) {
		if (e != null) {
			System.out.println(e.toString());
			View view = e.getView();
			System.out.println("ViewEvent.view"+view.getId()+view.getType());
			Object obj = e.getSource(); // 事件源
			
			int keyCode = e.getKeyCode(); // 按键码


			// Dialog events come first. The left soft key confirms, using the node saved by
			// handleNodeAction: a played program asks for a replay URL, any other asks for a
			// booking, and both mark a request as pending. Any other key backs out through back().
			if(view instanceof Dialog){
				channelView.setPassableKey(true); // 将键盘使用权放出
				if (channelView.tips != null)
					channelView.tips.popin();
				if(keyCode == ViewEvent.KEY_SOFT_LEFT){
					Node node = (Node)parameters[0];
					if(node != null){
						if(node.status == Node.STATUS_PLAYED){ //己播放
							setState(this.STAT_LOADNODELIST);
							Request.function = this;
							Request.setKey(Request.GET_PLAYURL);
						}else{
							setState(this.STAT_LOADNODELIST);
							Request.function = this;
							Request.setKey(Request.GET_BOOKLIVERESULT);
						}
					}
				}else{
					back();
				}
				return;
			}
			
			// 直接退出
			if (status == this.STAT_LOADNODELIST) {	
				if (keyCode == ViewEvent.KEY_SOFT_RIGHT){ // 中断下载
					Request.setIntermit(true);
					back();
				}
				return;
			}			
			if (obj != null && keyCode == ViewEvent.KEY_FIRE) {
				if (obj instanceof Node) {					
					// progress must exist before showLoadPlayUrlProgress, which configures it.
					progress = new Progress();
					showLoadPlayUrlProgress();					
					Node selectNode = (Node) obj;		
					handleNodeAction(selectNode);
				} else if (obj instanceof ButtonView) {
					ButtonView button = (ButtonView) obj;
					// The favourite command sends the channel node, not a selected program.
					if(button.getId().equals("favoriteCmd")){
						parameters = new Object[2];
						parameters[0] = playNode;
						parameters[1] = "1";
						Request.setKey(Request.UPDATE_FAVORITE);
					}else{
						MainMenuScene.handleButtonView(this, (ButtonView) obj, 
													   "联通手机电视好看又好玩，快来注册吧！");
					}
				}
			}else{
				// An open option menu is closed first. Otherwise control returns to preScene,
				// sliding out only when that is the main menu, and the form is cleared and the
				// ticker stopped.
				if (keyCode == ViewEvent.KEY_SOFT_RIGHT) {	
					if(leftButton != null && leftButton.isPopup()){
						leftButton.popin();
						return ;
					}
					if (preScene != null){
						System.out.println("ChannelScene to preScene.show");
						preScene.show();
						if(preScene instanceof MainMenuScene){
							TheCanvas.setFlashView(null);
							channelView.setCurrentX(0);
							channelView.setCurrentY(0);
							channelView.setX(240);
							channelView.popin();
							// 动画
							ThreadManager.addTask(channelView);
						}
						channelView.clear(); //　全部清除,防止仍然存在
						if(statItem != null){
							statItem.stop(); // 停止滚动
						}
					}					
				}
				return ;
			}
		}else{
			System.out.println("ChannelScene: e is null");
		}
	}
	

	
	/**
	 * 处理节目请求点播
	 */
	private void handleNodeAction(Node node) {
	
		System.out.println("ChannelScene handleNodeAction 处理Node:"+node.id +" node.type="+node.nodeType +"node.name="+node.name +" node.status"+node.status);
		// A live program requests the play URL for the channel itself through playNode; played and
		// unplayed programs only open a confirmation dialog here.
		if (node.status == Node.STATUS_PLAYING) {
			// 直播
			playNode.isLive = true;
			handleLoadPlayUrl(playNode);
		} else if (node.status == Node.STATUS_PLAYED) {
			channelView.tips = MainMenuScene.createTips(channelView, "该节目己播完完成，是否回放?");
			Dialog dialog = channelView.tips;
			dialog.setLeftButtonStr("确定");
			dialog.setRightButtonStr("取消");
			parameters = new Object[1];
			parameters[0] = node;
			// The replay request then carries this child with isLive false.
			node.isLive = false;
		} else if (node.status == Node.STATUS_DEFULT) {// 未播放
			channelView.tips = MainMenuScene.createTips(channelView, "该节目还未播放，是否提前预约？");
			Dialog dialog = channelView.tips;
			dialog.setLeftButtonStr("确定");
			dialog.setRightButtonStr("取消");
			parameters = new Object[1];
			parameters[0] = node;
		}
	}
	
	/**
	 * 请求频道播放地址
	 * @param node
	 */
	private void handleLoadPlayUrl(Node node){
		// Status and parameters are set for any node, but a request is sent only for channel node
		// types; playNode carries the channel's own type.
		setState(this.STAT_LOADNODELIST);
		parameters = new Object[1];
		parameters[0] = node;
		if(node.nodeType == Node.NODETYPE_CHANNELDATA || 
		   node.nodeType == Node.NODETYPE_CHANNEL){
			System.out.println("handleLoadPlayUrl 去取频道播放地址");
			Request.function = this;
			Request.setKey(Request.GET_PLAYURL);
		}		
	}
	
    private void showLoadPlayUrlProgress(){
    	// Keys stay with the form while loading, so the right soft key reaches the pending-request
    	// branch.
    	channelView.setPassableKey(false);
    	progress.setLabel("载入中...");
		// x 50 with width 140 leaves 50 pixels on each side; y is 320-80-50 = 190.
		progress.setX(50);
		progress.setWidth(140);
		progress.setHeight(80);
		progress.setY(320 - progress.getHeight() - 50);
		Image img_loading1 = (Image)Res.imageTable.get("loading1");
		Image img_loading2 = (Image)Res.imageTable.get("loading2");
		Image[] img = Until.RollImage(img_loading1,img_loading2);
		progress.setProgerssImg(img);
		progress.setProgType(Progress.PROGERESSTYPE_CRICLE);
		progress.setFontColor(0xFF);
		ThreadManager.addTask(progress);
		channelView.addItem(progress);
		// The right button reads "cancel" because it interrupts the request in this state.
		channelView.getLeftButton().setVisible(false);
		channelView.getRightButton().setLabel("取  消");
    }

	public void ActionkeyPressed(ViewEvent obj) {
		
	}

	public void close() {
		
	}

	public Object[] getParameters() {
		return parameters;
	}
	
	/**
	 * Unlike back(), this leaves progress set and the buttons unchanged.
	 */
	public void stopProgress(){
		if(progress != null){
			progress.stop();
			channelView.removeItem(progress);
			progress.clear();
		}
	}

	public void open() {
		
	}

	/**
	 * 处理请求结果：有播放地址则播放，否则选择产品或提示
	 */
	public void setResult(Object obj) {
		// A null result is ignored. A Node result counts only if it is a play URL reply while a
		// request is pending.
		if(obj != null){
			stopProgress();
			if(obj instanceof Node){
				Node node = (Node)obj;
				if(node.nodeType == Node.NODETYPE_PLAYURL && status == STAT_LOADNODELIST){
					status = STAT_CHANNELDATA;
					System.out.println("ChannelScene 得到直播地址");				
					channelView.setPassableKey(true);
					channelView.getLeftButton().setVisible(true);
					
					// A non-blank URL opens the player. The player gets this scene's preScene, so
					// leaving it skips back past this schedule.
					if (node.playUrl != null && node.playUrl.trim().length()>0){
						playerScene = new PlayerScene();
						playerScene.preScene =  preScene; //注意是预定的preScene
						playerScene.channelInfo = this;
						playerScene.setNode(node);
						playerScene.show();
						if(statItem != null){
							statItem.stop();
						}
					}else{
						// retCode must be non-null here, since it is trimmed before any check.
						String retCode = node.retCode.trim();
						// With no URL, a product list opens product selection; otherwise a
						// 3-second tip shows the description or the text mapped from retCode.
						if(node.nodeList.size() > 0){	
							ProductSelectScene psScene = new ProductSelectScene();
							psScene.preScene = this;
							psScene.preView = this.channelView;
							psScene.show();
							psScene.setProductList(node);
						}else{
							if(node.desc != null && node.desc.trim().length()>0){
								MainMenuScene.showTips(channelView, node.desc, null, null, 3000);
							}else{
								String str = Res.getRetCodeString(retCode);
								MainMenuScene.showTips(channelView, str,null,null,3000);
							}		
						}						
					}
				}
			}else if(obj instanceof String[]){
				final String[] result = (String[])obj;
				System.out.println("ChannelScene:" + (result.length > 1 ? result[1] : null));
				channelView.setPassableKey(true);
				ButtonView exit = channelView.getRightButton();	
				if(result != null && result.length > 1 && result[1] != null){
					// The tip is cleared after 3 seconds on its own thread, so setResult returns
					// at once.
					new Thread(new Runnable(){
						public void run() {
							Dialog tip = MainMenuScene.createTips(channelView, result[1]);
							channelView.tips = tip;
							try {
								Thread.sleep(3000);
							} catch (Exception e) {

							}
							tip.clear();
						}
					}).start();
				}
				// Buttons and progress are restored only if a request was pending; the status
				// always ends as channel data.
				if(status == STAT_LOADNODELIST){
					if(exit !=null)
						exit.setLabel("返  回");
					leftButton.setVisible(true);
					stopProgress();
				}
				setState(this.STAT_CHANNELDATA);
			}
		}
	}

	public void setStatus(String str) {
		
	}

	public void ActionPointReleased(ViewEvent e) {
		ActionKeyReleased(e);
	}
}
