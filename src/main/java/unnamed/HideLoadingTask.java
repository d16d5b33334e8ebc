/*
 * Runnable that, when run, tells its LoadingCanvas to enter the channel scene.
 */
package unnamed;

class HideLoadingTask implements Runnable {
    private final LoadingCanvas owner;

    HideLoadingTask(LoadingCanvas owner) {
        this.owner = owner;
    }

    public void run() {
        owner.enterChannelScene();
    }
}
