/*
 * Builds a download-manager screen with a title bar, a footer holding an exit button, a list of
 * download tasks and an options menu of per-task and all-task commands. show() rebuilds the list
 * from DownloadManager.getTasks(), schedules the tick timer and the screen, makes the screen the
 * current layer and stores this object as NetworkWorker's callback. handleEvent routes input: a
 * key on a dialog answers a pending deletion, key -7 collapses the menu or leaves through the exit
 * button, and key 8 on a menu item applies that command to the focused task. Deletions take two
 * steps: pendingAction and selectedTask are recorded when the confirmation dialog opens and are
 * used when it is answered.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class DownloadManager2 implements ViewListener, Scene {

	private MenuItem				deleteButton;

	private PopupPanel				footerBar;

	private Image					failedIcon;
	private ListView				downloadList;
	private MenuItem				exitButton;
	/**
	 * Must be assigned by the caller before the exit button is pressed, since handleEvent calls
	 * show() on it to leave this screen.
	 */
	public ViewListener				currentPage;

	/**
	 * Zero means nothing is pending, 1 means delete selectedTask and 2 means clear every task; set
	 * when a confirmation dialog opens and reset to 0 when key -6 answers it.
	 */
	private byte					pendingAction;

	/**
	 * Switched on in show() and off when the exit button leaves the screen.
	 */
	private TickTimer	eventHandler	= new TickTimer(this);
	private PopupPanel	mainScreen;
	private MenuItem				optionMenu;
	private Image					pausedIcon;
	private MenuItem				pauseAllButton;
	private MenuItem				pauseButton;
	private Image					loadingIcon;
	private ScrollingLabel	titleBar;
	private Image					waitingIcon;
	private MenuItem				deleteAllButton;

	/**
	 * Captured when the delete confirmation opens, so the task removed is the one named in the
	 * dialog even if list focus moves while it is shown.
	 */
	private DownloadTask	selectedTask;
	private MenuItem				startButton;
	private MenuItem				startAllButton;

	public DownloadManager2() {

		loadingIcon = ResourceTools.loadImage("/download_loading.png");
		waitingIcon = ResourceTools.loadImage("/download_waiting.png");
		pausedIcon = ResourceTools.loadImage("/download_paused.png");
		failedIcon = ResourceTools.loadImage("/download_failed.png");
		{
			mainScreen = new PopupPanel();

			mainScreen.setId("explorer");

			mainScreen.setX(0);
			mainScreen.setY(0);

			{
				mainScreen.setHeight(240);
				mainScreen.setWidth(320);

				{
					// The registry widget acts as a template: a fresh label is passed to its
					// bind() and the returned widget is what the field keeps.
					Widget temp = (ScrollingLabel) SceneRegistry.getScene("title");

					titleBar = new ScrollingLabel();
					titleBar = (ScrollingLabel) temp.bind(titleBar);

					titleBar.setText("下载管理");
				}

				{
					Widget temp = (PopupPanel) SceneRegistry.getScene("foot");

					footerBar = new PopupPanel();
					footerBar = (PopupPanel) temp.bind(footerBar);

					footerBar.active = false;

					{
						Widget temp2 = (MenuItem) SceneRegistry.getScene("exit");
						exitButton = new MenuItem();
						exitButton = ((MenuItem) (temp2.bind(exitButton)));
						exitButton.setAlignment("RIGHT");
						exitButton.setText("返  回");
					}

					mainScreen.addChild(titleBar);
					mainScreen.addChild(footerBar);
				}

				{
					mainScreen.setListener(this);

					downloadList = new ListView();
					downloadList.setId("downloadList");
					downloadList.setFilled(false);
					downloadList.setX(0);
					downloadList.setY(titleBar.getWidth2());
					downloadList.setHeight(240);
					downloadList.setWidth(320 - footerBar.getWidth2() - titleBar.getWidth2());
					downloadList.setSelectMode(0);
					downloadList.setImageByName("bg");
					downloadList.setAlignmentFromString("CENTER");

					mainScreen.addChild(downloadList);

					downloadList.setSelected(true);

					downloadList.setForeColor(0xffffff);

					{
						// Unlike the title and footer, the menu is not bound; position, size,
						// direction, text, style, fill and colour are copied one by one from the
						// registry template.
						MenuItem temp = (MenuItem) SceneRegistry.getScene("optionMenu");

						optionMenu = new MenuItem();
						optionMenu.setX(temp.getX());
						optionMenu.setY(temp.getY());
						optionMenu.setHeight(temp.getHeight2());
						optionMenu.setWidth(temp.getWidth2());
						optionMenu.setDirection(temp.getDirection());
						optionMenu.setText(temp.getText());
						optionMenu.setStyle(temp.getSelectedIndex());
						optionMenu.setFilled(temp.isFilled());
						optionMenu.setForeColor(temp.getForeColor());
					}
				}

				{
					// All six command items share style 0, the "bot_line" image and EXTEND
					// alignment; handleEvent tells them apart by reference, not by id.
					startButton = new MenuItem();
					startButton.setStyle(0);
					startButton.setImageByName("bot_line");
					startButton.setAlignmentFromString("EXTEND");
					startButton.setText("开  始");
					startButton.setId("start");

					startAllButton = new MenuItem();
					startAllButton.setStyle(0);
					startAllButton.setImageByName("bot_line");
					startAllButton.setAlignmentFromString("EXTEND");
					startAllButton.setText("全部开始");
					startAllButton.setId("startAll");

					pauseButton = new MenuItem();
					pauseButton.setStyle(0);
					pauseButton.setImageByName("bot_line");
					pauseButton.setAlignmentFromString("EXTEND");
					pauseButton.setText("暂  停");
					pauseButton.setId("pause");

					pauseAllButton = new MenuItem();
					pauseAllButton.setStyle(0);
					pauseAllButton.setImageByName("bot_line");
					pauseAllButton.setAlignmentFromString("EXTEND");
					pauseAllButton.setText("全部暂停");
					pauseAllButton.setId("cmd_pauseAll");

					deleteButton = new MenuItem();
					deleteButton.setStyle(0);
					deleteButton.setImageByName("bot_line");
					deleteButton.setAlignmentFromString("EXTEND");
					deleteButton.setText("删  除");
					deleteButton.setId("del");

					deleteAllButton = new MenuItem();
					deleteAllButton.setStyle(0);
					deleteAllButton.setImageByName("bot_line");
					deleteAllButton.setAlignmentFromString("EXTEND");
					deleteAllButton.setText("全部删除");
					deleteAllButton.setId("cmd_delAll");

					optionMenu.addChild(deleteAllButton);
					optionMenu.addChild(pauseAllButton);
					optionMenu.addChild(startAllButton);
					optionMenu.addChild(deleteButton);
					optionMenu.addChild(pauseButton);
					optionMenu.addChild(startButton);

					mainScreen.addChild(optionMenu);

					// As the right command, the exit button's press reaches handleEvent with key
					// -7 and the button as event data.
					mainScreen.setRightCommand(exitButton);

				}
			}
		}
	}

	public final void show() {

		// The list is rebuilt before the screen opens so the icons and percentages reflect current
		// task states.
		refreshDownloadList();
		eventHandler.setOn(true);
		TaskScheduler.schedule(eventHandler);

		// Opens with offset 240 and x 0; the exit path closes with the mirrored values, offset 0
		// and x 240.
		mainScreen.setOffsetX(240);
		mainScreen.setOffsetY(0);
		mainScreen.setX(0);
		mainScreen.setY(0);
		mainScreen.open();
		TaskScheduler.schedule(mainScreen);
		MainCanvas.setCurrentLayer(mainScreen);

		NetworkWorker.callback = this;
	}

	private void refreshDownloadList() {

		// Locking the list keeps the clear-and-refill from interleaving with other code
		// synchronized on it; refreshListKeepScroll calls this while already holding the lock,
		// which works because Java monitors are reentrant.
		DownloadTask[] tasks = DownloadManager.getTasks();

		synchronized (downloadList) {
			downloadList.children.removeAllElements();
			if (tasks != null && tasks.length > 0) {
				for (int i = 0; i < tasks.length; i++) {
					ImageTextItem item = new ImageTextItem();

					item.setText(tasks[i].getFileName());
					item.setTag(tasks[i]);

					// States 1 to 4 select the loading, waiting, paused and failed icons and
					// status texts; any other state leaves the item with only its file name, no
					// icon and no status line.
					if (tasks[i].getState() == 1) {
						item.setIcon(loadingIcon);
						item.setText5(new StringBuffer("下载中. . . ").append(formatPercent(tasks[i].getTimestamp(), tasks[i].totalSize)).toString());
					} else if (tasks[i].getState() == 2) {
						item.setIcon(waitingIcon);
						item.setText5(new StringBuffer("等待中. . . ").append(formatPercent(tasks[i].getTimestamp(), tasks[i].totalSize)).toString());
					} else if (tasks[i].getState() == 3) {
						item.setIcon(pausedIcon);
						item.setText5(new StringBuffer("已暂停. . . ").append(formatPercent(tasks[i].getTimestamp(), tasks[i].totalSize)).toString());
					} else if (tasks[i].getState() == 4) {
						item.setIcon(failedIcon);
						item.setText5(new StringBuffer("已中断. . . ").append(formatPercent(tasks[i].getTimestamp(), tasks[i].totalSize)).toString());
					}

					downloadList.addItem(item);
				}
			} else {
				// The placeholder gets no tag; handleEvent returns early when the focused item's
				// tag is null.
				ImageTextItem item = new ImageTextItem();
				item.setText("[下载列表为空]");

				downloadList.addItem(item);
			}
		}
	}

	/**
	 * Any open popup is dismissed first so only one dialog hangs on the screen; a warning of 2
	 * gives confirm and cancel labels, 1 only a right-side confirm, and any other value no labels.
	 */
	private Dialog showDialog(Widget parent, String text, byte warning) {

		dismissDialog();

		Dialog dialog = new Dialog();
		dialog.setVisible(true);
		dialog.setId("userinfotip");

		dialog.setText(new StringBuffer("   ").append(text).toString());
		dialog.setOffsetX(210);
		dialog.setOffsetY(290);
		// Subtraction binds tighter than shift, so this is (240 - height) >> 1; a height of 100
		// gives x = 70.
		dialog.setX(240 - dialog.getHeight2() >> 1);
		dialog.setY(320 - dialog.getWidth2() >> 1);
		dialog.setBackColor(0xffffff);

		// A throwaway widget sized to the dialog's height and message offset stretches the
		// "bot_line" image; only that image is kept, as the dialog's icon.
		Widget tmp = new Widget();
		tmp.setHeight(dialog.getHeight2());
		tmp.setWidth(dialog.getMessageOffset());
		tmp.setImageByName("bot_line");
		tmp.stretchImage(1);
		dialog.setIcon(tmp.getImage());

		dialog.setSelected(true);

		// 2: confirm and cancel buttons, 1: confirm button only
		if (warning == 2) {
			dialog.setLeftLabel("确定");
			dialog.setRightLabel("取消");
		}else if (warning == 1) {
			dialog.setRightLabel("确定");
		}

		parent.popup = dialog;
		dialog.show();

		return dialog;
	}

	private void dismissDialog() {

		// The popup is refreshed before the reference is cleared, so a later showDialog starts
		// with no popup attached.
		if (mainScreen.popup != null) {
			mainScreen.popup.refresh();
			mainScreen.popup = null;
		}
	}

	public final void handleEvent(InputEvent event) {

		if (event == null) {
			return;
		}

		System.out.println(event.toString());
		System.out.println(event.getData());

		// Every key on a dialog ends here: -6 carries out the pending action, any other key only
		// dismisses it. A failure replaces the dialog with a confirm-only error dialog showing the
		// message, or the exception text when the message is null.
		if (event.getView() instanceof Dialog) {
			try {
				if (event.getKeyCode() == -6) {
					if (pendingAction == 1) {
						DownloadManager.removeTask(selectedTask);
					} else if (pendingAction == 2) {
						DownloadManager.clearAll();
					}

					pendingAction = 0;
					refreshListKeepScroll();
				}

				dismissDialog();
			} catch (Exception ex) {
				if (ex.getMessage() == null) {
					mainScreen.popup = showDialog(mainScreen, ex.toString(), (byte) 1);
				} else {
					mainScreen.popup = showDialog(mainScreen, ex.getMessage(), (byte) 1);
				}
			}
			return;
		}

		// While the menu is open, key -7 only collapses it; otherwise only the exit button leaves
		// the screen.
		if (event.getKeyCode() == -7) {
			if (optionMenu.isExpanded()) {
				optionMenu.collapse();
			} else if (event.getData() instanceof MenuItem && event.getData() == exitButton) {
				eventHandler.setOn(false);

				currentPage.show();

				// The closing animation runs only when the page being returned to is a
				// MainCanvas2.
				if (currentPage instanceof MainCanvas2) {
					mainScreen.setOffsetX(0);
					mainScreen.setOffsetY(0);
					mainScreen.setX(240);
					mainScreen.setY(0);
					mainScreen.close();
					TaskScheduler.schedule(mainScreen);
				}

			}
			return;
		}

		if (event.getKeyCode() == 8 && event.getData() instanceof MenuItem) {

			MenuItem menuItem = (MenuItem) event.getData();

			// The command applies to whatever list item has focus, read through its tag.
			DownloadTask task = (DownloadTask) downloadList.getDefaultChild().getTag();

			if (task == null) {
				return;
			}

			if (menuItem == startButton) {
				DownloadManager.pauseTask(task);
			} else if (menuItem == pauseButton) {
				DownloadManager.cancelTask(task);
			} else if (menuItem == deleteButton) {

				selectedTask = task;
				pendingAction = 1;

				{

					String name = task.getFileName();
					// Names of 18 or more characters are cut to 18 plus "..."; a 25-character name
					// becomes 21 characters.
					if (name.length() < 18) {
						name = task.getFileName();
					} else {
						name = new StringBuffer(task.getFileName().substring(0, 18)).append("...").toString();
					}

					mainScreen.popup = showDialog(mainScreen, new StringBuffer("删除下载任务 ").append(name).append(" ！ 是否继续？").toString(), (byte) 2);
				}
			} else if (menuItem == startAllButton) {
				DownloadManager.pauseAll();

			} else if (menuItem == pauseAllButton) {
				DownloadManager.cancelAll();

			} else if (menuItem == deleteAllButton) {
				pendingAction = 2;
				mainScreen.popup = showDialog(mainScreen, "删除所有下载任务！ 是否继续？", (byte) 2);
			}

			// Runs after every command, including the delete ones that only opened a dialog, so
			// the list shows any state change at once.
			refreshListKeepScroll();

			return;
		}
	}


	public final void onEvent(InputEvent event) {
		System.out.println(new StringBuffer("........................keyCode = ").append(event.getKeyCode()).toString());
	}


	public final void handleMessage(String msg) {
	}

	public final Object[] getArgs() {
		return null;
	}

	/**
	 * Focus and first-visible positions are saved before the rebuild and restored afterwards so
	 * the user's place in the list is kept.
	 */
	public final void refreshListKeepScroll() {
		synchronized(downloadList) {
			int focusIndex = downloadList.getFocusIndex();
			int firstVisible = downloadList.getFirstVisible();

			refreshDownloadList();

			downloadList.setSelectedIndex(focusIndex, firstVisible);

		}
	}

	public final void handleData(Object obj) {
	}

	// Ratio in tenths of a percent, rendered with one decimal place
	private static String formatPercent(long maxVal, long curVal) {

		// Either value being zero returns "0.0%", which also avoids dividing by zero.
		if (maxVal == 0 || curVal == 0) {
			return "0.0%";
		}

		// Integer division truncates: curVal 253 of maxVal 1000 gives 253, shown as "25.3%"; a
		// result of 7 takes the else branch and shows "0.7%". Results over 1000 print above 100%.
		long percent = 1000 * curVal / maxVal;

		if (percent > 9) {
			long largePart = percent / 10;
			long smallPart = percent % 10;

			return new StringBuffer().append(largePart).append(".").append(smallPart).append("%").toString();
		} else {
			return new StringBuffer().append("0.").append(percent).append("%").toString();
		}
	}

	/**
	 * Live events get exactly the same handling as ordinary ones.
	 */
	public final void handleLiveEvent(InputEvent inputevent) {
		handleEvent(inputevent);
	}
}
