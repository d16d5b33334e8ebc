/*
 * Drives a program-search screen on a 240x320 form: the user types a keyword, then searches
 * everything or picks a top-level category from the menu tree, pages through results and opens
 * one. Key and pointer handlers move a shared status field through input, searching, list,
 * page-loading and opening-a-result states, and that field decides what each key means. A search
 * or open stores its arguments in the array getParameters returns, points Request.function here
 * and sets a request key. The reply arrives through setResult, which shows the results, opens a
 * detail or channel scene, or shows a no-results tip. The constructor must run before show, which
 * resets the screen and rebuilds the category list each time it appears.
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
import com.lorritra.view.item.PageNumView;
import com.lorritra.view.item.Progress;
import com.lorritra.view.item.TitleView;
import com.lorritra.view.until.Until;
import com.lorritra.view.until.ViewEvent;
import com.lorritra.view.until.ViewManager;
import com.http.Request;
import com.model.BaseFunction;
import com.model.EpgMenu;
import com.model.Node;
import com.zalroren.Res;
import com.thread.ThreadManager;
import com.tools.Tools;

import javax.microedition.lcdui.Image;

/**
 * Acts both as a scene and as the callback object for requests, so Request.function is pointed
 * back here before every request and on every return.
 */
public class SearchScene implements Scene, BaseFunction {

	private FormView searchView;// 搜索界面

	private TitleView title;// 标题条
	private ButtonView leftButton;
	private ButtonView rightButton;

	private ProgInfoScene progInfoScene;// 节目信息

	private ChannelSelectScene channelScene;// 频道选择

	private FormView foot;// 底部按钮

	public Scene preScene;

	/**
	 * Request arguments: three entries (node, page, keyword) for a search, one node for opening a
	 * result; replaced on each call, never cleared.
	 */
	private Object parameters[] = null;

	/**
	 * Read by both input handlers and written from the no-results tip thread; the STAT_ and STATE_
	 * constants below are its only values.
	 */
	private int status = STAT_INPUT;// 0--未搜索 1--搜索中
	public final static int STAT_INPUT = 0;
	public final static int STAT_SEARCHING = 1;
	public final static int STATE_LIST = 2;
	public final static int STATE_GOTOPROGINFO = 3;
	public final static int STATE_LOADPAGE = 4;

	private InputView inputView;// 编辑框
	private FormView confirm;

	private Image img_Search;

	private ListView list;// 结果列表

	/**
	 * Keyword of the last search, reused with category when paging so that page 2 repeats the same
	 * query.
	 */
	private String key = "";

	/**
	 * Category id of the last search; "" means all categories.
	 */
	private String category = "";

	private static final int STARTX = 5;

	/**
	 * Top-level category entries; it shares screen space with the result list and is hidden
	 * whenever results are shown.
	 */
	private ListView typeList;

	/**
	 * Placed at the same y as the result list, so it and the list are shown alternately, never
	 * together.
	 */
	private ImageItem typeLabel;

