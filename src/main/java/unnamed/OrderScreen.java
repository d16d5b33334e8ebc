/*
 * A subscription screen with two tabs, recommended products and products already ordered, laid out
 * in a fixed 240 by 320 area from template widgets found in ViewRegistry. A state field drives it:
 * 0 while the product list loads, 1 while an order or cancel request is pending, 2 when idle.
 * refreshData shows a spinner and starts ChannelLoadTask, and onDataReady then gets either a root
 * Node, whose children are split between the lists by orderStatus, or a String[] result of a
 * request made through AppState.request(5), whose arguments are read back through getPendingArgs.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class OrderScreen
    implements SceneHandler, ActionListener {

  private Panel rootPanel;
  private Panel subscribedPanel;
  private Panel commendPanel;
  private ChannelList subscribedList;
  private ChannelList commendList;
  private ScrollText titleLabel;
  private TabContainer tabBar;
  private Panel footPanel;
  private Button backButton;
  /**
   * Holds the selected Node and the action code for the request in flight, "1" to order and "2" to
   * cancel, and is set back to null after each onDataReady call outside state 0.
   */
  private Object[] pendingArgs = null;
  /**
   * 0 means loading the list, 1 a request pending, 2 idle; a new screen starts at 0, so its first
   * onDataReady is read as the product list.
   */
  private int state = 0;
  public SceneHandler listener;
  private SpinnerScreen loadingIndicator;

  public OrderScreen() {
    rootPanel = new Panel();

    rootPanel.setX(0);
    rootPanel.setY(0);
    rootPanel.setWidth(240);
    rootPanel.setHeight(320);
    rootPanel.setImageName("bg");
    rootPanel.setImageAlign("CENTER");

    //////////////////////////////////////
    //标题区////////////////////////////
    ScrollText title = (ScrollText) ViewRegistry.find("title");
    titleLabel = new ScrollText();
    titleLabel = (ScrollText) title.copyTo(titleLabel);
    titleLabel.setLabel("订  购");

    //////////////////////////////////////
    //脚注区////////////////////////////
    Panel foot = (Panel) ViewRegistry.find("foot");
    footPanel = new Panel();
    footPanel = (Panel) foot.copyTo(footPanel);
    footPanel.decorated = false;
    foot.decorated = false;
    //////////////////////////////////////
    //返回键////////////////////////////
    Button controlButton = (Button) ViewRegistry.find("exit");
    backButton = new Button();
    backButton = (Button) controlButton.copyTo(backButton);
    backButton.setLabel("返  回");
    tabBar = new TabContainer();
    //////////////////////////////////////
    //定义主界面////////////////////////
    tabBar.setId("subTab");
    tabBar.setX(0);
    tabBar.setY(titleLabel.getHeight());
    tabBar.setWidth(240);
    // The tab area fills the height between title and footer; with a 30-pixel title and a 40-pixel
    // footer it starts at y 30 and is 250 pixels tall.
    tabBar.setHeight(320 - footPanel.getHeight() - titleLabel.getHeight());
    tabBar.setImageName("bg");
    tabBar.setImageAlign("CENTER");

    rootPanel.setImageName("bg");
    rootPanel.setImageAlign("CENTER");

    rootPanel.add(titleLabel);
    rootPanel.add(footPanel);
    rootPanel.add(backButton);

    // Focus goes first to the back button and is then moved to the tab bar, which ends up as the
    // focused child.
    rootPanel.setFocus(backButton);

    rootPanel.setListener(this);

    rootPanel.add(tabBar);
    rootPanel.setFocus(tabBar);
    tabBar.setActive(true);
      //////////////////////////////////////
      //主界面分页： //////////////////////

    commendPanel = new Panel();
    commendPanel.setId("commendSub");
    subscribedPanel = new Panel();
    subscribedPanel.setId("subscribed");

    tabBar.addTab("星河推荐", commendPanel);
    tabBar.addTab("我的订购", subscribedPanel);

    ////////////////////////////////////////
    //已定阅列表///////////////////
    subscribedPanel.setBordered(false);
    subscribedList = new ChannelList();
    subscribedList.setId("hasSubList");
    // Each list takes the bounds its panel has at this point, right after the panel was added as a
    // tab.
    subscribedList.setX(subscribedPanel.getX());
    subscribedList.setY(subscribedPanel.getY());
    subscribedList.setWidth(subscribedPanel.getWidth());
    subscribedList.setHeight(subscribedPanel.getHeight());
    subscribedList.setLayoutMode(0);
    subscribedPanel.add(subscribedList);
    subscribedPanel.setFocus(subscribedList);
    subscribedList.setActive(true);
      ////////////////////////////////////////
      //推荐列表///////////////////////
    commendPanel.setBordered(false);
    commendList = new ChannelList();
    commendList.setId("commendList");

    commendList.setX(commendPanel.getX());
    commendList.setY(commendPanel.getY());
    commendList.setWidth(commendPanel.getWidth());
    commendList.setHeight(commendPanel.getHeight());
    commendList.setLayoutMode(0);
    commendList.setActive(true);
    commendPanel.add(commendList);

    commendPanel.setFocus(commendList);

    //////////////////////////////  ////////////
    //操作键：   /////////////
//////////////////////////////////////////
    Button controlButton1 = (Button) ViewRegistry.find("optionMenu");
    // The action buttons copy position, size, image and colour from the optionMenu template; the
    // subscribed tab gets the cancel button and the recommended tab the order button, both at the
    // same spot on their own panels.
    Button ob = new Button();
    ob.setAlignment(0);
    ob.setLabel("退订产品");
    ob.setImage(controlButton1.getImage());
    ob.setX(controlButton1.getX());
    ob.setY(controlButton1.getY());
    ob.setWidth(controlButton1.getWidth());
    ob.setHeight(controlButton1.getHeight());
    ob.setBordered(false);
    ob.setForegroundColor(controlButton1.getForegroundColor());
    subscribedPanel.add(ob);

    ob = new Button();
    ob.setAlignment(0);
    ob.setLabel("订购产品");
    ob.setImage(controlButton1.getImage());
    ob.setX(controlButton1.getX());
    ob.setY(controlButton1.getY());
    ob.setWidth(controlButton1.getWidth());
    ob.setHeight(controlButton1.getHeight());
    ob.setBordered(false);
    ob.setForegroundColor(controlButton1.getForegroundColor());
    commendPanel.add(ob);
  }

  public final void onEvent(MessageEvent e) {
    System.out.println(e.toString());
    if (e == null) {
      return;
    }
    int type = e.getKeyCode();
    Object obj = e.getData();
    Widget current;
    switch (type) {
      // While a request is pending this key cancels it through AppState and returns to idle
      // instead of leaving; otherwise it shows the previous handler and, when that is a
      // MainScreen, starts a slide-out of the root panel.
      case -7:
        if (state == 1) {
          AppState.setCancelled(true);
          backButton.setVisible(true);
          state = 2;
          hideLoading();
          rootPanel.setEnabled(true);
          subscribedPanel.setEnabled(true);
          commendPanel.setEnabled(true);
          return;
        }
        listener.show();
        if (listener instanceof MainScreen) {
          rootPanel.setSlideX(0);
          rootPanel.setSlideY(0);
          rootPanel.setX(240);
          rootPanel.setY(0);
          rootPanel.slideOut();
          DisplayManager.animate(rootPanel);
        }
        break;
      case 8:
        System.out.println(obj == null);
        // A Node payload opens a detail dialog that reports back to this screen; orderStatus 1
        // shows as ordered and any other value as not ordered.
        if (obj != null && obj instanceof Node) {
          StringBuffer help = new StringBuffer();
          Node node = (Node) obj;
          help.append("产品名:").append(node.title).append("\n");
          help.append("资费描述:").append(node.fee).append("\n");
          help.append("优惠描述:").append(node.discount).append("\n");
          if (node.orderStatus == 1) {
            help.append("订购状态:").append(" 己订购");
          }
          else {
            help.append("订购状态:").append(" 未订购");
          }
          HelpDialog dialog = new HelpDialog("产品详情", help.toString());
          dialog.listener = this;
          dialog.show();
        }
        break;
      case -6:
        // Only acts when idle, so presses during a pending request are ignored. The selected tab
        // picks the request: cancel from the subscribed tab, order from the recommended tab, each
        // carrying the selected item's Node.
        if (state == 2) {
          if (tabBar.getSelected().getId().equals(subscribedPanel.getId())) {
            current = subscribedList.getSelected();
            if (current != null) {
              CheckItem item = (CheckItem) current;
              Node node = null;
              Object nodeObj = item.getData();
              if (nodeObj != null) {
                node = (Node) nodeObj;
                pendingArgs = new Object[] {
                    node, "2"};
                state = 1;
                showLoading();
                // With rank at -1, unless something sets it before onDataReady runs, neither the
                // status-text branch nor the reload branch there fires.
                UserProfile.instance.rank = - 1;
                AppState.request(5); //退订
              }
            }
          } else if (tabBar.getSelected().getId().equals(commendPanel.getId())) {
            current = commendList.getSelected();
            if (current != null) {
              CheckItem item = (CheckItem) current;
              Node node = null;
              Object nodeObj = item.getData();
              if (nodeObj != null) {
                node = (Node) nodeObj;
                pendingArgs = new Object[] {
                    node, "1"};
                state = 1;
                showLoading();
                UserProfile.instance.rank = - 1;
                AppState.request(5); //订购
              }
            }
          }
        }
        break;
    }
  }

  public final void onKeyUp(MessageEvent e) {}

  public final void show() {
    rootPanel.setSlideX(240);
    rootPanel.setSlideY(0);
    rootPanel.setX(0);
    rootPanel.setY(0);
    rootPanel.slideIn();
    DisplayManager.animate(rootPanel);
    GameCanvas.setScreen(rootPanel);
    AppState.handler = this;
  }

  /**
   * The list loads on a new thread; state is not changed here.
   */
  public final void refreshData() {
    showLoading();
    new Thread(new ChannelLoadTask(this)).start();
  }

  /**
   * An existing spinner is reused, but its label, bounds and frames are set again on every call;
   * with height 80 it sits at y 320 - 80 - 50 = 190. The back button reads as cancel while
   * loading.
   */
  private void showLoading() {
    if (loadingIndicator == null) {
      loadingIndicator = new SpinnerScreen();
    }
    rootPanel.setEnabled(false);
    loadingIndicator.setLabel("载入中...");
    loadingIndicator.setX(50);
    loadingIndicator.setWidth(140);
    loadingIndicator.setHeight(80);
    loadingIndicator.setY(320 - loadingIndicator.getHeight() - 50);
    Image[] spinnerImg = ImageUtils.buildImageFrames( (Image) ImageCache.images.get(
        "loading1"), (Image) ImageCache.images.get("loading2"));
    loadingIndicator.setFrames(spinnerImg);
    loadingIndicator.setFrameStep(1);
    loadingIndicator.setForegroundColor(255);
    DisplayManager.animate(loadingIndicator);
    rootPanel.add(loadingIndicator);
    backButton.setLabel("取  消");
  }

  /**
   * Does nothing when no spinner exists; otherwise removes it, restores the back label, re-enables
   * the root panel and drops the reference, so the next showLoading creates a new spinner.
   */
  private void hideLoading() {
    if (loadingIndicator != null) {
      loadingIndicator.stopAnimation();
      loadingIndicator.dispose();
      rootPanel.remove(loadingIndicator);
      backButton.setLabel("返  回");
      rootPanel.setEnabled(true);
      loadingIndicator = null;
    }
  }

  public final Object[] getPendingArgs() {
    return pendingArgs;
  }

  /**
   * In state 0 a Node is taken as the product list: both lists are cleared and refilled, with
   * orderStatus 1 going to subscribed, 0 to recommended and any other value dropped, and the
   * screen turns idle. Any other data in state 0 changes nothing, and the spinner stays.
   */
  public final void onDataReady(Object data) {
    if (state == 0) {
      if (data != null && data instanceof Node) {
        Node root = (Node) data;
        subscribedPanel.setEnabled(true);
        rootPanel.setEnabled(true);
        subscribedPanel.setFocus(subscribedList);
        subscribedList.setActive(true);
        commendPanel.setEnabled(true);
        commendPanel.setFocus(commendList);
        commendList.setActive(true);
        subscribedList.items.removeAllElements();
        commendList.items.removeAllElements();
        for (int i = 0; i < root.children.size(); i++) {
          CheckItem item = new CheckItem();
          Node node = (Node) root.children.elementAt(i);
          item.setLabel(node.title);
          item.setSubText(node.fee);
          item.setData(node);
          item.setId(node.code);
          item.setChecked(false);
          if (node.orderStatus == 1) {
            subscribedList.add(item);
          }
          else if (node.orderStatus == 0) {
            commendList.add(item);
          }
        }
        hideLoading();
        // Selection resets to the first subscribed item even when that list is empty.
        subscribedList.selectedIndex = 0;
        state = 2;
        return;
      }
    }
    else {
      // Outside state 0 the data is a request result: result[0] is overwritten with the status
      // text for a positive rank or with an empty string, then a non-empty status starts
      // SubscribeStatusTask, otherwise a non-empty result[1] starts UnsubscribeTask.
      if (data != null) {
        if (data instanceof String[]) {
          String[] result = (String[]) data;
          System.out.println("UserInfo.iUserInfo.status:" +
                             UserProfile.instance.rank);
          if (UserProfile.instance.rank > 0) {
            result[0] = ImageCache.statusText( UserProfile.instance.rank + "");
          }
          else {
            result[0] = "";
          }
          System.out.println("result[0]" + result[0]);
          System.out.println("result[1]" + result[1]);
          hideLoading();
          state = 2;
          if (result[0] != null && result[0].length() > 0) {
            new Thread(new SubscribeStatusTask(this, result)).start();
          }
          else if (result[1] != null && result[1].length() > 0) {
            new Thread(new UnsubscribeTask(this, result)).start();
          }
        }
      }
      // A rank of exactly 0 reloads the product list, and state then goes back to 0, so the next
      // onDataReady reads its data as the list.
      if (UserProfile.instance.rank == 0) {
        this.refreshData();
        state = 0;
      }
      pendingArgs = null;
    }
  }

  public final void onMessage(String msg) {}

  public final void onEventForward(MessageEvent e) {
    onEvent(e);

  }

  /**
   * Gives code in the same package access to the private root panel of a given screen.
   */
  static Panel getRootPanel(OrderScreen screen) {
    return screen.rootPanel;
  }

}
