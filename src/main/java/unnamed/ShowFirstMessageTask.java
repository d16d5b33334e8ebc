/*
 * Shows messages[0] as an unfilled tip popup on the product screen's main panel, keeps the running
 * thread asleep for three seconds, then refreshes the popup.
 */
package unnamed;

final class ShowFirstMessageTask implements Runnable {

	private ProductScreen owner;

	private final String[] messages;

	ShowFirstMessageTask(final ProductScreen scene, String[] msgs) {
		this.owner = scene;
		this.messages = msgs;
	}

	public final void run() {
		ProductScreen.getMainPanel(owner).popup = MainCanvas2.createUserInfoTip(
			ProductScreen.getMainPanel(owner), messages[0]);
		ProductScreen.getMainPanel(owner).popup.setFilled(false);
		try {
			Thread.sleep(3000);
		}catch (Exception e) {}
		ProductScreen.getMainPanel(owner).popup.refresh();
	}

}
