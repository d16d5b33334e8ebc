/*
 * Builds a program-list screen from private copies of template views taken from ViewManager, and
 * fills its list from a Node. Key releases do one of five things: cancel a pending load, ask for
 * the previous or next page, open the selected node, add the current node to favorites, or return
 * to preScene. Before each request the scene stores arguments in parameters, which getParameters
 * exposes, and sets Request.function to itself. setResult then reads status to choose between
 * opening a child scene for the returned node's type and refreshing this list in place. A Progress
 * overlay covers each load until back, show or setResult removes it.
 */
package com.bravotix;

import com.lorritra.TheCanvas;
import com.lorritra.view.View;
import com.lorritra.view.item.ButtonView;
import com.lorritra.view.item.Dialog;
import com.lorritra.view.item.FormView;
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

import javax.microedition.lcdui.Image;

/**
 * 节目单页面，包含返回、选项、节目列表翻页、收藏
 */
public class ProgListScene implements Scene, BaseFunction {
	String titleLabel =  "手机电视";
	private FormView progListView;
	private ListView list;
	private TitleView title;
	private FormView foot;
	private ButtonView leftButton;
	private ButtonView rightButton;
	/**
	 * Gates key handling: while a load or a page turn is pending, only the right soft key is acted
	 * on, as a cancel.
	 */
	private int status = STAT_NODELIST;

	public final static int STAT_NODELIST = 0;//显示节目单
	public final static int STAT_LOADNODELIST = 1;//在加载节目单
	public final static int STAT_LOADPAGE = 3;//在翻页
	
	/**
	 * Layouts used: [node] for opening a node, [node, page number as text, PageNumView] for a page
	 * turn, and [node, "1"] for a favorite.
	 */
	private Object[] parameters = null;//预存参数

	private ChannelSelectScene channelScene;
	private ProgListScene nextProgListScene;
	private ProgInfoScene progInfoScene;
	public Scene preScene;
	/**
	 * The node currently shown; page turns and favorites act on it, and it stays null until
	 * setNodeList receives a non-null node.
	 */
	private Node progListNode;
	/**
	 * Created anew before each load, and set to null again by back.
	 */
	Progress progress;
	
	/**
	 * Each instance builds its own copies of the template views, so nested list screens keep
	 * separate lists, titles and buttons.
	 */
	public ProgListScene() {
		TitleView tv = (TitleView) ViewManager.getViewByName("title");
		FormView fv = (FormView) ViewManager.getViewByName("foot");
		ButtonView leftbv = (ButtonView) ViewManager.getViewByName("optionMenu");
		ButtonView rightbv = (ButtonView) ViewManager.getViewByName("exit");
		
		FormView formView = (FormView) ViewManager.getViewByName("ProgListView");
		progListView = new FormView();
		progListView = (FormView) formView.copytoView(progListView);
		
		ListView lv = (ListView) ViewManager.getViewByName("subchannellist");
		list = new ListView();
		list.setX(lv.getX());
		list.setY(lv.getY());
		list.setWidth(lv.getWidth());
		list.setHeight(lv.getHeight());
		list.setListMode(lv.getListMode());
		list.setColor(lv.getColor());
		list.setFontColor(lv.getFontColor());
		list.setFont(lv.getFont());
		list.setFillBG(lv.getFillBG());
		// The copied form still holds the template list view, so it is swapped for the private
		// list created above.
		progListView.removeItem(lv);
		progListView.addItem(list);
		
		title = new TitleView();
		title = (TitleView)tv.copytoView(title);
		title.setX(tv.getX());
		title.setY(tv.getY());
		title.setWidth(tv.getWidth());
		title.setHeight(tv.getHeight());
		title.setImg(tv.getImg());
		progListView.addItem(title);
		
		foot = new FormView();
		foot = (FormView) fv.copytoView(foot);
		foot.setFillBG(true);
		
		leftButton = new ButtonView();
		leftButton = (ButtonView) leftbv.copytoView(leftButton);
		// Drops menu entries copied from the template, so the option menu holds only what
		// addCommandButton adds.
		leftButton.items.removeAllElements();
		leftButton.setButtonType(ButtonView.BUTTONTYPE_OPTION);
		leftButton.setVisible(true);
		leftButton.setBindKey(ButtonView.BINDKEY_LEFT);
		leftButton.setLabel("选  项");
		progListView.setLeftButton(leftButton);
		
		rightButton = new ButtonView();
		rightButton = (ButtonView) rightbv.copytoView(rightButton);
		rightButton.setVisible(true);
		rightButton.setBindKey(ButtonView.BINDKEY_RIGHT);
		rightButton.setLabel("返  回");
		progListView.setRightButton(rightButton);
		
		progListView.setScene(this);
		progListView.addItem(foot);
		
		// Must follow setLeftButton, because addCommandButton reads the option button back from
		// the form and returns early if it is null.
		addCommandButton();
	}
	
