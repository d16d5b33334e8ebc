/*
 * Shows the child programs of an EPG node in a form built from ViewRegistry templates: a title
 * bar, a list, and option and back soft buttons. Choosing an item or a page button stores the
 * request in pendingArgs, sets a loading state and calls Navigator2.navigate. The reply comes back
 * through addItem, which either opens another scene chosen by node type or refills this list after
 * a page change. While a request is pending, onEvent ignores every key except cancel (-7), which
 * calls reset.
 */
package unnamed;

import javax.microedition.lcdui.Image;

// 列出子节目列表的场景
public class ProgListScene implements ScreenListener,DataCallback {
	String defaultName = "手机电视";
	private final static int LOADING_IDLE = 0;
	private final static int LOADING_SUBCHANNLIST = 1;
	private final static int LOADING_NEXTPAGE = 3;
	private FormView progList;
	private ListView channelList;
	private TitleView header;
	private FormView footer;
	private ButtonView optionMenu;
	private ButtonView exitMenu;
	private int state = LOADING_IDLE;
	/**
	 * Arguments of the current request, read back through getItems: [node] for a selection, [node,
	 * page number text, PageBar] for paging, or [node, "1"] for a favorite.
	 */
	private Object[] pendingArgs = null;

	private ChannelScene2 channelScene; // 直播节目表场景
	private ProgListScene playlistScene; // 下级节目列表场景
	private ProgInfoScene detailScene; // 节目详情场景
	public ScreenListener parentScene; // 上级场景
	private EpgNode currentNode;
	
	public ProgListScene() {
		TitleView defTitle = (TitleView) ViewRegistry.get("title");
		FormView defFoot = (FormView) ViewRegistry.get("foot");
		ButtonView defOption = (ButtonView) ViewRegistry.get("optionMenu");
		ButtonView defExit = (ButtonView) ViewRegistry.get("exit");
		FormView defList = (FormView) ViewRegistry.get("ProgListView");

		progList = new FormView();
		// The template's merge result, not the fresh instance, becomes the form kept in progList;
		// the header, footer and both buttons follow the same pattern.
		progList = (FormView) defList.merge(progList);
		// 获取channellist
		ListView defChannelList = (ListView) ViewRegistry.get("subchannellist");
		channelList = new ListView();
		channelList.setX(defChannelList.getX());
		channelList.setY(defChannelList.getY());
		channelList.setWidth(defChannelList.getWidth());
		channelList.setItems(defChannelList.getItems());
		channelList.setHeight(defChannelList.getHeight());
		channelList.setPadding(defChannelList.getPadding());
		channelList.setMargin(defChannelList.getMargin());
		channelList.setSelectedIndex(defChannelList.getSelectedIndex());
		channelList.setPadding(defChannelList.getCellSpacing());
		progList.setList(defChannelList);

		progList.addChild(channelList);
		header = new TitleView();
		header = (TitleView) defTitle.merge(header);
		header.setX(defTitle.getX());
		header.setY(defTitle.getY());
		header.setWidth(defTitle.getWidth());
		header.setItems(defTitle.getItems());
		header.setCaption(defTitle.getCaption());
		progList.addChild(header);

		footer = new FormView();
		footer = (FormView) defFoot.merge(footer);
		footer.setFocusable(true);
		optionMenu = new ButtonView();
		optionMenu = (ButtonView) defOption.merge((Widget) optionMenu);
		// The option button's item vector is emptied here, before populateMenu at the end of the
		// constructor adds its sub-buttons.
		optionMenu.items.removeAllElements();
		optionMenu.setType(1);
		optionMenu.setEnabled(true);
		optionMenu.setAlign(0);
		optionMenu.setLabel("选  项");
		progList.setMenu(optionMenu);
		exitMenu = new ButtonView();
		exitMenu = (ButtonView) defExit.merge((Widget) exitMenu);
		exitMenu.setEnabled(true);
		exitMenu.setAlign(1);
		exitMenu.setLabel("返  回");
		progList.setExitMenu(exitMenu);
		progList.setListener(this);
		progList.addChild(footer);
		// Must run after setMenu, because populateMenu reads the button back through
		// progList.getMenu() and returns early when it is null.
		populateMenu();
	}

