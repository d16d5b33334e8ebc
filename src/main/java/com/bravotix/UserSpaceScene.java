/*
 * Builds and runs a 240x320 personal-space screen with three tab pages: an editable profile form,
 * a favorites list and a skin picker. All three sit in one FormView with a title bar, a footer and
 * a right-hand back button. Key and pointer events enter through ActionKeyReleased or
 * ActionPointReleased. These first close any visible tip, then handle the right soft key, which
 * cancels a load or returns to preScene, and otherwise pass the event to the handler of the
 * current tab, matched by view id. A request starts when parameters is filled, showLoadingProgress
 * runs and a Request key is set; its answer comes back through setResult, which removes the
 * progress and shows a tip or opens a follow-up scene.
 */
package com.bravotix;

import com.lorritra.TheCanvas;
import com.lorritra.view.View;
import com.lorritra.view.item.ButtonView;
import com.lorritra.view.item.Dialog;
import com.lorritra.view.item.FormView;
import com.lorritra.view.item.ImageItem;
import com.lorritra.view.item.InputView;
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
import com.model.EpgMenu;
import com.model.Node;
import com.model.UserInfo;
import com.zalroren.Res;
import com.thread.ThreadManager;
import com.tools.Tools;

import javax.microedition.lcdui.Image;

/**
 * Registers itself as Request.function in show and handleNodeAction, so request answers are
 * delivered to setResult and setNodeList.
 */
public class UserSpaceScene implements Scene, BaseFunction {
	private FormView space;

	/**
	 * Arguments for the next request, returned by getParameters: one Node for a node lookup, or
	 * the Node plus the string "2" for deleting a favorite.
	 */
	private Object[] parameters = null;
	/**
	 * 前一个页面场景
	 */
	public Scene preScene;
	/**
	 * Follow-up screens created in setResult for a chosen favorite; each gets this scene as its
	 * preScene so it can come back here.
	 */
	private ChannelSelectScene channelScene;
	private ProgListScene nextProgListScene;
	private ProgInfoScene progInfoScene;

	/**
	 * Holds the three pages; its current sub's id decides which handler receives an event.
	 */
	public TabView tab;
	private FormView foot;

	/**
	 * Icons for the two sex options; they must exist before createSpaceView builds the sex items.
	 */
	private Image img_GG;
	private Image img_MM;

	/**当前页面状态**/
	private byte state = STATE_NORMAR;

	private ButtonView back;
	/**
	 * Values of state: normal; a request pending with the progress shown; and a skin just saved,
	 * until its tip is dismissed.
	 */
	private static final byte STATE_NORMAR = 0;
	private static final byte STATE_LOADING = 1;
	private static final byte STATE_SKINSAVE = 2;

	/**
	 * Pending sex choice: 0 when sexItem1 is picked, 1 when sexItem2 is picked. It is copied into
	 * the user record only when the form is saved.
	 */
	public byte sex = 0;
	
	FormView skin;
	ListView skinList;

	/**
	 * 个人信息
	 */
	FormView userInfo;
	InputView pasdInput;
	InputView nameInput;
	InputView signInput;
	InputView ageInput;
	InputView cityInput;
	
	/**
	 * Filled blue box placed behind the chosen sex item; moving its Y to an item's Y is what marks
	 * that item as chosen.
	 */
	FormView sexselect;
	ListItem sexItem1;
	ListItem sexItem2;

	/**
	 * The images are loaded before createSpaceView because createUserInfoViews, reached from
	 * there, passes them to the sex items as icons.
	 */
	public UserSpaceScene() {
		img_GG = Tools.createImage("/gg.png");

		img_MM = Tools.createImage("/mm.png");

		createSpaceView();
	}

	/**
	 * Builds this screen's title, footer and back button from the shared title, foot and exit
	 * views through copytoView, then sizes the tab area to fill the space between title and
	 * footer.
	 */
	public void createSpaceView() {
		space = new FormView();
		space.setId("space");
		space.setX(0);
		space.setY(0);
		space.setWidth(240);
		space.setHeight(320);

		/** 绘制标题栏 **/
		TitleView tv = (TitleView) ViewManager.getViewByName("title");

		TitleView title = new TitleView();
		title = (TitleView) tv.copytoView(title);
		title.setLabel("我的空间");

		/** 绘制底部操作栏 **/
		FormView form = (FormView) ViewManager.getViewByName("foot");
		foot = new FormView();
		foot = (FormView) form.copytoView(foot);
		foot.isPointeMe = false;

		// 返回按钮
		ButtonView exit = (ButtonView) ViewManager.getViewByName("exit");
		back = new ButtonView();
		back = (ButtonView) exit.copytoView(back);

		back.setLabel("返  回");

		space.addItem(title);

		// The footer is added before the tab, which createTabItems adds last.
		space.addItem(foot);
		space.setRightButton(back);
		// Binds the back button to the right soft key, the key whose events the soft-key branches
		// of both Action handlers treat as back or cancel.
		back.setBindKey("RIGHT");
		
		space.setScene(this);

		tab = new TabView();
		tab.setId("tab");
		tab.setX(0);
		tab.setY(title.getHeight());
		tab.setWidth(240);
		// With a 30-pixel title and a 40-pixel footer, for example, the tab starts at y=30 and is
		// 320-40-30=250 high.
		tab.setHeight(320 - foot.getHeight() - title.getHeight());
		tab.setImg("bg");
		tab.setImgType("CENTER");

		// Runs after tab is fully set up, because each create method calls tab.addTabItem and
		// reads the page geometry.
		createTabItems(tab);
		
	}
	
	

