/*
 * Runnable that puts a user-info dialog with a fixed message on the home screen, sleeps three
 * seconds on whichever thread runs it, and then dismisses whatever dialog home holds at that
 * moment through its exit animation.
 */
package unnamed;

class ToastTask implements Runnable {
    private final ContactScreen contactScreen;

    ToastTask(ContactScreen contactscreen) {
        contactScreen = contactscreen;
    }

    public void run() {
        ContactScreen.getHome(contactScreen).dialog = ContactScreen.getHome(this.contactScreen).buildUserInfoDialog( "手机号或内容为空");// 信息
        try {
            Thread.sleep(3000);
        } catch (Exception ex) {
        }
        ContactScreen.getHome(contactScreen).dialog.dismiss();// 消除对话框
    }
}
