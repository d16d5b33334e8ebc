/*
 * Under the scene's lock, builds pending arguments from args[1] through HomeCanvas, stores them on
 * the scene's main panel, waits three seconds, then closes them.
 */
package unnamed;

class ChannelLoadTask implements Runnable {
	private final String[] args;
	private final ChannelScene scene;

	ChannelLoadTask(ChannelScene chc, String[] args) {
		this.scene = chc;
		this.args = args;
	}

	public void run() {
		synchronized (scene) {
			ChannelScene.getMainPanel(scene).pendingArgs = HomeCanvas.buildPendingArgs(ChannelScene.getMainPanel(scene), args[1]);
			try {
				Thread.sleep(3000);
			} catch (Exception e) {
			}
			ChannelScene.getMainPanel(scene).pendingArgs.close();
		}
	}
}