	/**
	 * The page order of profile, favorites, skin fixes the tab order. The tab is added to space
	 * last and made its current, focused child, so keys reach the tab pages.
	 */
	public void createTabItems(TabView tab) {
		/**
		 * 个人信息
		 */
		createUserInfoViews();

		/**
		 * 我的收藏
		 */
		createFavoriteViews();

		/**
		 * 更换皮肤
		 */
		createSkinViews();
		space.addItem(tab);
		space.setCurrentSub(tab);
		tab.setFocus(true);
	}
	
	/**
	 * Fills a list with two skin choices made as Node objects. A node's id is what
	 * keyReleased_Skin stores in Res.imgPath, except "default", which clears the path.
	 */
	public void createSkinViews(){
		skin = new FormView();
		skin.setId("skin");
		tab.addTabItem("更换皮肤", skin);
		
		skinList = new ListView();
		skinList.setId("skinList");
		skinList.setFillBG(false);
		skinList.setX(skin.getX());
		skinList.setY(skin.getY());
		skinList.setWidth(skin.getWidth());
		skinList.setHeight(skin.getHeight());
		skinList.setListMode(ListView.LISTMODE_UP_DOWN);
		skinList.setFillBG(false);
		skinList.setFocus(true);
		skinList.setFontColor(0xFFFFFF);
		// The list fills the whole skin page, taking its x, y, width and height.
		skin.addItem(skinList);
		skin.setCurrentSub(skinList);
		skin.setPassableKey(true);
		
		Node node1 = new Node();
		node1.id = "default";
		node1.name = "恢复默认";
		node1.desc = "将皮肤还原";
		
		Node node2 = new Node();
		node2.id = "skin1/";
		node2.name = "皮肤:天高任鸟飞";
		node2.desc = "更换皮肤色彩和主菜单布局，在下次登陆后方可体现效果";
		
		// A container node of the proglist type holds both choices, so
		// EpgMenu.buildListViewByProgs can fill skinList from its children.
		Node node = new Node();
		node.nodeType = Node.NODETYPE_PROGLIST;
		node.addNode(node1);
		node.addNode(node2);
		
		EpgMenu.buildListViewByProgs(node,skinList);
		
		// Starts the selection on the first choice, the restore-default entry.
		skinList.currentIndex = 0;
		skinList.setFocus(true);
	}
	
	/**
	 * The order of this array sets both the up/down navigation order and the meaning of
	 * currentView indices 0 to 6. It is rebuilt at the end of createUserInfoViews once the views
	 * exist.
	 */
	View[] selectItems = {pasdInput,nameInput,signInput,ageInput,cityInput,sexItem1,sexItem2};
	/**
	 * Index into selectItems of the profile entry that has focus.
	 */
	int currentView = 0;
	FormView favorite;
	ListView favoriteList;

