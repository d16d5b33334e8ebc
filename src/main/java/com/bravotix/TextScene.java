/*
 * Shows a titled block of text, to which images can be added with addImageUrl, on a full 240x320
 * form with a back softkey. The right softkey returns to preScene, which the caller must set
 * before that key is pressed, as SubScribeScene does.
 */
package com.bravotix;

import com.lorritra.TheCanvas;
import com.lorritra.view.item.ButtonView;
import com.lorritra.view.item.FormView;
import com.lorritra.view.item.ImageTextView;
import com.lorritra.view.item.TitleView;
import com.lorritra.view.until.ViewEvent;
import com.lorritra.view.until.ViewManager;
import com.zalroren.Res;
import com.thread.ThreadManager;

/**
 * 直接显示 文本信息的场景
 */
public class TextScene implements Scene {

	private FormView formView;
	public Scene preScene;
	ImageTextView content;

	public TextScene(String label, String text) {
		createView(label, text);
	}

	/**
	 * The content area sits 3 px below the title and ends 3 px above the footer. With a 30 px
	 * title and a 32 px footer, it starts at y=33 and its height is 320-33-32-3 = 252.
	 */
	public void createView(String label, String text) {
		formView = new FormView();
		formView.setX(0);
		formView.setY(0);
		formView.setWidth(240);
		formView.setHeight(320);

		TitleView tv = (TitleView) ViewManager.getViewByName("title");
		TitleView title = new TitleView();
		title = (TitleView) tv.copytoView(title);
		title.setLabel(label);

		FormView form = (FormView) ViewManager.getViewByName("foot");
		FormView foot = new FormView();
		foot = (FormView) form.copytoView(foot);

		ButtonView exit = (ButtonView) ViewManager.getViewByName("exit");
		ButtonView back = new ButtonView();
		back = (ButtonView) exit.copytoView(back);
		back.setLabel("返  回");

		content = new ImageTextView();
		content.setX(0);
		content.setY(title.getHeight() + 3);
		content.setWidth(240);
		content.setFont(Res.UIFONT);
		content.setFontColor(0x0);
		content.setHeight(320 - content.getY() - foot.getHeight() - 3);
		content.setText(text);

		formView.addItem(content);
		formView.addItem(title);
		formView.addItem(foot);
		formView.addItem(back);
		formView.setRightButton(back);
		formView.setScene(this);
		formView.setCurrentSub(content);
		content.setFocus(true);
	}

	public void addImageUrl(String imgUrl) {
		content.addImageUrl(imgUrl);
	}

	public void ActionKeyReleased(ViewEvent e) {
		if (e == null)
			return;
		// Shows the previous scene first and clears TheCanvas.lastView. When that scene is the
		// main menu, this form then slides out to x=240.
		if (e.getKeyCode() == ViewEvent.KEY_SOFT_RIGHT && formView != null) { // 回退
			preScene.show();
			TheCanvas.lastView = null;
			TheCanvas.lastView = null;
			//将当前的form view 取消
			if (preScene instanceof MainMenuScene) {
				formView.setCurrentX(0);
				formView.setCurrentY(0);
				formView.setX(240);
				formView.setY(0);
				formView.popin();
				ThreadManager.addTask(formView);
			}
		}
	}

	public void ActionkeyPressed(ViewEvent e) {

	}

	/**
	 * Slides the form in from x=240 to 0 and makes it the canvas's current view.
	 */
	public void show() {
		formView.setCurrentX(240);
		formView.setCurrentY(0);
		formView.setX(0);
		formView.setY(0);
		formView.popout();
		ThreadManager.addTask(formView);
		TheCanvas.setCurrentView(formView);
	}

	public void ActionPointReleased(ViewEvent e) {
		this.ActionKeyReleased(e);
	}

}
