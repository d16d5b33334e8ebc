/*
 * Runs the main menu screen. init builds the screen's menus, the ad panel and the update prompt
 * from widgets looked up in ViewRegistry. The key handlers then either update the program
 * description, open option-menu scenes, or start an AppState request. A request sets state to 1
 * and records its argument in pendingParams. The reply comes back through onMessage, which opens
 * the matching scene. restoreScreen undoes the loading state when a request is cancelled. The
 * shared static screen means every instance and the static helpers work on the same widget tree.
 */
package unnamed;

import com.WonHot;

import javax.microedition.lcdui.Image;

/**
 * Registers itself as screen listener and as AppState.listener, so it receives both key events and
 * request results.
 */
public final class MainScreen implements SceneHandler,ActionListener,ActionListener2{
	/**
	 * Holds the argument of the request in flight, always a one-element array holding a Node; it
	 * is replaced on every new request.
	 */
	private Object[] pendingParams = null;
	/**
	 * Static, so init looks it up only once and handleMenuSelect can pass it to createExitDialog
	 * without an instance.
	 */
	private static Widget screen = null;   //主屏
	/**
	 * While 1, key input is ignored except key -7, which cancels the request.
	 */
	private int state = 0;	//1 表示正在等待异步请求的结果
	private ChannelList listHandler;
	private ChannelScene detailHandler;
	private SearchController searchHandler;
	private UserInfoScene favoriteHandler;
	/**
	 * Public and static, so one file browser is created lazily and reused across handleMenuSelect
	 * calls.
	 */
	public static FileBrowser fileSystemHandler;
    private ChannelController channelHandler;
    /**
     * Created fresh before each request and set back to null by restoreScreen, so it is non-null
     * only while loading.
     */
    private SpinnerScreen loadingView;
	private Panel discribeView; //节目描述
	private Panel adView;	//广告图片
	private ScrollText epgTitle; //底部节目标题
    private ChannelListWidget channelList;
    private Button optionMenu;  //设置主菜单
    private Button quitMenu;    //右软键退出主菜单

    public final Object[] getPendingParams() {
		return pendingParams;
	}
	
