/*
 * Runs a keyword search screen: the user types a keyword, may pick a category from a list filled
 * from EpgApi.menu, pages through the results and can open any of them. An int state field drives
 * the screen. NORMAL is for input, SEARCHING and SEARCHING2 cover a running first-page or
 * page-change request, RESULT covers listed results, and VIEWING covers an item being opened.
 * startSearch and openItem store request arguments in args (exposed by getArgs), register this
 * scene as NetworkWorker.callback and request a numbered command. handleData lists results or
 * opens a detail scene. Key code -7 cancels a running request or leaves the scene.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SearchScene
implements ViewListener, Scene
{
    private PopupPanel panel;
    private ScrollingLabel titleBar;
    private MenuItem searchCmd;
    private MenuItem backCmd;
    private ProgInfoScene loader;
    private ChannelScene3 fetcher;
    private PopupPanel footer;
    /**
     * Holds the arguments of the latest request: {query Product, page, keyword} after startSearch,
     * or {selected Product} after openItem; it is null until the first request.
     */
    private Object[] args = null;
    private static final int NORMAL = 0;
    private static final int SEARCHING = 1;
    private static final int RESULT = 2;
    private static final int SEARCHING2 = 4;
    private static final int VIEWING = 3;
    /**
     * Holds one of the five constants above; show() and the -6 key reset it to NORMAL, and the
     * state checks in handleEvent and handleLiveEvent decide which keys act.
     */
    private int state = 0;
    private TextInputField keywordInput;
    private PopupPanel confirmButton;
    private Image searchIcon;
    private ListView resultList;
    /**
     * Together with searchType, this keeps the last search so the page bar can ask for the
     * previous or next page of the same query.
     */
    private String keyword = "";
    private String searchType = "";
    private ListView typeList;
    private ImageItem typeLabel;
    /**
     * Set by showLoading; setState resets it to null, while show() and handleData only take it off
     * the panel.
     */
    private LoadingIndicator loadingBox;
    public ViewListener preScene;

    public SearchScene()
    {
        // The constructor needs "title", "foot", "optionMenu" and "quit" registered in
        // SceneRegistry; a missing one gives a NullPointerException at its first use below.
        ScrollingLabel title = (ScrollingLabel)SceneRegistry.getScene("title");
        PopupPanel foot = (PopupPanel)SceneRegistry.getScene("foot");
        this.panel = new PopupPanel();
        this.panel.setX(0);
        this.panel.setY(0);
        this.panel.setHeight(240);
        this.panel.setWidth(320);
        this.panel.setImageByName("bg");
        this.panel.setAlignmentFromString("CENTER");
        this.titleBar = new ScrollingLabel();
        this.titleBar = (ScrollingLabel)title.ensure(this.titleBar);
        // The text is set on the registered title widget, from which titleBar was obtained.
        title.setText("\u641c\u7d22\u8282\u76ee");
        this.footer = new PopupPanel();
        this.footer = (PopupPanel)foot.ensure(this.footer);
        this.footer.setFilled(true);
        this.footer.active = false;
        Widget searchTmp = (MenuItem)SceneRegistry.getScene("optionMenu");
        // The re-search command copies the option menu's y and size but sits at x 0, and it stays
        // hidden except while results are listed.
        this.searchCmd = new MenuItem();
        this.searchCmd.setX(0);
        this.searchCmd.setY(searchTmp.getY());
        this.searchCmd.setHeight(searchTmp.getHeight2());
        this.searchCmd.setWidth(searchTmp.getWidth2());
        this.searchCmd.setVisible(false);
        this.searchCmd.setDirection(0);
        this.searchCmd.setText("\u91cd  \u641c");
        this.searchCmd.setFilled(false);
        this.searchCmd.setForeColor(0xFFFFFF);
        this.panel.addChild(this.searchCmd);
        Widget backTmp = (MenuItem)SceneRegistry.getScene("quit");
        this.backCmd = new MenuItem();
        this.backCmd.setX(backTmp.getX());
        this.backCmd.setY(backTmp.getY());
        this.backCmd.setHeight(backTmp.getHeight2());
        this.backCmd.setWidth(backTmp.getWidth2());
        this.backCmd.setVisible(true);
        this.backCmd.setDirection(1);
        this.backCmd.setText("\u8fd4  \u56de");
        this.backCmd.setFilled(false);
        this.backCmd.setForeColor(0xFFFFFF);
        this.panel.setFocusChild(this.backCmd);
        this.keywordInput = new TextInputField(20);
        ((Widget)this.keywordInput).setId("input");
        ((Widget)this.keywordInput).setX(5);
        ((Widget)this.keywordInput).setY(this.titleBar.getY() + this.titleBar.getWidth2() + 10);
        ((Widget)this.keywordInput).setHeight(200);
        ((Widget)this.keywordInput).setWidth(24);
        ((Widget)this.keywordInput).setForeColor(0);
        ((Widget)this.keywordInput).setBackColor(0xFFFFFF);
        this.confirmButton = new PopupPanel();
        this.confirmButton.setId("confirm");
        this.searchIcon = ResourceTools.loadImage("/tosearch.png");
        this.confirmButton.setImage(this.searchIcon);
        this.confirmButton.setAlignmentFromString("CENTER");
        this.confirmButton.setHeight(this.confirmButton.getImage().getWidth());
        this.confirmButton.setWidth(this.confirmButton.getImage().getHeight());
        this.confirmButton.setX(5);
        // Widgets stack downward, each y being the previous widget's y plus its getWidth2() plus a
        // gap: a title at 0 reporting 30 puts the input at 40, and an input reporting 24 puts this
        // button at 69.
        this.confirmButton.setY(((Widget)this.keywordInput).getY() + ((Widget)this.keywordInput).getWidth2() + 5);
        this.confirmButton.markHighlighted(true);
        this.resultList = new ListView();
        this.resultList.setId("list");
        this.resultList.setX(3);
        // Results start 8 below the confirm button, e.g. 69 + 30 + 8 = 107 if the button reports
        // 30.
        this.resultList.setY(this.confirmButton.getY() + this.confirmButton.getWidth2() + 8);
        this.resultList.setHeight(240 - 3);
        // The width fills what remains of 320 after the list's y, the footer's getWidth2() and 2
        // pixels: y 107 with a footer reporting 30 gives 181.
        this.resultList.setWidth(320 - this.resultList.getY() - this.footer.getWidth2() - 2);
        this.resultList.setSelectMode(0);
        this.resultList.setFilled(false);
        this.panel.setTag(this);
        this.panel.addChild(this.titleBar);
        this.panel.addChild(this.footer);
        this.panel.addChild((Widget)this.keywordInput);
        this.panel.addChild(this.confirmButton);
        this.panel.addChild(this.resultList);
        ((Widget)this.keywordInput).setSelected(true);
        // Focus starts on the keyword input, the same target that show() restores.
        this.panel.setFocusChild((Widget)this.keywordInput);
        this.typeLabel = new ImageItem();
        this.typeLabel.setText("\u5206\u7c7b\u641c\u7d22\uff1a");
        this.typeLabel.setX(5);
        // The category label shares the result list's y; handleData hides the label and category
        // list when results arrive, and the -6 key or show() brings them back.
        this.typeLabel.setY(this.confirmButton.getY() + this.confirmButton.getWidth2() + 8);
        this.typeLabel.setHeight(50);
        this.typeLabel.setWidth(Resources.defaultFont.getHeight());
        this.typeLabel.setForeColor(0);
        this.panel.addChild((Widget)this.typeLabel);
        this.typeList = new ListView();
        this.typeList.setId("typesearch");
        this.panel.addChild((Widget)this.typeList);
        this.typeList.setX(3);
        // The category list sits 1 pixel below the label's reported extent.
        this.typeList.setY(this.typeLabel.getY() + this.typeLabel.getWidth2() + 1);
        this.typeList.setWidth(320 - this.typeList.getY() - this.footer.getWidth2() - 2);
        this.typeList.setHeight(240 - 3);
        this.typeList.setSelectMode(0);
        this.typeList.setFilled(false);
        this.typeList.setWrapAround(true);
    }

    public final void show()
    {
        // A loading indicator left from an earlier request is stopped and removed before the panel
        // is reused.
        if(this.loadingBox != null)
        {
            this.loadingBox.stop();
            this.loadingBox.refresh();
            this.panel.removeChild((Widget)this.loadingBox);
        }
        if(this.panel != null)
        {
            this.panel.setEnabled(true);
            // This entry path registers the scene as NetworkWorker.callback again, as setState and
            // each request also do.
            NetworkWorker.callback = this;
            this.panel.setX(0);
            // The panel opens with a horizontal offset of 240 at x 0; leaving for a MainCanvas2
            // reverses this with offset 0 and x 240 before close().
            this.panel.setOffsetX(240);
            this.panel.setOffsetY(0);
            this.panel.open();
            this.panel.setTag(this);
            this.backCmd.setText("\u8fd4  \u56de");
            LayerManager.addLayer(this.panel);
            MainCanvas.setCurrentLayer(this.panel);
            this.searchCmd.setVisible(false);
            if(this.resultList != null)
            {
                // Each show() discards old results and the page bar, so the screen restarts in
                // NORMAL with the category list.
                this.resultList.children.removeAllElements();
                this.resultList.setOverlay(((PageBar)(null)));
            }
            if(this.keywordInput != null)
            {
                ((Widget)this.keywordInput).setSelected(true);
                this.panel.setFocusChild((Widget)this.keywordInput);
            }
            this.state = NORMAL;
            this.typeList.setVisible(true);
            this.typeLabel.setVisible(true);
            // fill the type list with the entries of the menu
            this.typeList.children.removeAllElements();
            this.typeList.setAlignment((byte)1);
            // The list is rebuilt from scratch on each show(), with one item per EpgApi.menu
            // child. Each item is tagged with its Product so a search can read the category from
            // the tag's imageUrl. Every child must be a Product, or the cast fails.
            for(int i = 0; i < EpgApi.menu.children.size(); i++)
            {
                Product tag = (Product)EpgApi.menu.getChild(i);
                ImageTextItem textItem = new ImageTextItem();
                textItem.setText(tag.name);
                textItem.showBackgroundImage(true);
                textItem.hideIcon(false);
                textItem.setTag(tag);
                textItem.editable = false;
                this.typeList.addItem(textItem);
            }
            this.typeList.setVisible(true);
        }
        // The result list stays inactive until handleData lists results.
        this.resultList.active = false;
    }

    /**
     * Used by the -7 cancel paths: it sets the state and re-enables the panel that showLoading
     * disabled. It also removes and forgets the loading indicator and restores the right command
     * label that showLoading replaced.
     */
    private void setState(int newState)
    {
        this.state = newState;
        this.panel.setEnabled(true);
        if(this.loadingBox != null)
        {
            this.loadingBox.stop();
            this.loadingBox.refresh();
            this.panel.removeChild((Widget)this.loadingBox);
        }
        Widget right = this.panel.getRightCommand();
        right.setFilled(false);
        right.setText("\u8fd4  \u56de");
        right.setVisible(true);
        NetworkWorker.callback = this;
        MainCanvas.setCurrentLayer(this.panel);
        this.panel.setTag(this);
        this.loadingBox = null;
    }

    /**
     * Keys act by state and focus. In NORMAL, codes 6 and 1 move focus, and code 8 acts on the
     * focused child. -7 cancels or leaves, and -6 in RESULT resets for a fresh search. Codes 2 and
     * 5 on a page bar change the page; handleLiveEvent forwards page-bar events here.
     */
    public final void handleEvent(InputEvent e)
    {
        if(e != null)
        {
            System.out.println(e.toString());
            Widget view = e.getView();
            System.out.println(new StringBuffer().append("ViewEvent.view").append(view.getId()).append(view.getKind()).toString());
            Object userData = e.getData();

            int code = e.getKeyCode();
            // move the focus between the input, the confirm button and the type list
            if(this.state == NORMAL && (code == 6 || code == 1))
            {
                // Code 6 moves focus forward from input to confirm button to category list and
                // back to the input; every candidate is deselected first, so only the new target
                // shows as selected.
                if(code == 6)
                {
                    ((Widget)this.keywordInput).setSelected(false);
                    this.confirmButton.setSelected(false);
                    this.typeList.setSelected(false);
                    this.resultList.setSelected(false);
                    System.out.println(new StringBuffer().append("id=").append(this.panel.getDefaultChild().getId()).toString());
                    if(this.panel.getDefaultChild().getId().equals(((Widget)this.keywordInput).getId()))
                    {
                        this.panel.setFocusChild(this.confirmButton);
                        this.confirmButton.setSelected(true);
                    } else
                    if(this.panel.getDefaultChild().getId().equals(this.confirmButton.getId()))
                    {
                        this.typeList.setSelected(true);
                        this.panel.setFocusChild(this.typeList);
                        System.out.println(new StringBuffer().append("id=").append(this.panel.getDefaultChild().getId()).toString());
                    } else
                    {
                        ((Widget)this.keywordInput).setSelected(true);
                        this.panel.setFocusChild((Widget)this.keywordInput);
                    }
                } else
                if(code == 1)
                {
                    ((Widget)this.keywordInput).setSelected(false);
                    this.confirmButton.setSelected(false);
                    this.typeList.setSelected(false);
                    // Code 1 goes the opposite way: input to category list, category list to
                    // confirm button, confirm button to input.
                    if(this.panel.getDefaultChild().getId().equals(((Widget)this.keywordInput).getId()))
                    {
                        this.typeList.setSelected(true);
                        this.panel.setFocusChild(this.typeList);
                        // Entering the list from the input selects its last item. i is the last
                        // index, and j is size minus visibleCount, floored at 0. For example, 10
                        // items with visibleCount 4 give (9, 6), and 3 items give (2, 0).
                        int i = this.typeList.children.size() - 1;
                        int j;
                        if((j = this.typeList.children.size() - this.typeList.visibleCount) < 0)
                            j = 0;
                        this.typeList.setSelectedIndex(i, j);
                        this.typeList.layoutItems();
                        this.typeList.ensureVisible();
                    } else
                    if(this.panel.getDefaultChild().getId().equals(this.confirmButton.getId()))
                    {
                        ((Widget)this.keywordInput).setSelected(true);
                        this.panel.setFocusChild((Widget)this.keywordInput);
                    } else
                    {
                        this.confirmButton.setSelected(true);
                        this.panel.setFocusChild(this.confirmButton);
                    }
                }
                // The category label turns white while its list is selected and black otherwise;
                // the same rule ends handleLiveEvent.
                if(this.typeList.isSelected())
                {
                    this.typeLabel.setForeColor(0xFFFFFF);
                    return;
                }
                this.typeLabel.setForeColor(0);
                return;
            }
            // Code 8 acts on the panel's focused child, matched by id. The input opens a text box
            // holding its current text. The confirm button searches page 1 with no category, and
            // the category list searches within the selected category. A listed result is opened.
            if(code == 8)
            {
                if(this.panel.getDefaultChild().getId().equals(((Widget)this.keywordInput).getId()))
                {
                    this.keywordInput.showTextBox("\u8f93\u5165\u5173\u952e\u5b57", this.keywordInput.getText4(), 0);
                    return;
                }
                if(this.panel.getDefaultChild().getId().equals(this.confirmButton.getId()))
                {
                    this.keywordInput.refresh();
                    String name = this.keywordInput.getText4();
                    // The keyword is stored even when blank, but a search starts only for text
                    // that is non-blank after trimming.
                    this.keyword = name;
                    if(name != null && name.trim().length() > 0)
                    {
                        this.state = SEARCHING;
                        startSearch("1", name, "");
                    }
                    return;
                }
                if(this.panel.getDefaultChild().getId().equals(this.typeList.getId()))
                {
                    this.keywordInput.refresh();
                    String name;
                    // This needs a non-blank keyword and at least one category; the category
                    // passed is the imageUrl of the selected item's Product.
                    if((name = this.keywordInput.getText4()) != null && name.trim().length() > 0 && this.typeList.children.size() > 0)
                    {
                        this.state = SEARCHING;
                        startSearch("1", name, ((Product)this.typeList.getDefaultChild().getTag()).imageUrl);
                    }
                    return;
                }
                if(this.panel.getDefaultChild().getId().equals(this.resultList.getId()) && this.state == RESULT)
                {
                    // The loading indicator is shown before openItem, which moves the state to
                    // VIEWING so that -7 can cancel back to RESULT.
                    Product product = ((Product)this.resultList.getDefaultChild().getTag());
                    this.showLoading();
                    this.openItem(product);
                }
            }
            // With -7, a running search or page change is cancelled back to NORMAL with the
            // category list visible, and an opening item is cancelled back to RESULT. In NORMAL
            // and RESULT, the key falls through to leaving the scene below.
            if(code == -7)
            {
                if(this.state == SEARCHING || this.state == SEARCHING2)
                {
                    NetworkWorker.setCancelled(true);
                    setState(NORMAL);
                    this.typeLabel.setVisible(true);
                    this.typeList.setVisible(true);
                    return;
                }
                if(this.state == VIEWING)
                {
                    NetworkWorker.setCancelled(true);
                    setState(RESULT);
                    // Here the type list stays hidden because the results are still shown. The
                    // same branch in handleLiveEvent does the same.
                    this.typeLabel.setVisible(false);
                    this.typeList.setVisible(false);
                    this.searchCmd.setVisible(true);
                    this.resultList.setSelected(true);
                    this.panel.setFocusChild(this.resultList);
                    return;
                }
            }
            // In RESULT, -6 throws away the results, empties the keyword and returns to NORMAL
            // with the category list shown.
            if(this.state == RESULT && code == -6)
            {
                this.resultList.children.removeAllElements();
                this.searchCmd.setVisible(false);
                this.panel.setFocusChild((Widget)this.keywordInput);
                ((Widget)this.keywordInput).setSelected(true);
                this.resultList.setSelected(false);
                this.keywordInput.setText6("");
                this.resultList.setOverlay(((PageBar)(null)));
                this.state = NORMAL;
                this.typeList.setVisible(true);
                this.typeLabel.setVisible(true);
                this.resultList.active = false;
                return;
            }
            // preScene is shown first. Only a MainCanvas2 predecessor gets the overlay cleared and
            // this panel slid to x 240, closed and re-added as a layer. With no preScene, -7 does
            // nothing here.
            if(code == -7 && this.preScene != null)
            {
                System.out.println("SearchScene to preScene.show");
                this.preScene.show();
                if(this.preScene instanceof MainCanvas2)
                {
                    MainCanvas.setOverlay(((Widget)(null)));
                    this.panel.setOffsetX(0);
                    this.panel.setOffsetY(0);
                    this.panel.setX(240);
                    this.panel.close();
                    LayerManager.addLayer(this.panel);
                }
                return;
            }
            // A kind 11 view with event data is treated as the PageBar. Code 2 requests the
            // previous page when the current one is above 1, and code 5 requests the next page
            // while below the page count. Both repeat the stored keyword and category; on page 3
            // of 5, code 5 requests "4".
            if(this.state == RESULT && view != null && userData != null && view.getKind() == 11)
            {
                System.out.println("SSearchScene to page !");
                PageBar t = (PageBar)view;
                NetworkWorker.callback = this;
                if(code == 2)
                {
                    if(t.getCurrentPage() > 1)
                    {
                        this.state = SEARCHING2;
                        startSearch("" + (t.getCurrentPage() - 1), this.keyword, this.searchType);
                        NetworkWorker.requestCommand(12);
                        return;
                    }
                } else
                if(code == 5 && t.getCurrentPage() < t.getPageCount())
                {
                    this.state = SEARCHING2;
                    startSearch("" + (t.getCurrentPage() + 1), this.keyword, this.searchType);
                    NetworkWorker.requestCommand(12);
                }
            }
            return;
        }
        System.out.println("ChannelScene: e is null");
    }

    /**
     * Builds the query as a Product whose imageUrl carries the category and whose type is 1,
     * followed by the page string and keyword, all stored in args. For example, startSearch("1",
     * "news", "") yields {Product(imageUrl "", type 1), "1", "news"}. It also keeps the keyword
     * and category for paging, shows the loading indicator and requests command 12.
     */
    private void startSearch(String page, String query, String type)
    {
        Product node = new Product();
        node.imageUrl = type;
        node.type = 1;
        this.keyword = query;
        this.searchType = type;
        this.args = new Object[3];
        this.args[0] = node;
        this.args[1] = page;
        this.args[2] = query;
        showLoading();
        NetworkWorker.callback = this;
        NetworkWorker.requestCommand(12);
    }

    /**
     * Sets VIEWING and stores the chosen Product as the only argument, then picks the command by
     * item type: 0 and 1 request 8, 3 requests 9 and 2 requests 11. Other types send no request.
     */
    private void openItem(Product item)
    {
        this.state = VIEWING;
        this.args = new Object[1];
        this.args[0] = item;
        if(item.type == 0)
        {
            NetworkWorker.callback = this;
            NetworkWorker.requestCommand(8);
            return;
        }
        if(item.type == 1)
        {
            NetworkWorker.callback = this;
            NetworkWorker.requestCommand(8);
            return;
        }
        if(item.type == 3)
        {
            NetworkWorker.callback = this;
            NetworkWorker.requestCommand(9);
            return;
        }
        if(item.type == 2)
        {
            NetworkWorker.callback = this;
            NetworkWorker.requestCommand(11);
        }
    }

    /**
     * Disables the panel and adds a spinning indicator both as a layer and as a panel child, then
     * swaps the right command label for the one shown while loading.
     */
    private void showLoading()
    {
        this.loadingBox = new LoadingIndicator();
        this.panel.setEnabled(false);
        this.loadingBox.setText("\u8F7D\u5165\u4E2D...");
        this.loadingBox.setX(50);
        this.loadingBox.setHeight(140);
        this.loadingBox.setWidth(80);
        // The indicator sits 50 above the 320 edge: an indicator reporting 80 from getWidth2()
        // lands at y 190.
        this.loadingBox.setY(320 - this.loadingBox.getWidth2() - 50);
        // The frames are rotations of the cached "loading1" image, which must already be in
        // Resources.imageCache.
        this.loadingBox.setFrames(ImageUtils.getRotations((Image)Resources.imageCache.get("loading1")));
        this.loadingBox.startLoading(1);
        this.loadingBox.setForeColor(0xFF);
        LayerManager.addLayer(this.loadingBox);
        this.panel.addChild(this.loadingBox);
        this.panel.getRightCommand().setText("\u53D6  \u6D88");
    }

    public final void onEvent(InputEvent e)
    {
    }

    /**
     * Returns the arguments of the latest request, or null before any request.
     */
    public final Object[] getArgs()
    {
        return this.args;
    }

    /**
     * Non-Product data is ignored. A Product first clears the loading indicator and is then routed
     * by type. An empty Product of any type other than 2 to 5 starts a DelayedUpdateTask on a new
     * thread. Types 2 and 5 open a ProgInfoScene, and 3 and 4 open a ChannelScene3. Type 1 with
     * children is listed here, and other types with children are ignored.
     */
    public final void handleData(Object data)
    {
        if(data != null && data instanceof Product)
        {
            if(this.loadingBox != null)
            {
                this.loadingBox.stop();
                this.panel.removeChild((Widget)this.loadingBox);
                this.loadingBox.refresh();
            }
            this.backCmd.setText("\u8fd4  \u56de");
            Product product;
            if((product = (Product)data).children.size() == 0 && product.type != 5 && product.type != 2 && product.type != 4 && product.type != 3)
            {
                new Thread(new DelayedUpdateTask(this)).start();
                return;
            }
            if(product.type == 2 || product.type == 5)
            {
                this.loader = new ProgInfoScene();
                this.loader.preScene = this;
                this.loader.showNode(product);
                this.loader.show();
                return;
            }
            if(product.type == 3 || product.type == 4)
            {
                this.fetcher = new ChannelScene3();
                this.fetcher.setChannel(product);
                this.fetcher.previousScene = this;
                this.fetcher.show();
                return;
            }
            if(product.type == 1)
            {
                if(product != null && product.children.size() > 0)
                {
                    // show the search results in place of the type list
                    this.typeList.setVisible(false);
                    this.typeLabel.setVisible(false);
                    this.resultList.children.removeAllElements();
                    // EpgApi.showPrograms fills the emptied result list; focus and selection then
                    // move to its first entry, and the re-search command appears.
                    EpgApi.showPrograms(product, this.resultList);
                    this.confirmButton.setSelected(false);
                    ((Widget)this.keywordInput).setSelected(false);
                    this.resultList.setSelected(true);
                    this.resultList.focusIndex = 0;
                    this.panel.setFocusChild((Widget)this.resultList);
                    this.panel.setEnabled(true);
                    // RESULT enables paging, opening a result with code 8 and the -6 reset.
                    this.state = RESULT;
                    this.searchCmd.setVisible(true);
                    this.resultList.active = true;
                }
            }
        }
    }

    public final void handleMessage(String message)
    {
    }

    /**
     * Deselects the input, confirm button and result list and clears the focusChildActive flags of
     * the input and button, so handleLiveEvent can then select only the widget the event named.
     */
    private void resetInputs()
    {
        ((Widget)this.keywordInput).setSelected(false);
        this.confirmButton.setSelected(false);
        this.resultList.setSelected(false);
        ((Widget)this.keywordInput).focusChildActive = false;
        this.confirmButton.focusChildActive = false;
    }

    /**
     * Page-bar views go to handleEvent. In NORMAL, a code 8 aimed at the input or confirm button
     * is matched by the event's view rather than the panel's focused child; that widget is focused
     * and acted on. The -7 and -6 handling repeats handleEvent's, except that -7 with no preScene
     * falls through to the label colour update.
     */
    public final void handleLiveEvent(InputEvent e)
    {
        if(e != null)
        {
            System.out.println(e.toString());
            Widget view;
            if((view = e.getView()) != null && view.getKind() == 11)
            {
                handleEvent(e);
                return;
            }
            int keyCode = e.getKeyCode();
            if(this.state == NORMAL && keyCode == 8 && view != null)
            {
                if(view.getId().equals(((Widget)this.keywordInput).getId()))
                {
                    resetInputs();
                    ((Widget)this.keywordInput).setSelected(true);
                    this.panel.setFocusChild((Widget)this.keywordInput);
                    this.keywordInput.showTextBox("\u8F93\u5165\u5173\u952E\u5B57", this.keywordInput.getText4(), 0);
                    return;
                }
                if(view.getId().equals(this.confirmButton.getId()))
                {
                    resetInputs();
                    this.confirmButton.setSelected(true);
                    this.panel.setFocusChild(this.confirmButton);
                    this.keywordInput.refresh();
                    String name = this.keywordInput.getText4();
                    this.keyword = name;
                    if(name != null && name.trim().length() > 0)
                    {
                        this.state = SEARCHING;
                        startSearch("1", this.keyword, "");
                    }
                    return;
                }
            }
            if(keyCode == -7)
            {
                if(this.state == SEARCHING || this.state == SEARCHING2)
                {
                    NetworkWorker.setCancelled(true);
                    setState(NORMAL);
                    this.typeLabel.setVisible(true);
                    this.typeList.setVisible(true);
                    return;
                }
                if(this.state == VIEWING)
                {
                    NetworkWorker.setCancelled(true);
                    setState(RESULT);
                    this.typeLabel.setVisible(false);
                    this.typeList.setVisible(false);
                    this.searchCmd.setVisible(true);
                    this.resultList.setSelected(true);
                    this.panel.setFocusChild(this.resultList);
                    return;
                }
                if(this.preScene != null)
                {
                    System.out.println("SearchScene to preScene.show");
                    this.preScene.show();
                    if(this.preScene instanceof MainCanvas2)
                    {
                        MainCanvas.setOverlay(((Widget)(null)));
                        this.panel.setOffsetX(0);
                        this.panel.setOffsetY(0);
                        this.panel.setX(240);
                        this.panel.close();
                        LayerManager.addLayer(this.panel);
                    }
                    return;
                }
            } else
            {
                if(this.state == RESULT && keyCode == -6)
                {
                    this.resultList.children.removeAllElements();
                    this.searchCmd.setVisible(false);
                    this.panel.setFocusChild((Widget)this.keywordInput);
                    ((Widget)this.keywordInput).setSelected(true);
                    this.resultList.setSelected(false);
                    this.keywordInput.setText6("");
                    this.resultList.setOverlay(((PageBar)(null)));
                    this.state = NORMAL;
                    this.typeList.setVisible(true);
                    this.typeLabel.setVisible(true);
                    this.resultList.active = false;
                    return;
                }
                // Code 8 on a kind 7 view searches within the selected category in NORMAL, under
                // the same checks as the category-list branch of handleEvent, or opens the
                // selected result in RESULT; a null view is ignored.
                if(keyCode == 8)
                {
                    if(view == null)
                    {
                        return;
                    }
                    if(view.getKind() == 7 && this.state == NORMAL)
                    {
                        this.keywordInput.refresh();
                        String text;
                        if((text = this.keywordInput.getText4()) != null && text.trim().length() > 0 && this.typeList.children.size() > 0)
                        {
                            this.state = SEARCHING;
                            startSearch("1", text, ((Product)this.typeList.getDefaultChild().getTag()).imageUrl);
                        }
                    } else
                    if(view.getKind() == 7 && this.state == RESULT)
                    {
                        Product product = ((Product)this.resultList.getDefaultChild().getTag());
                        showLoading();
                        openItem(product);
                    }
                }
            }
            if(this.typeList.isSelected())
            {
                this.typeLabel.setForeColor(0xFFFFFF);
                return;
            }
            this.typeLabel.setForeColor(0);
            return;
        }
        System.out.println("SearchScene: e is null");
    }
}