	public SearchScene() {
		// create tittle
		TitleView tv = (TitleView) ViewManager.getViewByName("title");
		// Title and foot are copied from the shared "title" and "foot" templates, so this scene
		// matches the others without changing those templates.
		FormView fv = (FormView) ViewManager.getViewByName("foot");
		searchView = new FormView();
		searchView.setX(0);
		searchView.setY(0);
		searchView.setWidth(240);
		searchView.setHeight(320);
		searchView.setImg("bg");
		searchView.setImgType("CENTER");

		title = new TitleView();
		title = (TitleView) tv.copytoView(title);
		title.setLabel("搜索节目");

		foot = new FormView();
		foot = (FormView) fv.copytoView(foot);
		foot.setFillBG(true);
		foot.isPointeMe = false;

		// Left button takes its size and y from the "optionMenu" template, and right takes its
		// size and position from "quit".
		ButtonView option = (ButtonView) ViewManager.getViewByName("optionMenu");
		leftButton = new ButtonView();
		leftButton.setX(0);
		leftButton.setY(option.getY());
		leftButton.setWidth(option.getWidth());
		leftButton.setHeight(option.getHeight());
		// Hidden until results are listed, because the re-search action it triggers only applies
		// in the list state.
		leftButton.setVisible(false);
		leftButton.setBindKey(ButtonView.BINDKEY_LEFT);
		leftButton.setLabel("重  搜");
		leftButton.setFillBG(false);
		leftButton.setFontColor(0XFFFFFF);
		searchView.setLeftButton(leftButton);

		ButtonView back = (ButtonView) ViewManager.getViewByName("quit");
		rightButton = new ButtonView();
		rightButton.setX(back.getX());
		rightButton.setY(back.getY());
		rightButton.setWidth(back.getWidth());
		rightButton.setHeight(back.getHeight());
		rightButton.setVisible(true);
		rightButton.setBindKey(ButtonView.BINDKEY_RIGHT);
		rightButton.setLabel("返  回");
		rightButton.setFillBG(false);
		rightButton.setFontColor(0XFFFFFF);
		searchView.setRightButton(rightButton);

		// create input
		inputView = new InputView(20);
		inputView.setId("input");
		inputView.setX(STARTX);
		inputView.setY(title.getY() + title.getHeight() + 10);
		inputView.setWidth(200);
		inputView.setHeight(24);
		inputView.setFontColor(0);
		inputView.setColor(0XFFFFFF);

		// create confirm
		confirm = new FormView();
		confirm.setId("confirm");
		img_Search = Tools.createImage("/tosearch.png");
		confirm.setImg(img_Search);
		confirm.setImgType("CENTER");
		confirm.setWidth(confirm.getImg().getWidth());
		confirm.setHeight(confirm.getImg().getHeight());
		confirm.setX(STARTX);
		confirm.setY(inputView.getY() + inputView.getHeight() + 5);
		confirm.setDrawBorder(true);

		// create list
		list = new ListView();
		list.setId("list");
		list.setX(3);
		list.setY(confirm.getY() + confirm.getHeight() + 8);
		list.setWidth(237);
		// Fills from just below the search button to 2 pixels above the foot; e.g. y 100 with a
		// 30-pixel foot gives 320 - 100 - 30 - 2 = 188.
		list.setHeight(320 - list.getY() - foot.getHeight() - 2);
		list.setListMode(ListView.LISTMODE_UP_DOWN);
		list.setFillBG(false);

		searchView.setScene(this);
		searchView.addItem(title);
		searchView.addItem(foot);
		searchView.addItem(inputView);
		searchView.addItem(confirm);
		searchView.addItem(list);
		// Input starts as the current sub-view, which is where the focus cycle in nextCurrentFocus
		// begins.
		inputView.setFocus(true);
		searchView.setCurrentSub(inputView);

		typeLabel = new ImageItem();
		typeLabel.setLabel("分类搜索：");
		typeLabel.setX(5);
		typeLabel.setY(confirm.getY() + confirm.getHeight() + 8);
		typeLabel.setWidth(50);
		typeLabel.setHeight(Res.UIFONT.getHeight());
		typeLabel.setFontColor(0);
		searchView.addItem(typeLabel);

		typeList = new ListView();
		typeList.setId("typesearch");
		searchView.addItem(typeList);
		typeList.setX(3);
		typeList.setY(typeLabel.getY() + typeLabel.getHeight() + 1);
		// Same bottom edge as the result list, one pixel below the label.
		typeList.setHeight(320 - typeList.getY() - foot.getHeight() - 2);
		typeList.setWidth(237);
		typeList.setListMode(ListView.LISTMODE_UP_DOWN);
		typeList.setFillBG(false);
		typeList.setFocusLostNotice(true);
	}


	/**
	 * Rebuilds the category list from the children of EpgMenu.rootNode, one line each, with the
	 * node itself kept as item data so a category search can read its id.
	 */
	public void initSorterList() {
		int i;
		Node node;
		// Clears first so that repeated shows do not append duplicates.
		typeList.items.removeAllElements();
		typeList.setLineType(ListView.LINE_ONE);
		for (i = 0; i < EpgMenu.rootNode.getNodeNum(); i++) {
			node = EpgMenu.rootNode.getNodeAt(i);
			ListItem tmp = new ListItem();
			tmp.setLabel(node.name);
			tmp.setShowImg(true);
			tmp.setShowIcon(false);
			tmp.setData(node);
			tmp.setShowDesCribe(false);
			typeList.addItem(tmp);
		}
		typeList.setVisible(true);
	}