	/**
	 * Lays out five label-and-input rows, then two sex options. Each input is prefilled from
	 * UserInfo.initUser(). The left soft button added here triggers the save in
	 * keyReleased_UserInfo.
	 */
	public void createUserInfoViews() {
		ButtonView option = (ButtonView) ViewManager.getViewByName("optionMenu");
		ButtonView button_ok = new ButtonView();
		button_ok.setBindKey(ButtonView.BINDKEY_LEFT);
		button_ok.setLabel("确认修改");
		button_ok.setImg(option.getImg());
		button_ok.setX(option.getX());
		button_ok.setY(option.getY());
		button_ok.setWidth(option.getWidth());
		button_ok.setHeight(option.getHeight());
		button_ok.setFillBG(false);
		button_ok.setFontColor(option.getFontColor());
		button_ok.setId("button_ok");

		userInfo = new FormView();
		userInfo.setId("userinfo");
		userInfo.setFocus(true);
		tab.addTabItem("我的资料", userInfo);

		/** 绘制底部操作栏 **/
		FormView form = (FormView) ViewManager.getViewByName("foot");
		FormView foot = new FormView();
		foot = (FormView) form.copytoView(foot);
		userInfo.addItem(foot);
		userInfo.setLeftButton(button_ok);// 确认修改

		// Rows start 2 pixels in and 14 down from the page origin. Labels are 75 wide, and inputs
		// fill what is left of the 240-pixel width minus a 5-pixel right margin.
		int x = userInfo.getX() + 2;
		int y = userInfo.getY() + 14;
		int height = 20;
		int lableWidth = 75;
		// Gives 240-75-2-5=158, but it is replaced by the password field's actual width below.
		int inputWidth = 240 - lableWidth - 2 - 5;

		// 输入密码
		ImageItem pswdlable = new ImageItem();
		pswdlable.setLabel("设置密码:");
		pswdlable.setX(x);
		pswdlable.setY(y);
		pswdlable.setWidth(lableWidth);
		pswdlable.setHeight(height);
		userInfo.addItem(pswdlable);

		pasdInput = new InputView(20);
		pasdInput.setInputType(InputView.INPUTTYPE_LINE);// 所有输入法
		pasdInput.isPassword = true;
		pasdInput.setId("pasdInput");
		pasdInput.setText(UserInfo.initUser().pwd);
		pasdInput.setX(x + lableWidth);
		pasdInput.setY(y);
		pasdInput.setWidth(240 - lableWidth - pswdlable.getX() - 5);
		// With the page at x=0, the label sits at x=2 and the width is 240-75-2-5=158. Every later
		// input reuses this width so the rows line up.
		inputWidth = pasdInput.getWidth();
		pasdInput.setHeight(height);
		userInfo.addItem(pasdInput);
		// The password field starts focused and current, matching the initial currentView of 0.
		userInfo.setCurrentSub(pasdInput);
		pasdInput.setFocus(true);

		// 设置昵称
		x = userInfo.getX() + 2;
		// Each row sits 25 pixels below the previous one: 20 of height plus a 5-pixel gap.
		y = y + height + 5;
		ImageItem nameLable = new ImageItem();
		nameLable.setLabel("设置昵称:");
		nameLable.setX(x);
		nameLable.setY(y);
		nameLable.setWidth(lableWidth);
		nameLable.setHeight(height);
		userInfo.addItem(nameLable);

		nameInput = new InputView(20);
		nameInput.setInputType(InputView.INPUTTYPE_LINE);// 所有输入法
		nameInput.setId("nameInput");
		nameInput.setText(UserInfo.initUser().nickName);
		nameInput.setX(x + lableWidth);
		nameInput.setY(y);
		nameInput.setWidth(inputWidth);
		nameInput.setHeight(height);
		userInfo.addItem(nameInput);

		x = userInfo.getX() + 2;
		y = y + height + 5;
		ImageItem signLabel = new ImageItem();
		signLabel.setLabel("个性签名:");
		signLabel.setX(x);
		signLabel.setY(y);
		signLabel.setWidth(lableWidth);
		signLabel.setHeight(height);
		userInfo.addItem(signLabel);

		signInput = new InputView(20);
		signInput.setInputType(InputView.INPUTTYPE_LINE);// 所有输入法
		signInput.setId("signInput");
		signInput.setText(UserInfo.initUser().sign);
		signInput.setX(x + lableWidth);
		signInput.setY(y);
		signInput.setWidth(inputWidth);
		signInput.setHeight(height);
		userInfo.addItem(signInput);

		x = userInfo.getX() + 2;
		y = y + height + 5;
		ImageItem ageLabel = new ImageItem();
		ageLabel.setLabel("输入年龄:");
		ageLabel.setX(x);
		ageLabel.setY(y);
		ageLabel.setWidth(lableWidth);
		ageLabel.setHeight(height);
		userInfo.addItem(ageLabel);

		// Created with 3 where the other inputs use 20.
		ageInput = new InputView(3);
		ageInput.setInputType(InputView.INPUTTYPE_LINE);// 所有输入法
		ageInput.setId("ageInput");
		// Concatenating with "" turns the stored int age into text for the field.
		ageInput.setText("" + UserInfo.initUser().age);
		ageInput.setX(x + lableWidth);
		ageInput.setY(y);
		ageInput.setWidth(inputWidth);
		ageInput.setHeight(height);
		userInfo.addItem(ageInput);

		x = userInfo.getX() + 2;
		y = y + height + 5;
		ImageItem cityLabel = new ImageItem();
		cityLabel.setLabel("输入城市:");
		cityLabel.setX(x);
		cityLabel.setY(y);
		cityLabel.setWidth(lableWidth);
		cityLabel.setHeight(height);
		userInfo.addItem(cityLabel);

		cityInput = new InputView(20);
		cityInput.setInputType(InputView.INPUTTYPE_LINE);// 所有输入法
		cityInput.setId("cityInput");
		cityInput.setText(UserInfo.initUser().city);
		cityInput.setX(x + lableWidth);
		cityInput.setY(y);
		cityInput.setWidth(inputWidth);
		cityInput.setHeight(height);
		userInfo.addItem(cityInput);

		x = userInfo.getX() + 2;
		y = y + height + 5;
		ImageItem sexLabel = new ImageItem();
		sexLabel.setLabel("设置性别:");
		sexLabel.setX(x);
		sexLabel.setY(y);
		sexLabel.setWidth(lableWidth);
		sexLabel.setHeight(height);
		userInfo.addItem(sexLabel);
		
		
		sexItem1 = new ListItem();
		sexItem1.setId("sexItem1");
		sexItem1.setX(x + lableWidth);
		sexItem1.setY(y);
		sexItem1.setWidth(inputWidth);
		// Sex items are 30 high, taller than the 20-pixel input rows, so the highlight box copies
		// their height.
		sexItem1.setHeight(height + 10);
		sexItem1.setLabel("    M M");
		sexItem1.setIcon(img_MM);
		sexItem1.setFontColor(0xff0000);
		sexItem1.setDrawBorder(true);
		sexItem1.setLineType(ListView.LINE_ONE);
		sexItem1.setBorderColor(0xffff00);
		

		// Added to userInfo before sexItem1, so it comes earlier in the items list than the item
		// it sits behind.
		sexselect = new FormView();
		sexselect.setX(x + lableWidth);
		sexselect.setY(y);
		sexselect.setWidth(inputWidth);
		sexselect.setHeight(sexItem1.getHeight());
		sexselect.setFillBG(true);
		sexselect.setColor(0x0000ff);
		userInfo.addItem(sexselect);

		userInfo.addItem(sexItem1);

		// Places sexItem2 3 pixels below sexItem1, at y + 30 + 3.
		y = y + sexItem1.getHeight() + 3;

		sexItem2 = new ListItem();
		sexItem2.setId("sexItem2");
		sexItem2.setX(x + lableWidth);
		sexItem2.setY(y);
		sexItem2.setWidth(inputWidth);
		sexItem2.setHeight(height + 10);
		sexItem2.setLabel("    G G");
		sexItem2.setIcon(img_GG);
		sexItem2.setFontColor(0xff0000);
		sexItem2.setBorderColor(0xffff00);
		sexItem2.setDrawBorder(true);
		sexItem2.setLineType(ListView.LINE_ONE);

		// 当前用户选择
		if (UserInfo.initUser().sex == 1)
			sexselect.setY(y);
		// Starts equal to the stored value, matching where the check above placed the highlight,
		// so a save that never touches the sex items keeps the stored choice.
		sex = UserInfo.initUser().sex;

		userInfo.addItem(sexItem2);
		
		// Replaces the array built by the field initializer with one holding the views just
		// created, in the same order.
		selectItems = new View[]{pasdInput,nameInput,signInput,ageInput,cityInput,sexItem1,sexItem2};

	}
	
