/*
 * Builds a full-screen 240×320 notice list from the shared title, footer and exit templates, then
 * fills it with the notices passed to setAfficheList. show slides the form in from the right and
 * makes it the current view. The right soft key returns to preScene, and the fire key opens the
 * selected notice's text and image in a TextScene. Pointer releases go through the same key
 * handler. setAfficheList needs the constructor to have run first, because it places the list
 * between the title and the footer.
 */
package com.bravotix;

import com.lorritra.TheCanvas;
import com.lorritra.view.item.ButtonView;
import com.lorritra.view.item.FormView;
import com.lorritra.view.item.ListItem;
import com.lorritra.view.item.ListView;
import com.lorritra.view.item.TitleView;
import com.lorritra.view.until.ViewEvent;
import com.lorritra.view.until.ViewManager;
import com.model.Affiche;
import com.thread.ThreadManager;

import java.util.Vector;

public class AfficheListScene implements Scene{

	private FormView affiche;
	public Scene preScene; // 父场景
	TitleView title;
	FormView foot;

	private ListView list;
	public AfficheListScene(){
		createAboutView();
	}

	/**
	 * 创建公告列表界面
	 */
	public void createAboutView() {
		affiche = new FormView();
		affiche.setX(0);
		affiche.setY(0);
		affiche.setWidth(240);
		affiche.setHeight(320);
		affiche.setImg("bg");
		affiche.setImgType("CENTER");

		TitleView tv = (TitleView) ViewManager.getViewByName("title");
		title = new TitleView();
		title = (TitleView) tv.copytoView(title);
		title.setLabel("系统公告");

		FormView form = (FormView) ViewManager.getViewByName("foot");
		foot = new FormView();
		foot = (FormView) form.copytoView(foot);

		ButtonView exit = (ButtonView) ViewManager.getViewByName("exit");
		ButtonView back = new ButtonView();
		back = (ButtonView) exit.copytoView(back);
		back.setLabel("返  回");

		affiche.addItem(title);
		affiche.addItem(foot);
		affiche.addItem(back);

		// The same back button is the form's right button and is bound to the RIGHT key, so the
		// soft key and the button both reach ActionKeyReleased.
		affiche.setRightButton(back);
		back.setBindKey("RIGHT");
		affiche.setScene(this);
		affiche.setPassableKey(true);

	}

	public void ActionKeyReleased(ViewEvent e) {
		if(e == null){
			return ;
		}
		if (e.getKeyCode() == ViewEvent.KEY_SOFT_RIGHT) { // 右软键返回
			if (affiche != null){
				// preScene must be set by whoever opens this scene before a right soft key release
				// arrives, or this call throws.
				preScene.show();
				if(preScene instanceof MainMenuScene){
					// Current position 0 with target x 240 makes popin slide the form off to the
					// right; the slide runs only when returning to the main menu.
					affiche.setCurrentX(0);
					affiche.setCurrentY(0);
					affiche.setX(240);
					affiche.setY(0);
					affiche.popin();
					// 动画
					ThreadManager.addTask(affiche);
				}
			}
		} else if(e.getKeyCode() == ViewEvent.KEY_FIRE){ // 选中列表项
			Object obj = e.getSource();
			// Only an Affiche source opens a TextScene; any other source is ignored.
			if(obj != null && obj instanceof Affiche){
				Affiche afc = (Affiche)obj;
				// The TextScene returns here through its preScene.
				TextScene textScene = new TextScene("系统公告",afc.txt);
				textScene.preScene = this;
				textScene.addImageUrl(afc.afficheImgUrl);
				textScene.show();
			}
		}
	}

	public void ActionkeyPressed(ViewEvent obj) {
	}

	public void setAfficheList(Vector vector){
		list = new ListView();
		list.setX(2);
		list.setWidth(236);
		// The list starts right under the title and leaves 2 pixels above the footer, e.g. a title
		// ending at y 30 and a 30-pixel footer give y 30 and height 320-30-30-2 = 258.
		list.setY(title.getY() + title.getHeight());
		list.setHeight(320 - foot.getHeight() - list.getY() - 2);
		list.setListMode(ListView.LISTMODE_UP_DOWN);

		// Every element must be an Affiche, or the cast throws; an empty vector yields an empty
		// list.
		for(int i=0;i<vector.size();i++){
			Affiche tmp_affiche = (Affiche)vector.elementAt(i);
			ListItem listItem = new ListItem();
			listItem.setLabel(tmp_affiche.txt);
			listItem.setData(tmp_affiche);
			listItem.setIconUrl(tmp_affiche.afficheImgUrl);
			list.addItem(listItem);
		}
		affiche.addItem(list);
		list.setFocus(true);
		list.setFillBG(false);
		// Making the list the current sub-view and focusing it lets fire events reach it.
		affiche.setCurrentSub(list);
	}

	/* (non-Javadoc)
	 * @see com.bravotix.Scene#show()
	 */
	public void show() {
		// Starting at x 240 with target 0 makes popout slide the form in from the right edge.
		affiche.setCurrentX(240);
		affiche.setCurrentY(0);
		affiche.setX(0);
		affiche.setY(0);
		affiche.popout();
		ThreadManager.addTask(affiche); // 动画
		TheCanvas.setCurrentView(affiche);
	}

	/* (non-Javadoc)
	 * @see com.bravotix.Scene#ActionPointReleased(com.lorritra.view.until.ViewEvent)
	 */
	public void ActionPointReleased(ViewEvent e) {
		ActionKeyReleased(e);
	}

}