	/**
	 * Switches the screen to the result list; a null node or one without children leaves the
	 * screen and status unchanged.
	 */
	public void setNodeList(Node node) {
		if (node != null && node.getNodeNum() > 0) {
			typeList.setVisible(false);
			typeLabel.setVisible(false);
			list.items.removeAllElements();
			// EpgMenu fills the list from the node's children.
			EpgMenu.buildListViewByProgs(node, list);
			confirm.setFocus(false);
			inputView.setFocus(false);
			list.setFocus(true);
			// Puts the selection at the first result so a new page is not opened mid-list.
			list.currentIndex = 0;
			searchView.setCurrentSub(list);
			searchView.setPassableKey(true);
			status = STATE_LIST;
			leftButton.setVisible(true);
			list.isPointeMe = true;
		}
	}

	public void show() {
		// resume
		if (progress != null) {
			// Removes a spinner left by an unfinished request before the scene is reused.
			progress.stop();
			progress.clear();
			searchView.removeItem(progress);
		}
		if (searchView != null) {
			searchView.setPassableKey(true);
			Request.function = this;
			searchView.setX(0);
			// Starts the form at x 240 and targets x 0, so the animation task added below slides
			// it in from the right.
			searchView.setCurrentX(240);
			searchView.setCurrentY(0);
			searchView.popout();
			searchView.setScene(this);
			rightButton.setLabel("返  回");
			ThreadManager.addTask(searchView);// popsearch
			TheCanvas.setCurrentView(searchView);
			leftButton.setVisible(false);
			if (list != null) {
				// Clears old results and the page indicator so each visit starts with an empty
				// list.
				list.items.removeAllElements();
				list.setPageNumber(null);
			}
			if (inputView != null) {
				inputView.setFocus(true);
				searchView.setCurrentSub(inputView);
			}
			status = STAT_INPUT;
			typeList.setVisible(true);
			typeLabel.setVisible(true);
			initSorterList();
		}
		// Runs even when searchView is null; the result list stops reacting to pointer input until
		// results arrive.
		list.isPointeMe = false;
	}

	/**
	 * Only assigns status; it does not change which controls are visible or focused.
	 */
	public void setState(int state) {
		status = state;
	}

	/**
	 * Returns from a cancelled or failed request to the given state: it re-enables keys, drops the
	 * spinner, restores the Back label and makes this form current again.
	 */
	public void back(int state) {
		setState(state);
		searchView.setPassableKey(true);
		if (progress != null) {
			progress.stop();
			progress.clear();
			searchView.removeItem(progress);
		}
		ButtonView exit = searchView.getRightButton();
		exit.setFillBG(false);
		exit.setLabel("返  回");
		exit.setVisible(true);
		Request.function = this;
		TheCanvas.setCurrentView(searchView);
		searchView.setScene(this);
		// Nulling it stops show and later back calls from removing it a second time.
		progress = null;
	}

	/**
	 * Moves focus among input, search button and category list in the input state; the last branch
	 * of each direction also catches the list or any other sub-view.
	 */
	public void nextCurrentFocus(int keyCode)
	{
		// Down cycles input, then search button, then category list, then back to input.
		if (keyCode == ViewEvent.KEY_DOWN) {
			inputView.setFocus(false);
			confirm.setFocus(false);
			typeList.setFocus(false);
			list.setFocus(false);
			System.out.println("id=" + searchView.getCurrentSub().getId());
			// Sub-views are matched by id string, so the ids set in the constructor must stay
			// distinct.
			if (searchView.getCurrentSub().getId().equals(inputView.getId())) {
				searchView.setCurrentSub(confirm);
				confirm.setFocus(true);
			} else if (searchView.getCurrentSub().getId().equals(confirm.getId())) {
				typeList.setFocus(true);
				searchView.setCurrentSub(typeList);
				System.out.println("id=" + searchView.getCurrentSub().getId());
			} else {
				inputView.setFocus(true);
				searchView.setCurrentSub(inputView);
			}
		} else if (keyCode == ViewEvent.KEY_UP) {
			// Up runs the cycle in reverse; moving up from input wraps to the last category.
			inputView.setFocus(false);
			confirm.setFocus(false);
			typeList.setFocus(false);
			if (searchView.getCurrentSub().getId().equals(inputView.getId())) {
				typeList.setFocus(true);
				searchView.setCurrentSub(typeList);
				// Selects the last item and starts the page so it is visible; e.g. 12 items at 5
				// per page give index 11, start 7, while 3 items give start -2, clamped to 0.
				int index=typeList.items.size()-1;
				int start=typeList.items.size()-typeList.numPerPage;
				if(start<0)
					start=0;
				typeList.setCurrentIndex(index,start);
				typeList.refreshItems();
				typeList.refreshStartItem();
			} else if (searchView.getCurrentSub().getId().equals(confirm.getId())) {
				inputView.setFocus(true);
				searchView.setCurrentSub(inputView);
			} else {
				confirm.setFocus(true);
				searchView.setCurrentSub(confirm);
			}
		}
		// The label text turns white when the category list has focus and black otherwise.
		if (typeList.isFocus()) {
			typeLabel.setFontColor(0XFFFFFF);
		} else {
			typeLabel.setFontColor(0);
		}
	}
	
