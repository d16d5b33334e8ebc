/*
 * Drives the programme-list main screen: show3 builds it once from layouts held in SceneRegistry,
 * and each later return goes through show, which resets it via restore. Keys arrive through
 * onEvent, handleEvent and handleLiveEvent. Firing on a Product or on the userSpace entry shows a
 * LoadingIndicator, sets state to 1 and asks NetworkWorker for data, with this object registered
 * as NetworkWorker's resultListener. The result comes back in handleData, which clears state and
 * opens a child scene chosen by the Product type. The layout root epgMenu is static and is shared
 * with the static helpers, so show3 must run before any other member touches it.
 */
package unnamed;

import com.WonHot;

import javax.microedition.lcdui.Image;

/**
 * 节目单列表主场景
 *
 */
public final class MainCanvas2 implements ViewListener, Scene, ResultListener
{

    /**
     * 应用程序主布局
     */
    private static Widget epgMenu = null;

    /**
     * 为1时正在获取节目信息
     */
    private int state = 0;


   
    /**
     * Reused by handleData for both type 0 and type 1 results; show() sets it to null, so the next
     * such result builds a new VideoTask.
     */
    private VideoTask videoTask;

   
    /**
     * Created anew for each type 3 result and dropped by show().
     */
    private ChannelScene3 liveTask;

    
    private SearchScene searchTask;

  
    private MainScene favoriteTask;

   
    /**
     * Static and created only once, by onMenuItem; each later open reuses it and only resets its
     * parent.
     */
    public static LocalFileBrowser fileSystemTask;

   
    private ProgInfoScene urlTask;

    
    /**
     * Shown only while channelList is epgMenu's default child, and hidden when focus moves to the
     * ad panel.
     */
    private PopupPanel describeLabel;

   
    /**
     * show3 sets this to null when AppConfig.itemList is empty, so every later use checks it for
     * null first.
     */
    private PopupPanel adView;

    
    private ScrollingLabel epgTitle;

    /**
     * 节目直播列表
     */
    private CarouselView channelList;

    
    /**
     * Built in code by show3, which copies only its position and size from the layout's
     * "optionMenu" entry.
     */
    private MenuItem optionMenu;

    
    /**
     * Its label reads cancel while a request is loading and quit again after restore or
     * handleData.
     */
    private MenuItem quitItem;

    /**
     * 当前请求的参数
     */
    private Object[] items = null;

    /**
     * 正在载入指示器
     */
    private LoadingIndicator loadingView;

    /**
     * Returns the parameters of the pending request: a one-element array holding the Product from
     * dispatchCommand or the favourites Product built for userSpace; null before the first
     * request.
     */
    public final Object[] getArgs()
    {
        return items;
    }