	/**
	 * Builds an empty favorites page; its entries arrive later through setNodeList. Its left soft
	 * button, labelled for delete, leads to the confirmation in keyReleased_Favorite.
	 */
	public void createFavoriteViews(){
		ButtonView option = (ButtonView) ViewManager.getViewByName("optionMenu");
		ButtonView button_del = new ButtonView();
		button_del.setBindKey(ButtonView.BINDKEY_LEFT);
		button_del.setLabel("删  除");
		button_del.setImg(option.getImg());
		button_del.setX(option.getX());
		button_del.setY(option.getY());
		button_del.setWidth(option.getWidth());
		button_del.setHeight(option.getHeight());
		button_del.setFillBG(false);
		button_del.setFontColor(option.getFontColor());
		
		favorite = new FormView();
		favorite.setId("favorite");
		tab.addTabItem("我的收藏", favorite);
		/** 绘制底部操作栏 **/
		FormView form = (FormView) ViewManager.getViewByName("foot");
		FormView foot = new FormView();
		foot = (FormView) form.copytoView(foot);
		favorite.addItem(foot);
		favorite.setLeftButton(button_del);// 删除
		
		favoriteList = new ListView();
		favoriteList.setId("favoriteList");
		favoriteList.setX(favorite.getX());
		favoriteList.setY(favorite.getY());
		favoriteList.setWidth(favorite.getWidth());
		favoriteList.setHeight(favorite.getHeight());
		favoriteList.setListMode(ListView.LISTMODE_UP_DOWN);
		favoriteList.setFillBG(false);
		favoriteList.setFocus(true);
		favoriteList.setFontColor(0xFFFFFF);
		favorite.addItem(favoriteList);
		favorite.setCurrentSub(favoriteList);
		favorite.setPassableKey(true);
	}

	/**
	 * Set by any fire key on the profile page, even when no text changes. The left soft key saves
	 * only while it is true, then clears it.
	 */
	private boolean hasChange = false;

	/**
	 * The right button's label from before showLoadingProgress changed it to cancel; restored
	 * whenever the progress is removed.
	 */
	private String oldRightLabel;
	/**
	 * Non-null only while a request's progress is on screen.
	 */
	Progress progress;

	

