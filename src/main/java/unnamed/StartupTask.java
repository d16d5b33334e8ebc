/*
 * Shows the owner's user-info tip built from args[0], blocks this thread for three seconds, then
 * closes it; args needs at least one element.
 */
package unnamed;

final class StartupTask implements Runnable {
    private ProductSelectScreen app;
    private final String[] args;

    StartupTask(ProductSelectScreen app, String[] args) {
        this.app = app;
        this.args = args;
    }

    // 显示提示，3秒后关闭
    public final void run() {
        // 显示用户登录提示
        this.app.owner.tip = MainCanvas2.createUserInfoTip(this.app.owner, this.args[0]);
        this.app.owner.tip.show(false);

        try {
            Thread.sleep(3000);
        } catch (Exception e) {
        }

        this.app.owner.tip.close();
    }
}
