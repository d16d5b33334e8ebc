/*
 * Builds a user info dialog on the given widget, using "操作失败" when the message is null or blank
 * and adding the title and detail when they are given. When delay is positive, it closes the
 * dialog after a pause.
 */
package unnamed;

final class DelayedMessageTask implements Runnable {
	
	private final String message;
	private final Widget scene;
	private final String title;
	private final String detail;
	private final long delay;

	DelayedMessageTask(final String message, final Widget scene,
			final String title, final String detail, final long delay) {
		this.message = message;
		this.scene = scene;
		this.title=title;
		this.detail = detail;
		this.delay = delay;
	}

	public void run() {
		String msg = "操作失败";
		if (message != null && message.trim().length() > 0)
			msg = message;

		scene.dialog = HomeCanvas.buildUserInfoDialog(scene, msg);
		if (title != null) {
			this.scene.dialog.setTitle(title);
		}
		if (detail != null) {
			this.scene.dialog.setDetail(detail);
		}

		// Only whether delay is positive is read; the pause itself is always 3000 ms.
		if (this.delay > 0) {
			try {
				Thread.sleep(3000);
			} catch (Exception e) {
			}
			this.scene.dialog.dismiss();
		}
	}
}
