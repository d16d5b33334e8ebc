/*
 * Sets up the MIDlet: the constructor takes the optional WBSC-Host property into Resource, starts
 * ThreadManager and the Welcome store, then starts the canvas and shows it. loadImages fills
 * Res.imageTable from the names in Res.IMAGEBUFFER and then builds the views from epg.xml on the
 * calling thread. loadChannels fills the "channellist" view from EpgMenu.rootNode and opens the
 * main menu scene. The static helpers use instance and display, so they depend on the constructor
 * having run first.
 */
package com;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import com.bravotix.MainMenuScene;
import com.bravotix.Welcome;
import com.image.ImageHolder;
import com.image.ImageLoaderManager;
import com.lorritra.TheCanvas;
import com.lorritra.view.item.FormView;
import com.lorritra.view.item.ImageItem;
import com.lorritra.view.item.ImageListView;
import com.lorritra.view.item.TextView;
import com.lorritra.view.item.TitleView;
import com.lorritra.view.until.ViewManager;
import com.model.EpgMenu;
import com.model.Node;
import com.model.Resource;
import com.model.SystemInfo;
import com.thread.ThreadManager;
import com.tools.Tools;
import com.zalroren.Res;

public class WonHot extends MIDlet {
	public static WonHot instance;

	public static Display display;
	public static TheCanvas mainScreen;
	private static Displayable currentScreen;
	public static Welcome dataStore;
	private static MainMenuScene contentView;

	public WonHot() {

		// Set first, because exit, openUrlAndExit and loadImages all reach the MIDlet through this
		// field.
		instance = this;
		display = Display.getDisplay(this);
		// The platform server's host:port comes from the JAD, which points it at this machine.
		String host = getAppProperty("WBSC-Host");
		if (host != null) {
			Resource.WBSC_MOBILE_HOST = host;
		}

		ThreadManager.start();

		// Welcome.start loads the images and, through loadImages, the views layout before it
		// sends the login request, whose reply already uses the "foot" and "time" views.
		dataStore = new Welcome();
		dataStore.start();
		contentView = new MainMenuScene();

		mainScreen = new TheCanvas();
		mainScreen.startCanvas();
		currentScreen = mainScreen;
		show(mainScreen);

	}

	protected void destroyApp(boolean arg0) {
	}

	public void pauseApp() {
	}

	protected void startApp() {
	}

	public static void show(Displayable d) {
		currentScreen = d;
		display.setCurrent(currentScreen);
	}

	// 退出应用的方法
	public static void exit() {
		// The MIDlet is marked destroyed before destroyApp runs, and any exception is swallowed so
		// that exit never throws.
		try {
			((MIDlet) instance).notifyDestroyed();
			instance.destroyApp(true);
		} catch (Exception e) {
		}
	}

	// 加载图片
	public static void loadImages() {
		for (int i = 0; i < Res.IMAGEBUFFER.length; i++) {
			// The trimmed name serves as both file name and table key; for example, " bg" loads
			// "/" + imgPath + "bg.png" and is stored under "bg".
			String name = Res.IMAGEBUFFER[i].trim();
			Image image = null;
			String imageName = new StringBuffer("/").append(Res.imgPath).append(name).append(".png").toString();
			image = Tools.createImage(imageName);
			// A Hashtable takes no null, so a picture that is missing is left out.
			if (image != null) {
				Res.imageTable.put(name, image);
			}
		}
		// The views layout lies beside the pictures, under the same skin prefix.
		new RefreshTask(instance, (byte) 1).run();
	}

	/**
	 * Does nothing to the carousel when EpgMenu.rootNode is null, but still shows contentView.
	 */
	public final void loadChannels() {
		Node product = EpgMenu.rootNode;
		if (product != null) {
			// The layout built in loadImages must define a view named "channellist", since it is
			// used here without a check.
			ImageListView view = (ImageListView) ViewManager.getViewByName("channellist");
			view.setFocus(true);
			// Null children are skipped but still take an index, so the detail area is filled only
			// if the child at index 0 exists.
			for (int i = 0; i < product.getNodeNum(); i++) {
				Node channel = product.getNodeAt(i);
				if (channel != null) {
					// The first channel supplies the title and description shown beside the list.
					if (i == 0) {
						TitleView titleLabel = (TitleView) ViewManager.getViewByName("epgtitle");
						if (titleLabel != null) {
							titleLabel.setLabel(channel.name);
						}

						TextView discText = (TextView) ViewManager.getViewByName("discText");
						if (discText != null) {
							discText.setText(channel.desc);
						}
					}

					ImageItem imageItem = new ImageItem();
					imageItem.setShowDesCribe(false);
					imageItem.setId(channel.id);
					imageItem.setName(channel.name);
					imageItem.setDeskCribe(channel.desc);
					System.out.println(new StringBuffer().append("icon: ").append(channel.icon).toString());

					// The icon URL is used as the key in the image cache.
					String icon = channel.icon;
					if (Res.imageTable.containsKey(icon)) {
						imageItem.setImg(icon);
						if (i == 0) {
							FormView disc = (FormView) ViewManager.getViewByName("discImg");
							disc.setImg(imageItem.getImg());
						}
					} else {
						// 图标尚未缓存时先显示默认图,再异步加载
						imageItem.setImg("unicom");
						ImageHolder loader = new ImageHolder();
						loader.url = icon;
						imageItem.sanxingSelectedIndex = i;
						FormView disc = (FormView) ViewManager.getViewByName("discImg");
						imageItem.addAttachImageView(disc);
						loader.addListenner(imageItem);
						ImageLoaderManager.add(loader);
					}

					// For the first channel, discImg shows whatever the item now holds, which is
					// the "unicom" placeholder when the icon was not cached.
					if (i == 0) {
						FormView disc = (FormView) ViewManager.getViewByName("discImg");
						if ((disc != null) && (imageItem.getImg() != null)) {
							disc.setImg(imageItem.getImg());
						}
					}

					// Channel items carry their Node as data, while the two fixed entries below
					// carry a String key instead.
					imageItem.setData(channel);
					view.addItem(imageItem);
				}
			}

			{
				String userSpace = "userSpace";
				ImageItem imageItem = new ImageItem();
				imageItem.setImg(userSpace);
				imageItem.setShowDesCribe(false);
				imageItem.setData(userSpace);
				imageItem.setName("个人空间");
				imageItem.setDeskCribe("您可以更改您个人喜好和收藏");
				view.addItem(imageItem);
			}

			{
				String userSpace = "search";
				ImageItem imageItem = new ImageItem();
				imageItem.setImg(userSpace);
				imageItem.setShowDesCribe(false);
				imageItem.setData(userSpace);
				imageItem.setName("节目搜索");
				imageItem.setDeskCribe("您可以输入关键字搜索您感兴趣的节目");
				view.addItem(imageItem);
			}

		}
		// Covers the case where contentView is still unset when this runs.
		if (contentView == null) {
			contentView = new MainMenuScene();
		}
		contentView.open();
	}

	// 打开平台URL,并退出应用
	public static void openUrlAndExit() {
		try {
			SystemInfo config = SystemInfo.initSystemInfo();
			// A null or blank update URL skips the platform request, but the app still exits.
			if ((config.updateurl != null) && (config.updateurl.trim().length() > 0)) {
				String url = config.updateurl;
				((MIDlet) instance).platformRequest(url);
			}
			// The app waits one second after the platform request before it exits; if anything
			// throws, it exits at once.
			Thread.sleep(1000);
			exit();
		} catch (Exception e) {
			e.printStackTrace();
			exit();
		}
	}
}
