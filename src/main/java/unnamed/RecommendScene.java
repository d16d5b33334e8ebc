/*
 * Runs the friend recommendation scene, which sends an SMS to one or more phone numbers. It uses
 * two panels: a main form with a number field, a content field and a send button, and a contact
 * list with check marks. Both panels share the title bar, footer and exit button. The int state
 * picks what each key does: 0 is the form, 1 is the contact list and 2 is waiting for a send, and
 * both key handlers branch on it. A send wraps each number in Friend tags and stores the
 * destinations, sender and content in pendingRequest. It then shows a spinner and issues Backend
 * request 16, and onResult undoes the waiting state and starts a SendRequestTask.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * 好友推荐界面
 */
public final class RecommendScene implements SceneHandler, ActionListener {

    // 主界面
    private Panel mainScreen;

    /**
     * Scene to return to when the right soft key is pressed in state 0; handleKeyEvent calls
     * show() on it, so it must be assigned before that key can arrive.
     */
    public SceneHandler currentScene;

    /**
     * 联系人列表界面
     */
    private Panel sendScreen;

    // 收信人标签
    private TextLabel mobileLabel;
    // 收信人
    private TextField mobileField;
    // 内容标签
    private TextLabel contentLabel;
    // 内容
    private TextField contentField;
    // 发送按钮
    private Panel sendButton;
    // 电话本按钮
    private Button phoneBookButton;

    // 标题栏
    private ScrollText titleBar;
    // 底部
    private Panel footer;

    /**
     * Image put on a list item when it is unchecked; checkedImageAlt is the one put on when it
     * becomes checked.
     */
    private Image checkedImage;

    private Image checkedImageAlt;

    // 当前状态 0:主界面, 1:好友列表
    private int state = 0;

    /**
     * Second element of every pending request built by sendMessage.
     */
    private String sender = "";

    // 好友列表
    ChannelList friendList;

    /**
     * Added to the contact list panel hidden and disabled.
     */
    ImageMenuItem sendProgress;

    // 被挂起的请求
    private Object[] pendingRequest;

    // 等待动画
    private SpinnerScreen loadingIndicator;