	//用节点内容填充节目列表，并以节点名作为标题
	public void setNodeList(Node node) {
		// A null node leaves the title, the list and progListNode unchanged.
		if(node == null) return;
		
		progListNode = node;
		
		if(node.name != null && node.name.length() > 0)
			title.setLabel(node.name);
		else
			title.setLabel(titleLabel);
		
		list.items.removeAllElements();//每次清空列表
		// Geometry is reset from the template on every fill.
		ListView lv = (ListView) ViewManager.getViewByName("subchannellist");
		list.setHeight(lv.getHeight());
		list.setWidth(lv.getWidth());
		list.setX(lv.getX());
		list.setY(lv.getY());
		EpgMenu.buildListViewByProgs(node, list);
		// Selection always restarts at the first row.
		list.currentIndex = 0;
		list.setFocus(true);
	}
	
	public void show() {
		// Removes any overlay left from an earlier load before the screen is shown again.
		if(progress != null) {
			progress.stop();
			progress.clear();
			progListView.removeItem(progress);
		}
		
		if(progListView != null)
		{
			// Later requests report back to this scene.
			Request.function = this;
			// Target x is 0 and the current x starts at 240, so popout moves the form from 240
			// toward 0, driven by the ThreadManager task.
			progListView.setX(0);
			progListView.setCurrentX(240);
			progListView.setCurrentY(0);
			progListView.popout();
			progListView.setScene(this);
			rightButton.setLabel("返  回");
			ThreadManager.addTask(progListView);
			TheCanvas.setCurrentView(progListView);
			TheCanvas.lastView = null;
			TheCanvas.setFlashView(null);
		}
	}

	/**
	 * 添加选项按钮
	 */
	public void addCommandButton()
	{
		// Returns silently when the form or its option button is missing; otherwise appends six
		// shared menu buttons.
		if(progListView == null)
			return;
		ButtonView option = progListView.getLeftButton();
		if(option == null)
			return;
		ButtonView bv2 = (ButtonView) ViewManager.getViewByName("about");
		option.addItem(bv2);
		ButtonView bv3 = (ButtonView) ViewManager.getViewByName("help");
		option.addItem(bv3);
		ButtonView bv7 = (ButtonView) ViewManager.getViewByName("fileSystem");
		option.addItem(bv7);
		ButtonView bv4 = (ButtonView) ViewManager.getViewByName("buy");
		option.addItem(bv4);
        ButtonView bv5 = (ButtonView) ViewManager.getViewByName("commend");
		option.addItem(bv5);
        ButtonView bv6 = (ButtonView) ViewManager.getViewByName("favoriteCmd");
		option.addItem(bv6);
	}
	
	private void setState(int sta) {
		status = sta;
	}
	
	/**
	 * The caller must assign a new Progress first. With height 80, y is 320 - 80 - 50 = 190. The
	 * option button is hidden and the right button reads as cancel, which ActionKeyReleased
	 * handles as a cancel while loading.
	 */
	public void showLoadNodeListProgress()
	{
		progListView.setPassableKey(false);
		progress.setLabel("载入中...");
		progress.setX(50);
		progress.setWidth(140);
		progress.setHeight(80);
		progress.setY(320 - progress.getHeight() - 50);
		Image img_loading1 = (Image) Res.imageTable.get("loading1");
		Image img_loading2 = (Image) Res.imageTable.get("loading2");
		Image[] img = Until.RollImage(img_loading1, img_loading2);	
		progress.setProgerssImg(img);
		progress.setProgType(Progress.PROGERESSTYPE_CRICLE);
		progress.setFontColor(255);
		ThreadManager.addTask(progress);
		progListView.addItem(progress);
		progListView.getLeftButton().setVisible(false);	
		progListView.getRightButton().setLabel("取  消");
	}
	
