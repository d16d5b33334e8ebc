/*
 * Shows a tip on the widget's dialog, using a default message when info is null or blank, sets
 * optional first and second lines, and hides it when delay is positive.
 */
package unnamed;

/**
 * @description 根据返回结果,显示提示
 */
final class ResultTask implements Runnable {
	private final Widget view;
	private final long delay;
	private final String info;
	private final String v1;
	private final String v2;

	ResultTask(String info, Widget view, String v1, String v2, long delay) {
		this.info = info;
		this.view = view;
		this.v1 = v1;
		this.v2 = v2;
		this.delay = delay;
	}

	public final void run() {
		String message = "操作失败";
		if (info != null && info.trim().length() > 0) {
			message = info;
		}
		view.dialog = MainScreen.createUserInfoTip(view, message);
		if (v1 != null) {
			view.dialog.setFirstLine(v1);
		}
		if (v2 != null) {
			view.dialog.setSecondLine(v2);
		}
		if (delay > 0) {
			try {
				// The wait is fixed at 3000 ms whatever delay holds; delay only decides whether
				// the hide happens.
				Thread.sleep(3000);
			} catch (Exception e) {
				
			}
			view.dialog.hide();
		}
	}
}