    /**
     * Must run before show, restore or any handler, because they dereference epgMenu, optionMenu
     * and quitItem, which are set here.
     */
    public final void show3()
    {

        // The field is static, so every instance of this scene works on the same root widget.
        if (epgMenu == null)
        {
            // 主Canvas层 仅取一次
            epgMenu = SceneRegistry.getScene("epgMenu");

        }
        // 节目列表区
        channelList = (CarouselView) SceneRegistry.getScene("channellist");
        epgMenu.setBackColor(0xffffff);


        // 广告控件
        adView = (PopupPanel) SceneRegistry.getScene("adprise");
        if (adView != null) adView.markHighlighted(true);

        // 节目说明区
        describeLabel = (PopupPanel) SceneRegistry.getScene("discribe");
        //节目简介标题
        epgTitle = (ScrollingLabel) SceneRegistry.getScene("epgtitle");

        // 选项菜单，位置与大小取自布局中的菜单
        final Widget optionMenuSource = (MenuItem) SceneRegistry.getScene("optionMenu");
        // A new MenuItem takes the place of the layout menu; only x, y, height and width are
        // carried over from it.
        optionMenu = new MenuItem();
        optionMenu.setX(optionMenuSource.getX());
        optionMenu.setY(optionMenuSource.getY());
        optionMenu.setHeight(optionMenuSource.getHeight2());
        optionMenu.setWidth(optionMenuSource.getWidth2());
        optionMenu.setFilled(false);

        optionMenu.setDirection(0);
        optionMenu.setStyle(1);
        //配置主菜单文字
        optionMenu.setText("选  项");

        optionMenu.setForeColor(0xffffff);

        // 退出App
        quitItem = (MenuItem) SceneRegistry.getScene("quit");
        quitItem.markHighlighted(false);

        // 为EPG主场景设定子Widget
        epgMenu.addChild(optionMenu);
        // A later call in show3 makes channelList the default child instead, so focus starts on
        // the list.
        epgMenu.setDefaultChild(quitItem);

        // 为主菜单配置子菜单
        if (optionMenu != null)
        {
            final MenuItem optionSection = optionMenu;
            // Every sub-item gets style 0 through this constant.
            final int i = 0;
            {
                //配置退出选项
                final MenuItem section = new MenuItem();
                section.setStyle(i);
                section.setImageByName("bot_line");
                section.setAlignmentFromString("EXTEND");

                // 配置样式
                final Image image = section.getImage();
                section.setText("退    出");
                section.setId("quit");
                // Unlike the items below, the quit item is not put into SceneRegistry.
                optionSection.addChild(section);

                //配置关于选项
                final MenuItem aboutSection = new MenuItem();
                aboutSection.setStyle(i);
                aboutSection.setImage(image);
                aboutSection.setText("关    于");
                //项目关于项
                aboutSection.setId("about");
                optionSection.addChild(aboutSection);
                SceneRegistry.putScene(aboutSection.getId(), aboutSection);

                //配置帮助选项
                final MenuItem helpSection = new MenuItem();
                helpSection.setStyle(i);
                helpSection.setImage(image);
                helpSection.setText("帮    助");
                helpSection.setId("help");

                optionSection.addChild(helpSection);
                SceneRegistry.putScene(helpSection.getId(), helpSection);

                //配置订购选项
                final MenuItem productSection = new MenuItem();
                productSection.setStyle(i);
                productSection.setImage(image);
                productSection.setText("订    购");
                productSection.setId("buy");
                optionSection.addChild(productSection);
                SceneRegistry.putScene(productSection.getId(), productSection);


                final MenuItem promotionSection = new MenuItem();
                promotionSection.setStyle(i);
                promotionSection.setImage(image);
                promotionSection.setText("好友推荐");
                promotionSection.setId("commend");
                optionSection.addChild(promotionSection);
                SceneRegistry.putScene(promotionSection.getId(), promotionSection);

                final MenuItem fileSection = new MenuItem();
                fileSection.setId("fileSystem");
                fileSection.setStyle(i);
                fileSection.setImage(image);
                fileSection.setText("本地文件");
                optionSection.addChild(fileSection);
                SceneRegistry.putScene(fileSection.getId(), fileSection);


                // 仅注册，不加入菜单
                final MenuItem favoriteSection = new MenuItem();
                favoriteSection.setId("favoriteCmd");
                favoriteSection.setStyle(i);
                favoriteSection.setImage(image);
                favoriteSection.setText("节目收藏");
                SceneRegistry.putScene(favoriteSection.getId(), favoriteSection);

            }
        }

        if (adView != null)
        {
            // 没有公告时去除广告
            if (AppConfig.itemList.size() <= 0)
            {
                // 隐藏广告
                adView.setVisible(false);
                // Once the panel is detached, the "adprise" entry removed and the field set to
                // null, toggleAd and the notice checks in the handlers do nothing.
                epgMenu.removeChild(adView);
                // 去除引用
                adView = null;
                SceneRegistry.removeScene("adprise");
            }
            else
            {
                // With notices present, the first one is shown as the ad text; a DelayedTask
                // carrying that notice and this listener then runs on its own thread, so show3
                // does not wait for it.
                WrappedTextView lsp = (WrappedTextView) SceneRegistry.getScene("ADText");
                final ResultListener listener = this;
                final TextPair tag = (TextPair) AppConfig.itemList.elementAt(0);
                lsp.setText4("公告:" + tag.text);
                NetworkWorker.requestCommand(-1);
                new Thread(new DelayedTask(listener, tag, this)).start();
            }
        }

        // restore repeats this layer, tag and enable sequence when the screen is shown again.
        MainCanvas.setCurrentLayer(epgMenu);
        epgMenu.setTag(this);
        epgMenu.setEnabled(true);

        // 焦点置于节目列表
        epgMenu.setDefaultChild(channelList);

        // restore and dispatchCommand register this listener again.
        NetworkWorker.resultListener = this;
        // 释放所有媒体占用资源
        if (WonHot.mediaPlayer != null)
        {
            // Here the player is released and the shared reference cleared; show() releases it but
            // keeps the reference.
            WonHot.mediaPlayer.release();
            WonHot.mediaPlayer = null;
        }

        // The time item is detached and attached again, after the option menu has been added.
        ImageTextItem item = (ImageTextItem) SceneRegistry.getScene("time");
        epgMenu.removeChild(item);
        epgMenu.addChild(item);

        // 程序升级提醒
        final AppConfig config = AppConfig.getInstance();
        // The prompt appears only when platformUrl trims to at least two characters. A loadState
        // of 2 makes the upgrade mandatory: the dialog has no cancel label, and a -7 key in
        // handleEvent then exits the app.
        if (config.platformUrl != null && config.platformUrl.trim().length() > 1)
        {
            System.out.println("升级地址：" + config.platformUrl);
            Dialog dialog = new Dialog();
            dialog.setVisible(true);
            dialog.setId("updatetip");
            dialog.setLeftLabel("确  认");
            final AppConfig config2 = AppConfig.getInstance();
            if (config2.loadState == 2)
            {
                dialog.setText("您的客户端版本太旧，请升级");
            }
            else
            {
                dialog.setText("检测到新的版本，是否需要升级?");
                dialog.setRightLabel("取  消");
            }
            dialog.setOffsetX(210);
            dialog.setOffsetY(290);
            // Subtraction binds tighter than the shift, so this is (240 - getHeight2()) / 2,
            // rounded down; a value of 200 gives 20. The next line centres y against 320 the same
            // way.
            dialog.setX(240 - dialog.getHeight2() >> 1);
            dialog.setY(320 - dialog.getWidth2() >> 1);
            dialog.setBackColor(0xffffff);
            // 分割线
            Widget line = new Widget();
            line.setHeight(dialog.getHeight2());
            line.setWidth(dialog.getMessageOffset());
            line.setImageByName("bot_line");
            line.stretchImage(1);
            dialog.setIcon(line.getImage());
            dialog.setSelected(true);
            // Setting popup makes the handlers treat the next -6 or -7 key as the answer to this
            // dialog, and swallow every other key.
            epgMenu.popup = dialog;

            dialog.show();
        }
    }

