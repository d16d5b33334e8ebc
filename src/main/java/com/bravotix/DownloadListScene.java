package com.bravotix;

import com.lorritra.TheCanvas;
import com.lorritra.view.View;
import com.lorritra.view.item.ButtonView;
import com.lorritra.view.item.Dialog;
import com.lorritra.view.item.FormView;
import com.lorritra.view.item.ListItem;
import com.lorritra.view.item.ListView;
import com.lorritra.view.item.TitleView;
import com.lorritra.view.until.ViewEvent;
import com.lorritra.view.until.ViewManager;
import com.file.DownloadFile;
import com.file.DownloadManager;
import com.file.File;
import com.http.Request;
import com.model.BaseFunction;
import com.thread.ThreadImpl;
import com.thread.ThreadManager;
import com.tools.Tools;

import javax.microedition.lcdui.Image;

public class DownloadListScene implements Scene, BaseFunction {
	public static final String TITLE_EXPLORER = "下载管理";

	/**
	 * Task picked by the single-delete menu item, kept until the confirm dialog is answered.
	 */
	private DownloadFile oldFile;
	private byte todoType;
	private static final byte TODO_NONE = 0;
	private static final byte TODO_DEL = 1;
	private static final byte TODO_DEL_ALL = 2;

	private static final byte TIP_TYPE_CONFIRM = 1;
	private static final byte TIP_TYPE_CHOISE = 2;

	private FormView explorer;

	public Scene preScene;
	public ListView downloadList;

	TitleView title;
	FormView foot;
	ButtonView option;
	ButtonView cmd_start;
	ButtonView cmd_startAll;
	ButtonView cmd_pause;
	ButtonView cmd_pauseAll;
	ButtonView cmd_del;
	ButtonView cmd_delAll;
	ButtonView cmd_back;
	private Image img_loading;
	private Image img_waiting;
	private Image img_paused;
	private Image img_failed;

	/**
	 * Periodic task that keeps the list's progress text current while the scene is shown.
	 */
	private ViewFresher viewFresher = new ViewFresher();

	public DownloadListScene() {
		img_loading = Tools.createImage("/download_loading.png");
		img_waiting = Tools.createImage("/download_waiting.png");
		img_paused = Tools.createImage("/download_paused.png");
		img_failed = Tools.createImage("/download_failed.png");

		createSubView();
	}

