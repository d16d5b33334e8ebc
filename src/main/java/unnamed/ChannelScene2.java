/*
 * Builds and runs a channel screen: a title, a notice bar naming the programme now on air, and two
 * buttons, one to start live playback and one to open a second scene. The constructor lays out
 * every widget in one full-screen form and registers this object as the form's listener.
 * showChannel must run before playback, because handleNodeAction plays the copy it stores in
 * selectedNode. Keys arrive in onEvent, which moves the highlight, opens dialogs, or shows a
 * spinner and navigates. Results come back through addItem, where sceneState 1 marks a pending
 * play-address request; pendingArgs carries the node for the next step and is exposed by getItems.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class ChannelScene2 implements ScreenListener, DataCallback {

    private FormView container;
    private TitleView titleBar;

    private ImageItemView tvButton;
    private ButtonView toVideoButton;
    private ButtonView liveInfoButton;
    private ListView scrollIndicator;

    private ButtonView optionMenu;
    private ButtonView exitItem;

    private FormView footer;

    /**
     * Scene shown when the right soft key is pressed while the option menu is closed; if it is a
     * HomeCanvas, this form is also moved off screen.
     */
    public ScreenListener preScene;
    /**
     * Holds the node for the next navigation step; index 0 is read when a dialog is confirmed, and
     * favorites add "1" at index 1; null until the first action.
     */
    private Object[] pendingArgs = null;
    private EpgNode selectedNode;

    /**
     * 0 is idle; 1 is set once a play request or navigation starts, and while it is 1, onEvent
     * ignores every key but -7 and addItem accepts type-6 nodes.
     */
    private int sceneState = 0;

    private DownloadTask playUrlLoader;
    /**
     * Created once in the constructor with its preScene pointing back here; it receives the full
     * channel node and is also handed to the DownloadTask as its controller.
     */
    private ChannelScene playController;

    NoticeBar noticeBar;
    FormView highlight;
    SpinnerView loadingPanel;

    /**
     * 0 while the highlight frames toVideoButton, 1 while it frames liveInfoButton; the fire key
     * reads it to choose between playing and opening playController.
     */
    private int toggleState = 0;

    public ChannelScene2() {
        // The title, footer and both soft keys are copied from named templates, so this scene gets
        // its own instances.
        TitleView titleTemplate = (TitleView)ViewRegistry.find("title");
        FormView footTemplate = (FormView)ViewRegistry.find("foot");
        ButtonView optionMenuTemplate = (ButtonView)ViewRegistry.find("optionMenu");
        ButtonView exitTemplate = (ButtonView)ViewRegistry.find("exit");

        container = new FormView();
        container.setX(0);
        container.setY(0);
        container.setWidth(ResourceCache.screenWidth);
        container.setHeight(ResourceCache.screenHeight);
        container.setName("bg");
        container.setAlignment("CENTER");

        titleBar = new TitleView();
        titleBar = (TitleView)titleTemplate.copyInto(titleBar);

        footer = new FormView();
        footer = (FormView)footTemplate.copyInto(footer);
        footer.setVisible(true);

        noticeBar = new NoticeBar();
        // The bar is 2 px narrower than the screen and centred, and sits just above the footer; on
        // a 240 px wide screen it is 238 wide at x 1.
        noticeBar.setWidth(ResourceCache.screenWidth - 2);
        noticeBar.setHeight(ResourceCache.noticeImage.getHeight() + 5);
        noticeBar.setX((ResourceCache.screenWidth - noticeBar.getWidth()) >> 1);
        noticeBar.setY(ResourceCache.screenHeight - footer.getHeight() - noticeBar.getHeight());
        noticeBar.setBgColor(0xeeeeff);
        noticeBar.setAlpha(255);
        noticeBar.setText("");

        tvButton = new ImageItemView();
        tvButton.setName("tv");
        tvButton.setWidth(tvButton.getImage().getWidth());
        tvButton.setHeight(tvButton.getImage().getHeight());
        tvButton.setVisible(false);
        // Shifting the leftover width right by one halves it, which centres the image; a 240 px
        // screen and 100 px image give x 70.
        tvButton.setX((ResourceCache.screenWidth - tvButton.getWidth()) >> 1);
        tvButton.setY(titleBar.getY() + titleBar.getHeight() + 15);

        toVideoButton = new ButtonView();
        toVideoButton.setName("tovideo");
        toVideoButton.setColor(0xffff00);
        toVideoButton.setAction("channelPlay");
        toVideoButton.setWidth(toVideoButton.getImage().getWidth());
        toVideoButton.setHeight(toVideoButton.getImage().getHeight());
        toVideoButton.setX((ResourceCache.screenWidth - toVideoButton.getWidth()) >> 1);
        toVideoButton.setY((ResourceCache.screenHeight / 2 ) + 10);
        toVideoButton.setTag(toVideoButton.getName());

        liveInfoButton = new ButtonView();
        liveInfoButton.setName("liveinfo");
        liveInfoButton.setColor(0xffff00);
        liveInfoButton.setAction("channelInfo");
        liveInfoButton.setWidth(liveInfoButton.getImage().getWidth());
        liveInfoButton.setHeight(liveInfoButton.getImage().getHeight());
        liveInfoButton.setX((ResourceCache.screenWidth - toVideoButton.getWidth()) >> 1);
        liveInfoButton.setY(toVideoButton.getY() + toVideoButton.getHeight() + 6);
        liveInfoButton.setTag(liveInfoButton.getName());

        // The frame starts over toVideoButton, matching toggleState 0.
        highlight = new FormView();
        highlight.setX(toVideoButton.getX());
        highlight.setY(toVideoButton.getY());
        highlight.setWidth(toVideoButton.getWidth());
        highlight.setHeight(toVideoButton.getHeight());
        highlight.setFocused(true);
        highlight.setVisible(false);
        highlight.setBorderColor(0xff00ff);
        highlight.setTransparent(true);
        highlight.selected = true;

        optionMenu = new ButtonView();
        optionMenu = (ButtonView)optionMenuTemplate.copyInto(optionMenu);
        // The option list is emptied before addMenuItems appends the shared commands.
        optionMenu.items.removeAllElements();
        optionMenu.setType(1);
        optionMenu.setEnabled(true);
        optionMenu.setOrder(0);
        optionMenu.setText("选  项");
        // addMenuItems reads the left command from the form, so it must be set before that call
        // below.
        this.container.setLeftCommand(optionMenu);

        exitItem = new ButtonView();
        exitItem = (ButtonView)exitTemplate.copyInto(exitItem);
        exitItem.setEnabled(true);
        exitItem.setOrder(1);
        exitItem.setText("返  回");
        this.container.setRightCommand(exitItem);

        this.addMenuItems();

        scrollIndicator = new ListView();
        scrollIndicator.setX(3);
        scrollIndicator.setY(tvButton.getY() + tvButton.getHeight());
        scrollIndicator.setWidth(ResourceCache.screenWidth - 6);
        // The list fills the space from the bottom of the tv image down to just above the notice
        // bar, leaving a 5 px margin.
        scrollIndicator.setHeight(ResourceCache.screenHeight - 5
                - footer.getHeight() - noticeBar.getHeight() - scrollIndicator.getY());
        scrollIndicator.setVisible(false);
        scrollIndicator.setDirection("UD");
        container.addWidget(scrollIndicator);

        container.addWidget(titleBar);
        container.addWidget(tvButton);
        container.addWidget(footer);
        container.addWidget(liveInfoButton);
        container.addWidget(toVideoButton);
        container.addWidget(highlight);
        container.addWidget(noticeBar);

        container.setListener(this);

        // The playback scene is wired back to this one so it can return here.
        playController = new ChannelScene();
        playController.preScene = this;
    }

    public void showChannel(EpgNode node) {
        // A null or empty name falls back to the default title.
        if (node.name != null && node.name.length() > 0)
            this.titleBar.setText(node.name);
        else
            this.titleBar.setText("手机电视");

        // Copies the node's scalar fields but not its children, and marks the copy playable; this
        // copy is what a later play request uses.
        this.selectedNode = new EpgNode();
        this.selectedNode.playable = true;
        this.selectedNode.name = node.name;
        this.selectedNode.title = node.title;
        this.selectedNode.url = node.url;
        this.selectedNode.notice = node.notice;
        this.selectedNode.description = node.description;
        this.selectedNode.type = node.type;

        this.scrollIndicator.items.removeAllElements();
        // Scans children in order and shows only the first with status 1, e.g.
        // "20:00——21:00正在直播中：News"; if none matches, the notice text keeps its previous value.
        if (node != null && node.childCount() > 0) {
            for (int i = 0; i < node.childCount(); i++) {
                EpgNode child = node.getChild(i);
                // status 1: the programme is on air now
                if (child.status == 1) {
                    noticeBar.setText(
                            "" + child.startTime
                                    + "——"
                                    + child.endTime
                                    + "正在直播中："
                                    + child.name
                    );
                    break;
                }
            }
        }
        this.scrollIndicator.selectedIndex = 0;

        // The second scene gets the original node, children included.
        playController.showChannelNodes(node);
    }

    public void show() {
        //clean up loading UI
        if (loadingPanel != null) {
            loadingPanel.stop();
            loadingPanel.reset();
            this.container.removeWidget(loadingPanel);
        }

        if (container != null) {
            Navigator2.owner = this;

            container.setX(0);
            // Puts the form at x 0 with its content offset one screen width; the right-key branch
            // in onEvent does the reverse, offset 0 and x at screen width.
            container.setOffsetX(ResourceCache.screenWidth);
            container.setOffsetY(0);
            container.layout();
            container.setListener(this);
            this.exitItem.setText("返  回");
            // Registers the form for repainting and as the debug main form.
            ViewRefresher.addView(container);
            DebugLog.setMainForm(container);
        }

        if (noticeBar != null) {
            noticeBar.start();
        }
    }

    // fills the option menu with the shared commands
    public void addMenuItems() {
        if (this.container == null)
            return;

        ButtonView optionMenu = this.container.getLeftCommand();
        if (optionMenu == null)
            return;

        optionMenu.addChild((ButtonView)ViewRegistry.find("about"));
        optionMenu.addChild((ButtonView)ViewRegistry.find("help"));
        optionMenu.addChild((ButtonView)ViewRegistry.find("fileSystem"));
        optionMenu.addChild((ButtonView)ViewRegistry.find("buy"));
        optionMenu.addChild((ButtonView)ViewRegistry.find("commend"));
        optionMenu.addChild((ButtonView)ViewRegistry.find("favoriteCmd"));
    }

    public void setSceneState(int sceneState) {
        this.sceneState = sceneState;
    }

    /**
     * Returns to idle: state 0, form locked, spinner removed, both soft keys shown and enabled
     * with no icon, and the right key relabelled to go back.
     */
    public void resetMenu() {
        setSceneState(0);

        container.setLocked(true);
        if (loadingPanel != null) {
            loadingPanel.stop();
            loadingPanel.reset();
            container.removeWidget(loadingPanel);
        }
        Image image = null;
        ButtonView leftCommand = container.getLeftCommand();
        ButtonView rightCommand = container.getRightCommand();
        leftCommand.setEnabled(true);
        leftCommand.setVisible(true);
        leftCommand.setIcon(image);
        rightCommand.setVisible(true);
        rightCommand.setText("返  回");
        rightCommand.setEnabled(true);
        rightCommand.setIcon(image);

        Navigator2.owner = this;

        // Dropping the spinner makes the next load build a new one.
        loadingPanel = null;
    }

    public void onEvent(ViewEvent e) {
        if (e == null) {
            System.out.println("ChannelScene: e is null");
            return;
        }

        System.out.println(e.toString());
        ViewNode view = e.getView();
        System.out.println("ViewEvent.view" + view.getName() + view.getDescription());
        Object source = e.getSource();
        int keyCode = e.getKeyCode();

        // Any event from a message dialog dismisses it; the left soft key (-6) confirms using the
        // node stored in pendingArgs[0], and any other key resets the menu.
        if (view instanceof MessageDialog) {
            container.setLocked(true);
            if (container.dialog != null) {
                container.dialog.animateOut();
            }
            // -6: left soft key confirms the dialog
            if (keyCode == -6) {
                EpgNode node = (EpgNode)this.pendingArgs[0];
                if (node != null) {
                    // Status 2 navigates to step 10, any other status to step 3; both set state 1
                    // first so later results are accepted.
                    if (node.status == 2) {
                        this.setSceneState(1);
                        Navigator2.owner = this;
                        Navigator2.navigate(10);
                    } else {
                        this.setSceneState(1);
                        Navigator2.owner = this;
                        Navigator2.navigate(3);
                    }
                }
            } else {
                resetMenu();
            }
            return;
        }

        // While waiting, only the right soft key acts: it goes back and restores the idle menu.
        if (this.sceneState == 1) {
            // -7: right soft key
            if (keyCode == -7) {
                Navigator2.goBack(true);
                resetMenu();
            }
            return;
        }

        // 8: fire key
        if (source != null && keyCode == 8) {
            // A focused programme node starts a spinner and is handled by status.
            if (source instanceof EpgNode) {
                this.loadingPanel = new SpinnerView();
                this.showLoading();
                this.handleNodeAction((EpgNode)source);
            } else if (source instanceof ButtonView) {
                ButtonView optionMenu = (ButtonView)source;
                // The favorites command passes the stored channel copy plus the flag "1" in
                // pendingArgs before navigating to step 15; other commands go to the shared
                // handler with a share message.
                if (optionMenu.getName().equals("favoriteCmd")) {
                    this.pendingArgs = new Object[2];
                    this.pendingArgs[0] = this.selectedNode;
                    this.pendingArgs[1] = "1";
                    Navigator2.navigate(15);
                } else
                    HomeCanvas.handleOptionClick(this, optionMenu, "联通手机电视好看又好玩，快来注册吧！");
            }
        } else if (keyCode == -7) {
            // An open option menu is closed first, so one right-key press never both closes the
            // menu and leaves the scene.
            if (this.optionMenu != null && this.optionMenu.isShowing()) {
                this.optionMenu.hide();
                return;
            }
            if (preScene != null) {
                System.out.println("ChannelScene to preScene.show");
                preScene.show();
                // Going back to the home canvas moves this form one screen right and keeps it in
                // the refresh list.
                if(preScene instanceof HomeCanvas){
                    DebugLog.setCurrentView(null);
                    container.setOffsetX(0);
                    container.setOffsetY(0);
                    container.setX(ResourceCache.screenWidth);
                    container.activate();
                    ViewRefresher.addView(container);
                }
                container.refresh();
                if (noticeBar != null) {
                    noticeBar.stop();
                }
            }
        } else if (keyCode == 1 || keyCode == 6) {
            // up/down switches the highlight between the two buttons
            toggleState++;
            // Up and down both add one, modulo 2, so with two buttons either key flips the
            // highlight: 0 to 1, 1 to 0.
            toggleState %= 2;

            if(toggleState == 1){
                highlight.setX(liveInfoButton.getX());
                highlight.setY(liveInfoButton.getY());
                highlight.setWidth(liveInfoButton.getWidth());
                highlight.setHeight(liveInfoButton.getHeight());
                container.setFocus(liveInfoButton);
            } else {
                highlight.setX(toVideoButton.getX());
                highlight.setY(toVideoButton.getY());
                highlight.setWidth(toVideoButton.getWidth());
                highlight.setHeight(toVideoButton.getHeight());
                container.setFocus(toVideoButton);
            }
        } else if (keyCode == 8) {
            if(toggleState == 1){
                playController.show();
            } else {

                this.loadingPanel = new SpinnerView();
                this.showLoading();
                EpgNode node = new EpgNode();
                node.status = 1;
                this.handleNodeAction(node);
            }
        }
    }

    private void handleNodeAction(EpgNode node) {
        System.out.println("ChannelScene handleNodeAction 处理Node:"+node.title+" node.type="+node.type+"node.name="+node.name+" node.status"+node.status);

        // Status 1 plays the stored channel copy; 2 asks about replay and marks the node not
        // playable; 0 asks about a reservation; other statuses do nothing here.
        if (node.status == 1) {
            this.selectedNode.playable = true;
            this.loadPlayUrl(this.selectedNode);
        } else if (node.status == 2) {
            container.dialog = HomeCanvas.buildUserInfoDialog(container, "该节目己播放完成，是否回放?");
            MessageDialog dialog = container.dialog;;
            dialog.setTitle("确定");
            dialog.setMessage("取消");
            // The node is stored so the dialog's confirm branch in onEvent can read its status.
            this.pendingArgs = new Object[1];
            this.pendingArgs[0] = node;
            node.playable = false;
        } else if (node.status == 0) {
            container.dialog = HomeCanvas.buildUserInfoDialog(container, "该节目还未播放，是否提前预约？");
            MessageDialog dialog = container.dialog;;
            dialog.setTitle("确定");
            dialog.setMessage("取消");
            this.pendingArgs = new Object[1];
            this.pendingArgs[0] = node;
        }
    }

    private void loadPlayUrl(EpgNode node) {
        // State 1 is set before navigating so addItem will accept the play-address node that comes
        // back.
        this.setSceneState(1);
        this.pendingArgs = new Object[1];
        this.pendingArgs[0] = node;
        // Only types 3 and 4 navigate; other types still enter state 1 and store the node.
        if (node.type == 4 || node.type == 3) {
            //播放频道
            System.out.println("handleLoadPlayUrl 去取频道播放地址");
            Navigator2.owner = this;
            Navigator2.navigate(10);
        }
    }

    private void showLoading() {
        // The form stays unlocked while the spinner is on screen.
        this.container.setLocked(false);
        this.loadingPanel.setText("载入中...");
        this.loadingPanel.setX(50);
        // The panel is 100 px narrower than the screen, starting at x 50, 80 high and 50 px above
        // the bottom; on 240x320 it is 140 wide at y 190.
        this.loadingPanel.setWidth(ResourceCache.screenWidth - 100);
        this.loadingPanel.setHeight(80);
        this.loadingPanel.setY(ResourceCache.screenHeight - loadingPanel.getHeight() - 50);
        Image[] images = AnimationUtil.toFrames((Image)ResourceCache.imageCache.get("loading1"));
        this.loadingPanel.setFrames(images);
        this.loadingPanel.setMode(1);
        this.loadingPanel.setAlpha(255);
        ViewRefresher.addView(loadingPanel);
        this.container.addWidget(loadingPanel);
        // During loading the option key is disabled and the right key becomes cancel, which the
        // state-1 branch of onEvent handles.
        this.container.getLeftCommand().setEnabled(false);
        this.container.getRightCommand().setText("取  消");
    }

    public void onEventDone(ViewEvent e) {
    }

    public Object[] getItems() {
        // Returns the same array last set, or null before any action.
        return this.pendingArgs;
    }

    public void setTitle(String title) {
    }

    public void hideLoading() {
        // The spinner is detached but the field is kept, so resetMenu or the next load can reuse
        // or drop it.
        if (this.loadingPanel != null) {
            this.loadingPanel.stop();
            container.removeWidget(this.loadingPanel);
            loadingPanel.reset();

        }
    }

    public void addItem(Object obj) {
        // Null input is ignored; any other result hides the spinner first.
        if (obj != null) {
            hideLoading();
            if (obj instanceof EpgNode) {
                EpgNode node = (EpgNode)obj;
                // A type-6 node is taken only while a play request is pending; the state returns
                // to 0 and the option key is re-enabled.
                if (node.type == 6 && sceneState == 1) {
                    //播放URL
                    this.sceneState = 0;
                    System.out.println("ChannelScene 得到直播地址");
                    container.setLocked(true);
                    container.getLeftCommand().setEnabled(true);
                    // A non-blank play URL starts a DownloadTask that reports to this scene and
                    // hands off to playController; the notice bar stops scrolling.
                    if (node.playUrl != null && node.playUrl.trim().length() > 0) {
                        this.playUrlLoader = new DownloadTask();
                        this.playUrlLoader.listener = this;
                        this.playUrlLoader.controller = playController;
                        this.playUrlLoader.load(node);
                        playUrlLoader.start();
                        if (noticeBar != null) {
                            noticeBar.stop();
                        }
                    } else {
                        String tip = node.tip.trim();
                        // Without a URL the node's children are offered in a popup, else its
                        // notice, else its wrapped tip, each shown for 3000 ms.
                        if (node.children.size() > 0) {
                            ItemPopup popup = new ItemPopup();
                            popup.listener = this;
                            popup.form = container;
                            popup.show();
                            popup.showItems(node);
                        } else if (node.notice != null && node.notice.trim().length() > 0){
                            HomeCanvas.startRequest(container, node.notice, null, null, 3000L);
                        } else {
                            String text = ResourceCache.wrapText(tip);
                            HomeCanvas.startRequest(container, text, null, null, 3000L);
                        }
                    }
                }
            } else if (obj instanceof String[]) {
                String[] results = (String[])obj;
                // Prints the second entry only when the array has one.
                System.out.println("ChannelScene:" + (results.length > 1 ? results[1] : null));
                container.setLocked(true);
                // Resets sceneState; the check below reads the state saved before the reset.
                int prevState = this.sceneState;
                this.setSceneState(0);
                ButtonView rightCommand = container.getRightCommand();
                // A non-null second entry starts a ProgLoadTask on its own thread with this scene
                // and the whole array.
                if (results != null && results.length > 1 && results[1] != null) {
                    Thread task = new Thread(new ProgLoadTask(this, results));
                    task.start();
                }
                // Only a result that arrived while waiting restores the right key label,
                // re-enables the option menu and hides the spinner.
                if (prevState == 1) {
                    if (rightCommand != null) {
                        rightCommand.setText("返  回");
                    }
                    this.optionMenu.setEnabled(true);
                    hideLoading();
                }
            }
        }
    }

    // gives helper classes access to the scene's form
    static FormView getContainer(ChannelScene2 scene) {
        return scene.container;
    }
}
