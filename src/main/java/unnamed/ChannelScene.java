/*
 * Builds and runs the screen that lists a channel's programmes, each with its start time and a
 * status of playing, played or not yet played. The constructor lays out a full-screen form from
 * view templates in ViewRegistry, and showChannelNodes fills the list from an EpgNode's children.
 * onEvent turns a selection into either a play request or a confirm dialog. Requests go through
 * Navigator2, which reads the chosen node back through getItems, and the reply arrives in addItem.
 * viewMode and pendingArgs carry the state along that path: viewMode is 1 while a play request is
 * outstanding and 0 otherwise.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class ChannelScene implements ScreenListener, DataCallback {
	// 显示频道列表页面
	private FormView mainPanel;
	private TitleView titleBar;
	private ImageItemView menuTitle;
	private ListView channelList;
	private ButtonView optionMenu;
	private ButtonView exitMenu;

	/**
	 * Screen shown again when the right soft key is pressed with the option menu collapsed;
	 * addItem also hands it to the player as its return screen.
	 */
	public ScreenListener preScene;
	private Object[] pendingArgs = null;// 待处理的节点参数，供导航流程读取

	private EpgNode currentNode;// 当前的频道节点
	private int viewMode = 0;// 视图模式，0为节目单模式，1为播放模式
	private FormView footPanel;
	/**
	 * Created in addItem once a node with a play URL arrives.
	 */
	private DownloadTask playerScene;

	/**
	 * Strip just above the footer; showChannelNodes puts the text of the programme with status 1
	 * in it.
	 */
	TipLabel tipLabel;
	/**
	 * Spinner shown while a selected programme is being fetched; returnToMenu sets it back to
	 * null.
	 */
	SpinnerView loadingView;

	public ChannelScene() {
		// The title, foot, option and exit views act as templates: attach is called on each with a
		// fresh view, and the value it returns is what the scene keeps and adds to its form.
		TitleView title = (TitleView) ViewRegistry.get("title");
		FormView foot = (FormView) ViewRegistry.get("foot");
		ButtonView optionMenu1 = (ButtonView) ViewRegistry.get("optionMenu");
		ButtonView exit = (ButtonView) ViewRegistry.get("exit");

		mainPanel = new FormView();
		mainPanel.setX(0);
		mainPanel.setY(0);
		mainPanel.setWidth(ResourceCache.screenWidth);
		mainPanel.setHeight(ResourceCache.screenHeight);
		mainPanel.setBackground("bg");
		mainPanel.setAlignment("CENTER");

		titleBar = new TitleView();
		titleBar = (TitleView) title.attach(titleBar);
		footPanel = new FormView();
		footPanel = (FormView) foot.attach(footPanel);
		footPanel.setVisible(true);

		// 提示标签
		tipLabel = new TipLabel();
		tipLabel.setWidth(ResourceCache.screenWidth - 2);

		tipLabel.setHeight(ResourceCache.font.getHeight() + 5);
		// Centres the label horizontally: on a 240-pixel screen the label is 238 wide, and (240 -
		// 238) >> 1 puts it at x = 1.
		tipLabel.setX((ResourceCache.screenWidth - tipLabel.getWidth()) >> 1);
		// Places the label directly above the footer, so footPanel must be attached before this
		// line reads its height.
		tipLabel.setY(ResourceCache.screenHeight - this.footPanel.getHeight() - tipLabel.getHeight());

		tipLabel.setBackgroundColor(0xeeeeff);
		tipLabel.setAlpha(255);
		tipLabel.setText("");
		mainPanel.addChild(tipLabel);

		menuTitle = new ImageItemView();
		String s = "直 播 节 目 单";
		menuTitle.setText(s);
		menuTitle.setColor(0xffffff);
		menuTitle.setWidth(ResourceCache.font.stringWidth(s));
		menuTitle.setHeight(ResourceCache.font.getHeight());
		// The header is hidden but still takes space, because the list's top is computed from its
		// position and height.
		menuTitle.setVisible(false);
		menuTitle.setX((ResourceCache.screenWidth - menuTitle.getWidth()) >> 1);
		menuTitle.setY(titleBar.getY() + titleBar.getHeight() + 3);

		optionMenu = new ButtonView();
		optionMenu = (ButtonView) optionMenu1.attach(optionMenu);
		optionMenu.items.removeAllElements();
		optionMenu.setMode(1);
		optionMenu.setVisible(true);
		optionMenu.setIndex(0);
		optionMenu.setText("选  项");
		mainPanel.setOptionMenu(optionMenu);

		exitMenu = new ButtonView();
		exitMenu = (ButtonView) exit.attach(exitMenu);
		exitMenu.setVisible(true);
		exitMenu.setIndex(1);
		exitMenu.setText("返  回");
		mainPanel.setExitMenu(exitMenu);
		mainPanel.addChild(footPanel);
		// buildOptionMenu reads the menu back through mainPanel.getOptionMenu, so it must run
		// after setOptionMenu; otherwise it finds null and adds nothing.
		buildOptionMenu();

		// 频道列表
		channelList = new ListView();
		channelList.setX(3);
		channelList.setY(menuTitle.getY() + menuTitle.getHeight());
		channelList.setWidth(ResourceCache.screenWidth - 6);
		// The list fills the space from below the header down to the tip label, less 5 pixels: a
		// 320-high screen, header ending at y = 60, a 30-pixel footer and a 17-pixel tip label
		// give 320 - 5 - 30 - 17 - 60 = 208.
		channelList
				.setHeight(ResourceCache.screenHeight - 5 - footPanel.getHeight()
						- tipLabel.getHeight() - channelList.getY());
		channelList.setVisible(false);
		channelList.setLayout("UD");
		mainPanel.addChild(channelList);
		mainPanel.addChild(titleBar);

		mainPanel.addChild(menuTitle);

		// The scene receives its form's events through onEvent.
		mainPanel.setListener(this);
	}

	// 显示频道下的子节点列表
	public void showChannelNodes(EpgNode node) {
		// Uses the node's name as the title, or a fixed default when the name is null or empty,
		// then rebuilds the list with one item per child.
		if (node.name != null && node.name.length() > 0) {
			titleBar.setText(node.name);
		} else {
			titleBar.setText("手机电视");
		}
		// 克隆一个与当前节点相同的实例
		currentNode = new EpgNode();
		// currentNode is a separate EpgNode that copies the fields below, with playable forced to
		// true and no children. handleNodeAction plays it for a live item, and the favorite
		// command passes it on.
		currentNode.playable = true;
		currentNode.name = node.name;
		currentNode.id = node.id;

		currentNode.group = node.group;
		currentNode.message = node.message;
		currentNode.parent = node.parent;
		currentNode.type = node.type;

		channelList.items.removeAllElements();
		if (node != null && node.getChildCount() > 0) {
			StringBuffer sb = new StringBuffer();

			for (int i = 0; i < node.getChildCount(); i++) {
				EpgNode temp = node.getChild(i);
				// Each item gets two strings from the same buffer: the text starts with the
				// child's name, the subtext starts with three spaces instead, and both end in a
				// status label for 1, 2 or any other value.
				sb.setLength(0);

				sb.append(temp.name);
				sb.append(" ");
				sb.append(temp.startTime);
				sb.append("—");
				sb.append(temp.programName);
				sb.append("(");
				if (temp.status == 1) {
					sb.append("播放中");
					// When several children have status 1, the last one's text is what stays in
					// the tip label.
					tipLabel.setText(temp.startTime + "——" + temp.programName
							+ "正在直播中：" + temp.name);
				} else if (temp.status == 2) {
					sb.append("己播放");
				} else {
					sb.append("未播放");
				}
				sb.append(")");
				ImageItemView itemView = new ImageItemView();
				itemView.setText(sb.toString());
				sb.setLength(0);
				sb.append("   ");
				sb.append(temp.startTime);
				sb.append("—");
				sb.append(temp.programName);
				sb.append("(");
				if (temp.status == 1) {
					sb.append("播放中");
				} else if (temp.status == 2) {
					sb.append("己播放");
				} else {
					sb.append("未播放");
				}
				sb.append(")");
				itemView.setSubtext(sb.toString());
				System.out.println("直播节目:"+sb.toString());

				itemView.setNode(temp);
				channelList.addItem(itemView);
			}
		}
		// Selection goes back to the first row on every refill, even when the list is empty.
		channelList.selectedIndex = 0;
		channelList.setFocusable(true);
	}

	/**
	 * Any leftover spinner is stopped and removed, Navigator2 is pointed at this scene, and the
	 * form is reopened at x = 0 with full width and registered with ViewRefresher and DebugLog.
	 */
	public void show() {
		if (this.loadingView != null) {
			loadingView.stop();
			loadingView.reset();
			this.mainPanel.removeChild(loadingView);
		}
		if (mainPanel != null) {
			Navigator2.owner = this;

			this.mainPanel.setX(0);
			this.mainPanel.setPreferredWidth(ResourceCache.screenWidth);
			this.mainPanel.setPreferredHeight(0);
			this.mainPanel.open();
			mainPanel.setListener(this);

			// showLoadingView may have relabelled the exit button as cancel, so the label is reset
			// here.
			exitMenu.setText("返  回");
			ViewRefresher.addView(mainPanel);
			DebugLog.addView(mainPanel);
		}

		if (tipLabel != null) {
			tipLabel.dispose();
		}
	}

	// 菜单操作函数
	public void buildOptionMenu() {
		// Appends six buttons from ViewRegistry to the form's option menu. onEvent handles
		// favoriteCmd itself and passes the others to HomeCanvas.handleOptionClick.
		if (mainPanel == null) {
			return;
		}
		ButtonView optionMenu = mainPanel.getOptionMenu();
		if(optionMenu != null){
		// 关于
		optionMenu.addChild((ButtonView) ViewRegistry.get("about"));// 关于
		// 帮助
		optionMenu.addChild((ButtonView) ViewRegistry.get("help"));// 帮助
		// 文件系统
		optionMenu.addChild((ButtonView) ViewRegistry.get("fileSystem"));
		// 充值
		optionMenu.addChild((ButtonView) ViewRegistry.get("buy"));// 充值
		// 推荐
		optionMenu.addChild((ButtonView) ViewRegistry.get("commend"));// 推荐

		optionMenu.addChild((ButtonView) ViewRegistry.get("favoriteCmd"));// 添加节目到收藏夹
		}
	}

	public void setViewMode(int mode) {
		viewMode = mode;
	}

	// 返回主页面
	public void returnToMenu() {
		// Puts the scene back in list mode after a play attempt: reactivates the form, removes any
		// spinner, and leaves the option and exit buttons visible but disabled with their icons
		// cleared.
		setViewMode(0);
		mainPanel.setActive(true);
		if (loadingView != null) {
			loadingView.stop();
			loadingView.reset();
			mainPanel.removeChild(loadingView);
		}

		Image img = null;
		ButtonView optionMenu = (ButtonView) mainPanel.getOptionMenu();
		ButtonView exit = (ButtonView) mainPanel.getExitMenu();

		optionMenu.setVisible(true);
		optionMenu.setEnabled(false);
		optionMenu.setIcon(img);

		exit.setEnabled(false);
		exit.setText("返  回");
		exit.setVisible(true);
		exit.setIcon(img);

		Navigator2.owner = this;
		loadingView = null;
	}

	/**
	 * Dispatches in a fixed order: a MessageDialog reply first, then any key while viewMode is 1,
	 * then a keyCode 8 event with a source, and last the right soft key (-7). Because play mode is
	 * checked before selections, no item can be picked while a play request is outstanding.
	 */
	public void onEvent(ViewEvent e) {
		if (e == null) {
			System.out.println("ChannelScene: e is null");
			return;
		}
		System.out.println(e.toString());
		ViewNode view = e.getView();
		System.out.println("ViewEvent.view" + view.getName() + view.getTag());
		Object src = e.getSource();
		int keyCode = e.getKeyCode();
		// This is the answer to the confirm dialog from handleNodeAction: keyCode -6 goes ahead
		// with the node stored in pendingArgs, and any other key returns to the list.
		if (view instanceof MessageDialog) {
			mainPanel.setActive(true);
			if (mainPanel.dialog != null) {
				mainPanel.dialog.animateOut();
			}
			// A played node (status 2) navigates to target 10 and any other node to target 3. Both
			// set play mode first, so addItem will accept the reply.
			if (keyCode == -6) {
				EpgNode node = (EpgNode) pendingArgs[0];
				if (node != null) {
					if (node.status == 2) {
						setViewMode(1);
						Navigator2.owner = this;
						Navigator2.navigate(10);
					} else {
						setViewMode(1);
						Navigator2.owner = this;
						Navigator2.navigate(3);
					}
				}
			} else {
				returnToMenu();
			}
		} else if (viewMode == 1) {// 播放页面时的功能选择
			// In play mode only the right soft key does anything: it pops Navigator2's history and
			// returns to the list.
			if (keyCode == -7) {
				Navigator2.popHistory(true);
				returnToMenu();
			}
		} else if (src != null && keyCode == 8) {
			if (src instanceof EpgNode) {
				// The spinner must exist before showLoadingView, which uses it without a null
				// check. The form stays inactive until a reply arrives or returnToMenu runs.
				loadingView = new SpinnerView();
				showLoadingView();
				handleNodeAction((EpgNode) src);
			} else if (src instanceof ButtonView) {
				ButtonView btn = (ButtonView) src;
				String btnName = btn.getName();
				if (btnName.equals("favoriteCmd")) {
					// The favorite command places currentNode and the string "1" in pendingArgs
					// before navigating to target 15.
					pendingArgs = new Object[2];
					pendingArgs[0] = currentNode;
					pendingArgs[1] = "1";
					Navigator2.navigate(15);
				} else {
					HomeCanvas.handleOptionClick(this, btn,
							"星河手机电视好看又好玩，快来注册吧！");
				}
			}
		} else if (keyCode == -7) {// 右软键功能
			// An expanded option menu takes the right soft key first; the key leaves the scene
			// only when the menu is collapsed.
			if (optionMenu != null && optionMenu.isExpanded()) {
				optionMenu.collapse();
				return;
			}
			if (preScene != null) {
				System.out.println("ChannelScene to preScene.show");

				preScene.show();

				// When going back to HomeCanvas the form is shrunk to zero, moved past the right
				// edge, closed, and added to ViewRefresher again.
				if (preScene instanceof HomeCanvas) {
					DebugLog.setCurrent((ViewNode) null);
					this.mainPanel.setPreferredWidth(0);
					this.mainPanel.setPreferredHeight(0);
					this.mainPanel.setX(ResourceCache.screenWidth);
					this.mainPanel.close();

					ViewRefresher.addView(this.mainPanel);
				}
				this.mainPanel.reset();
				if (tipLabel != null) {
					tipLabel.stop();
				}

			}
		}
	}

	public void onEventDone(ViewEvent event) {
	}

	/**
	 * Routes a selected programme by status. Status 1 requests the play URL straight away.
	 * Statuses 2 and 0 show a confirm dialog and store the node in pendingArgs for the dialog
	 * branch of onEvent.
	 */
	private void handleNodeAction(EpgNode node) {
		System.out
				.println("ChannelScene handleNodeAction 处理Node:" + node.id
						+ " node.type=" + node.type + "node.name=" + node.name
						+ " node.status" + node.status);

		if (node.status == 1) {
			// For a live item, currentNode is played rather than the selected child.
			currentNode.playable = true;
			handleLoadPlayUrl(currentNode);
		} else if (node.status == 2) {
			mainPanel.dialog = HomeCanvas.buildUserInfoDialog(mainPanel, "该节目己播完完成，是否回放?");
			MessageDialog dialog = mainPanel.dialog;
			dialog.setTitle("确定");
			dialog.setMessage("取消");
			pendingArgs = new Object[1];
			pendingArgs[0] = node;
			node.playable = false;

		} else if (node.status == 0) {
			mainPanel.dialog = HomeCanvas.buildUserInfoDialog(mainPanel, "该节目还未播放，是否提前预约？");
			MessageDialog dialog = mainPanel.dialog;
			dialog.setTitle("确定");
			dialog.setMessage("取消");
			pendingArgs = new Object[1];
			pendingArgs[0] = node;
		}
	}

	/**
	 * Switches to play mode and stores the node for Navigator2. viewMode and pendingArgs are set
	 * for any type, but only types 3 and 4 navigate.
	 */
	private void handleLoadPlayUrl(EpgNode node) {
		this.setViewMode(1);
		pendingArgs = new Object[1];
		pendingArgs[0] = node;
		if (node.type == 4 || node.type == 3) {
			System.out.println("handleLoadPlayUrl 去取频道播放地址");
			Navigator2.owner = this;
			Navigator2.navigate(3);
		} 
	}

	/**
	 * Deactivates the form and lays the spinner out 50 pixels in from each side and 50 above the
	 * bottom: on a 240x320 screen it spans x 50 to 190 and y 190 to 270. The option menu stays
	 * hidden and the exit button reads cancel until show, returnToMenu or addItem restores them.
	 */
	private void showLoadingView() {
		mainPanel.setActive(false);
		loadingView.setText("载入中...");
		loadingView.setX(50);
		loadingView.setWidth(ResourceCache.screenWidth - 100);
		loadingView.setHeight(80);
		loadingView.setY(ResourceCache.screenHeight - loadingView.getHeight()
				- 50);
		// The frames are cut from the loading1 image already held in ResourceCache.
		Image[] frames = AnimationUtil.splitFrames((Image) ResourceCache.images
				.get("loading1"));
		loadingView.setFrames(frames);
		loadingView.setMode(1);
		loadingView.setAlpha(255);
		ViewRefresher.addView(loadingView);

		mainPanel.addChild(loadingView);
		mainPanel.getOptionMenu().setVisible(false);
		mainPanel.getExitMenu().setText("取  消");
	}

	/**
	 * Navigator2 reads the node to act on from here, so pendingArgs is set before each navigate
	 * call.
	 */
	public Object[] getItems() {// 返回待处理的节点参数
		return pendingArgs;
	}

	/**
	 * Stops and detaches the spinner but leaves the field set, unlike returnToMenu, which also
	 * nulls it.
	 */
	public void clearLoadingView() {
		if (loadingView != null) {
			loadingView.stop();
			mainPanel.removeChild(loadingView);
			loadingView.reset();
		}
	}

	// 处理ViewEvent发送来的事件，同步数据
	public void addItem(Object item) {
		// Receives results for this scene: null is ignored, and any spinner is removed first. An
		// EpgNode counts only when it is type 6 and viewMode is 1. A String[] with a non-null
		// second entry starts a ChannelLoadTask on a new thread.
		if (item == null) {
			return;
		}
		clearLoadingView();
		if (item instanceof EpgNode) {
			EpgNode node = (EpgNode) item;
			if (node.type == 6
					&& viewMode == 1) {
				// Leaving play mode before handling the node means a second reply to the same
				// request is ignored.
				viewMode = 0;

				System.out.println("ChannelScene 得到直播地址");

				mainPanel.setActive(true);
				mainPanel.getOptionMenu().setVisible(true);
				// 未设置播放地址，播放地址为空
				if (node.playUrl == null || node.playUrl.trim().length() <= 0) {
					// 如果有播放提示，显示播放提示
					String tip = node.tip.trim();
					// With no play URL, the code shows the first of these that applies: a popup of
					// the node's children, then the node's message, then its tip after
					// ResourceCache.resolve. The last two are passed to HomeCanvas.startRequest
					// with 3000 ms. tip is trimmed before any branch, so node.tip must be non-null
					// even when the children or the message are used.
					if(node.children.size() > 0){
						ItemPopup pop = new ItemPopup();
						pop.listener = this;
						pop.host = mainPanel;
						pop.show();
						pop.setNode(node);
					}
					else if (node.message != null && node.message.trim().length() > 0) {
						HomeCanvas.startRequest(mainPanel, node.message, null, null, 3000L);
					} else {
						tip = ResourceCache.resolve(tip);
						HomeCanvas.startRequest(mainPanel, tip, null, null, 3000L);
					}
				} else {
					// With a play URL, a new DownloadTask gets the node and preScene as its return
					// screen and is shown, and the tip label is stopped.
					playerScene = new DownloadTask();
					playerScene.returnScene = preScene;
					playerScene.owner = this;
					playerScene.load(node);
					playerScene.show();
					if (tipLabel != null) {
						tipLabel.stop();
					}
				}
			} 
		} else if (item instanceof String[]) {// 给频道列表加载节目单数据
			String[] programs = (String[]) item;
			// programs[1] is printed only when the array holds it.
			System.out.println("ChannelScene:" + (programs.length > 1 ? programs[1] : null));
			mainPanel.setActive(true);
			ButtonView exit = (ButtonView) mainPanel.getExitMenu();
			// item passed the instanceof test, so programs is non-null here; the load starts only
			// when programs[1] exists and is non-null.
			if (programs != null && programs.length > 1 && programs[1] != null) {
				new Thread(new ChannelLoadTask(this, programs)).start();
			}
			// A list that arrives during play mode undoes the cancel state left by
			// showLoadingView.
			if (viewMode == 1) {
				if (exit != null) {
					exit.setText("返  回");
				}
				optionMenu.setVisible(true);

				clearLoadingView();
			}
			this.setViewMode(0);
		}
	}

	public void setTitle(String title) {
	}

	// 供同包的任务类访问主面板
	static FormView getMainPanel(ChannelScene scene) {
		return scene.mainPanel;
	}
}
