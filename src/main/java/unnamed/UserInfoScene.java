/*
 * Builds a three-tab personal-space screen with a profile form, a favorites list and a skin list,
 * and routes key and view events to the handler for whichever tab has focus. Profile keys move a
 * cursor through the items array and open text editors. On submit, the field values are copied
 * into the UserProfile singleton, saved, and request 2 is sent. Favorites and skin actions store
 * their target in pendingData or ImageCache.basePath, show a spinner and send requests through
 * AppState; onDataReceived removes the spinner and then either reports a result or opens a
 * follow-on scene. The byte state field is shared by all these paths: 0 when idle, 1 while a
 * spinner is showing, 2 after a skin choice until its message popup is dismissed, and the back key
 * behaves differently for each value.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * 场景
 */
public final class UserInfoScene implements SceneHandler,ActionListener {

	/**
	 * Full-screen 240x320 container that holds the title, the foot, the tab container and, while a
	 * request is pending, the spinner.
	 */
	private Panel rootPanel;

	/**
	 * Target of the last favorites action, returned by getPendingData. It holds one element (the
	 * node to open) or two (the node to delete and the string "2"), and stays null until the first
	 * such action.
	 */
	private Object[] pendingData = null;

	/**
	 * Scene whose onEnter is called when the back key is handled with state 0; the caller must set
	 * it before that happens.
	 */
	public SceneHandler subScene; // 返回时进入的场景

	// 直播、节目单、点播详情的下级场景
	private ChannelScene favoriteScene;
	/**
	 * Rebuilt in onDataReceived for each favorite node result of the matching type, with this
	 * scene set as the return target.
	 */
	private ProgListScene programListScene;
	private ChannelController programDetailScene;
	private TabContainer tabMenu;
	private Panel panel_line;

	private Image face_g;
	private Image face_m;

	/**
	 * 0 means idle, 1 means showLoadingDialog is active, 2 means a skin was chosen; dismissing any
	 * popup resets it to 0.
	 */
	private byte state = 0;

	private Button btn_exit;
	/**
	 * Selected sex row: 0 for sexItem1 and 1 for sexItem2. On submit it is written to
	 * profile.userType.
	 */
	private byte index = 0;
	private Panel userinfoPanel_Base;

	private TextField tfPassword;
	private TextField tfNickName;
	private TextField tfDescription;
	private TextField tfPoints;
	private TextField tfCity;

	private Panel sexPanel;
	private CheckItem sexItem1;
	private CheckItem sexItem2;

	/**
	 * Navigation order of the profile form, indexed by curPosition. At field initialisation the
	 * widgets are still null, so the constructor replaces this array once they exist.
	 */
	private Widget[] items = new Widget[] {
			tfPassword,tfNickName, tfDescription, tfPoints, tfCity,
			sexItem1, sexItem2 };

	/**
	 * Kept within 0..items.length-1 by wrapping in menuOptSelected, and set directly by
	 * onViewEvent when a widget is touched.
	 */
	private int curPosition = 0;

	Panel favoritePanel;
	ChannelList theTVlist;
	/**
	 * Set when any profile item is selected with key 8. Submitting with key -6 runs only while
	 * this is true, and the submit clears it.
	 */
	private boolean isModify = false;
	private Panel skinPanel;
	private ChannelList skinList;
	private SpinnerScreen spinnerScreen;

