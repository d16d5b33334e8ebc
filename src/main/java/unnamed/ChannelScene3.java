/*
 * Builds a fixed-layout screen for one channel node and dispatches its key and network events. The
 * constructor assembles a PopupPanel tree from shared widgets taken from SceneRegistry.
 * showChannel fills the title and ticker from a Product and forwards it to a companion
 * ChannelScene, and show puts the panel on the canvas. Choosing play shows a loading overlay, sets
 * state to 1 and asks NetworkWorker for command 10; handleData then opens a MediaPlayerScreen, a
 * ProductSelectScreen or a timed message. NetworkWorker.callback is a static slot that this scene
 * reclaims whenever it shows or starts a request, and getArgs hands out sceneParams, which are
 * filled before each request.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ChannelScene3 implements ViewListener, Scene {
    private PopupPanel sceneRoot;
    private ScrollingLabel titleLabel;
    private ImageItem tvButton;
    private MenuItem toVideoButton;
    private MenuItem liveInfoButton;
    private ListView listView;
    private MenuItem optionMenu;
    private MenuItem exitButton;
    private PopupPanel footer;
    /**
     * Scene that the back key returns to; when it is a MainCanvas2, this panel is also moved to X
     * 240, closed and rescheduled.
     */
    public ViewListener previousScene;
    /**
     * Arguments for the pending request, returned by getArgs: index 0 is a Product, and for the
     * favourite command index 1 holds "1". Null until the first request.
     */
    private Object[] sceneParams = null;
    /**
     * Partial copy of the node given to showChannel. Live play and favourite requests use this
     * copy, not the caller's node.
     */
    private Product currentNode;
    /**
     * 0 when idle, 1 while a request started here is pending. In state 1, the non-dialog key paths
     * react only to key code -7, which cancels the request.
     */
    private int state = 0;
    private MediaPlayerScreen playPlanner;
    /**
     * Companion scene that receives the same node in showChannel and is shown for the info button.
     * It also serves as the media player's callback.
     */
    private ChannelScene channelLoader;
    private ScrollingText ticker;
    /**
     * Unfilled outline panel that is moved and resized over whichever of the two buttons has
     * focus.
     */
    private PopupPanel highlight;
    private LoadingIndicator loadingBar;
    /**
     * 0 means the play button, 1 the info button; the modulo in handleEvent keeps it in that
     * range.
     */
    private int focusIndex = 0;

    /**
     * Builds the widget tree once. Positions are computed against 240 on X and 320 on Y, the same
     * values given to setHeight and setWidth of the root panel.
     */
    public ChannelScene3() {
        // Templates fetched by name; each one is merged into a fresh widget below, and the merge
        // result replaces that widget.
        Widget titleWidget = (ScrollingLabel) SceneRegistry.getScene("title");
        Widget footerWidget = (PopupPanel) SceneRegistry.getScene("foot");
        Widget optionMenuWidget = (MenuItem) SceneRegistry.getScene("optionMenu");
        Widget exitWidget = (MenuItem) SceneRegistry.getScene("exit");

        this.sceneRoot = new PopupPanel();
        this.sceneRoot.setX(0);
        this.sceneRoot.setY(0);
        this.sceneRoot.setHeight(240);
        this.sceneRoot.setWidth(320);
        this.sceneRoot.setImageByName("bg");
        this.sceneRoot.setAlignmentFromString("CENTER");

        this.titleLabel = new ScrollingLabel();
        this.titleLabel = (ScrollingLabel)titleWidget.merge(this.titleLabel);
        this.footer = new PopupPanel();
        this.footer = (PopupPanel)footerWidget.merge(this.footer);
        this.footer.setFilled(true);

        this.ticker = new ScrollingText();
        this.ticker.setHeight(238);
        // One text line of the default font plus 5 pixels of padding, so the ticker tracks the
        // font size.
        this.ticker.setWidth(Resources.defaultFont.getHeight() + 5);
        // Subtraction binds tighter than >>, so if getHeight2 returns 238, X is (240 - 238) >> 1 =
        // 1.
        this.ticker.setX(240 - this.ticker.getHeight2() >> 1);
        // Placed just above the footer, so the footer template must be merged before this line.
        this.ticker.setY(320 - this.footer.getWidth2() - this.ticker.getWidth2());
        this.ticker.setBackColor(15658751);
        this.ticker.setForeColor(255);
        this.ticker.setText2("");

        this.tvButton = new ImageItem();
        this.tvButton.setImageByName("tv");
        // Height takes the image width and width takes the image height. X centring below
        // subtracts getHeight2, so the image width is what gets centred in 240; for a
        // 100-pixel-wide image, X = (240 - 100) >> 1 = 70.
        this.tvButton.setHeight(this.tvButton.getImage().getWidth());
        this.tvButton.setWidth(this.tvButton.getImage().getHeight());
        this.tvButton.setFilled(false);
        this.tvButton.setX(240 - this.tvButton.getHeight2() >> 1);
        // Sits 15 pixels past the title, so it depends on the title template already being merged.
        this.tvButton.setY(this.titleLabel.getY() + this.titleLabel.getWidth2() + 15);

        this.toVideoButton = new MenuItem();
        this.toVideoButton.setImageByName("tovideo");
        this.toVideoButton.setFocusColor(16776960);
        this.toVideoButton.setId("channelPlay");
        this.toVideoButton.setHeight(this.toVideoButton.getImage().getWidth());
        this.toVideoButton.setWidth(this.toVideoButton.getImage().getHeight());
        this.toVideoButton.setX(240 - this.toVideoButton.getHeight2() >> 1);
        this.toVideoButton.setY(170);
        // The id doubles as the tag. handleLiveEvent compares String event data with these ids to
        // tell which button was chosen.
        this.toVideoButton.setTag(this.toVideoButton.getId());

        this.liveInfoButton = new MenuItem();
        this.liveInfoButton.setImageByName("liveinfo");
        this.liveInfoButton.setFocusColor(16776960);
        this.liveInfoButton.setId("channelInfo");
        this.liveInfoButton.setHeight(this.liveInfoButton.getImage().getWidth());
        this.liveInfoButton.setWidth(this.liveInfoButton.getImage().getHeight());
        this.liveInfoButton.setX(240 - this.toVideoButton.getHeight2() >> 1);
        // Stacked 6 pixels below the play button.
        this.liveInfoButton.setY(this.toVideoButton.getY() + this.toVideoButton.getWidth2() + 6);
        this.liveInfoButton.setTag(this.liveInfoButton.getId());

        // Starts over the play button, matching the initial focusIndex of 0.
        this.highlight = new PopupPanel();
        this.highlight.setX(this.toVideoButton.getX());
        this.highlight.setY(this.toVideoButton.getY());
        this.highlight.setHeight(this.toVideoButton.getHeight2());
        this.highlight.setWidth(this.toVideoButton.getWidth2());
        this.highlight.markHighlighted(true);
        this.highlight.setFilled(false);
        this.highlight.setColor(255 << 16| 255);
        this.highlight.setSelected(true);
        this.highlight.focusChildActive = true;

        this.optionMenu = new MenuItem();
        this.optionMenu = (MenuItem)optionMenuWidget.merge(this.optionMenu);
        // Clears any child items the merge carried over from the template.
        this.optionMenu.children.removeAllElements();
        this.optionMenu.setStyle(1);
        this.optionMenu.setVisible(true);
        this.optionMenu.setDirection(0);
        this.optionMenu.setText("选  项");
        this.sceneRoot.addChild(this.optionMenu);

        this.exitButton = new MenuItem();
        this.exitButton = (MenuItem)exitWidget.merge(this.exitButton);
        this.exitButton.setVisible(true);
        this.exitButton.setDirection(1);
        this.exitButton.setText("返  回");
        this.sceneRoot.focus(this.exitButton);

        MenuItem menuItem;
        // The left command receives the shared items registered as about, help, fileSystem, buy,
        // commend and favoriteCmd. favoriteCmd is handled in this class; the others go to
        // MainCanvas2.onMenuItem.
        if (this.sceneRoot != null && 
                (menuItem = this.sceneRoot.getLeftCommand()) != null) {
            menuItem.addChild((MenuItem)SceneRegistry.getScene("about"));
            menuItem.addChild((MenuItem)SceneRegistry.getScene("help"));
            menuItem.addChild((MenuItem)SceneRegistry.getScene("fileSystem"));
            menuItem.addChild((MenuItem)SceneRegistry.getScene("buy"));
            menuItem.addChild((MenuItem)SceneRegistry.getScene("commend"));
            menuItem.addChild((MenuItem)SceneRegistry.getScene("favoriteCmd"));
        }

        this.listView = new ListView();
        this.listView.setX(3);
        this.listView.setY(this.tvButton.getY() + this.tvButton.getWidth2());
        this.listView.setHeight(234);
        // Width fills the span from the list's Y up to the ticker and footer, 5 pixels short of
        // 320.
        this.listView.setWidth(315 - this.footer.getWidth2() - this.ticker.getWidth2() - this.listView.getY());
        this.listView.setFilled(false);
        this.listView.setOrientation("UD");

        this.sceneRoot.addChild(this.titleLabel);
        this.sceneRoot.addChild(this.tvButton);
        this.sceneRoot.addChild(this.footer);
        this.sceneRoot.addChild(this.liveInfoButton);
        this.sceneRoot.addChild(this.toVideoButton);
        this.sceneRoot.addChild(this.highlight);
        this.sceneRoot.addChild(this.ticker);
        this.sceneRoot.setTag(this);

        // The companion is created last and gets this scene as its preScene.
        this.channelLoader = new ChannelScene();
        this.channelLoader.preScene = this;
    }

    /**
     * Resets the screen for a new channel node. The first child with orderStatus 1 sets the ticker
     * text: for child statuses 0, 1, 1, the second child's tag, remark and name are shown and the
     * loop stops. If no child has status 1, the ticker stays empty. The node then goes on to
     * channelLoader.
     */
    public final void showChannel(Product node) {
        // A null or empty name falls back to a fixed default title.
        if (node.name != null && node.name.length() > 0) {
            this.titleLabel.setText(node.name);
        } else {
            this.titleLabel.setText("手机电视");
        }

        // A fresh Product, so setting visible here or later leaves the caller's object unchanged.
        // Children and orderStatus are not copied.
        this.currentNode = new Product();
        this.currentNode.visible = true;
        this.currentNode.name = node.name;
        this.currentNode.imageUrl = node.imageUrl;
        this.currentNode.price = node.price;
        this.currentNode.description = node.description;
        this.currentNode.code = node.code;
        this.currentNode.type = node.type;
        this.listView.children.removeAllElements();
        this.ticker.setText2("");

        int i;
        Product child;
        if (node != null && node.children.size() > 0) {
            for (i = 0; i < node.children.size(); ++i) {
                if ((child = node.getChild(i)).orderStatus == 1) {
                    this.ticker.setText2(String.valueOf(child.tag) + "——" + 
                            child.remark + "正在直播中：" + 
                                                       child.name);
                    break;
                }
            }
        }

        // The list focus returns to its first row before the companion loads the node.
        this.listView.focusIndex = 0;
        this.channelLoader.showChannel(node);
    }

    /**
     * Removes any leftover overlay, reclaims the static network callback, opens the panel with a
     * 240 X offset, schedules it and makes it the current layer, then starts the ticker.
     */
    public final void show() {
        if (this.loadingBar != null) {
            this.loadingBar.stop();
            this.loadingBar.refresh();
            this.sceneRoot.removeChild(this.loadingBar);
        }

        if (this.sceneRoot != null) {
            NetworkWorker.callback = this;
            this.sceneRoot.setX(0);
            this.sceneRoot.setOffsetX(240);
            this.sceneRoot.setOffsetY(0);
            this.sceneRoot.open();
            this.sceneRoot.setTag(this);
            this.exitButton.setText("返  回");
            TaskScheduler.schedule(this.sceneRoot);
            MainCanvas.setCurrentLayer(this.sceneRoot);
        }

        if (this.ticker != null) {
            this.ticker.startScroll();
        }
    }

    /**
     * Returns to idle after a cancelled or declined request. It undoes each step of showLoading:
     * it re-enables input, removes the overlay, shows the left command again and puts the back
     * label on the right command.
     */
    private void restoreMenu() {
        this.state = 0;
        this.sceneRoot.setEnabled(true);
        if (this.loadingBar != null) {
            this.loadingBar.stop();
            this.loadingBar.refresh();
            this.sceneRoot.removeChild(this.loadingBar);
        }

        Widget leftCommand = this.sceneRoot.getLeftCommand();
        Widget rightCommand2 = this.sceneRoot.getRightCommand();
        leftCommand.setVisible(true);
        leftCommand.setFilled(false);
        leftCommand.setImage((Image)null);
        rightCommand2.setFilled(false);
        rightCommand2.setText("返  回");
        rightCommand2.setVisible(true);
        rightCommand2.setImage((Image)null);
        NetworkWorker.callback = this;
        // Nulled last, so the next selection builds a fresh indicator; hideLoading leaves this
        // field set.
        this.loadingBar = null;
    }

    /**
     * Main key dispatcher. Dialog events answer the popup made by handleNodeAction. While state is
     * 1, only key -7 (cancel) counts. When idle, '\b' acts on the event data or the focused
     * button, 6 or 1 toggles focus, and -7 collapses the menu or returns to previousScene.
     */
    public final void handleEvent(InputEvent e) {
        if (e == null) {
            System.out.println("ChannelScene: e is null");
        } else {
            System.out.println(e.toString());
            Widget view = e.getView();
            System.out.println("ViewEvent.view" + view.getId() + 
                    view.getKind());
            Object data = e.getData();
            int keyCode = e.getKeyCode();
            // Dialog replies close the popup first, whatever the state.
            if (view instanceof Dialog) {
                this.sceneRoot.setEnabled(true);
                if (this.sceneRoot.popup != null) {
                    this.sceneRoot.popup.close();
                }

                // -6 accepts: a node with orderStatus 2 requests command 10, and any other stored
                // node requests command 3. State becomes 1 so that -7 can cancel. Any other key
                // declines and restores the menu.
                if (keyCode == -6) {
                    Product node;
                    // Normally the node that handleNodeAction stored when it opened the popup.
                    if ((node = (Product) this.sceneParams[0]) != null) {
                        if (node.orderStatus == 2) {
                            this.state = 1;
                            NetworkWorker.callback = this;
                            NetworkWorker.requestCommand(10);
                        } else {
                            this.state = 1;
                            NetworkWorker.callback = this;
                            NetworkWorker.requestCommand(3);
                        }
                    }
                } else {
                    this.restoreMenu();
                }
            } else if (this.state == 1) {
                // Cancels through NetworkWorker and restores the soft keys.
                if (keyCode == -7) {
                    NetworkWorker.setCancelled(true);
                    this.restoreMenu();
                }
            } else {
                MenuItem button;
                // Product data goes through the loading overlay to handleNodeAction. MenuItem data
                // is either favoriteCmd, which stores currentNode and "1" for getArgs before
                // command 15, or is passed to MainCanvas2.onMenuItem with a fixed promotional
                // text.
                if (data != null && keyCode == '\b') {
                    if (data instanceof Product) {
                        // The indicator must exist before showLoading, which dereferences it.
                        this.loadingBar = new LoadingIndicator();
                        this.showLoading();
                        this.handleNodeAction((Product) data);
                    } else if (data instanceof MenuItem) {
                        if ((button = (MenuItem) data).getId().equals("favoriteCmd")) {
                            this.sceneParams = new Object[2];
                            this.sceneParams[0] = this.currentNode;
                            this.sceneParams[1] = "1";
                            NetworkWorker.requestCommand(15);
                        } else {
                            MainCanvas2.onMenuItem(this, button, 
                                                   "示例手机电视好看又好玩，快来注册吧！");
                        }
                    }
                } else if (keyCode == -7) {
                    // Back first collapses an expanded option menu; it leaves the screen only when
                    // nothing is expanded.
                    if (this.optionMenu != null && this.optionMenu.isExpanded()) {
                        this.optionMenu.collapse();
                    } else if (this.previousScene != null) {
                        System.out.println("ChannelScene to preScene.show");
                        this.previousScene.show();
                        // The overlay is cleared and the panel closed only when returning to
                        // MainCanvas2; other previous scenes only get a refresh.
                        if (this.previousScene instanceof MainCanvas2) {
                            MainCanvas.setOverlay((Widget) null);
                            this.sceneRoot.setOffsetX(0);
                            this.sceneRoot.setOffsetY(0);
                            this.sceneRoot.setX(240);
                            this.sceneRoot.close();
                            TaskScheduler.schedule(this.sceneRoot);
                        }

                        this.sceneRoot.refresh();
                        if (this.ticker != null) {
                            this.ticker.restart();
                        }
                    }
                } else {
                    // Both codes toggle focusIndex 0 → 1 → 0 through the modulo, then resize the
                    // highlight to the newly focused button.
                    if (keyCode == 6 || keyCode == 1) {
                        ++this.focusIndex;
                        this.focusIndex %= 2;
                        if (this.focusIndex == 1) {
                            this.highlight.setY(this.liveInfoButton.getY());
                            this.highlight.setX(this.liveInfoButton.getX());
                            this.highlight.setHeight(this.liveInfoButton.
                                               getHeight2());
                            this.highlight.setWidth(this.liveInfoButton.
                                               getWidth2());
                            this.sceneRoot.focus(this.liveInfoButton);
                        } else {
                            this.highlight.setY(this.toVideoButton.getY());
                            this.highlight.setX(this.toVideoButton.getX());
                            this.highlight.setHeight(this.toVideoButton.
                                               getHeight2());
                            this.highlight.setWidth(this.toVideoButton.
                                               getWidth2());
                            this.sceneRoot.focus(this.toVideoButton);
                        }

                        return;
                    }

                    // On the info button this shows the companion scene. On the play button it
                    // builds a blank Product with orderStatus 1, so handleNodeAction takes the
                    // live path for currentNode.
                    if (keyCode == '\b') {
                        if (this.focusIndex == 1) {
                            this.channelLoader.show();
                        } else {
                            this.loadingBar = new LoadingIndicator();
                            this.showLoading();
                            Product liveNode;
                            (liveNode = new Product()).orderStatus = 1;
                            this.handleNodeAction(liveNode);
                        }
                    }
                }

            }
        }
    }

    /**
     * Branches on node.orderStatus. Status 1 plays currentNode, not the passed node: it stores
     * currentNode in sceneParams and requests command 10 when its type is 3 or 4. Statuses 2 and 0
     * open a confirm dialog, and the answer comes back through handleEvent with the node in
     * sceneParams. Other statuses do nothing.
     */
    private void handleNodeAction(Product node) {
        System.out.println("ChannelScene handleNodeAction 处理Node:" + 
                node.imageUrl + " node.type=" + node.type + "node.name=" + 
                node.name + " node.status" + node.orderStatus);
        Dialog dialog;
        if (node.orderStatus == 1) {
            // The passed node only chooses the branch; currentNode is what gets marked visible and
            // sent.
            this.currentNode.visible = true;
            Product current = this.currentNode;
            this.state = 1;
            this.sceneParams = new Object[1];
            this.sceneParams[0] = current;
            if (current.type == 4 || current.type == 3) {
                System.out.println("handleLoadPlayUrl 去取频道播放地址");
                NetworkWorker.callback = this;
                NetworkWorker.requestCommand(10);
            }
        } else {
            if (node.orderStatus == 2) {
                // The popup is kept on sceneRoot so that handleEvent can close it when the dialog
                // replies.
                this.sceneRoot.popup = MainCanvas2.createUserInfoTip(this.sceneRoot, "该节目己播放完成，是否回放?");
                (dialog = this.sceneRoot.popup).setLeftLabel("确定");
                dialog.setRightLabel("取消");
                this.sceneParams = new Object[1];
                this.sceneParams[0] = node;
                // Only the replay branch marks the node invisible; the reservation branch leaves
                // visible alone.
                node.visible = false;
            } else if (node.orderStatus == 0) {
                this.sceneRoot.popup = MainCanvas2.createUserInfoTip(this.sceneRoot, "该节目还未播放，是否提前预约？");
                (dialog = this.sceneRoot.popup).setLeftLabel("确定");
                dialog.setRightLabel("取消");
                this.sceneParams = new Object[1];
                this.sceneParams[0] = node;
            }

        }
    }

    /**
     * Needs loadingBar already set. Disables the panel, animates rotations of the cached loading1
     * image, adds the indicator over the scene and swaps the soft keys to a cancel state.
     */
    private void showLoading() {
        this.sceneRoot.setEnabled(false);
        this.loadingBar.setText("载入中...");
        this.loadingBar.setX(50);
        this.loadingBar.setHeight(140);
        this.loadingBar.setWidth(80);
        // If getWidth2 returns 80, Y = 320 - 80 - 50 = 190.
        this.loadingBar.setY(320 - this.loadingBar.getWidth2() - 50);
        Image[] images = ImageUtils.getRotations(
                                                 (Image) Resources.imageCache.get("loading1"));
        this.loadingBar.setFrames(images);
        this.loadingBar.startLoading(1);
        this.loadingBar.setForeColor(255);
        TaskScheduler.schedule(this.loadingBar);
        this.sceneRoot.addChild(this.loadingBar);
        this.sceneRoot.getLeftCommand().setVisible(false);
        this.sceneRoot.getRightCommand().setText("取  消");
    }

    public final void onEvent(InputEvent e) {
    }

    public final Object[] getArgs() {
        return this.sceneParams;
    }

    /**
     * Stops and removes the indicator but keeps the reference, unlike restoreMenu.
     */
    private void hideLoading() {
        if (this.loadingBar != null) {
            this.loadingBar.stop();
            this.sceneRoot.removeChild(this.loadingBar);
            this.loadingBar.refresh();
        }
    }

    /**
     * Handles network replies. A Product of type 6 counts only while state is 1, as the answer to
     * a play request. An empty extra means there is no address: children open a selection screen,
     * and otherwise a description or error text shows for 3000 ms. A non-empty extra opens the
     * player. A String[] reply resets state and may start a ShowMessageTask.
     */
    public final void handleData(Object data) {
        if (data != null) {
            this.hideLoading();
            if (data instanceof Product) {
                Product node;
                if ((node = (Product) data).type == 6 && 
                        this.state == 1) {
                    this.state = 0;
                    System.out.println("ChannelScene 得到直播地址");
                    this.sceneRoot.setEnabled(true);
                    this.sceneRoot.getLeftCommand().setVisible(true);
                    // A null or whitespace-only extra selects the no-address branch.
                    if (node.extra == null || node.extra.trim().length() <= 0) {
                        String summary = node.summary.trim();
                        if (node.children.size() > 0) {
                            ProductSelectScreen selectScreen;
                            (selectScreen = new ProductSelectScreen()).listener = this;
                            selectScreen.owner = this.sceneRoot;
                            selectScreen.show();
                            selectScreen.showProductList(node);
                            return;
                        }

                        if (node.description != null && node.description.trim().length() > 0) {
                            MainCanvas2.runAsync(this.sceneRoot, 
                                                node.description, null, 
                                                null, 3000L);
                        } else {
                            // The trimmed summary is passed to Resources.getErrorMessage, and the
                            // returned text is shown.
                            summary = Resources.getErrorMessage(summary);
                            MainCanvas2.runAsync(this.sceneRoot, summary, 
                                                null, null, 
                                                3000L);
                        }

                        return;
                    }

                    this.playPlanner = new MediaPlayerScreen();
                    this.playPlanner.parentScreen = this;
                    // The player reports to the companion scene, while parentScreen points here.
                    this.playPlanner.callback = this.channelLoader;
                    this.playPlanner.setMediaItem(node);
                    this.playPlanner.show();
                    if (this.ticker != null) {
                        this.ticker.restart();
                    }
                }
            } else if (data instanceof String[]) {
                String[] sa = (String[]) data;
                System.out.println("ChannelScene:" + (sa.length > 1 ? sa[1] : null));
                this.sceneRoot.setEnabled(true);
                // The state held before this reset decides whether the block below restores the
                // soft keys.
                int prevState = this.state;
                this.state = 0;
                Widget rightCommand2 = this.sceneRoot.getRightCommand();
                // The message runs on its own thread, so handleData returns without waiting for
                // it.
                if (sa != null && sa.length > 1 && sa[1] != null) {
                    (new Thread(new ShowMessageTask(this, sa))).start();
                }

                if (prevState == 1) {
                    if (rightCommand2 != null) {
                        rightCommand2.setText("返  回");
                    }

                    this.optionMenu.setVisible(true);
                    this.hideLoading();
                }
            }
        }

    }

    public final void handleMessage(String message) {
    }

    /**
     * Key handler in which buttons report their ids as String data. Matching the info id shows the
     * companion, and matching the play id starts the live request. Either way, focusIndex and the
     * highlight follow the chosen button and its selected flag is cleared. There is no Dialog
     * branch here, and Product data is ignored.
     */
    public final void handleLiveEvent(InputEvent e) {
        if (e == null) {
            System.out.println("ChannelScene: e is null");
        } else {
            System.out.println(e.toString());
            Widget view = e.getView();
            System.out.println("ViewEvent.view" + view.getId() + 
                    view.getKind());
            Object data = e.getData();
            int keyCode = e.getKeyCode();
            if (this.state == 1) {
                if (keyCode == -7) {
                    NetworkWorker.setCancelled(true);
                    this.restoreMenu();
                }
            } else {
                MenuItem button;
                if (data != null && keyCode == '\b') {
                    if (data instanceof MenuItem) {
                        if ((button = (MenuItem) data).getId().equals("favoriteCmd")) {
                            this.sceneParams = new Object[2];
                            this.sceneParams[0] = this.currentNode;
                            this.sceneParams[1] = "1";
                            NetworkWorker.requestCommand(15);
                        } else {
                            MainCanvas2.onMenuItem(this, button, 
                                                   "示例手机电视好看又好玩，快来注册吧！");
                        }
                    } else if (data instanceof String) {
                        if (data.toString().equals(this.liveInfoButton.getId())) {
                            this.channelLoader.show();
                            this.focusIndex = 1;
                        } else if (data.toString().equals(this.toVideoButton.getId())) {
                            this.focusIndex = 0;
                            this.loadingBar = new LoadingIndicator();
                            this.showLoading();
                            Product liveNode;
                            (liveNode = new Product()).orderStatus = 1;
                            this.handleNodeAction(liveNode);
                        }

                        // Runs for any String data, so an id that matches neither button just
                        // redraws the highlight at the current focusIndex.
                        if (this.focusIndex == 1) {
                            this.highlight.setY(this.liveInfoButton.getY());
                            this.highlight.setX(this.liveInfoButton.getX());
                            this.highlight.setHeight(this.liveInfoButton.
                                               getHeight2());
                            this.highlight.setWidth(this.liveInfoButton.
                                               getWidth2());
                            this.sceneRoot.focus(this.liveInfoButton);
                            this.liveInfoButton.setSelected(false);
                        } else {
                            this.highlight.setY(this.toVideoButton.getY());
                            this.highlight.setX(this.toVideoButton.getX());
                            this.highlight.setHeight(this.toVideoButton.
                                               getHeight2());
                            this.highlight.setWidth(this.toVideoButton.
                                               getWidth2());
                            this.sceneRoot.focus(this.toVideoButton);
                            this.toVideoButton.setSelected(false);
                        }

                        return;
                    }
                } else if (keyCode == -7) {
                    if (this.optionMenu != null && this.optionMenu.isExpanded()) {
                        this.optionMenu.collapse();
                    } else if (this.previousScene != null) {
                        this.previousScene.show();
                        if (this.previousScene instanceof MainCanvas2) {
                            MainCanvas.setOverlay((Widget) null);
                            this.sceneRoot.setOffsetX(0);
                            this.sceneRoot.setOffsetY(0);
                            this.sceneRoot.setX(240);
                            this.sceneRoot.close();
                            TaskScheduler.schedule(this.sceneRoot);
                        }

                        this.sceneRoot.refresh();
                        if (this.ticker != null) {
                            this.ticker.restart();
                        }
                    }
                }

            }
        }
    }

    /**
     * Gives code in this package access to another instance's private root panel.
     */
    static PopupPanel getSceneRoot(ChannelScene3 cs) {
        return cs.sceneRoot;
    }
}
