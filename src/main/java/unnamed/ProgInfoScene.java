/*
 * Shows the details of one on-demand program and starts playing or downloading it. buildUi creates
 * the root with a title, a footer, an info list holding two action buttons, an option menu and a
 * back button. showPlayNode copies a node into playNode and writes its fields as text. A key-8
 * event calls loadPlayUrl, which sets modePlaying, stores the node in args (read through getItems)
 * and dispatches command 10. The result comes back through addItem, which either starts a
 * DownloadTask or DownloadTask2, offers child items, or shows a message. pendingAction and
 * pendingUrl carry a question to a MessageDialog until its reply reaches onEvent.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class ProgInfoScene implements ScreenListener, DataCallback {
	// bg
	private Container root;
	private ScrollingLabel titleLabel;

	private Button toVideoButton, toDownloadButton, optionButton, exitButton;
	private Container footer;
	private ListPanel infoArea;

	public ScreenListener preScene;
	/**
	 * Request arguments returned by getItems: [node] for a play or download lookup, or [node, "1"]
	 * for the favorite command; each request replaces the array.
	 */
	private Object[] args = null;
	/**
	 * Copy of the shown node made by showPlayNode; the play, download, favorite and option
	 * handlers all read it, so showPlayNode must have run before those events.
	 */
	private MenuNode playNode;

	// 该场景mode，正常/播放
	private int mode = 0;
	/**
	 * Player task created in addItem when the returned node has a download URL and downloadMode is
	 * 0.
	 */
	private DownloadTask playScene;
	// 该场景下载模式，是播放还是下载
	private byte downloadMode = 0;

	/**
	 * What a -6 reply to the next MessageDialog does: 0 nothing, 1 opens the file browser to
	 * choose a download directory, 2 retries DownloadTask2 for pendingUrl with its second argument
	 * true.
	 */
	byte pendingAction;
	String pendingUrl;
	/**
	 * While mode equals modePlaying, onEvent ignores every key but -7 and addItem acts on a
	 * returned node; loadPlayUrl sets it, and addItem and resetMenu set it back to modeNormal.
	 */
	final byte modeNormal = 0;
	final byte modePlaying = 1;
	final byte modeDone = 2;

	public ProgInfoScene() {
		Image background = (Image) Config.images.get("default");
		buildUi(background);
	}

	public void buildUi(Image backNail) {
		ScrollingLabel title_m = (ScrollingLabel) Registry.get("title");
		Container foot_m = (Container) Registry.get("foot");
		Button opt_m = (Button) Registry.get("optionMenu");
		Button exit_m = (Button) Registry.get("exit");

		root = new Container();
		root.setX(0);
		root.setY(0);
		root.setWidth(Config.screenWidth);
		root.setHeight(Config.screenHeight);
		root.setName("bg");
		root.setAlign("CENTER");

		titleLabel = new ScrollingLabel();
		titleLabel = (ScrollingLabel) title_m.applyTo(titleLabel);

		footer = new Container();
		footer = (Container) foot_m.applyTo(footer);
		footer.setEnabled(true);

		toVideoButton = new Button();
		toVideoButton.setText("tovideo");
		toVideoButton.setName("tovideo");
		toVideoButton.setAlign("CENTER");
		// Each button is sized to its icon, and getIcon is dereferenced directly, so it must
		// return an image here.
		toVideoButton.setWidth(toVideoButton.getIcon().getWidth());
		toVideoButton.setHeight(toVideoButton.getIcon().getHeight());
		toVideoButton.setFocusColor(0xffff);
		toVideoButton.setFocusable(true);

		toDownloadButton = new Button();
		toDownloadButton.setName("todownload");
		toDownloadButton.setText("todownload");
		toDownloadButton.setAlign("CENTER");
		toDownloadButton.setWidth(toDownloadButton.getIcon().getWidth());
		toDownloadButton.setHeight(toDownloadButton.getIcon().getHeight());
		toDownloadButton.setFocusColor(0xffff);
		toDownloadButton.setFocusable(true);

		infoArea = new ListPanel();
		infoArea.setX(1);
		// Y is the title Y plus its height plus 3, so the list sits just below the title.
		infoArea.setY(titleLabel.getY() + titleLabel.getHeight() + 3);
		// Example: a title at y 0 that is 25 pixels high puts the list at y 28; a 320-pixel screen
		// with a 30-pixel footer then gives 320 - 30 - 28 - 5 = 257 pixels.
		infoArea.setWidth(Config.screenWidth - 2);
		// Height subtracts the list's own Y, so the list fills the space down to the footer.
		infoArea.setHeight(Config.screenHeight - footer.getHeight()
				- infoArea.getY() - 5);
		infoArea.setColor(0x00ffffff);
		infoArea.setScrollable(true);
		infoArea.setEnabled(false);

		infoArea.addWidget(toVideoButton);
		infoArea.addWidget(toDownloadButton);

		optionButton = new Button();
		optionButton = (Button) opt_m.applyTo(optionButton);
		// Emptied so that the menu holds only what fillMenu later adds through
		// root.getMenuButton().
		optionButton.children.removeAllElements();
		optionButton.setIndex(1);
		optionButton.setVisible(true);
		optionButton.setCommandType(0);

		optionButton.setCaption("\u9009  \u9879");
		root.setMenuButton(optionButton);

		exitButton = new Button();
		exitButton = (Button) exit_m.applyTo(exitButton);
		exitButton.setVisible(true);
		exitButton.setCommandType(1);
		exitButton.setCaption("\u8fd4  \u56de");
		root.setBackButton(exitButton);

		root.addWidget(titleLabel);
		root.addWidget(footer);
		root.addWidget(infoArea);

		// fillMenu must run after setMenuButton, because it reads the menu button from root and
		// returns without adding anything when there is none.
		root.setFocusTarget(infoArea);
		fillMenu();
		root.setListener(this);
		root.setActive(true);
	}

	/**
	 * Only kind-2 nodes are rendered; for any other kind playNode becomes an empty MenuNode and
	 * the title and info area keep their old contents.
	 */
	public void showPlayNode(MenuNode _node) {
		System.out.println("点播节目详细，设置node...");
		if (_node == null)
			return;
		playNode = new MenuNode();
		if (_node.kind == 2) {
			playNode.loaded = false;
			playNode.title = _node.title;
			playNode.id = _node.id;
			playNode.imageUrl = _node.imageUrl;

			playNode.content = _node.content;
			playNode.extra = _node.extra;
			playNode.kind = _node.kind;
			System.out.println("playNode.id=" + playNode.id);
			titleLabel.setCaption("点播内容");
			// One line per non-blank field (null or only whitespace counts as blank), in the order
			// title, director, actor, time, content, clicks; clicks appear only when above zero.
			final StringBuffer buf = new StringBuffer();
			if (_node.title != null && _node.title.trim().length() > 0)
				buf.append("[标题]： ").append(_node.title).append("\n");
			if (_node.director != null && _node.director.trim().length() > 0)
				buf.append("[导演]： ").append(_node.director).append("\n");
			if (_node.actor != null && _node.actor.trim().length() > 0)
				buf.append("[主演]： ").append(_node.actor).append("\n");
			// The time label depends on the actor: with a non-blank actor it reads 上市时间, otherwise
			// the shorter 时间.
			if (_node.airTime != null && _node.airTime.trim().length() > 0) {
				if (_node.actor != null && _node.actor.trim().length() > 0)
					buf.append("[上市时间]： ");
				else
					buf.append("[时间]： ");
				buf.append(_node.airTime).append("\n");
			}
			if (_node.content != null && _node.content.trim().length() > 0)
				buf.append("[内容]： ").append(_node.content).append("\n");
			if (_node.clicks > 0)
				buf.append("[点击率]： ").append(_node.clicks).append("\n");
			// After the text is set, an empty first line is inserted and the image list is reset
			// to a single entry.
			infoArea.setContent(buf.toString());
			infoArea.insertLine("", 0);
			infoArea.clearItems();
			// A non-blank imageUrl is added as a string; otherwise the bundled default_list image
			// is used.
			if (playNode.imageUrl != null && playNode.imageUrl.trim().length() > 0) {
				infoArea.addItem(playNode.imageUrl);

			} else {
				infoArea.addItem((Image) Config.images.get("default_list"));
				System.out.println("无图片地址，采用默认图");
			}
		}
	}

	/**
	 * Slides the root in from the right the same way NoticeScene.show does, and also makes this
	 * scene Navigator2's current screen.
	 */
	public void show() {
		if (root != null) {
			HomeCanvas.hideLoading(this, root);
			Navigator2.currentScreen = this;
			root.setX(0);
			root.setTargetX(Config.screenWidth);
			root.setTargetY(0);
			root.open();

			root.setListener(this);
			exitButton.setCaption("\u8fd4  \u56de");
			ViewRefresher.addView(root);
			Cache.remember(root);
		}
	}

	/** 填充主菜单选项 */
	public void fillMenu() {
		if (root == null)
			return;
		Button menuButton = root.getMenuButton();
		if (menuButton == null)
			return;
		// Adds the six registry command buttons in a fixed order: about, help, file system, buy,
		// commend, favorite.
		Button about = (Button) Registry.get("about");
		menuButton.addWidget(about);

		Button help = (Button) Registry.get("help");
		menuButton.addWidget(help);

		Button fileSysCmd = (Button) Registry.get("fileSystem");
		menuButton.addWidget(fileSysCmd);

		Button buy = (Button) Registry.get("buy");
		menuButton.addWidget(buy);

		Button commend = (Button) Registry.get("commend");
		menuButton.addWidget(commend);

		Button favorite = (Button) Registry.get("favoriteCmd");
		menuButton.addWidget(favorite);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/** 重置菜单按钮和状态 */
	public void resetMenu() {
		// Returns the scene to normal after the play or download flow. It restores the menu and
		// back buttons with null icons and clears the cached last node and view.
		setMode(modeNormal);
		root.setActive(true);
		HomeCanvas.hideLoading(this, root);
		Image backMenu_l = null;
		Button menuButton = root.getMenuButton();
		Button backButton = root.getBackButton();
		menuButton.setVisible(true);
		menuButton.setEnabled(false);

		menuButton.setIcon(backMenu_l);
		backButton.setEnabled(false);
		backButton.setCaption("返  回");
		backButton.setVisible(true);
		backButton.setIcon(backMenu_l);
		Navigator2.currentScreen = this;
		Cache.lastNode = null;
		Cache.lastView = null;
	}

	public void onEvent(ViewEvent e) {
		if (e == null) {
			System.out.println("ProgInfo: e is null");
			return;
		}
		System.out.println(e.toString());
		int key = e.getKeyCode();
		// 播放状态菜单
		if (mode == modePlaying) {
			// While a request is outstanding, only -7 acts: it navigates back and resets the menu.
			// All other events are dropped.
			if (key == -7) {
				Navigator2.navigateBack(true);
				this.resetMenu();
			}
			return;
		}
		if (e.getView() instanceof MessageDialog) {
			// Only key -6 on the dialog runs pendingAction; whatever key closes it, pendingAction is
			// then cleared and decorC released.
			if (e.getKeyCode() == -6) {
				// 请求设置文件系统
				if (pendingAction == 1) {
					// Sets the download directory: the file browser is created once, kept in
					// HomeCanvas, and told to return to this scene.
					pendingAction = 0;
					if (HomeCanvas.fileBrowser == null) {
						HomeCanvas.fileBrowser = new FileBrowser();
					}
					HomeCanvas.fileBrowser.currentPage = this;
					HomeCanvas.fileBrowser.show();
					HomeCanvas.fileBrowser.showDirectory((byte) 2);
				} else if (pendingAction == 2) {
					pendingAction = 0;
					// The first attempt in addItem passed false and threw code 1; this is the
					// retry after the user confirmed.
					try {
						// 用户确认下载任务
						new DownloadTask2(pendingUrl, true);
					} catch (TaskException te) {
						HomeCanvas.startRequest(root, te.getMessage(),
								"确定", null, 0);
					}
				}
			}
			pendingAction = 0;
			if (root.decorC != null) {
				root.decorC.release();
				root.decorC = null;
			}
		} else if (key == 8) {
			final Object target = e.getSource();
			if (target != null && target instanceof Button) {
				Button btn = (Button) target;
				System.out.println("button id=" + btn.getName());
				/* 收藏 */
				if (btn.getName().equals("favoriteCmd") == true) {
					// Favorite hands over playNode with "1" as its second argument and dispatches
					// command 15.
					args = new Object[2];
					args[0] = playNode;
					args[1] = "1";
					Navigator2.currentScreen = this;
					Navigator2.dispatchCommand(15);
				} else if (btn.getName().equals(toVideoButton.getName()) == true) {
					// Loading is shown and Cache.lastNode cleared before the lookup, so the
					// addItem callback hides the loading again.
					HomeCanvas.showLoadingFor(this, root);
					Cache.lastNode = null;
					loadPlayUrl(playNode, (byte) 0);
				} else if (btn.getName().equals(toDownloadButton.getName()) == true) {
					// Download needs an existing directory; otherwise the user is asked to set
					// one, and a -6 reply opens the file browser through pendingAction 1.
					if (Network.downloadDir == null || !FileUtil.exists(Network.downloadDir)) {
						pendingAction = 1;
						// 询问是否设置下载目录
						HomeCanvas.startRequest(root, "下载文件的存放目录不存在，是否马上设置 ？", "确定", "取消", 0);
						return;
					}
					// If the size query throws, available stays 0 and falls into the low-space
					// prompt below.
					long available = 0;
					try {
						available = FileUtil.getAvailableSizeOf(Network.downloadDir);
					} catch (Exception fe) {}

					// 10 * 1024 * 1024 = 10,485,760 bytes.
					if (available < 10 * 1024 * 1024) {
						pendingAction = 1;
						// 询问是否重新设置下载目录
						HomeCanvas.startRequest(root, "下载目录可用空间已小于10MB！请重新设置路径", "确定", "取消", 0);
						return;
					}
					HomeCanvas.showLoadingFor(this, root);
					Cache.lastNode = null;
					loadPlayUrl(playNode, (byte) 1);

				} else
					/* 其它菜单项 */
					HomeCanvas.handleOptionClick(this, btn, playNode.content);
			}
			// 单击内容区
			else {
				// A key-8 event whose source is null or not a Button plays the program, the same
				// as the video button.
				HomeCanvas.showLoadingFor(this, root);
				Cache.lastNode = null;
				loadPlayUrl(playNode, (byte) 0);
			}
		} else if (key == -7) {
			// The first -7 only collapses an expanded option menu; a later -7 leaves the scene.
			if (optionButton != null && optionButton.isExpanded()) {
				optionButton.collapse();
				return;
			}
			if (preScene != null) {
				System.out.println("ProgInfoScene to preScene.show");
				preScene.show();
				// Only when returning to HomeCanvas does the root slide out: the target moves from
				// 0 toward x at the screen width, and close sets state 2 so that finishTransition
				// hides it.
				if (preScene instanceof HomeCanvas) {
					// 水平返回后应清除
					Cache.record((Widget) null);
					root.setTargetX(0);
					root.setTargetY(0);
					root.setX(Config.screenWidth);
					root.close();
					ViewRefresher.addView(root);
				}
			}
		} else if (key == 6 || key == 1) {
			// Keys 6 and 1 only print a message.
			System.out.println("KEY_DOWN ");
		}
	}

	/**
	 * Sets mode before dispatching so that input is blocked until the reply. action is 0 for play
	 * and 1 for download; it is stored on the node and in downloadMode. Command 10 is dispatched
	 * only for kinds 2 and 5.
	 */
	private void loadPlayUrl(MenuNode _node, byte action) {
		setMode(modePlaying);
		_node.loadAction = action;
		downloadMode = action;
		_node.loaded = false;
		Cache.record("handleLoadPlayUrl :node.id=" + _node.id);
		args = new Object[1];
		args[0] = _node;
		if (_node.kind == 2
				|| _node.kind == 5) {
			Cache.record("handleLoadPlayUrl 去取频道播放地址");
			Navigator2.currentScreen = this;
			Navigator2.dispatchCommand(10);
		}
	}

	public void onEventDone(ViewEvent e) {
	}

	/**
	 * Returns the args array built by the most recent request or favorite command.
	 */
	public Object[] getItems() {
		return args;
	}

	/**
	 * Receives request results. A MenuNode always hides loading and clears the cache fields, but
	 * only a kind-6 node arriving while mode is modePlaying starts playing or downloading. A
	 * String[] shows an error message.
	 */
	public void addItem(Object item) {
		if (item == null)
			return;
		if (item instanceof MenuNode) {
			HomeCanvas.hideLoading(this, root);
			Cache.lastNode = null;
			Cache.lastView = null;
			exitButton.setCaption("返  回");
			final MenuNode node = (MenuNode) item;
			// 所请求节目加载完毕
			if (node.kind == 6) {
				// mode is cleared first, so a later event is handled normally even if this result
				// only produces a message.
				if (mode == modePlaying) {
					mode = modeNormal;
					Cache.record(" 得到直播地址,准备下载");
					root.setActive(true);
					root.getMenuButton().setVisible(true);
					// 下载模式
					if (downloadMode == 1) {
						// With a URL, the download is queued. Without one, the node's children are
						// offered in an ItemPopup, or else a 3000 ms message is shown from the
						// node's content or its localized hint, which must be non-null because it
						// is trimmed.
						if (node.downloadUrl != null
								&& node.downloadUrl.trim().length() > 0) {
							try {
								// 启动下载任务
								Cache
										.record("............downloadUrl = "
												+ node.downloadUrl);
								// The first attempt passes false. A TaskException with code 1
								// becomes a yes/no question with pendingAction 2 and pendingUrl,
								// so a -6 reply in onEvent retries with true. Other codes only
								// show the message.
								new DownloadTask2(
										node.downloadUrl,
										false);
							} catch (TaskException te) {
								Cache.record("err progscene:" + te);
								if (te.getCode() == 1) {
									pendingAction = 2;
									pendingUrl = node.downloadUrl;
									HomeCanvas.startRequest(root, te
											.getMessage(), "确定",
											"取消", 0);
								} else {
									HomeCanvas.startRequest(root, te
											.getMessage(), "确定", null,
											0);
								}
								return;
							}
							// Reached only when the task was created without an exception;
							// Cache.entries is emptied and the user is told the task was queued.
							Cache.entries.removeAllElements();
							HomeCanvas.startRequest(root,
									"下载任务己添加至队列，如需查看请点击《本地文件》菜单项查看",
									"确定", null, 0);

						} else {
							String msg = node.hint.trim();
							if (node.children.size() > 0) {
								ItemPopup list = new ItemPopup();
								list.listener = this;
								list.container = root;
								list.show();
								list.load(node);
							} else {
								// 当前没有可下载节目，或下载地址为空
								if (node.content != null
										&& node.content.trim().length() > 0)
									msg = node.content;// 用其当次内容回应
								else
									msg = Config.localize(msg);
								HomeCanvas.startRequest(root, msg,
										null, null, 3000);
							}
						}
					} else // 不是下载情况,播放当前节目
					if (node.downloadUrl != null
							&& node.downloadUrl.trim().length() > 0) {
						// Play mode: a DownloadTask reporting to this scene is given the node and
						// started.
						playScene = new DownloadTask();
						playScene.listener = this;
						playScene.setNode(node);
						playScene.start();
					} else {
						String msg = node.hint.trim();
						if (node.children.size() > 0) {
							ItemPopup list = new ItemPopup();
							list.listener = this;
							list.container = root;
							list.show();
							list.load(node);
						} else {
							// 当前没有可播放节目，或播放地址为空
							if (node.content != null
									&& node.content.trim().length() > 0)
								msg = node.content;// 用其当次内容回应
							else
								msg = Config.localize(msg);
							HomeCanvas.startRequest(root,
									msg, null, null, 3000);
						}
					}
				}
			}
		}
		else if (item instanceof String[]) {
			// echo[1] is the server's message and is used when non-blank, otherwise a generic
			// failure text is shown; the array needs at least two elements.
			final String[] echo = (String[]) item;
			String msg = "操作失败";
			if (echo[1] != null && echo[1].trim().length() > 0)
				msg = echo[1];
			HomeCanvas.startRequest(root,
					msg, null, null, 3000);
		}
	}

	/**
	 * Left empty: the title is set by showPlayNode instead.
	 */
	public void setTitle(String title) {
	}

}
