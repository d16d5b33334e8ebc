/*
 * Runs a local file browser screen. It lists storage roots and directories as tabs of ListViews,
 * tags each item with its PathNode, and handles soft-key and selection events in handleEvent. Each
 * step into a folder pushes a HistoryEntry with the tab and scroll positions, and popHistory or
 * popTo reopen a saved directory. The saved state is restored before openEntry, because openEntry
 * branches on it. The same screens are reused to pick a download save directory (state 2), which
 * ends in chooseDir storing the path. A TextBox takes rename and new-folder names, and startSync
 * runs a SyncTask thread behind a loading indicator.
 */
package unnamed;

import com.WonHot;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

/**
 * 本地文件浏览器（文件系统探索器）
 */
public final class LocalFileBrowser implements ViewListener, Scene, CommandListener {

	/**
	 * Operation flag read by handleEvent and commandAction: 6 while a save directory is being
	 * picked, 4 rename and 5 new folder when the name box is confirmed, and 1 makes a confirmed
	 * dialog (key -6) start a sync of currentFile.
	 */
	private byte mode;
	/**
	 * Node that a rename acts on, or the directory that was showing when the save-directory picker
	 * was opened.
	 */
	private PathNode currentFile; //当前文件

	/**
	 * Screen that goBack returns to; while it is null, goBack does nothing.
	 */
	public ViewListener parent;

	private PopupPanel mainForm;
	private TabBar navigator;

	private ListView driveList;
	private PopupPanel driveForm;
	private WrappedTextView driveHint;

	/**
	 * Static, so every browser instance shares one download manager; it is created on first use of
	 * the download menu item.
	 */
	private static DownloadManager2 downloadManager;
	private MediaPlayerScreen player;

	private Image dirIcon, fileIcon, videoIcon;

	/**
	 * Name entry for rename and new folder; commandAction handles its OK and back commands.
	 */
	private TextBox nameBox = new TextBox("请输入名字：", null, 64, 0);

	private Command okCommand = new Command("确定", Command.OK, 0);
	private Command backCommand = new Command("返回", Command.BACK, 1);

