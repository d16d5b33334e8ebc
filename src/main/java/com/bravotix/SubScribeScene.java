/*
 * Builds the 240x320 subscription screen: a title, a footer, a back softkey and a tab view with a
 * "recommended" page and a "my subscriptions" page, each holding a list and its own left softkey.
 * When shown it sets itself as Request.function, and the replies it receives through setResult are
 * handled according to `state`. In STATE_LOADSUBSCRIBED a Node reply fills both lists. In
 * STATE_UPDATEING a String[] reply becomes a timed tip. STATE_NORMAR is the only state that
 * accepts the left softkey. Key handlers store a node and an action code in `parameters`, show the
 * progress overlay and set a Request key. The overlay turns off key passing on the form until
 * stopProgress runs.
 */
package com.bravotix;

import com.lorritra.TheCanvas;
import com.lorritra.view.View;
import com.lorritra.view.item.ButtonView;
import com.lorritra.view.item.Dialog;
import com.lorritra.view.item.FormView;
import com.lorritra.view.item.ListItem;
import com.lorritra.view.item.ListView;
import com.lorritra.view.item.Progress;
import com.lorritra.view.item.TabView;
import com.lorritra.view.item.TitleView;
import com.lorritra.view.until.Until;
import com.lorritra.view.until.ViewEvent;
import com.lorritra.view.until.ViewManager;
import com.http.Request;
import com.model.BaseFunction;
import com.model.Node;
import com.model.UserInfo;
import com.zalroren.Res;
import com.thread.ThreadManager;

import javax.microedition.lcdui.Image;

/**
 * Acts as a Scene that receives the form's key events and as a BaseFunction whose getParameters
 * and setResult are called around requests.
 */
public class SubScribeScene implements Scene, BaseFunction {

	private FormView subscribe;
	public Scene preScene;
	private TitleView title;
	private FormView foot;
	private ListView list;
	private ButtonView back;
	private TabView tab;

	/**
	 * Starting in the load state means the first setResult is treated as the product list rather
	 * than as a subscribe or unsubscribe reply.
	 */
	private int state = STATE_LOADSUBSCRIBED;
	private static final int STATE_LOADSUBSCRIBED = 0;
	private static final int STATE_UPDATEING = 1;
	private final int STATE_NORMAR = 2;

	public SubScribeScene() {
		createSubscribeView();
	}

	FormView subscribed;
	FormView commendSub;

	ListView hasSubList, commendList;
	Progress progress;

	/**
	 * Builds fresh title, footer and back views by passing them to copytoView on the named
	 * templates from ViewManager, then relabels the results. The tab fills the space between title
	 * and footer: with a 30 px title and a 32 px footer it starts at y=30 and is 320-32-30 = 258
	 * px tall.
	 */
	public void createSubscribeView() {
		subscribe = new FormView();
		subscribe.setX(0);
		subscribe.setY(0);
		subscribe.setWidth(240);
		subscribe.setHeight(320);
		subscribe.setImg("bg");
		subscribe.setImgType("CENTER");

		TitleView tv = (TitleView) ViewManager.getViewByName("title");
		title = new TitleView();
		title = (TitleView) tv.copytoView(title);
		title.setLabel("订  购");

		FormView form = (FormView) ViewManager.getViewByName("foot");
		foot = new FormView();
		foot = (FormView) form.copytoView(foot);

		foot.isPointeMe = false;
		form.isPointeMe = false;

		ButtonView exit = (ButtonView) ViewManager.getViewByName("exit");
		back = new ButtonView();
		back = (ButtonView) exit.copytoView(back);
		back.setLabel("返  回");

		tab = new TabView();
		tab.setId("subTab");
		tab.setX(0);
		tab.setY(title.getHeight());
		tab.setWidth(240);
		tab.setHeight(320 - foot.getHeight() - title.getHeight());

		tab.setImg("bg");
		tab.setImgType("CENTER");

		subscribe.setImg("bg");
		subscribe.setImgType("CENTER");
		subscribe.addItem(title);
		subscribe.addItem(foot);
		subscribe.addItem(list);
		subscribe.setRightButton(back);
		subscribe.setScene(this);
		subscribe.addItem(tab);
		// Making the tab the current sub and giving it focus routes key input into the tab pages
		// first.
		subscribe.setCurrentSub(tab);
		tab.setFocus(true);

		createTabItems(tab);
	}