	/**
	 * Handles every key for this screen; which branch runs depends on status and the current
	 * sub-view, and most branches return so that only one action happens per key.
	 */
	public void ActionKeyReleased(ViewEvent e)
	{
		if (e != null) {
			System.out.println(e.toString());
			View view = e.getView();
			System.out.println("ViewEvent.view" + view.getId() + view.getType());
			Object obj = e.getSource();
			int keyCode = e.getKeyCode();

			// In the input state, up and down only move focus and never reach the paging or list
			// handling below.
			if (status == STAT_INPUT && (keyCode == ViewEvent.KEY_DOWN || keyCode == ViewEvent.KEY_UP)) {
				nextCurrentFocus(keyCode);

				return;
			}
			
			if (keyCode == ViewEvent.KEY_FIRE)// select
			{
				// Fire on the input opens text entry with a prompt; the text is read later, when
				// search is chosen.
				if (searchView.getCurrentSub().getId().equals(inputView.getId())) {
					inputView.InputAction(keyCode, "输入关键字", inputView.getText(), 0);
					return;
				} else if (searchView.getCurrentSub().getId().equals(confirm.getId())) {
					// A blank or whitespace-only keyword starts nothing and status stays at input.
					inputView.clear();
					String str = inputView.getText();
					key = str;
					if (str != null && str.trim().length() > 0) {
						setState(STAT_SEARCHING);
						doSearch("1", str, "");
					}
					return;
				} else if (searchView.getCurrentSub().getId().equals(typeList.getId())) {
					// A category search also needs a keyword and at least one category; the
					// selected item's node id becomes the category.
					inputView.clear();
					String str = inputView.getText();
					if (str != null && str.trim().length() > 0 && typeList.items.size() > 0) {
						setState(STAT_SEARCHING);
						Node node = (Node) typeList.getCurrentSub().getData();
						doSearch("1", str, node.id);
					}
					return;
				} else if (searchView.getCurrentSub().getId().equals(list.getId()) && status == STATE_LIST) {// goto prog info
					// Opening a result shows the spinner first, then handleNodeAction picks the
					// request by node type.
					Node node = (Node) list.getCurrentSub().getData();
					showLoadPlayUrlProgress();
					handleNodeAction(node);
				}
			}// select ok

			// Right soft key cancels before it leaves: during a search or page load it interrupts
			// the request and returns to input with categories shown.
			if (keyCode == ViewEvent.KEY_SOFT_RIGHT) {
				if (status == STAT_SEARCHING || status == STATE_LOADPAGE) {
					Request.setIntermit(true);
					back(STAT_INPUT);
					typeLabel.setVisible(true);
					typeList.setVisible(true);
					return;
				} else if (status == STATE_GOTOPROGINFO) {
					// While a result is opening, cancel returns to the list with the categories
					// hidden and re-search shown.
					Request.setIntermit(true);
					back(STATE_LIST);
					typeLabel.setVisible(false);
					typeList.setVisible(false);
					leftButton.setVisible(true);
					list.setFocus(true);
					searchView.setCurrentSub(list);
					return;
				}
			}
			// Re-search empties the results and keyword and restores the input state.
			if (status == STATE_LIST && keyCode == ViewEvent.KEY_SOFT_LEFT) {
				list.items.removeAllElements();
				// hide re-search button
				leftButton.setVisible(false);
				// enable input
				searchView.setCurrentSub(inputView);
				inputView.setFocus(true);
				list.setFocus(false);
				inputView.setText("");
				list.setPageNumber(null);
				status = STAT_INPUT;
				typeList.setVisible(true);
				typeLabel.setVisible(true);
				list.isPointeMe = false;
				return;
			}

			// Reached in the input and list states: shows the previous scene, and over the main
			// menu slides this form out from x 0 to x 240.
			if (keyCode == ViewEvent.KEY_SOFT_RIGHT && preScene != null) {
				System.out.println("SearchScene to preScene.show");
				preScene.show();
				if (preScene instanceof MainMenuScene) {
					TheCanvas.setFlashView(null);
					searchView.setCurrentX(0);
					searchView.setCurrentY(0);
					searchView.setX(240);
					searchView.popin();
					ThreadManager.addTask(searchView);// popsearch
				}
				return;
			}

			// Paging is only handled in the list state, and only when the event comes from a
			// page-number view.
			if ((status == STATE_LIST) && view != null && obj != null && view.getType() == View.TYPE_PAGENUMBER) {
				System.out.println("SSearchScene to page !");
				PageNumView page = (PageNumView) view;
				Request.function = this;
				// Pages go from 1 to getTotalPage; e.g. on page 3 of 5, left asks for "2" and
				// right for "4", while on page 1 left does nothing.
				if (keyCode == ViewEvent.KEY_LEFT) {
					if (page.getCurrentPage() > 1) {
						setState(STATE_LOADPAGE);
						doSearch("" + (page.getCurrentPage() - 1), key, category);
						Request.setKey(Request.GET_SEARCH_PROG);
					}
				} else if (keyCode == ViewEvent.KEY_RIGHT) {
					if (page.getCurrentPage() < page.getTotalPage()) {
						setState(STATE_LOADPAGE);
						doSearch("" + (page.getCurrentPage() + 1), key, category);
						Request.setKey(Request.GET_SEARCH_PROG);
					}
				}
			}

		} else {
			System.out.println("ChannelScene: e is null");
		}
		
	}