	public UserInfoScene() {

		// Icons for the two sex check items.
		face_g = ImageLoader.load("/gg.png");
		face_m = ImageLoader.load("/mm.png");

		rootPanel = new Panel();
		rootPanel.setId("space");
		rootPanel.setX(0);
		rootPanel.setY(0);
		rootPanel.setWidth(240);
		rootPanel.setHeight(320);

		// The title, the foot panel and the exit button are each built by calling copyTo from a
		// view registered in ViewRegistry into a newly created widget.
		ScrollText title = (ScrollText) ((ScrollText) ViewRegistry.get("title")).copyTo(new ScrollText());
		title.setText("我的空间");

		Widget foot = (Panel) ViewRegistry.get("foot");
		panel_line = new Panel();
		panel_line = (Panel) foot.copyTo(panel_line);
		panel_line.focusable = false;

		Widget button = (Button) ViewRegistry.get("exit");
		// 动作
		btn_exit = new Button();
		btn_exit = (Button) button.copyTo(btn_exit);
		btn_exit.setText("返  回");

		rootPanel.add(title);
		rootPanel.add(panel_line);
		rootPanel.setFocus(btn_exit);
		btn_exit.setAnchor("RIGHT");

		rootPanel.setActionListener(this);

		tabMenu = new TabContainer();
		tabMenu.setId("tab");
		tabMenu.setX(0);
		tabMenu.setY(title.getHeight());
		tabMenu.setWidth(240);
		// The tab container fills the space between the title and the foot: its height is 320
		// minus the foot height minus the title height.
		tabMenu.setHeight(320 - panel_line.getHeight() - title.getHeight());
		tabMenu.setBackground("bg");
		tabMenu.setAlign("CENTER");

		// 用户资料 ---->start
		Widget optionMenu = (Button) ViewRegistry.get("optionMenu");
		// The id "button_ok" is what onViewEvent matches to force a submit.
		Button btnDone = new Button();
		btnDone.setMode(0);
		btnDone.setText("确认修改");
		btnDone.setSkin(optionMenu.getSkin());
		btnDone.setX(optionMenu.getX());
		btnDone.setY(optionMenu.getY());
		btnDone.setWidth(optionMenu.getWidth());
		btnDone.setHeight(optionMenu.getHeight());
		btnDone.setBackgroundVisible(false);
		btnDone.setColor(optionMenu.getColor());
		btnDone.setId("button_ok");

		userinfoPanel_Base = new Panel();
		userinfoPanel_Base.setId("userinfo");
		userinfoPanel_Base.setActive(true);

		tabMenu.addTab("我的资料", userinfoPanel_Base);

		Panel tabFoot = (Panel) ((Panel) ViewRegistry.get("foot"))
				.copyTo(new Panel());

		userinfoPanel_Base.add(tabFoot);
		userinfoPanel_Base.add(btnDone);

		Widget mitem;
		// Each form row has a 75-wide label at the panel x plus 2, with its field immediately to
		// the right. The first row is at the panel y plus 14, and each later row is 25 lower (20
		// high plus a 5 gap).
		int btnX = userinfoPanel_Base.getX() + 2;
		int btnY = userinfoPanel_Base.getY() + 14;
		int itemWidth = 75;
		int itemHeight = 20;
		int itemInputHeight = 20;
		int valueWidth;
		mitem = new ImageMenuItem();
		mitem.setText("设置密码:");
		mitem.setX(btnX);
		mitem.setY(btnY);
		mitem.setWidth(itemWidth);
		mitem.setHeight(itemHeight);
		userinfoPanel_Base.add(mitem);


		// The password field loads its value from profile.city, and the submit writes it back to
		// profile.city.
		tfPassword = new TextField(20);
		tfPassword.setInputMode((byte) 0);
		tfPassword.masked = true;
		tfPassword.setId("pasdInput");
		tfPassword.setValue(UserProfile.getInstance().city);
		tfPassword.setX(btnX + itemWidth);
		tfPassword.setY(btnY);
		// Field width is 165 minus the label x minus 5; for example, with a panel x of 0 the label
		// sits at 2, the field at 77, and the width is 158. All later fields reuse this width.
		tfPassword.setWidth(165 - mitem.getX() - 5);
		valueWidth = tfPassword.getWidth();
		tfPassword.setHeight(itemInputHeight);
		userinfoPanel_Base.add(tfPassword);
		// The password field starts focused, which matches the initial curPosition of 0.
		userinfoPanel_Base.setFocus(tfPassword);
		tfPassword.setActive(true);

		// ----------------------------------------------------------
		btnX = userinfoPanel_Base.getX() + 2;
		btnY += 25;
		mitem = new ImageMenuItem();
		mitem.setText("设置昵称:");
		mitem.setX(btnX);
		mitem.setY(btnY);
		mitem.setWidth(itemWidth);
		mitem.setHeight(itemHeight);
		userinfoPanel_Base.add(mitem);


		tfNickName = new TextField(20);
		tfNickName.setInputMode((byte) 0);
		tfNickName.setId("nameInput");
		tfNickName.setValue(UserProfile.getInstance().nickName);
		tfNickName.setX(btnX + itemWidth);
		tfNickName.setY(btnY);
		tfNickName.setWidth(valueWidth);
		tfNickName.setHeight(itemInputHeight);
		userinfoPanel_Base.add(tfNickName);

		btnX = userinfoPanel_Base.getX() + 2;
		btnY += itemHeight + 5;
		mitem = new ImageMenuItem();
		mitem.setText("个性签名:");
		mitem.setX(btnX);
		mitem.setY(btnY);
		mitem.setWidth(itemWidth);
		mitem.setHeight(itemHeight);
		userinfoPanel_Base.add(mitem);


		tfDescription = new TextField(20);
		tfDescription.setInputMode((byte) 0);
		tfDescription.setId("signInput");
		tfDescription.setValue(UserProfile.getInstance().description);
		tfDescription.setX(btnX + itemWidth);
		tfDescription.setY(btnY);
		tfDescription.setWidth(valueWidth);
		tfDescription.setHeight(itemInputHeight);
		userinfoPanel_Base.add(tfDescription);
		// --------------------------------------------------------------
		btnX = userinfoPanel_Base.getX() + 2;
		btnY += 20 + 5;
		mitem = new ImageMenuItem();
		mitem.setText("输入年龄:");
		mitem.setX(btnX);
		mitem.setY(btnY);
		mitem.setWidth(itemWidth);
		mitem.setHeight(itemHeight);
		userinfoPanel_Base.add(mitem);


		// Shows profile.points as text. menuOptSelected opens its editor with mode 2, while every
		// other field uses mode 0.
		tfPoints = new TextField(3);
		tfPoints.setInputMode((byte) 0);
		tfPoints.setId("ageInput");
		tfPoints.setValue(UserProfile.getInstance().points+"");
		tfPoints.setX(btnX + itemWidth);
		tfPoints.setY(btnY);
		tfPoints.setWidth(valueWidth);
		tfPoints.setHeight(itemInputHeight);
		userinfoPanel_Base.add(tfPoints);

		// -----------------------------------------------------------------
		btnX = userinfoPanel_Base.getX() + 2;
		btnY += 20 + 5;
		mitem = new ImageMenuItem();
		mitem.setText("输入城市:");
		mitem.setX(btnX);
		mitem.setY(btnY);
		mitem.setWidth(itemWidth);
		mitem.setHeight(itemHeight);
		userinfoPanel_Base.add(mitem);


		// The city field loads its value from profile.phone and is saved back to profile.phone.
		tfCity = new TextField(20);
		tfCity.setInputMode((byte) 0);
		tfCity.setId("cityInput");
		tfCity.setValue(UserProfile.getInstance().phone);
		tfCity.setX(btnX + itemWidth);
		tfCity.setY(btnY);
		tfCity.setWidth(valueWidth);
		tfCity.setHeight(itemInputHeight);
		userinfoPanel_Base.add(tfCity);

		btnX = userinfoPanel_Base.getX() + 2;
		btnY += 20 + 5;
		mitem = new ImageMenuItem();
		mitem.setText("设置性别:");
		mitem.setX(btnX);
		mitem.setY(btnY);
		mitem.setWidth(itemWidth);
		mitem.setHeight(itemHeight);
		userinfoPanel_Base.add(mitem);

		sexItem1 = new CheckItem();
		sexItem1.setId("sexItem1");
		sexItem1.setX(btnX + itemWidth);
		sexItem1.setY(btnY);
		sexItem1.setWidth(valueWidth);
		sexItem1.setHeight(30);
		sexItem1.setText("    M M");
		sexItem1.setIcon(face_m);
		sexItem1.setColor(0xff0000);
		sexItem1.setCheckable(true);
		sexItem1.setState((byte) 1);
		sexItem1.setHighlightColor(0xffff00);

		// 标记当前选中的性别
		sexPanel = new Panel();
		sexPanel.setX(btnX + itemWidth);
		sexPanel.setY(btnY);
		sexPanel.setWidth(valueWidth);
		sexPanel.setHeight(sexItem1.getHeight());
		sexPanel.setBackgroundVisible(true);
		sexPanel.setAlpha(255);

		userinfoPanel_Base.add(sexPanel);
		userinfoPanel_Base.add(sexItem1);

		// The second sex row is placed 33 below the first (the 30 row height plus 3); for example,
		// a first row at 114 puts the second at 147.
		int tt = btnY + (sexItem1.getHeight() + 3);
		sexItem2 = new CheckItem();
		sexItem2.setId("sexItem2");
		sexItem2.setX(btnX + itemWidth);
		sexItem2.setY(tt);
		sexItem2.setWidth(valueWidth);
		sexItem2.setHeight(30);
		sexItem2.setText("    G G");
		sexItem2.setIcon(face_g);
		sexItem2.setColor(0xff0000);
		sexItem2.setHighlightColor(0xffff00);
		sexItem2.setCheckable(true);
		sexItem2.setState((byte) 1);

		// A stored userType of 1 moves the marker to sexItem2 and sets index to 1; any other value
		// leaves the marker on sexItem1 with index 0.
		if (UserProfile.getInstance().userType == 1) {
			sexPanel.setY(tt);
			index = 1;
		}

		userinfoPanel_Base.add(sexItem2);

		// The positions 0 to 6 in this array must match the curPosition values that onViewEvent
		// assigns to each widget.
		items = new Widget[] {tfPassword,
				tfNickName, tfDescription, tfPoints, tfCity, sexItem1, sexItem2 };

		// 用户资料 ---->end

		// 个人收藏 ---->start
		Widget optionMenuDel = (Button) ViewRegistry.get("optionMenu");
		Button btnDel = new Button();
		btnDel.setMode(0);
		btnDel.setText("删  除");
		btnDel.setSkin(optionMenuDel.getSkin());
		btnDel.setX(optionMenuDel.getX());
		btnDel.setY(optionMenuDel.getY());
		btnDel.setWidth(optionMenuDel.getWidth());
		btnDel.setHeight(optionMenuDel.getHeight());
		btnDel.setBackgroundVisible(false);
		btnDel.setColor(optionMenuDel.getColor());

		// Favorites tab. Its list takes the panel's bounds and focus, and the delete button sends
		// key -6 handling to handleFavoritesAction.
		favoritePanel = new Panel();
		favoritePanel.setId("favorite");
		tabMenu.addTab("我的收藏", favoritePanel);

		Panel tabFootFavorite = (Panel) ((Panel) ViewRegistry.get("foot"))
				.copyTo(new Panel());

		favoritePanel.add(tabFootFavorite);
		favoritePanel.add(btnDel);
		// 收藏列表
		this.theTVlist = new ChannelList();
		this.theTVlist.setId("favoriteList");
		theTVlist.setX(favoritePanel.getX());
		theTVlist.setY(favoritePanel.getY());
		theTVlist.setWidth(favoritePanel.getWidth());
		theTVlist.setHeight(favoritePanel.getHeight());
		theTVlist.setListStyle(0);
		theTVlist.setBackgroundVisible(false);
		theTVlist.setActive(true);
		theTVlist.setColor(0xffffff);
		favoritePanel.add(theTVlist);

		favoritePanel.setFocus(theTVlist);
		favoritePanel.setEnabled(true);
		// 个人收藏 ---->end

		// 更换皮肤 ---->start
		skinPanel = new Panel();
		skinPanel.setId("skin");
		tabMenu.addTab("更换皮肤", skinPanel);
		skinList = new ChannelList();
		skinList.setId("skinList");
		skinList.setBackgroundVisible(false);
		skinList.setX(skinPanel.getX());
		skinList.setY(skinPanel.getY());
		skinList.setWidth(skinPanel.getWidth());
		skinList.setHeight(skinPanel.getHeight());
		skinList.setListStyle(0);
		skinList.setBackgroundVisible(false);
		skinList.setActive(true);
		skinList.setColor(0xffffff);
		skinPanel.add(skinList);
		skinPanel.setFocus(skinList);
		skinPanel.setEnabled(true);
		// 皮肤数据
		Node skin0 = new Node();
		skin0.imgPath = "default";
		skin0.name = "恢复默认";
		skin0.description = "将皮肤还原";

		// ===============================
		Node skinClass1 = new Node();
		skinClass1.imgPath = "skin1/"; // 文件夹
		skinClass1.name = "skin1";
		skinClass1.description = "天高任鸟飞";

		// 皮肤
		Node skinTemp = new Node();
		// The two skin nodes are wrapped in a type-1 parent so that EpgParser.fillList can fill
		// skinList from them. Focus starts on the first entry.
		skinTemp.type = 1;
		skinTemp.addChild(skin0);
		skinTemp.addChild(skinClass1);
		EpgParser.fillList(skinTemp, skinList);
		skinList.focusIndex = 0; // 焦点
		skinList.setActive(true);
		// ---------------------------------------

		// 更换皮肤 ---->end
		rootPanel.add(tabMenu);
		rootPanel.setFocus(tabMenu);
		tabMenu.setActive(true);

	}