    /**
     * 创建退出对话框
     *
     * @param epgMenu 顶层容器
     * @return 退出对话框
     */
    private static Widget showExitTip(Widget epgMenu)
    {
        // 系统提示：是否退出手机电视应用程序?
        Dialog dialog = new Dialog();
        dialog.setVisible(true);
        dialog.setId("exittip");
        dialog.setLeftLabel("确  认");
        dialog.setRightLabel("取  消");
        dialog.setText("是否退出手机电视应用程序?");
        dialog.setOffsetX(210);
        dialog.setOffsetY(290);
        dialog.setX(240 - dialog.getHeight2() >> 1);
        dialog.setY(320 - dialog.getWidth2() >> 1);
        dialog.setBackColor(0xffffff);
        // 分割线
        Widget line = new Widget();
        line.setHeight(dialog.getHeight2());
        line.setWidth(dialog.getMessageOffset());
        line.setImageByName("bot_line");
        line.stretchImage(1);
        dialog.setIcon(line.getImage());
        dialog.setSelected(true);
        // The id is not "updatetip", so while this dialog shows, -6 makes handleEvent call
        // WonHot.exitApp and -7 only refreshes the dialog.
        epgMenu.popup = dialog;

        dialog.show();
        return dialog;
    }

    /**
     * 显示载入指示图标
     */
    private void showLoading()
    {
        // Precondition: loadingView must already hold a new LoadingIndicator, because restore sets
        // it to null; both callers create one just before calling this.
        epgMenu.setEnabled(false);
        loadingView.setText("载入中...");
        loadingView.setX(50);
        loadingView.setHeight(140);
        loadingView.setWidth(80);
        // If getWidth2 returns the width of 80 set just above, y becomes 320 - 80 - 50 = 190.
        loadingView.setY(320 - loadingView.getWidth2() - 50);
        Image[] frames = ImageUtils.getRotations((Image) Resources.imageCache.get("loading1"));
        loadingView.setFrames(frames);
        loadingView.startLoading(1);
        loadingView.setForeColor(0xff);
        // Once scheduled, the indicator keeps animating until restore or handleData stops it.
        TaskScheduler.schedule(loadingView);

        epgMenu.addChild(loadingView);


        // Hiding the options and relabelling quit as cancel matches the state 1 branch of the
        // handlers, where -7 cancels the request.
        optionMenu.setVisible(false);
        quitItem.setText("取  消");
    }

    /**
     * Entry point on return from a child scene: it restores the idle state and drops the video and
     * live scenes, so the next result creates fresh ones.
     */
    public final void show()
    {
        restore();
        videoTask = null;
        liveTask = null;
        // 释放所有媒体占用资源
        if (WonHot.mediaPlayer != null)
        {
            // Unlike show3, this leaves the mediaPlayer reference in place after release.
            WonHot.mediaPlayer.release();
        }
    }

    /**
     * 将ContainerScreen状态还原
     */
    private void restore()
    {
        // State 0 lets the handlers act on keys again.
        state = 0;
        // 激活顶层视图
        epgMenu.setEnabled(true);
        if (loadingView != null)
        {
            loadingView.stop();

            loadingView.refresh();
            // 去除提示图
            epgMenu.removeChild(loadingView);
        }
        // The ad panel becomes visible again only while notices exist.
        if (adView != null)
        {
            if (AppConfig.itemList.size() <= 0)
            {
                adView.setVisible(false);
            }
            else
            {
                adView.setVisible(true);
            }
        }
        optionMenu.setVisible(true);
        optionMenu.setFilled(false);
        quitItem.setFilled(false);
        quitItem.setText("退  出");
        quitItem.setVisible(true);
        epgMenu.setTag(this);
        NetworkWorker.resultListener = this;
        //  激活Epgmenu
        MainCanvas.setCurrentLayer(epgMenu);
       // Cleared last; from here on showLoading can run only after a new indicator has been
       // assigned.
       loadingView = null;
    }