	/**
	 * Pointer path. Soft-key events first dismiss an open tip; a favorite tip is the delete
	 * confirmation, where the left key sends the deletion. The right soft key then cancels a
	 * pending load or goes back. Other events on the profile page focus the touched view and set
	 * currentView before handling; on the other pages they go to that page's handler.
	 */
	public void ActionPointReleased(ViewEvent e) {
		if (e.getKeyCode() == ViewEvent.KEY_SOFT_RIGHT || e.getKeyCode() == ViewEvent.KEY_SOFT_LEFT) {
			if (space != null && space.tips != null && space.tips.isVisible()) {
				space.tips.popin();
				state = STATE_NORMAR;
				// keyReleased_Favorite shows the delete question on both space and favorite. When
				// the favorite tip is also visible, control falls through to answer it instead of
				// returning.
				if (favorite == null || favorite.tips == null || !favorite.tips.isVisible())
					return;
			}
			
			if (favorite != null && favorite.tips != null && favorite.tips.isVisible()) {
				favorite.tips.popin();
				state = STATE_NORMAR;
				if(e.getKeyCode() == ViewEvent.KEY_SOFT_LEFT){
					ListItem item = (ListItem) favoriteList.getCurrentSub();
					if (item != null) {
						Object data = item.getData();
						if (data != null) {
							Node node = (Node) data;
							if (node.id != null && node.id.trim().length() > 0) {
								// The node and the action code are stored before the key is set,
								// so getParameters returns them for this request.
								parameters = new Object[2];
								parameters[0] = node;
								parameters[1] = "2";// 删除收藏夹当前收藏
								showLoadingProgress();
								Request.setKey(Request.UPDATE_FAVORITE);
							}
						}
					}
				}
				return;
			}
			if (skin != null && skin.tips != null && skin.tips.isVisible()) {
				skin.tips.popin();
				state = STATE_NORMAR;
				return;
			}
		}

		if (e == null)
			return;
		if (e.getKeyCode() == ViewEvent.KEY_SOFT_RIGHT) {
			// While loading, the right soft key acts as cancel: it removes the progress, restores
			// the old label and calls Request.setIntermit(true) instead of leaving.
			if (state == STATE_LOADING) {
				state = STATE_NORMAR;
				if (progress != null) {
					progress.stop();
					space.removeItem(progress);
					progress.clear();
					progress = null;
					space.getRightButton().setLabel(oldRightLabel);
				}
				Request.setIntermit(true);
				return;
			}

			// After a skin save the right soft key does nothing until the tip is dismissed, which
			// resets state to normal.
			if (state != STATE_SKINSAVE) {
				if (space != null) {
					if (space.tips != null) {
						space.tips = null;
					}
					// 退出
					preScene.show();
					
					// Going back to the main menu runs space's closing animation: current x 0,
					// target x 240, popin, handed to ThreadManager. This is the reverse of show,
					// which goes from 240 to 0 with popout.
					if(preScene instanceof MainMenuScene){
						space.setCurrentX(0);
						space.setCurrentY(0);
						space.setX(240);
						space.setY(0);
						space.popin();
						ThreadManager.addTask(space);
					} 
				}
			}
			return;
		}
		
		
		View view = e.getView();
		System.out.println("view.id="+view.getId()+" type="+view.getType()+" code="+e.getKeyCode());
		// Events whose view is the whole space form are not handled further.
		if(view.getId().equals(space.getId())){
			return;
		}

		if (tab.getCurrentSub().getId().equals(userInfo.getId())) {
			// A tap on the confirm button is recoded as the left soft key so it takes the save
			// path.
			if(view == userInfo.getLeftButton()){
				e.setKeyCode(ViewEvent.KEY_SOFT_LEFT);
				keyReleased_UserInfo(e);
				return;
			}
			
			// Clears focus and selection on every item of the page, so only the touched view ends
			// up focused.
			for(int i=0;i<userInfo.items.size();i++){
				View tmp = (View) userInfo.items.elementAt(i);
				tmp.setFocus(false);
				tmp.isSelected = false;
			}
			
			tab.getCurrentSub().setCurrentSub(view);
			view.setFocus(true);
			
			// Maps the touched view to its selectItems index so later up/down moves start from it.
			// A touch on a label or on the highlight box leaves currentView unchanged.
			if(view == pasdInput){
				currentView = 0;
			}else if(view == nameInput){
				currentView = 1;
			}else if(view == signInput){
				currentView = 2;
			}else if(view == ageInput){
				currentView = 3;
			}else if(view == cityInput){
				currentView = 4;
			}else if(view == sexItem1){
				currentView = 5;
			}else if(view == sexItem2){
				currentView = 6;
			}
			
			
			// Passes on the event with its own key code, so a fire event here edits the touched
			// field or picks the touched sex item.
			keyReleased_UserInfo(e);
			return;
		} else if (tab.getCurrentSub().getId().equals(favorite.getId())){
			keyReleased_Favorite(e);
			return;
		} else if (tab.getCurrentSub().getId().equals(skin.getId())){
			keyReleased_Skin(e);
			return;
		}
	}
	