	/**
	 * Must run before release, onInput or the action handlers, because they dereference
	 * optionMenu, quitMenu and channelList set here.
	 */
	public final void init(){
		if (screen == null)	 
			screen=(Widget)ViewRegistry.get("epgMenu");
		
		//创建节目列表
		channelList=(ChannelListWidget)ViewRegistry.get("channellist");
		screen.setBackgroundColor(0xffffff);

		//广告图片容器
		adView=(Panel)ViewRegistry.get("adprise");
		if(adView!=null)
			adView.setFocusable(true);

		//描述节目图片
		discribeView=(Panel)ViewRegistry.get("discribe");
		//底部节目标题
		epgTitle=(ScrollText)ViewRegistry.get("epgtitle");

		//选项键定义
		Button tempMenu=(Button)ViewRegistry.get("optionMenu");
		
	    // A new button copies the bounds of the registered optionMenu template; the template
	    // itself is not added to the screen.
	    optionMenu = new Button();
		optionMenu.setX(tempMenu.getX());
		optionMenu.setY(tempMenu.getY());
		optionMenu.setWidth(tempMenu.getWidth());
		optionMenu.setHeight(tempMenu.getHeight());
		optionMenu.setSelected(false);
		optionMenu.setStyle(0);
		optionMenu.setMode(1);
		optionMenu.setText("选  项");
		optionMenu.setTextColor(0xffffff);
		
		//创建右键退出菜单
		 quitMenu = (Button)ViewRegistry.get("quit");
		quitMenu.setFocusable(false);
		
		//将左右和中间选择键定义对象加入主画面
		screen.add(optionMenu);
		// Focus is moved to channelList further down, so this first focus setting is temporary.
		screen.setFocusedChild(quitMenu);		 
		
		//创建主菜单
		if(optionMenu!=null){
			Button quitItem = new Button();
			quitItem.setMode(0);
			quitItem.setImageKey("bot_line");
			quitItem.setDrawMode("EXTEND");
			// The image loaded for "bot_line" on the first item is shared by all the other menu
			// items, so the key is loaded only once.
			Image image = quitItem.getImage();
			quitItem.setText("退    出");
			quitItem.setName("quit");
			// Unlike the items below, the quit item is not put in ViewRegistry.
			optionMenu.add(quitItem);

			Button aboutItem = new Button();
			aboutItem.setMode(0);
			aboutItem.setImage(image);
			aboutItem.setText("关    于");
			aboutItem.setName("about");
			optionMenu.add(aboutItem);
			ViewRegistry.put(aboutItem.getName(), aboutItem);

			Button helpItem = new Button();
			helpItem.setMode(0);
			helpItem.setImage(image);
			helpItem.setText("帮    助");
			helpItem.setName("help");
			optionMenu.add(helpItem);
			ViewRegistry.put(helpItem.getName(), helpItem);

			Button buyItem = new Button();
			buyItem.setMode(0);
			buyItem.setImage(image);
			buyItem.setText("订    购");
			buyItem.setName("buy");
			optionMenu.add(buyItem);
			ViewRegistry.put(buyItem.getName(), buyItem);

			Button commendItem = new Button();
			commendItem.setMode(0);
			commendItem.setImage(image);
			commendItem.setText("好友推荐");
			commendItem.setName("commend");
			optionMenu.add(commendItem);
			ViewRegistry.put(commendItem.getName(), commendItem);

			Button fileItem = new Button();
			fileItem.setName("fileSystem");
			fileItem.setMode(0);
			fileItem.setImage(image);
			fileItem.setText("本地文件");
			optionMenu.add(fileItem);
			ViewRegistry.put(fileItem.getName(), fileItem);

			//节目收藏只登记，不加入菜单
			Button favoriteItem = new Button();
			favoriteItem.setName("favoriteCmd");
			favoriteItem.setMode(0);
			favoriteItem.setImage(image);
			favoriteItem.setText("节目收藏");
			// Registered under "favoriteCmd" so it can be looked up by name, but it never appears
			// in optionMenu.
			ViewRegistry.put(favoriteItem.getName(), favoriteItem);
		}
		//广告图片处理
		if(adView!=null){
			// With no ads, the panel is removed and adView set to null, which later code treats as
			// "no ad area" and which turns off the focus switching in refreshFocus.
			if(AppData.ads.size()<=0)
			{		
				adView.setVisible(false);	
				screen.remove(adView);
				adView=null; //解放Panel
				ViewRegistry.remove("adprise");	
			}
			else
			{	
				TextLabel adl=(TextLabel)ViewRegistry.get("ADText");
				AdInfo ai = (AdInfo)AppData.ads.elementAt(0);
				// Only the first ad's text is shown here; the full list is handed to AdSlideTask
				// on selection.
				adl.setContent("公告:"+ai.text);
				
			    AppState.request(-1);
			    // The task receives this screen twice, once for each of the two listener roles the
			    // constructor takes.
			    new Thread(new DelayedDialogTask(this, ai, this)).start();				
			}
		}
		GameCanvas.setCurrent(screen);
			
		screen.setListener(this);	
		screen.setEnabled(true);
		screen.setFocusedChild(channelList);
		
		// Later AppState results, including those of the request above, are delivered to onMessage
		// on this screen.
		AppState.listener = this;
		if (WonHot.startScreen != null) {
			WonHot.startScreen.dispose();
			WonHot.startScreen = null;
		}
		
		TimeLabel time = (TimeLabel) ViewRegistry.get("time");
		// Removing and re-adding the time label places it after optionMenu and the other children
		// added above.
		screen.remove(time);
		screen.add(time);
		AppData ad=AppData.load();
		// A URL of one character or less after trimming is treated as no update.
		if(ad.updateUrl!=null&&ad.updateUrl.trim().length()>1)
		{

			System.out.println("升级地址：" + ad.updateUrl);
			//新版本提示
			Dialog widget = new Dialog();
			widget.setVisible(true);
			widget.setName("updatetip");
			widget.setConfirmText("确  认");
			AppData app2 = AppData.load();
			// With update level 2 the dialog has no cancel text, and key -7 on it exits the app in
			// onActionPressed.
			if (2 == app2.updateLevel) {
				widget.setText("您的客户端版本太旧，请升级");
			} else {
				widget.setText("检测到新的版本，是否需要升级?");
				widget.setCancelText("取  消");
			}
			widget.setMaxWidth(210);
			widget.setMaxHeight(290);
			// Centres the dialog on a 240x320 area; a dialog 210 wide gets x = (240-210)>>1 = 15.
			widget.setX((240 - widget.getWidth()) >> 1);
			widget.setY((320 - widget.getHeight()) >> 1);
			widget.setBackgroundColor(0xffffff);
			Widget temp = new Widget();
			temp.setWidth(widget.getWidth());
			// A scratch widget sized to the dialog bar is filled with the "bot_line" image, and
			// its rendered image becomes the bar background.
			temp.setHeight(widget.getBarHeight());
			temp.setImageKey("bot_line");
			temp.setFillMode(1);
			widget.setBarImage(temp.getImage());
			widget.setFocused(true);			
			this.screen.activeDialog = widget;
			widget.show();			
		}

	} 
    /**
     * Named "exittip" so the action handlers can tell it apart from "updatetip"; key -6 on any
     * dialog other than "updatetip" exits the app.
     */
    private static Widget createExitDialog(Widget parent)
	{
		Dialog widget = new Dialog();
		widget.setVisible(true);
		widget.setName("exittip");
		widget.setConfirmText("确  认");
		widget.setCancelText("取  消");
		widget.setText("是否退出手机电视应用程序?");
		widget.setMaxWidth(210);
		widget.setMaxHeight(290);
		widget.setX((240 - widget.getWidth()) >> 1);
		widget.setY((320 - widget.getHeight()) >> 1);
		widget.setBackgroundColor(0xffffff);
		Widget temp = new Widget();
		temp.setWidth(widget.getWidth());
		temp.setHeight(widget.getBarHeight());
		temp.setImageKey("bot_line");
		temp.setFillMode(1);
		widget.setBarImage(temp.getImage());
		widget.setFocused(true);
		parent.activeDialog=widget;
		widget.show();
		return widget;
	}
	/**
	 * Expects loadingView to be assigned first, since it is dereferenced at once. It disables the
	 * screen so the main widgets stop reacting. With height 80 the spinner sits at y = 320-80-50 =
	 * 190.
	 */
	private void showLoading() 
	{	
		
		this.screen.setEnabled(false);
		loadingView.setText("载入中...");
		loadingView.setX(50);
		loadingView.setWidth(140);
		loadingView.setHeight(80);

		loadingView.setY((320 - loadingView.getHeight()) - 50);
		Image[] images = ImageUtils.buildImageFrames( (Image) ImageCache.images.get("loading1"),(Image) ImageCache.images.get("loading2"));
        loadingView.setFrames(images);
        loadingView.setFrameStep(1);
        loadingView.setTextColor(255);
		DisplayManager.addAnimation(loadingView);
		this.screen.add(loadingView);
		// The option menu is hidden and the quit button relabelled as cancel; restoreScreen and
		// onMessage undo both.
		optionMenu.setVisible(false);
		quitMenu.setText("取  消");
	}