    /**
     * Receives NetworkWorker results. A Product that arrives while state is 1 opens a scene by
     * type: type 1 with imageUrl "favorite" (the shape userSpace builds) opens MainScene, types 0
     * and 1 otherwise share videoTask, type 2 opens ProgInfoScene and type 3 opens ChannelScene3.
     * Other types open nothing, and a Product that arrives at state 0 only clears the loader.
     */
    public final void handleData(final Object data)
    {

        if (data != null)
        {

            if (data instanceof Product)
            {
                if (state == 1)
                {
                    state = 0;


                    final Product product = (Product) data;
                    if (product.type == 1
                            && product.imageUrl.equals("favorite"))
                    {
                        favoriteTask = new MainScene();
                        favoriteTask.listener = this;
                        favoriteTask.show();
                        favoriteTask.handleData(product);
                    }
                    else if (product.type == 1)
                    {
                        // 如果已有场景则复用
                        videoTask = videoTask == null ? new VideoTask() : videoTask;
                        videoTask.sceneListener = this;

                        videoTask.setNode(product);

                        videoTask.show();
                    }
                    else if (product.type == 0)
                    {
                        // 如果已有场景则复用
                        videoTask = videoTask == null ? new VideoTask() : videoTask;
                        videoTask.sceneListener = this;

                        videoTask.setNode(product);

                        videoTask.show();
                    }
                    else if (product.type == 2)
                    {
                        urlTask = new ProgInfoScene();
                        urlTask.preScene = this;
                        urlTask.showNode(product);
                        urlTask.show();
                    }
                    else if (product.type == 3)
                    {
                        // 直接跳转直播场景
                        liveTask = new ChannelScene3();
                        liveTask.previousScene = this;
                        liveTask.setChannel(product);
                        liveTask.show();


                    }
                }
                // 如果进行了载入过程
                if (loadingView != null)
                {
                    // The indicator is stopped and removed, but the field keeps its reference,
                    // unlike in restore.
                    loadingView.stop();
                    // 去除提示图
                    epgMenu.removeChild(loadingView);
                    // 清除隐藏的状态
                    loadingView.refresh();
                }
            }


            // 恢复导航跳转Item
            if (quitItem != null)
            {
                // Any non-null result, Product or not, restores the quit label, the option menu
                // and input; state remains 1 when the result is not a Product.
                quitItem.setText("退  出");
            }
            if (optionMenu != null)
            {
                optionMenu.setVisible(true);
            }
            epgMenu.setEnabled(true);

        }
        else
        {
            // A null result changes nothing on screen, so the loader and the disabled input
            // remain.
            System.out.println("get null");
        }

    }

    public final void handleMessage(final String message)
    {
    }

    /**
     * Pre-handles a key. It flags quitItem on -7, then stops if a request is pending, a popup
     * shows or the left command is expanded; otherwise it hides the description panel when an
     * ImageItem moves in the list's orientation.
     */
    public final void onEvent(InputEvent event)
    {

        if (event == null)
        {
            return;
        }

        final Object data = event.getData();
        final int keyCode = event.getKeyCode();
        if (event.getKeyCode() == -7)
        {
            // 右软键按下
            if (quitItem != null)
            {
                // Set here and cleared again on -7 by handleEvent and handleLiveEvent.
                quitItem.focusChildActive = true;
            }
        }




		/*
         * 按键分析
		 */
        if ((state == 1))
        {
            return;
        }

        // 等待框
        if (epgMenu.popup != null && epgMenu.popup.isVisible())
        {
            return;
        }

        if (epgMenu.getLeftCommand() != null && epgMenu.getLeftCommand().isExpanded())
        {
            return;
        }


        if (keyCode == 1 || keyCode == 6)
        {
            // Keys 1 and 6 hide the panel only with ORIENTATION_UD; keys 2 and 5 do so only with
            // orientation 0.
            if (channelList.getOrientation() == CarouselView.ORIENTATION_UD)
            {
                if (data != null && data instanceof ImageItem && describeLabel != null)
                {
                    describeLabel.setVisible(false);


                }
            }
        }
        else if (keyCode == 2 || keyCode == 5)
        {
            if (channelList.getOrientation() == 0)
            {
                // 点播查看块不可见
                if (data != null && data instanceof ImageItem && describeLabel != null)
                {
                    describeLabel.setVisible(false);
                    return;
                }
            }
        }
    }

