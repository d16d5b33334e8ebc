/*
 * While Navigator2.running holds, calls Network.poll every 500 ms once WonHot.epgLoaded is true,
 * swallowing exceptions.
 */
package unnamed;

final class PollLoop implements Runnable {

    public void run() {
        while (Navigator2.running) {
            try {

                if (WonHot.epgLoaded) {
                    Network.poll();
                }
                
                Thread.sleep(500);
            } catch (Exception e) {

            }
        }

    }
}