	/**
	 * Calls restoreScreen, so init must have run first or optionMenu is null.
	 */
	public final void release(){
		restoreScreen();	
		listHandler = null;		
		detailHandler = null;
		if (WonHot.startScreen != null)
			WonHot.startScreen.dispose();	

	}
	/**
	 * Undoes showLoading, resets state to 0, and makes this screen current again with itself as
	 * listener. The sub-scenes opened from here may have replaced these.
	 */
	private void restoreScreen(){
		screen.setEnabled(true);
		state = 0;
		
		if(this.loadingView != null)
		{
			this.loadingView.stop();
			this.loadingView.close();
			screen.remove(this.loadingView);						
		}		  

		
		if(adView!=null)
		{			
			// The ad panel is shown again only while at least one ad exists.
			if(AppData.ads.size()<=0)
			{	
				adView.setVisible(false);
			}
			else
			{
				adView.setVisible(true);  
			}
		}
		optionMenu.setVisible(true);
		optionMenu.setSelected(false);
		quitMenu.setSelected(false);
		quitMenu.setText("退  出");
		quitMenu.setVisible(true);
        
		this.screen.setListener(this);
		AppState.listener = this;
		GameCanvas.setCurrent(this.screen);

		this.loadingView = null;		
	}
	/**
	 * Any non-null result re-enables the screen and restores the menus. Only a Node that arrives
	 * while state is 1 is acted on, so a late reply after cancellation is dropped. Node type picks
	 * the scene: a type 1 "favorite" node opens the favorites scene, types 0 and 1 reuse one
	 * ChannelList, and types 2 and 3 build a new controller or scene each time.
	 */
	public final void onMessage(Object obj){
		if (obj != null) {			
			if(quitMenu!=null)
				quitMenu.setText("退  出");
			if(optionMenu!=null)
					optionMenu.setVisible(true);
			
			screen.setEnabled(true);
			if (obj instanceof Node) {	
				if(loadingView!=null)
				{
					loadingView.stop();
					screen.remove(loadingView);
					loadingView.close();
				}
				if(state==1)
				{	//处理请求
					state = 0;
					// state is cleared before the scene is opened, so keys on this screen work
					// again once the scene returns.
					Node result = (Node) obj;					
					//是否为收藏夹
					if(result.type==1&&result.code.equals("favorite")){
						//处理收藏的返回数据
						favoriteHandler = new UserInfoScene();
						favoriteHandler.handler = this;
						favoriteHandler.show();
						System.out.println("获到到收藏夹信息!!!!!");
						if(result.type==1&&result.code.equals("favorite")){
							if(favoriteHandler.favorites==null){
								favoriteHandler.favorites = new FavoriteList();
							}
							favoriteHandler.screen.setEnabled(true);
							// The favorites list is emptied before filling, so repeated requests
							// replace rather than append the items, and the selection resets to
							// the first entry.
							favoriteHandler.favorites.items.removeAllElements();
							NodeConverter.fill(result, favoriteHandler.favorites);
							favoriteHandler.favorites.selectedIndex = 0;
						}
					}else if(result.type == 1){
						// The channel list handler is created once and kept, getting a new node on
						// each result.
						if (listHandler == null) {
							listHandler = new ChannelList();
						}
						listHandler.handler = this;
						listHandler.setNode(result);
						listHandler.show();
					}else if(result.type == 0){
						if (listHandler == null) {
							listHandler = new ChannelList();
						}
						listHandler.handler = this;
						listHandler.setNode(result);
						listHandler.show();
					}else if(result.type == 2){
						channelHandler = new ChannelController();
						channelHandler.handler = this;
						channelHandler.setNode(result);
						channelHandler.show();						
					}else if(result.type == 3){
						detailHandler = new ChannelScene();
						detailHandler.handler = this;
						detailHandler.setNode(result);
						detailHandler.show();
					}
				}
			}
		} else {
			System.out.println("get null");
		}
	}

	
	public final void onStatus(String msg){

	}
	