    /**
     * This moves focus between the ad panel and the channel list, and the description panel is
     * only shown while the list has focus. Nothing happens when there is no ad panel.
     */
    private void toggleAd()
    {
        // describeLabel is dereferenced without a check below, so it must be set whenever adView
        // is.
        if (adView == null)
        {
            return;
        }
        // Focus is judged by comparing widget ids, so the default child, the ad panel and the list
        // need distinct, non-null ids.
        if (epgMenu.getDefaultChild().getId().equals(adView.getId()))
        {
            epgMenu.setDefaultChild(channelList);
            channelList.setSelected(true);
            describeLabel.setVisible(true);
            adView.setSelected(false);
        }
        else if (adView.isVisible() && epgMenu.getDefaultChild().getId().equals(channelList.getId()))
        {
            epgMenu.setDefaultChild(adView);
            channelList.setSelected(false);
            describeLabel.setVisible(false);
            adView.setSelected(true);
        }
    }


    /**
     * Main key dispatcher. The checks run in a fixed order, and each may consume the key: collapse
     * an open option menu on -7, answer a visible popup, cancel a pending request, act on fire (8)
     * data, open the exit tip, then move or describe on direction keys. Last, a fire on the
     * focused, visible ad panel opens NoticeScene.
     */
    public final void handleEvent(final InputEvent event)
    {
        if (event == null)
        {
            return;
        }
        System.out.println(event.toString());
        // 将表项中的交互功能离散化处理
        if (event.getKeyCode() == -7)
        {
            if (quitItem != null)
            {
                quitItem.focusChildActive = false;
            }
            // When -7 closes an expanded option menu, the key is used up and nothing further
            // happens.
            if (optionMenu != null && optionMenu.isExpanded())
            {
                optionMenu.collapse();
                return;
            }
        }

        // 等待框
        if (epgMenu.popup != null && epgMenu.popup.isVisible())
        {
            // 根据事件ID 能够判断Dialog popup事件
            if (event.getKeyCode() == -6)
            {
                // 按下了是
                if (epgMenu.popup.getId().equals("updatetip"))
                {
                    // 进入升级流程
                    epgMenu.popup.refresh();
                    WonHot.startUpdate();
                }
                else
                {
                    // 否则退出程序
                    WonHot.exitApp();
                }
                return;
            }
            else if (event.getKeyCode() == -7)
            {
                // 强制升级判断
                if (epgMenu.popup.getId().equals("updatetip"))
                {
                    // 强制更新检查
                    final AppConfig config2 = AppConfig.getInstance();
                    if (config2.loadState == 2)
                    {
                        WonHot.exitApp();
                        return;
                    }
                }
                epgMenu.popup.refresh();
            }
            // While a popup is visible, every other key is swallowed.
            return;
        }


        Widget view = event.getView();
        final Object data = event.getData();
        final int keyCode = event.getKeyCode();
		
		/*
         * 按键分析
		 */
        if ((state == 1))
        {
            // While a request is pending, only -7 acts: it flags NetworkWorker as cancelled and
            // restore returns to idle.
            if (keyCode == -7)
            {
                // 取消链接
                NetworkWorker.setCancelled(true);
                restore();
            }
            return;
        }


        // fire事件 弹出新屏幕
        if (data != null && keyCode == 8)
        {
            // The indicator must be created before showLoading, which dereferences it;
            // dispatchCommand then sets state to 1 and sends the request.
            if (data instanceof Product)
            {
                // 节目单
                final Product product = (Product) data;
                loadingView = new LoadingIndicator();

                showLoading();
                dispatchCommand(product);
                return;

            }
            // 组合控件事件
            else if (data instanceof MenuItem)
            {
                // MenuItem fires go to the static onMenuItem; the fixed message is used only by
                // the "commend" item.
                onMenuItem(this, (MenuItem) data, "星河手机电视好看又好玩，快来注册吧！");
                return;
            }
            else if (data instanceof String)
            {

                // "search" opens SearchScene directly, with no network request.
                if (data.toString().equals("search"))
                {
                    if (adView != null)
                    {
                        adView.setVisible(false);
                    }
                    searchTask = new SearchScene();
                    searchTask.preScene = this;
                    searchTask.show();

                }
                else if (data.toString().equals("userSpace"))
                {
                    if (adView != null)
                    {
                        adView.setVisible(false);
                    }
                    // "userSpace" sends command 14 and records a favourites Product (type 1,
                    // imageUrl "favorite") as the request argument; handleData opens MainScene for
                    // a result of that shape.
                    state = 1;
                    loadingView = new LoadingIndicator();

                    showLoading();

                    // 开始请求网络数据
                    NetworkWorker.requestCommand(14);
                    // 收藏夹请求参数
                    Product product = new Product();
                    product.type = 1;
                    product.name = "收藏夹";
                    product.imageUrl = "favorite";
                    items = new Object[]{product};
                }
                return;
            }
        }
        else if (keyCode == -7)// 退出事件
        {
            // The exit tip opens only when the event's view has no parent.
            if (view != null && view.getParent() == null)
            {
                showExitTip(epgMenu);
            }
        }
        else if (keyCode == 6 || keyCode == 1)
        {
            // With orientation 0, keys 1 and 6 move focus between ad and list, and otherwise they
            // refresh the description; keys 2 and 5 below mirror this and toggle under
            // ORIENTATION_UD.
            if (channelList.getOrientation() == 0)
            {
                toggleAd();
            }
            else
            {
                // The panel is shown only while the list, not the ad, is the default child.
                if (describeLabel != null && epgMenu.getDefaultChild().getId().equals(channelList.getId()))
                {
                    // 点播查看块可见
                    describeLabel.setVisible(true);
                }
                if (data != null && data instanceof ImageItem)
                {
                    final ImageItem product = (ImageItem) data;
                    // The description takes its title from the item name and its text from
                    // getText2, or a single space when that is null or empty; the image and
                    // groupId go to the "discImg" panel.
                    epgTitle.setText(product.getName());
                    WrappedTextView txtView = (WrappedTextView) SceneRegistry.getScene("discText");
                    if (product.getText2() != null && product.getText2().length() > 0)
                    {
                        txtView.setText4(product.getText2());
                    }
                    else
                    {
                        txtView.setText4(" ");
                    }
                    PopupPanel line = (PopupPanel) SceneRegistry.getScene("discImg");
                    line.setImage(product.getImage());
                    line.index = product.groupId;
                }
            }
        }
        else if (keyCode == 2 || keyCode == 5)
        {
            if (channelList.getOrientation() == CarouselView.ORIENTATION_UD)
            {
                toggleAd();
            }
            else
            {
                if (describeLabel != null && epgMenu.getDefaultChild().getId().equals(channelList.getId()))
                {
                    // 点播查看块可见
                    describeLabel.setVisible(true);
                }
                if (data != null && data instanceof ImageItem)
                {
                    ImageItem product = (ImageItem) data;
                    // Same description fill as for keys 1 and 6.
                    epgTitle.setText(product.getName());
                    WrappedTextView txtView = (WrappedTextView) SceneRegistry.getScene("discText");
                    if (product.getText2() != null && product.getText2().length() > 0)
                    {
                        txtView.setText4(product.getText2());
                    }
                    else
                    {
                        txtView.setText4(" ");
                    }
                    PopupPanel line = (PopupPanel) SceneRegistry.getScene("discImg");
                    line.setImage(product.getImage());
                    line.index = product.groupId;
                }
            }
        }

        // 提醒查看列表
        if (keyCode == 8
                && adView != null
                && epgMenu.getDefaultChild().getId().equals(adView.getId())
                && adView.isVisible())
        {
            // 显示公告列表
            final NoticeScene promptInfo = new NoticeScene();
            // Reached only when no earlier branch returned, for example a fire with null data or
            // data of another type while adView is the visible default child; NoticeScene lists
            // every entry of AppConfig.itemList.
            promptInfo.preScene = this;
            promptInfo.showNotices(AppConfig.itemList);
            promptInfo.show();
        }
    }

