/*
 * Shows a no-results tip on the owning search scene's form, then after a pause restores the form
 * and resets the scene.
 */
package unnamed;

final class DelayedUpdateTask implements Runnable {
    private SearchScene owner;

    DelayedUpdateTask(SearchScene parent) {
        super();
        this.owner = parent;
    }

    public final void run() {
        SearchScene.getForm(owner).popup = MainCanvas2
                .createUserInfoTip(SearchScene.getForm(owner), "没有搜索到您关心的内容");
        try {
            // Blocks the running thread for 3000 ms; an interruption only ends the wait early.
            Thread.sleep(3000);
        } catch (Exception e) {
            // Nothing.
        }
        SearchScene.getForm(owner).popup.refresh();
        SearchScene.getForm(owner).setEnabled(true);
        SearchScene.resetState(owner, 0);
    }
}
