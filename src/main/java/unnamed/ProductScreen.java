/*
 * Builds an ordering screen with two tabs: recommended products not yet ordered and products
 * already ordered, each a ListView of ImageTextItems tagged with their Product. The state field
 * drives the flow. reload shows a loading indicator and starts a SplashDelayTask, and handleData
 * in state 0 fills both lists from the received Product tree and moves to state 2. In state 2 the
 * -6 key stores the selected product and an action code in result, which getArgs returns, sets
 * state 1 and calls NetworkWorker.requestCommand(5). handleData then shows the reply text on a
 * worker thread, and reloads when quota is 0.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ProductScreen implements ViewListener, Scene {
	
	private PopupPanel mainPanel;
	private ScrollingLabel titleBar;
	private PopupPanel footer;
	private MenuItem exitButton;
	private TabBar tabs;
	/**
	 * Target of the close key when no request is pending; it must be set before that key arrives,
	 * since handleEvent calls its show directly.
	 */
	public ViewListener currentScreen;
	
	private int state = 0;//0是加载产品数据，1是提交订购或退订；2是在等待用户操作；
	private PopupPanel subscribedPanel;
	private PopupPanel commendPanel;
	private ListView subscribedList;
	private ListView commendList;
	private LoadingIndicator loadingView;

	/**
	 * Pending request: element 0 is the chosen Product, element 1 is "2" for an item from the
	 * ordered list or "1" for one from the recommended list; handleData sets it back to null after
	 * a reply.
	 */
	private Object[] result = null;
	
	/**
	 * Lays out a fixed 320 by 240 panel: title, footer and exit button come from SceneRegistry
	 * templates via copyTo, with this screen's own text set afterwards.
	 */
	public ProductScreen() {
		this.mainPanel = new PopupPanel();
		mainPanel.setX(0);
		mainPanel.setY(0);
		mainPanel.setHeight(240);
		mainPanel.setWidth(320);
		mainPanel.setImageByName("bg");
		mainPanel.setAlignmentFromString("CENTER");
		
		ScrollingLabel titleNode = (ScrollingLabel)SceneRegistry.getScene("title");
		titleBar = new ScrollingLabel();
		titleBar = (ScrollingLabel)titleNode.copyTo(titleBar);
		titleBar.setText("订  购");
		
		PopupPanel footNode = (PopupPanel)SceneRegistry.getScene("foot");
		footer = new PopupPanel();
		footer = (PopupPanel)footNode.copyTo(footer);
		footer.active = false;
		footNode.active = false;
		MenuItem exitNode = (MenuItem)SceneRegistry.getScene("exit");
		exitButton = new MenuItem();
		exitButton = (MenuItem) exitNode.copyTo(exitButton);
		exitButton.setText("返  回");
		
		tabs = new TabBar();
		tabs.setId("subTab");
		tabs.setX(0);
		tabs.setY(titleBar.getWidth2());
		tabs.setHeight(240);
		// The tab height is the screen width minus the footer's and title's getWidth2 values; with
		// 30 each that gives 260.
		tabs.setWidth(320-footer.getWidth2()-titleBar.getWidth2());
		tabs.setImageByName("bg");
		tabs.setAlignmentFromString("CENTER");
		
		mainPanel.setImageByName("bg");
		mainPanel.setAlignmentFromString("CENTER");
		
		mainPanel.addChild(titleBar);
		mainPanel.addChild(footer);
		mainPanel.addChild((Widget)null);
		mainPanel.setFocusChild(exitButton);
		mainPanel.setTag(this);
		mainPanel.addChild(tabs);
		mainPanel.setFocusChild(tabs);
		tabs.setSelected(true);
		
		commendPanel = new PopupPanel();
		commendPanel.setId("commendSub");
		subscribedPanel = new PopupPanel();
		subscribedPanel.setId("subscribed");
		// Tabs are recommended first, then ordered; handleEvent finds the active one by comparing
		// ids "commendSub" and "subscribed".
		tabs.addTab("联通推荐", commendPanel);
		tabs.addTab("我的订购", subscribedPanel);
		
		subscribedPanel.setFilled(false);
		subscribedList = new ListView();
		subscribedList.setId("hasSubList");
		subscribedList.setX(subscribedPanel.getX());
		subscribedList.setY(subscribedPanel.getY());
		subscribedList.setHeight(subscribedPanel.getHeight2());
		subscribedList.setWidth(subscribedPanel.getWidth2());
		subscribedList.setSelectMode(0);
		subscribedPanel.addChild(subscribedList);
		subscribedPanel.setFocusChild(subscribedList);
		subscribedList.setSelected(true);
		
		commendPanel.setFilled(false);
		commendList = new ListView();
		commendList.setId("commendList");
		commendList.setX(commendPanel.getX());
		commendList.setY(commendPanel.getY());
		commendList.setHeight(commendPanel.getHeight2());
		commendList.setWidth(commendPanel.getWidth2());
		commendList.setSelectMode(0);
		commendList.setSelected(true);
		commendPanel.addChild(commendList);
		commendPanel.setFocusChild(commendList);
		
		// Both option items copy image, position, size and colour from the optionMenu template,
		// but are 10 pixels taller.
		MenuItem optionMenu = (MenuItem)SceneRegistry.getScene("optionMenu");
		MenuItem removeOption = new MenuItem();
		removeOption.setDirection(0);
		removeOption.setText("退订产品");
		removeOption.setImage(optionMenu.getImage());
		removeOption.setX(optionMenu.getX());
		removeOption.setY(optionMenu.getY());
		removeOption.setHeight(optionMenu.getHeight2()+10);
		removeOption.setWidth(optionMenu.getWidth2());
		removeOption.setFilled(false);
		removeOption.setForeColor(optionMenu.getForeColor());
		subscribedPanel.addChild(removeOption);
		
		MenuItem orderOption = new MenuItem();
		orderOption.setDirection(0);
		orderOption.setText("订购产品");
		orderOption.setImage(optionMenu.getImage());
		orderOption.setX(optionMenu.getX());
		orderOption.setY(optionMenu.getY());
		orderOption.setHeight(optionMenu.getHeight2()+10);
		orderOption.setWidth(optionMenu.getWidth2());
		orderOption.setFilled(false);
		orderOption.setForeColor(optionMenu.getForeColor());
		commendPanel.addChild(orderOption);
	}

	/**
	 * Dispatches on key code: -7 cancels a pending request or leaves the screen, 8 shows the
	 * details of a Product sent as event data, and -6 in state 2 starts an order or unsubscribe
	 * for the highlighted item of the active tab.
	 */
	public final void handleEvent(InputEvent e) {
		System.out.println(e);
		if(e==null) return;
		int code = e.getKeyCode();
		Object data = e.getData();
		
		if(code==-7) {//关闭
			// While a request is pending, -7 only marks the network work cancelled and returns to
			// state 2 with the panels enabled; the screen stays open.
			if(state==1) {
				NetworkWorker.setCancelled(true);
				exitButton.setVisible(true);
				state=2;
				hideLoading();
				mainPanel.setEnabled(true);
				subscribedPanel.setEnabled(true);
				commendPanel.setEnabled(true);
				return;
			}
			currentScreen.show();
			// The reverse of show, which opens the panel from offset 240: here the offset is reset
			// to 0, x moves to 240, and the closing panel goes to TaskScheduler.
			if(currentScreen instanceof MainCanvas2) {
				mainPanel.setOffsetX(0);
				mainPanel.setOffsetY(0);
				mainPanel.setX(240);
				mainPanel.setY(0);
				mainPanel.close();
				TaskScheduler.schedule(mainPanel);
			}
		}else if(code==8) {
			System.out.println(data==null);
			if(data==null || !(data instanceof Product))
				return;
			Product product = (Product)data;
			StringBuffer detail = new StringBuffer();
			detail.append("产品名:").append(product.name).append("\n");
			detail.append("资费描述:").append(product.feeDescription).append("\n");
			detail.append("优惠描述:").append(product.discountDescription).append("\n");
			// orderStatus 1 is reported as ordered; any other value, including 0, as not ordered.
			if(product.orderStatus==1)
				detail.append("订购状态:").append(" 己订购");
			else
				detail.append("订购状态:").append(" 未订购");
			NoticeDetailScene sneakerScene = new NoticeDetailScene("产品详情",detail.toString());
			sneakerScene.preScene = this;
			sneakerScene.show();
		}else if(code==-6 && state==2) {//订购or退订
			// The active tab is matched by the id of the TabBar's default child. The list's
			// default child is the highlighted item, and items without a Product tag start
			// nothing.
			if(this.tabs.getDefaultChild().getId().equals(this.subscribedPanel.getId())) {
				Widget checked = subscribedList.getDefaultChild();
				if(checked!=null) {
					ImageTextItem item = (ImageTextItem)checked;
					Object tag = item.getTag();
					if(tag!=null) {
						Product product = (Product)tag;
						result = new Object[2];
						result[0] = product;
						result[1] = "2";//已订购列表中的产品
						
						state=1;
						showLoading();
						// quota is set to -1 before the request so that handleData can read the
						// outcome afterwards: above 0 selects an error text, 0 means success and
						// triggers a reload.
						UserConfig.instance.quota=-1;
						NetworkWorker.requestCommand(5);
					}
				}
			}else if(this.tabs.getDefaultChild().getId().equals(this.commendPanel.getId())) {
				Widget checked = commendList.getDefaultChild();
				if(checked!=null) {
					ImageTextItem item = (ImageTextItem)checked;
					Object tag = item.getTag();
					if(tag!=null) {
						Product product = (Product)tag;
						result = new Object[2];
						result[0] = product;
						result[1] = "1";//推荐列表中的产品
						
						state=1;
						showLoading();
						UserConfig.instance.quota=-1;
						NetworkWorker.requestCommand(5);
					}
				}
			}
		}
	}//handleEvent

	public final void onEvent(InputEvent e) {}//不执行

	/**
	 * This is the only place in the class that sets NetworkWorker.listener, so it must run before
	 * any request is made.
	 */
	public final void show() {
		mainPanel.setOffsetX(240);
		mainPanel.setOffsetY(0);
		mainPanel.setX(0);
		mainPanel.setY(0);
		mainPanel.open();
		TaskScheduler.schedule(mainPanel);
		DisplayManager.setCurrent(mainPanel);
		NetworkWorker.listener = this;
	}

	/**
	 * Leaves state unchanged; after a successful order, handleData sets state to 0 itself.
	 */
	public final void reload() {
		//显示载入提示，然后加载数据
		showLoading();
		new Thread(new SplashDelayTask(this)).start();
	}

	/**
	 * Builds an indicator only when none exists but adds it to the panel on every call. It
	 * disables the main panel and relabels the exit button as cancel.
	 */
	private void showLoading() {
		if(loadingView==null) loadingView = new LoadingIndicator();
		mainPanel.setEnabled(false);
		loadingView.setText("载入中...");
		loadingView.setX(50);
		loadingView.setHeight(140);
		loadingView.setWidth(80);
		// If getWidth2 returns the width of 80 just set, y is 320 - 80 - 50 = 190.
		loadingView.setY(320-loadingView.getWidth2()-50);
		Image loading = (Image)Resources.imageCache.get("loading1");
		Image[] images = ImageUtils.getRotations(loading);
		loadingView.setFrames(images);
		loadingView.startLoading(1);
		loadingView.setForeColor(255);
		TaskScheduler.schedule(loadingView);
		mainPanel.addChild(loadingView);
		this.exitButton.setText("取  消");
	}

	/**
	 * Does nothing when no indicator exists, so a second call has no effect; nulling the field
	 * makes the next showLoading build a new one.
	 */
	private void hideLoading() {
		if (loadingView != null) {
			loadingView.stop();
			loadingView.refresh();
			mainPanel.removeChild(loadingView);
			exitButton.setText("返  回");
			mainPanel.setEnabled(true);
			this.loadingView = null;
		}
	}

	/**
	 * Returns the request built by handleEvent, or null when none is pending or the reply has been
	 * handled.
	 */
	public final Object[] getArgs() {
		return result;
	}

	/**
	 * In state 0 the data must be the root Product whose children are the catalogue; in any other
	 * state it is read as a String[] reply.
	 */
	public final void handleData(Object data) {
		if(state==0) {//加载产品信息
			if(data==null || !(data instanceof Product))
				return;
			Product product = (Product)data;
			subscribedPanel.setEnabled(true);
			mainPanel.setEnabled(true);
			subscribedPanel.setFocusChild(subscribedList);
			subscribedList.setSelected(true);
			commendPanel.setEnabled(true);
			commendPanel.setFocusChild(commendList);
			commendList.setSelected(true);
			// Both lists are cleared before refilling so a reload doesn't duplicate items.
			// Children with orderStatus 1 go to the ordered list, 0 to recommended, and any other
			// value is dropped.
			subscribedList.children.removeAllElements();
			commendList.children.removeAllElements();
			for(int i=0; i<product.children.size();i++) {//渲染产品数据
				ImageTextItem item = new ImageTextItem();
				Product child = (Product)product.children.elementAt(i);
				item.setText(child.name);
				item.setText5(child.feeDescription);
				item.setTag(child);
				item.setId(child.imageUrl);
				item.hideIcon(false);
				if(child.orderStatus==1) {
					subscribedList.addItem(item);
				}else if(child.orderStatus==0) {
					commendList.addItem(item);
				}
			}
			hideLoading();
			subscribedList.focusIndex = 0;
			state=2;
		}else {//加载订购or退订信息
			if(data!=null && (data instanceof String[])) {
				String[] messages = (String[])data;
				System.out.println("UserInfo.iUserInfo.status:"+UserConfig.instance.quota);
				// messages[0] is replaced according to quota: a positive quota such as 3 becomes
				// the error text for key "3"; otherwise it is emptied, leaving only messages[1].
				if(UserConfig.instance.quota>0)
					messages[0] = Resources.getErrorMessage(UserConfig.instance.quota+"");
				else
					messages[0] = "";
				System.out.println("result[0]"+messages[0]);
				System.out.println("result[1]"+messages[1]);
				this.hideLoading();
				state=2;
				// The error text wins over messages[1]. Each popup runs on its own thread because
				// the tasks sleep three seconds.
				if(messages[0]!=null && messages[0].length()>0) {
					new Thread(new ShowFirstMessageTask(this, messages)).start();
				}else if(messages[1]!=null && messages[1].length()>0) {
					new Thread(new ShowSecondMessageTask(this, messages)).start();
				}
			}
			// Checked even when data isn't a String[]. On success the lists reload and state
			// returns to 0, so the next handleData is parsed as product data.
			if(UserConfig.instance.quota==0) {//订购or退订成功，则重新加载数据
				reload();
				this.state=0;
			}
			result=null;
		}
	}//handleData

	public final void handleMessage(String m) {}
	public final void handleLiveEvent(InputEvent e) { handleEvent(e); }

	/**
	 * Gives code outside the class access to the private main panel.
	 */
	static PopupPanel getMainPanel(ProductScreen screen) {
		return screen.mainPanel;
	}
	
}//ProductScreen