    /**
     * 实际发送命令 并直接切换到等待层
     *
     * @param item 目标项目
     */
    private void dispatchCommand(final Product item)
    {
        // State 1 blocks input until handleData or a -7 cancel resets it.
        state = 1;
        // getArgs hands out this array as the request parameters.
        items = new Object[]{item};
        if (adView != null)
        {
            adView.setVisible(false);
        }

        NetworkWorker.resultListener = this;

        // Types 0 and 1 both send command 8, type 2 sends 11 and type 3 sends 9; any other type
        // sends nothing, and state stays 1 until the user cancels with -7.
        if (item.type == 0)
        {
            NetworkWorker.requestCommand(8);
        }
        else if (item.type == 1)
        {
            NetworkWorker.requestCommand(8);
        }
        else if (item.type == 2)
        {
            NetworkWorker.requestCommand(11);
        }
        else if (item.type == 3)
        {
            NetworkWorker.requestCommand(9);
        }
    }

    /**
     * @param listener 返回时通知的场景
     * @param item 菜单项
     * @param data 推荐信息
     */
    public static void onMenuItem(ViewListener listener, final MenuItem item,
                                  final Object data)
    {
        // Dispatches on the item id, and listener becomes the return target of the opened scene;
        // ids without a branch, such as "favoriteCmd", do nothing.
        if (item.getId().equals("help"))
        {
            NoticeDetailScene details = new NoticeDetailScene("帮  助",
                    "－操作－\n" +
                            "操控：界面内被放大或带选择框的图标为当前停留的控制按钮\n" +
                            "左方向键：向左移动或翻页\n" +
                            "右方向键：向右移动或翻页\n" +
                            "上方向键：向上移动或增大音量\n" +
                            "下方向键：向下移动或减小音量\n" +
                            "左软键：控制相应屏幕左下角按键，比如选项，确定，打开等\n" +
                            "右软键：控制相应屏幕右下角按键，比如退出，返回，取消等\n" +
                            "关于播放时上下键调节音量说明：在非全屏状态下需要要将焦点移至音量条\n");
            details.preScene = listener;
            details.show();
        }
        else if (item.getId().equals("about"))
        {
            NoticeDetailScene details = new NoticeDetailScene("关  于", "关于手机电视 \n \n 警告：本产品受中华人民共和国版权法及国际版权条约和其他知识产权法及条约的保护。用户仅获得本软件产品的使用权。\n版本:01.10");
            details.preScene = listener;
            details.show();
        }
        else if (item.getId().equals("buy"))
        {
            // 查看产品订购
            ProductScreen screen = new ProductScreen();
            screen.currentScreen = listener;
            screen.show();
            screen.reload();
        }
        else if (item.getId().equals("quit"))
        {
            // Uses the static epgMenu, so show3 must have run even when listener is another
            // object.
            showExitTip(epgMenu);
        }
        else if (item.getId().equals("commend"))
        {
            ChannelScene2 promotion = new ChannelScene2();
            // data must be non-null here, because toString is called on it.
            promotion.setMessage(data.toString());
            promotion.parent = listener;
            promotion.show();
        }
        else if (item.getId().equals("fileSystem"))
        {
            //本地文件
            if (fileSystemTask == null)
            {
                // Created only once and kept in the static field; later opens only update its
                // parent.
                fileSystemTask = new LocalFileBrowser();
            }
            fileSystemTask.parent = listener;
            fileSystemTask.show();
        }

    }