	/**
	 * Key -7 marks quitMenu as pressed even when the rest of the input is ignored; the action
	 * handlers clear it.
	 */
	public final void onInput(MessageEvent event){
		int type; 		
		if (event != null) {
				Object data = event.getData();				
				type = event.getKey();
				if(event.getKey()==-7&&quitMenu!=null)
					quitMenu.pressed = true;
		
				//忽略掉所有的键盘事件，避免误操作。
				if(state==1)
					return ;
				// An open dialog or option menu takes the input, so the description panel is left
				// as it is.
				if(screen.activeDialog!=null&&screen.activeDialog.isVisible()){
					return;
				}
				if(screen.getOpenMenu()!=null&&screen.getOpenMenu().isOpen()){
					return;
				}
				// Keys 2 or 5 on the first list entry, and keys 1 or 6 on the entry at
				// ChannelListWidget.IndexValue, hide the description. In the action handlers these
				// same cases move focus to the ad panel.
				if(type==2||type==5)
				{//隐藏节目描述
					if(channelList.getCurrentIndex()== 0)
					{
						if(data != null && data instanceof ImageMenuItem){
							if(discribeView!=null)
								discribeView.setVisible(false);
							return;
						}
					}
					
				}	
				if(type==1||type==6)
				{//隐藏节目描述
					if(channelList.getCurrentIndex()== ChannelListWidget.IndexValue)
					{
						if(data != null && data instanceof ImageMenuItem ){
							if(discribeView!=null)
								discribeView.setVisible(false);
						}
					}
					
				}		
		}		
	}
	
