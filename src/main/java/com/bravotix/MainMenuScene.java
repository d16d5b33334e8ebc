/*
 * Drives the main menu screen. open() looks up the layout views by name, builds the option
 * soft-key menu and the announcement area, and makes the epg view current. The key and pointer
 * release handlers either refresh the title and description for the focused item, or start a load:
 * status becomes STAT_LOADNODELIST, a spinner is shown and a request key is set. setResult then
 * opens the scene that matches the returned node's type, with this scene as its back target. While
 * loading, only the right soft key responds; it interrupts the request and calls backToMainMenu.
 */
package com.bravotix;

import com.WonHot;
import com.lorritra.TheCanvas;
import com.lorritra.view.View;
import com.lorritra.view.item.ButtonView;
import com.lorritra.view.item.Dialog;
import com.lorritra.view.item.FormView;
import com.lorritra.view.item.ImageItem;
import com.lorritra.view.item.ImageListView;
import com.lorritra.view.item.ListItem;
import com.lorritra.view.item.Progress;
import com.lorritra.view.item.TextView;
import com.lorritra.view.item.TitleView;
import com.lorritra.view.until.Until;
import com.lorritra.view.until.ViewEvent;
import com.lorritra.view.until.ViewManager;
import com.http.Request;
import com.image.ImageHandleImpl;
import com.image.ImageHolder;
import com.image.ImageLoaderManager;
import com.model.Affiche;
import com.model.BaseFunction;
import com.model.Node;
import com.model.SystemInfo;
import com.zalroren.Res;
import com.thread.ThreadManager;

import javax.microedition.lcdui.Image;

public class MainMenuScene implements BaseFunction, Scene, ImageHandleImpl {
	/**
	 * Static menu view, fetched by name on the first open and reused afterwards; the static
	 * handleButtonView also uses it for its quit branch.
	 */
	public static View epg = null;

	/**
	 * STAT_MAINMENU lets keys act normally. STAT_LOADNODELIST means a request is pending: the key
	 * handlers return early except for the right soft key, and setResult dispatches a Node only in
	 * this state.
	 */
	private int status = STAT_MAINMENU;
	public static final int STAT_MAINMENU = 0; 
	public static final int STAT_LOADNODELIST = 1;

	/**
	 * Shared by the program-list and directory results and reused across loads; show() sets it
	 * back to null.
	 */
	private ProgListScene nodeListScene;
	private ChannelSelectScene channelDataScene;
	private SearchScene searchScene;
	private UserSpaceScene userSpaceScene;
	/**
	 * Static and created lazily by handleButtonView, so one explorer instance serves every scene
	 * that opens it.
	 */
	public static FileExplorer fileExplorer;

	private ProgInfoScene progInfoScene;

	/**
	 * Description panel for the focused list item; it is hidden while arrows move through the list
	 * or while focus is on the announcement area.
	 */
	private FormView disCribe;

	/**
	 * Announcement area. open() sets it to null when there are no announcements, and every later
	 * use checks for null first.
	 */
	private FormView adPrise;

	private TitleView title;

	private ImageListView list;

	/**
	 * 选项按钮，用于向上弹出高级菜单
	 */
	ButtonView option;

	/**
	 * 系统退出按钮
	 */
	ButtonView exit;
	
	/**
	 * One-element array holding the node being requested, returned by getParameters; each load
	 * path fills it before calling Request.setKey.
	 */
	private Object[] parameters = null;

	/**
	 * A new instance is created for each load and set to null by backToMainMenu, so callers must
	 * assign it before calling showLoadNodeListProgress.
	 */
	Progress progress;

	public void close() {
	}

	public Object[] getParameters() {
		return parameters;
	}

