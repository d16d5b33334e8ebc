package com;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.AppConfig;
import unnamed.CarouselView;
import unnamed.EpgApi;
import unnamed.ImageCache2;
import unnamed.ImageItem;
import unnamed.ImageLoader;
import unnamed.LoginScreen;
import unnamed.MainCanvas;
import unnamed.MainCanvas2;
import unnamed.PopupPanel;
import unnamed.Product;
import unnamed.ResourceTools;
import unnamed.Resources;
import unnamed.SceneRegistry;
import unnamed.ScrollingLabel;
import unnamed.TaskScheduler;
import unnamed.WrappedTextView;
import unnamed.Widget;

/**
 * MIDlet entry point; the constructor builds every screen, so startApp, pauseApp and destroyApp
 * have nothing left to do.
 */
public class WonHot extends MIDlet {
	public static WonHot instance;

	public static Display display;
	public static MainCanvas mainScreen;
	private static Displayable currentScreen;
	public static LoginScreen dataStore;
	private static MainCanvas2 contentView;

	public WonHot() {

		instance = this;
		display = Display.getDisplay(this);

		WonHot app = this;
		// The scheduler starts before any screen or timer task is created, so work queued during
		// startup has somewhere to run.
		TaskScheduler.start3();

		dataStore = new LoginScreen();
		dataStore.show2();
		contentView = new MainCanvas2();

		// EPG parsing (type 1) runs on a timer thread with no delay, so the XML is read while the
		// main canvas is being created and shown.
		new Timer().schedule(new RefreshTask(app, (byte) 1), 0);
		mainScreen = new MainCanvas();
		mainScreen.scheduleRepaint();
		currentScreen = mainScreen;
		show(mainScreen);

	}

	protected void destroyApp(boolean arg0) {
	}

	public void pauseApp() {
	}

	protected void startApp() {
	}

	/**
	 * Records the screen before showing it, so currentScreen always matches the last screen passed
	 * here.
	 */
	public static void show(Displayable d) {
		currentScreen = d;
		display.setCurrent(currentScreen);
	}

	// 退出应用的方法
	public static void exit() {
		// Exceptions are swallowed so that exiting never throws back to the caller.
		try {
			((MIDlet) instance).notifyDestroyed();
			instance.destroyApp(true);
		} catch (Exception e) {
		}
	}

	// 加载图片
	public static void loadImages() {
		// Names are trimmed and used as cache keys, so a lookup must use the trimmed name, e.g. "
		// logo" is stored as "logo" from "/logo.png" when the prefix is empty.
		for (int i = 0; i < Resources.imageNames.length; i++) {
			String name = Resources.imageNames[i].trim();
			Image image = null;
			String imageName = new StringBuffer("/").append(Resources.emptyString).append(name).append(".png").toString();
			image = ResourceTools.loadImage(imageName);
			Resources.imageCache.put(name, image);
		}
	}

	/**
	 * Does nothing to the carousel when EpgApi.menu is null, but still shows contentView.
	 */
	public final void loadChannels() {
		Product product = EpgApi.menu;
		if (product != null) {
			CarouselView view = (CarouselView) SceneRegistry.getScene("channellist");
			view.setActive(true);
			for (int i = 0; i < product.children.size(); i++) {
				Product channel = product.getChild(i);
				if (channel != null) {
					// Only the first channel fills the title, description and disc image panels.
					if (i == 0) {
						ScrollingLabel titleLabel = (ScrollingLabel) SceneRegistry.getScene("epgtitle");
						if (titleLabel != null) {
							titleLabel.setText(channel.name);
						}

						WrappedTextView discText = (WrappedTextView) SceneRegistry.getScene("discText");
						if (discText != null) {
							discText.setText4(channel.description);
						}
					}

					ImageItem imageItem = new ImageItem();
					imageItem.enabled2 = false;
					imageItem.setId(channel.imageUrl);
					imageItem.setName(channel.name);
					imageItem.setText3(channel.description);
					System.out.println(new StringBuffer().append("icon: ").append(channel.price).toString());

					// The price field is used as the icon key in the image cache.
					String icon = channel.price;
					if (Resources.imageCache.containsKey(icon)) {
						imageItem.setImageByName(icon);
						if (i == 0) {
							PopupPanel disc = (PopupPanel) SceneRegistry.getScene("discImg");
							disc.setImage(imageItem.getImage());
						}
					} else {
						// 图标尚未缓存时先显示默认图,再异步加载
						imageItem.setImageByName("unicom");
						ImageLoader loader = new ImageLoader();
						loader.url = icon;
						imageItem.groupId = i;
						PopupPanel disc = (PopupPanel) SceneRegistry.getScene("discImg");
						if (imageItem.children3 == null) {
							imageItem.children3 = new Vector();
						}
						imageItem.children3.addElement(disc);
						loader.addListener(imageItem);
						ImageCache2.load(loader);
					}

					if (i == 0) {
						Widget disc = (PopupPanel) SceneRegistry.getScene("discImg");
						if ((disc != null) && (imageItem.getImage() != null)) {
							disc.setImage(imageItem.getImage());
						}
					}

					imageItem.setTag(channel);
					view.addItem(imageItem);
				}
			}

			{
				String userSpace = "userSpace";
				ImageItem imageItem = new ImageItem();
				imageItem.setImageByName(userSpace);
				imageItem.enabled2 = false;
				imageItem.setTag(userSpace);
				imageItem.setName("个人空间");
				imageItem.setText3("您可以更改您个人喜好和收藏");
				view.addItem(imageItem);
			}

			{
				String userSpace = "search";
				ImageItem imageItem = new ImageItem();
				imageItem.setImageByName(userSpace);
				imageItem.enabled2 = false;
				imageItem.setTag(userSpace);
				imageItem.setName("节目搜索");
				imageItem.setText3("您可以输入关键字搜索您感兴趣的节目");
				view.addItem(imageItem);
			}

		}
		// contentView is recreated here only if it has been cleared since the constructor built
		// it.
		if (contentView == null) {
			contentView = new MainCanvas2();
		}
		contentView.show3();
	}

	// 打开平台URL,并退出应用
	public static void openUrlAndExit() {
		try {
			AppConfig config = AppConfig.getInstance();
			if ((config.platformUrl != null) && (config.platformUrl.trim().length() > 0)) {
				String url = config.platformUrl;
				((MIDlet) instance).platformRequest(url);
			}
			// The one-second pause leaves time for the platform request to start before the app
			// exits.
			Thread.sleep(1000);
			exit();
		} catch (Exception e) {
			e.printStackTrace();
			exit();
		}
	}
}