	/**
	 * Toggles focus between the ad panel and the channel list and shows the description only while
	 * the list has focus. Moving to the ads needs the panel to be visible; moving back does not.
	 */
	private void refreshFocus(){
		if(adView!=null&&screen.getFocusedChild().getName().equals(adView.getName()))
		{					
			screen.setFocusedChild(channelList);
			channelList.setFocused(true);
		   	discribeView.setVisible(true);
		   	adView.setFocused(false);
		}	
	 	else if(adView!=null&&adView.isVisible()&&screen.getFocusedChild().getName().equals(channelList.getName())){	

			screen.setFocusedChild(adView);
			channelList.setFocused(false);
		   	discribeView.setVisible(false);
		   	adView.setFocused(true);
		}	 		
		
	}
	
	/**
	 * Checks run in a fixed order. Key -7 first closes an open option menu. Next, an open dialog
	 * takes the key, with -6 confirming and -7 cancelling. During a request only -7 does anything,
	 * and it cancels. Only then is key 8 dispatched on the event data's class.
	 */
	public final void onActionPressed(final MessageEvent event){		
		if(event!=null)
		{//处理提交事件 
			System.out.println(event.toString());
			if(event.getKey()==-7)
			{
				if(quitMenu!=null)
					quitMenu.pressed = false;
				
				if(optionMenu!=null&&optionMenu.isOpen())
				{
					optionMenu.closeMenu();
					return;
				}
			}	
			// Every key on an open dialog ends here, so nothing underneath reacts while a dialog
			// is visible.
			if(screen.activeDialog!=null&&screen.activeDialog.isVisible()){					
				if(event.getKey()==-6)
				{
					// Confirming the update prompt closes it before the upgrade starts; confirming
					// any other dialog exits.
					if(screen.activeDialog.getName().equals("updatetip"))
					{
						screen.activeDialog.close();
						WonHot.startUpgrade();
					}
					else
					{
						WonHot.exitApp();	
					}
				}
				else if(event.getKey()==-7)
				{
					if(screen.activeDialog.getName().equals("updatetip"))
					{
						AppData ad=AppData.load();
						if(2==ad.updateLevel)
						{//强制退出应用
							WonHot.exitApp();
							return;
						}
					}
					screen.activeDialog.close();
				}
				return;
			}			
			
			Widget temp=event.getSource();
			Object obj=event.getData();
			int type=event.getKey();
			
			if(state==1)
			{						
				if(type==-7)
				{
					// Marks the request cancelled in AppState and restores the screen; the reply
					// is then ignored by onMessage because state is back to 0.
					AppState.setCancelled(true);
					restoreScreen();
				}
				return;
			}

			
			if(obj != null&&type==8)
			{//处理按钮
				//显示加载动画
				if(obj instanceof Node)
				{					
					// A new spinner is created before showLoading, which needs it, and before
					// showPage sets state to 1.
					this.loadingView = new SpinnerScreen();
					this.showLoading();
					Node node = (Node)obj;		
					showPage(node);
					return;
				}
				else if(obj instanceof Button)
				{
					handleMenuSelect(this, (Button)obj,"星河手机电视好看又好玩，快来注册吧！");
					return;
				}
				else if(obj instanceof String)
				{
					if(obj.toString().equals("search"))
					{
						if(adView!=null)
							adView.setVisible(false);	
						searchHandler = new SearchController();
						searchHandler.handler = this;
						searchHandler.show();	
					}
					else if(obj.toString().equals("userSpace"))
					{
						if(adView!=null)
							adView.setVisible(false);
						
						// The favorites request is sent with code 14, and the matching "favorite"
						// node is stored as its argument for onMessage to recognise.
						state = 1;
						this.loadingView = new SpinnerScreen();
						this.showLoading();
						AppState.request(14);

						Node favorite = new Node();
						favorite.type = 1;
						favorite.name = "收藏夹";
						favorite.code = "favorite";
						pendingParams = new Object[1];
						pendingParams[0] = favorite;
					}
					return;
				}
			}
			else if(type == -7)
			{
				// The exit prompt appears only when the source widget has no parent.
				if(temp!=null&&temp.getParent()==null)
				{
					MainScreen.createExitDialog(screen);
				}
			}
			else if(type==1||type==6)
			{
				// At the list's first entry these keys move focus between the list and the ads
				// instead of updating the description.
				if(channelList.getCurrentIndex()== 0)
				{//刷新焦点
					refreshFocus();
				}
				else
				{//提供应用程序的描述
					if(discribeView!=null&&screen.getFocusedChild().getName().equals(channelList.getName()))
					{
						discribeView.setVisible(true);
					}	
										
					// The selected item's title, description and image fill the bottom title,
					// "discText" and "discImg".
					if(obj != null && obj instanceof ImageMenuItem){
						ImageMenuItem item = (ImageMenuItem)obj;
						this.epgTitle.setText(item.getTitle());
						TextLabel title = (TextLabel)ViewRegistry.get("discText");
						title.setContent(item.getDescription());
						Panel image = (Panel)ViewRegistry.get("discImg");
						image.setImage(item.getImage());						
					}
					
				}
			}		 
			else if(type==2||type==5)
			{
				if(channelList.getCurrentIndex() == ChannelListWidget.IndexValue)
				{//刷新焦点
					refreshFocus();
				}
				else
				{//提供应用程序的描述					
					
					if(discribeView!=null&&screen.getFocusedChild().getName().equals(channelList.getName()))
					{
						discribeView.setVisible(true);
					}
					if(obj != null && obj instanceof ImageMenuItem){
						ImageMenuItem item = (ImageMenuItem)obj;
						this.epgTitle.setText(item.getTitle());
						TextLabel title = (TextLabel)ViewRegistry.get("discText");
						title.setContent(item.getDescription());
						Panel image = (Panel)ViewRegistry.get("discImg");
						image.setImage(item.getImage());						
					}
					
				}	
			}
			// Key 8 while the ad panel is focused and visible starts a slideshow over all ads.
			if(type==8&&adView!=null&&
					screen.getFocusedChild().getName().equals(adView.getName()))
			{   
				if(adView.isVisible())
				{
					AdSlideTask ast = new AdSlideTask();
					ast.handler = this;
					ast.setAds(AppData.ads);
					ast.start();
				}
			}		
		}		
	}
	/**
	 * Request codes by node type: 0 and 1 use 8, 2 uses 11, 3 uses 9. For example, a type 2 node
	 * sets state 1, stores the node in pendingParams and calls AppState.request(11).
	 */
	private void showPage(Node node){
		state = 1;
		pendingParams = new Object[1];
		pendingParams[0] = node;
		if(adView!=null)
			adView.setVisible(false);
		AppState.listener = this;
		if (node.type == 0)
			AppState.request(8);
		else if (node.type == 1)
			AppState.request(8);
		else if (node.type == 2)
			AppState.request(11);
		else if (node.type == 3)
			AppState.request(9);
		
	}
	