	/**
	 * 构造函数
	 */
	public LocalFileBrowser() {
		// The browser is its own CommandListener, so both commands arrive in commandAction.
		nameBox.addCommand(okCommand);
		nameBox.addCommand(backCommand);
		nameBox.setCommandListener(this);

		//加载本地文件图标
		dirIcon = ResourceTools.loadImage("/file_dir.png");
		fileIcon = ResourceTools.loadImage("/file_file.png");
		ResourceTools.loadImage("/file_photo.png");
		videoIcon = ResourceTools.loadImage("/file_video.png");

		/* 初始化文件浏览主界面 */
		mainForm = new PopupPanel();
		// Height is set to 240 and width to 320 here; the later layout code consistently pairs
		// getHeight2 with the 240 axis and getWidth2 with the 320 axis.
		mainForm.setName("explorer");
		mainForm.setX(0);
		mainForm.setY(0);
		mainForm.setHeight(240);
		mainForm.setWidth(320);

		//标题栏
		ScrollingLabel title = (ScrollingLabel)SceneRegistry.getScene("title");
		// The title, footer and soft-key items are each a new object passed to a registry
		// template's bindTo, and the object returned is kept.
		titleBar = new ScrollingLabel();
		titleBar = (ScrollingLabel)title.bindTo(titleBar);
		titleBar.setText("本地文件");

		//底部栏
		PopupPanel bg = (PopupPanel)SceneRegistry.getScene("foot");
		footer = new PopupPanel();
		footer = (PopupPanel)bg.bindTo(footer);
		footer.active = false;

		//默认返回命令和退出
		MenuItem ret = (MenuItem)SceneRegistry.getScene("exit");
		backButton = new MenuItem();
		backButton = (MenuItem)ret.bindTo(backButton);
		backButton.setAlignment("RIGHT");
		backButton.setText("返  回");
		exitSoftKey = new MenuItem();
		exitSoftKey = (MenuItem)ret.bindTo(exitSoftKey);
		exitSoftKey.setText("退  出");
		exitSoftKey.setAlignment("RIGHT");

		mainForm.addChild(titleBar);
		mainForm.addChild(footer);
		mainForm.setListener(this);

		//标签页容器
		navigator = new TabBar();
		navigator.setName("navigator");
		navigator.setX(0);
		// The tab container starts just past the title bar, and its span is 320 minus the footer
		// and the title.
		navigator.setY(titleBar.getWidth2());
		navigator.setHeight(240);
		navigator.setWidth(320 - footer.getWidth2() - titleBar.getWidth2());
		navigator.setImageByName("bg");
		navigator.setAlignmentFromString("CENTER");
		navigator.setSelected(true);

		//驱动器选择列表
		driveForm = new PopupPanel();
		driveForm.setName("drivForm");
		driveForm.setX(navigator.getX());
		driveForm.setY(navigator.getY());
		driveForm.setHeight(navigator.getHeight2());
		driveForm.setWidth(navigator.getWidth2());
		driveForm.setEnabled(true);
		driveForm.setFilled(false);
		driveForm.setSelected(true);
		driveForm.setImageByName("bg");
		driveHint = new WrappedTextView();
		driveHint.setX(driveForm.getX() + 10);
		driveHint.setY(driveForm.getY() + 10);
		driveHint.setHeight(driveForm.getHeight2() - 20);
		// Twice the font height leaves room for two lines of hint; for example, a 16-pixel font
		// gives 32.
		driveHint.setWidth(Resources.defaultFont.getHeight() << 1);
		driveHint.setFilled(false);
		driveHint.setText4("请选择一个位置：");
		driveList = new ListView();
		driveList.setName("drivSelector");
		driveList.setX(driveForm.getX());
		// The drive list starts just past the hint text.
		driveList.setY(driveHint.getY() + driveHint.getWidth2());
		driveList.setHeight(driveForm.getHeight2());
		driveList.setWidth(navigator.getWidth2() - driveList.getY());
		driveList.setSelectMode(0);
		driveList.setAlignmentFromString("CENTER");
		driveList.setFilled(false);
		driveList.setForeColor(0xffffff);
		driveList.setSelected(true);
		driveForm.addChild(driveHint);
		driveForm.addChild(driveList);
		driveForm.setFocus(driveList);

		// The options menu copies its geometry, text, style and colors from the "optionMenu"
		// template one property at a time instead of using bindTo.
		MenuItem op = (MenuItem)SceneRegistry.getScene("optionMenu");
		commandBar = new MenuItem();
		commandBar.setX(op.getX());
		commandBar.setY(op.getY());
		commandBar.setHeight(op.getHeight2());
		commandBar.setWidth(op.getWidth2());
		commandBar.setDirection(op.getDirection());
		commandBar.setText(op.getText());
		commandBar.setStyle(op.getSelectedIndex());
		commandBar.setFilled(op.isFilled());
		commandBar.setForeColor(op.getForeColor());

		// The four menu entries below are shared instances that showSoftKeys re-adds to commandBar
		// each time the soft keys change.
		confirmButton = new MenuItem();
		confirmButton.setHeight(110);
		confirmButton.setStyle(0);
		confirmButton.setImageByName("bot_line");
		confirmButton.setAlignmentFromString("EXTEND");
		confirmButton.setText("保  存");
		confirmButton.setName("confirm");

		downloadButton = new MenuItem();
		downloadButton.setHeight(110);
		downloadButton.setStyle(0);
		downloadButton.setImageByName("bot_line");
		downloadButton.setAlignmentFromString("EXTEND");
		downloadButton.setText("下载管理");
		downloadButton.setName("downloadList");

		changeDirButton = new MenuItem();
		changeDirButton.setHeight(110);
		changeDirButton.setStyle(0);
		changeDirButton.setImageByName("bot_line");
		changeDirButton.setAlignmentFromString("EXTEND");
		changeDirButton.setText("更改下载目录");
		changeDirButton.setName("selectSaveDir");

		exitMenuItem = new MenuItem();
		exitMenuItem.setHeight(110);
		exitMenuItem.setStyle(0);
		exitMenuItem.setImageByName("bot_line");
		exitMenuItem.setAlignmentFromString("EXTEND");
		exitMenuItem.setText("退  出");
		exitMenuItem.setName("exit");
	}

	/**
	 * 加载指定存储
	 * @param storageType
	 */
	public final void showStorage(byte storageType) {
		// Shows the storage roots in the drive panel. A root whose free space cannot be read
		// counts as 0, and if formatSize returns null the item shows "不可用". Each item carries its
		// root node, so selecting it reaches openEntry through handleEvent.
		dismissTip();

		// Value 2 marks the save-directory picker; openEntry and showListing branch on this value.
		state = storageType;

		driveList.children.removeAllElements();

		PathNode[] roots = FileManager.listRoots(false);
		if (roots != null) {
			long[] size = new long[roots.length];
			for (int i = 0; i < size.length; i++) {
				try {
					// A failure for one root must not stop the loop, so the size falls back to 0
					// and the remaining roots are still listed.
					size[i] = FileManager.getAvailableSize(roots[i]);
				} catch (Exception e) {
					size[i] = 0;
				}
				ImageTextItem item = new ImageTextItem();
				item.setText(roots[i].getBasePath());
				String ret = FileManager.formatSize(size[i]);
				if (ret != null) {
					item.setText5("可用空间：" + ret);
				} else {
					item.setText5("不可用");
				}
				item.setItem(roots[i]);
				item.setIcon(dirIcon);
				driveList.addItem(item);
			}
		}

		showPanel(driveForm);
		showSoftKeys(5); //选择存储驱动器模式
	}