    /**
     * Builds both panels at a fixed 240x320 size. The layout is chained: each widget's Y comes
     * from the widget above it, so the construction order here matters.
     */
    public RecommendScene() {
        state = 0;
        Button tmpExitButton;
        Button tmpOptionMenu;
        Widget vs;
        String id;

        mainScreen = new Panel();
        mainScreen.setImageKey("bg");
        mainScreen.setAlign("CENTER");
        mainScreen.setX(0);
        mainScreen.setY(0);
        mainScreen.setWidth(240);
        mainScreen.setHeight(320);

        //////////////////////////////////////////////////////////标题栏
        //////////////////////////////////////////////////////////
        id = "title";
        // The template registered under this id is looked up and attach is called with a fresh
        // instance; the field keeps what attach returns, not the new object.
        vs = (ScrollText) ViewRegistry.get(id);
        titleBar = new ScrollText();
        titleBar = (ScrollText) vs.attach(titleBar);
        titleBar.setCaption("好友推荐");

        //////////////////////////////////////////////////////////底部
        //////////////////////////////////////////////////////////
        id = "foot";
        vs = (Panel) ViewRegistry.get(id);
        footer = new Panel();
        footer = (Panel) vs.attach(footer);

        //////////////////////////////////////////////////////////
        ////////////////////////////////////////////////////////// 发送按钮
        ////////////////////////////////////////////////////////// 放在底部中间
        sendButton = new Panel();
        sendButton.setImageKey("sendMSM");
        sendButton.setAlign("CENTER");
        sendButton.setWidth(sendButton.getImage().getWidth());
        sendButton.setHeight(sendButton.getImage().getHeight());
        // Places the button 3 pixels above the footer and centres it horizontally; with a footer
        // 30 high and an image 100x40, Y = 320-30-40-3 = 247 and X = (240-100)>>1 = 70.
        sendButton.setY(320 - footer.getHeight() - sendButton.getHeight() - 3);
        sendButton.setX((240 - sendButton.getWidth()) >> 1);
        sendButton.setFocusable(true);

        //////////////////////////////////////////////////////////
        ////////////////////////////////////////////////////////// 收件人标签
        mobileLabel = new TextLabel();
        mobileLabel.setX(2);
        mobileLabel.setY(titleBar.getY() + titleBar.getHeight() + 3);
        mobileLabel.setWidth(250);
        // Sized to one line of the shared font plus 3 pixels, and contentLabel copies this height.
        mobileLabel.setHeight(ImageCache.font.getHeight() + 3);
        mobileLabel.setBgColor(0x010101);
        mobileLabel.setFont(ImageCache.font);
        mobileLabel.setText("手机号(多个手机号以#号分开):");

        //////////////////////////////////////////////////////////
        ////////////////////////////////////////////////////////// 收件人
        mobileField = new TextField(256);
        // handleKeyEvent identifies the focused widget by comparing names, so the two field names
        // must stay distinct.
        mobileField.setName("inputMobile");
        mobileField.setX(mobileLabel.getX());
        mobileField.setY(mobileLabel.getY() + mobileLabel.getHeight() + 3);
        mobileField.setWidth(236);
        mobileField.setHeight(22);
        mobileField.setBgColor(0x010101);
        mobileField.setFont(ImageCache.font);
        mobileField.setColor(0xffffff);

        //////////////////////////////////////////////////////////
        ////////////////////////////////////////////////////////// 内容标签
        contentLabel = new TextLabel();
        contentLabel.setX(2);
        contentLabel.setY(mobileField.getY() + mobileField.getHeight() + 5);
        contentLabel.setWidth(mobileLabel.getWidth());
        contentLabel.setHeight(mobileLabel.getHeight());
        contentLabel.setBgColor(0x010101);
        contentLabel.setFont(ImageCache.font);
        contentLabel.setText("发送内容(少于64个字符):");

        contentField = new TextField(64);
        contentField.setName("inputContent");
        contentField.setColor(0xffffff);
        contentField.setBgColor(0x010101);
        contentField.setFont(ImageCache.font);
        contentField.setX(2);
        contentField.setY(contentLabel.getY() + contentLabel.getHeight() + 3);
        contentField.setWidth(236);
        // Fills the space between the field's top and the send button, leaving 6-pixel margins;
        // with footer 30, button 40 and Y 100 the height is 320-30-40-6-100-6 = 138.
        contentField.setHeight(320 - footer.getHeight() - sendButton.getHeight() - 6
            - contentField.getY() - 6);
        contentField.setInputMode((byte) 1);

        //////////////////////////////////////////////////////////
        ////////////////////////////////////////////////////////// 退出按钮
        vs = (Button) ViewRegistry.get("exit");
        tmpExitButton = (Button) vs.attach(new Button());
        tmpExitButton.setCaption("返  回");

        //////////////////////////////////////////////////////////
        ////////////////////////////////////////////////////////// 电话本
        id = "optionMenu";
        // vs now holds the option menu template, whose bounds are copied here and again later for
        // the send button on the contact list panel.
        vs = (Button) ViewRegistry.get(id);

        phoneBookButton = new Button();
        phoneBookButton.setName("phoneBook");
        phoneBookButton.setX(vs.getX());
        phoneBookButton.setY(vs.getY());
        phoneBookButton.setWidth(vs.getWidth());
        phoneBookButton.setHeight(vs.getHeight());
        phoneBookButton.setEnabled(false);
        phoneBookButton.setFocusIndex(0);
        phoneBookButton.setCaption("电话簿");
        phoneBookButton.setTextAlign("LEFT");
        phoneBookButton.setBgColor(0xffffff);

        // The phone book button is the left button on the form; sendMessage hides it and
        // stopLoading shows it again.
        mainScreen.setLeftButton(phoneBookButton);
        mainScreen.add(phoneBookButton);

        mainScreen.add(titleBar);
        mainScreen.add(mobileLabel);
        mainScreen.add(mobileField);
        mainScreen.add(contentLabel);
        mainScreen.add(contentField);

        mainScreen.add(footer);
        mainScreen.add(sendButton);

        mainScreen.setRightButton(tmpExitButton);
        tmpExitButton.setTextAlign("RIGHT");

        mainScreen.setListener(this);
        // Focus starts on the number field, which is the first stop of the up/down focus cycle.
        mainScreen.setFocus(mobileField);
        mobileField.setFocused(true);

        //////////////////////////////////////////////////////////////////
        //////////////////////////////////////////////////////////////////
        //////////////////////////////////////////////////////////////////
        //////////////////////////////////////////////////////////////////
        ////////////////////////////////////////////////////////////////// 好友列表界面
        sendScreen = new Panel();
        sendScreen.setImageKey("bg");
        sendScreen.setAlign("CENTER");
        sendScreen.setX(0);
        sendScreen.setY(0);
        sendScreen.setWidth(240);
        sendScreen.setHeight(320);
        sendScreen.setListener(this);

        // The list fills the area from under the title bar down to the footer. Its items are
        // cleared and refilled each time the left soft key opens it from the form.
        friendList = new ChannelList();
        friendList.setX(3);
        friendList.setY(titleBar.getY() + titleBar.getHeight());
        friendList.setWidth(234);
        friendList.setHeight(320 - friendList.getY() - footer.getHeight());
        friendList.setSelectedIndex(0);
        friendList.setFocused(true);

        // The same title bar and footer instances are added to the list panel as well as the form.
        sendScreen.add(titleBar);
        sendScreen.add(footer);
        sendScreen.setRightButton(tmpExitButton);
        sendScreen.add(friendList);
        sendScreen.setFocus(friendList); // 将焦点设置在好友列表

        // Left button of the list panel. On that panel the left soft key sends to the checked
        // contacts.
        tmpOptionMenu = new Button();
        tmpOptionMenu.setX(vs.getX());
        tmpOptionMenu.setY(vs.getY());
        tmpOptionMenu.setWidth(vs.getWidth());
        tmpOptionMenu.setHeight(vs.getHeight());
        tmpOptionMenu.setEnabled(false);
        tmpOptionMenu.setTextAlign("LEFT");
        tmpOptionMenu.setFocusIndex(0);
        tmpOptionMenu.setBgColor(0xffffff);
        tmpOptionMenu.setCaption("发   送");
        sendScreen.setLeftButton(tmpOptionMenu);

        sendProgress = new ImageMenuItem();
        sendProgress.setY(titleBar.getHeight() + 15);
        sendProgress.setX(3);
        sendProgress.setBgColor(0x000000);
        sendProgress.setEnabled(false);
        sendProgress.setVisible(false);
        sendScreen.add(sendProgress);

        // Both check images come from the shared image cache and are handed to items when they are
        // toggled.
        checkedImage = (Image) ImageCache.images.get("checked1");
        checkedImageAlt = (Image) ImageCache.images.get("checked2");
    }