	/**
	 * Moves the profile cursor with key 6 (next) and key 1 (previous). Key 8 acts on the current
	 * item: it opens an editor or picks a sex. Key -6 submits the form if something was selected.
	 */
	private void menuOptSelected(MessageEvent e) {
		int action = e.getKeyCode();
		if (action == 6) {
			curPosition++;
		} else if (action == 1) {
			curPosition--;
		}
		// The cursor wraps at both ends. For example, from 0 key 1 gives -1, which becomes 6; from
		// 6 key 6 gives 7, which becomes 0.
		if (curPosition < 0) {
			curPosition = items.length - 1;
		}
		if (curPosition > items.length - 1) {
			curPosition = 0;
		}
		// Keys other than 1 and 6 return here, so the focus update at the end runs only for
		// navigation keys.
		if (action != 1 && action != 6) {
			if (action == 8) {
				isModify = true;
				// The current item is identified by comparing widget ids. The first match either
				// opens that field's editor or moves the sex marker and sets index, then returns.
				if (items[curPosition] != null) {
					if (items[curPosition].getId().equals(tfPassword.getId())) {// tfPassword
						tfPassword.openEditor("输入密码", tfPassword.getValue(), 0);
						return;
					}
					if (items[curPosition].getId().equals(tfNickName.getId())) {// tfNickName
						tfNickName.openEditor("输入昵称", tfNickName.getValue(), 0);
						return;
					}
					if (items[curPosition].getId().equals(tfDescription.getId())) {// tfDescription
						tfDescription.openEditor("输入签名", tfDescription.getValue(), 0);
						return;
					}
					if (items[curPosition].getId().equals(tfPoints.getId())) {// tfAge
						tfPoints.openEditor("输入年龄", tfPoints.getValue(), 2);
						return;
					}
					if (items[curPosition].getId().equals(tfCity.getId())) {// tfCity
						tfCity.openEditor("输入城市", tfCity.getValue(), 0);
						return;
					}
					if (items[curPosition].getId().equals(sexItem1.getId())) {
						sexPanel.setY(sexItem1.getY());
						index = 0;
						return;
					}
					if (items[curPosition].getId().equals(sexItem2.getId())) {
						sexPanel.setY(sexItem2.getY());
						index = 1;
						return;
					}
				}
			} else if (action == -6 && isModify) {
				// 提交用户资料
				isModify = false;
				// Copies every field into the singleton, with the password going to city and the
				// city going to phone, as they were loaded.
				UserProfile profile = UserProfile.getInstance();

				profile.city = tfPassword.getValue();

				String strAge = tfPoints.getValue();
				// Blank text leaves points unchanged. Text that is not an integer makes
				// Integer.parseInt throw NumberFormatException before anything is saved.
				if (strAge.trim().length() > 0) {
					profile.points = Integer.parseInt(strAge.trim());
				}

				profile.phone = tfCity.getValue();
				profile.nickName = tfNickName.getValue();
				profile.userType = index;
				profile.description = tfDescription.getValue();

				// The profile is saved locally before the request. showLoadingDialog sets state to
				// 1, so the String[] reply is shown by onDataReceived.
				UserProfile.save(profile);
				UserProfile.instance = profile;
				showLoadingDialog();
				AppState.sendRequest(2);
			}
			return;
		}

		// 选中对焦点
		for (int j = 0; j < items.length; j++) {
			Widget w = items[j];
			w.setActive(false);
		}
		items[curPosition].setActive(true);
		userinfoPanel_Base.setFocus(items[curPosition]);
	}

