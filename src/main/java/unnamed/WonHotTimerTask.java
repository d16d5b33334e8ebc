/*
 * Runs on a java.util.Timer thread and calls loadEpg on the target for action 1 or refresh for
 * action 2; any other action does nothing.
 */
package unnamed;

import java.util.TimerTask;

public class WonHotTimerTask extends TimerTask {

    private final WonHot target;
    private byte action;

    public WonHotTimerTask(WonHot target, byte action) {
        this.target = target;
        this.action = 0;
        this.action = action;
    }

    public void run() {
        switch (action) {
            case 1:
                target.loadEpg();
                break;
            case 2:
                target.refresh();
                break;
        }
    }
}