	/**
	 * 显示组件
	 * @param w
	 */
	private void showPanel(Widget w) {
		// Removing both panels before adding w keeps exactly one of navigator and driveForm under
		// mainForm, which the getDefaultChild checks in handleEvent rely on.
		mainForm.removeChild(navigator);
		mainForm.removeChild(driveForm);

		if (!mainForm.children.contains(w)) {
			mainForm.addChild(w);
		}

		mainForm.setFocus(w);
	}

	private ScrollingLabel titleBar; //标题栏
	private PopupPanel footer; //底部栏
	private MenuItem commandBar; //命令菜单
	private MenuItem confirmButton; //确认命令
	private MenuItem downloadButton; //下载命令
	private MenuItem changeDirButton; //更改下载目录
	private MenuItem backButton; //返回命令
	private MenuItem exitMenuItem;
	private MenuItem exitSoftKey; //退出系统（默认系统的软键盘功能）

	/**
	 * Fills commandBar and sets the soft keys for a screen mode: 1 top level (exit, plus menu with
	 * change-dir and downloads), 3 inside a drive (back, plus menu with exit, change-dir and
	 * downloads), 4 and 5 back only, 6 exit only, 7 picker (back, plus menu with exit and
	 * confirm). For any other value the menu is left empty and the current soft keys stay in
	 * place.
	 */
	private void showSoftKeys(int mode) {
		commandBar.children.removeAllElements();
		if (mode == 1) {
			commandBar.addChild(changeDirButton);
			commandBar.addChild(downloadButton);
			mainForm.setLeftCommand(exitSoftKey);
			mainForm.setRightCommand(commandBar);
		} else if (mode == 3) { //进入某个驱动器
			commandBar.addChild(exitMenuItem);
			commandBar.addChild(changeDirButton);
			commandBar.addChild(downloadButton);
			mainForm.setRightCommand(commandBar);
			mainForm.setLeftCommand(backButton);
		} else if (mode == 4) {
			mainForm.setRightCommand(null);
			mainForm.setLeftCommand(backButton);
		} else if (mode == 7) { //选择目录
			commandBar.addChild(exitMenuItem);
			commandBar.addChild(confirmButton);
			mainForm.setRightCommand(commandBar);
			mainForm.setLeftCommand(backButton);
		} else if (mode == 5) { //驱动器列表
			mainForm.setRightCommand(null);
			mainForm.setLeftCommand(backButton);
		} else if (mode == 6) { //空目录
			mainForm.setRightCommand(null);
			mainForm.setLeftCommand(exitSoftKey);
		}
	}

	/**
	 * 显示文件浏览器主界面
	 */
	public final void show() {
		// Reopens the last saved directory, or lists the root when the history is empty.
		popHistory(true);
		// The panel starts offset 240 along x, and open plus the scheduled task bring it onto the
		// screen; goBack runs the reverse.
		mainForm.setOffsetX(240);
		mainForm.setOffsetY(0);
		mainForm.setX(0);
		mainForm.setY(0);
		mainForm.open();
		TaskScheduler.schedule(mainForm);
		LayerManager.setCurrentLayer(mainForm);
		// Network callbacks from NetworkWorker now reach this browser's handleData.
		NetworkWorker.callback = this;

		if (DownloadManager.tempRoot == null) {
			mainForm.popup = showDialog(mainForm, "无法创建默认的下载文件保存目录，请按 '选项' 进入 '改下载目录' 进行手动设置", (byte)1);
		}
	}

	/**
	 * 显示文件树根节点
	 */
	private void listRoot() {
		// Listing the roots with state 0 makes showListing choose soft keys by whether a root has
		// a parent.
		state = 0; //文件系统根节点模式
		showListing(FileManager.listRoots(true), (byte)0);
	}

	/**
	 * 打开文件或文件夹节点
	 * @param node
	 */
	private void openEntry(PathNode node) {
		// Only directory nodes (isUrl true) are opened; file nodes are ignored. In state 0, a null
		// node or a top-level directory shows the full root list. In states 1 and 2, a null node
		// returns to the drive panel. Any other directory gets a tab of its own, listed with mode
		// 0 in state 0 and mode 1 in states 1 and 2.
		if (state == 0) { //文件系统根节点模式
			if (node == null) { //虚拟根目录
				listRoot();
				return;
			}

			if (node != null && node.isUrl()) { //过滤非法节点
				if (node.getParent() == null) {
					listRoot();
					return;
				}

				PathNode[] dir = new PathNode[] { node };
				showListing(dir, (byte)0);
			}
		} else if (state == 1 || state == 2) {
			if (node == null) { //虚拟根目录
				showStorage(state);
				return;
			}

			if (node.isUrl()) { //过滤非法节点
				PathNode[] dir = new PathNode[] { node };
				showListing(dir, (byte)1);
			}
		}
	}
	
