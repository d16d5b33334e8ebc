package com.bravotix;

import com.lorritra.TheCanvas;
import com.lorritra.view.item.ButtonView;
import com.lorritra.view.item.Dialog;
import com.lorritra.view.item.FormView;
import com.lorritra.view.item.ImageTextView;
import com.lorritra.view.item.Progress;
import com.lorritra.view.item.TitleView;
import com.lorritra.view.until.Until;
import com.lorritra.view.until.ViewEvent;
import com.lorritra.view.until.ViewManager;
import com.file.DownloadFile;
import com.file.DownloadManager;
import com.file.FileManager;
import com.file.FileOperatException;
import com.http.Request;
import com.model.BaseFunction;
import com.model.Node;
import com.zalroren.Res;
import com.thread.ThreadManager;

import javax.microedition.lcdui.Image;

/**
 * Request.function is set to this object before each request, so getParameters supplies that
 * request's arguments and setResult takes its reply.
 */
public class ProgInfoScene implements Scene,BaseFunction{

	
	/**
	 * 节目内容显示界面
	 * 
	 */

	private FormView ProgInfoView;
	
	/**
	 * Built as a copy of the shared "title" template view rather than shared with other scenes.
	 */
	private TitleView title;

	private ButtonView  playButton;
	private ButtonView  downloadButton;
	
	/**
	 * The left soft key holds the option menu filled by addCommandButton, and the right one reads
	 * "返  回" or, while loading, "取  消".
	 */
	private ButtonView leftButton;
	private ButtonView rightButton;



	private FormView foot;
	
	private ImageTextView textView;
	
	/**
	 * Scene shown by the right soft key; if it is null, that key only closes an open option menu.
	 */
	public Scene preScene;
	
	/**
	 * Replaced before each request: two elements (node, "1") for a favorite update, one element
	 * (the node) for a play-URL request.
	 */
	private Object[] parameters = null;
	
	/**
	 * 点播节目
	 */
	private Node playNode;
	
	/**
	 * Stays STAT_LOADNODELIST from the play or download press until back runs or setResult
	 * receives a play-URL node.
	 */
	private int status = STAT_CHANNELDATA;
	public final static int STAT_CHANNELDATA = 0;
	public final static int STAT_LOADNODELIST = 1;
	
	private PlayerScene playerScene;

	/**
	 * Null until play or download is pressed, and set back to null only by back; stopProgress and
	 * show tear it down but keep the reference.
	 */
	Progress progress;
	
	public ProgInfoScene() {

		TODO_OTHER = 0;
		TODO_SELECT_SAVE_DIR = 1;
		TODO_SELECT_DOWNLOAD_OR_NOT = 2;
		
		Image img = (Image)Res.imageTable.get("default");

		createProgInfoScene(img);
	}

