/*
 * Shows a tip popup on a widget, replacing a null or blank message with a default failure text,
 * setting left and right labels only when they are non-null, and, when delay is positive, sleeping
 * that long before refreshing the popup.
 */
package unnamed;

final class DialogTask implements Runnable {
	private final String message;
	private final Widget target;
	private final String title;
	private final String subtitle;
	private final long delay;

	DialogTask(String msg, Widget panel, String title, String label, long duration) {
		message = msg;
		target = panel;
		this.title = title;
		subtitle = label;
		delay = duration;
	}

	public final void run() {
		// 默认操作失败的提示语
		String msg = "操作失败";
		if (message != null && message.trim().length() > 0) {
			msg = message;
		}
		target.popup = MainCanvas2.createUserInfoTip(target, msg);

		if (title != null) {
			target.popup.setLeftLabel(title);
		}
		if (subtitle != null) {
			target.popup.setRightLabel(subtitle);
		}
		// 延时后刷新提示
		if (delay > 0) {
			try {
				Thread.sleep(delay);
			} catch (Exception e) {
			}
			target.popup.refresh();
		}
	}
}