	/**
	 * Fills the array getParameters returns with a node (nodeType 1, category id or ""), the page
	 * as a string and the keyword before issuing request 12. That way the request sees this call's
	 * values. The keyword and category are kept for page changes.
	 */
	private void doSearch(String page, String key, String id) {
		// Stored before the request, so page changes repeat this query.
		this.key = key;
		category = id;
		Node node = new Node();
		node.id = id;
		node.nodeType = Node.NODETYPE_PROGLIST;
		parameters = new Object[3];
		parameters[0] = node;
		parameters[1] = page;
		parameters[2] = key;
		showLoadPlayUrlProgress();
		Request.function = this;
		Request.setKey(Request.GET_SEARCH_PROG);
	}

	/**
	 * Marks status as opening a result, so the right soft key cancels back to the list; node types
	 * not listed below set that status but send no request.
	 */
	private void handleNodeAction(Node node) {
		setState(STATE_GOTOPROGINFO);
		parameters = new Object[1];
		parameters[0] = node;
		// Directory and program-list nodes both request the child list, while channels and
		// programs request their own data.
		if (node.nodeType == Node.NODETYPE_DIRECTORY) {
			Request.function = this;
			Request.setKey(Request.GET_NODE_LIST);
		} else if (node.nodeType == Node.NODETYPE_PROGLIST) {
			Request.function = this;
			Request.setKey(Request.GET_NODE_LIST);
		} else if (node.nodeType == Node.NODETYPE_CHANNEL) {
			Request.function = this;
			Request.setKey(Request.GET_LIVEDATA);
		} else if (node.nodeType == Node.NODETYPE_PROG) {
			Request.function = this;
			Request.setKey(Request.GET_PROGINFO);
		}
	}

	/**
	 * The spinner of the request in flight, or null once back has run.
	 */
	Progress progress;

