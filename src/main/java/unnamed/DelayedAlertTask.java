/*
 * Shows messages[1] as an unfilled popup on the product screen's owner, sleeps three seconds on
 * this thread, then calls refresh() on that popup.
 */
package unnamed;

final class DelayedAlertTask implements Runnable {
	private ProductSelectScreen owner;
	private final String[] messages;
	
	DelayedAlertTask(ProductSelectScreen owner, String[] messages) {
		this.owner = owner;
		this.messages = messages;
	}
	
	public final void run() {
		owner.owner.popup = MainCanvas2.createUserInfoTip(owner.owner, messages[1]);
		owner.owner.popup.setFilled(false);
		try {
			Thread.sleep(3000);
		} catch (Exception e) {}
		owner.owner.popup.refresh();
	}
}
