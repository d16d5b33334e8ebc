/*
 * Puts a "nothing found" dialog on the search page's form, waits 3 seconds, then dismisses it,
 * reactivates the form and sets the page state to 0.
 */
package unnamed;

class SearchEmptyTask implements Runnable {
    SearchEmptyTask(SearchPage localSearchPage)
    {
        searchPage = localSearchPage;
    }

    public void run()
    {
        SearchPage.getForm(searchPage).dialog = HomeCanvas.buildUserInfoDialog(SearchPage.getForm(searchPage), "没有搜索到您关心的内容");
        try
        {
            Thread.sleep(3000L);
        }
        catch (Exception localException)
        {
        }

        SearchPage.getForm(searchPage).dialog.dismiss();
        SearchPage.getForm(searchPage).setActive(true);
        SearchPage.setState(searchPage, 0);
        
    }

    private final SearchPage searchPage;
}