	/**
	 * Relies on the ViewManager templates "title", "foot", "optionMenu" and "exit" being
	 * registered, and lays everything out for a fixed 240x320 screen.
	 */
	public void createProgInfoScene(Image img ) {

		TitleView tv  = (TitleView)ViewManager.getViewByName("title");
		FormView  fv = (FormView)ViewManager.getViewByName("foot");
		ButtonView leftbv =  (ButtonView)ViewManager.getViewByName("optionMenu");
		ButtonView rightbv = (ButtonView)ViewManager.getViewByName("exit");
		
		ProgInfoView = new FormView();
		ProgInfoView.setX( 0 );
		ProgInfoView.setY( 0 );
		ProgInfoView.setWidth( 240 );
		ProgInfoView.setHeight( 320 );
		ProgInfoView.setImg("bg");
		ProgInfoView.setImgType("CENTER");

		// 普通button
		 title = new TitleView();
		 // copytoView returns the filled view, so its result is cast and reassigned.
		 title  = (TitleView)tv.copytoView(title);
		 
		 //底部道具条
		 foot = new FormView();
		 foot = (FormView)fv.copytoView(foot);
		 foot.setFillBG(true);

		 playButton = new ButtonView();
		 playButton.setId("tovideo");
		 playButton.setImg("tovideo");
		 playButton.setImgType("CENTER");
		 // Each button is sized from its image, so the image named in setImg must exist in the
		 // resources.
		 playButton.setWidth(playButton.getImg().getWidth());
		 playButton.setHeight(playButton.getImg().getHeight());

		 downloadButton = new ButtonView();
		 downloadButton.setImg("todownload");
		 downloadButton.setId("todownload");
		 downloadButton.setImgType("CENTER");
		 downloadButton.setWidth(downloadButton.getImg().getWidth());
		 downloadButton.setHeight(downloadButton.getImg().getHeight());


		 textView = new  ImageTextView();
		 textView.setX(1);
		 // Placed 3px below the title and sized to stop 5px above the foot, e.g. title y 0 and
		 // height 30 with a foot 30 high give y 33 and height 320-30-33-5 = 252.
		 textView.setY(title.getY()+title.getHeight()+3);
		 textView.setWidth(238);
		 textView.setHeight((320-foot.getHeight()-textView.getY())-5);
		 textView.setFontColor(0);

		 // The text view gets focus and is made the current sub-view, so key presses reach it and
		 // the buttons inside it.
		 textView.setFocus(true);
		 textView.setFillBG(true);
		 
		 textView.addItem(playButton);
		 textView.addItem(downloadButton);
		
		leftButton  = new ButtonView();
		leftButton = (ButtonView)leftbv.copytoView(leftButton);
		// Clears menu items carried over from the template, so the menu holds only what
		// addCommandButton adds.
		leftButton.items.removeAllElements();
		
		leftButton.setButtonType(ButtonView.BUTTONTYPE_OPTION);
		leftButton.setVisible(true);
		leftButton.setBindKey(ButtonView.BINDKEY_LEFT);
		leftButton.setLabel("选  项");
		ProgInfoView.setLeftButton(leftButton);
		
		rightButton = new ButtonView();
		rightButton = (ButtonView)rightbv.copytoView(rightButton);
		rightButton.setVisible(true);
		rightButton.setBindKey(ButtonView.BINDKEY_RIGHT);
		rightButton.setLabel("返  回");
		ProgInfoView.setRightButton(rightButton);

		 ProgInfoView.addItem(title);
		 ProgInfoView.addItem(foot);
		 ProgInfoView.addItem(textView);
		 ProgInfoView.setCurrentSub(textView);

		 // Must come after setLeftButton, since addCommandButton returns early when the form has
		 // no left button.
		 addCommandButton();
		 ProgInfoView.setScene(this);
		 
		 // Keys pass through to the scene here; showLoadPlayUrlProgress turns this off and back or
		 // setResult turns it on again.
		 ProgInfoView.setPassableKey(true);
	}

	
	/**
	 * A null node leaves everything unchanged; any node that is not NODETYPE_PROG still replaces
	 * playNode with an empty Node but leaves the title and text as they were.
	 */
	public void setNodeList( Node node ){
		System.out.println("点播节目详细，设置node...");
		if(node == null){
			return;
		}
		
		playNode = new Node();
		
		if (node.nodeType == Node.NODETYPE_PROG) {
			playNode.isLive = false;
			playNode.name = node.name;
			playNode.id = node.id;
			playNode.icon = node.icon;
			playNode.desc = node.desc;
			playNode.fatherId = node.fatherId;
			playNode.nodeType = node.nodeType;
			System.out.println("playNode.id=" + playNode.id);
			title.setLabel("点播内容");

			// 显示节目信息
			
			StringBuffer buffer = new StringBuffer();
			// Each field becomes a labelled line only when it is non-blank, and the click count
			// only when it is positive.
			if (node.name != null && node.name.trim().length() > 0) {
				buffer.append("[标题]： ").append(node.name).append("\n");
			}
			if (node.director != null && node.director.trim().length() > 0) {
				buffer.append("[导演]： ").append(node.director).append("\n");
			}
			if (node.actors != null && node.actors.trim().length() > 0) {
				buffer.append("[主演]： ").append(node.actors).append("\n");
			}
			
			// The date label depends on whether actors were given: "[上市时间]" with actors, "[时间]"
			// without.
			if (node.date != null && node.date.trim().length() > 0) {
				if(node.actors!=null && node.actors.trim().length()>0){
					buffer.append("[上市时间]： ");
				}else{
					buffer.append("[时间]： ");
				}
				buffer.append( node.date).append("\n");
			}
			
			if (node.desc!=null && node.desc.trim().length()>0) {
				buffer.append("[内容]： ").append(node.desc).append("\n");
			}
			if (node.clickNum > 0) {
				buffer.append("[点击率]： ").append(node.clickNum).append("\n");
			}

			textView.setText(buffer.toString());
			// Adds an empty first line above the info text.
			textView.insertTxtLine("", 0);
			
			// 显示节目海报
			textView.removeImages();
			// Earlier images are removed first, so the poster is the icon URL when non-blank,
			// otherwise the built-in "default_list" image.
			if(playNode.icon!=null && playNode.icon.trim().length()>0){
				textView.addImageUrl(playNode.icon);
			}else{
				textView.addImage((Image)Res.imageTable.get("default_list"));
				System.out.println("无图片地址，采用默认图");
			}
		}
	}