	/**
	 * Key -7 or -6 first dismisses the first showing popup among root, favorites and skin, then
	 * stops. Otherwise key -7 is treated as back, and any other key goes to the handler for the
	 * focused tab.
	 */
	public final void onControlEvent(MessageEvent e) {
		if (e.getKeyCode() == -7
				|| e.getKeyCode() == -6) {
			
			if (rootPanel != null && rootPanel.popup != null
					&& rootPanel.popup.isShowing()) {
				rootPanel.popup.dismiss();
				state = 0;
				return;
			}
			
			if (favoritePanel != null && favoritePanel.popup != null
					&& favoritePanel.popup.isShowing()) {
				favoritePanel.popup.dismiss();
				state = 0;
				return;
			}
			if (skinPanel != null && skinPanel.popup != null
					&& skinPanel.popup.isShowing()) {
				skinPanel.popup.dismiss();
				state = 0;
				return;
			}
		}
		if (e == null)
			return;

		if (e.getKeyCode() == -7) {
			// Back while the spinner is showing removes the spinner, re-enables the tabs and
			// cancels the pending request instead of leaving the scene.
			if (state == 1) {
				state = 0;
				if (spinnerScreen != null) {
					spinnerScreen.stop();
					rootPanel.remove(spinnerScreen);
					spinnerScreen.reset();
					spinnerScreen = null;
				}
				tabMenu.setEnabled(true);
				AppState.cancelRequest(true);// back by keyEvent
				return;
			}
			// Back is ignored after a skin choice until its message popup is dismissed, which
			// resets state to 0.
			if (state == 2) {
				return;
			}
			if (rootPanel == null) {
				return;
			}
			if (rootPanel.popup != null) {
				rootPanel.popup = null;// clear scene view
			}

			// Leaving the scene: subScene is entered first. If it is MainScreen, this panel then
			// slides from x 0 out to x 240.
			subScene.onEnter();

			if (subScene instanceof MainScreen) {
				rootPanel.setAnimStartX(0);
				rootPanel.setAnimStartY(0);
				rootPanel.setX(240);
				rootPanel.setY(0);
				rootPanel.slideOut();
				DisplayManager.show(rootPanel);
			}
			return;
		}

		// Events are routed by comparing the focused tab's id with each tab panel's id
		// ("userinfo", "favorite", "skin").
		if (tabMenu.getFocus().getId().equals(userinfoPanel_Base.getId())) {
			menuOptSelected(e);
			return;

		} else if (tabMenu.getFocus().getId().equals(
				favoritePanel.getId())) { // 收藏夹

			handleFavoritesAction(e);

		} else if (tabMenu.getFocus().getId().equals(
				skinPanel.getId())) { // 切换皮肤
			handleChangeSkinAction(e);
		}
	}