    /**
     * 广告Image加载
     *
     * @param image 图片
     */
    public final void onAdImage(ImageLoader loader, Image image)
    {
        // The local variable hides the adView field; the loaded image goes to the "ADImg" widget
        // with EXTEND alignment.
        Widget adView = (PopupPanel) SceneRegistry.getScene("ADImg");
        adView.setImage(image);
        adView.setAlignmentFromString("EXTEND");
    }

    public final void onStart()
    {
    }


    /**
     * 提示用户信息
     *
     * @param view    顶层容器
     * @param message 用户信息消息
     * @return 提示框Widget
     */
    public static Dialog createUserInfoTip(final Widget view, final String message)
    {
        // 配置弹出对话框
        Dialog dialog = new Dialog();
        // Same layout as showExitTip but with no soft-key labels; the message is indented by three
        // spaces, and the dialog becomes view's popup.
        dialog.setVisible(true);
        dialog.setId("userinfotip");
        dialog.setText("   " + message);
        dialog.setOffsetX(210);
        dialog.setOffsetY(290);
        dialog.setX(240 - dialog.getHeight2() >> 1);
        dialog.setY(320 - dialog.getWidth2() >> 1);
        dialog.setBackColor(0xffffff);
        // 分割线
        Widget line = new Widget();
        line.setHeight(dialog.getHeight2());
        line.setWidth(dialog.getMessageOffset());
        line.setImageByName("bot_line");
        line.stretchImage(1);
        dialog.setIcon(line.getImage());
        dialog.setSelected(true);
        view.popup = dialog;

        dialog.show();
        return dialog;
    }

    /**
     * 在新线程中执行提示任务
     *
     * @param listener  父Widget
     * @param message   提示信息
     */
    public static void runAsync(final Widget listener, final String message,
                                final String message2,
                                final String message3, final long secondKey)
    {
        // Returns at once; DialogTask receives every argument and runs on its own thread.
        new Thread(new DialogTask(message, listener, message2, message3, secondKey)).start();
    }
    