	/**
	 * Data callback for a request made by this scene; null input is ignored. An EpgNode is acted
	 * on only when a selection or page request is pending; otherwise it just hides the loading
	 * indicator.
	 */
	public void addItem(Object o) {
		if (o != null) {
			if (o instanceof EpgNode) {
				HomeCanvas.hideLoading(this, progList);
				EpgNode node = (EpgNode) o;
				// The state returns to idle before the next scene opens, so this scene accepts
				// keys again when the user comes back. Node type picks the target: 3 opens a live
				// channel scene, 0 or 1 a nested ProgListScene, and 2 a detail scene.
				if (state == LOADING_SUBCHANNLIST) {
					state = LOADING_IDLE;
					if (node.type == 3) {
						System.out.println("progLisScene 得到直播节目表 ..." );
						progList.setBusy(true);
						progList.getMenu().setEnabled(true);
						{
							channelScene = new ChannelScene2();
							channelScene.preScene = this;
							channelScene.showChannel(node);
							channelScene.show();
						}
					} else if (node.type == 1
							|| node.type == 0) {
						System.out.println("progLisScene 再次得到节目列表 ...");
						progList.setBusy(true);
						progList.getMenu().setEnabled(true);
						playlistScene = new ProgListScene();
						playlistScene.parentScene = this;
						playlistScene.showChannel(node);
						playlistScene.show();
					}else if (node.type == 2){
						System.out.println("progLisScene 得到具体点播节目详情 ...");
						progList.setBusy(true);
						progList.getMenu().setEnabled(true);
						detailScene = new ProgInfoScene();
						detailScene.preScene = this;
						detailScene.showPlayNode(node);
						detailScene.show();
					}
				} else if (state == LOADING_NEXTPAGE) {
					// 翻页
					state = LOADING_IDLE;
					System.out.println("progLisScene 翻页 ...");
					this.exitMenu.setLabel("返  回");
					progList.setBusy(true);
					progList.getMenu().setEnabled(true);
					progList.setListener(this);
					DebugLog.trackForm(progList);
					((PageBar) pendingArgs[2]).setPageNo(node.pageNo);
					showChannel(node);
				}
			} else if (o instanceof String[]) { 
				// 节点为命令,则返回了String[]数组
				String[] tmp = (String[]) o;
				// 在新线程中发送命令
				new Thread(new CommandSender(this, tmp)).start();
			}
		}
	}

	public void setTitle(String arg0) {
	}

	/**
	 * Makes this the scene Navigator2 routes to, stretches the form to the full screen width,
	 * opens it and queues it with ViewRefresher.
	 */
	public void show() {
		if (progList != null) {
			HomeCanvas.hideLoading(this, progList);
			Navigator2.current = this;
			progList.setX(0);
			progList.setWidth(ResourceCache.screenWidth);
			progList.setHeight(0);
			progList.open();
			progList.setListener(this);
			this.exitMenu.setLabel("返  回");
			ViewRefresher.addView(this.progList);

			DebugLog.trackForm(this.progList);
			DebugLog.currentForm = null;
			DebugLog.setCurrentWidget((Widget) null);
			DebugLog.dump();
		}
	}

	public void populateMenu() {
		if (progList != null) {
			ButtonView optionMenu = progList.getMenu();
			if (optionMenu == null) {
				return;
			}
			optionMenu.addSubButton((ButtonView) ViewRegistry.get("about"));
			optionMenu.addSubButton((ButtonView) ViewRegistry.get("help"));
			optionMenu.addSubButton((ButtonView) ViewRegistry.get("fileSystem"));
			optionMenu.addSubButton((ButtonView) ViewRegistry.get("buy"));
			optionMenu.addSubButton((ButtonView) ViewRegistry.get("commend"));
			optionMenu.addSubButton((ButtonView) ViewRegistry.get("favoriteCmd"));
		}
	}

	private void setState(int state) {
		this.state = state;
	}

	/**
	 * Stores the node as the only request argument and asks Navigator2 for the screen matching its
	 * type: 8 for types 0 and 1, 9 for live type 3, and 11 for detail type 2.
	 */
	private void handleNodeAction(EpgNode node) {
		System.out.println("handleNodeAction处理Node:"+node.name+" node.type="+node.type);
		this.setState(LOADING_SUBCHANNLIST);
		pendingArgs = new Object[1];
		pendingArgs[0] = node;

		if (node.type == 0) {
			Navigator2.current = this;
			Navigator2.navigate(8);
		} else if (node.type == 1) {
			Navigator2.current = this;
			Navigator2.navigate(8);
		} else if (node.type == 3) {
			// 直播显示列表
			Navigator2.current = this;
			Navigator2.navigate(9);
		} else if (node.type == 2) {
			// 进入节目详情
			Navigator2.current = this;
			Navigator2.navigate(11);
		} 
	}

	public void onEventDone(ViewEvent e) {
	}