	/**
	 * Static, so other scenes can reuse the option menu. The scene it opens gets s as its handler,
	 * and the name of the chosen button selects the action. param is used only by "commend", as
	 * the recommendation message. A name with no match does nothing.
	 */
	public static void handleMenuSelect(final SceneHandler s, final Button temp, Object param){
		if(temp.getName().equals("help")){
			HelpDialog hd=new HelpDialog("帮  助",
					"－操作－\n"
					+"操控：界面内被放大或带选择框的图标为当前停留的控制按钮\n"
					+"左方向键：翻页或减小音量\n"
					+"右方向键：翻页或增大音量\n"
					+"上方向键：向上移动，向下拉动界面\n"
					+"下方向键：向下移动，向上拉动界面\n"
					+"左软键：控制相应屏幕左下角按键，比如选项，确定，打开等\n"
					+"右软键：控制相应屏幕右下角按键，比如退出，返回，取消等\n"); 
			hd.handler = s;
			hd.show();	
		}else if(temp.getName().equals("about")){

			HelpDialog hd=new HelpDialog("关  于",
					"关于手机电视 \n \n 警告：本产品受中华人民共和国版权法及国际版权条约和其他知识产权法及条约的保护。用户仅获得本软件产品的使用权。\n版本:01.00"); 
			hd.handler = s;
			hd.show();	

		}else if(temp.getName().equals("buy")){

			OrderScreen m=new OrderScreen();
			m.handler = s;
			m.show();
			m.refresh();
		}else if(temp.getName().equals("quit")){
			// Uses the static main screen as dialog parent whichever handler s is.
			MainScreen.createExitDialog(screen);
		}
		else if(temp.getName().equals("commend")){

			RecommendScene m = new RecommendScene();
			m.setMessage(param.toString());
			m.handler = s;
			m.show();			
		}
		else if(temp.getName().equals("fileSystem")){
			// The browser is created on first use and reused afterwards, with its handler replaced
			// each time.
			if(fileSystemHandler == null) {
				fileSystemHandler = new FileBrowser();
			}
			fileSystemHandler.handler = s;
			fileSystemHandler.show();
		}
	}
	/**
	 * Puts the loaded ad image into the "ADImg" panel, stretched with the "EXTEND" draw mode.
	 */
	public final void onAdImageLoaded(AdListener listener, Image image) {
		Widget panel=(Panel)ViewRegistry.get("ADImg");
		panel.setImage(image);
		panel.setDrawMode("EXTEND");
	}

	
	/**
	 * Builds the same centred dialog with bar image as the update and exit prompts, named
	 * "userinfotip", with three spaces before the text. It becomes the given widget's active
	 * dialog.
	 */
	public static Dialog createUserInfoTip(Widget widget, String str){
		Dialog p=new Dialog();
		p.setVisible(true);
		p.setName("userinfotip");
		p.setText("   "+str);
		p.setMaxWidth(210);
		p.setMaxHeight(290);
		p.setX((240-p.getWidth())>>1);
		p.setY((320-p.getHeight())>>1);
		p.setBackgroundColor(0xffffff);
		Widget temp=new Widget();
		temp.setWidth(p.getWidth());
		temp.setHeight(p.getBarHeight());
		temp.setImageKey("bot_line");
		temp.setFillMode(1);
		p.setBarImage(temp.getImage());
		p.setFocused(true);
		widget.activeDialog=p;
		p.show();
		return p;
	}

