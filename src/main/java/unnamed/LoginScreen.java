/*
 * Shows the startup login screen and drives the login sequence through network replies. show2
 * applies the user's theme and builds a full-screen panel with a spinning loading indicator, a
 * cancel button and a version label. It makes the panel the current layer, sends command 4 and
 * registers itself as NetworkWorker's callback. handleData then reacts to each reply: a UserConfig
 * is stored and leads to command 0, an accepted LoginRequest leads to command 1, and a non-empty
 * Product starts the channel download. Any other outcome shows the connection-failure text and
 * stops the spinner. hide must follow show2, since it dereferences the fields show2 creates.
 */
package unnamed;

import com.WonHot;

import javax.microedition.lcdui.Image;

/**
 * 启动后的登录界面
 */
public final class LoginScreen implements
        ViewListener, Scene {

    // 主面板
    private PopupPanel menu;
    
    private LoadingIndicator loadingBar;

    private Image background;
    private Image loadingImage;
    
    // 取消按钮
    private MenuItem cancelButton;

    public final void show2() {
    	
        UserConfig uc = UserConfig.getInstance();
        
        //皮肤不能为默认”default“值
        if(uc.theme.equals("default")) {
        	// The theme name is prefixed to image paths, as in the login.png load below, so the
        	// "default" value is cleared rather than used as that prefix.
        	uc.theme = "";
        }
        
        // 调试
        System.out.println("皮肤：" + uc.theme);
        
        // 设置皮肤为用户选中的皮肤
        Resources.emptyString = uc.theme;
        
        // 加载皮肤图片
        WonHot.loadImages();
        
        // 创建面板
        menu = new PopupPanel();
        // 标记为登录界面
        menu.setTag(this);

        // 加载图片
        background = ResourceTools.
        		loadImage("/" + Resources.emptyString + "login.png");

        // 动态刷新的控件
        loadingBar = new LoadingIndicator();

        menu.setX(0);
        menu.setY(0);

        // 背景色
        menu.setBackColor(0xffffff);

        menu.setHeight(240);
        menu.setWidth(320);

        menu.setImage(background);
        
        loadingBar.setText("载入中...");
        loadingBar.setX(50);
        loadingBar.setHeight(140);
        loadingBar.setWidth(80);
        // Y is derived from getWidth2() of the size set just above; e.g. if getWidth2() returned
        // 80, y would be 320 - 80 - 40 = 200.
        loadingBar.setY(320 - loadingBar.getWidth2() - 40);
        
        loadingImage = ResourceTools.
        		loadImage("/loading1.png");
        // The animation frames are rotations of loading1.png; startLoading(1) and scheduling with
        // TaskScheduler set them moving.
        loadingBar.setFrames(
        		ImageUtils.getRotations(loadingImage));

        loadingBar.startLoading(1);
        loadingBar.setForeColor(0xffffff);
        
        // 加入动画调度
        TaskScheduler.schedule(loadingBar);

        // 配置取消按钮
        cancelButton = new MenuItem();
        cancelButton.setText("取  消");
        cancelButton.setFilled(false);
        cancelButton.setWidth(32);
        cancelButton.setHeight(50);
        // The button is anchored to the far corner: x counts back from 240 by its getHeight2(),
        // and y counts back from 320 by its getWidth2().
        cancelButton.setX(240 - cancelButton.getHeight2());
        cancelButton.setY(320 - cancelButton.getWidth2());
        cancelButton.setForeColor(0xffffff);
        cancelButton.setFont(Resources.defaultFont);
        
        // 版本信息
        WrappedTextView info = new WrappedTextView();
        info.setForeColor(0xffffff);
        info.setFont(Resources.defaultFont);
        info.setX(0);
        info.setY(0);
        info.setHeight(240);
        // Shifting the font height left by one makes the label two text lines wide.
        info.setWidth(Resources.defaultFont.getHeight() << 1);
        info.setText4("版本：01.10");
        
        menu.addChild(loadingBar);
        menu.addButton(cancelButton);
        menu.addChild(info);

        MainCanvas.setCurrentLayer(menu);
        menu.setTag(this);
        
        UserConfig.loadEpgImages();
        
        // 重设账号
        uc.account = "13900000000";
        
        NetworkWorker.requestCommand(4);
       
        // Registers this screen, whose handleData chains the login commands, as NetworkWorker's
        // callback.
        NetworkWorker.callback = this;
    }
    
    public final void hide() {
    	
        // Stops the spinner first, then clears and refreshes the button and the panel before
        // dropping the references.
        loadingBar.stop();
        
        cancelButton.setText("");
        cancelButton.refresh();
        cancelButton = null;
        
        menu.refresh();
        menu = null;
        
        loadingImage = null;
        background = null;
    }

    public final Object[] getArgs() {
        return null;
    }

    public final void handleData(final Object msg) {

        // Despite its name, this flag means the reply was handled; it stays false for unrecognized
        // messages and rejected results, which makes the block at the end show errorInfo.
        boolean failed = false;
        String errorInfo = "连接服务器失败";

        // 节目单数据
        if(msg instanceof Product) {
        	
            Product data = (Product) msg;
            // A Product with at least one child counts as success and starts the channel download;
            // an empty one falls through to the error text.
            if(data != null &&
            		((Product) msg).children.size() > 0) {

                failed = true;
                
            	loadingBar.setText("更新节目单");
            	// 下载节目单
                WonHot.instance.loadChannels();
            }
        	
        }
        // 登录结果
        else if(msg instanceof LoginRequest) {
            LoginRequest login = (LoginRequest) msg;
            if(login != null) {
                // A quota of 0 (login) or 1005 to 1012 (guest) saves the config and requests
                // command 1; any other value, e.g. 1004 or a negative one, ends in the error text.
                if(UserConfig.getInstance().quota >= 0) {
                	//登录
                    if(UserConfig.getInstance().quota == 0) {
                    	if(loadingBar != null) {
                    		loadingBar.setText("用户登录");
                    	}
                        UserConfig.saveInstance();
                        failed = true;
                    }
                    //游客
                    else if(1005 <= UserConfig.getInstance().quota && 
                    		1012 >= UserConfig.getInstance().quota) {
                    	
                    	if(loadingBar != null) {
                    		loadingBar.setText("游客登录");
                    	}
                    	
                        // 保存用户信息
                        UserConfig.saveInstance();
                        failed = true;
                    }
                }
            }
            // Only a LoginRequest reply leads to command 1 here.
            if(failed) {
            	NetworkWorker.requestCommand(1);
            }
        }
        // 用户信息
        else if(msg instanceof UserConfig) { 
            // A UserConfig reply is stored and replaces the shared instance, then command 0 is
            // sent; this branch always counts as handled.
            if(msg != null) {
                UserConfig info = 
                        (UserConfig) msg;
                // 保存用户信息
                UserConfig.saveToStore(info);
                UserConfig.instance = info;
            }
            NetworkWorker.requestCommand(0);

            failed = true;
        }

        // 报错
        if(!failed && loadingBar != null) {
            loadingBar.setText(errorInfo);
            loadingBar.stop();
        }
    }

    public final void handleMessage(final String msg) {
        loadingBar.setText(msg);
    }

    public final void handleEvent(InputEvent e) {
        // 处理输入事件
        if(e != null) {
        	// Key code -7 exits the application; handleRepeat routes repeated keys here too.
        	if (e.getKeyCode() == -7) {
                // 软键退出
                WonHot.exit();
            }
        }
    }

    public final void handleRelease(InputEvent e) {
    }

    public final void update() {
    }

    public final void handleRepeat(InputEvent e) {
        handleEvent(e);
    }

}
