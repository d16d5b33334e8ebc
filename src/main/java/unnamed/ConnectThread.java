/*
 * Runs on its own thread to start playback for a player screen that is still the current layer. It
 * flags the screen as connecting while startPlayback runs, then closes the player with a message
 * on failure or starts its volume task on success.
 */
package unnamed;

/**
 * Starts playback in the background and reports failure or success to the player screen.
 */
final class ConnectThread extends Thread {
	private MediaPlayerScreen task;
	ConnectThread(MediaPlayerScreen task) {
		this.task = task;
	}
	
	public final void run() {
		// Nothing happens if the user has already left the player's main panel before this thread
		// runs.
		if (MainCanvas.getCurrentLayer() != this.task.mainPanel) {
			return;
		}
		
		this.task.connecting = true;
		this.task.backgroundPanel.setVisible(false);
		// The call blocks this thread until playback has started or failed.
		boolean success = this.task.startPlayback();
		TaskScheduler.sleepMs = TaskScheduler.idleDelay;
		this.task.connecting = false;
		
		if (!success) {
			MediaPlayerScreen.closePlayer(this.task, "\u683c\u5f0f\u4e0d\u652f\u6301\u6216\u7f51\u7edc\u8fde\u63a5\u5931\u8d25");
		} else {
			MediaPlayerScreen.startVolumeTask(this.task);
		}
	}
}