	/**
	 * Up and down wrap through the seven selectItems entries. Fire opens the focused field's
	 * editor or picks a sex item. The left soft key saves the form if hasChange is set.
	 */
	private void keyReleased_UserInfo(ViewEvent e) {
		int keyCode = e.getKeyCode();
		if(keyCode == ViewEvent.KEY_DOWN){
			currentView = currentView + 1;
		}else if(keyCode == ViewEvent.KEY_UP){
			currentView = currentView - 1;
		}
		
		// Wraps around: from index 0, up gives -1, which becomes 6; from 6, down gives 7, which
		// becomes 0.
		if(currentView < 0){
			currentView = selectItems.length - 1;
		}
		if(currentView > selectItems.length - 1){
			currentView = 0;
		}

		if(keyCode == ViewEvent.KEY_UP || keyCode == ViewEvent.KEY_DOWN){
			for(int i=0;i<selectItems.length;i++){
				View view = selectItems[i];
				view.setFocus(false);
			}
			selectItems[currentView].setFocus(true);
			userInfo.setCurrentSub(selectItems[currentView]);
			return;
		}
		
		// Each field is matched by id and its InputAction gets a prompt and the current text; only
		// the age field passes 2 as the last argument, the others pass 0.
		if (keyCode == ViewEvent.KEY_FIRE) {
			hasChange = true;
			if (selectItems[currentView] != null) {
				if (selectItems[currentView].getId().equals(pasdInput.getId())) {
					//密码
					pasdInput.InputAction(keyCode, "输入密码", pasdInput.getText(), 0);
				}else  if (selectItems[currentView].getId().equals(nameInput.getId())) {
					//nickName
					nameInput.InputAction(keyCode, "输入昵称", nameInput.getText(), 0);
				}else  if (selectItems[currentView].getId().equals(signInput.getId())) {
					//sign
					signInput.InputAction(keyCode, "输入签名", signInput.getText(), 0);
				}else  if (selectItems[currentView].getId().equals(ageInput.getId())) {
					//age
					ageInput.InputAction(keyCode, "输入年龄", ageInput.getText(), 2);
				}else  if (selectItems[currentView].getId().equals(cityInput.getId())) {
					//city
					cityInput.InputAction(keyCode, "输入城市", cityInput.getText(), 0);
				}else  if (selectItems[currentView].getId().equals(sexItem1.getId())) {
					//sex
					sexselect.setY(sexItem1.getY());
					// Only moves the highlight and records the choice; nothing is stored until the
					// form is saved.
					sex = 0;
				}else  if (selectItems[currentView].getId().equals(sexItem2.getId())) {
					sexselect.setY(sexItem2.getY());
					sex = 1;
				}

			}
		}else if (keyCode == ViewEvent.KEY_SOFT_LEFT) {
			// Copies every field into the shared user record, stores it with UserInfo.saveRecord,
			// makes it the current UserInfo.iUserInfo, then sends it with UPDATE_USERINFO.
			if (hasChange) {
				hasChange = false;

				// 保存更改数据
				UserInfo user = UserInfo.initUser();
				user.pwd = pasdInput.getText();
				String age = ageInput.getText();
				// A blank age keeps the stored age. Non-numeric text makes Integer.parseInt throw
				// NumberFormatException.
				if (age.trim().length() > 0) {
					age = age.trim();
					user.age = Integer.parseInt(age);
				}
				user.city = cityInput.getText();
				user.nickName = nameInput.getText();
				user.sex = sex;
				user.sign = signInput.getText();

				UserInfo.saveRecord(user);
				UserInfo.iUserInfo = user;

				// 提交后台修改
				showLoadingProgress();
				Request.setKey(Request.UPDATE_USERINFO);
			}
		}
	}

	/**
	 * Picks the request from the node type. Directory and proglist nodes both ask for a node list,
	 * a channel asks for live data and a program asks for its details. Any other type sets no key.
	 */
	private void handleNodeAction(Node node) {
		System.out.println("处理Node:" + node.id + " node.type=" + node.nodeType);
		// parameters holds just the node, which getParameters returns for the lookup.
		this.parameters = new Object[1];
		this.parameters[0] = node;
		if (node.nodeType == Node.NODETYPE_DIRECTORY) {
			// 显示一个节目单列表
			Request.function = this;
			Request.setKey(Request.GET_NODE_LIST);
		} else if (node.nodeType == Node.NODETYPE_PROGLIST) {
			// 显示一个节目单列表
			Request.function = this;
			Request.setKey(Request.GET_NODE_LIST);
		} else if (node.nodeType == Node.NODETYPE_CHANNEL) {
			// 显示一个节目列表
			Request.function = this;
			Request.setKey(Request.GET_LIVEDATA);
		} else if (node.nodeType == Node.NODETYPE_PROG) {
			// 获得其一个节目详细
			Request.function = this;
			Request.setKey(Request.GET_PROGINFO);
		}
	}
	
	/**
	 * Ignores events whose source is a Dialog. Fire on a Node source, with at least one entry in
	 * the list, loads that entry. The left soft key asks to confirm deleting the current entry.
	 */
	private void keyReleased_Favorite(ViewEvent e) {
		int keyCode = e.getKeyCode();
		Object obj = e.getSource();
		if(obj instanceof Dialog)
			return;

		if (keyCode == ViewEvent.KEY_FIRE) {
			if(obj instanceof Node && favoriteList.items.size()>0){
				Node node = (Node) obj;
				
				showLoadingProgress();
				handleNodeAction(node);
			}
		} else if (keyCode == ViewEvent.KEY_SOFT_LEFT) {
			ListItem item = (ListItem) favoriteList.getCurrentSub();
			if (item != null) {
				// The question is shown on both space and favorite; the soft-key handlers use
				// favorite's visible tip to recognise a delete confirmation.
				MainMenuScene.showTips(space, "是否删除该节目收藏?", "确 定", "取 消", 0L);
				MainMenuScene.showTips(favorite, "是否删除该节目收藏?", "确 定", "取 消", 0L);
			}
		}
	}
	
