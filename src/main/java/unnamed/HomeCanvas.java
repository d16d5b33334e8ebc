/*
 * Drives the home menu screen. initPage looks up widgets through Registry, adds an option menu, a
 * clock and an optional notice panel, and makes this object the listener for epgMenu and
 * Navigator2. Selecting a MenuNode or the userSpace entry shows a spinner, stores a node in data
 * and sets state to 1 before calling Navigator2.navigate. addItem, when given a MenuNode while
 * state is 1, opens the matching scene and sets state back to 0. Modal dialogs hang off
 * epgMenu.modal and take every key while showing. Static fields keep epgMenu, loadingView,
 * tipsColor and fileBrowser for the static helpers.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class HomeCanvas implements ScreenListener, ChangeListener, DataCallback {

    /**
     * Root menu widget; it is static so the static handleOptionClick can build the exit dialog on
     * it, which requires initPage to have run first.
     */
    public static Widget epgMenu = null;
    /**
     * 0 while the menu accepts input, 1 after a load has started until addItem or restoreMenu
     * resets it; onEvent and onEventDone ignore most keys while it is 1.
     */
    private int state = 0;
    private ProgListScene channelPage;
    private ChannelScene2 detailPage;
    private SearchScene searchPage;
    private MyZoneScene favoritePage;
    public static FileBrowser fileBrowser;
    private ProgInfoScene dialog;
    private Container describeView;
    private Container adView;
    private ScrollingLabel epgTitle;
    private ChannelList channelList;
    Button optionMenu;
    Button quitItem;
    /**
     * One-element array holding the node being loaded, returned by getItems; it is replaced on
     * each load and is null until the first one.
     */
    private Object[] data = null;
    /**
     * Default text color for spinners; initPage replaces it with the color of the tipscolor
     * container when that exists.
     */
    public static int tipsColor = 0xFFFF;
    /**
     * Static so showLoadingFor and hideLoading share it with the instance methods; showLoading
     * expects it to be non-null already, which onEvent ensures by creating a new SpinnerView
     * first.
     */
    public static SpinnerView loadingView;
    public static Container loadingParent;

    public HomeCanvas() {
    }

    public Object[] getItems() {
        return data;
    }

    public void initPage() {

        // epgMenu, channellist, optionMenu, quit, foot and time are dereferenced without null
        // checks, so the layout must have registered them; adprise and tipscolor are checked and
        // may be absent.
        epgMenu = Registry.get("epgMenu");
        channelList = (ChannelList) Registry.get("channellist");
        epgMenu.setColor(0xffffff);


        adView = (Container) Registry.get("adprise");
        if (adView != null) adView.setFocused(true);
        describeView = (Container) Registry.get("discribe");

        epgTitle = (ScrollingLabel) Registry.get("epgtitle");
        Container tipsForm = (Container) Registry.get("tipscolor");
        if (tipsForm != null) { // some ui no tips
            tipsColor = tipsForm.getColor();
        }

        // optionMenu is a new Button that copies only the geometry of the registered one and
        // starts disabled; buildOptionMenu must run after it is created, since it returns early on
        // null.
        Button o = (Button) Registry.get("optionMenu");
        optionMenu = new Button();
        optionMenu.setX(o.getX());
        optionMenu.setY(o.getY());
        optionMenu.setWidth(o.getWidth());
        optionMenu.setHeight(o.getHeight());
        optionMenu.setEnabled(false);
        optionMenu.setStyle(0);
        optionMenu.setType(1);
        optionMenu.setText("\u9009  \u9879");
        optionMenu.setTextColor(0xFFFFFF);
        quitItem = (Button) Registry.get("quit");
        quitItem.setFocusable(false);
        epgMenu.addOption(optionMenu);
        epgMenu.setExit(quitItem);
        buildOptionMenu();

        // With no notices, the panel is removed from the menu and the registry, and adView becomes
        // null, which later code treats as no notice panel. Otherwise the first notice's text is
        // shown after a prefix and the ad thread starts.
        if (adView != null) {
            if (AppConfig2.programList.size() <= 0) {

                adView.setVisible(false);
                epgMenu.removeChild(adView);
                adView = null;
                Registry.remove("adprise");
            } else {

                DiscText ad = (DiscText) Registry.get("ADText");
                NoticeItem noticeMessage = (NoticeItem) AppConfig2.programList.elementAt(0);
                ad.setText("\u516c\u544a:" + noticeMessage.text);

                startAdThread(noticeMessage, this);
            }
        }
        // epgMenu is pushed on Cache and made to report to this object before focus switches to
        // the channel list.
        Cache.push(epgMenu);
        epgMenu.setListener(this);
        epgMenu.setShown(true);
        epgMenu.switchTo(channelList);
        Navigator2.listener = this;

        // Any running data manager is stopped and dropped here, so none carries over into the home
        // screen.
        if (WonHot.dataManager != null) {
            WonHot.dataManager.stop();
            WonHot.dataManager = null;
        }


        Container c = (Container) Registry.get("foot");
        IconItem time = (IconItem) Registry.get("time");
        time.clipText = true;
        epgMenu.removeChild(time);
        epgMenu.addChild(time);

        time.setY(c.getY());
        time.setHeight(c.getHeight() + 3);
        time.loadIcon("clock");
        time.setTextColor(0xffffff);
        time.setCaption(ClientInfo.clockFormat);
        // Clock width is the icon width plus a 1-pixel gap plus the rendered caption width.
        int w = Config.font.stringWidth(time.getLabel());
        time.setWidth(time.getCurrentIcon().getWidth() + 1 + w);
        // Subtraction binds tighter than >>, so this centres the clock in the footer: footer width
        // 240 and preferred width 100 give (240 - 100) >> 1 = 70.
        int x = c.getWidth() - time.getPreferredWidth() >> 1;
        time.setX(x);


        AppConfig2 appConfig2 = AppConfig2.getInstance();

        // The update dialog is built only when dateString has more than one character after
        // trimming.
        if (appConfig2.dateString != null && appConfig2.dateString.trim().length() > 1) {
            System.out.println("升级地址：" + appConfig2.dateString);
            buildUpdateDialog(epgMenu);
        }

    }

    /**
     * Calls Navigator2.navigate(-1) and then hands the notice and listener to an AdStartTask on a
     * new thread, so the caller returns without waiting for it.
     */
    public void startAdThread(NoticeItem noticeMessage, ChangeListener listener) {
        Navigator2.navigate(-1);
        Thread thread = new Thread(new AdStartTask(this, noticeMessage, listener));
        thread.start();
    }


    /**
     * Adds the exit, about, help, buy, commend and fileSystem buttons to optionMenu in that order.
     * Every button except the exit one is registered by name, and favoriteCmd is registered
     * without being added to optionMenu.
     */
    public void buildOptionMenu() {
        if (optionMenu == null) {
            return;
        }
        Button exit = new Button();
        exit.setType(0);

        exit.setBackgroundImage("bot_line");
        exit.setSkin("EXTEND");
        // The icon is read after the background and skin are set, and the same image is then given
        // to every later button.
        Image image = exit.getIcon();
        exit.setText("\u9000    \u51fa");
        exit.setName("quit");
        optionMenu.addChild(exit);
        Button about = new Button();
        about.setType(0);
        about.setIcon(image);
        about.setText("\u5173    \u4e8e");
        about.setName("about");
        optionMenu.addChild(about);
        Registry.register(about.getName(), about);

        Button help = new Button();
        help.setType(0);
        help.setIcon(image);
        help.setText("\u5e2e    \u52a9");
        help.setName("help");
        optionMenu.addChild(help);
        Registry.register(help.getName(), help);

        Button buy = new Button();
        buy.setType(0);
        buy.setIcon(image);
        buy.setText("\u8ba2    \u8d2d");
        buy.setName("buy");
        optionMenu.addChild(buy);
        Registry.register(buy.getName(), buy);

        Button commend = new Button();
        commend.setType(0);
        commend.setIcon(image);
        commend.setText("\u597d\u53cb\u63a8\u8350");
        commend.setName("commend");
        optionMenu.addChild(commend);
        Registry.register(commend.getName(), commend);

        Button fileItem = new Button();
        fileItem.setName("fileSystem");
        fileItem.setType(0);
        fileItem.setIcon(image);
        fileItem.setText("\u672c\u5730\u6587\u4ef6");
        optionMenu.addChild(fileItem);

        Registry.register(fileItem.getName(), fileItem);


        Button favoriteItem = new Button();
        favoriteItem.setName("favoriteCmd");
        favoriteItem.setType(0);
        favoriteItem.setIcon(image);
        favoriteItem.setText("\u8282\u76ee\u6536\u85cf");

        Registry.register(favoriteItem.getName(), favoriteItem);
    }

    /**
     * Builds a centred MessageDialog named exittip, attaches it as parent.modal and animates it
     * in. Because its name is not updatetip, key -6 in onEvent exits the application. It is inset
     * 30 pixels in each dimension, so a 240-pixel-wide screen gives width 210 at x = (240 - 210)
     * >> 1 = 15.
     */
    public static Widget buildExitDialog(Widget parent) {

        MessageDialog exitDialog = new MessageDialog();
        exitDialog.setAnimated(true);
        exitDialog.setName("exittip");
        exitDialog.setTitle("\u786e  \u8ba4");
        exitDialog.setMessage("\u53d6  \u6d88");
        exitDialog.setText("\u662f\u5426\u9000\u51fa\u624b\u673a\u7535\u89c6\u5e94\u7528\u7a0b\u5e8f?");

        exitDialog.setWidth(Config.screenWidth - 30);
        exitDialog.setHeight(Config.screenHeight - 30);

        exitDialog.setX(Config.screenWidth - exitDialog.getWidth() >> 1);
        exitDialog.setY(Config.screenHeight - exitDialog.getHeight() >> 1);
        exitDialog.setColor(0xffffff);

        // A temporary widget with the dialog's width and header height is drawn with the bot_line
        // background, and its image becomes the dialog's header icon.
        Widget titleWidget = new Widget();
        titleWidget.setWidth(exitDialog.getWidth());
        titleWidget.setHeight(exitDialog.getContentOffset());
        titleWidget.setBackgroundImage("bot_line");
        titleWidget.setFlags(1);
        exitDialog.setIcon(titleWidget.getImage());
        exitDialog.setShown(true);
        titleWidget = null;
        parent.modal = exitDialog;

        exitDialog.animateIn();
        return exitDialog;
    }

    /**
     * When resultType is 2 the dialog gets no cancel message, and onEvent exits on key -7 instead
     * of dismissing it; otherwise -7 only dismisses it. Key -6 on this dialog dismisses it and
     * calls WonHot.openLinkAndExit.
     */
    public void buildUpdateDialog(Widget parent) {

        MessageDialog updateDialog = new MessageDialog();
        updateDialog.setAnimated(true);
        updateDialog.setName("updatetip");
        updateDialog.setTitle("\u786e  \u8ba4");
        AppConfig2 app = AppConfig2.getInstance();
        if (app.resultType == 2) {
            updateDialog.setText("\u60a8\u7684\u5ba2\u6237\u7aef\u7248\u672c\u592a\u65e7\uff0c\u8bf7\u5347\u7ea7");
        } else {
            updateDialog.setText("\u68c0\u6d4b\u5230\u65b0\u7684\u7248\u672c\uff0c\u662f\u5426\u9700\u8981\u5347\u7ea7?");
            updateDialog.setMessage("\u53d6  \u6d88");
        }

        updateDialog.setWidth(Config.screenWidth - 30);
        updateDialog.setHeight(Config.screenHeight - 30);

        updateDialog.setX(Config.screenWidth - updateDialog.getWidth() >> 1);
        updateDialog.setY(Config.screenHeight - updateDialog.getHeight() >> 1);
        updateDialog.setColor(0xffffff);

        Widget titleWidget = new Widget();
        titleWidget.setWidth(updateDialog.getWidth());

        titleWidget.setHeight(updateDialog.getContentOffset());
        titleWidget.setBackgroundImage("bot_line");
        titleWidget.setFlags(1);
        updateDialog.setIcon(titleWidget.getImage());
        updateDialog.setShown(true);
        titleWidget = null;
        parent.modal = updateDialog;

        updateDialog.animateIn();
    }

    private void setState(int state) {
        this.state = state;
    }

    /**
     * Hides the menu and places the shared spinner 50 pixels in from the left, right and bottom
     * edges; on a 320-pixel-high screen it sits at y = 320 - 80 - 50 = 190. The spinner is
     * registered with ViewRefresher and added to epgMenu, the options are hidden and the quit
     * button is relabelled.
     */
    public void showLoading() {
        epgMenu.setShown(false);
        loadingView.setText("\u8f7d\u5165\u4e2d...");
        loadingView.setX(50);
        loadingView.setWidth(Config.screenWidth - 100);
        loadingView.setHeight(80);
        loadingView.setY(Config.screenHeight - loadingView.getHeight() - 50);
        Image image = (Image) Config.images.get("loading1");
        Image[] imgs = AnimationUtil.loadFrames(image);
        loadingView.setFrames(imgs);
        loadingView.setMode(1);
        loadingView.setColor(tipsColor);
        ViewRefresher.addView(loadingView);
        epgMenu.addChild(loadingView);
        optionMenu.setVisible(false);
        quitItem.setText("\u53d6  \u6d88");
    }

    /**
     * Clears the Cache entries before restoreMenu pushes epgMenu again, and drops the channel and
     * detail scenes so that addItem creates them afresh. The data manager is stopped but, unlike
     * in initPage, not set to null.
     */
    public void show() {
        Cache.entries.removeAllElements();
        restoreMenu();
        channelPage = null;
        detailPage = null;
        if (WonHot.dataManager != null) {
            WonHot.dataManager.stop();
        }
    }

    /**
     * Returns to the idle menu: state 0, spinner stopped and removed, notice panel visible only
     * when notices exist, buttons relabelled and this object installed as listener again.
     * loadingView ends null, so a new spinner must be created before the next showLoading.
     */
    public void restoreMenu() {
        setState(0);

        epgMenu.setShown(true);

        if (loadingView != null) {
            loadingView.stop();
            loadingView.reset();
            epgMenu.removeChild(loadingView);
        }
        if (adView != null) {
            if (AppConfig2.programList.size() <= 0) {

                adView.setVisible(false);
            } else {
                adView.setVisible(true);
            }
        }
        optionMenu.setVisible(true);
        optionMenu.setEnabled(false);
        quitItem.setEnabled(false);
        quitItem.setText("\u9000  \u51fa");
        quitItem.setVisible(true);
        epgMenu.setListener(this);
        Navigator2.listener = this;
        Cache.push(epgMenu);
        loadingView = null;
        Cache.clear();
    }


    /**
     * For any non-null object the menu is shown again, and for a MenuNode the spinner is removed.
     * A scene opens only when state is 1: type 1 with id favorite gets a new MyZoneScene, types 0
     * and 1 share one reused ProgListScene, type 2 gets a ProgInfoScene and type 3 a
     * ChannelScene2. Any other type opens nothing but still resets state to 0.
     */
    public void addItem(Object object) {
        if (object != null) {
            if (quitItem != null) {
                quitItem.setText("\u9000  \u51fa");
            }
            if (optionMenu != null) {
                optionMenu.setVisible(true);
            }

            epgMenu.setShown(true);
            if (object instanceof MenuNode) {
                if (loadingView != null) {
                    loadingView.stop();
                    epgMenu.removeChild(loadingView);
                    loadingView.reset();
                }

                if (state == 1) {
                    setState(0);
                    MenuNode node = (MenuNode) object;
                    // node.id is dereferenced for type 1, so a type-1 node needs a non-null id.
                    if (node.type == 1 && node.id.equals("favorite")) {
                        favoritePage = new MyZoneScene();
                        favoritePage.navigator = this;
                        favoritePage.show();
                        favoritePage.loadFavorites(node);
                    } else if (node.type == 1) {
                        if (channelPage == null) {
                            channelPage = new ProgListScene();
                        }
                        channelPage.parentScene = this;
                        channelPage.showChannel(node);
                        channelPage.show();
                    } else if (node.type == 0) {
                        if (channelPage == null) {
                            channelPage = new ProgListScene();
                        }
                        channelPage.parentScene = this;
                        channelPage.showChannel(node);
                        channelPage.show();
                    } else if (node.type == 2) {
                        dialog = new ProgInfoScene();
                        dialog.preScene = this;
                        dialog.showPlayNode(node);
                        dialog.show();
                    } else if (node.type == 3) {
                        detailPage = new ChannelScene2();
                        detailPage.preScene = this;
                        detailPage.showChannel(node);
                        detailPage.show();
                    }
                }
            }

        } else {
            System.out.println("get null");
        }
    }

    public void setTitle(String s) {
    }

    /**
     * Key -7 marks the quit button as pressed here, and onEvent clears the flag. Nothing else
     * happens while a load is pending or a modal is showing or visible. Otherwise the description
     * panel is hidden when a Label moves with keys 2 or 5 in MODE_FIRST, or keys 1 or 6 in
     * MODE_SECOND, the same key and mode pairs for which onEvent shows and refills it.
     */
    public void onEventDone(ViewEvent e) {
        if (e == null) {
            return;
        }
        Object obj = e.getSource();
        int key = e.getKeyCode();
        if (e.getKeyCode() == -7) {
            if (quitItem != null) {
                quitItem.pressed = true;
            }
        }
        if (state == 1) {
            return;
        }

        if (epgMenu.modal != null) {
            if (epgMenu.modal.isShowing()) {
                return;
            }
        }
        if (epgMenu.getModal() != null) {
            if (epgMenu.getModal().isVisible()) {
                return;
            }
        }

        if (key == 2 || key == 5) {
            if (channelList.getMode() == ChannelList.MODE_FIRST) {
                if (obj != null && obj instanceof Label) {
                    if (describeView != null) {
                        describeView.setVisible(false);
                    }
                }
            }
        } else if (key == 1 || key == 6) {
            if (channelList.getMode() == ChannelList.MODE_SECOND &&
                    obj != null && obj instanceof Label) {
                if (describeView != null) {
                    describeView.setVisible(false);
                }
            }
        }
    }

    /**
     * Moves focus between the ad panel and the channel list and toggles the description to match.
     * It does nothing when adView is null.
     */
    public void refreshFocus() {
        if (adView == null) {
            return;
        }
        if (epgMenu.getCurrent().getName().equals(adView.getName())) {
            epgMenu.switchTo(channelList);
            channelList.setActive(true);
            describeView.setVisible(true);
            adView.setExpanded(false);
        } else if (adView.isShowing()) {
            if (epgMenu.getCurrent().getName().equals(channelList.getName())) {
                epgMenu.switchTo(adView);
                channelList.setActive(false);
                describeView.setVisible(false);
                adView.setExpanded(true);
            }
        }
    }

    /**
     * Handles each event in a fixed order. Key -7 first opens a shown option menu. Then a showing
     * modal takes the key, and while state is 1 only -7 acts. Next, key 8 on a MenuNode, Button or
     * String source starts a load, runs an option, or opens search or favorites. Last come the
     * exit dialog, focus moves, description updates and the notice list.
     */
    public void onEvent(ViewEvent e) {
        if (e != null) {
            System.out.println(e.toString());
            // When optionMenu is shown, this key only opens it and nothing below runs.
            if (e.getKeyCode() == -7) {
                if (quitItem != null) {
                    quitItem.pressed = false;
                }
                if (optionMenu != null && optionMenu.isShown()) {
                    optionMenu.open();
                    return;
                }

            }

            // A showing modal takes every key. -6 exits unless the modal is the update dialog,
            // which is dismissed before openLinkAndExit. -7 dismisses the modal, except during a
            // forced update (resultType 2), when it exits instead. Other keys are swallowed.
            if (epgMenu.modal != null) {
                if (epgMenu.modal.isShowing()) {
                    if (e.getKeyCode() == -6) {
                        if (!epgMenu.modal.getName().equals("updatetip")) {
                            WonHot.exit();
                            return;
                        }
                        epgMenu.modal.dismiss();
                        WonHot.openLinkAndExit();

                    } else if (e.getKeyCode() == -7) {
                        if (epgMenu.modal.getName().equals("updatetip")) {
                            AppConfig2 app = AppConfig2.getInstance();
                            if (app.resultType == 2) {
                                WonHot.exit();
                                return;
                            }
                        }
                        epgMenu.modal.dismiss();
                    }
                    return;
                }
            }

            Widget destination = e.getView();
            Object source = e.getSource();
            int key = e.getKeyCode();
            // While a load is pending only -7 has an effect: it marks Navigator2 busy and restores
            // the menu, and because state is then 0, a later addItem opens no scene.
            if (state == 1) {
                if (key == -7) {
                    Navigator2.setBusy(true);
                    restoreMenu();
                }
                return;
            }

            if (source != null && key == 8) {
                if (source instanceof MenuNode) {
                    MenuNode item = (MenuNode) source;
                    // A fresh spinner is needed because restoreMenu leaves loadingView null;
                    // showLoading must come before dispatchLoad, which hides the notice panel and
                    // navigates.
                    this.loadingView = new SpinnerView();
                    showLoading();
                    dispatchLoad(item);
                    return;
                } else if (source instanceof Button) { //Options
                    Button button = (Button) source;
                    // The static handler gets this screen as listener and a fixed text that only
                    // the commend option uses, as the target for ContactScreen.
                    this.handleOptionClick(this, button, "星河手机电视好看又好玩，快来注册吧！");
                    return;
                } else if (source instanceof String) {
                    if (source.toString().equals("search")) {
                        if (adView != null) {
                            adView.setVisible(false);
                        }
                        searchPage = new SearchScene();
                        searchPage.listener = this;
                        searchPage.show();
                    } else if (source.toString().equals("userSpace")) { // 个人空间
                        if (adView != null) {
                            adView.setVisible(false);
                        }
                        setState(1);
                        loadingView = new SpinnerView();
                        showLoading();
                        MenuNode item = new MenuNode();
                        item.type = 1;
                        item.title = "收藏夹";
                        item.id = "favorite";
                        data = new Object[1];
                        data[0] = item;
                        Navigator2.navigate(14);
                    }
                    return;
                }
            }

            if (key == -7) {
                // 触发 退出
                if (destination != null && destination.getParent() == null) {
                    HomeCanvas.buildExitDialog(epgMenu);
                }
            } else if (key == 6 || key == 1) {
                if (channelList.getMode() == ChannelList.MODE_FIRST) {
                    refreshFocus();
                } else {
                    if (describeView != null) {
                        if (epgMenu.getCurrent().getName().equals(channelList.getName())) {
                            describeView.setVisible(true);
                        }
                    }
                    if (source != null && source instanceof Label) {
                        Label label = (Label) source;
                        epgTitle.setText(label.getTitle());
                        DiscText des = (DiscText) Registry.get("discText");
                        // The description falls back to the title and then to a single space, so
                        // it is never set to an empty string.
                        if (label.getDescription() != null && label.getDescription().length() > 0) {
                            des.setText(label.getDescription());
                        } else if (label.getTitle() != null && label.getTitle().length() > 0) {
                            des.setText(label.getTitle());
                        } else {
                            des.setText(" ");
                        }

                        Container img = (Container) Registry.get("discImg");
                        img.setImage(label.getImage());
                        img.sortOrder = label.sortOrder;
                    }
                }
            } else if (key == 2 || key == 5) {
                if (channelList.getMode() == ChannelList.MODE_SECOND) {
                    refreshFocus();
                } else {
                    if (describeView != null) {
                        if (epgMenu.getCurrent().getName().equals(channelList.getName())) {
                            describeView.setVisible(true);
                        }
                    }
                    if (source != null && source instanceof Label) {
                        Label label = (Label) source;
                        epgTitle.setText(label.getTitle());
                        DiscText des = (DiscText) Registry.get("discText");
                        if (label.getDescription() != null && label.getDescription().length() > 0) {
                            des.setText(label.getDescription());
                        } else if (label.getTitle() != null && label.getTitle().length() > 0) {
                            des.setText(label.getTitle());
                        } else {
                            des.setText(" ");
                        }
                        Container img = (Container) Registry.get("discImg");
                        img.setImage(label.getImage());
                        img.sortOrder = label.sortOrder;
                    }
                }
            }
            // Key 8 reaches this point only without a source or with a source that is not a
            // MenuNode, Button or String; with focus on a showing notice panel it opens the full
            // notice list.
            if (key == 8) {
                // Skipped when the panel was removed in initPage and adView is null.
                if (adView != null && epgMenu.getCurrent().getName().equals(adView.getName())) {
                    if (adView.isShowing()) {
                        NoticeScene noticeScene = new NoticeScene();
                        noticeScene.previousScene = this;
                        noticeScene.setItems(AppConfig2.programList);
                        noticeScene.show();
                        return;
                    }
                }
            }
        }

    }

    /**
     * Stores the node in data and sets state 1 before navigating, so both are set by the time
     * addItem can run. Types 0 and 1 use code 8, type 2 code 11 and type 3 code 9; any other type
     * sets state and data but does not navigate.
     */
    private void dispatchLoad(MenuNode item) {
        setState(1);
        data = new Object[1];
        data[0] = item;

        if (adView != null) {
            adView.setVisible(false);
        }
        Navigator2.listener = this;
        if (item.type == 0) {
            Navigator2.navigate(8);
        } else if (item.type == 1) {
            Navigator2.navigate(8);
        } else if (item.type == 2) {
            Navigator2.navigate(11);
        } else if (item.type == 3) {
            Navigator2.navigate(9);
        }
    }

    /**
     * Dispatches on the button name, and names not listed do nothing. Every dialog or screen it
     * opens gets sl as listener, except quit, which builds the exit dialog on the static epgMenu.
     * third is used only for commend, through toString, so it must be non-null there.
     */
    public static void handleOptionClick(ScreenListener sl, Button source, Object third) {
        if (source.getName().equals("help")) {
            String help =
                    "－操作－\n" +
                    "操控：界面内被放大或带选择框的图标为当前停留的控制按钮\n" +
                    "左方向键：向左移动或翻页\n" +
                    "右方向键：向右移动或翻页\n" +
                    "上方向键：向上移动或增大音量\n" +
                    "下方向键：向下移动或减小音量\n" +
                    "左软键：控制相应屏幕左下角按键，比如选项，确定，打开等\n" +
                    "右软键：控制相应屏幕右下角按键，比如退出，返回，取消等\n" +
                    "关于播放时上下键调节音量说明：在非全屏状态下需要要将焦点移至音量条\n";
            InfoDialog dialog = new InfoDialog("帮  助",
                    help);
            dialog.listener = sl;
            dialog.show();

        } else if (source.getName().equals("about")) {
            String version = "关于手机电视 \n"
                    + " \n"
                    + " 警告：本产品受中华人民共和国版权法及国际版权条约和其他知识产权法及条约的保护。用户仅获得本软件产品的使用权。\n"
                    + "版本:01.21";

            InfoDialog dialog = new InfoDialog("关  于",
                    version);
            dialog.listener = sl;
            dialog.show();
        } else if (source.getName().equals("buy")) {
            SubscribeController sControl = new SubscribeController();
            sControl.listener = sl;
            sControl.show();
            sControl.reload();
        } else if (source.getName().equals("quit")) {
            HomeCanvas.buildExitDialog(epgMenu);
        } else if (source.getName().equals("commend")) {
            ContactScreen contactScreen = new ContactScreen();
            contactScreen.setTargetUser(third.toString());
            contactScreen.listener = sl;
            contactScreen.show();
        } else if (source.getName().equals("fileSystem")) {
            // A single FileBrowser is kept in the static field and reused; its currentPage is
            // switched to the latest caller before onResume.
            if (fileBrowser == null) {
                fileBrowser = new FileBrowser();
            }
            fileBrowser.currentPage = sl;
            fileBrowser.onResume();
            fileBrowser.show();
        }
    }

    /**
     * Image callback from an IconLoader: the image goes into the registered ADImg container, which
     * must exist, and the Cache is cleared.
     */
    public void onItemImageChanged(IconLoader src, Image image) {
        Container img = (Container) Registry.get("ADImg");
        img.setImage(image);
        img.setSkin("EXTEND");
        Cache.clear();
    }

    public void onValueChanged(String name, String value) {

    }

    /**
     * Same layout as buildExitDialog, but with no title or cancel message and the tip prefixed by
     * three spaces. Its name is not updatetip, so when it is attached to epgMenu, key -6 in
     * onEvent exits the application.
     */
    public static MessageDialog buildUserInfoDialog(Widget parent, String tip) {

        MessageDialog exitDialog = new MessageDialog();
        exitDialog.setAnimated(true);
        exitDialog.setName("userinfotip");
        exitDialog.setText("   "+tip);

        exitDialog.setWidth(Config.screenWidth - 30);
        exitDialog.setHeight(Config.screenHeight - 30);

        exitDialog.setX(Config.screenWidth - exitDialog.getWidth() >> 1);
        exitDialog.setY(Config.screenHeight - exitDialog.getHeight() >> 1);
        exitDialog.setColor(0xffffff);

        Widget titleWidget = new Widget();
        titleWidget.setWidth(exitDialog.getWidth());

        titleWidget.setHeight(exitDialog.getContentOffset());
        titleWidget.setBackgroundImage("bot_line");
        titleWidget.setFlags(1);
        exitDialog.setIcon(titleWidget.getImage());
        exitDialog.setShown(true);
        titleWidget = null;
        parent.modal = exitDialog;

        exitDialog.animateIn();
        return exitDialog;
    }

    /**
     * Runs a TaskRequest on a new thread and returns at once; all arguments are passed to it
     * unchanged.
     */
    public static void startRequest(Widget widget, String messageTitle, String url, String parm, long timeOut) {

        Thread thread = new Thread(new TaskRequest(messageTitle, widget, url, parm, timeOut));
        thread.start();

    }

    /**
     * Static counterpart of showLoading for any container. It clears the Cache current entry,
     * hides parent, replaces the shared loadingView, hides the parent's own loading icon and
     * relabels its cancel button. loadingParent is not set here, and hideLoading detaches the
     * spinner only from loadingParent.
     */
    public static void showLoadingFor(ScreenListener sl, Container parent) {
        Cache.setCurrent(null);
        parent.setShown(false);
        loadingView = new SpinnerView();
        loadingView.setText("载入中...");
        loadingView.setX(50);
        loadingView.setWidth(Config.screenWidth - 100);
        loadingView.setHeight(80);
        loadingView.setY(Config.screenHeight - loadingView.getHeight() - 50);
        Image image = (Image) Config.images.get("loading1");
        Image[] imgs = AnimationUtil.loadFrames(image);
        loadingView.setFrames(imgs);
        loadingView.setMode(1);
        ViewRefresher.addView(loadingView);

        if (parent.getLoadingIcon() != null) {
            parent.getLoadingIcon().setVisible(false);
        }
        if (parent.getCancelButton() != null) {
            parent.getCancelButton().setText("取  消");
        }

        parent.addChild(loadingView);
        loadingView.setColor(tipsColor);

    }

    /**
     * Stops the spinner and detaches it only from loadingParent when that is set. A non-null
     * parent is shown again, pushed on Cache and given sl as listener. Both static fields end
     * null, so a second call only stops nothing and reshows parent.
     */
    public static void hideLoading(ScreenListener sl, Container parent) {
        if (loadingView != null) {
            loadingView.stop();
            loadingView.reset();
        }
        if (loadingParent != null) {
            loadingParent.removeChild(loadingView);
        }
        if (parent != null) {

            parent.setShown(true);

            Cache.push(parent);
            parent.setListener(sl);
        }
        loadingView = null;
        loadingParent = null;
    }

    // Accessor for the ad view
    static Container getAdView(HomeCanvas canvas) {
        return canvas.adView;
    }
}