	/**
	 * 显示文件列表
	 * @param root
	 */
	private void showListing(PathNode[] root, byte mode) {
		// Builds one tab per root node, each holding a ListView of that node's entries. The first
		// root decides the soft keys from state and whether it has a parent. Files get a size text
		// and a video or file icon, and directories get the folder icon. With no roots, a single
		// "[空]" tab is shown instead.
		navigator.clearTabs();

		if (root != null && root.length > 0) {
			for (int i = 0; i < root.length; i++) {
				if (i == 0) {
					if (state == 0) {
						if (root[i].getParent() == null) {
							showSoftKeys(1);
						} else {
							showSoftKeys(3);
						}
					} else if (state == 1) {
						if (root[i] == null) {
							showSoftKeys(5);
						} else {
							showSoftKeys(4);
						}
					} else if (state == 2) {
						if (root[i] == null) {
							showSoftKeys(5);
						} else {
							showSoftKeys(7);
						}
					}
				}

				PopupPanel tab = new PopupPanel();
				tab.setName("listForm");
				tab.setItem(root[i]);
				navigator.addTab(root[i].getBasePath(), tab);
				// Resetting the first visible tab on every pass keeps the tab strip scrolled to
				// the start.
				navigator.setFirstVisible(0);

				ListView listView = new ListView();
				listView.setName("fileList");
				listView.setFilled(false);
				listView.setX(tab.getX());
				listView.setY(tab.getY());
				listView.setHeight(tab.getHeight2());
				listView.setWidth(tab.getWidth2());
				listView.setSelectMode(0);
				listView.setSelected(true);
				listView.setForeColor(0xffffff);
				tab.addChild(listView);
				tab.setFocus(listView);
				tab.setEnabled(true);
				tab.setFilled(false);
				tab.markHighlighted(true);

				PathNode[] files = FileManager.listFiles(root[i], mode);
				if (files != null) {
					for (int j = 0; j < files.length; j++) {
						ImageTextItem item = new ImageTextItem();
						item.setText(files[j].getBasePath());
						item.setItem(files[j]);
						listView.addItem(item);
						
						if (!files[j].isUrl()) { //文件项
							// Only file rows scroll their text and show a size, because directory
							// entries have no file size.
							item.enableScrollingText((byte)2);
							// The size text is made from getFileSize.
							item.setText5(FileManager.formatSize(files[j].getFileSize()));
							String ext = files[j].getExtension();
							// A missing extension becomes a single space, which no video extension
							// matches. Matching is case-insensitive: "Clip.MP4" gives "mp4" and
							// gets the video icon.
							if (ext == null) {
								ext = " ";
							} else {
								ext = ext.toLowerCase().trim();
							}
							boolean isVideo = false;
							for (int k = 0; k < videoExtensions.length; k++) {
								if (ext.equals(videoExtensions[k])) {
									item.setIcon(videoIcon);
									isVideo = true;
								}
							}
							if (!isVideo) {
								item.setIcon(fileIcon);
							}
						} else { //目录项
							item.setIcon(dirIcon);
						}
					}
				} else {
					// The placeholder is added without setItem, so it carries no path node; the
					// options handler then falls back to the tab's own directory.
					ImageTextItem item = new ImageTextItem();
					item.setText("[文件夹为空]");
					listView.addItem(item);
				}

				// Each tab opens with its first row focused and scrolled to the top.
				listView.setSelectedIndex(0, 0);
				listView.setSelected(true);
			}
		} else {
			// With no readable roots only the exit soft key is offered, since there is nothing to
			// go back to.
			showSoftKeys(6);
			
			PopupPanel tab = new PopupPanel();
			tab.setName("listForm");
			navigator.addTab("[空]", tab);

			ListView listView = new ListView();
			listView.setName("fileList");
			listView.setFilled(false);
			listView.setX(tab.getX());
			listView.setY(tab.getY());
			listView.setHeight(tab.getHeight2());
			listView.setWidth(tab.getWidth2());
			listView.setSelectMode(0);
			listView.setSelected(true);
			listView.setForeColor(0xffffff);
			tab.addChild(listView);
			tab.setFocus(listView);

			ImageTextItem item = new ImageTextItem();
			item.setText("没有可读磁盘");
			listView.addItem(item);
		}
		
		showPanel(navigator);
	}