	/**
	 * Key 8 applies the skin node carried by the event. Any other key is ignored.
	 */
	private void handleChangeSkinAction(MessageEvent e) {
		int key = e.getKeyCode();
		if (key == 8) {
			state = 2;

			// 获取当前列表节点的 图片信息
			Node curSkinNode = (Node) e.getData();
			System.out.println("Res.imgPath=" + curSkinNode.imgPath);

			String skinName = curSkinNode.imgPath;
			// A non-default choice becomes the image base path, for example "skin1/".
			if (!skinName.equals("default")) {// 不是默认皮肤
				ImageCache.basePath = skinName;
			} else {
				// Choosing default when the base path is already blank does nothing and returns
				// state to 0.
				if (ImageCache.basePath.trim().length() == 0) {
					state = 0;
					return; // 已经是默认了 什么都不做
				}
				ImageCache.basePath = "";
			}

			// The path is stored as the profile theme and saved. The message tells the user the
			// change takes effect at the next login, and state stays 2 until that popup is
			// dismissed.
			UserProfile.instance.theme = ImageCache.basePath;
			UserProfile.save(UserProfile.instance);
			MainScreen.startBackgroundTask(rootPanel, "皮肤更换成功，下次登陆即可改变皮肤效果", "确 定",  null, 0l);
		} 
	}