	//点击节目单上的某个节点时，按节点类型准备参数并发起请求
	private void handleNodeAction(Node node)	{
		System.out.println("handleNodeAction处理Node:" + node.id + " node.type=" + node.nodeType);
		// Status and parameters are set before the request key, for every node type.
		setState(STAT_LOADNODELIST);
		parameters = new Object[1];
		parameters[0] = node;
		// Directories and program lists both ask for GET_NODE_LIST; channels ask for live data and
		// programs for program info. Any other type gets no request key.
		if(node.nodeType == Node.NODETYPE_DIRECTORY) {
			Request.function = this;
			Request.setKey(Request.GET_NODE_LIST);
		} else if(node.nodeType == Node.NODETYPE_PROGLIST) {
			Request.function = this;
			Request.setKey(Request.GET_NODE_LIST);
		} else if(node.nodeType == Node.NODETYPE_CHANNEL) {
			Request.function = this;
			Request.setKey(Request.GET_LIVEDATA);
		} else if(node.nodeType == Node.NODETYPE_PROG) {
			Request.function = this;
			Request.setKey(Request.GET_PROGINFO);
		}
	}

	public void ActionkeyPressed(ViewEvent e) {
	}

	public void ActionKeyReleased(ViewEvent e) {
		if(e != null)
		{
			System.out.println(e.toString());
			View view = e.getView();
			Object obj = e.getSource();
			System.out.println(obj == null);
			int keyCode = e.getKeyCode();
			
			// While loading, the right soft key interrupts the request, and back restores the idle
			// screen.
			if(status == STAT_LOADNODELIST || status == STAT_LOADPAGE) {
				if(keyCode == ViewEvent.KEY_SOFT_RIGHT) {
					Request.setIntermit(true);
					back();
				}
			} else if(view != null && view.getType() == View.TYPE_PAGENUMBER) {
				// Left goes to the previous page only above page 1, and right goes to the next
				// page only below the total. For example, on page 3 of 5, left requests "2" and
				// right requests "4".
				PageNumView page = (PageNumView) view;
				Request.function = this;
				if(keyCode == ViewEvent.KEY_LEFT) {
					if(page.getCurrentPage() > 1) {
						setState(STAT_LOADPAGE);
						progress = new Progress();
						this.showLoadNodeListProgress();
						parameters = new Object[3];
						parameters[0] = progListNode;
						parameters[1] = new StringBuffer().append(page.getCurrentPage() - 1).toString();
						parameters[2] = page;
						Request.setKey(Request.GET_NODE_LIST);	//请求翻页
					}
				} else if(keyCode == ViewEvent.KEY_RIGHT) {
					if(page.getCurrentPage() < page.getTotalPage()) {
						setState(STAT_LOADPAGE);
						progress = new Progress();
						this.showLoadNodeListProgress();
						parameters = new Object[3];
						parameters[0] = progListNode;
						parameters[1] = new StringBuffer().append(page.getCurrentPage() + 1).toString();
						Request.setKey(Request.GET_NODE_LIST);	//请求翻页
						parameters[2] = page;
					}
				}
				// Page-view events stop here, so they never reach the fire or back handling.
				return;
			} else if(obj != null && keyCode == ViewEvent.KEY_FIRE) {
				if(obj instanceof Node) {
					Node node = (Node) obj;
					progress = new Progress();
					this.showLoadNodeListProgress();
					handleNodeAction(node);
				} else if(obj instanceof ButtonView) {
					ButtonView button = (ButtonView) obj;
					if(button.getId().equals("favoriteCmd")) {
						// Directories cannot be favorited. The tip is shown on its own thread,
						// stays for 3 seconds, then is cleared.
						if(progListNode.nodeType == Node.NODETYPE_DIRECTORY){
							new Thread(new Runnable() {
								public void run() {
									String notice = "对不起，无法收藏。本页是目录，只有节目列表、节目和频道可以收藏";
									Dialog tip = MainMenuScene.createTips(progListView, notice);
									progListView.tips = tip;
									try{Thread.sleep(3000);}catch(Exception e){}
									tip.clear();
								}
							}).start();

						} else {
							parameters = new Object[2];
							parameters[0] = progListNode;
							// The second element "1" is passed along with UPDATE_FAVORITE.
							parameters[1] = "1";	//收藏
							Request.setKey(Request.UPDATE_FAVORITE);	//收藏
						}
					} else {
						// Other menu commands are handed to MainMenuScene with this scene and a
						// fixed promotional message.
						MainMenuScene.handleButtonView(this, button, "联通手机电视好看又好玩，快来注册吧！");
					}
				}
			} else if(keyCode == ViewEvent.KEY_SOFT_RIGHT) {
				// The first right soft press only closes an open option menu; the next press
				// leaves the screen.
				if(leftButton != null && leftButton.isPopup()) {
					leftButton.popin();
					return;
				}
				if(preScene != null) {
					preScene.show();
					
					// When returning to the main menu, the form is set to slide from 0 back to x
					// 240.
					if(preScene instanceof MainMenuScene){
						TheCanvas.setFlashView(null);
						progListView.setCurrentX(0);
						progListView.setCurrentY(0);
						progListView.setX(240);
						progListView.popin();
						ThreadManager.addTask(progListView);
					}
					progListView.clear();
				}
			}
			
		} else {
			System.out.println("ProgListScene: e is null");
		}
	}
	