	/**
	 * Shows a modal message dialog for parent. Any dialog already attached is refreshed and
	 * detached first, so a parent holds at most one. Returns the new dialog, which is also stored
	 * in parent.popup.
	 */
	public static Dialog showDialog(Widget parent, String msg, byte type) {
		if (parent.popup != null) {
			parent.popup.refresh();
			parent.popup = null;
		}

		Dialog dialog = new Dialog();
		dialog.setModal(true);
		dialog.setName("userinfotip");
		dialog.setText("   " + msg);
		dialog.setMaxWidth(210);
		dialog.setMaxHeight(290);
		// Centred on the 240-by-320 screen; for example, a dialog whose height2 is 200 gets x =
		// (240 - 200) >> 1 = 20.
		dialog.setX((240 - dialog.getHeight2()) >> 1);
		dialog.setY((320 - dialog.getWidth2()) >> 1);
		dialog.setTextColor(0xffffff);

		// This temporary widget is used only to render the "bot_line" image at the dialog's size,
		// which then becomes the dialog icon.
		Widget w = new Widget();
		w.setHeight(dialog.getHeight2());
		w.setWidth(dialog.getContentWidth());
		w.setImageByName("bot_line");
		w.setImageStyle(1);
		dialog.setIcon(w.getImage());
		dialog.setSelected(true);
		dialog.setLeftLabel("确定");

		parent.popup = dialog;
		dialog.show();

		return dialog;
	}

	/**
	 * Drops the tip dialog on mainForm after refreshing it, if one is showing.
	 */
	private void dismissTip() {
		if (mainForm.popup != null) {
			mainForm.popup.refresh();
			mainForm.popup = null;
		}
	}