	/**
	 * Fire stores the chosen node's id as Res.imgPath, or clears it for "default", then saves it
	 * into the user record. Choosing default while the path is already blank only shows a tip and
	 * keeps state normal.
	 */
	private void keyReleased_Skin(ViewEvent e) {
		int keyCode = e.getKeyCode();
		
		if (keyCode == ViewEvent.KEY_FIRE) {
			state = STATE_SKINSAVE;
			Node node = (Node) e.getSource();
			System.out.println("Res.imgPath="+node.id);
			// Any id other than "default", such as "skin1/", becomes Res.imgPath unchanged.
			if(!node.id.equals("default")){
				Res.imgPath = node.id;
			}else{
				if(Res.imgPath.trim().length() == 0){
					state = STATE_NORMAR;
					MainMenuScene.showTips(space, "当前已经是默认皮肤，无需更换", "确  定", null, 0L);
					return;
				}
				Res.imgPath = "";
			}
			// The skin is kept in the user record, and the notice says it takes effect at the next
			// login.
			UserInfo.iUserInfo.skin = Res.imgPath;
			UserInfo.saveRecord(UserInfo.iUserInfo);
			
			String notice = "皮肤更换成功，下次登陆即可改变皮肤效果";
			MainMenuScene.showTips(space, notice, "确  定", null, 0L);
		}
	}
	
	

	/**
	 * Key path, like ActionPointReleased but without focusing a touched view: tips are closed
	 * first, then the right soft key is handled, then the event goes to the current tab page's
	 * handler by id.
	 */
	public void ActionKeyReleased(ViewEvent e) {
		if (e == null)
			return;
		if (e.getKeyCode() == ViewEvent.KEY_SOFT_RIGHT || e.getKeyCode() == ViewEvent.KEY_SOFT_LEFT) {
			if (space != null && space.tips != null && space.tips.isVisible()) {
				space.tips.popin();
				state = STATE_NORMAR;
				
				// Here the favorite confirmation is checked only inside the space-tip branch.
				// Because both tips are shown together, they are also closed together.
				if (favorite != null && favorite.tips != null && favorite.tips.isVisible()) {
					favorite.tips.popin();
					state = STATE_NORMAR;
					if(e.getKeyCode() == ViewEvent.KEY_SOFT_LEFT){
						ListItem item = (ListItem) favoriteList.getCurrentSub();
						if (item != null) {
							Object data = item.getData();
							if (data != null) {
								Node node = (Node) data;
								if (node.id != null && node.id.trim().length() > 0) {
									parameters = new Object[2];
									parameters[0] = node;
									parameters[1] = "2";// 删除收藏夹当前收藏
									showLoadingProgress();
									Request.setKey(Request.UPDATE_FAVORITE);
								}
							}
						}
					}
					return;
				}
				// A tip on space alone is simply closed; the key does nothing else.
				return;
			}
			if (skin != null && skin.tips != null && skin.tips.isVisible()) {
				skin.tips.popin();
				state = STATE_NORMAR;
				return;
			}
		}
		
		if (e.getKeyCode() == ViewEvent.KEY_SOFT_RIGHT) {
			if (state == STATE_LOADING) {
				state = STATE_NORMAR;
				if (progress != null) {
					progress.stop();
					space.removeItem(progress);
					progress.clear();
					progress = null;
					space.getRightButton().setLabel(oldRightLabel);
				}
				Request.setIntermit(true);
				return;
			}

			if (state != STATE_SKINSAVE) {
				if (space != null) {
					if (space.tips != null) {
						space.tips = null;
					}
					// 退出
					preScene.show();
					
					if(preScene instanceof MainMenuScene){
						space.setCurrentX(0);
						space.setCurrentY(0);
						space.setX(240);
						space.setY(0);
						space.popin();
						ThreadManager.addTask(space);
					} 
				}
			}
			return;
		}
		
		// Up, down, fire and the left soft key reach the page handlers only when no tip was
		// visible.
		if(tab.getCurrentSub().getId().equals(userInfo.getId())){
			keyReleased_UserInfo(e);
			return;
		}
		if(tab.getCurrentSub().getId().equals(favorite.getId())){
			keyReleased_Favorite(e);
			return;
		}
		if(tab.getCurrentSub().getId().equals(skin.getId())){
			keyReleased_Skin(e);
			return;
		}
	}

	public void ActionkeyPressed(ViewEvent e) {

	}

	/**
	 * Slides space in from x=240 to x=0 with popout, makes it the canvas's current view, resets
	 * the back label and registers this scene for request answers. Follow-up scenes call this when
	 * they return.
	 */
	public void show() {
		space.setCurrentX(240);
		space.setCurrentY(0);
		space.setX(0);
		space.setY(0);
		space.popout();
		ThreadManager.addTask(space);

		TheCanvas.setCurrentView(space);
		if (back != null)
			back.setLabel("返  回");
		Request.function = this;
	}

	public void close() {

	}

	/**
	 * Read when a request started here runs; holds whatever the last handler stored.
	 */
	public Object[] getParameters() {
		return parameters;
	}

	public void open() {

	}

