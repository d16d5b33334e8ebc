/*
 * Waits two seconds on the running thread, then sends network command 13, even when the sleep is
 * interrupted.
 */
package unnamed;

final class SplashDelayTask implements Runnable {

    SplashDelayTask(ProductScreen scene) {
        super();
    }

    public final void run() {
        try {
            // 等待2秒
            Thread.sleep(2000);
        }catch (InterruptedException ex) {
            ex.printStackTrace();
        }

        NetworkWorker.requestCommand(13);
    }

}