	/**
	 * Key 8 on a node opens it through a request. Key -6 deletes the focused favorite. Events
	 * whose data is a Dialog are dropped.
	 */
	private void handleFavoritesAction(MessageEvent e) {
		int key = e.getKeyCode();
		Object obj = e.getData();

		if (obj instanceof Dialog) { // 遮罩层中节目
			return;
		}

		if (key == 8)
		{
			if (obj instanceof Node) {
				Node curShowNode = (Node) obj;
				showLoadingDialog(); // 开启lodding 进度条

				System.out.println("处理Node:" + curShowNode.imgPath + " node.type="
						+ curShowNode.type);

				// The node is kept in pendingData so that the request can read it through
				// getPendingData.
				pendingData = new Object[1]; // pendingData中存入curShowNode
				pendingData[0] = curShowNode;

				// Types 0 and 1 send request 8, type 3 sends 9, and type 2 sends 11, each with
				// this scene as AppState.currentHandler. For any other type the spinner is shown
				// but no request is sent, and back with state 1 removes it.
				if (curShowNode.type == 0)
				{
					AppState.currentHandler = this;
					AppState.sendRequest(8);
				} else if (curShowNode.type == 1) // 节目单
				{
					AppState.currentHandler = this;
					AppState.sendRequest(8);
				} else if (curShowNode.type == 3) { // 直播节目表
					AppState.currentHandler = this;
					AppState.sendRequest(9);
				} else if (curShowNode.type == 2) { // 点播节目详情
					AppState.currentHandler = this;

					AppState.sendRequest(11);
				}
			}

		} else if (key == -6) {// 删除收藏
			// Deletion uses the focused list item's user object. It proceeds only for a node whose
			// imgPath is not blank.
			CheckItem checkedItem = (CheckItem) theTVlist.getFocus();
			Object curItem = checkedItem.getUserObject();

			Node theFavorite;
			if (curItem != null) {
				theFavorite = (Node) curItem;

				if (theFavorite.imgPath != null
						&& theFavorite.imgPath.trim().length() > 0) {
					pendingData = new Object[2];
					pendingData[0] = theFavorite;
					pendingData[1] = "2";

					// The request is sent before the spinner is shown; showLoadingDialog then sets
					// state to 1, which onDataReceived requires before it reports the result.
					AppState.sendRequest(15);
					showLoadingDialog();

				}
			}

		}
	}

	public final void onIgnoredEvent(MessageEvent e) {

	}

	/**
	 * Slides the root panel in from x 240 to 0, makes it the current canvas view, and registers
	 * this scene as AppState.currentHandler so that responses arrive here.
	 */
	public final void onEnter() {

		rootPanel.setAnimStartX(240);
		rootPanel.setAnimStartY(0);
		rootPanel.setX(0);
		rootPanel.setY(0);

		rootPanel.slideIn();
		DisplayManager.show(rootPanel);
		GameCanvas.setCurrent(rootPanel);
		if (btn_exit != null) {
			btn_exit.setText("返  回");
		}
		AppState.currentHandler = this;

	}

	/**
	 * Returns the node or the delete pair stored by handleFavoritesAction.
	 */
	public final Object[] getPendingData() {
		return this.pendingData;
	}