	/**
	 * Routes input by source. Dialog events close the tip, and in mode 1 the left-key confirm also
	 * starts a sync. Key -7 collapses an open menu or handles the back and exit soft keys. Key 8
	 * handles options-menu items or a selected list entry in whichever panel is showing.
	 */
	public final void handleEvent(InputEvent event) {
		if (event == null) return;

		if (event.getView() instanceof Dialog) { //对话框
			try {
				if (mode == 1 && event.getKeyCode() == -6) {
					// The parent directory and the tab and row positions are saved first, so that
					// popHistory can redisplay the listing after the sync.
					pushHistory(currentFile.getParent(), navigator.getSelectedIndex(), navigator.getFirstVisible(), ((ListView)navigator.getDefaultChild().getDefaultChild()).getFocusIndex(), ((ListView)navigator.getDefaultChild().getDefaultChild()).getFirstVisible(), state);
					startSync(currentFile);
				}
				dismissTip();
			} catch (Exception e) {
				dismissTip();
				if (e.getMessage() == null) {
					mainForm.popup = showDialog(mainForm, e.toString(), (byte)1);
				} else {
					mainForm.popup = showDialog(mainForm, e.getMessage(), (byte)1);
				}
			}

			return;
		} else if (event.getKeyCode() == -7) { //底部返回键
			// An expanded menu takes the back key for itself, so collapsing it does not also
			// navigate away.
			if (commandBar.isExpanded()) {
				commandBar.collapse();
				return;
			}

			if (event.getData() instanceof MenuItem) {
				if (event.getData() == exitSoftKey) {
					goBack();
				} else if (event.getData() == backButton) {
					if (mainForm.getDefaultChild() == navigator) {
						popHistory(false);
					} else if (mainForm.getDefaultChild() == driveForm) {
						popHistory(false);
					}
				}
			}
		} else if (event.getKeyCode() == 8) { //底部选项
			if (event.getData() instanceof MenuItem) {
				// Walks tab, then list, then focused row; if any level is empty the menu action is
				// dropped, because every branch below needs the focused entry.
				if (navigator.getDefaultChild() == null) {
					return;
				}

				PopupPanel panel = (PopupPanel)navigator.getDefaultChild();
				if (panel.getDefaultChild() == null) {
					return;
				}

				ListView listView = (ListView)panel.getDefaultChild();
				if (listView.getDefaultChild() == null) {
					return;
				}

				ImageTextItem item = (ImageTextItem)listView.getDefaultChild();
				PathNode item0 = (PathNode)item.getTag();

				try {
					if (event.getData() == downloadButton) {
						if (downloadManager == null) {
							downloadManager = new DownloadManager2();
						}
						downloadManager.parent = this;
						downloadManager.show();
						// The history push comes after show, and it records the tab's own
						// directory so the listing can be rebuilt when the download manager
						// returns.
						pushHistory((PathNode)panel.getTag(), navigator.getSelectedIndex(), navigator.getFirstVisible(), ((ListView)navigator.getDefaultChild().getDefaultChild()).getFocusIndex(), ((ListView)navigator.getDefaultChild().getDefaultChild()).getFirstVisible(), state);
						return;
					}

					if (event.getData() == exitMenuItem) { //退出整个文件浏览器
						goBack();
						return;
					}

					if (item0 == null) { //没有选中项时使用当前标签页的目录
						item0 = (PathNode)navigator.getDefaultChild().getTag();
						// Saves the current view, remembers the directory, and opens the drive
						// panel in picker state 2. The confirm item in that flow then calls
						// chooseDir.
						if (event.getData() == changeDirButton) {
							pushHistory(item0, navigator.getSelectedIndex(), navigator.getFirstVisible(), ((ListView)navigator.getDefaultChild().getDefaultChild()).getFocusIndex(), ((ListView)navigator.getDefaultChild().getDefaultChild()).getFirstVisible(), state);
							currentFile = item0;
							mode = 6;
							showStorage((byte)2);
						} else if (event.getData() == confirmButton) { //确认
							chooseDir(item0);
						}
						return;
					}

					// With a real row focused, the target is the directory holding that row, not
					// the row itself.
					if (event.getData() == changeDirButton) {
						pushHistory(item0.getParent(), navigator.getSelectedIndex(), navigator.getFirstVisible(), ((ListView)navigator.getDefaultChild().getDefaultChild()).getFocusIndex(), ((ListView)navigator.getDefaultChild().getDefaultChild()).getFirstVisible(), state);
						currentFile = item0.getParent();
						mode = 6;
						showStorage((byte)2);
					} else if (event.getData() == confirmButton) { //确认
						chooseDir(item0.getParent());
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (e.getMessage() == null) {
						mainForm.popup = showDialog(mainForm, e.toString(), (byte)1);
					} else {
						mainForm.popup = showDialog(mainForm, e.getMessage(), (byte)1);
					}
				}
			} else if (mainForm.getDefaultChild() == navigator) { //显示文件或进入下一层
				if (navigator.getDefaultChild() == null) {
					return;
				}

				PopupPanel panel = (PopupPanel)navigator.getDefaultChild();
				if (panel.getDefaultChild() == null) {
					return;
				}

				if (event.getData() == null) {
					return;
				}
				if (!(event.getData() instanceof PathNode)) { //未知类型
					return;
				}

				//得到路径节点
				PathNode node = (PathNode)event.getData();
				// A directory push records its parent, the directory currently listed, so going
				// back returns to the same tab and row.
				if (node.isUrl()) {
					pushHistory(node.getParent(), navigator.getSelectedIndex(), navigator.getFirstVisible(), ((ListView)navigator.getDefaultChild().getDefaultChild()).getFocusIndex(), ((ListView)navigator.getDefaultChild().getDefaultChild()).getFirstVisible(), state);
					openEntry(node);
				} else {
					String ext = node.getExtension();
					if (ext == null) {
						ext = " ";
					} else {
						ext = ext.toLowerCase().trim();
					}
					boolean isVideo = false;
					for (int k = 0; k < videoExtensions.length; k++) {
						if (ext.equals(videoExtensions[k])) {
							isVideo = true;
							break;
						}
					}
					
					if (isVideo) {
						// Only mp4 and 3gp files open; choosing any other file does nothing.
						pushHistory(node.getParent(), navigator.getSelectedIndex(), navigator.getFirstVisible(), ((ListView)navigator.getDefaultChild().getDefaultChild()).getFocusIndex(), ((ListView)navigator.getDefaultChild().getDefaultChild()).getFirstVisible(), state);
						
						//打开视频播放界面
						player = new MediaPlayerScreen();
						player.parentScreen = this;
						Product product = new Product();
						product.name = node.getBasePath();
						product.visible = false;
						// The player receives the display name and the full path, with the item
						// marked not visible.
						product.extra = node.getFullPath();
						player.setMediaItem(product);
						player.replay();
					}
				}
			} else if (mainForm.getDefaultChild() == driveForm) {
				if (driveForm.getDefaultChild() == null) {
					return;
				}

				if (event.getData() == null) {
					return;
				}
				if (!(event.getData() instanceof PathNode)) { //未知类型
					return;
				}

				PathNode node = (PathNode)event.getData();
				if (node.isUrl()) {
					// The tab indices are taken from navigator, while the row positions come from
					// the drive list, because that panel has no tabs.
					pushHistory(node.getParent(), navigator.getSelectedIndex(), navigator.getFirstVisible(), ((ListView)driveForm.getDefaultChild()).getFocusIndex(), ((ListView)driveForm.getDefaultChild()).getFirstVisible(), state);
					openEntry(node);
				}
			}
		}
	}

	public final void onEvent(InputEvent event) {

	}

	public final void handleData(Object data) {
		// Undoes what startSync disabled. The data value is checked for null and otherwise unused.
		navigator.setEnabled(true);
		if (loadingIndicator != null) {
			loadingIndicator.stop();
			mainForm.removeChild(loadingIndicator);
			loadingIndicator.refresh();
			loadingIndicator = null;
		}
		
		if (data == null) {
			return;
		}
	}

	public final void handleMessage(String msg) {
	}

	public final Object[] getArgs() {
		return null;
	}

	private MenuItem savedLeftKey, savedRightKey;

	/**
	 * Leaves the browser. The history is cleared, so the next show starts from the root list. The
	 * popup reference is dropped without a refresh. The parent screen is shown, and for
	 * MainCanvas2 the panel slides out by closing toward x = 240.
	 */
	private void goBack() {
		if (parent == null) {
			return;
		}
		
		history.removeAllElements();
		if (mainForm.popup != null) {
			mainForm.popup = null;
		}

		parent.show();
		LayerManager.previousLayer = null;

		if (parent instanceof MainCanvas2) {
			mainForm.setOffsetX(0);
			mainForm.setOffsetY(0);
			mainForm.setX(240);
			mainForm.setY(0);
			mainForm.close();
			TaskScheduler.schedule(mainForm);
		}
	}

	/**
	 * Applies the name typed in the TextBox. An empty name keeps the box open. Mode 4 renames
	 * currentFile and mode 5 creates a folder. On failure an Alert shows the exception message and
	 * then returns to the name box, so the user can retry.
	 */
	public final void commandAction(Command c, Displayable d) {
		if (c == okCommand) {
			String name = nameBox.getString();
			if (name == null || name.length() <= 0) {
				return;
			}

			try {
				if (mode == 4) { //重命名
					// A file keeps its extension: typing "movie" for a file with extension "mp4"
					// renames it to "movie.mp4".
					if (!currentFile.isUrl() && currentFile.getExtension() != null) {
						name = name + "." + currentFile.getExtension();
					}
					FileManager.rename(currentFile, name);
				} else if (mode == 5) { //新文件夹
					// The mode is cleared before the create call, so it stays 0 even if
					// createFolder throws.
					mode = 0;
					FileManager.createFolder((PathNode)null, name);
				}

				exitToCanvas();
			} catch (Exception e) {
				e.printStackTrace();
				String msg = e.getMessage();
				Alert alert = new Alert("提示：", msg, null, AlertType.CONFIRMATION);
				alert.addCommand(Alert.DISMISS_COMMAND);
				alert.setTimeout(Alert.FOREVER);
				WonHot.display.setCurrent(alert, nameBox);
			}
		} else if (c == backCommand) {
			exitToCanvas();
		}
	}

	private void exitToCanvas() {
		// The listing is rebuilt from history before the main canvas is shown again in full-screen
		// mode.
		popHistory(false);
		WonHot.show(WonHot.mainScreen);
		((Canvas)WonHot.mainScreen).setFullScreenMode(true);
	}

	/**
	 * 选择下载保存目录
	 */
	private void chooseDir(PathNode node) {
		// Uses the chosen directory as the download location. A "temp" subfolder is created under
		// it if missing, and the directory is stored in FileManager, DownloadManager and the saved
		// user config. Then popTo(0) returns to the browsing view saved before the picker opened.
		// Any failure, including saving the config, shows the system-drive dialog and leaves the
		// picker open.
		String dir = node.getFullPath();
		// The directory string is joined directly with "temp/"; for a full path ending in "/",
		// such as "/E/videos/", this gives "/E/videos/temp/".
		String rootDir = dir + "temp" + "/";
		try {
			if (!FileManager.exists(rootDir)) {
				FileManager.createDirectory(dir, "temp");
			}
			FileManager.rootPath = dir;
			DownloadManager.tempRoot = dir;
			UserConfig.instance.channel = dir;
			UserConfig.saveToStore(UserConfig.instance);

			popTo((byte)0);
		} catch (Exception e1) {
			mainForm.popup = showDialog(mainForm, "您选择的目录可能是系统盘的根目录，无法在该目录下创建文件或者文件夹，请重新选择", (byte)1);
		}
	}

	/**
	 * 历史记录
	 */
	private Vector history = new Vector();

	/**
	 * 保存历史记录
	 */
	private void pushHistory(PathNode node, int selectedIndex, int firstVisibleIndex, int selectedIndex1, int firstVisibleIndex1, byte state) {
		// Records the directory to reopen, the tab index and first visible tab, the row index and
		// first visible row, and the state that was active.
		history.addElement(new HistoryEntry(this, node, selectedIndex, firstVisibleIndex, selectedIndex1, firstVisibleIndex1, state));
	}

	/**
	 * 弹出历史记录
	 * @param backToRoot
	 */
	private void popHistory(boolean backToRoot) {
		// Pops the newest entry. The state is restored before openEntry because openEntry branches
		// on it. A tab index of -1 skips tab restore. The same row positions are applied to both
		// the tab list and the drive list. On an empty stack it lists the root when backToRoot is
		// true, and otherwise leaves the browser.
		if (history.size() > 0) {
			HistoryEntry entry = (HistoryEntry)history.elementAt(history.size() - 1);
			history.removeElementAt(history.size() - 1);
			state = entry.state;
			openEntry(entry.node); //再次显示目录
			if (entry.tabIndex > -1) {
				navigator.setSelectedIndex(entry.tabIndex);
				navigator.setFirstVisible(entry.tabFirstVisible);
			}
			((ListView)navigator.getDefaultChild().getDefaultChild()).setSelectedIndex(entry.itemIndex, entry.itemFirstVisible);
			((ListView)driveForm.getDefaultChild()).setSelectedIndex(entry.itemIndex, entry.itemFirstVisible);
			return;
		}
	
		if (backToRoot) { //回到根节点
			listRoot();
			return;
		}

		goBack();
	}

	/**
	 * Discards entries from the newest down to the first whose state equals mode, and reopens that
	 * one with its positions. If none matches, the stack ends up empty and goBack runs. For
	 * example, with [A in state 0, B in state 2], popTo(0) removes B, then matches and reopens A.
	 */
	private void popTo(byte mode) {
		HistoryEntry entry;
		boolean hasMore = false;
		for (int i = history.size() - 1; i > -1; i--) {
			entry = (HistoryEntry)history.elementAt(i);
			// Each pass removes the last element, which is element i because the vector shrinks by
			// one per pass, so the matching entry is removed as well.
			history.removeElementAt(history.size() - 1); //回到原始目录后清空历史
			if (entry.state == mode) {
				hasMore = true;
				state = entry.state;
				openEntry(entry.node); //再次显示目录
				if (entry.tabIndex > -1) {
					navigator.setSelectedIndex(entry.tabIndex);
					navigator.setFirstVisible(entry.tabFirstVisible);
				}
				((ListView)navigator.getDefaultChild().getDefaultChild()).setSelectedIndex(entry.itemIndex, entry.itemFirstVisible);
				((ListView)driveForm.getDefaultChild()).setSelectedIndex(entry.itemIndex, entry.itemFirstVisible);
				break;
			}
		}
		
		if (!hasMore) {
			goBack();
		}
	}

	public final void handleLiveEvent(InputEvent event) {
		handleEvent(event);
	}

	private byte state;

	/**
	 * Compared against lowercased, trimmed extensions, so entries here must stay lowercase.
	 */
	private static String[] videoExtensions = new String[] { "mp4", "3gp" };

	private LoadingIndicator loadingIndicator;

	/**
	 * 显示加载指示器并在后台线程处理指定目录
	 */
	private void startSync(PathNode node) {
		// Blocks navigation and clears both soft keys while the SyncTask thread runs; restoreTip
		// or handleData undo this.
		navigator.setEnabled(false);
		loadingIndicator = new LoadingIndicator();
		loadingIndicator.setText("请稍候..");
		loadingIndicator.setX(50);
		loadingIndicator.setHeight(140);
		loadingIndicator.setWidth(80);
		// Placed 30 pixels short of the 320 edge after its own width is subtracted.
		loadingIndicator.setY(320 - loadingIndicator.getWidth2() - 30);
		Image loading = (Image)Resources.imageCache.get("loading1");
		loadingIndicator.setFrames(ImageUtils.getRotations(loading));
		loadingIndicator.startLoading(1);
		loadingIndicator.setForeColor(0x000000);
		TaskScheduler.schedule(loadingIndicator);
		if (!mainForm.children.contains(loadingIndicator)) {
			mainForm.addChild(loadingIndicator);
		}
		// The current soft keys are saved so restoreTip can put them back after the sync.
		savedLeftKey = mainForm.getLeftCommand();
		savedRightKey = mainForm.getRightCommand();
		mainForm.setLeftCommand(null);
		mainForm.setRightCommand(null);
		new Thread(new SyncTask(this, node, null)).start();
	}

	/**
	 * The static accessors below let code outside the instance read or change this browser's
	 * private fields.
	 */
	static byte getMode(LocalFileBrowser tmp) {
		return tmp.mode;
	}

	static PathNode getCurrent(LocalFileBrowser tmp) {
		return tmp.currentFile;
	}

	static void resetMode(LocalFileBrowser tmp, byte mode) {
		// Always sets the mode to 0; the byte argument is not read.
		tmp.mode = 0;
	}

	static void popToMode(LocalFileBrowser tmp, byte mode) {
		// Always pops to state 0, the normal browsing view, whatever byte is passed.
		tmp.popTo((byte)0);
	}

	/**
	 * Stops and removes the loading indicator and puts back the soft keys saved by startSync. The
	 * navigator is not re-enabled here and the indicator field is not cleared.
	 */
	static void restoreTip(LocalFileBrowser tmp) {
		if (tmp.loadingIndicator != null) {
			tmp.loadingIndicator.stop();
			tmp.mainForm.removeChild(tmp.loadingIndicator);
			tmp.loadingIndicator.refresh();
		}
		tmp.mainForm.setLeftCommand(tmp.savedLeftKey);
		tmp.mainForm.setRightCommand(tmp.savedRightKey);
	}

	static PopupPanel getMainForm(LocalFileBrowser tmp) {
		return tmp.mainForm;
	}

}