	public void createSubView() {
		explorer = new FormView();
		explorer.setId("explorer");
		explorer.setX(0);
		explorer.setY(0);
		explorer.setWidth(240);
		explorer.setHeight(320);

		// Title, footer and back button are copied from named template views so they share the
		// app's common look; only labels and bindings are changed here.
		TitleView tv = (TitleView) ViewManager.getViewByName("title");

		title = new TitleView();
		title = (TitleView) tv.copytoView(title);
		title.setLabel(TITLE_EXPLORER);

		FormView form = (FormView) ViewManager.getViewByName("foot");
		foot = new FormView();
		foot = (FormView) form.copytoView(foot);
		foot.isPointeMe = false;

		ButtonView temp = (ButtonView) ViewManager.getViewByName("exit");
		cmd_back = new ButtonView();
		cmd_back = (ButtonView) temp.copytoView(cmd_back);
		cmd_back.setBindKey("RIGHT");
		cmd_back.setLabel("返  回");

		explorer.addItem(title);
		explorer.addItem(foot);
		explorer.setScene(this);

		downloadList = new ListView();
		downloadList.setId("downloadList");
		downloadList.setFillBG(false);
		downloadList.setX(0);
		downloadList.setY(title.getHeight());
		downloadList.setWidth(240);
		// List fills the gap between title and footer: with a 30-pixel title and a 30-pixel footer
		// it starts at y=30 and is 260 pixels high.
		downloadList.setHeight(320 - foot.getHeight() - title.getHeight());
		downloadList.setListMode(ListView.LISTMODE_UP_DOWN);

		downloadList.setImg("bg");
		downloadList.setImgType("CENTER");

		explorer.addItem(downloadList);

		downloadList.setFocus(true);
		downloadList.setFontColor(0xffffff);

		temp = (ButtonView) ViewManager.getViewByName("optionMenu");
		option = new ButtonView();
		option.setX(temp.getX());
		option.setY(temp.getY());
		option.setWidth(temp.getWidth());
		option.setHeight(temp.getHeight());
		option.setBindKey(temp.getBindKey());
		option.setLabel(temp.getLabel());
		option.setButtonType(temp.getButtonType());
		option.setFillBG(temp.getFillBG());
		option.setFontColor(temp.getFontColor());

		cmd_start = new ButtonView();
		cmd_start.setButtonType(ButtonView.BUTTONTYPE_ITEM);
		cmd_start.setImg("bot_line");
		cmd_start.setImgType("EXTEND");
		cmd_start.setLabel("开  始");
		cmd_start.setId("start");

		cmd_startAll = new ButtonView();
		cmd_startAll.setButtonType(ButtonView.BUTTONTYPE_ITEM);
		cmd_startAll.setImg("bot_line");
		cmd_startAll.setImgType("EXTEND");
		cmd_startAll.setLabel("全部开始");
		cmd_startAll.setId("startAll");

		cmd_pause = new ButtonView();
		cmd_pause.setButtonType(ButtonView.BUTTONTYPE_ITEM);
		cmd_pause.setImg("bot_line");
		cmd_pause.setImgType("EXTEND");
		cmd_pause.setLabel("暂  停");
		cmd_pause.setId("pause");

		cmd_pauseAll = new ButtonView();
		cmd_pauseAll.setButtonType(ButtonView.BUTTONTYPE_ITEM);
		cmd_pauseAll.setImg("bot_line");
		cmd_pauseAll.setImgType("EXTEND");
		cmd_pauseAll.setLabel("全部暂停");
		cmd_pauseAll.setId("cmd_pauseAll");

		cmd_del = new ButtonView();
		cmd_del.setButtonType(ButtonView.BUTTONTYPE_ITEM);
		cmd_del.setImg("bot_line");
		cmd_del.setImgType("EXTEND");
		cmd_del.setLabel("删  除");
		cmd_del.setId("del");

		cmd_delAll = new ButtonView();
		cmd_delAll.setButtonType(ButtonView.BUTTONTYPE_ITEM);
		cmd_delAll.setImg("bot_line");
		cmd_delAll.setImgType("EXTEND");
		cmd_delAll.setLabel("全部删除");
		cmd_delAll.setId("cmd_delAll");

		option.addItem(cmd_delAll);
		option.addItem(cmd_pauseAll);
		option.addItem(cmd_startAll);
		option.addItem(cmd_del);
		option.addItem(cmd_pause);
		option.addItem(cmd_start);

		explorer.setLeftButton(option);
		explorer.setRightButton(cmd_back);
	}

	public void open() {
	}

	/**
	 * Starts at x=240 with target x=0 so popout slides the form in from the right edge. Also makes
	 * this scene the Request callback target.
	 */
	public void show() {
		createList();
		viewFresher.setActionResult(true);

		ThreadManager.addTask(viewFresher);

		explorer.setCurrentX(240);
		explorer.setCurrentY(0);
		explorer.setX(0);
		explorer.setY(0);
		explorer.popout();

		ThreadManager.addTask(explorer);
		TheCanvas.setCurrentView(explorer);

		Request.function = this;
	}

	/**
	 * 创建下载列表.
	 */
	public void createList() {
		// Every item's data is its DownloadFile, which the menu actions read back; the placeholder
		// item for an empty list carries no data, so menu actions on it do nothing.
		DownloadFile[] dfiles = DownloadManager.getDisplayList();
		// Rebuilding happens under the list's lock, the same lock refreshList holds, so a rebuild
		// from the periodic task and one from key handling cannot interleave if they run on
		// different threads.
		synchronized (downloadList) {
			downloadList.items.removeAllElements();
			if (dfiles != null && dfiles.length > 0) {
				for (int i = 0; i < dfiles.length; i++) {
					ListItem item = new ListItem();
					item.setLabel(dfiles[i].getFileName());
					item.setData(dfiles[i]);

					// A task whose type matches none of the four states is still listed, but with
					// no icon or description.
					if (dfiles[i].getType() == DownloadFile.LOADING) {
						item.setIcon(img_loading);
						item.setDeskCribe(new StringBuffer("下载中. . . ").append(getPercent(dfiles[i].getTotalSize(), dfiles[i]
								.getCurrentSize())).toString());
					} else if (dfiles[i].getType() == DownloadFile.WAITING) {
						item.setIcon(img_waiting);
						item.setDeskCribe(new StringBuffer("等待中. . . ").append(getPercent(dfiles[i].getTotalSize(), dfiles[i]
								.getCurrentSize())).toString());
					} else if (dfiles[i].getType() == DownloadFile.PAUSED) {
						item.setIcon(img_paused);
						item.setDeskCribe(new StringBuffer("已暂停. . . ").append(getPercent(dfiles[i].getTotalSize(), dfiles[i]
								.getCurrentSize())).toString());
					} else if (dfiles[i].getType() == DownloadFile.FAIL) {
						item.setIcon(img_failed);
						item.setDeskCribe(new StringBuffer("已中断. . . ").append(getPercent(dfiles[i].getTotalSize(), dfiles[i]
								.getCurrentSize())).toString());
					}

					downloadList.addItem(item);
				}
			} else {
				ListItem item = new ListItem();
				item.setLabel("[下载列表为空]");
				downloadList.addItem(item);
			}
		}
	}

