/*
 * Shows a popup saying the phone number or content is empty on the channel scene's main screen,
 * then calls refresh() three seconds later.
 */
package unnamed;

final class DelayedHintTask implements Runnable {
	private ChannelScene2 owner;
	DelayedHintTask(ChannelScene2 owner) {
		this.owner = owner;
	}
	public final void run() {
		ChannelScene2.getMainScreen(owner).popup = MainCanvas2.createUserInfoTip(ChannelScene2.getMainScreen(owner), "手机号或内容为空");
		try {
			Thread.sleep(3000);
		} catch (Exception e) {}
		ChannelScene2.getMainScreen(owner).popup.refresh();
	}
}
