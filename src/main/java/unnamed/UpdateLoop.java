/*
 * While Navigator2.running holds, updates state then view every 500 ms, ignoring exceptions so the
 * loop continues.
 */
package unnamed;

final class UpdateLoop implements Runnable {

    public void run() {
        while (Navigator2.running) {
            try {
                Navigator2.updateState();
                Navigator2.updateView();
                Thread.sleep(500);
            } catch (Exception e) {

            }
        }

    }
}
