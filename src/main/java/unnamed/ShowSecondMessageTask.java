/*
 * Shows messages[1] as an unfilled tip popup on the product screen's main panel, keeps the running
 * thread asleep for three seconds, then refreshes that popup.
 */
package unnamed;

final class ShowSecondMessageTask implements Runnable {

	private ProductScreen owner;

	private final String[] messages;

	ShowSecondMessageTask(final ProductScreen screen, String[] msgs) {
		this.owner = screen;
		this.messages = msgs;
	}

	public final void run() {
		ProductScreen.getMainPanel(owner).popup = MainCanvas2.createUserInfoTip(
			ProductScreen.getMainPanel(owner), messages[1]);
		ProductScreen.getMainPanel(owner).popup.setFilled(false);
		try {
			Thread.sleep(3000);
		}catch (Exception e) {}
		ProductScreen.getMainPanel(owner).popup.refresh();
	}

}