	/**
	 * Each list takes its bounds from its page form at the moment it is created.
	 */
	public void createTabItems(TabView tab) {
		commendSub = new FormView();
		commendSub.setId("commendSub");
		subscribed = new FormView();
		subscribed.setId("subscribed");
		// Pages are told apart later by comparing getId strings, so the ids "commendSub" and
		// "subscribed" must stay distinct.
		tab.addTabItem("联通推荐", commendSub);
		tab.addTabItem("我的订购", subscribed);

		subscribed.setFillBG(false); // formview 透明化
		hasSubList = new ListView();
		hasSubList.setId("hasSubList");
		hasSubList.setX(subscribed.getX());
		hasSubList.setY(subscribed.getY());
		hasSubList.setWidth(subscribed.getWidth());
		hasSubList.setHeight(subscribed.getHeight());
		hasSubList.setListMode(ListView.LISTMODE_UP_DOWN);
		subscribed.addItem(hasSubList);
		subscribed.setCurrentSub(hasSubList);
		hasSubList.setFocus(true);

		commendSub.setFillBG(false);// formview 透明化
		commendList = new ListView();
		commendList.setId("commendList");
		commendList.setX(commendSub.getX());
		commendList.setY(commendSub.getY());
		commendList.setWidth(commendSub.getWidth());
		commendList.setHeight(commendSub.getHeight());
		commendList.setListMode(ListView.LISTMODE_UP_DOWN);
		commendList.setFocus(true);
		commendSub.addItem(commendList);
		commendSub.setCurrentSub(commendList);
		// Both left softkeys copy image, geometry and font colour from the shared "optionMenu"
		// button. The unsubscribe button goes on "my subscriptions" and the subscribe button on
		// "recommended".
		ButtonView option = (ButtonView) ViewManager.getViewByName("optionMenu");
		ButtonView but_Unsub = new ButtonView();
		but_Unsub.setBindKey(ButtonView.BINDKEY_LEFT);
		but_Unsub.setLabel("退订产品");
		but_Unsub.setImg(option.getImg());
		but_Unsub.setX(option.getX());
		but_Unsub.setY(option.getY());
		but_Unsub.setWidth(option.getWidth());
		but_Unsub.setHeight(option.getHeight());
		but_Unsub.setFillBG(false);
		but_Unsub.setFontColor(option.getFontColor());
		subscribed.setLeftButton(but_Unsub);

		ButtonView but_Subscribe = new ButtonView();
		but_Subscribe.setBindKey(ButtonView.BINDKEY_LEFT);
		but_Subscribe.setLabel("订购产品");
		but_Subscribe.setImg(option.getImg());
		but_Subscribe.setX(option.getX());
		but_Subscribe.setY(option.getY());
		but_Subscribe.setWidth(option.getWidth());
		but_Subscribe.setHeight(option.getHeight());
		but_Subscribe.setFillBG(false);
		but_Subscribe.setFontColor(option.getFontColor());
		commendSub.setLeftButton(but_Subscribe);
	}