	public void onEvent(ViewEvent e) {
		if (e != null) {
			System.out.println(e.toString());
			Widget widget = e.getView();
			Object source = e.getSource();
			System.out.println(source == null);
			int command = e.getKeyCode();
			// A pending request blocks all other input; cancel sets Navigator2 loading and reset
			// brings the scene back to idle.
			if (state == LOADING_SUBCHANNLIST || state == LOADING_NEXTPAGE) {
				// 等待数据时只处理取消
				if (command == -7) {
					Navigator2.setLoading(true);
					reset();
				}
				return;
			}
			// Widget type 11 is the page bar; a page request is only made when the target page
			// lies between 1 and the page count.
			if (widget != null && widget.getType() == 11) {
				// 翻页控件
				PageBar page = (PageBar) widget;
				Navigator2.current = this;
				if (command == 2) {
					// 上一页
					if (page.getCurrentPage() > 1) {
						setState(LOADING_NEXTPAGE);
						HomeCanvas.showLoadingFor(this, progList);
						pendingArgs = new Object[3];
						pendingArgs[0] = currentNode;
						// The page number travels as text; from page 3 the previous-page request
						// sends "2".
						pendingArgs[1] = "" + (page.getCurrentPage() - 1);
						pendingArgs[2] = page;
						Navigator2.navigate(8);
					}

				} else if (command == 5) {
					// 下一页
					if (page.getCurrentPage() < page.getPageCount()) {
						setState(LOADING_NEXTPAGE);
						HomeCanvas.showLoadingFor(this, progList);
						pendingArgs = new Object[3];
						pendingArgs[0] = currentNode;
						pendingArgs[1] = "" + (page.getCurrentPage() + 1);
						Navigator2.navigate(8);
						pendingArgs[2] = page;
					}
				}
			} else if (source != null && command == 8) {
				if (source instanceof EpgNode) {
					EpgNode node = (EpgNode) source;
					HomeCanvas.showLoadingFor(this, progList);
					handleNodeAction(node);
				} else if (source instanceof ButtonView) { // 处理子菜单事件
					ButtonView button = (ButtonView) source;
					if (button.getName().equals("favoriteCmd")) {
						// Favoriting a type-0 node runs FavoriteTask on a new thread; any other
						// node type goes through Navigator2 screen 15.
						if (currentNode.type == 0) {
							Thread asyncThread = new Thread(new FavoriteTask(this));
							asyncThread.start();
						} else {
							// 参数:0为节点,1为类型
							pendingArgs = new Object[2];
							pendingArgs[0] = currentNode;
							pendingArgs[1] = "1";
							Navigator2.navigate(15);
						}
					} else {
						// Every other option-menu entry is handled by HomeCanvas with the given
						// share text.
						HomeCanvas.handleOptionClick(this, button, "联通手机电视好看又好玩，快来注册吧！");
					}
				}
			} else if (command == -7) {
				// 返回键
				if (optionMenu != null && optionMenu.isShowing()) {
					optionMenu.hide();
				} else if (parentScene != null) {
					// 后退到父层
					parentScene.show();
					// When the parent is the home canvas, this form is shrunk to nothing, moved
					// past the right screen edge, closed and queued for one more redraw; for other
					// parents only the focus is reset.
					if (parentScene instanceof HomeCanvas) {
						DebugLog.setCurrentWidget((Widget) null);
						progList.setWidth(0);
						progList.setHeight(0);
						progList.setX(ResourceCache.screenWidth);
						progList.close();
						ViewRefresher.addView(progList);
					}
					progList.resetFocus();
				}
			}
		} else {
			System.out.println("ProgListScene: e is null");
		}
	}

	/**
	 * Cancels a pending request: back to idle, loading indicator hidden, both soft buttons hidden
	 * with their images cleared, and Navigator2 pointed back at this scene.
	 */
	public void reset() { // 取消当前操作
		setState(LOADING_IDLE);
		progList.setBusy(true);
		HomeCanvas.hideLoading(this, progList);
		Image image = null;
		ButtonView menu = progList.getMenu();
		ButtonView exit = progList.getExitMenu();
		menu.setEnabled(true);
		menu.setVisible(false);
		menu.setImage(image);
		exit.setVisible(false);
		exit.setLabel("返  回");
		exit.setEnabled(true);
		exit.setImage(image);
		Navigator2.current = this;
	}

	public Object[] getItems() {
		return pendingArgs;
	}

	// 显示节点的子节目列表
	public void showChannel(EpgNode node) {
		if (node == null) {
			return;
		}
		currentNode = node;
		if (node.description != null && node.description.length() > 0) {
			header.setText(node.description);
		} else {
			header.setText(defaultName);
		}
		channelList.items.removeAllElements();
		ListView tmp = (ListView) ViewRegistry.get("subchannellist");
		channelList.setItems(tmp.getItems());
		// 恢复后设置channellist
		channelList.setWidth(tmp.getWidth());
		channelList.setX(tmp.getX());
		channelList.setY(tmp.getY());
		EpgService.fillProgramList(node, channelList);
		channelList.focusIndex = 0;

		channelList.setVisible(true);
	}

	static FormView getProgList(ProgListScene scene) {
		return scene.progList;
	}
}