	/**
	 * Shows a spinner and blocks keys on the form until setResult or back removes it; the right
	 * button is relabelled as cancel in the meantime.
	 */
	private void showLoadPlayUrlProgress() {
		progress = new Progress();
		searchView.setPassableKey(false);
		progress.setLabel("载入中...");
		progress.setX(50);
		progress.setWidth(140);
		progress.setHeight(80);
		// 320 - 80 - 50 gives y 190, which places the spinner in the lower part of the screen.
		progress.setY(320 - progress.getHeight() - 50);
		Image img_loading1 = (Image) Res.imageTable.get("loading1");
		Image img_loading2 = (Image) Res.imageTable.get("loading2");
		// Two loading frames are combined into the spinner's rolling image sequence.
		Image img[] = Until.RollImage(img_loading1, img_loading2);
		progress.setProgerssImg(img);
		progress.setProgType(Progress.PROGERESSTYPE_CRICLE);
		progress.setFontColor(0XFF);
		ThreadManager.addTask(progress);
		searchView.addItem(progress);
		searchView.getRightButton().setLabel("取  消");
	}

	// BaseFunction接口
	public void ActionkeyPressed(ViewEvent obj) {
	}

	
	public void close() {
	}

	/**
	 * Read when a request starts; it returns whatever the last doSearch or handleNodeAction
	 * stored.
	 */
	public Object[] getParameters() {
		return parameters;
	}

	public void open() {
	}

	/**
	 * Receives request replies; anything that is not a Node is ignored and leaves the spinner in
	 * place.
	 */
	public void setResult(Object obj) {
		// The spinner is removed before any branch, so both the tip and the scene switch start on
		// a clear form.
		if (obj != null && obj instanceof Node) {
			if (progress != null) {
				progress.stop();
				searchView.removeItem(progress);
				progress.clear();
			}
			rightButton.setLabel("返  回");
			Node node = (Node) obj;
			// Program, detail, channel and channel-data nodes may have no children and still go
			// through; any other node with an empty child list counts as no results.
			if (node.nodeList.size() == 0 && (node.nodeType != Node.NODETYPE_PROGINFO)
					&& (node.nodeType != Node.NODETYPE_PROG && node.nodeType != Node.NODETYPE_CHANNELDATA && node.nodeType != Node.NODETYPE_CHANNEL)) {
				// The tip shows on its own thread for 3 seconds, so this method returns at once.
				// Keys are re-enabled and status goes back to input (or to the list when opening a
				// result or loading a page) only after the tip clears.
				final int nextStatus = (status == STATE_GOTOPROGINFO || status == STATE_LOADPAGE) ? STATE_LIST
						: STAT_INPUT;
				// Keys stay blocked while the tip is visible because the spinner set passable keys
				// to false and only the thread turns them back on.
				new Thread(new Runnable() {
					public void run() {
						Dialog tip = MainMenuScene.createTips(searchView, "没有搜索到您关心的内容");
						searchView.tips = tip;
						try {
							Thread.sleep(3000);
						} catch (Exception e) {
						}
						tip.clear();
						searchView.setPassableKey(true);
						status = nextStatus;
					}
				}).start();
				return;
			}
			// Program and detail nodes open a detail scene that returns here through preScene.
			if (node.nodeType == Node.NODETYPE_PROG || node.nodeType == Node.NODETYPE_PROGINFO) {// 跳转到节目详情
				progInfoScene = new ProgInfoScene();
				progInfoScene.preScene = this;
				progInfoScene.setNodeList(node);
				progInfoScene.show();
			} else if (node.nodeType == Node.NODETYPE_CHANNEL || node.nodeType == Node.NODETYPE_CHANNELDATA) {// 跳转到频道选择场景
				// Channel nodes open channel selection, which also returns here through preScene.
				channelScene = new ChannelSelectScene();
				channelScene.setNodeList(node);
				channelScene.preScene = this;
				channelScene.show();
			} else if (node.nodeType == Node.NODETYPE_PROGLIST) {
				// A program list with children replaces the category list with the results.
				setNodeList(node);
			}
		}
	}

	public void setStatus(String str) {

	}

	/**
	 * Clears focus and selection marks before a pointer picks a new target; the category list
	 * keeps its own focus.
	 */
	public void clearFocus() {
		inputView.setFocus(false);
		confirm.setFocus(false);
		list.setFocus(false);
		inputView.isSelected=false;
		confirm.isSelected=false;
	}

