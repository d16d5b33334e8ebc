/*
 * Shows a failure popup on the program list for three seconds, then calls refresh() on it.
 */
package unnamed;

final class OperationFailTask implements Runnable {
	private ProgListScene owner;
	private final String[] messages;
	
	OperationFailTask(ProgListScene owner, String[] messages) {
		this.owner = owner;
		this.messages = messages;
	}
	
	public final void run() {
		// The reply text in messages[1] is used only when non-blank; null or whitespace such as "
		// " trims to length 0 and keeps the generic failure text.
		String popupText = "操作失败";
		if(messages[1]!=null && messages[1].trim().length()>0)
			popupText = messages[1];
		ProgListScene.getProgList(owner).popup = MainCanvas2.createUserInfoTip(ProgListScene.getProgList(owner), popupText);
		try {
			Thread.sleep(3000);
		} catch (Exception e) {}
		ProgListScene.getProgList(owner).popup.refresh();
	}
}
