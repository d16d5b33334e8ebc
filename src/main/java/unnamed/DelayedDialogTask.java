/*
 * Runnable that waits three seconds, then queues an AdListener carrying the target's info and
 * bound to the source, but only if the MainScreen still has an ad view and AppData.adList is
 * non-empty.
 */
package unnamed;

/**
 * @description 延迟3秒后,将广告请求加入请求队列
 */
final class DelayedDialogTask implements Runnable {
	private MainScreen dialog;
	private final AdInfo target;
	private final ActionListener2 source;

	DelayedDialogTask(MainScreen dialog, AdInfo target, ActionListener2 source) {
		this.dialog = dialog;
		this.target = target;
		this.source = source;
	}

	public final void run() {
		try {
			// Blocks the running thread; an interrupt or any other exception ends the task quietly
			// without queueing anything.
			Thread.sleep(3000);
			if (MainScreen.getAdView(dialog) != null) {
				if (AppData.adList.size() > 0) {
					AdListener adlistener = new AdListener();
					adlistener.info = target.info;
					adlistener.bind(source);
					RequestQueue.add(adlistener);
				}
			}
		} catch (Exception e) {

		}
	}
}