	/**
	 * Always re-enables the panels and removes any spinner first. It then either reports a
	 * String[] submit result or opens a scene for a Node result.
	 */
	public final void onDataReceived(Object obj) {

		rootPanel.setEnabled(true); // 可能有遮罩层取消
		tabMenu.setEnabled(true);
		if (spinnerScreen != null) {
			spinnerScreen.stop();
			rootPanel.remove(spinnerScreen);
			spinnerScreen.reset();

			spinnerScreen = null;

		}

		// A null result returns before state is reset, so state keeps its current value.
		if (obj == null) {
			return;
		}

		// 提交结果
		if (obj instanceof String[]) {

				// Results are reported only while state is 1. The check runs before the final
				// reset to 0.
				if (state == 1) { // 返回刷新当前页
					if (tabMenu.getFocus().getId().equals(userinfoPanel_Base.getId())) {
						// 返回显示 提交结果
						rootPanel.getRightButton().setText("返  回");
						// 获取返回结果
						String str[] = (String[]) obj;
						String warnMsg = "更新用户资料失败";
						// str[1] replaces the default failure text when it is not blank, so index
						// 1 must exist in the reply.
						if (str[1] != null && str[1].trim().length() > 0) {
							warnMsg = str[1];
						}
						MainScreen.startBackgroundTask(rootPanel, warnMsg, "确  定", null, 0l);
					} else if (tabMenu.getFocus().getId().equals(favoritePanel.getId())) {
						// 收藏夹，提交结果
						rootPanel.getRightButton().setText("返  回");

						String str[] = (String[]) obj;
						String warnMsg = "更新收藏夹失败";
						// On the favorites tab, a non-blank str[1] counts as success: the focused
						// item is removed and focus returns to the first row.
						if (str[1] != null && str[1].trim().length() > 0) { // 成功
							warnMsg = str[1];
							// 删除改变数据
							theTVlist.removeItem(theTVlist.getFocus());
							theTVlist.focusIndex = 0;
							theTVlist.refresh();
						}

						MainScreen.startBackgroundTask(rootPanel, warnMsg, "确  定", null, 0l);
					}
				}

		} else if (obj instanceof Node) {
			// 处理页面跳转 根据不同的页面构建不同的场景
			Node favorNode = (Node) obj;

			// Types 3, 1 and 2 open a channel scene, a programme list scene or a detail controller
			// respectively; other types open nothing.
			if (favorNode.type == 3) { // 直播节目表
				System.out.println("favorite 得到直播节目表 ...");
				// 保留进前页状态
				favoritePanel.setEnabled(true);
				// Keeps the favorites list state so that it is unchanged when the new scene
				// returns here.
				favoritePanel.getCurrentChild().setKeepState(true);

				// 构造新场景
				favoriteScene = new ChannelScene();
				favoriteScene.preScene = this; // 返回时回到本场景
				favoriteScene.updateChannel(favorNode);
				favoriteScene.show();

			} else if (favorNode.type == 1) { // 节目列表
				System.out.println("progLisScene 再次得到节目列表 ...");
				// 保留进前页状态
				favoritePanel.setEnabled(true);
				favoritePanel.getCurrentChild().setKeepState(true);

				// 构造新场景
				programListScene = new ProgListScene();
				programListScene.parent = this; // 返回时回到本场景
				programListScene.showNode(favorNode);
				programListScene.onLeave();
			} else if (favorNode.type == 2) { // 点播节目详情
				System.out.println("progLisScene 得到具体点播节目详情 ...");
				// 保留进前页状态
				favoritePanel.setEnabled(true);
				favoritePanel.getCurrentChild().setKeepState(true);

				// 构造新场景
				programDetailScene = new ChannelController();
				programDetailScene.caller = this; // 返回时回到本场景
				programDetailScene.load(favorNode);
				programDetailScene.start();

			}

		}
		// Every non-null result returns the scene to idle.
		state = 0;

	}

	public final void onStringResult(String str) {

	}

	/**
	 * Sets state to 1 and disables the tabs, then adds an animated spinner to the root panel. The
	 * spinner is 140 wide and 80 high, at x 50 and y 190 (320 - 80 - 50).
	 */
	private void showLoadingDialog() {
		// 显示loding动画
		state = 1;
		tabMenu.setEnabled(false);

		spinnerScreen = new SpinnerScreen();
		spinnerScreen.setText("载入中...");
		spinnerScreen.setX(50);
		spinnerScreen.setWidth(240 - 100);
		spinnerScreen.setHeight(320 - 240);

		spinnerScreen.setY(320 - spinnerScreen.getHeight()
				- 50);

		Image img1, img2;
		img1 = (Image) ImageCache.images
				.get("loading1");
		img2 = (Image) ImageCache.images
				.get("loading2");
		Image[] aimage;
		// The animation frames are built from the cached "loading1" and "loading2" images.
		aimage = ImageUtils.buildImageFrames(img1, img2);

		spinnerScreen.setFrames(aimage);
		spinnerScreen.startLoading(1);
		spinnerScreen.setColor(255);

		// loading 显示在根面板上
		DisplayManager.show(spinnerScreen);
		rootPanel.add(spinnerScreen);

		// The right button label changes to cancel while loading; onDataReceived sets it back to
		// the return label only when it reports a result.
		rootPanel.getRightButton().setText("取  消");
	}

