/*
 * Pops up messages[1] as a tip on the channel scene's root, then refreshes that popup after the
 * running thread sleeps for three seconds.
 */
package unnamed;

final class ShowMessageTask implements Runnable {

	private ChannelScene3 owner;

	private final String[] messages;

	ShowMessageTask(final ChannelScene3 owner, String[] msgs) {
		this.owner = owner;
		this.messages = msgs;
	}

	public final void run() {
		ChannelScene3.getSceneRoot(owner).popup = MainCanvas2.createUserInfoTip(ChannelScene3.getSceneRoot(owner), messages[1]);

		try {
			Thread.sleep(3000);
		}catch (Exception e) {}
		ChannelScene3.getSceneRoot(owner).popup.refresh();
	}

}
