/*
 * Builds a full-screen subscription page with a title, a footer, a back command and a navigator of
 * two product lists: subscribed products and recommended products. onEvent turns keys into
 * actions. The back key leaves the page or cancels a wait, key 8 shows product details, and the
 * confirm key prompts to unsubscribe or subscribe the selected product, storing the request for
 * getItems. addItem is the data callback. While step is 0 it fills both lists from a product tree.
 * Otherwise it handles a String[] result, starts an order or cancel task, and reloads when the
 * result code is 0. The step field ties these together: 0 while products are loading, 1 after a
 * dialog confirm, 2 when the lists accept actions.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class SubscribeController implements ScreenListener, DataCallback {

	private Container container;
	public ScreenListener listener;
	private ScrollingLabel titleLabel;
	private Container footer;
	private Button backCommand;
	private Navigator subTab;
	
	/**
	 * Values used are 0 (the next addItem is treated as the product tree), 1 (set when a
	 * MessageDialog is confirmed with key -6) and 2 (lists loaded, so the confirm key acts).
	 */
	private int step = 0;
	private final int pageCount = 2;
	
	Container subscribedTab;  // 已经订购
	Container commendTab;   // 推荐包月

	ListView subscribedList;  // 已经订购
	ListView commendList;   // 推荐包月
	SpinnerView loadingView;
	
	/**
	 * Set on confirm to {node, "2"} from the subscribed tab or {node, "1"} from the recommended
	 * tab. It is read through getItems and set back to null by addItem after any non-initial
	 * callback.
	 */
	private Object[] pendingArgs = null;
	
    public SubscribeController()
    {
    	initView();
    }
	
	/**
	 * The registered title, footer and exit widgets are copied with copyTo so this page gets its
	 * own instances. The navigator fills the space between title and footer. For example, with a
	 * screen height of 320, a title of 40 and a footer of 30, it sits at y 40 with height 250.
	 */
	public void initView() {
		container = new Container();
		container.setX(0);
		container.setY(0);		
		container.setWidth(Config.screenWidth);
		container.setHeight(Config.screenHeight);
		container.setBackground("bg");
		container.setAlign("CENTER");
		
		ScrollingLabel titleBar = ((ScrollingLabel)(Registry.find("title")));
		titleLabel = new ScrollingLabel();
		titleLabel = (ScrollingLabel)titleBar.copyTo(titleLabel);
		titleLabel.setText("订  购");
		
		Container footerBar = (Container)(Registry.find("foot"));
		footer = new Container();
		footer = (Container)footerBar.copyTo(footer);
		footer.focusable = false;
		footerBar.focusable = false;
		
		Button exitButton = (Button)Registry.find("exit");
		backCommand = new Button();
		backCommand = (Button)exitButton.copyTo((Widget) backCommand);
		backCommand.setText("返  回");
		
		subTab = new Navigator();
		subTab.setName("subTab");
		subTab.setX(0);
		subTab.setY(titleLabel.getHeight());		
		subTab.setWidth(Config.screenWidth);
		subTab.setHeight(Config.screenHeight - footer.getHeight() - titleLabel.getHeight());
		subTab.setBackground("bg");
		subTab.setAlign("CENTER");
		
		container.add(titleLabel);
		container.add(footer);
		container.setCommand(backCommand);
		container.setListener(this);
		
		container.add(subTab);
		container.setFocusChild(subTab);
		subTab.setEnabled(true);
		
		// 初始化标签页
		initTabs(subTab);
	}

	/**
	 * Each list copies its tab's position and size at this moment and is laid out vertically. Each
	 * tab gets one option button modelled on the registered "optionMenu" button.
	 */
	public void initTabs(Navigator nav)
	{	
		commendTab = new Container();
		commendTab.setName("commendSub");
		subscribedTab = new Container();
		subscribedTab.setName("subscribed");
		
		nav.addTab("我的订购", subscribedTab);		
		subscribedTab.setFocusable(false);
		
		subscribedList = new ListView();
		subscribedList.setName("hasSubList");
		subscribedList.setX(subscribedTab.getX());
		subscribedList.setY(subscribedTab.getY());
		subscribedList.setWidth(subscribedTab.getWidth());
		subscribedList.setHeight(subscribedTab.getHeight());			
		subscribedList.setOrientation(ListView.VERTICAL);
		
		subscribedTab.add(subscribedList);
		subscribedTab.setFocusChild(subscribedList);
		
		subscribedList.setEnabled(true);
		
		commendTab.setFocusable(false);
		
		commendList = new ListView();
		commendList.setName("commendList");
		commendList.setX(commendTab.getX());
		commendList.setY(commendTab.getY());
		commendList.setWidth(commendTab.getWidth());
		commendList.setHeight(commendTab.getHeight());			
		commendList.setOrientation(ListView.VERTICAL);
		commendList.setEnabled(true);
				
		commendTab.add(commendList);
		commendTab.setFocusChild(commendTab);	
		
		// Option buttons take the icon, position, height and alignment of "optionMenu" and are
		// made 10 pixels wider than it.
		Button bt  = (Button)(Registry.find("optionMenu"));
		Button menuItem = new Button();
		menuItem.setKeyIndex(0);
		menuItem.setText("退订产品");
		
		menuItem.setIcon(bt.getIcon());		
		menuItem.setX(bt.getX());
		menuItem.setY(bt.getY());
		menuItem.setWidth(bt.getWidth() + 10);
		menuItem.setHeight(bt.getHeight());
		menuItem.setFocusable(false);
		menuItem.setAlign(bt.getAlign());
		subscribedTab.addOption(menuItem);
		
		menuItem = new Button();
		menuItem.setKeyIndex(0);
		menuItem.setText("订购产品");
		menuItem.setIcon(bt.getIcon());		
		menuItem.setX(bt.getX());
		menuItem.setY(bt.getY());
		menuItem.setWidth(bt.getWidth() + 10);
		menuItem.setHeight(bt.getHeight());
		menuItem.setFocusable(false);
		menuItem.setAlign(bt.getAlign());
		commendTab.addOption(menuItem);			
		
	}

	public void onEvent(ViewEvent evt)
	{
		System.out.println(evt.toString());
		if(evt == null)
		{
			return;
		}
		int key = evt.getKeyCode();
		Object obj = evt.getSource();
		
		Widget child = evt.getView();
		// Any event from a MessageDialog first makes the page visible again and stops the
		// container's spinner. Only key -6 in the dialog moves on to step 1 and page 5.
		if (child != null && child instanceof MessageDialog) {
			container.setVisible(true);
			if (container.spinner != null) {
				container.spinner.stop();
			}
			if (key == -6) {
				step = 1;
				showLoading();
				container.setVisible(false);
				
				// Setting the result to -1 means addItem neither looks up a message (needs > 0)
				// nor reloads (needs 0) until a new code is stored.
				AppConfig.instance.resultCode = -1;
				Navigator2.showPage(5);				
			}
		}
		else {			
			// At step 1 the back key abandons the wait: it locks Navigator2, hides the spinner and
			// returns to step 2 with both tabs shown. At any other step it returns to the
			// listener's screen.
			if (key == -7) {
				if (step == 1) {
					
					Navigator2.setLocked(true);			
						
					backCommand.setEnabled(true);
					step = 2;
					hideLoading();
					
					container.setVisible(true);
					subscribedTab.setVisible(true);
					commendTab.setVisible(true);
				}
				else {
					
					// listener must be assigned before the back key is pressed here, otherwise
					// this call throws.
					listener.show();
					if (listener instanceof HomeCanvas) {
						container.setMaxWidth(0);
						container.setMaxHeight(0);
						// Returning to HomeCanvas collapses the page to zero size at the right
						// screen edge before closing it, and it stays registered with
						// ViewRefresher.
						container.setX(Config.screenWidth);
						container.setY(0);
						container.close();					
						ViewRefresher.addView(container);
					}
				}
			}
			else if (key == 8) {
				
				System.out.println(obj == null);
				
				// The detail text lists name, fee description and discount description. subscribed
				// == 1 reads as subscribed, and any other value reads as not subscribed. The
				// dialog's owner is this controller.
				if (obj != null && obj instanceof MenuNode) {
					MenuNode m = (MenuNode) obj;
					StringBuffer buffer = new StringBuffer();
					buffer.append("产品名:").append(m.name).append("\n");
					buffer.append("资费描述:").append(m.feeDesc).append("\n");
					buffer.append("优惠描述:").append(m.discountDesc).append("\n");
					
					if (m.subscribed == 1) {
						buffer.append("订购状态:").append(" 己订购");
					}
					else {
						buffer.append("订购状态:").append(" 未订购");
					}
					
					InfoDialog info = new InfoDialog("产品详情", buffer.toString());
					info.owner = this;
					info.show();
				}
			}
			// 确定键
			else if (key == -6) {
				
				// Confirm is ignored unless the page is showing and step is 2, so it does nothing
				// while products load or a dialog wait is active.
				if (!container.isShowing() || step != 2) {
					return;
				}

				// The active tab is found by comparing its name with "subscribed" or, below,
				// "commendSub".
				if (subTab.getCurrentTab().getName().equals(subscribedTab.getName())) {
					
					Widget item = subscribedList.getSelected();
					if (item == null) {
						return;
					}
					
					// Items are the IconItem objects built in loadProducts, so their data is the
					// product's MenuNode.
					Object data = ((IconItem)item).getData();
					if (data != null) {
						MenuNode node = (MenuNode) data;
						pendingArgs = new Object[2];
						pendingArgs[0] = node;
						pendingArgs[1] = "2";
						// The request pair is stored before the prompt starts. "2" marks this
						// unsubscribe request, and "1" below marks a subscribe request.
						HomeCanvas.startRequest(container, "是否确定退订此产品", "确 定", "取 消", 0L);
					}
				}		
				else 	if (subTab.getCurrentTab().getName().equals(commendTab.getName())) {
					
					Widget item = commendList.getSelected();
					if (item == null) {
						return;
					}
					
					Object data = ((IconItem)item).getData();
					if (data != null) {
						MenuNode node = (MenuNode) data;
						pendingArgs = new Object[2];
						pendingArgs[0] = node;
						pendingArgs[1] = "1";
						HomeCanvas.startRequest(container, "是否确定订购此产品", "确 定", "取 消", 0L);
					}
				}			
			}
		}
	}
	
	public void onEventDone(ViewEvent evt) {
	}
	
	/**
	 * Opens the page at the origin with full width and a max height of 0. It registers the page
	 * with ViewRefresher and Cache and makes this controller the current Navigator2 page.
	 */
	public void show() {
		
		container.setMaxWidth(Config.screenWidth);
		container.setMaxHeight(0);
		container.setX(0);
		container.setY(0);
		container.open();
		
		ViewRefresher.addView(container);
		Cache.register(container);
		Navigator2.current = this;
	}
	
	/**
	 * The spinner is shown on the calling thread before ProductLoader starts on its own thread.
	 */
	public void reload() {
		showLoading();
		new Thread(new ProductLoader(this)).start();
	}
	
	/**
	 * The spinner is created once and reused until hideLoading drops it. It sits 50 pixels in from
	 * the left and 50 up from the bottom. On a 240x320 screen that gives width 140, height 80 and
	 * y 320 - 80 - 50 = 190. The back label switches to cancel.
	 */
	public void showLoading() {
		if (loadingView == null) {
			loadingView = new SpinnerView();			
		}
		
		container.setVisible(false);
		
		loadingView.setText("载入中...");
		loadingView.setX(50);
		loadingView.setWidth(Config.screenWidth - 100);
		loadingView.setHeight(80);
		loadingView.setY(Config.screenHeight - loadingView.getHeight() - 50);

		// Frames are cut from the image cached under "loading1". If that entry is absent, img is
		// null here.
		Image img = (Image) Config.iconCache.get("loading1");

		Image[] frames = AnimationUtil.frames(img);
		loadingView.setFrames(frames);
		loadingView.setMode(1);
		loadingView.setAlpha(255);
		ViewRefresher.addView(loadingView);
		container.add(loadingView);	
		
		backCommand.setText("取  消");
	}
	
	/**
	 * Does nothing without a spinner. Clearing the reference makes the next showLoading build a
	 * fresh one.
	 */
	public void hideLoading() {
		if (loadingView != null) {
			loadingView.stop();
			loadingView.reset();
			container.remove(loadingView);
			backCommand.setText("返  回");
			container.setVisible(true);
			loadingView = null;
		}
	}

	/**
	 * Returns null when no subscribe or unsubscribe request is pending.
	 */
	public Object[] getItems() {
		return pendingArgs;
	}
	
	/**
	 * Both lists are emptied and rebuilt from the node's direct children. subscribed == 1 goes to
	 * the subscribed list, 0 goes to the recommended list, and any other value is left out. Each
	 * item shows the name and fee text and carries the MenuNode as its data. Focus then returns to
	 * the first subscribed item.
	 */
	public void loadProducts(MenuNode list) {
		subscribedTab.setVisible(true);
		container.setVisible(true);
		subscribedTab.setFocusChild(subscribedList);
		subscribedList.setEnabled(true);
		
		commendTab.setVisible(true);
		commendTab.setFocusChild(commendList);
		commendList.setEnabled(true);
		subscribedList.items.removeAllElements();
		commendList.items.removeAllElements();
		
		for (int i = 0; i < list.children.size(); i++) {
			IconItem item = new IconItem();
			MenuNode e = (MenuNode) list.children.elementAt(i);
			item.setTitle(e.name);
			item.setMeasuredText(e.feeDesc);
			item.setData(e);
			item.setId(e.id);
			item.setIconVisible(false);
									
			if (e.subscribed == 1) {
				subscribedList.add(item);
			}
			else if (e.subscribed == 0) {
				commendList.add(item);
			}
			
		}
		
		hideLoading();
		
		subscribedList.focusIndex = 0;
	}

	/**
	 * In step 0 only a MenuNode is accepted, and loading it moves to step 2. Later calls expect a
	 * String[] result. For example, resultCode 3 puts Config.lookup("3") into str[0], and if that
	 * text is non-empty an OrderTask runs. With resultCode 0, str[0] becomes "", so a CancelTask
	 * runs if str[1] is non-empty, and then the products reload.
	 */
	public void addItem(Object item) {
		container.setVisible(true);
		
		if (step == 0) {
				
			if (item != null && item instanceof MenuNode) {
				loadProducts((MenuNode) item);
				step = 2;
			}		
		}
		else {
			if (item != null && item instanceof String[]) {
				String[] str = (String[])item;
				if (AppConfig.instance.resultCode > 0) {			
					str[0] = Config.lookup(""+AppConfig.instance.resultCode);
				}
				else {
					str[0] = "";
				}

				hideLoading();
				step = 2;
				if (str[0] != null && str[0].length() > 0) {
					new Thread(new OrderTask(this, str)).start();
				}
				else if (str[1] != null && str[1].length() > 0) {
					new Thread(new CancelTask(this, str)).start();
				}
			}
			
			// 重新加载产品
			if (AppConfig.instance.resultCode == 0) {
				// Returning to step 0 makes the reload's callback be treated as a new product
				// tree.
				step = 0;
				reload();
			}
			
			pendingArgs = null;
		}
	}

	public void setTitle(String title) {
	}

	/**
	 * Package-level access to the private page container.
	 */
	static Container getContainer(SubscribeController controller) {
		return controller.container;
	}
}