    /**
     * 设置消息内容
     */
    public final void setContent(String content) {
        if (contentField != null) {
            contentField.setText(content);
        }
    }

    /**
     * Dispatches a key by code: 6 and 1 move focus down and up, 8 activates, -7 goes back or
     * cancels, and -6 opens the contact list or sends. What codes 8, -7 and -6 do depends on
     * state.
     */
    public final void handleKeyEvent(MessageEvent em) {
        if (em == null) {
            System.out.println("ChannelScene: e is null");
            return;
        }
        System.out.println(em.toString());
        int keyCode = em.getKeyCode();
        // 下移位
        if (keyCode == 6) {
            // The down cycle goes number field, then content, then send button, then back to the
            // number field. Any focused widget whose name matches neither field is treated as the
            // send button.
            if ((mainScreen.getFocused().getName()).equals(mobileField.getName())) { // 当前焦点为接收人
                mobileField.setFocused(false);
                sendButton.setFocused(false);
                mainScreen.setFocus(contentField);
                contentField.setFocused(true);
            } else if (mainScreen.getFocused().getName().equals(
                contentField.getName())) { // 当前焦点为内容
                contentField.setFocused(false);
                mobileField.setFocused(false);
                mainScreen.setFocus(sendButton);
                sendButton.setFocused(true);
            } else { // 当前焦点为发送按钮
                contentField.setFocused(false);
                sendButton.setFocused(false);
                mainScreen.setFocus(mobileField);
                mobileField.setFocused(true);
            }
        } else if (keyCode == 1) { // 上移位
            // The up cycle runs the same three stops in reverse, so from the number field it wraps
            // to the send button.
            if (mainScreen.getFocused().getName().equals(mobileField.getName())) { // 当前焦点为接收人
                contentField.setFocused(false);
                mobileField.setFocused(false);
                mainScreen.setFocus(sendButton);
                sendButton.setFocused(true);
            } else if (mainScreen.getFocused().getName().equals(
                contentField.getName())) { // 当前焦点为内容
                contentField.setFocused(false);
                sendButton.setFocused(false);
                mainScreen.setFocus(mobileField);
                mobileField.setFocused(true);
            } else { // 当前焦点为发送按钮
                mobileField.setFocused(false);
                sendButton.setFocused(false);
                mainScreen.setFocus(contentField);
                contentField.setFocused(true);
            }
        } else if (keyCode == 8) { // 按中位
            // State 2 also takes this branch, so while a send is pending the centre key can still
            // open the input boxes or send again.
            if (state != 1) { // 主界面模式
                if (mainScreen.getFocused().getName().equals(mobileField.getName())) { // 当前焦点为接收人
                    mobileField.showInputBox("输入手机号码", mobileField.getText(), 3);
                } else if (mainScreen.getFocused().getName().equals(
                    contentField.getName())) { // 当前焦点为内容
                    contentField.showInputBox("输入短信内容", contentField.getText(), 0);
                } else { // 默认焦点为发送按钮
                    String numbers = mobileField.getText();
                    String content = contentField.getText();
                    sendMessage(numbers, content);
                }
            } else { // 好友列表模式
                // 选择好友
                Widget focucedItem = friendList.getFocused();
                if (focucedItem != null) {
                    CheckItem selectItem = (CheckItem)focucedItem;
                    if (!selectItem.isChecked()) {
                        selectItem.setImage(checkedImageAlt);
                        selectItem.setChecked(true);
                    } else {
                        selectItem.setImage(checkedImage);
                        selectItem.setChecked(false);
                    }
                }
            }
        } else if (keyCode == -7) { // 右软键,返回
            // Shows the previous scene. Only when that scene is a MainScreen is this form moved to
            // X 240 and its exit transition started.
            if (state == 0) {
                currentScene.show();
                if (currentScene instanceof MainScreen) {
                    mainScreen.setOffsetX(0);
                    mainScreen.setOffsetY(0);
                    mainScreen.setX(240);
                    mainScreen.setY(0);

                    mainScreen.startExitTransition();
                    DisplayManager.show(mainScreen);
                }
            } else if (state == 1) { // 好友列表模式,返回
                // Returning from the list joins the values of the checked items with '#' into the
                // number field. For example, checked items 138 and 139 give "138#139", and items
                // with a blank or null value are skipped.
                state = 0;
                mainScreen.setVisible(true);
                friendList.setVisible(false);
                if (friendList != null) {
                    StringBuffer buf = new StringBuffer();
                    Widget iw = null;
                    CheckItem ci;
                    for (int i = 0; i < friendList.items.size(); i++) {
                        iw = (Widget) friendList.items.elementAt(i);
                        ci = (CheckItem) iw;
                        if (ci.isChecked() && ci.getValue() != null
                            && ci.getValue().trim().length() > 0) {
                            if (buf.length() > 0) {
                                buf.append("#");
                            }
                            buf.append(ci.getValue());
                        }
                    }
                    mobileField.setText(buf.toString());
                }
                GameCanvas.setScreen(mainScreen);
            } else if (state == 2) {
                // Cancelling a pending send stops the spinner, restores the right button caption
                // and goes back to the form.
                state = 0;
                stopLoading();
                mainScreen.getRightButton().setCaption("返  回");
                mainScreen.setVisible(true);
                friendList.setVisible(false);
                GameCanvas.setScreen(mainScreen);
            }
        } else if (keyCode == -6) { // 左软键
            // Switches to the list panel and empties the list before starting a ContactImporter
            // with this scene, so entries from an earlier visit do not remain.
            if (state == 0) { // 切换到好友列表模式
                mainScreen.setVisible(false);
                friendList.setVisible(true);
                GameCanvas.setScreen(sendScreen);
                state = 1;
                friendList.items.removeAllElements();
                try {
                    new ContactImporter(this).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ((state == 1) && (friendList.items.size() > 0)) {
                state = 0;
                mainScreen.setVisible(true);
                friendList.setVisible(false);
                GameCanvas.setScreen(mainScreen);
                sendSelected(contentField.getText());
            }
        }
    }

    /**
     * 向好友列表中已选择的好友发送
     * 
     */
    private void sendSelected(String message) {
        // Builds the same '#'-joined number string as the back action and writes it into the
        // number field. With nothing checked the string is empty, and sendMessage then starts the
        // input error task instead of sending.
        StringBuffer buf = new StringBuffer();
        if (friendList != null) {
            Widget iw = null;
            CheckItem ci;
            for (int i = 0; i < friendList.items.size(); i++) {
                iw = (Widget) friendList.items.elementAt(i);
                ci = (CheckItem) iw;
                if (ci.isChecked() && ci.getValue() != null
                    && ci.getValue().trim().length() > 0) {
                    if (buf.length() > 0) {
                        buf.append("#");
                    }
                    buf.append(ci.getValue());
                }
            }
            mobileField.setText(buf.toString());
        }
        sendMessage(buf.toString(), message);
    }

    /**
     * Returns the three-string array last built by sendMessage: destinations, sender and content.
     * No shown code clears it after a result.
     */
    public final Object[] getPendingRequest() {
        return pendingRequest;
    }    
    /**
     * 发送短信
     * 
     * @param numbers
     *            收信人,多个号码用#分隔
     * @param content
     *            短信内容
     */
    private void sendMessage(String numbers, String content) {
        // Shows the input error task and returns before any state change if either argument is
        // null or only whitespace.
        try {
            // 判断收信人和短信内容是否为空
            if ((numbers == null) || (content == null)
                || (numbers.trim().length() <= 0)
                || (content.trim().length() <= 0)) {
                new Thread(new InputErrorTask(this)).start();
                return;
            }
            // 屏蔽主屏幕
            mainScreen.setActive(false);
            // The spinner is created once and added to the form only on that first send, so later
            // sends reuse it without adding a second child.
            boolean firstLoad = (loadingIndicator == null);
            if (firstLoad) {
                loadingIndicator = new SpinnerScreen();
            }
            loadingIndicator.setCaption("载入中...");
            loadingIndicator.setX(50);
            loadingIndicator.setWidth(140);
            loadingIndicator.setHeight(80);
            // With height 80 this puts the spinner at Y = 320-80-50 = 190.
            loadingIndicator.setY(320 - loadingIndicator.getHeight() - 50);

            Image start = (Image) ImageCache.images.get("loading1");
            Image end = (Image) ImageCache.images.get("loading2");
            Image[] fs = ImageUtils.buildImageFrames(start, end);

            loadingIndicator.setFrames(fs);
            loadingIndicator.startLoading(1);
            loadingIndicator.setBgColor(0xFF);

            // 出现loading动画
            DisplayManager.show(loadingIndicator);
            if (firstLoad) {
                mainScreen.add(loadingIndicator);
            }
            // 屏蔽主屏幕的菜单条的键
            mainScreen.getLeftButton().setVisible(false);

            mainScreen.getRightButton().setCaption("取  消");
            state = 2;
            StringBuffer destinations = new StringBuffer();
            destinations.append("<Friend>");
            // Each '#' closes one Friend element and opens the next, except a trailing '#'. For
            // example, "138#139#" gives <Friend>138</Friend><Friend>139</Friend>. A leading '#' or
            // "##" yields an empty element, and numbers are not trimmed.
            if (numbers.indexOf("#") >= 0) { // 多个收信人
                char now;
                for (int i = 0; i < numbers.length(); i++) {
                    now = numbers.charAt(i);
                    if (now == '#') {
                        if (i != numbers.length() - 1) {
                            destinations.append("</Friend>");
                            destinations.append("<Friend>");
                        }
                    } else {
                        destinations.append(now);
                    }
                }
                destinations.append("</Friend>");
            } else {
                destinations.append(numbers);
                destinations.append("</Friend>");
            }
            
            String[] req = new String[3];
            req[0] = destinations.toString();
            req[1] = sender;
            req[2] = content;
            pendingRequest = req;
            // The handler is set to this scene before the request number is issued.
            Backend.sceneHandler = this;
            Backend.request(16);
        } catch (Exception e) {
            System.out.println(new StringBuffer("ERR: toSendMSM:").append(e)
                .toString());
        }
    }

    /**
     * 停止loading,并恢复主屏状态
     */
    private void stopLoading() {
        // Reactivates the form and stops the spinner if it was ever created. It also shows the
        // phone book button, which is the left button hidden when the send started.
        mainScreen.setActive(true);
        if (loadingIndicator != null) {
            loadingIndicator.reset();
            loadingIndicator.stop();
        }
        phoneBookButton.setVisible(true);
    }

    public final void onRelease(MessageEvent event) {
    }

    /**
     * Always ends the waiting state, even for a null result. The right caption is restored only
     * for a non-null result, which must be a String[]. A SendRequestTask starts only when the
     * array has at least two elements and the second is non-null.
     */
    public final void onResult(Object object) {
        stopLoading();
        // 切换回主界面
        state = 0;

        if (object != null) {
            if ((mainScreen.getRightButton() != null)) {
                mainScreen.getRightButton().setCaption("返  回");
            }
            String[] result = (String[])object;
            if ((result != null) && (result.length > 1)
                && (result[1] != null)) {
                new Thread(new SendRequestTask(this, result)).start();
            }
        }
    }

    /**
     * Static accessors that hand the private check image and form panel to other code through an
     * instance.
     */
    static Image getCheckedImage(RecommendScene rs) {
        return rs.checkedImage;
    }

    static Panel getMainScreen(RecommendScene rs) {
        return rs.mainScreen;
    }

    /**
     * Places the form at the origin with a horizontal offset of one full screen width (240). It
     * then resets the form and makes it the displayed and current screen.
     */
    public final void show() {
        mainScreen.setOffsetX(240);
        mainScreen.setOffsetY(0);
        mainScreen.setX(0);
        mainScreen.setY(0);
        
        mainScreen.reset();
        DisplayManager.show(mainScreen);
        GameCanvas.setScreen(mainScreen);
    }

    public final void onNotify(String text) {
    }

    /**
     * Soft keys go straight to handleKeyEvent. Other keys use the pressed widget instead of the
     * form's focus, and in state 2 they are ignored.
     */
    public final void handlePress(MessageEvent message) {
        Widget focucedWidget = message.getView();
        int keyCode = message.getKeyCode();
        if ((keyCode == -7) || (keyCode == -6)) {
            handleKeyEvent(message);
            return;
        }

        if (state == 0) { // 主界面
            if (focucedWidget != null) {
                if (keyCode == 8) {
                    Widget item = focucedWidget;
                    mobileField.setFocused(false);
                    contentField.setFocused(false);
                    sendButton.setFocused(false);
                    // Clears focus and highlight on all three form widgets before setting them on
                    // the pressed one, so only one widget stays highlighted. The action then
                    // matches the pressed widget by identity.
                    contentField.highlighted = false;
                    mobileField.highlighted = false;
                    sendButton.highlighted = false;
                    item.setFocused(true);
                    mainScreen.setFocus(item);
                    item.highlighted = true;

                    if (focucedWidget == mobileField) {
                        mobileField.showInputBox("输入手机号码", mobileField.getText(), 3);
                    } else if (focucedWidget == contentField) {
                        contentField.showInputBox("输入短信内容", contentField.getText(), 0);
                    } else if (focucedWidget == sendButton) {
                        sendMessage(mobileField.getText(), contentField.getText());
                    }
                }
            }
        } else if (state == 1) { // 好友列表模式
            if (focucedWidget != null) {
                if (keyCode == 8) {
                    System.out.println("VIew id="+focucedWidget.getName());
                    // In list mode the pressed widget is cast to CheckItem and toggled the same
                    // way as the centre key in handleKeyEvent.
                    CheckItem selectItem = (CheckItem) focucedWidget;
                    if (!selectItem.isChecked()) {
                        selectItem.setImage(checkedImageAlt);
                        selectItem.setChecked(true);
                    } else {
                        selectItem.setImage(checkedImage);
                        selectItem.setChecked(false);
                    }
                }
            }
        }
    }
}
