/*
 * Runs queued Toggleable items on a background thread, calling reset on each every pass while isOn
 * holds, then removing it and calling setOn(true). Passes are sleepMs apart; when the queue is
 * empty after a pass the thread clears running and exits, and a later schedule starts a new
 * thread.
 */
package unnamed;

import java.util.Vector;

public final class TaskScheduler implements Runnable {
    private static Vector tasks = new Vector();
    private static volatile boolean running = true;
    private static boolean started = false;
    public static long idleDelay = 70L;
    public static long sleepMs = 70L;

    public static void schedule(final Toggleable element) {
        synchronized (tasks) {
            tasks.addElement(element);
            if (!running) {
                start3();
            }
        }
    }

    public static void start3() {
        if (TaskScheduler.instance == null) {
            TaskScheduler.instance = new TaskScheduler();
        }
        running = true;
        new Thread(TaskScheduler.instance).start();
    }

    @Override
    public final void run() {
        while (running) {
            // Removing at i shifts the next item into slot i, so it waits for the following pass.
            for (int i = 0; i < tasks.size(); ++i) {
                final Toggleable toggleable;
                if ((toggleable = (Toggleable) tasks.elementAt(i)) != null) {
                    if (toggleable.isOn()) {
                        toggleable.reset();
                    } else {
                        tasks.removeElementAt(i);
                        toggleable.setOn(true);
                    }
                }
            }
            try {
                Thread.sleep(sleepMs);
            } catch (Exception ex) {
            }
            // Checked under the queue lock, so a concurrent schedule either adds first or sees
            // running false and restarts.
            synchronized (tasks) {
                if (tasks.size() <= 0) {
                    running = false;
                    break;
                }
            }
        }
        synchronized (tasks) {
            if (!running) {
                tasks.removeAllElements();
            }
        }
    }

    private static TaskScheduler instance;
}