	/**
	 * Every call first removes any progress and restores the right label. On null it returns
	 * there, leaving state unchanged; any other value ends with state back to normal.
	 */
	public void setResult(Object value) {
		space.setPassableKey(true);
		if (progress != null) {
			progress.stop();
			space.removeItem(progress);
			progress.clear();
			progress = null;
			space.getRightButton().setLabel(oldRightLabel);
		}

		if (value == null)
			return;
		// String answers are handled only while loading. The page that is current decides whether
		// this is a profile update or a favorite deletion.
		if (value instanceof String[]) {
			if (state == STATE_LOADING) {
				if(tab.getCurrentSub().getId().equals(userInfo.getId())){
					space.getRightButton().setLabel("返  回");
					String[] result = (String[]) value;

					String notice = "更新用户资料失败";
					// Index 1 of the answer holds the message; if it is blank, the default failure
					// text is shown instead.
					if (result[1] != null && result[1].trim().length() > 0) {
						notice = result[1];
					}
					MainMenuScene.showTips(space, notice, "确  定", null, 0L);
				}else if(tab.getCurrentSub().getId().equals(favorite.getId())){
					space.getRightButton().setLabel("返  回");
					String[] result = (String[]) value;
					
					String notice = "更新收藏夹失败";
					if (result[1] != null && result[1].trim().length() > 0) {
						notice = result[1];
						// A non-blank message is taken as a completed deletion: the current entry
						// is removed, the selection goes back to the first entry and the list
						// refreshes.
						favoriteList.removeItem(favoriteList.getCurrentSub());
						favoriteList.currentIndex = 0;
						favoriteList.refreshItems();
					}
					MainMenuScene.showTips(space, notice, "确  定", null, 0L);
					space.getRightButton().setLabel("返  回");
				}
			}
		} else if (value instanceof Node) {
			Node node = (Node) value;
			// A node answer opens the matching screen: a channel node opens ChannelSelectScene, a
			// program list opens ProgListScene and a program opens ProgInfoScene. The favorites
			// keys and delete button are enabled again first, ready for the return.
			if(node.nodeType == Node.NODETYPE_CHANNEL){
				System.out.println("favorite 得到直播节目表 ...");
				favorite.setPassableKey(true);
				favorite.getLeftButton().setVisible(true);
				channelScene = new ChannelSelectScene();
				channelScene.preScene = this;
				channelScene.setNodeList(node);
				channelScene.show();
			}else if(node.nodeType == Node.NODETYPE_PROGLIST){
				System.out.println("progLisScene 再次得到节目列表 ...");
				favorite.setPassableKey(true);
				favorite.getLeftButton().setVisible(true);
				nextProgListScene = new ProgListScene();
				nextProgListScene.preScene = this;
				nextProgListScene.setNodeList(node);
				nextProgListScene.show();
				}else if(node.nodeType == Node.NODETYPE_PROG){
					System.out.println("progLisScene 得到具体点播节目详情 ...");
					favorite.setPassableKey(true);
					favorite.getLeftButton().setVisible(true);
					progInfoScene = new ProgInfoScene();
					progInfoScene.preScene = this;
					progInfoScene.setNodeList(node);
					progInfoScene.show();
				}
		}
		
		state = STATE_NORMAR;
	}

	public void setStatus(String status) {

	}

	/**
	 * Sets state to loading, blocks key passing on the tab, starts a spinning progress from two
	 * loading images and swaps the right label for cancel. Each request started here is preceded
	 * by this call, which setResult undoes.
	 */
	public void showLoadingProgress() {
		state = STATE_LOADING;
		tab.setPassableKey(false);
		
		progress = new Progress();
		progress.setLabel("载入中...");
		progress.setX(50);
		progress.setWidth(140);
		progress.setHeight(80);
		// 320 - 80 - 50 puts the progress at y=190, and x=50 with width 140 centres it on the
		// 240-pixel screen.
		progress.setY(320 - progress.getHeight() - 50);

		Image img_loading1 = (Image) Res.imageTable.get("loading1");
		Image img_loading2 = (Image) Res.imageTable.get("loading2");
		Image[] img = Until.RollImage(img_loading1, img_loading2);
		progress.setProgerssImg(img);
		progress.setProgType(Progress.PROGERESSTYPE_CRICLE);
		progress.setFontColor(0x0000ff);

		ThreadManager.addTask(progress);
		space.addItem(progress);

		// 画取消按钮
		oldRightLabel = space.getRightButton().getLabel();
		space.getRightButton().setLabel("取  消");

	}

	/**
	 * Accepts only a proglist node whose id is "favorite": it empties the list, refills it from
	 * the node's children and selects the first entry. Any other node is ignored.
	 */
	public void setNodeList(Node node) {
		System.out.println("获到到收藏夹信息!!!!!");
		if(node.nodeType == Node.NODETYPE_PROGLIST && node.id.equals("favorite")){
			if(favoriteList == null){
				favoriteList = new ListView();
			}
			favorite.setPassableKey(true);
			favoriteList.items.removeAllElements();
			EpgMenu.buildListViewByProgs(node,favoriteList);
			favoriteList.currentIndex = 0;
		}
	}

}
