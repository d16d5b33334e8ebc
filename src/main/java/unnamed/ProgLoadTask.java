/*
 * Builds pending arguments from args[1] through HomeCanvas, stores them on the ChannelScene2
 * container, waits three seconds and closes them, without locking the scene.
 */
package unnamed;

class ProgLoadTask implements Runnable {
	private final String[] args;
	private final ChannelScene2 scene;

	ProgLoadTask(ChannelScene2 chc, String[] args) {
		this.scene = chc;
		this.args = args;
	}

	public void run() {
		ChannelScene2.getContainer(scene).pendingArgs = HomeCanvas.buildPendingArgs(ChannelScene2.getContainer(scene), args[1]);
		try {
			Thread.sleep(3000);
		} catch (Exception e) {
		}
		ChannelScene2.getContainer(scene).pendingArgs.close();
	}
}
