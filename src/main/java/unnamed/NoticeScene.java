/*
 * Shows a full-screen list of notices. The constructor builds the root container from registry
 * templates for the title, footer and exit button, and makes this object the root's listener.
 * setItems then adds a ListView with one IconItem per NoticeItem, sized from the already built
 * title and footer. show slides the root in. Key -7 returns to previousScene, and key 8 on a
 * NoticeItem opens it in an InfoDialog.
 */
package unnamed;

import java.util.Vector;

public class NoticeScene implements ScreenListener {
	// bg
	private Container root;
	public ScreenListener previousScene;// 上级菜单场景

	ScrollingLabel titleLabel;
	Container footer;
	private ListView listBox;

	public NoticeScene() {
		this.buildUi();
	}

	public void buildUi() {
		root = new Container();
		root.setX(0);
		root.setY(0);
		root.setWidth(Config.screenWidth);
		root.setHeight(Config.screenHeight);
		root.setName("bg");
		root.setAlign("CENTER");

		ScrollingLabel title_m = (ScrollingLabel) Registry.get("title");
		titleLabel = new ScrollingLabel();
		titleLabel = (ScrollingLabel) title_m.applyTo(titleLabel);
		titleLabel.setCaption("系统公告");

		Container foot_m = (Container) Registry.get("foot");
		footer = new Container();
		footer = (Container) foot_m.applyTo(footer);

		Button exitButton = new Button();
		exitButton = (Button) ((Button) Registry.get("exit")).applyTo(exitButton);
		exitButton.setCaption("返  回");

		root.addWidget(titleLabel);
		root.addWidget(footer);
		root.addWidget(exitButton);
		root.setBackButton(exitButton);
		exitButton.setAnchor("RIGHT");

		root.setListener(this);
		root.setActive(true);

	}

	public void setItems(Vector items) {
		listBox = new ListView();
		listBox.setX(2);
		listBox.setWidth(Config.screenWidth - 4);
		// Y sits just below the title, and the height below fills the space down to the footer.
		listBox.setY(titleLabel.getHeight());
		// Example: a 320-pixel screen with a 30-pixel footer and a 25-pixel title gives 320 - 30 -
		// 25 - 2 = 263 pixels of list.
		listBox.setHeight(Config.screenHeight - footer.getHeight()
				- titleLabel.getHeight() - 2);
		listBox.setItemStyle(ListView.STYLE_LIST);
		for (int i = 0; i < items.size(); i++) {
			NoticeItem noticeItem = (NoticeItem) items.elementAt(i);
			IconItem item = new IconItem();
			item.setCaption(noticeItem.title);
			item.bindItem(noticeItem);
			item.setImage(noticeItem.icon);
			listBox.addWidget(item);
		}
		root.addWidget(listBox);
		listBox.setScrollable(true);
		listBox.setEnabled(false);
		root.setFocusTarget(listBox);
	}

	public void onEvent(ViewEvent e) {
		if (e == null)
			return;
		int key = e.getKeyCode();
		// previousScene is used without a null check, so it must be set before key -7 arrives;
		// only a HomeCanvas predecessor gets the slide-out, and any other scene is just shown.
		if (key == -7) {
			if (root != null) {
				previousScene.show();
				if (previousScene instanceof HomeCanvas) {
					root.setTargetX(0);
					root.setTargetY(0);
					root.setX(Config.screenWidth);
					root.setY(0);
					root.close();
					ViewRefresher.addView(root);
				}
			}
		} else if (key == 8) {
			Object target = e.getSource();
			if (target != null && target instanceof NoticeItem) {
				NoticeItem item = (NoticeItem) target;
				InfoDialog dialog = new InfoDialog("系统公告", item.title);
				dialog.listener = this;
				dialog.setIcon(item.icon);
				dialog.show();
			}
		}
	}

	public void onEventDone(ViewEvent e) {
	}

	/**
	 * targetX at the screen width and x at 0 make Container.paint draw the root off to the right,
	 * and its animation steps bring it left into place.
	 */
	public void show() {
		root.setTargetX(Config.screenWidth);
		root.setTargetY(0);
		root.setX(0);
		root.setY(0);
		root.open();

		ViewRefresher.addView(root);
		Cache.remember(root);
	}
}
