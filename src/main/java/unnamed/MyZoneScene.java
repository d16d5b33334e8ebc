/*
 * Builds the "my space" screen: one root view with a title, a footer, a back soft key and a tab
 * bar holding three sections (profile form, favorites list, skin list), and reacts to keys and
 * async results for it. Key events come in through onEvent, which first closes any open confirm
 * dialog, then handles leaving the screen, and otherwise passes the key to the handler for the tab
 * whose name matches the current one. Requests that wait for a result call enterEditMode, which
 * sets pendingAction to 1 and shows a loading indicator. The result then arrives through addItem,
 * which calls exitEditMode and either reports the outcome or opens a child scene. pendingAction
 * and items are shared between these paths, and getItems exposes items.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class MyZoneScene implements ScreenListener, DataCallback {
    private Container root;

    /**
     * Payload for the next navigation. handleNode stores the chosen node alone, and the
     * favorite-delete confirmation stores the node plus the string "2".
     */
    private Object[] items = null;
    /**
     * Screen shown again when the user leaves this scene with the -7 key.
     */
    public ScreenListener navigator;

    /**
     * Child scenes opened by addItem for a favorite of type 3, 1 or 2. Each one gets this scene as
     * its back reference.
     */
    private ChannelScene2 programScene;
    private ProgListScene channelScene;
    private ProgInfoScene detailScene;

    public Navigator tabBar;

    private Container footItem;

    private Image girlIcon;
    private Image boyIcon;

    /**
     * 0 means idle, 1 means a request is in flight (set by enterEditMode), and 2 means a skin
     * change is underway. The -7 handler in onEvent cancels on 1, leaves the screen on 0 and does
     * nothing on 2.
     */
    private byte pendingAction = 0;

    private Button backButton;

    /**
     * Loads the two sex icons before initScene, because buildUserPanel copies them into the icon
     * items.
     */
    public MyZoneScene() {
        this.girlIcon = Tools.createImage("/gg.png");
        this.boyIcon = Tools.createImage("/mm.png");
        initScene();
    }

    /**
     * Refocuses on the skin section. Sections are added in the order profile, favorites, skin, so
     * index 2 is the third, skin, section. It needs initScene to have run first, or the panels are
     * null.
     */
    public void relayout() {
        this.tabBar.setFocus(skinPanel);
        this.tabBar.setIndex(2);
        tabBar.setVisible(true);
        userInfoPanel.setVisible(true);
        skinPanel.setVisible(true);
    }

    /**
     * Builds the full-screen root, title, footer and back key, then the tab bar, whose sections
     * are filled by showTab. The tab bar must exist before showTab, because every build method
     * adds its section to it.
     */
    public void initScene() {
        this.root = new Container();

        this.root.setName("space");
        this.root.setX(0);
        this.root.setY(0);
        this.root.setWidth(Config.screenWidth);
        this.root.setHeight(Config.screenHeight);

        // The registered "title" widget is a template: a new label is attached to it, and the
        // widget that attach returns is the one used. The footer and the back button follow the
        // same pattern.
        ScrollingLabel label = (ScrollingLabel) Registry.find("title");
        label = (ScrollingLabel) label.attach(new ScrollingLabel());
        label.setText("我的空间");

        Container c1 = (Container) Registry.find("foot");
        footItem = new Container();
        footItem = (Container) c1.attach(this.footItem);
        footItem.focusable = false;

        Button backButton = (Button) Registry.find("exit");
        this.backButton = new Button();
        // Only the attached copy is kept in the field. The local name hides the field here and
        // refers only to the registry template.
        this.backButton = (Button) backButton.attach((Widget) this.backButton);

        this.backButton.setText("返  回");
        this.root.append(label);
        this.root.append(this.footItem);
        this.root.setRightCommand(this.backButton);
        this.backButton.setSoftKey("RIGHT");
        // The scene receives the root's events through onEvent.
        this.root.setListener(this);

        this.tabBar = new Navigator();
        this.tabBar.setName("tab");
        this.tabBar.setX(0);
        // The tab bar sits directly under the title and fills the height left between title and
        // footer. For example, on a 320-pixel screen with a 30-pixel title and a 30-pixel footer
        // it is 260 pixels tall.
        this.tabBar.setY(label.getHeight());
        this.tabBar.setWidth(Config.screenWidth);
        this.tabBar.setHeight(Config.screenHeight - this.footItem.getHeight() - label.getHeight());

        this.tabBar.setBackground("bg");
        this.tabBar.setAlignment("CENTER");
        showTab(this.tabBar);
    }

    /**
     * Builds the sections in a fixed order (profile, favorites, skin), which sets their tab
     * positions. It then appends the tab bar last and gives it the root's focus.
     */
    public void showTab(Navigator tab) {
        buildUserPanel();
        buildFavoritePanel();
        buildSkinPanel();

        this.root.append(tab);

        this.root.setFocus(tab);
        tab.setFocusable(true);
    }

    Container skinPanel;
    ListView skinList;

    /**
     * The skin tab is a single non-scrolling list with two fixed entries. Their ids, "default" and
     * "skin1_", are the values handleSkinKey compares with and writes into Config.skin.
     */
    public void buildSkinPanel() {
        this.skinPanel = new Container();
        this.skinPanel.setName("skin");
        this.tabBar.addSection("更换皮肤", this.skinPanel);
        this.skinList = new ListView();
        this.skinList.setName("skinList");
        this.skinList.setScrollable(false);
        // The list copies the panel's bounds at this moment, so it depends on the size addSection
        // gave the panel.
        this.skinList.setX(this.skinPanel.getX());
        this.skinList.setY(this.skinPanel.getY());
        this.skinList.setWidth(this.skinPanel.getWidth());
        this.skinList.setHeight(this.skinPanel.getHeight());
        this.skinList.setLayout(ListView.DEFAULT_LAYOUT);
        this.skinList.setScrollable(false);

        this.skinList.setFocusable(true);

        this.skinList.setBackgroundColor(16777215);
        this.skinPanel.append(this.skinList);
        this.skinPanel.setFocus(this.skinList);

        this.skinPanel.setVisible(true);

        MenuNode n1 = new MenuNode();
        n1.id = "default";
        n1.title = "恢复默认";
        n1.description = "将皮肤还原";

        MenuNode n3 = new MenuNode();
        n3.id = "skin1_";
        n3.title = "皮肤:天高任鸟飞";
        n3.description = "更换皮肤色彩和主菜单布局，在下次登陆后方可体现效果";

        // A type 1 parent node only groups the two entries so that fillProgramList can turn its
        // children into list rows.
        MenuNode node = new MenuNode();
        node.type = 1;
        node.addChild(n1);
        node.addChild(n3);

        EpgService.fillProgramList(node, this.skinList);

        // Starts the selection on the first entry, "default".
        this.skinList.selectedIndex = 0;
        this.skinList.setFocusable(true);
    }

    Container userInfoPanel;
    TextInputItem passwordField;
    TextInputItem nameField;
    TextInputItem signField;
    TextInputItem ageField;
    TextInputItem cityField;

    Container sexGroup;
    IconItem boyItem;
    IconItem girlItem;
    /**
     * Fields that the keys 1 and 6 cycle through in handleMainKey. buildUserPanel replaces this
     * array with the seven real widgets.
     */
    Widget[] focusItems = new Widget[7];
    int focusIndex = 0;

    /**
     * Lays out the profile form as six rows: a label in column w1 and an input in the column to
     * its right, each row 25 pixels below the last (height 20 plus a gap of 5). Every field starts
     * with the value AppConfig.load returns.
     */
    public void buildUserPanel() {
        // The "确认修改" button copies the font, position, size and border of the registered
        // option-menu button, and is 6 pixels wider.
        Button oMenu = (Button) Registry.find("optionMenu");
        int btnWidth = oMenu.getWidth();
        Button button = new Button();
        button.setKind(0);
        button.setText("确认修改");
        button.setFont(oMenu.getFont());
        button.setX(oMenu.getX());
        button.setY(oMenu.getY());
        button.setWidth(btnWidth + 6);
        button.setHeight(oMenu.getHeight());
        button.setScrollable(false);
        button.setBorderColor(oMenu.getBorderColor());
        button.setName("button_ok");
        this.userInfoPanel = new Container();
        this.userInfoPanel.setName("userinfo");
        this.userInfoPanel.setFocusable(true);

        this.tabBar.addSection("我的资料", this.userInfoPanel);
        Container temp;
        Container tempFoot = (Container) Registry.find("foot");
        temp = (Container) tempFoot.attach(new Container());
        this.userInfoPanel.append(temp);
        this.userInfoPanel.attach(button);

        int x1 = this.userInfoPanel.getX() + 2;
        int y1 = this.userInfoPanel.getY() + 14;
        int h1 = 20;
        // Label column width is a quarter of the screen plus 15. On a 240-pixel screen that is 60
        // + 15 = 75, with inputs starting at x1 + 75.
        int w1 = (Config.screenWidth >> 2) + 15;
        int w2 = Config.screenWidth - w1 - 2 - 5;
        Label label1 = new Label();
        label1.setText("设置密码:");
        label1.setX(x1);
        label1.setY(y1);
        label1.setWidth(w1);
        label1.setHeight(h1);
        this.userInfoPanel.append(label1);

        this.passwordField = new TextInputItem(20);
        this.passwordField.setDisplayMode((byte) 0);
        this.passwordField.masked = true;
        this.passwordField.setName("pasdInput");
        this.passwordField.setText(AppConfig.load().password);
        this.passwordField.setX(x1 + w1);
        this.passwordField.setY(y1);
        // Input width is the screen width less the label column, the label's x and 5. With the
        // panel at x 0 and a 240-pixel screen that is 240 - 75 - 2 - 5 = 158. The same width is
        // reused for every later row through w2.
        this.passwordField.setWidth(Config.screenWidth - w1 - label1.getX() - 5);
        w2 = this.passwordField.getWidth();
        this.passwordField.setHeight(h1);
        this.userInfoPanel.append(this.passwordField);

        // The password field gets the first focus, which matches focusIndex 0 in handleMainKey.
        this.userInfoPanel.setFocus(this.passwordField);

        this.passwordField.setFocusable(true);

        x1 = this.userInfoPanel.getX() + 2;
        y1 = y1 + h1 + 5;
        Label label2 = new Label();
        label2.setText("设置昵称:");
        label2.setX(x1);
        label2.setY(y1);
        label2.setWidth(w1);
        label2.setHeight(h1);
        this.userInfoPanel.append(label2);
        this.nameField = new TextInputItem(20);
        this.nameField.setDisplayMode((byte) 0);
        this.nameField.setName("nameInput");
        this.nameField.setText(AppConfig.load().nickname);
        this.nameField.setX(x1 + w1);
        this.nameField.setY(y1);
        this.nameField.setWidth(w2);
        this.nameField.setHeight(h1);
        this.userInfoPanel.append(this.nameField);

        x1 = this.userInfoPanel.getX() + 2;
        y1 = y1 + h1 + 5;
        Label label3 = new Label();
        label3.setText("个性签名:");
        label3.setX(x1);
        label3.setY(y1);
        label3.setWidth(w1);
        label3.setHeight(h1);
        this.userInfoPanel.append(label3);
        this.signField = new TextInputItem(20);
        this.signField.setDisplayMode((byte) 0);
        this.signField.setName("signInput");
        this.signField.setText(AppConfig.load().signature);
        this.signField.setX(x1 + w1);
        this.signField.setY(y1);
        this.signField.setWidth(w2);
        this.signField.setHeight(h1);
        this.userInfoPanel.append(this.signField);

        x1 = this.userInfoPanel.getX() + 2;
        y1 = y1 + h1 + 5;
        Label label4 = new Label();
        label4.setText("输入年龄:");
        label4.setX(x1);
        label4.setY(y1);
        label4.setWidth(w1);
        label4.setHeight(h1);
        this.userInfoPanel.append(label4);
        // The age field allows 3 characters, against 20 for the other text inputs. Its stored
        // number is turned into text by concatenating it with an empty string.
        this.ageField = new TextInputItem(3);
        this.ageField.setDisplayMode((byte) 0);
        this.ageField.setName("ageInput");
        this.ageField.setText("" + AppConfig.load().age);
        this.ageField.setX(x1 + w1);
        this.ageField.setY(y1);
        this.ageField.setWidth(w2);
        this.ageField.setHeight(h1);
        this.userInfoPanel.append(this.ageField);

        x1 = this.userInfoPanel.getX() + 2;
        y1 = y1 + h1 + 5;
        Label label5 = new Label();
        label5.setText("输入城市:");
        label5.setX(x1);
        label5.setY(y1);
        label5.setWidth(w1);
        label5.setHeight(h1);
        this.userInfoPanel.append(label5);
        this.cityField = new TextInputItem(20);
        this.cityField.setDisplayMode((byte) 0);
        this.cityField.setName("cityInput");
        this.cityField.setText(AppConfig.load().city);
        this.cityField.setX(x1 + w1);
        this.cityField.setY(y1);
        this.cityField.setWidth(w2);
        this.cityField.setHeight(h1);
        this.userInfoPanel.append(this.cityField);

        x1 = this.userInfoPanel.getX() + 2;
        y1 = y1 + h1 + 5;
        Label label6 = new Label();
        label6.setText("设置性别:");
        label6.setX(x1);
        label6.setY(y1);
        label6.setWidth(w1);
        label6.setHeight(h1);
        this.userInfoPanel.append(label6);

        this.boyItem = new IconItem();
        this.boyItem.setName("sexItem1");
        this.boyItem.setX(x1 + w1);
        this.boyItem.setY(y1);
        this.boyItem.setWidth(w2);
        this.boyItem.setHeight(h1 + 10);
        this.boyItem.setLabel("    M M");
        this.boyItem.setCurrentIcon(this.boyIcon);
        this.boyItem.setTextColor(16711680);
        this.boyItem.setHighlighted(true);
        this.boyItem.setIconAlign((byte) 1);
        this.boyItem.setBorderColor(16776960);

        // sexGroup is a marker box as tall as one sex item. It is placed at the Y of the chosen
        // item: the boy item by default, and the girl item when the stored sex is 1. handleMainKey
        // moves it on selection.
        this.sexGroup = new Container();
        this.sexGroup.setX(x1 + w1);
        this.sexGroup.setY(y1);
        this.sexGroup.setWidth(w2);
        this.sexGroup.setHeight(this.boyItem.getHeight());
        this.sexGroup.setScrollable(true);
        this.sexGroup.setBackgroundColor(255);
        this.userInfoPanel.append(this.sexGroup);
        this.userInfoPanel.append(this.boyItem);

        // The girl item goes one item height plus 3 pixels below the boy item, so with h1 20 that
        // is 30 + 3 = 33 pixels lower.
        y1 = y1 + this.boyItem.getHeight() + 3;
        this.girlItem = new IconItem();
        this.girlItem.setName("sexItem2");
        this.girlItem.setX(x1 + w1);
        this.girlItem.setY(y1);
        this.girlItem.setWidth(w2);
        this.girlItem.setHeight(h1 + 10);
        this.girlItem.setLabel("    G G");
        this.girlItem.setCurrentIcon(this.girlIcon);
        this.girlItem.setTextColor(16711680);
        this.girlItem.setBorderColor(16776960);

        this.girlItem.setHighlighted(true);
        this.girlItem.setIconAlign((byte) 1);
        // sexIndex is later written back to the config as the sex value, 0 for the boy item and 1
        // for the girl item.
        this.sexIndex = (byte) AppConfig.load().sex;
        if (AppConfig.load().sex == 1) {
            this.sexGroup.setY(y1);
        }
        this.userInfoPanel.append(this.girlItem);

        // Order here is the focus order for the keys 1 and 6. Index 0 is the password field and
        // index 6 the girl item.
        this.focusItems = new Widget[]{this.passwordField, this.nameField, this.signField, this.ageField, this.cityField, this.boyItem, this.girlItem};
    }

    Container favoritePanel;
    ListView favoriteList;

    /**
     * Builds the favorites tab with a "删  除" button copied from the option-menu template and an
     * empty list. The list is filled only later, by loadFavorites.
     */
    public void buildFavoritePanel() {
        Button oMenu = (Button) Registry.find("optionMenu");
        Button button = new Button();
        button.setKind(0);
        button.setText("删  除");
        button.setFont(oMenu.getFont());
        button.setX(oMenu.getX());
        button.setY(oMenu.getY());
        button.setWidth(oMenu.getWidth());
        button.setHeight(oMenu.getHeight());
        button.setScrollable(false);
        button.setBorderColor(oMenu.getBorderColor());

        this.favoritePanel = new Container();
        this.favoritePanel.setName("favorite");
        this.tabBar.addSection("我的收藏", this.favoritePanel);

        Container temp;
        Container tempFoot = (Container) Registry.find("foot");
        temp = (Container) tempFoot.attach(new Container());

        this.favoritePanel.append(temp);
        this.favoritePanel.attach(button);

        this.favoriteList = new ListView();
        this.favoriteList.setName("favoriteList");
        this.favoriteList.setX(this.favoritePanel.getX());
        this.favoriteList.setY(this.favoritePanel.getY());
        this.favoriteList.setWidth(this.favoritePanel.getWidth());
        this.favoriteList.setHeight(this.favoritePanel.getHeight());
        this.favoriteList.setLayout(ListView.DEFAULT_LAYOUT);
        this.favoriteList.setScrollable(false);

        this.favoriteList.setFocusable(true);

        this.favoriteList.setBackgroundColor(16777215);
        this.favoritePanel.append(this.favoriteList);
        this.favoritePanel.setFocus(this.favoriteList);

        this.favoritePanel.setVisible(true);
    }

    /**
     * Handles keys on the profile tab. Moving the focus wraps around the seven fields: focusIndex
     * -1 becomes 6 and 7 becomes 0. The -7 key never reaches this method, since onEvent handles it
     * first.
     */
    private void handleMainKey(ViewEvent event) {
        int key = event.getKeyCode();
        // keys 1 and 6 move the focus through the fields, 8 edits or picks the focused one
        if (key == 6) {
            this.focusIndex++;
        } else if (key == 1) {
            this.focusIndex--;
        }

        if (this.focusIndex < 0) {
            this.focusIndex = this.focusItems.length - 1;
        }

        if (this.focusIndex > this.focusItems.length - 1) {
            this.focusIndex = 0;
        }

        // Only the target widget is left focusable, so the panel cannot keep focus on an earlier
        // field.
        if ((key == 1) || (key == 6)) {
            for (int i = 0; i < this.focusItems.length; i++) {
                this.focusItems[i].setFocusable(false);
            }
            this.focusItems[this.focusIndex].setFocusable(true);
            this.userInfoPanel.setFocus(this.focusItems[this.focusIndex]);
        } else if (key == 8) {
            // Opening any field marks the form as edited, and only then does the -6 key save it.
            this.editing = true;
            if (this.focusItems[this.focusIndex] != null) {
                // The focused widget is matched to its field by comparing names, so every field
                // needs a distinct name. The age field opens its input with mode 2, while the
                // others use mode 0.
                if (this.focusItems[this.focusIndex].getName().equals(this.passwordField.getName())) {
                    this.passwordField.showInput(key, "输入密码", this.passwordField.getText(), 0);
                } else if (this.focusItems[this.focusIndex].getName().equals(this.nameField.getName())) {
                    this.nameField.showInput(key, "输入昵称", this.nameField.getText(), 0);
                } else if (this.focusItems[this.focusIndex].getName().equals(this.signField.getName())) {
                    this.signField.showInput(key, "输入签名", this.signField.getText(), 0);
                } else if (this.focusItems[this.focusIndex].getName().equals(this.ageField.getName())) {
                    this.ageField.showInput(key, "输入年龄", this.ageField.getText(), 2);
                } else if (this.focusItems[this.focusIndex].getName().equals(this.cityField.getName())) {
                    this.cityField.showInput(key, "输入城市", this.cityField.getText(), 0);
                } else if (this.focusItems[this.focusIndex].getName().equals(this.boyItem.getName())) {
                    this.sexGroup.setY(this.boyItem.getY());
                    this.sexIndex = 0;
                } else if (this.focusItems[this.focusIndex].getName().equals(this.girlItem.getName())) {
                    this.sexGroup.setY(this.girlItem.getY());
                    this.sexIndex = 1;
                }
            }
        } else if ((key == -6) && (this.editing == true)) {
            this.editing = false;

            // Copies every field into the loaded config and saves it. It then makes that config
            // the current one, so later AppConfig.current reads see the new values.
            AppConfig config = AppConfig.load();
            config.password = this.passwordField.getText();
            String age = this.ageField.getText();
            // An empty or blank age keeps the stored age. Otherwise the trimmed text is parsed as
            // an int.
            if (age.trim().length() > 0) {
                config.age = Integer.parseInt(age.trim());
            }
            config.city = this.cityField.getText();
            config.nickname = this.nameField.getText();
            config.sex = this.sexIndex;
            config.signature = this.signField.getText();

            AppConfig.save(config);
            AppConfig.current = config;

            // Shows the loading indicator and sets pendingAction to 1 before navigating, so the
            // answer that comes back through addItem is treated as a profile-update result.
            enterEditMode();
            Navigator2.navigate(2);
        }
    }

    private boolean editing = false;

    /**
     * Stores the node as the single navigation payload, registers this scene to receive the
     * result, and picks a target by node type. Types 0 and 1 go to 8, type 3 goes to 9 and type 2
     * goes to 11. Any other type only updates items.
     */
    private void handleNode(MenuNode node) {
        Cache.log("处理Node:" + node.id + " node.type=" + node.type);
        this.items = new Object[1];
        this.items[0] = node;
        if (node.type == 0) {
            Navigator2.listener = this;
            Navigator2.navigate(8);
        } else if (node.type == 1) {//点节目列表
            Navigator2.listener = this;
            Navigator2.navigate(8);
        } else if (node.type == 3) {//直播
            Navigator2.listener = this;

            Navigator2.navigate(9);
        } else if (node.type == 2) {//点节目详情
            Navigator2.listener = this;

            Navigator2.navigate(11);
        }
    }

    private void handleFavoriteKey(ViewEvent event) {
        int key = event.getKeyCode();
        Object src = event.getSource();

        // Keys coming from a message dialog are ignored here. onEvent dismisses the dialogs
        // itself.
        if (src instanceof MessageDialog) {
            return;
        }

        // Selecting a favorite opens it only when the list has entries. enterEditMode comes first,
        // so the loading view is up while handleNode navigates.
        if ((src instanceof MenuNode) && (this.favoriteList.items.size() > 0)) {
            MenuNode node = (MenuNode) src;
            enterEditMode();
            handleNode(node);
        } else if ((key == -6) && (((IconItem) this.favoriteList.getSelected()) != null)) {
            // Confirming a delete opens a question on both the root and the favorites panel.
            // onEvent checks both dialogs, and acts on the deletion only when the two are showing.
            if (this.root.isOpen()) {
                HomeCanvas.startRequest(this.root, "是否删除该节目收藏?", "确 定", "取 消", 0L);
                HomeCanvas.startRequest(this.favoritePanel, "是否删除该节目收藏?", "确 定", "取 消", 0L);
            }
        }
    }

    public MenuNode favoriteNode;

    /**
     * Only the key 8 applies a skin. Choosing the skin already in Config.skin, or "default" while
     * Config.skin is blank, resets pendingAction to 0 and only shows a message. Any other choice
     * is saved into the current config and reloads through LoadingCanvas with favoriteNode.
     */
    private void handleSkinKey(ViewEvent event) {
        int key = event.getKeyCode();
        if (key == 8) {
            // Setting pendingAction to 2 before the reload stops the -7 handler in onEvent from
            // leaving the screen during the change.
            this.pendingAction = 2;
            MenuNode node = (MenuNode) event.getSource();
            boolean needReload = true;
            if (node.id.equals("default")) {
                if (Config.skin.trim().length() == 0) {
                    this.pendingAction = 0;
                    needReload = false;
                }
                // Config.skin is overwritten even when no reload follows. Choosing "default"
                // always clears it to an empty string.
                Config.skin = "";
            } else {
                if (Config.skin.equals(node.id)) {
                    this.pendingAction = 0;
                    needReload = false;
                }
                Config.skin = node.id;
            }
            if (needReload == false) {
                HomeCanvas.startRequest(this.root, "当前已经是默认皮肤，无需更换", "确  定", null, 0L);
                return;
            }

            AppConfig.current.skin = Config.skin;
            AppConfig.save(AppConfig.current);

            new LoadingCanvas(this.favoriteNode).start3();
        }
    }

    /**
     * Entry point for every key on the root. Cached view references are cleared first.
     */
    public void onEvent(ViewEvent event) {
        Cache.setCurrent(null);
        Cache.currentView = null;
        // For the keys -7 and -6, an open root dialog is closed and the key is used up by that. A
        // delete is carried out only when the favorites dialog is open too and the key is -6. If
        // no root dialog is open, an open skin dialog is closed instead.
        if ((event.getKeyCode() == -7) || (event.getKeyCode() == -6)) {
            if ((this.root != null) && (this.root.dialog != null) && (this.root.dialog.isShowing())) {
                this.root.dialog.animateOut();
                this.pendingAction = 0;

                if ((this.favoritePanel != null) && (this.favoritePanel.dialog != null) && (this.favoritePanel.dialog.isShowing())) {
                    this.favoritePanel.dialog.animateOut();
                    this.pendingAction = 0;

                    if (event.getKeyCode() == -6) {
                        IconItem item = (IconItem) this.favoriteList.getSelected();
                        if (item != null) {
                            Object obj = item.getData();
                            if (obj != null) {
                                MenuNode node = (MenuNode) obj;
                                if ((node.id != null) && (node.id.trim().length() > 0)) {
                                    // The delete request payload is the selected node followed by
                                    // "2". The list row is removed only later, when addItem
                                    // receives a String[] reply with a non-empty message.
                                    this.items = new Object[2];
                                    this.items[0] = node;
                                    this.items[1] = "2";

                                    enterEditMode();
                                    Navigator2.navigate(15);
                                    this.root.setVisible(false);
                                }
                            }
                        }
                    }
                    return;
                }
                return;
            } else if ((this.skinPanel != null) && (this.skinPanel.dialog != null) && (this.skinPanel.dialog.isShowing())) {
                this.skinPanel.dialog.animateOut();
                this.pendingAction = 0;
                return;
            }
        }

        if (event == null) {
            return;
        }

        // When no dialog is open, -7 is the back key. With a request pending (1), it cancels the
        // loading view and stays on this screen. When idle (0), it returns to the navigator
        // screen.
        if (event.getKeyCode() == -7) {
            if (this.pendingAction == 1) {
                this.pendingAction = 0;
                exitEditMode();
                Navigator2.setActive(true);
                this.root.setVisible(true);
                return;
            }
            if (this.pendingAction != 2) {
                if (this.root != null) {
                    if (this.root.dialog != null) {
                        this.root.dialog = null;
                    }
                    this.navigator.show();
                    // Only when going back to HomeCanvas is the root moved off to the right edge,
                    // closed and handed to ViewRefresher. This mirrors the offsets that show()
                    // sets.
                    if ((this.navigator instanceof HomeCanvas)) {
                        this.root.setLeft(0);
                        this.root.setTop(0);
                        this.root.setX(Config.screenWidth);
                        this.root.setY(0);
                        this.root.close();
                        ViewRefresher.addView(this.root);
                    }
                }
            }

            return;
        }
        // Other keys go to the handler of the current tab, which is matched by panel name.
        if (this.tabBar.getCurrent().getName().equals(this.userInfoPanel.getName())) {
            handleMainKey(event);
        } else if (this.tabBar.getCurrent().getName().equals(this.favoritePanel.getName())) {
            handleFavoriteKey(event);
        } else {
            if (this.tabBar.getCurrent().getName().equals(this.skinPanel.getName())) {
                handleSkinKey(event);
            }
        }
        return;
    }

    public void onEventDone(ViewEvent event) {
    }

    /**
     * Opens the root with its left offset at the screen width and its position at 0, the reverse
     * of the closing offsets in onEvent. It also registers this scene as the Navigator2 listener,
     * so navigation results come back through addItem.
     */
    public void show() {
        this.root.setLeft(Config.screenWidth);
        this.root.setTop(0);
        this.root.setX(0);
        this.root.setY(0);
        this.root.open();
        ViewRefresher.addView(this.root);
        Cache.track(this.root);
        if (this.backButton != null) {
            this.backButton.setText("返  回");
        }
        Navigator2.listener = this;
    }

    public Object[] getItems() {
        return this.items;
    }

    /**
     * Receives navigation results. It always makes the root visible again and removes the loading
     * view first, even for null. A String[] is treated as a status reply only when pendingAction
     * is 1, and needs at least two elements, with the message at index 1. A MenuNode opens the
     * child scene that matches its type.
     */
    public void addItem(Object item) {
        this.root.setVisible(true);

        exitEditMode();
        if (item == null) {
            return;
        }

        if ((item instanceof String[])) {
            if (this.pendingAction == 1) {
                if (this.tabBar.getCurrent().getName().equals(this.userInfoPanel.getName())) {
                    this.root.getTitleLabel().setText("返  回");
                    String[] datas = (String[]) (String[]) item;
                    String msg = "更新用户资料失败";
                    // A blank or null message falls back to a fixed failure text.
                    if ((datas[1] != null) && (datas[1].trim().length() > 0)) {
                        msg = datas[1];
                    }
                    HomeCanvas.startRequest(this.root, msg, "确  定", null, 0L);
                } else if (this.tabBar.getCurrent().getName().equals(this.favoritePanel.getName())) {
                    this.root.getTitleLabel().setText("返  回");
                    String[] datas = (String[]) (String[]) item;
                    String msg = "更新收藏夹失败";
                    // On the favorites tab, a non-empty message also removes the selected row and
                    // moves the selection back to the first row.
                    if ((datas[1] != null) && (datas[1].trim().length() > 0)) {
                        msg = datas[1];

                        this.favoriteList.removeItem(this.favoriteList.getSelected());

                        this.favoriteList.selectedIndex = 0;

                        this.favoriteList.refresh();
                    }
                    HomeCanvas.startRequest(this.root, msg, "确  定", null, 0L);
                    this.root.getTitleLabel().setText("返  回");
                    this.root.setVisible(true);
                }
            }
        } else if ((item instanceof MenuNode)) {
            MenuNode node = (MenuNode) item;
            // Node types match handleNode: 3 opens the live channel scene, 1 a program list and 2
            // program details. Each one sets the favorites panel's loading bar to busy first.
            if (node.type == 3) {
                System.out.println("favorite 得到直播节目表 ...");

                this.favoritePanel.setVisible(true);
                this.favoritePanel.getLoadingBar().setBusy(true);

                this.programScene = new ChannelScene2();
                this.programScene.preScene = this;
                this.programScene.showChannel(node);
                this.programScene.show();
            } else if (node.type == 1) {
                System.out.println("progLisScene 再次得到节目列表 ...");

                this.favoritePanel.setVisible(true);
                this.favoritePanel.getLoadingBar().setBusy(true);

                this.channelScene = new ProgListScene();
                this.channelScene.parentScene = this;
                this.channelScene.showChannel(node);
                this.channelScene.show();
            } else if (node.type == 2) {
                System.out.println("progLisScene 得到具体点播节目详情 ...");

                this.favoritePanel.setVisible(true);
                this.favoritePanel.getLoadingBar().setBusy(true);

                this.detailScene = new ProgInfoScene();
                this.detailScene.preScene = this;

                this.detailScene.showPlayNode(node);
                this.detailScene.show();
            }
        }
        // Runs for every non-null item, so any result clears the request state. A null item
        // returns above and leaves pendingAction unchanged.
        this.pendingAction = 0;
    }

    public void setTitle(String title) {
    }

    public byte sexIndex = 0;

    /**
     * Remembers the current title text so that exitEditMode can put it back, sets pendingAction to
     * 1 and shows the loading view over the root.
     */
    public void enterEditMode() {
        this.pendingAction = 1;
        this.savedText = this.root.getTitleLabel().getText();
        HomeCanvas.showLoadingFor(this, this.root);
    }

    private String savedText = "";

    /**
     * Also clears the cached last and current views. It is called from addItem and from the -7
     * cancel path.
     */
    public void exitEditMode() {
        HomeCanvas.hideLoading(this, this.root);
        Cache.lastView = null;
        Cache.currentView = null;
        this.root.getTitleLabel().setText(this.savedText);
    }

    /**
     * Accepts only a type 1 node whose id is "favorite". That node becomes favoriteNode, which the
     * skin reload passes to LoadingCanvas. The list is then cleared and refilled from it, with the
     * first row selected. favoritePanel must already have been built by initScene.
     */
    public void loadFavorites(MenuNode node) {
        if (node == null) {
            return;
        }
        if ((node.type == 1) && (node.id.equals("favorite"))) {
            this.favoriteNode = node;
            if (this.favoriteList == null) {
                this.favoriteList = new ListView();
            }
            this.favoritePanel.setVisible(true);
            this.favoriteList.items.removeAllElements();
            EpgService.fillProgramList(node, this.favoriteList);
            this.favoriteList.selectedIndex = 0;
        }
    }
}