	/**
	 * Any leftover progress overlay is removed first. The form starts at current x 240 with target
	 * x 0 before popout and is handed to ThreadManager, the reverse of the values used when
	 * leaving for MainMenuScene.
	 */
	public void show(){
		if(progress!=null){
			progress.stop();
			progress.clear();
			ProgInfoView.removeItem(progress);
		}
		if(this.ProgInfoView!=null){
			
			Request.function = this;
			this.ProgInfoView.setX(0);
			this.ProgInfoView.setCurrentX(240);
			this.ProgInfoView.setCurrentY(0);
	
		
			ProgInfoView.popout();
			ProgInfoView.setScene(this);
			rightButton.setLabel("返  回");
			ThreadManager.addTask(ProgInfoView);
			TheCanvas.setCurrentView( ProgInfoView );
		}
	}
	

	/**
	 * Appends the shared menu buttons by name. Only "favoriteCmd" is handled in this class; the
	 * others go to MainMenuScene.handleButtonView.
	 */
	public void addCommandButton() {

		if(ProgInfoView==null)
			return;
		ButtonView option = ProgInfoView.getLeftButton();
		if(option==null)
			return;
		ButtonView aboutButton = (ButtonView) ViewManager.getViewByName("about");
		option.addItem(aboutButton);
		
		ButtonView helpButton = (ButtonView) ViewManager.getViewByName("help");
		option.addItem(helpButton);
	
		ButtonView fileSystemButton = (ButtonView) ViewManager.getViewByName("fileSystem");
		option.addItem(fileSystemButton);
		ButtonView buyButton = (ButtonView) ViewManager.getViewByName("buy");
		option.addItem(buyButton);
		ButtonView commendButton = (ButtonView) ViewManager.getViewByName("commend");
		option.addItem(commendButton);
		
		ButtonView favoriteCmdButton = (ButtonView) ViewManager.getViewByName("favoriteCmd");
		option.addItem(favoriteCmdButton);

	}


	
	/**
	 * 设置视图状态
	 * 0: 显示内容 1: 读取点播地址
	 * @param state
	 */
	public void setState(int state){
		status = state;
	}
	