	/**
	 * Pointer counterpart of ActionKeyReleased: it acts on the view that was touched instead of
	 * the current sub-view, and ends by setting the label colour.
	 */
	public void ActionPointReleased(ViewEvent e)
	{
		if (e != null) {
			System.out.println(e.toString());
			View view = e.getView();
			// Page-number taps are handed to the key handler, which already has the paging rules.
			if(view!=null&&view.getType()==View.TYPE_PAGENUMBER)
			{
				ActionKeyReleased(e);
				return;
			}
			int keyCode = e.getKeyCode();

			// In the input state, tapping the input or the search button focuses it first, then
			// acts as Fire would.
			if (status == STAT_INPUT && keyCode == ViewEvent.KEY_FIRE) {
				if (view == null) {
					return;
				}
				if (view.getId().equals(inputView.getId())) {
					clearFocus();
					inputView.setFocus(true);
					searchView.setCurrentSub(inputView);
					inputView.InputAction(keyCode, "输入关键字", inputView.getText(), 0);
					return;
				} else if (view.getId().equals(confirm.getId())) {
					// Same rule as the key path: a blank keyword starts no search.
					clearFocus();
					confirm.setFocus(true);
					searchView.setCurrentSub(confirm);
					inputView.clear();
					String str = inputView.getText();
					key = str;
					if (str != null && str.trim().length() > 0) {
						setState(STAT_SEARCHING);
						doSearch("1", key, "");
					}
					return;
				}
			}
			// Same cancel and leave steps as the key handler, but leaving is in the same else-if
			// chain, so it is skipped while a request runs.
			if (keyCode == ViewEvent.KEY_SOFT_RIGHT) {
				if (status == STAT_SEARCHING || status == STATE_LOADPAGE) {
					Request.setIntermit(true);
					back(STAT_INPUT);
					typeLabel.setVisible(true);
					typeList.setVisible(true);
					return;
				} else if (status == STATE_GOTOPROGINFO) {
					Request.setIntermit(true);
					back(STATE_LIST);
					typeLabel.setVisible(false);
					typeList.setVisible(false);
					leftButton.setVisible(true);
					list.setFocus(true);
					searchView.setCurrentSub(list);
					return;
				} else if (preScene != null) {
					System.out.println("SearchScene to preScene.show");
					preScene.show();
					if (preScene instanceof MainMenuScene) {
						TheCanvas.setFlashView(null);
						searchView.setCurrentX(0);
						searchView.setCurrentY(0);
						searchView.setX(240);
						searchView.popin();
						ThreadManager.addTask(searchView);// popsearch
					}
					return;
				}
			} else if (status == STATE_LIST && keyCode == ViewEvent.KEY_SOFT_LEFT) {
				// Re-search by pointer does the same reset as the left soft key.
				list.items.removeAllElements();
				// hide re-search button
				leftButton.setVisible(false);
				// enable input
				searchView.setCurrentSub(inputView);
				inputView.setFocus(true);
				list.setFocus(false);
				inputView.setText("");
				list.setPageNumber(null);
				status = STAT_INPUT;
				typeList.setVisible(true);
				typeLabel.setVisible(true);
				list.isPointeMe = false;
				return;
			} else if (keyCode == ViewEvent.KEY_FIRE) {
				// Any image item tapped counts as a category when in the input state and as a
				// result when in the list state.
				if (view == null) {
					return;
				}
				if (view.getType() == View.TYPE_IMAGEITEM && status == STAT_INPUT) {
					inputView.clear();
					String str = inputView.getText();
					if (str != null && str.trim().length() > 0 && typeList.items.size() > 0) {
						setState(STAT_SEARCHING);
						Node node = (Node) typeList.getCurrentSub().getData();
						doSearch("1", str, node.id);
					}
				} else if (view.getType() == View.TYPE_IMAGEITEM && status == STATE_LIST)// goto prog info
				{
					Node node = (Node) list.getCurrentSub().getData();
					showLoadPlayUrlProgress();
					handleNodeAction(node);
				}
			}// select ok
			// Recolours the category label after each pointer action, matching the rule in
			// nextCurrentFocus.
			if (typeList.isFocus()) {
				typeLabel.setFontColor(0XFFFFFF);
			} else {
				typeLabel.setFontColor(0);
			}
			return;
		} else {
			System.out.println("SearchScene: e is null");
		}
	}
}