	/**
	 * Right softkey while a request is pending cancels it through Request.setIntermit and restores
	 * the normal state. Otherwise it returns to preScene. FIRE on a Node shows its details, and
	 * the left softkey starts a subscribe or unsubscribe only in STATE_NORMAR.
	 */
	public void ActionKeyReleased(ViewEvent e) {
		if (e == null)
			return;
		System.out.println(e.toString());
		int keyCode = e.getKeyCode();
		Object source = e.getSource();
		if (keyCode == ViewEvent.KEY_SOFT_RIGHT) {
			if (state == STATE_UPDATEING) {
				Request.setIntermit(true);
				back.setVisible(true);
				state = STATE_NORMAR;
				stopProgress();
				subscribe.setPassableKey(true);
				subscribed.setPassableKey(true);
				commendSub.setPassableKey(true);
			} else {
				preScene.show();
				// Returning to the main menu slides this form back out, from x=0 to x=240,
				// animated by ThreadManager.
				if (preScene instanceof MainMenuScene) {
					subscribe.setCurrentX(0);
					subscribe.setCurrentY(0);
					subscribe.setX(240);
					subscribe.setY(0);
					subscribe.popin();
					ThreadManager.addTask(subscribe);
				}
			}
		} else if (keyCode == ViewEvent.KEY_FIRE) {
			// 显示产品详情
			System.out.println(source == null);
			if (source != null && source instanceof Node) {
				Node node = (Node) source;
				StringBuffer sb = new StringBuffer();
				sb.append("产品名:").append(node.name).append("\n");
				sb.append("资费描述:").append(node.chargeDesc).append("\n");
				sb.append("优惠描述:").append(node.discountDesc).append("\n");
				// Status 1 shows as subscribed and anything else as not subscribed, the same split
				// setNodeList uses between the two lists.
				if (node.status == 1) {
					sb.append("订购状态:").append(" 己订购");
				} else {
					sb.append("订购状态:").append(" 未订购");
				}

				TextScene textScene = new TextScene("产品详情", sb.toString());
				textScene.preScene = this;
				textScene.show();
			}
		} else if (keyCode == ViewEvent.KEY_SOFT_LEFT && state == STATE_NORMAR) {
			// The selected tab page decides which list supplies the node and which action code is
			// sent.
			if (tab.getCurrentSub().getId().equals(subscribed.getId())) {
				View view = hasSubList.getCurrentSub();
				if (view != null) {
					ListItem item = (ListItem) view;
					Object nd = item.getData();
					if (nd != null) {
						Node node = (Node) nd;
						parameters = new Object[2];
						parameters[0] = node;
						parameters[1] = "2";
						state = STATE_UPDATEING;
						showLoadProgress();
						// Resetting the shared status to -1 keeps a 0 left over from an earlier
						// reply from triggering the reload check in setResult.
						UserInfo.iUserInfo.status = -1;
						Request.setKey(5);
					}
				}
			} else if (tab.getCurrentSub().getId().equals(commendSub.getId())) {
				View view = commendList.getCurrentSub();
				if (view != null) {
					ListItem item = (ListItem) view;
					Object nd = item.getData();
					if (nd != null) {
						Node node = (Node) nd;
						parameters = new Object[2];
						parameters[0] = node;
						parameters[1] = "1";
						state = STATE_UPDATEING;
						showLoadProgress();
						UserInfo.iUserInfo.status = -1;
						Request.setKey(5);
					}
				}
			}
		}
	}

	public void ActionkeyPressed(ViewEvent e) {

	}

	/**
	 * Slides the form in from x=240 to 0, and registers this scene as Request.function so replies
	 * reach setResult.
	 */
	public void show() {
		subscribe.setCurrentX(240);
		subscribe.setCurrentY(0);
		subscribe.setX(0);
		subscribe.setY(0);
		subscribe.popout();
		ThreadManager.addTask(subscribe);
		TheCanvas.setCurrentView(subscribe);
		Request.function = this;
	}