	/**
	 * Only one tip exists at a time because any existing one is cleared first. The dialog is
	 * centred on the 240x320 screen; its title bar image comes from a temporary View sized to the
	 * dialog's title height. A choice dialog gets OK and Cancel; a confirm dialog only a right OK.
	 */
	private Dialog createTips(View view, String txt, byte type) {
		cleanTips();

		Dialog dialog = new Dialog();
		dialog.setVisible(true);
		dialog.setId("userinfotip");
		dialog.setLabel("   " + txt);
		dialog.setCurrentX(210);
		dialog.setCurrentY(290);
		dialog.setX((240 - dialog.getWidth()) >> 1);
		dialog.setY((320 - dialog.getHeight()) >> 1);
		dialog.setColor(0xffffff);

		View v = new View();
		v.setWidth(dialog.getWidth());
		v.setHeight(dialog.getTitleHeight());
		v.setImg("bot_line");
		v.setImgType(View.IMGFILLTYPE_EXTEND);
		Image img = v.getImg();
		dialog.setTitleImage(img);

		dialog.setFocus(true);

		if (type == TIP_TYPE_CHOISE) {
			dialog.setLeftButtonStr("确定");
			dialog.setRightButtonStr("取消");
		} else if (type == TIP_TYPE_CONFIRM) {
			dialog.setRightButtonStr("确定");
		}

		v = null;
		view.tips = dialog;
		dialog.popout();
		return dialog;
	}

	private void cleanTips() {
		if (explorer.tips != null) {
			explorer.tips.clear();
			explorer.tips = null;
		}
	}

	String dirName = "new directory";