	public void open() {
		// Fetched only once; every later line of this method and of the handlers assumes epg is
		// non-null.
		if (epg == null)
			epg = ViewManager.getViewByName("epgMenu");
		list = (ImageListView) ViewManager.getViewByName("channellist");
		epg.setColor(0xffffff);
		adPrise = (FormView) ViewManager.getViewByName("adprise");
		if (adPrise != null)
			adPrise.setDrawBorder(true);
		disCribe = (FormView) ViewManager.getViewByName("discribe");
		title = (TitleView) ViewManager.getViewByName("epgtitle");
		ButtonView tmp = (ButtonView) ViewManager.getViewByName("optionMenu");
		// A fresh button copies the position and size of the layout's optionMenu button and
		// becomes the left soft key; the layout button itself is not installed.
		option = new ButtonView();
		option.setX(tmp.getX());
		option.setY(tmp.getY());
		option.setWidth(tmp.getWidth());
		option.setHeight(tmp.getHeight());
		option.setFillBG(false);
		option.setBindKey(ButtonView.BINDKEY_LEFT);
		option.setButtonType(ButtonView.BUTTONTYPE_OPTION);
		option.setLabel("选  项");
		option.setFontColor(0xffffff);
		exit = (ButtonView) ViewManager.getViewByName("quit");
		exit.showBorder(false);
		epg.setLeftButton(option);
		epg.setRightButton(exit);
		// addCommandButton returns at once while option is null, so it must run after option is
		// built above.
		addCommandButton();
		if (adPrise != null) {
			// With no announcements the area is hidden, removed from epg and from the registry,
			// and nulled. Otherwise the text of the first announcement is shown and its image is
			// loaded in the background.
			if (SystemInfo.afficheList.size() <= 0) {
				adPrise.setVisible(false);
				epg.removeItem(adPrise);
				adPrise = null; 
				ViewManager.removeView("adprise");
			} else {
				TextView text = (TextView) ViewManager.getViewByName("ADText");
				Affiche tmpAffiche = (Affiche) SystemInfo.afficheList
						.elementAt(0);
				text.setText("公告:" + tmpAffiche.txt);
				startLoadAfficheImg(tmpAffiche, this);
			}
		}
		TheCanvas.setCurrentView(epg);
		epg.setScene(this);
		epg.setPassableKey(true);
		epg.setCurrentSub(list);
		// Registers this scene with Request so that results are handed back to setResult.
		Request.function = this;
		if (WonHot.dataStore != null) {
			WonHot.dataStore.clear();
			WonHot.dataStore = null;
		}
		// Removing and re-adding the time item moves it to the end of epg's item list, after the
		// items added earlier.
		ListItem item = (ListItem)ViewManager.getViewByName("time");
		epg.removeItem(item);
		epg.addItem(item);
		SystemInfo sys = SystemInfo.initSystemInfo();
		// The update dialog appears only when the trimmed URL is longer than one character; for
		// example "  x " trims to "x", length 1, so no dialog appears.
		if(sys.updateurl!=null&&sys.updateurl.trim().length()>1)
		{
			System.out.println("升级地址："+sys.updateurl);
			createUpdateTips(epg);
		}
	}