	/**
	 * 其他的事件转通知业务
	 */
	public final void onViewEvent(MessageEvent e) {
		// 1.体现在页面布局焦点处理上 2.体现在业务处理上.
		if (e.getKeyCode() == -7
				|| e.getKeyCode() == -6) {// 按钮操作
			
			// Same popup dismissal and back-key handling as in onControlEvent.
			if (rootPanel != null && rootPanel.popup != null
					&& rootPanel.popup.isShowing()) {
				rootPanel.popup.dismiss();
				state = 0;
				return;
			}
			
			if (favoritePanel != null && favoritePanel.popup != null
					&& favoritePanel.popup.isShowing()) {
				favoritePanel.popup.dismiss();
				state = 0;
				return;
			}
			if (skinPanel != null && skinPanel.popup != null
					&& skinPanel.popup.isShowing()) {
				skinPanel.popup.dismiss();
				state = 0;
				return;
			}
		}
		
		if (e == null)
			return;

		if (e.getKeyCode() == -7) {
			if (state == 1) {
				// 返回
				state = 0;

				if (spinnerScreen != null) {
					spinnerScreen.stop();
					rootPanel.remove(spinnerScreen);
					spinnerScreen.reset();
					spinnerScreen = null;
				}
				// back by keyEvent
				tabMenu.setEnabled(true);
				AppState.cancelRequest(true);
				return;
			}
			if (state == 2) { // 切换皮肤中途返回
				return;
			}
			if (rootPanel == null) {
				return;
			}

			if (rootPanel.popup != null) {
				rootPanel.popup = null;// clear scene view
			}
			subScene.onEnter();
			if (subScene instanceof MainScreen) {
				rootPanel.setAnimStartX(0);
				rootPanel.setAnimStartY(0);
				rootPanel.setX(240);
				rootPanel.setY(0);
				rootPanel.slideOut();
				DisplayManager.show(rootPanel);
			}
			return;
		}

		// The source widget of the event. Events from the root panel itself are ignored.
		Widget W = (Widget) e.getView();
		System.out.println("view.id=" + W.getId() + " type=" + W.getType()
				+ " code=" + e.getKeyCode());

		if (W.getId().equals(rootPanel.getId())) {
			return;
		}
		if (this.tabMenu.getFocus().getId().equals(
				userinfoPanel_Base.getId())) { // 用户资料 子菜单事件处理。包含底部按钮事件
			// The confirm button rewrites the key to -6 so that menuOptSelected submits, which
			// happens only if isModify is set.
			if (W.getId().equals("button_ok")) {
				e.setKeyCode(-6);// 主动提交数据
				menuOptSelected(e);
				return;
			}

			// 1.初始化焦点
			Panel pane = userinfoPanel_Base;
			// Clears active and editing on every child of the profile panel, so only the touched
			// widget stays active.
			for (int i = 0; i < pane.children.size(); i++) {
				Widget w = (Widget) pane.children.elementAt(i);
				w.setActive(false);

				// 取消其他输入项的修改状态
				w.editing = false;
			}
			this.tabMenu.getFocus().setFocus(W);
			// 2.页面焦点
			W.setActive(true);

			// Syncs curPosition with the touched widget so that later navigation and key 8 act on
			// it; the event is then passed on to menuOptSelected.
			if (W == tfPassword) {// tfPassword
				curPosition = 0;
			} else if (W == tfNickName) {// tfNickName
				curPosition = 1;
			} else if (W == tfDescription) {// tfDescription
				curPosition = 2;
			} else if (W == tfPoints) {// tfAge
				curPosition = 3;
			} else if (W == tfCity) {// tfCity
				curPosition = 4;
			} else if (W == sexItem1) {// M
				curPosition = 5;
			} else if (W == sexItem2) {// G
				curPosition = 6;
			}

			// 2.转化业务事件
			menuOptSelected(e);
			return;
		} else if (this.tabMenu.getFocus().getId().equals(
				favoritePanel.getId())) { // 收藏 子菜单事件处理。包含底部按钮事件

			// The favorites and skin tabs receive the same view events as key events.
			handleFavoritesAction(e);

		} else if (tabMenu.getFocus().getId().equals(
				skinPanel.getId())) { // 切换皮肤

			System.out.println("3333" + W.getId());

			handleChangeSkinAction(e);

		}

	}

}
