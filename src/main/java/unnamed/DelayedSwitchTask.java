package unnamed;

/**
 * Shows a tip on the channel scene for three seconds, then clears it.
 */
final class DelayedSwitchTask implements Runnable {
	private ChannelScene owner;
	private final String[] args;
	DelayedSwitchTask(ChannelScene owner, String[] args) {
		this.owner = owner;
		this.args = args;
	}
	
	public final void run() {
		// Needs at least two args. This task blocks its own thread for the three-second display.
		ChannelScene.getBody(this.owner).tip = MainCanvas2.createUserInfoTip(ChannelScene.getBody(this.owner), this.args[1]);
		
		try {
			Thread.sleep(3000L);
		} catch (Exception ignored) {
		}
		
		ChannelScene.getBody(this.owner).tip.refresh();
	}
}