	public void back() {
		// Runs on cancel. It resets the state, re-enables key passing, removes the overlay,
		// restores both buttons with no image, and reclaims Request.function.
		setState(STAT_NODELIST);
		progListView.setPassableKey(true);
		if(progress != null) {
			progress.stop();
			progress.clear();
			progListView.removeItem(progress);
		}
		
		Image img = null;
		ButtonView option = progListView.getLeftButton();
		ButtonView exit = progListView.getRightButton();
		option.setVisible(true);
		option.setFillBG(false);
		option.setImg(img);
		exit.setFillBG(false);
		exit.setLabel("返  回");
		exit.setVisible(true);
		exit.setImg(img);
		Request.function = this;
		
		// Clearing the reference keeps show from stopping the same overlay again.
		progress = null;
	}

	public void close() {
	}

	/**
	 * Returns the array stored by the most recent action; each new action replaces it.
	 */
	public Object[] getParameters() {
		return parameters;
	}

	public void open() {
	}

	/**
	 * A Node result is handled by status. STAT_LOADNODELIST opens a new child scene for the node
	 * type, with this scene as its preScene. STAT_LOADPAGE refills this list in place. A String[]
	 * result shows a message, and any other object is ignored.
	 */
	public void setResult(Object obj) {
		if(obj != null) {
			if(obj instanceof Node) {
				if(progress != null) {
					progress.stop();
					progListView.removeItem(progress);
					progress.clear();
				}
				
				Node node = (Node) obj;
				if(status == STAT_LOADNODELIST) {
					status = STAT_NODELIST;
					if(node.nodeType == Node.NODETYPE_CHANNEL) {
						System.out.println("progLisScene 得到直播节目表 ...");
						progListView.setPassableKey(true);
						progListView.getLeftButton().setVisible(true);
						channelScene = new ChannelSelectScene();
						channelScene.preScene = this;
						channelScene.setNodeList(node);
						channelScene.show();
					} else if(node.nodeType == Node.NODETYPE_PROGLIST || node.nodeType == Node.NODETYPE_DIRECTORY) {
						System.out.println("progLisScene 再次得到节目列表 ...");
						progListView.setPassableKey(true);
						progListView.getLeftButton().setVisible(true);
						nextProgListScene = new ProgListScene();
						nextProgListScene.preScene = this;
						nextProgListScene.setNodeList(node);
						nextProgListScene.show();
					} else if(node.nodeType == Node.NODETYPE_PROG) {
						System.out.println("progLisScene 得到具体点播节目详情 ...");
						progListView.setPassableKey(true);
						progListView.getLeftButton().setVisible(true);
						progInfoScene = new ProgInfoScene();
						progInfoScene.preScene = this;
						progInfoScene.setNodeList(node);
						progInfoScene.show();
					}
				} else if(status == STAT_LOADPAGE) {
					status = STAT_NODELIST;
					System.out.println("progLisScene 翻页 ...");
					rightButton.setLabel("返  回");
					progListView.setPassableKey(true);
					progListView.getLeftButton().setVisible(true);
					
					progListView.setScene(this);
					TheCanvas.setCurrentView(progListView);
					
					// This is the page view that the page-turn handler stored in the third slot.
					PageNumView pageView =  (PageNumView) parameters[2];
					pageView.setCurrentPage(node.page);
					this.setNodeList(node);
				}
			} else if(obj instanceof String[]) {
				// The second element holds the message; if it is null or blank, the default
				// failure text is shown instead.
				final String result[] = (String[]) obj;
				new Thread(new Runnable() {
					public void run() {
						String notice = "操作失败";
						if(result[1] != null && result[1].trim().length() > 0)
							notice = result[1];
						Dialog tip = MainMenuScene.createTips(progListView, notice);
						progListView.tips = tip;
						try{Thread.sleep(3000);}catch(Exception e){}
						tip.clear();
					}
				}).start();
			}
		}
	}

	public void setStatus(String str) {}

	public void ActionPointReleased(ViewEvent e) {
		// A pointer release is handled exactly like a key release.
		ActionKeyReleased(e);
	}
}