	/**
	 * 按键释放.
	 * 
	 * @param e
	 */
	public void ActionKeyReleased(ViewEvent e) {
		// Key events from the confirm dialog, the back key and the fire key on menu items are
		// handled; other keys are ignored.
		if (e == null) {
			return;
		}
		System.out.println(e.toString());
		System.out.println(e.getSource());

		// Any key from the dialog closes it, but only the left soft key (OK) carries out the
		// pending delete.
		if (e.getView() instanceof Dialog) {
			try {
				if (e.getKeyCode() == ViewEvent.KEY_SOFT_LEFT) {
					if (todoType == TODO_DEL) {
						DownloadManager.delete(oldFile);
					} else if (todoType == TODO_DEL_ALL) {
						DownloadManager.deleteAll();
					}
					todoType = TODO_NONE;
					refreshList();
				}

				cleanTips();
			} catch (Exception e1) {
				if (e1.getMessage() == null) {
					explorer.tips = createTips(explorer, e1.toString(), TIP_TYPE_CONFIRM);
				} else {
					explorer.tips = createTips(explorer, e1.getMessage(), TIP_TYPE_CONFIRM);
				}
			}
		} else if (e.getKeyCode() == ViewEvent.KEY_SOFT_RIGHT) {
			// The right soft key first closes an open option menu; only when the menu is closed
			// does it act as back.
			if (option.isPopup()) {
				option.popin();
			} else {
				if (e.getSource() instanceof ButtonView) {
					if (e.getSource() == cmd_back) {
						// preScene must be set by the caller before back is pressed. The slide-out
						// animation runs only when returning to the main menu.
						viewFresher.setActionResult(false);

						preScene.show();
						if (preScene instanceof MainMenuScene) {
							explorer.setCurrentX(0);
							explorer.setCurrentY(0);
							explorer.setX(240);
							explorer.setY(0);
							explorer.popin();
							ThreadManager.addTask(explorer);
						}
					}
				}
			}
		} else if (e.getKeyCode() == ViewEvent.KEY_FIRE) {
			if (e.getSource() instanceof ButtonView) {
				ButtonView select = (ButtonView) e.getSource();
				// Menu actions apply to whichever list row is highlighted.
				DownloadFile dfile = (DownloadFile) downloadList.getCurrentSub().getData();

				if (dfile != null) {
					if (select == cmd_start) {
						DownloadManager.start(dfile);
					} else if (select == cmd_pause) {
						DownloadManager.pause(dfile);
					} else if (select == cmd_del) {
						// Names of 18 or more characters are cut to their first 18 followed by
						// "..." in the prompt.
						oldFile = dfile;
						todoType = TODO_DEL;
						explorer.tips = createTips(explorer, new StringBuffer("删除下载任务 ").append(
								dfile.getFileName().length() < 18 ? dfile.getFileName() : new StringBuffer(String.valueOf(dfile
										.getFileName().substring(0, 18))).append("...").toString()).append(" ！ 是否继续？")
								.toString(), TIP_TYPE_CHOISE);
					} else if (select == cmd_startAll) {
						DownloadManager.startAll();
					} else if (select == cmd_pauseAll) {
						DownloadManager.pauseAll();
					} else if (select == cmd_delAll) {
						todoType = TODO_DEL_ALL;
						explorer.tips = createTips(explorer, "删除所有下载任务！ 是否继续？", TIP_TYPE_CHOISE);
					}

					// Redrawn at once so the new state shows without waiting for the next periodic
					// refresh.
					refreshList();
				}
			} else if (e.getSource() instanceof File) {
			}
		}
	}

	/**
	 * Key presses are only logged; all handling is done on release.
	 */
	public void ActionkeyPressed(ViewEvent obj) {
		System.out.println("........................keyCode = " + obj.getKeyCode());
	}

	public void close() {
	}

	public void setStatus(String str) {
	}

	public Object[] getParameters() {
		return null;
	}

	/**
	 * Runs as a ThreadManager task; each threadAction call only counts, and refreshes the list on
	 * calls 99, 199, 299 and so on.
	 */
	private class ViewFresher implements ThreadImpl {
		boolean ret = true;

		private int i;

		public ViewFresher() {
		}

		public boolean getActionResult() {
			return ret;
		}

		public void setActionResult(boolean result) {
		}

		public void threadAction() {
			i++;
			// 每 100 次调度刷新一次列表
			if (i % 100 == 99) {
				refreshList();
			}
		}
	}

	/**
	 * Keeps the highlighted row and scroll position across a rebuild: if row 7 was selected with
	 * row 4 at the top, both indices are put back after createList. The lock is taken again inside
	 * createList, which Java allows because it is reentrant.
	 */
	public void refreshList() {
		synchronized (downloadList) {
			int oldId = downloadList.getCurrentIndex();
			int oldStartId = downloadList.getStartIndex();

			createList();

			downloadList.setCurrentIndex(oldId, oldStartId);
		}
	}

	public void setResult(Object obj) {
	}

	/**
	 * 计算百分比, 保留一位小数.
	 */
	public static String getPercent(long total,long current){
		// Returns "0.0%" for an unknown total, which also avoids dividing by zero.
		if(total==0 || current==0){
			return "0.0%";
		}
		// Percentage is scaled by ten to keep one decimal as an integer: 123 of 2000 gives 61,
		// printed "6.1%"; 2000 of 2000 gives 1000, printed "100.0%".
		long pecent=current*1000/total;
		if(pecent>9){
			long pre=pecent/10;
			long sub=pecent%10;
			return new StringBuffer().append(pre).append(".").append(sub).append("%").toString();
		}
		// Values 0 to 9 mean under one percent: 5 of 2000 gives 2, printed "0.2%".
		return new StringBuffer("0.").append(pecent).append("%").toString();
	}

	/**
	 * Pointer releases share the key-release handling, so touch and keys act alike.
	 */
	public void ActionPointReleased(ViewEvent e) {
		ActionKeyReleased(e);
	}
}