	/**
	 * Shows the overlay, then on a separate thread waits 2 seconds before setting Request key 13.
	 */
	public void getSubScribeInfo() {
		showLoadProgress();
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Request.setKey(13);
			}
		}).start();
	}

	/**
	 * Reuses an existing Progress if there is one. The overlay is 140x80 at x=50, y = 320-80-50 =
	 * 190. The back label changes to "cancel", matching the cancel branch in ActionKeyReleased.
	 */
	public void showLoadProgress() {
		if (progress == null) {
			progress = new Progress();
		}
		subscribe.setPassableKey(false);
		progress.setLabel("载入中...");
		progress.setX(50);
		progress.setWidth(140);
		progress.setHeight(80);
		progress.setY(320 - progress.getHeight() - 50);
		Image img_loading1 = (Image) Res.imageTable.get("loading1");
		Image img_loading2 = (Image) Res.imageTable.get("loading2");
		Image[] img = Until.RollImage(img_loading1, img_loading2);
		progress.setProgerssImg(img);
		progress.setProgType(Progress.PROGERESSTYPE_CRICLE);
		progress.setFontColor(255);
		ThreadManager.addTask(progress);
		subscribe.addItem(progress);
		back.setLabel("取  消");
	}

	/**
	 * Does nothing when no overlay is shown, so setNodeList and setResult can call it
	 * unconditionally. Nulling the field makes the next showLoadProgress build a new Progress.
	 */
	public void stopProgress() {
		if (progress != null) {
			progress.stop();
			progress.clear();
			subscribe.removeItem(progress);
			back.setLabel("返  回");
			subscribe.setPassableKey(true);
			progress = null;
		}
	}

	public void close() {

	}

	/**
	 * Non-null only while a subscribe or unsubscribe request is pending; setResult clears it after
	 * handling the reply.
	 */
	private Object[] parameters = null; // 0 node对象; 1 状态：2:退订  1:订购......

	public Object[] getParameters() {
		return parameters;
	}

	public void open() {

	}

	/**
	 * Re-enables keys and focus, empties both lists, then sorts each child of node.nodeList by
	 * status. Status 1 goes to hasSubList and 0 goes to commendList; any other status is dropped.
	 * For example, statuses [1,0,2] give one item in each list, and the third is skipped.
	 */
	public void setNodeList(Node node) {
		subscribed.setPassableKey(true);
		subscribe.setPassableKey(true);
		subscribed.setCurrentSub(hasSubList);
		hasSubList.setFocus(true);

		commendSub.setPassableKey(true);
		commendSub.setCurrentSub(commendList);
		commendList.setFocus(true);
		hasSubList.items.removeAllElements();
		commendList.items.removeAllElements();

		for (int i = 0; i < node.nodeList.size(); i++) {
			ListItem item = new ListItem();
			Node prog = (Node) node.nodeList.elementAt(i);
			item.setLabel(prog.name);
			item.setDeskCribe(prog.chargeDesc);
			item.setData(prog);
			item.setId(prog.id);
			item.setShowIcon(false);
			if (prog.status == 1) {
				hasSubList.addItem(item);
			} else if (prog.status == 0) {
				commendList.addItem(item);
			}
		}
		stopProgress();
		hasSubList.currentIndex = 0;
	}

	/**
	 * In the load state only a Node advances to STATE_NORMAR, so any other reply leaves the scene
	 * waiting. Otherwise a String[] of at least two entries is expected. A positive shared status
	 * replaces result[0] with its return-code text, and a status of 0 or below empties it. The tip
	 * then shows result[0] if it is non-empty, else result[1].
	 */
	public void setResult(Object data) {
		if (state == STATE_LOADSUBSCRIBED) { // 获得订购数据
			if (data != null && data instanceof Node) {
				setNodeList((Node) data);
				state = STATE_NORMAR;
			}
		} else {
			if (data != null && data instanceof String[]) {
				final String[] result = (String[]) data;
				System.out.println("UserInfo.iUserInfo.status:" + UserInfo.iUserInfo.status);
				if (UserInfo.iUserInfo.status > 0) {
					result[0] = Res.getRetCodeString(UserInfo.iUserInfo.status + "");
				} else {
					result[0] = "";
				}
				System.out.println("result[0]" + result[0]);
				System.out.println("result[1]" + result[1]);
				stopProgress();
				state = STATE_NORMAR;
				if (result[0] != null && result[0].length() > 0) {
					// The tip runs on its own thread and is cleared after 3 seconds, so setResult
					// returns at once.
					new Thread(new Runnable() {
						public void run() {
							Dialog tip = MainMenuScene.createTips(subscribe, result[0]);
							subscribe.tips = tip;
							subscribe.tips.setFillBG(false);
							try {
								Thread.sleep(3000);
							} catch (Exception e) {
							}
							tip.clear();
						}
					}).start();
				} else if (result[1] != null && result[1].length() > 0) {
					new Thread(new Runnable() {
						public void run() {
							Dialog tip = MainMenuScene.createTips(subscribe, result[1]);
							subscribe.tips = tip;
							subscribe.tips.setFillBG(false);
							try {
								Thread.sleep(3000);
							} catch (Exception e) {
							}
							tip.clear();
						}
					}).start();
				}
			}
			// A status of 0 reloads the product list and goes back to the load state, so the next
			// reply refills both lists.
			if (UserInfo.iUserInfo.status == 0) {
				getSubScribeInfo();
				state = STATE_LOADSUBSCRIBED;
			}
			parameters = null;
		}
	}

	public void setStatus(String status) {

	}

	/**
	 * Pointer releases reuse the key handler, so a tap behaves like the key in its event.
	 */
	public void ActionPointReleased(ViewEvent e) {
		this.ActionKeyReleased(e);
	}

}