	/**
	 * Sets the request key to -1, then a background thread waits 3000 ms and checks again that the
	 * area and the announcements still exist before it queues the image. The loaded image arrives
	 * in handle.ImageAction, and any exception is dropped silently.
	 */
	public void startLoadAfficheImg(final Affiche tmpAffiche,
			final ImageHandleImpl handle) {
		Request.setKey(-1);

		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(3000);
					if (adPrise != null && SystemInfo.afficheList.size() > 0) {
						ImageHolder holder = new ImageHolder();
						holder.url = tmpAffiche.afficheImgUrl;
						holder.addListenner(handle);
						ImageLoaderManager.add(holder);
					}
				} catch (Exception e) {
				}
			}
		}).start();
	}

	/**
	 * Builds the option menu items in a fixed order. Only the first item loads the stretched
	 * "bot_line" image; the later items reuse that same Image object.
	 */
	public void addCommandButton() {
		if (option == null)
			return;
		ButtonView bv = null;
		bv = new ButtonView();
		bv.setButtonType(ButtonView.BUTTONTYPE_ITEM);
		bv.setImg("bot_line");
		bv.setImgType("EXTEND");
		Image img = bv.getImg();
		bv.setLabel("退    出");
		bv.setId("quit");
		option.addItem(bv);
		bv = new ButtonView();
		bv.setButtonType(ButtonView.BUTTONTYPE_ITEM);
		bv.setImg(img);
		bv.setLabel("关    于");
		bv.setId("about");
		option.addItem(bv);
		ViewManager.addView(bv.getId(), bv);
		bv = new ButtonView();
		bv.setButtonType(ButtonView.BUTTONTYPE_ITEM);
		bv.setImg(img);
		bv.setLabel("帮    助");
		bv.setId("help");
		option.addItem(bv);
		ViewManager.addView(bv.getId(), bv);

		bv = new ButtonView();
		bv.setButtonType(ButtonView.BUTTONTYPE_ITEM);
		bv.setImg(img);
		bv.setLabel("订    购");
		bv.setId("buy");
		option.addItem(bv);
		ViewManager.addView(bv.getId(), bv);

		bv = new ButtonView();
		bv.setButtonType(ButtonView.BUTTONTYPE_ITEM);
		bv.setImg(img);
		bv.setLabel("好友推荐");
		bv.setId("commend");
		option.addItem(bv);
		ViewManager.addView(bv.getId(), bv);

		bv = new ButtonView();
		bv.setId("fileSystem");
		bv.setButtonType(ButtonView.BUTTONTYPE_ITEM);
		bv.setImg(img);
		bv.setLabel("本地文件");
		option.addItem(bv);
		ViewManager.addView(bv.getId(), bv);
		bv = new ButtonView();
		bv.setId("favoriteCmd");
		bv.setButtonType(ButtonView.BUTTONTYPE_ITEM);
		bv.setImg(img);
		bv.setLabel("节目收藏");
		ViewManager.addView(bv.getId(), bv);

	}

	/**
	 * Dialogs are centred on a 240x320 screen. Subtraction binds tighter than >>, so a width of
	 * 200 gives x = (240-200)>>1 = 20. The dialog is stored in view.tips, where the release
	 * handlers find it. Its id is not "updatetip", so the left soft key exits the application.
	 */
	public static View createExitTips(View view) {
		Dialog dialog = new Dialog();
		dialog.setVisible(true);
		dialog.setId("exittip");
		dialog.setLeftButtonStr("确  认");
		dialog.setRightButtonStr("取  消");
		dialog.setLabel("是否退出手机电视应用程序?");
		dialog.setCurrentX(210);
		dialog.setCurrentY(290);
		dialog.setX(240 - dialog.getWidth() >> 1);
		dialog.setY(320 - dialog.getHeight() >> 1);
		dialog.setColor(0xffffff);
		// The temporary View exists only to produce the title bar image, sized to the dialog's
		// width and title height.
		View v = new View();
		v.setWidth(dialog.getWidth());
		v.setHeight(dialog.getTitleHeight());
		v.setImg("bot_line");
		v.setImgType(View.IMGFILLTYPE_EXTEND);
		Image img = v.getImg();
		dialog.setTitleImage(img);
		dialog.setFocus(true);
		v = null;
		view.tips = dialog;
		dialog.popout();
		return dialog;
	}
	/**
	 * For a mandatory update only the confirm label is set; otherwise a cancel label is added too.
	 * The release handlers match the id "updatetip": left opens the update URL and exits, right
	 * exits when the update is mandatory and closes the dialog otherwise.
	 */
	public  void createUpdateTips(View view) {
		Dialog dialog = new Dialog();
		dialog.setVisible(true);
		dialog.setId("updatetip");
		dialog.setLeftButtonStr("确  认");
		SystemInfo iSystem = SystemInfo.initSystemInfo();
		if(iSystem.updatetype == SystemInfo.UPDATETYPE_NEED_MUST){
			dialog.setLabel("您的客户端版本太旧，请升级");
		}else{
			dialog.setLabel("检测到新的版本，是否需要升级?");
			dialog.setRightButtonStr("取  消");
		}
		dialog.setCurrentX(210);
		dialog.setCurrentY(290);
		dialog.setX(240 - dialog.getWidth() >> 1);
		dialog.setY(320 - dialog.getHeight() >> 1);
		dialog.setColor(0xffffff);
		View v = new View();
		v.setWidth(dialog.getWidth());
		v.setHeight(dialog.getTitleHeight());
		v.setImg("bot_line");
		v.setImgType(View.IMGFILLTYPE_EXTEND);
		Image img = v.getImg();
		dialog.setTitleImage(img);
		dialog.setFocus(true);
		v = null;
		view.tips = dialog;
		dialog.popout();
	}
	private void setState(int sta) {
		this.status = sta;
	}

	/**
	 * Precondition: progress is non-null. Blocks key passing and places the spinner at x 50,
	 * 140x80, with y = 320-80-50 = 190. It animates two loading images through ThreadManager,
	 * hides the option button and relabels the right soft key as cancel.
	 */
	public void showLoadNodeListProgress() {
		epg.setPassableKey(false);
		progress.setLabel("载入中...");
		progress.setX(50);
		progress.setWidth(140);
		progress.setHeight(80);
		progress.setY(320 - progress.getHeight() - 50);
		Image img_loading1 = (Image) Res.imageTable.get("loading1");
		Image img_loading2 = (Image) Res.imageTable.get("loading2");
		Image img[] = Until.RollImage(img_loading1, img_loading2);
		progress.setProgerssImg(img);
		progress.setProgType(Progress.PROGERESSTYPE_CRICLE);
		progress.setFontColor(0xff);
		ThreadManager.addTask(progress);
		epg.addItem(progress);
		option.setVisible(false);
		exit.setLabel("取  消");
	}

	/**
	 * Drops the cached child scenes so that the next load builds them fresh. The data store is
	 * cleared but kept, whereas open() also nulls it.
	 */
	public void show() {
		backToMainMenu();
		nodeListScene = null;
		channelDataScene = null;
		if (WonHot.dataStore != null) {
			WonHot.dataStore.clear();
		}
	}

	/**
	 * Resets the state and stops and removes any spinner. It restores both soft keys, re-registers
	 * this scene, makes epg current, and nulls progress so the next load must create a new one.
	 */
	public void backToMainMenu()// 回返到主菜单
	{
		setState(STAT_MAINMENU);
		epg.setPassableKey(true);
		if (progress != null) {
			progress.stop();
			progress.clear();
			epg.removeItem(progress);
		}
		if (adPrise != null) {
			if (SystemInfo.afficheList.size() <= 0)
				adPrise.setVisible(false);
			else
				adPrise.setVisible(true);
		}
		option.setVisible(true);
		option.setFillBG(false);
		exit.setFillBG(false);
		exit.setLabel("退  出");
		exit.setVisible(true);
		epg.setScene(this);
		Request.function = this;
		TheCanvas.setCurrentView(epg);
		progress = null;
	}

	/**
	 * Any non-null result restores the soft keys and key passing. Only a Node that arrives while
	 * loading is dispatched, and status is reset first, so later results are ignored. A null
	 * result only logs, which leaves the spinner and the loading state in place.
	 */
	public void setResult(Object obj) {
		if (obj != null) {
			if (exit != null) {
				exit.setLabel("退  出");
			}
			if (option != null) {
				option.setVisible(true);
			}
			epg.setPassableKey(true);
			if (obj instanceof Node) {
				if (progress != null) {
					progress.stop();
					epg.removeItem(progress);
					progress.clear();
				}
				if (status == STAT_LOADNODELIST) {
					status = STAT_MAINMENU;
					Node node = (Node) obj;
					// The favourites check must come before the general program-list branch,
					// because both match NODETYPE_PROGLIST.
					if (node.nodeType == Node.NODETYPE_PROGLIST
							&& node.id.equals("favorite")) {
						userSpaceScene = new UserSpaceScene();
						userSpaceScene.preScene = this;
						userSpaceScene.show();
						userSpaceScene.setNodeList(node);
					} else if (node.nodeType == Node.NODETYPE_PROGLIST) {
						if (nodeListScene == null) {
							nodeListScene = new ProgListScene();
						}
						nodeListScene.preScene = this;
						nodeListScene.setNodeList(node);
						nodeListScene.show();
					} else if (node.nodeType == Node.NODETYPE_DIRECTORY) {
						if (nodeListScene == null) {
							nodeListScene = new ProgListScene();
						}
						nodeListScene.preScene = this;
						nodeListScene.setNodeList(node);
						nodeListScene.show();
					} else if (node.nodeType == Node.NODETYPE_PROG) {
						progInfoScene = new ProgInfoScene();
						progInfoScene.preScene = this;
						progInfoScene.setNodeList(node);
						progInfoScene.show();
					} else if (node.nodeType == Node.NODETYPE_CHANNEL) {
						channelDataScene = new ChannelSelectScene();
						channelDataScene.preScene = this;
						channelDataScene.setNodeList(node);
						channelDataScene.show();
					}
				}
			}
		} else {
			System.out.println("get null");
		}
	}

	public void setStatus(String str) {
	}

	/**
	 * The right soft key marks exit as selected before any early return, so it shows as pressed
	 * even while loading. Arrows along the list's own axis hide the description while the
	 * selection moves; the release handler shows it again.
	 */
	public void ActionkeyPressed(ViewEvent e) {
		if (e == null)
			return;
		Object obj = e.getSource();
		int keyCode = e.getKeyCode();
		if (e.getKeyCode() == ViewEvent.KEY_SOFT_RIGHT
				&& exit != null) {
			exit.isSelected = true;
		}
		if (status == STAT_LOADNODELIST)
			return;
		if (epg.tips != null && epg.tips.isVisible())
			return;
		if (epg.getLeftButton() != null && epg.getLeftButton().isPopup())
			return;
		if (keyCode == ViewEvent.KEY_UP
				|| keyCode == ViewEvent.KEY_DOWN)
		// 上下键
		{
			if (list.getListMode() == ImageListView.LISTMODE_UD && obj != null
					&& obj instanceof ImageItem) {
				if (disCribe != null) {
					disCribe.setVisible(false);
				}
			}
		} else if (keyCode == ViewEvent.KEY_LEFT
				|| keyCode == ViewEvent.KEY_RIGHT) {
			if (list.getListMode() == ImageListView.LISTMODE_LR && obj != null
					&& obj instanceof ImageItem) {
				if (disCribe != null) {
					disCribe.setVisible(false);
				}
			}
		}
	}

	/**
	 * Toggles focus between the list and the announcement area. Focus moves to the announcement
	 * area only when it is visible and the list currently has focus; the description follows the
	 * list's focus.
	 */
	public void changeCurrentSub() {
		// 没有公告时无可切换的区域
		if (adPrise == null)
			return;
		if (epg.getCurrentSub().getId().equals(adPrise.getId())) {
			epg.setCurrentSub(list);
			list.setFocus(true);
			disCribe.setVisible(true);
			adPrise.setFocus(false);
		} else {
			if (adPrise.isVisible()
					&& epg.getCurrentSub().getId().equals(list.getId())) {
				epg.setCurrentSub(adPrise);
				list.setFocus(false);
				disCribe.setVisible(false);
				adPrise.setFocus(true);
			}
		}
	}

	/**
	 * Checks run in order. First, a right soft key release clears the exit highlight and closes a
	 * popped option menu. Next, an open dialog consumes the key. Then the loading state allows
	 * only cancel. After that, FIRE dispatches on the source's type, and arrows either switch
	 * areas or refresh the description.
	 */
	public void ActionKeyReleased(ViewEvent e) {
		if (e != null) {
			System.out.println(e.toString());
			if (e.getKeyCode() == ViewEvent.KEY_SOFT_RIGHT)// 取消退出按钮的选中状态
			{
				if (exit != null)
					exit.isSelected = false;
				if (option != null && option.isPopup())// 选项菜单处于弹起状态
				{
					option.popin();
					return;
				}
			}
			if (epg.tips != null && epg.tips.isVisible())// 对话框处理
			{
				// Left soft key: any dialog other than "updatetip" (the exit or info tips) exits
				// the application, while the update dialog opens the URL and exits.
				if (e.getKeyCode() == ViewEvent.KEY_SOFT_LEFT)// 确认
				{
					if(!epg.tips.getId().equals("updatetip"))
					{
						WonHot.exit();
					}else{
						epg.tips.clear();
						WonHot.openUrlAndExit();
					}
				} else if (e.getKeyCode() == ViewEvent.KEY_SOFT_RIGHT) {
					if(epg.tips.getId().equals("updatetip"))
					{
						SystemInfo iSysInf = SystemInfo.initSystemInfo();
						if(iSysInf.updatetype == SystemInfo.UPDATETYPE_NEED_MUST)
						{
							WonHot.exit();
							return;
						}
					}
					epg.tips.clear();
				}
				return;
			}
			View view = e.getView();
			Object obj = e.getSource();
			int keyCode = e.getKeyCode();
			// Once status returns to the main menu here, setResult ignores the Node that the
			// interrupted request may still deliver.
			if (status == STAT_LOADNODELIST)// 加载中，只剩取消键有响应
			{
				if (keyCode == ViewEvent.KEY_SOFT_RIGHT) {
					Request.setIntermit(true);
					backToMainMenu();
				}
				return;
			}
			if (obj != null && keyCode == ViewEvent.KEY_FIRE)// 选中项
			{
				if (obj instanceof Node) {
					Node node = (Node) obj;
					// Progress must exist before showLoadNodeListProgress runs; handleNodeAction
					// then sets the state and the request key.
					progress = new Progress();
					showLoadNodeListProgress();
					handleNodeAction(node);
					return;
				} else if (obj instanceof ButtonView) {
					ButtonView button = (ButtonView) obj;
					handleButtonView(this,
							button,"联通手机电视好看又好玩，快来注册吧！");
					return;
				}
				else if(obj instanceof String)//收藏和搜索
				{
					if(obj.toString().equals("search")){
						if (adPrise != null)
							adPrise.setVisible(false);
						searchScene = new SearchScene();
						searchScene.preScene = this;
						searchScene.show();
					}else if(obj.toString().equals("userSpace")){
						if (adPrise != null)
							adPrise.setVisible(false);
						// A synthetic node with id "favorite" is stored in parameters, so
						// setResult routes the answer to UserSpaceScene.
						status = STAT_LOADNODELIST;
						progress = new Progress();
						showLoadNodeListProgress();
						Node node = new Node();
						node.nodeType = Node.NODETYPE_PROGLIST;
						node.name = "收藏夹";
						node.id = "favorite";
						parameters = new Object[1];
						parameters[0] = node;
						Request.setKey(Request.GET_FAVORITE);
					}
					return;
				}
			} else if (keyCode == ViewEvent.KEY_SOFT_RIGHT) {
				// Only a top-level view, one with no container, brings up the exit confirmation.
				if (view != null && view.getContainer() == null) {
					createExitTips(epg);
				}
			}
			else if(keyCode ==ViewEvent.KEY_UP||keyCode ==ViewEvent.KEY_DOWN)
			{
				// In left-right list mode, up and down switch between areas. In up-down mode they
				// move within the list and refresh the title, description, image and
				// sanxingSelectedIndex; an empty description becomes a single space.
				if(list.getListMode() == ImageListView.LISTMODE_LR)
				{
					changeCurrentSub();
				}else{
					if(disCribe != null){
						if(epg.getCurrentSub().getId().equals(list.getId())){
							disCribe.setVisible(true);
						}
					}
					if (obj != null && obj instanceof ImageItem) {
						ImageItem item = (ImageItem) obj;
						title.setLabel(item.getName());
						TextView txt = (TextView) ViewManager
						.getViewByName("discText");
						if (item.getDeskCribe() != null
								&& item.getDeskCribe().length() > 0) {
							txt.setText(item.getDeskCribe());
						} else {
							txt.setText(" ");
						}
						FormView fv = (FormView) ViewManager
								.getViewByName("discImg");
						fv.setImg(item.getImg());
						fv.sanxingSelectedIndex = item.sanxingSelectedIndex;
					}
				}
			}else if(keyCode ==ViewEvent.KEY_LEFT||keyCode ==ViewEvent.KEY_RIGHT)
			{
				// Mirror of the up/down case: left and right switch areas in up-down mode and
				// refresh the description in left-right mode.
				if(list.getListMode() == ImageListView.LISTMODE_UD){
					changeCurrentSub();
				}else{
					if(disCribe != null){
						if(epg.getCurrentSub().getId().equals(list.getId())){
							disCribe.setVisible(true);
						}
					}
					if (obj != null && obj instanceof ImageItem) {
						ImageItem item = (ImageItem) obj;
						title.setLabel(item.getName());
						TextView txt = (TextView) ViewManager
						.getViewByName("discText");
						if (item.getDeskCribe() != null
								&& item.getDeskCribe().length() > 0) {
							txt.setText(item.getDeskCribe());
						} else {
							txt.setText(" ");
						}
						FormView fv = (FormView) ViewManager
								.getViewByName("discImg");
						fv.setImg(item.getImg());
						fv.sanxingSelectedIndex = item.sanxingSelectedIndex;
					}
				}
			}
			// Reached with FIRE only when the source is null or is not a Node, ButtonView or
			// String; it opens the announcement list when the visible announcement area has focus.
			if (keyCode == ViewEvent.KEY_FIRE && adPrise != null
					&& (epg.getCurrentSub().getId().equals(adPrise.getId())
							&& adPrise.isVisible())) {
				AfficheListScene afficheList = new AfficheListScene();
				afficheList.preScene = this;
				afficheList.setAfficheList(SystemInfo.afficheList);
				afficheList.show();
			}

		}
	}

	/**
	 * Directory and program-list nodes both request GET_NODE_LIST, a program requests GET_PROGINFO
	 * and a channel requests GET_LIVEDATA; any other type sets no key.
	 */
	private void handleNodeAction(Node node) {
		setState(STAT_LOADNODELIST);
		parameters = new Object[1];
		parameters[0] = node;
		if (adPrise != null)
			adPrise.setVisible(false);
		Request.function = this;
		if (node.nodeType == Node.NODETYPE_DIRECTORY)
			Request.setKey(Request.GET_NODE_LIST);
		else if (node.nodeType == Node.NODETYPE_PROGLIST)
			Request.setKey(Request.GET_NODE_LIST);
		else if (node.nodeType == Node.NODETYPE_PROG)
			Request.setKey(Request.GET_PROGINFO);
		else if (node.nodeType == Node.NODETYPE_CHANNEL) {
			Request.setKey(Request.GET_LIVEDATA);
		}
	}

	/**
	 * Opens the scene matching the button id, with the given scene as its back target. obj is used
	 * only by the commend branch, through toString. An unknown id does nothing.
	 */
	public static void handleButtonView(Scene scene, ButtonView button,Object obj) {
		if (button.getId().equals("help")) {

			TextScene helpScene = new TextScene("帮  助",
					"－操作－\n"
							+ "操控：界面内被放大或带选择框的图标为当前停留的控制按钮\n"
							+ "左方向键：向左移动或翻页\n" + "右方向键：向右移动或翻页\n"
							+ "上方向键：向上移动或增大音量\n" + "下方向键：向下移动或减小音量\n"
							+ "左软键：控制相应屏幕左下角按键，比如选项，确定，打开等\n"
							+ "右软键：控制相应屏幕右下角按键，比如退出，返回，取消等\n"
							+ "关于播放时上下键调节音量说明：在非全屏状态下需要要将焦点移至音量条\n");
			helpScene.preScene = scene;
			helpScene.show();
		} else if (button.getId().equals("about")) {
			TextScene aboutScene = new TextScene("关  于",
					"关于手机电视 \n \n "
							+ "警告：本产品受中华人民共和国版权法及国际版权条约和其他知识产权法及条约的保护。"
							+ "用户仅获得本软件产品的使用权。\n" + "版本:01.00");
			aboutScene.preScene = scene;
			aboutScene.show();
		} else if (button.getId().equals("buy")) {
			// The subscription scene is shown before its info is requested.
			SubScribeScene subScribeScene = new SubScribeScene();
			subScribeScene.preScene = scene;
			subScribeScene.show();
			subScribeScene.getSubScribeInfo();
		} else if (button.getId().equals("quit")) {
			createExitTips(epg);
		} else if (button.getId().equals("commend")) {
			CommendScene commendScene = new CommendScene();
			commendScene.setCommentTxt(obj.toString());
			commendScene.preScene = scene;
			commendScene.show();
		} else if (button.getId().equals("fileSystem")) {
			// The explorer is opened and then shown on every visit, reusing the single static
			// instance.
			if (fileExplorer == null)
				fileExplorer = new FileExplorer();
			fileExplorer.preScene = scene;
			fileExplorer.open();
			fileExplorer.show();
		}

	}

	/**
	 * Puts the loaded announcement image into the ADImg view, stretched to fit.
	 */
	public void ImageAction(ImageHolder holder, Image img) {
		FormView fv = (FormView) ViewManager.getViewByName("ADImg");
		fv.setImg(img);
		fv.setImgType("EXTEND");
	}

	public void ImageLoadError(String id, String desc) {
	}

	/**
	 * Prefixes the label with three spaces and sets no button labels; showTips adds them.
	 */
	public static Dialog createTips(View view, String txt) {
		Dialog dialog = new Dialog();
		dialog.setVisible(true);
		dialog.setId("userinfotip");
		dialog.setLabel("   " + txt);
		dialog.setCurrentX(210);
		dialog.setCurrentY(290);
		dialog.setX(240 - dialog.getWidth() >> 1);
		dialog.setY(320 - dialog.getHeight() >> 1);
		dialog.setColor(0xffffff);
		View v = new View();
		v.setWidth(dialog.getWidth());
		v.setHeight(dialog.getTitleHeight());
		v.setImg("bot_line");
		v.setImgType(View.IMGFILLTYPE_EXTEND);
		Image img = v.getImg();
		dialog.setTitleImage(img);
		dialog.setFocus(true);
		v = null;
		view.tips = dialog;
		dialog.popout();
		return dialog;
	}

	/**
	 * 弹出框，可自定义左右软键按钮的文字
	 * 
	 * @param v
	 *            显示弹出框的视图
	 * @param tips
	 *            显示的文本
	 * @param leftStr
	 *            左软键文本
	 * @param rightStr
	 *            右软键文本
	 * @param t
	 *            为0表示手动点确认关闭，大于0表示3秒后自动关闭
	 */
	public static void showTips(final View v, final String tips,
			final String leftStr, final String rightStr, final long t) {
		// Runs on its own thread. A null or blank text becomes a default failure message, and null
		// button strings leave those labels unset. Any t above 0 closes the dialog after a fixed
		// 3000 ms, so t = 10 and t = 60000 behave the same, while t = 0 waits for the user.
		new Thread() {
			public void run() {
				String desc = tips;
				String left = leftStr;
				String right = rightStr;
				View view = v;
				long time = t;
				if (desc == null || desc.trim().length() <= 0) {
					desc = "操作失败";
				}
				Dialog tip = createTips(view, desc);
				view.tips = tip;
				if (left != null) {
					view.tips.setLeftButtonStr(left);
				}
				if (right != null) {
					view.tips.setRightButtonStr(right);
				}
				if (time > 0)// 3秒后自动关闭
				{
					try {
						Thread.sleep(3000);
					} catch (Exception e) {
					}
					tip.clear();
				}
			}
		}.start();
	}

	/**
	 * Pointer version of the release handler. An ImageItem under the pointer refreshes the
	 * description first, FIRE on a Node re-shows the description, and the announcement list opens
	 * on a release over the area itself or over its ADImg or ADText views.
	 */
	public void ActionPointReleased(ViewEvent e) {
		System.out.println("ActionPointReleased");
		if (e != null) {
			System.out.println(e.toString());
			if (e.getKeyCode() == ViewEvent.KEY_SOFT_RIGHT)// 取消退出按钮的选中状态
			{
				if (exit != null)
					exit.isSelected = false;
				if (option != null && option.isPopup())// 选项菜单处于弹起状态
				{
					option.popin();
					return;
				}
			}
			if (epg.tips != null && epg.tips.isVisible()) {
				if (e.getKeyCode() == ViewEvent.KEY_SOFT_LEFT) { // 确认框
					if(!epg.tips.getId().equals("updatetip"))
					{
						WonHot.exit();
					}else{
						epg.tips.clear();
						WonHot.openUrlAndExit();
					}
				} else if (e.getKeyCode() == ViewEvent.KEY_SOFT_RIGHT) {
					if(epg.tips.getId().equals("updatetip"))
					{
						SystemInfo iSysInf = SystemInfo.initSystemInfo();
						if(iSysInf.updatetype == SystemInfo.UPDATETYPE_NEED_MUST)
						{
							WonHot.exit();
							return;
						}
					}
					epg.tips.clear();
				}
				return;
			}
			View view = e.getView();
			Object obj = e.getSource();
			int keyCode = e.getKeyCode();
			if (status == STAT_LOADNODELIST) {
				if (keyCode == ViewEvent.KEY_SOFT_RIGHT) {
					Request.setIntermit(true);
					backToMainMenu();
				}
				return;
			}
			if (view != null && view.getType() == View.TYPE_IMAGEITEM) {
				ImageItem item = (ImageItem) view;
				title.setLabel(item.getName());
				TextView txt = (TextView) ViewManager
						.getViewByName("discText");
				if (item.getDeskCribe() != null
						&& item.getDeskCribe().length() > 0) {
					txt.setText(item.getDeskCribe());
				} else {
					txt.setText(" ");
				}
				FormView fv = (FormView) ViewManager.getViewByName("discImg");
				fv.setImg(item.getImg());
				fv.sanxingSelectedIndex = item.sanxingSelectedIndex;
			}
			if (obj != null && keyCode == ViewEvent.KEY_FIRE) {
				if (obj instanceof Node) {
					Node node = (Node) obj;
					progress = new Progress();
					showLoadNodeListProgress();
					handleNodeAction(node);
					if (disCribe != null) {
						if (epg.getCurrentSub().getId().equals(list.getId())) {
							disCribe.setVisible(true);
						}
					}
					return;
				} else if (obj instanceof ButtonView) {
					ButtonView button = (ButtonView) obj;
					handleButtonView(this,
							button,"联通手机电视好看又好玩，快来注册吧！");
					return;
				}else if(obj instanceof String)//收藏和搜索
				{
					if(obj.toString().equals("search")){
						if (adPrise != null)
							adPrise.setVisible(false);
						searchScene = new SearchScene();
						searchScene.preScene = this;
						searchScene.show();
					}else if(obj.toString().equals("userSpace")){
						if (adPrise != null)
							adPrise.setVisible(false);
						status = STAT_LOADNODELIST;
						progress = new Progress();
						showLoadNodeListProgress();
						Node node = new Node();
						node.nodeType = Node.NODETYPE_PROGLIST;
						node.name = "收藏夹";
						node.id = "favorite";
						parameters = new Object[1];
						parameters[0] = node;
						Request.setKey(Request.GET_FAVORITE);
					}
					if(view != null){
						// Assumes that the released view is an ImageItem whenever it is non-null.
						ImageItem item = (ImageItem) view;
						title.setLabel(item.getName());
						TextView txt = (TextView) ViewManager
								.getViewByName("discText");
						if (item.getDeskCribe() != null
								&& item.getDeskCribe().length() > 0) {
							txt.setText(item.getDeskCribe());
						} else {
							txt.setText(" ");
						}
						FormView fv = (FormView) ViewManager
								.getViewByName("discImg");
						fv.setImg(item.getImg());
						fv.sanxingSelectedIndex = item.sanxingSelectedIndex;
					}
					return;
				}
			} else if (keyCode == ViewEvent.KEY_SOFT_RIGHT) {
				if (view != null && view.getContainer() == null) {
					createExitTips(epg);
				}
			}
			if (keyCode == ViewEvent.KEY_FIRE && adPrise != null
					&& (adPrise.isVisible() && view != null && (view.getId()
							.equals(adPrise.getId())
							|| view.getId().equals("ADImg") || view.getId().equals("ADText")))) {
				AfficheListScene afficheList = new AfficheListScene();
				afficheList.preScene = this;
				afficheList.setAfficheList(SystemInfo.afficheList);
				afficheList.show();
			}

		}
	}

}
