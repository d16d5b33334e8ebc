/*
 * Counts reset calls and refreshes the download list, keeping its scroll position, once per 100
 * calls, on calls 99, 199, 299 and so on.
 */
package unnamed;

final class TickTimer implements Toggleable {

    private boolean enabled;

    private int tickCount;

    private DownloadManager2 target;

    public TickTimer(DownloadManager2 panel) {
        super();
        target = panel;
        this.enabled = true;
    }

    public final boolean isOn() {
        return enabled;
    }

    public final void setOn(boolean goOn) {
    }

    public final void reset() {
        tickCount++;
        // 每100次刷新一次列表
        if (tickCount % 100 == 99) {
            target.refreshListKeepScroll();
        }
    }

}
