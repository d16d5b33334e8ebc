/*
 * Runs on its own thread to show a popup saying a directory page can't be collected, then calls
 * refresh() three seconds later.
 */
package unnamed;

final class CollectDeniedTask implements Runnable {
	private ProgListScene owner;
	CollectDeniedTask(ProgListScene owner) {
		this.owner = owner;
	}
	public final void run() {
		ProgListScene.getProgList(owner).popup = MainCanvas2.createUserInfoTip(ProgListScene.getProgList(owner), "对不起，无法收藏。本页是目录，只有节目列表、节目和频道可以收藏");
		try {
			Thread.sleep(3000);
		} catch (Exception e) {}
		ProgListScene.getProgList(owner).popup.refresh();
	}
}