    /**
     * Variant of handleEvent. The popup, cancel, fire and exit steps match, but it also fills the
     * description from a kind 7 view, shows describeLabel after a Product fire when the list has
     * focus, has no direction-key handling, and opens the notice list when the fired view's id is
     * the ad panel, "ADImg" or "ADText", instead of checking focus.
     */
    @Override
    public final void handleLiveEvent(final InputEvent event)
    {
        System.out.println("ActionPointReleased");
        if (event == null)
        {
            return;
        }
        System.out.println(event.toString());
        // 将表项中的交互功能离散化处理
        if (event.getKeyCode() == -7)
        {
            if (quitItem != null)
            {
                quitItem.focusChildActive = false;
            }
            if (optionMenu != null && optionMenu.isExpanded())
            {
                optionMenu.collapse();
                return;
            }
        }

        // 等待框
        if (epgMenu.popup != null && epgMenu.popup.isVisible())
        {
            // 根据事件ID 能够判断Dialog popup事件
            if (event.getKeyCode() == -6)
            {
                // 按下了是
                if (epgMenu.popup.getId().equals("updatetip"))
                {
                    // 进入升级流程
                    epgMenu.popup.refresh();
                    WonHot.startUpdate();
                }
                else
                {
                    // 否则退出程序
                    WonHot.exitApp();
                }
                return;
            }
            else if (event.getKeyCode() == -7)
            {
                // 强制升级判断
                if (epgMenu.popup.getId().equals("updatetip"))
                {
                    // 强制更新检查
                    final AppConfig config = AppConfig.getInstance();
                    if (config.loadState == 2)
                    {
                        WonHot.exitApp();
                        return;
                    }
                }
                epgMenu.popup.refresh();
            }
            return;
        }
        Widget view = event.getView();
        final Object data = event.getData();
        final int keyCode = event.getKeyCode();
		
		/*
         * 按键分析
		 */
        if ((state == 1))
        {
            if (keyCode == -7)
            {
                // 取消链接
                NetworkWorker.setCancelled(true);
                restore();
            }
            return;
        }

        if (view != null && view.getKind() == 7)
        {
            // A view of kind 7 is cast to ImageItem, so that kind must always be an ImageItem.
            ImageItem item = (ImageItem) view;
            epgTitle.setText(item.getName());
            WrappedTextView txtView = (WrappedTextView) SceneRegistry.getScene("discText");
            if (item.getText2() != null && item.getText2().length() > 0)
            {
                txtView.setText4(item.getText2());
            }
            else
            {
                txtView.setText4(" ");
            }
            PopupPanel line = (PopupPanel) SceneRegistry.getScene("discImg");
            line.setImage(item.getImage());
            line.index = item.groupId;
        }
        // fire事件 弹出新屏幕
        if (data != null && keyCode == 8)
        {
            if (data instanceof Product)
            {
                // 节目单
                final Product product = (Product) data;
                loadingView = new LoadingIndicator();

                showLoading();
                dispatchCommand(product);
                // Here, unlike handleEvent, the description panel is shown again right after the
                // request starts if the list has focus.
                if (describeLabel != null && epgMenu.getDefaultChild().getId().equals(channelList.getId()))
                {
                    describeLabel.setVisible(true);
                }
                return;
            }
            // 组合控件事件
            else if (data instanceof MenuItem)
            {

                onMenuItem(this, (MenuItem) data, "星河手机电视好看又好玩，快来注册吧！");
                return;
            }
            else if (data instanceof String)
            {

                if (data.toString().equals("search"))
                {
                    if (adView != null)
                    {
                        adView.setVisible(false);
                    }
                    searchTask = new SearchScene();
                    searchTask.preScene = this;
                    searchTask.show();

                }
                else if (data.toString().equals("userSpace"))
                {
                    if (adView != null)
                    {
                        adView.setVisible(false);
                    }
                    state = 1;
                    loadingView = new LoadingIndicator();

                    showLoading();

                    // 开始请求网络数据
                    NetworkWorker.requestCommand(14);
                    // 收藏夹请求参数
                    Product product = new Product();
                    product.type = 1;
                    product.name = "收藏夹";
                    product.imageUrl = "favorite";
                    items = new Object[]{product};
                    
                }
                if (view != null)
                {
                    // After a String fire, a non-null view is cast to ImageItem to refresh the
                    // description.
                    ImageItem item = (ImageItem) view;
                    epgTitle.setText(item.getName());
                    WrappedTextView txtView = (WrappedTextView) SceneRegistry.getScene("discText");
                    if (item.getText2() != null && item.getText2().length() > 0)
                    {
                        txtView.setText4(item.getText2());
                    }
                    else
                    {
                        txtView.setText4(" ");
                    }
                    PopupPanel line = (PopupPanel) SceneRegistry.getScene("discImg");
                    line.setImage(item.getImage());
                    line.index = item.groupId;
                }
                return;
            }
        }
        else if (keyCode == -7)// 退出事件
        {
            if (view != null && view.getParent() == null)
            {
                showExitTip(epgMenu);
            }
        }

        // 提醒查看列表
        if (keyCode == 8 &&
                adView != null &&
                adView.isVisible() &&
                view != null &&
                (view.getId().equals(adView.getId()) ||
                        view.getId().equals("ADImg") || view.getId().equals("ADText")
                ))
        {
            final NoticeScene promptInfo = new NoticeScene();
            promptInfo.preScene = this;
            promptInfo.showNotices(AppConfig.itemList);
            promptInfo.show();
        }
    }
}
