/*
 * Waits 3000 ms, then, if HomeCanvas has an ad view and AppConfig2.programList is not empty, asks
 * ImageCache to load the channel's image for the given listener. Any exception, interruption
 * included, is swallowed.
 */
package unnamed;

class DelayedSubmitTask implements Runnable {
	private final HomeCanvas scene;
	private final NoticeItem channel;
	private final ChangeListener request;

	DelayedSubmitTask(HomeCanvas scene, NoticeItem channel,
			ChangeListener request) {
		this.scene = scene;
		this.channel = channel;
		this.request = request;
	}

	public void run() {
		try {
			Thread.sleep(3000);
			if (HomeCanvas.getAdView(scene) != null
					&& AppConfig2.programList.size() > 0) {
				IconLoader loader = new IconLoader();
				loader.url = channel.url;

				loader.setListener(this.request);
				ImageCache.loadImage(loader);
			}
		} catch (Exception ex) {
		}
	}
}