	public final void onPause(){

	}

	/**
	 * Starts a ResultTask on its own thread with the given widget, messages, command and delay,
	 * and returns at once.
	 */
	public static void startBackgroundTask(Widget widget,String msg1, String msg2,String cmd, long delay) {
		new Thread(new ResultTask(msg1, widget,msg2,cmd,delay)).start();

	}
	
	/**
	 * Follows the same order as onActionPressed. It also updates the description from the source
	 * widget when its type is 7. Ads are started by a release on the ad panel or its "ADImg" or
	 * "ADText" children rather than by panel focus.
	 */
	public final void onActionReleased(final MessageEvent event){		
		
		System.out.println("ActionPointReleased");
		if(event!=null)
		{//处理提交事件 
			System.out.println(event.toString());
			if(event.getKey()==-7)
			{
				if(quitMenu!=null)
					quitMenu.pressed = false;
				
				if(optionMenu!=null&&optionMenu.isOpen())
				{
					optionMenu.closeMenu();
					return;
				}
			}	
			if(screen.activeDialog!=null&&screen.activeDialog.isVisible()){					
				if(event.getKey()==-6)
				{
					if(screen.activeDialog.getName().equals("updatetip"))
					{
						screen.activeDialog.close();
						WonHot.startUpgrade();
					}
					else
					{
						WonHot.exitApp();	
					}
				}
				else if(event.getKey()==-7)
				{
					if(screen.activeDialog.getName().equals("updatetip"))
					{
						AppData ad=AppData.load();
						if(2==ad.updateLevel)
						{//强制退出应用
							WonHot.exitApp();
							return;
						}
					}
					screen.activeDialog.close();
				}
				return;
			}				
			
			Widget temp=event.getSource();
			Object obj=event.getData();
			int type=event.getKey();
			
			if(state==1)
			{						
				if(type==-7)
				{
					AppState.setCancelled(true);
					restoreScreen();					
				}
				return;
			}
			
			// Widget type 7 is cast to ImageMenuItem here, so its title, description and image go
			// to the bottom panels.
			if(temp!=null&&temp.getType()==7)
			{
				ImageMenuItem item = (ImageMenuItem)temp;	
				this.epgTitle.setText(item.getTitle());
				TextLabel title = (TextLabel)ViewRegistry.get("discText");
				title.setContent(item.getDescription());
				Panel image = (Panel)ViewRegistry.get("discImg");
				image.setImage(item.getImage());						
			}
			
			if(obj != null&&type==8)
			{//处理按钮

				//显示加载动画
				if(obj instanceof Node)
				{					
					this.loadingView = new SpinnerScreen();
					this.showLoading();
					Node node = (Node)obj;		
					showPage(node);							
					// After the request is started, the description panel is shown again if the
					// list still has focus.
					if(discribeView!=null&&screen.getFocusedChild().getName().equals(channelList.getName()))
					{
						discribeView.setVisible(true);
					}
					return;
				}
				else if(obj instanceof Button)
				{
					handleMenuSelect(this, (Button)obj,"星河手机电视好看又好玩，快来注册吧！");
					return;
				}
				else if(obj instanceof String)
				{
					if(obj.toString().equals("search"))
					{
						if(adView!=null)
							adView.setVisible(false);	
						searchHandler = new SearchController();
						searchHandler.handler = this;
						searchHandler.show();	
					}
					else if(obj.toString().equals("userSpace"))
					{
						if(adView!=null)
							adView.setVisible(false);
						
						state = 1;
						this.loadingView = new SpinnerScreen();
						this.showLoading();
						AppState.request(14);

						Node favorite = new Node();
						favorite.type = 1;
						favorite.name = "收藏夹";
						favorite.code = "favorite";
						pendingParams = new Object[1];
						pendingParams[0] = favorite;
					}
					// After a "search" or "userSpace" key, the source widget is cast to
					// ImageMenuItem to refresh the description.
					if(temp!=null)
					{
						ImageMenuItem item = (ImageMenuItem)temp;	
						this.epgTitle.setText(item.getTitle());
						TextLabel title = (TextLabel)ViewRegistry.get("discText");
						title.setContent(item.getDescription());
						Panel image = (Panel)ViewRegistry.get("discImg");
						image.setImage(item.getImage());						
					}
					return;
				}
				
			}
			else if(type == -7)
			{
				if(temp!=null&&temp.getParent()==null)
				{
					MainScreen.createExitDialog(screen);
				}
			}
			if(type==8&&adView!=null&&adView.isVisible()&&temp!=null&&
					(temp.getName().equals(adView.getName())||
							temp.getName().equals("ADImg")||temp.getName().equals("ADText")))
			{   

					AdSlideTask ast = new AdSlideTask();
					ast.handler = this;
					ast.setAds(AppData.ads);
					ast.start();

			}		
		}		
	
	}

	/**
	 * Static accessor so code outside this class can reach the private ad panel; it returns null
	 * once init has removed the panel for lack of ads.
	 */
	static Panel getAdView(MainScreen mainScreen) {
		return mainScreen.adView;
	}
}
