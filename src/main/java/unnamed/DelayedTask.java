/*
 * Waits three seconds, then, if the owner still has an ad view and AppConfig.itemList is
 * non-empty, asks ImageCache2 to load the URL held in info.title for target; any exception is
 * silently dropped.
 */
package unnamed;

/**
 * 延时加载图片
 */
final class DelayedTask implements Runnable {
	private MainCanvas2 owner;
	private final TextPair info;
	private final PageListener target;

	DelayedTask(MainCanvas2 main, TextPair data, PageListener obj) {
		owner = main;
		info = data;
		target = obj;
	}

	public final void run() {
		try {
			Thread.sleep(3000L);
			AdView panel = MainCanvas2.getAdView(owner);
			if (panel != null && AppConfig.itemList.size() > 0) {
				// 异步加载图片
				AdListener content = new AdListener();
				content.url = info.title;
				content.addListener(target);
				ImageCache2.load(content);
			}
		} catch (Exception e) {
		}


	}
}