	/**
	 * Cancels a pending load: resets the status and keys, removes the overlay, restores both soft
	 * keys and makes this scene Request.function again.
	 */
	public void back(){
		setState(STAT_CHANNELDATA);
		ProgInfoView.setPassableKey(true);
		
		if(progress!=null){
			progress.stop();
			progress.clear();
			ProgInfoView.removeItem(progress);
		}
		Image img = null;
		ButtonView option = ProgInfoView.getLeftButton(); 
		ButtonView exit = ProgInfoView.getRightButton();
		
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
	 * Checks run in order: loading state, then dialogs, then the fire key, then the right soft
	 * key.
	 */
	public void ActionKeyReleased(ViewEvent e) {			
		if (e != null) {
			System.out.println(e.toString());
			int keyCode = e.getKeyCode();
			
			// While a play URL is loading, every key except the right soft key is ignored; that
			// key interrupts the request and restores the scene.
			if(status == STAT_LOADNODELIST){
				if(keyCode== ViewEvent.KEY_SOFT_RIGHT){
					// 中断当前请求
					Request.setIntermit( true );
					back();
				}
				return;
			}			
			
			if(e.getView()  instanceof Dialog){
				if(e.getKeyCode()==ViewEvent.KEY_SOFT_LEFT){
					if(todoType==TODO_SELECT_SAVE_DIR){
						todoType = TODO_OTHER;
						// The file explorer is shared through MainMenuScene and created on first
						// use.
						if( MainMenuScene.fileExplorer == null )
							MainMenuScene.fileExplorer = new FileExplorer();
						MainMenuScene.fileExplorer.preScene = this;
						MainMenuScene.fileExplorer.show();
						MainMenuScene.fileExplorer.openSelector( FileExplorer.STATE_DOWNLOAD_DIR );
					}else if(todoType==TODO_SELECT_DOWNLOAD_OR_NOT){
						todoType = TODO_OTHER;
						try 
						{
							// Retries the stored URL with second argument true, whereas the first
							// attempt in setResult passes false.
							new DownloadFile( downloadUrl, true );
						} 
						catch (FileOperatException e1) 
						{
							// 下载端有问题
							MainMenuScene.showTips( ProgInfoView, e1.getMessage(), "确定", null, 0 );
						}
					}
				}
				todoType = TODO_OTHER;
				if(ProgInfoView.tips!=null){
					ProgInfoView.tips.clear();
					ProgInfoView.tips = null;
				}
				return;
			}

			if( keyCode == ViewEvent.KEY_FIRE ){

				Object source = e.getSource();
				if (source != null && source instanceof ButtonView ) {

					ButtonView button = (ButtonView) source;

					System.out.println("button id=" + button.getId());

					// Adds the program to favorites by sending UPDATE_FAVORITE with parameters
					// (playNode, "1").
					if (button.getId().equals("favoriteCmd")) { 
						//加到收藏夹
						parameters = new Object[2];
						parameters[0] = playNode;
						parameters[1] = "1";
						Request.function = this;
						Request.setKey(Request.UPDATE_FAVORITE);
					}else if ( button.getId().equals(playButton.getId()) ){
						progress = new Progress() ;
						showLoadPlayUrlProgress();
						
						handleLoadPlayUrl( playNode,Node.SVRTYPE_MEADIA );
					}else if ( button.getId().equals(downloadButton.getId()) ){

						// Before downloading, the save directory must be set and exist; otherwise
						// the dialog's confirm key opens the directory selector.
						if( DownloadManager.saveDir == null || !FileManager.isExist( DownloadManager.saveDir ) )
						{
							todoType = TODO_SELECT_SAVE_DIR;
							MainMenuScene.showTips(ProgInfoView,"下载文件的存放目录不存在，是否马上设置 ？","确定","取消", 0);
							return;
						}

						// If getAvailable throws, availabel stays 0 and is treated as too little
						// space, leading to the same selector prompt.
						long availabel = 0;
						try {
							availabel = FileManager.getAvailable( DownloadManager.saveDir );
						} catch (Exception be) {							
						}
						// The limit is 10*1024*1024 = 10485760 bytes.
						if(availabel < 10 * 1024 * 1024){
							todoType = TODO_SELECT_SAVE_DIR;
							MainMenuScene.showTips(ProgInfoView,"下载目录可用空间已小于10MB！请重新设置路径","确定","取消", 0);
							return;
						}

						progress = new Progress() ;
						showLoadPlayUrlProgress();
						handleLoadPlayUrl( playNode,Node.SVRTYPE_DOWNLOAD );

					}else{
						// Other menu buttons are passed on with the program description.
						MainMenuScene.handleButtonView( this, button ,playNode.desc);
					}

				} else {
					// Fire on something other than a button counts as play.
					progress = new Progress() ;
					showLoadPlayUrlProgress();
					handleLoadPlayUrl( playNode,Node.SVRTYPE_MEADIA );
				}
			} else if (keyCode == ViewEvent.KEY_SOFT_RIGHT) {
				// 取消左弹出菜单
				if(leftButton!=null && leftButton.isPopup())
				{
					// Returns after closing the menu so the same key press does not also leave the
					// scene.
					leftButton.popin();
					return;
				}

				if (preScene != null) {
					System.out.println("ProgInfoScene to preScene.show");
					preScene.show();
					
					// Only when going back to MainMenuScene is the flash view cleared and this
					// form slid out to x 240.
					if(preScene instanceof MainMenuScene)
					{
						TheCanvas.setFlashView(null);
						ProgInfoView.setCurrentX(0);
						ProgInfoView.setCurrentY(0);
						ProgInfoView.setX(240);
						ProgInfoView.popin();
						ThreadManager.addTask(ProgInfoView);	
					}
				}
			} else if (keyCode == ViewEvent.KEY_DOWN || keyCode == ViewEvent.KEY_UP) {
				System.out.println("KEY_DOWN ");
			}
		} else {
			System.out.println("ProgInfo: e is null");
		}
	}
	
	/**
	 * Holds the service type of the last play-URL request, which decides in setResult whether the
	 * returned URL is played or downloaded.
	 */
	private byte requestType = 0;
	byte todoType;
	/**
	 * The URL kept for the download retry that a confirmed "file exists" dialog starts.
	 */
	String downloadUrl;
	final byte TODO_OTHER;
	final byte TODO_SELECT_SAVE_DIR;
	final byte TODO_SELECT_DOWNLOAD_OR_NOT;

	/**
	 * 获得服务资源URL
	 * 
	 */
	private void handleLoadPlayUrl( Node node, byte svrType ){
		
		// The status changes before the request so that key handling blocks other input while it
		// runs.
		setState(STAT_LOADNODELIST);
		
		node.SvrType = svrType;
		requestType = svrType;

		node.isLive = false;
		System.out.println("handleLoadPlayUrl :node.id="+node.id);
		parameters = new Object[1];
		parameters[0] = node;
		
		// A request is sent only for NODETYPE_PROG or NODETYPE_PROGINFO nodes; for any other type
		// the scene stays in the loading state until the right soft key calls back.
		if(node.nodeType == Node.NODETYPE_PROG || node.nodeType == Node.NODETYPE_PROGINFO ){
			System.out.println("handleLoadPlayUrl 去取频道播放地址");
			Request.function = this;
			Request.setKey( Request.GET_PLAYURL );
		}
	}
	
	/**
	 * progress must be non-null on entry. The overlay sits at x 50 and y 320-80-50 = 190, the left
	 * key is hidden and the right key relabelled as cancel.
	 */
	private void showLoadPlayUrlProgress(){
		ProgInfoView.setPassableKey(false);
		
		progress.setLabel("载入中...");
		progress.setX( 50 );
		progress.setWidth( 140 );
		progress.setHeight(80);
		progress.setY( 320-progress.getHeight()-50 );
		Image img_loading1 = (Image)Res.imageTable.get("loading1");
		Image img_loading2 = (Image)Res.imageTable.get("loading2");
		// The two loading frames become the image sequence for the circular progress animation.
		Image[] img = Until.RollImage(img_loading1,img_loading2);
		progress.setProgerssImg(img);
		progress.setProgType(Progress.PROGERESSTYPE_CRICLE);
		progress.setFontColor(0xff);
		
		ThreadManager.addTask(progress);
		
		ProgInfoView.addItem(progress);
		
		this.ProgInfoView.getLeftButton().setVisible(false);
		
		this.ProgInfoView.getRightButton().setLabel("取  消");
		
	}

	/**
	 * Pointer releases are handled exactly like key releases.
	 */
	public void ActionPointReleased(ViewEvent e) {
		if(e==null)
			return;
		System.out.println( "111"+e.toString() );
		ActionKeyReleased(e);
	}
	public void ActionkeyPressed(ViewEvent obj) {
		
	}

	public void close() {
		
	}

	/**
	 * Returns the array last built for a favorite or play-URL request.
	 */
	public Object[] getParameters() {
		return parameters;
	}

	public void open() {
		
	}

	public void setStatus(String str) {
		
	}

	
	
	/**
	 * 停止进度条 
	 * 
	 */

	public void stopProgress(){
		// Removes the overlay but keeps the reference, unlike back, which also sets progress to
		// null.
		if(progress!=null){
			progress.stop();
			
			ProgInfoView.removeItem( progress );
			progress.clear();
		}
		
	}
	
	/**
	 * Null replies are ignored, and only Node and String[] replies are handled.
	 */
	public void setResult(Object obj) {
		if ( obj == null ) {
			return;
		}
		if ( obj instanceof Node ) {
			stopProgress();
			rightButton.setLabel("返  回");
			/**
			 * 处理回播放地址
			 */

			Node node = ( Node ) obj;
			
			// A play-URL node is acted on only while loading, so a reply after back has reset the
			// status is dropped, though the overlay and label are still cleared.
			if( node.nodeType == Node.NODETYPE_PLAYURL && status == STAT_LOADNODELIST){
				status = STAT_CHANNELDATA;
				System.out.println("proginfoScene 得到直播地址");
				ProgInfoView.setPassableKey(true);
				ProgInfoView.getLeftButton().setVisible(true);
				if(requestType == Node.SVRTYPE_DOWNLOAD){
					if( node.playUrl != null && node.playUrl.trim().length() > 0 ){
						try 
						{
							System.out.println("............downloadUrl = " + node.playUrl);
							new DownloadFile( node.playUrl, false );
						} 
						catch (FileOperatException e) 
						{
							if( e.getType() == DownloadFile.FOE_TYPE_FILE_EXIST )
							{
								todoType = TODO_SELECT_DOWNLOAD_OR_NOT;
								downloadUrl = node.playUrl;
								MainMenuScene.showTips(ProgInfoView,e.getMessage(),"确定","取消", 0);
							}
							else
							{
								MainMenuScene.showTips(ProgInfoView,e.getMessage(),"确定",null, 0);
							}
								return;
						}
						MainMenuScene.showTips(ProgInfoView,"下载任务己添加至队列，如需查看请点击《本地文件》菜单项查看","确定",null, 0);
					}else{
						// With no URL, a non-empty nodeList opens product selection; otherwise the
						// node's desc, or the text for retCode, is shown for 3000 ms.
						String retCode = node.retCode.trim();
						if(node.nodeList.size() > 0){
							//多产品
							ProductSelectScene psScene = new ProductSelectScene();
							psScene.preScene= this;
							psScene.preView = ProgInfoView;
							psScene.show();
							psScene.setProductList(node);
						}else{
							//单产品 resultCode!=0,resultDesc
							if(node.desc != null && node.desc.trim().length() > 0){
								MainMenuScene.showTips(ProgInfoView,node.desc,null, null, 3000 );
							}else{
								String str = Res.getRetCodeString(retCode);
								MainMenuScene.showTips(ProgInfoView,str,null, null, 3000 );
							}
						}
					}
				}else{
					// For playback, a non-blank URL opens a new PlayerScene that returns here;
					// otherwise the same product or error handling as for downloads applies.
					if( node.playUrl != null && node.playUrl.trim().length() > 0 ){
						playerScene = new PlayerScene();
						playerScene.preScene = this;
						playerScene.setNode(node);
						playerScene.show();
					}else{
						String retCode = node.retCode.trim();
						if(node.nodeList.size() > 0){
							//多产品
							ProductSelectScene psScene = new ProductSelectScene();
							psScene.preScene= this;
							psScene.preView = ProgInfoView;
							psScene.show();
							psScene.setProductList(node);
						}else{
							//单产品 resultCode!=0,resultDesc
							if(node.desc != null && node.desc.trim().length() > 0){
								MainMenuScene.showTips(ProgInfoView,node.desc,null, null, 3000 );
							}else{
								String str = Res.getRetCodeString(retCode);
								MainMenuScene.showTips(ProgInfoView,str,null, null, 3000 );
							}
						}

					}
				}
			}
		}else if(obj instanceof String[]){
			// A String[] reply is a failure whose second element, when non-blank, replaces the
			// default "操作失败" message; the array needs at least two elements.
			String[] result = (String[])obj;
			String notice = "操作失败";
			if(result[1]!=null && result[1].trim().length()>0)
				notice = result[1];
			MainMenuScene.showTips(ProgInfoView,notice,null, null, 3000 );
			return;
		}
	}


}
