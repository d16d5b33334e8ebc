/*
 * Contract for screens that can be shown and that receive view events and notice of their
 * completion.
 */
package unnamed;

public interface ScreenListener {
	public void show();
	public void onEvent(ViewEvent evt);
	public void onEventDone(ViewEvent evt);
}
