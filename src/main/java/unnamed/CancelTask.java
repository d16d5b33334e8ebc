/*
 * Runs as a Runnable: builds a list from the second string of params through
 * HomeCanvas.createList, stores it on the owner's container, makes it invisible, waits three
 * seconds, then hides it.
 */
package unnamed;

class CancelTask implements Runnable {


    private final String[] params;
    private final SubscribeController owner;

    CancelTask(SubscribeController subscribeController, String[] result) {
        this.owner = subscribeController;
        this.params = result;

    }

    public void run() {
        SubscribeController.getContainer(owner).subscribedList =
                HomeCanvas.createList(SubscribeController.getContainer(owner), params[1]);
        SubscribeController.getContainer(owner).subscribedList.setVisible(false);
        try {
            Thread.sleep(3000);
        } catch (Exception e) {

        }
        SubscribeController.getContainer(owner).subscribedList.hide();


    }

}
