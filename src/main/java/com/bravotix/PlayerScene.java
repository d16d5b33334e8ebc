/*
 * Builds and runs a media playback screen on the MIDP Media API. The constructor copies template
 * views into a player form with five control slots, and setNode loads a program and its live flag.
 * show() then calls Start, whose thread runs startStream through createPlayer, realize, prefetch
 * and start, sizes the video and schedules TimeFresher for the clock label. Key and pointer
 * releases map to play, pause, full screen, mute and volume. The Player, its VideoControl and the
 * flags isStartFinished and isCloseSuccessed are static and shared by every instance. They keep
 * closePlayer from running during a start and startStream from running during a close.
 */
package com.bravotix;

import com.WonHot;
import com.lorritra.TheCanvas;
import com.lorritra.view.View;
import com.lorritra.view.item.ButtonView;
import com.lorritra.view.item.FormView;
import com.lorritra.view.item.ImageItem;
import com.lorritra.view.item.SoundProgress;
import com.lorritra.view.item.TitleView;
import com.lorritra.view.until.ViewEvent;
import com.lorritra.view.until.ViewManager;
import com.file.DownloadManager;
import com.http.Request;
import com.model.BaseFunction;
import com.model.Node;
import com.zalroren.Res;
import com.thread.ThreadImpl;
import com.thread.ThreadManager;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

/**
 * 视频播放
 */
public class PlayerScene implements Scene, BaseFunction, PlayerListener {
	/**
	 * The two values of iType. setNode picks ISLIVE when the node's isLive is set. startStream,
	 * Pause and nextFocus then treat a live stream as unpausable: Pause closes it instead of
	 * stopping it, and focus skips the stop button.
	 */
	public static final int NORMAL = 0;
	public static final int ISLIVE = 1;
	/*
	 * 播放器
	 */
	private static Player player = null;
	/**
	 * Copied from the node's playUrl in show() and handed to Manager.createPlayer in startStream.
	 */
	private String url;
	/**
	 * True only while the start thread is inside startStream. Play checks it so it does not resume
	 * or restart a player that is still connecting.
	 */
	public boolean running = false;// 是否在启动的过程中
	/**
	 * Each stage of startStream checks this before the next Player transition, and playerUpdate
	 * drops all events while it is set. Start clears it before spawning a new start thread.
	 */
	public boolean isBreak = false;// 中断标志
	/**
	 * 类型，normal=正常方式 ，isLive=直播方式
	 */
	private int iType = NORMAL;

	// 记录当前音量
	private static int volCurr = 0;
	/**
	 * While set, TimeFresher skips its update, and UP/DOWN change the volume whatever item has
	 * focus.
	 */
	private boolean isFullScreen;

	/**
	 * Shown by the left soft key or the left button for live programs, after the player closes. It
	 * is dereferenced without a null check, so it must be assigned before those paths run.
	 */
	public ChannelInfoScene channelInfo;

	/**
	 * Obtained in startStream and stays null for media without video. setFullScreen does nothing
	 * but record the flag while this is null.
	 */
	private static VideoControl videoControl;
	/**
	 * videoBgX..videoBgH describe the windowed video box between the title bar and the status
	 * strip; they are computed at the end of the constructor.
	 */
	private int videoBgX;
	private int videoBgY;
	private int videoBgW;
	private int videoBgH;

	// 菜单
	FormView playerView;
	/**
	 * Copy of the "title" template; setNode puts the program name in it.
	 */
	TitleView title;
	/**
	 * Hidden by the start thread as soon as it begins connecting.
	 */
	FormView playerBG;
	/**
	 * Only its bounds are used to lay out the control buttons. startStream also parks focus on it
	 * while connecting.
	 */
	FormView control;
	ButtonView leftButton;
	ButtonView rightButton;
	FormView foot;

	// 节目信息
	Node prog = null;

	/**
	 * Last status text, mirrored into stateItem by setUpdateString.
	 */
	String updateString = "";

	// 状态更新
	FormView updateState;
	/**
	 * Label inside updateState, inset 3 px from its left and top, that shows every status message.
	 */
	ImageItem stateItem;

	// 播放/停止
	FormView playItem;
	/**
	 * Occupies the same slot as playItem; only one of the two is visible at a time.
	 */
	FormView stopItem;
	// 全屏
	FormView fullScreenItem;

	// 时间提示
	ImageItem timeTips;
	/**
	 * Initial clock label. Its text width also sizes timeTips, so later "mm:ss" labels of the same
	 * length fit.
	 */
	String timeString = "00:00";

	// 声音
	FormView soundOnItem;
	/**
	 * Shares the sound slot with soundOnItem; one of them is visible depending on whether the
	 * level is above zero.
	 */
	FormView soundOffItem;

	/**
	 * Volume bar; set to volCurr whenever the level is read or changed.
	 */
	SoundProgress soundProgress;
	/**
	 * Tracks whether the level is above zero. nextFocus uses it to decide which sound icon to show
	 * and focus.
	 */
	boolean soundOn = true;

	// 播放器是否已打开
	boolean isOpen = false;
	// 是否正在播放
	public boolean isPlaying = false;

	/**
	 * Scene shown when the right soft key leaves the player; when null, the player closes but no
	 * other scene is shown.
	 */
	Scene preScene;

	/**
	 * Windowed (min) and full-screen (max) display sizes, computed in startStream from the source
	 * aspect ratio.
	 */
	private int minVideoWidth;
	private int minVideoHeight;
	private int maxVideoWidth;
	private int maxVideoHeight;

	/**
	 * Each template fetched from ViewManager is copied into a fresh view with copytoView, and the
	 * returned copy is kept. The images named here must be present in Res.imageTable, because
	 * their width and height are read at once.
	 */
	public PlayerScene() {

        // Resets the repaint-rectangle list that setFullScreen(false) installs for windowed video.
        TheCanvas.setRepaintRect(null);

        // Registers this scene as the canvas's active player; every exit path sets it back to
        // null.
        TheCanvas.player = this;

        FormView pl = (FormView) ViewManager.getViewByName("musicPlayer");
        playerView = new FormView();
        playerView = (FormView) pl.copytoView(playerView);
        playerView.setColor(0xffffff);
        playerView.setFillBG(false);

        FormView bg = (FormView) ViewManager.getViewByName("playerBG");
        playerBG = new FormView();
        playerBG = (FormView) bg.copytoView(playerBG);
        playerBG.setVisible(true);

        control = new FormView();
        FormView ctl = (FormView) ViewManager.getViewByName("playerControl");
        // This is set on the template itself, before the copy is made.
        ctl.isPointeMe = false;
        control = (FormView) ctl.copytoView(control);

        FormView fv = (FormView) ViewManager.getViewByName("foot");

        ButtonView bv2 = (ButtonView) ViewManager.getViewByName("exit");

        TitleView tv = (TitleView) ViewManager.getViewByName("title");
        title = new TitleView();
        title = (TitleView) tv.copytoView(title);

        foot = new FormView();
        foot = (FormView) fv.copytoView(foot);
        foot.setFillBG(true);

        // menu
        playerView.addItem(title);
        // Title and foot are added first, ahead of the status strip and the control buttons.
        playerView.addItem(foot);

        // 退出
        rightButton = new ButtonView();
        // The exit button is bound to the right soft key, which ActionKeyReleased handles as
        // leaving the player.
        rightButton = (ButtonView) bv2.copytoView(rightButton);
        rightButton.setVisible(true);
        rightButton.setBindKey(ButtonView.BINDKEY_RIGHT);
        rightButton.setLabel("返  回");
        playerView.setRightButton(rightButton);

        // Builds leftButton but does not add it; setNode adds it only for live programs.
        addCommand();

        // 状态更新
        updateState = new FormView();
        // Status strip. Its Y position bounds the video box and the bottom repaint rectangle.
        FormView upstate = (FormView) ViewManager.getViewByName("updateState");
        updateState = (FormView) upstate.copytoView(updateState);
        updateState.setFillBG(true);

        stateItem = new ImageItem();
        stateItem.setX(updateState.getX() + 3);
        stateItem.setY(updateState.getY() + 3);
        stateItem.setWidth(updateState.getWidth());
        stateItem.setHeight(updateState.getHeight() - 3);
        stateItem.setFontColor(0xffffff);
        stateItem.setLabel("  ");

        updateState.addItem(stateItem);
        playerView.addItem(updateState);

        /*
		 * 底部控制
		 */
        int distance = (control.getWidth() - 5 - 5) / 5;
        // The control width minus a 5 px margin on each side is split into five equal slots:
        // play/stop, full screen, time, sound icon and volume bar. For example, a width of 240
        // gives (240-10)/5 = 46, so the slots start at x+5, x+51, x+97, x+143 and x+189. Each item
        // is centered in its slot, and >>1 halves the spare height to center it vertically.
        int dx = control.getX() + 5;
        /**
         * 播放
         */
        playItem = new FormView();
        // Ids are what nextFocus, ActionKeyReleased and ActionPointReleased compare to find the
        // focused or tapped item.
        playItem.setId("playItem");
        playItem.setDrawBorder(true);
        Image img = (Image) Res.imageTable.get("player_play");
        playItem.setImg(img);
        playItem.setWidth(img.getWidth());
        playItem.setHeight(img.getHeight());
        // A 20 px icon in a 46 px slot is offset by (46-20)/2 = 13 px.
        playItem.setX(dx + ((distance - img.getWidth()) / 2));
        playItem.setY(control.getY()
                + ((control.getHeight() - playItem.getHeight()) >> 1));
        /**
         * 停止
         */
        stopItem = new FormView();
        stopItem.setId("stopItem");
        stopItem.setDrawBorder(true);
        img = (Image) Res.imageTable.get("player_stop");
        stopItem.setImg(img);
        stopItem.setWidth(img.getWidth());
        stopItem.setHeight(img.getHeight());
        // Same slot and position as playItem. stopItem starts hidden, and Play, Pause, startStream
        // and closePlayer swap the two.
        stopItem.setX(dx + ((distance - img.getWidth()) / 2));
        stopItem.setY(control.getY()
                + ((control.getHeight() - stopItem.getHeight()) >> 1));
        stopItem.setVisible(false);
        /**
         * 全屏
         */
        dx += distance;
        // Second slot; dx has just advanced by one slot width.
        fullScreenItem = new FormView();
        fullScreenItem.setId("fullScreenItem");
        fullScreenItem.setDrawBorder(true);
        img = (Image) Res.imageTable.get("player_screen");
        fullScreenItem.setImg(img);
        fullScreenItem.setWidth(img.getWidth());
        fullScreenItem.setHeight(img.getHeight());
        fullScreenItem.setX(dx + ((distance - img.getWidth()) / 2));
        fullScreenItem.setY(control.getY()
                + ((control.getHeight() - fullScreenItem.getHeight()) >> 1));
        fullScreenItem.setVisible(true);

        /**
         * 时间提示
         */
        dx += distance;
        // Third slot: the clock label, refreshed by TimeFresher.
        timeTips = new ImageItem();
        timeTips.setId("timeTips");
        timeTips.setLabel(timeString);
        timeTips.setWidth(Res.UIFONT.stringWidth(timeString));
        timeTips.setHeight(Res.UIFONT.getHeight());
        timeTips.setFontColor(0xffffff);
        timeTips.setX(dx + ((distance - timeTips.getWidth()) / 2));
        timeTips.setY(control.getY()
                + ((control.getHeight() - timeTips.getHeight()) >> 1));

        /**
         * 有声音
         */
        dx += distance;
        // Fourth slot: sound-on icon. FIRE on it mutes.
        soundOnItem = new FormView();
        soundOnItem.setId("soundOnItem");
        soundOnItem.setDrawBorder(true);
        img = (Image) Res.imageTable.get("music_on");
        soundOnItem.setImg(img);
        soundOnItem.setWidth(img.getWidth());
        soundOnItem.setHeight(img.getHeight());
        soundOnItem.setX(dx + ((distance - img.getWidth()) / 2));
        soundOnItem.setY(control.getY()
                + ((control.getHeight() - soundOnItem.getHeight()) >> 1));
        /**
         * 静音
         */
        soundOffItem = new FormView();
        // Same position as soundOnItem. FIRE on it restores the saved level.
        soundOffItem.setId("soundOffItem");
        soundOffItem.setDrawBorder(true);
        img = (Image) Res.imageTable.get("music_off");
        soundOffItem.setImg(img);
        soundOffItem.setWidth(img.getWidth());
        soundOffItem.setHeight(img.getHeight());
        soundOffItem.setX(dx + ((distance - img.getWidth()) / 2));
        soundOffItem.setY(control.getY()
                + ((control.getHeight() - soundOffItem.getHeight()) >> 1));
        soundOffItem.setVisible(false);
        /**
         * 音量显示
         */
        dx += distance;
        // Fifth slot: volume bar, centered using its own default width and height.
        soundProgress = new SoundProgress();
        soundProgress.setId("soundProgress");
        soundProgress.setColor(0xEDA721);
        soundProgress.setX(dx + ((distance - soundProgress.getWidth()) / 2));
        soundProgress.setY(control.getY()
                + ((control.getHeight() - soundProgress.getHeight()) >> 1));

        // 加入到视图中
        playerView.addItem(playItem);
        // All seven control items go into playerView itself, not into the control form.
        playerView.addItem(stopItem);
        playerView.addItem(fullScreenItem);
        playerView.addItem(timeTips);
        playerView.addItem(soundOnItem);
        playerView.addItem(soundOffItem);
        playerView.addItem(soundProgress);

        // Binds the form to this scene.
        playerView.setScene(this);
        // The play button holds the initial focus.
        playerView.setCurrentSub(playItem);

        playItem.setFocus(true);

        // The video box starts under the title and is as wide as it. Its height is the status
        // strip's Y minus the title height, which is the gap between them when the title sits at
        // y=0. For example, a title 30 high and a status strip at y=280 give a box at y=30, 250
        // high.
        videoBgX = title.getX();
        videoBgY = title.getY() + title.getHeight();
        videoBgW = title.getWidth();
        videoBgH = updateState.getY() - title.getHeight();
    }

    /**
     * 添加命令
     */
    public void addCommand() {
        // 定义频道列表
        leftButton = new ButtonView();
        // Geometry, font and colors are copied field by field from the "optionMenu" template
        // instead of through copytoView.
        ButtonView bv = (ButtonView) ViewManager.getViewByName("optionMenu");
        leftButton.setX(bv.getX());
        leftButton.setY(bv.getY());
        leftButton.setWidth(bv.getWidth());
        leftButton.setHeight(bv.getHeight());
        leftButton.setFont(bv.getFont());
        leftButton.setFontColor(bv.getFontColor());
        leftButton.setButtonType(ButtonView.BUTTONTYPE_ITEM); // 0 号为不定位
        // Bound to the left soft key; the label marks it as the live channel list entry.
        leftButton.setBindKey(ButtonView.BINDKEY_LEFT);
        leftButton.setFillBG(false);
        leftButton.setLabel("直播单");
    }

	/**
	 * Marks a start as in progress before Start runs. closePlayer refuses until the start ends
	 * and clears this.
	 */
	public void show() {
		isStartFinished = false;
		if (this.playerView != null) {
			this.playerView.setX(0);
			
			// Puts the form's current position at x=240, y=0 while its X is 0, before popout and
			// before the form is registered as a ThreadManager task.
			this.playerView.setCurrentX(240);
			this.playerView.setCurrentY(0);
			this.playerView.popout();
			ThreadManager.addTask(this.playerView);
			// Registers this scene as the BaseFunction that Request reports to; setResult and
			// setStatus below are empty.
			Request.function = this;
			TheCanvas.setCurrentView(playerView);
			isOpen = true;
			this.playerView.setVisible(true);
			TheCanvas.lastView = null;
			TheCanvas.setFlashView(null);
			// Set again after lastView and the flash view are cleared.
			TheCanvas.setCurrentView(playerView);
			
			// Starts only when a node with a URL was set. Otherwise the error is shown and
			// isStartFinished is restored; without that, closePlayer would refuse every later
			// exit.
			if (this.prog != null && this.prog.playUrl != null) {
				
				this.url = this.prog.playUrl;
				
				
				// Returns at once; the connection runs on a new thread.
				Start();
				
			} else {
				
				setUpdateString("媒体播放错误（url=null）");
				isStartFinished = true;
			}
		}
	}

    /**
     * Must be called before show(), which reads prog. A null node throws here. It also resets the
     * buttons to play and sound-on before any stream exists.
     */
    public void setNode(Node node) {
        prog = node;
        if (prog.isLive) {
            iType = ISLIVE;
        } else {
            iType = NORMAL;
        }

        title.setLabel(prog.name);
        playItem.setVisible(true);
        stopItem.setVisible(false);
        soundOnItem.setVisible(true);
        soundOffItem.setVisible(false);

        if (prog.isLive) {
            playerView.addItem(leftButton);
        }
    }

    /**
     * 装载启动线程
     */
    private void Start() {
        // Downloads pause during playback; the soft-key exit paths resume them.
        DownloadManager.pause();

        setUpdateString("媒体连接中，请稍候 . . .");
        // Cleared so every stage of the new start runs.
        isBreak = false;
        try {
            new Thread() {
                public void run() {
                    // If the user left the player view before the thread ran, the start is
                    // abandoned. isStartFinished is restored so closePlayer is not blocked.
                    if (TheCanvas.getCurrentView() != playerView) {
                        isStartFinished = true;
                        return;
                    }

                    // running brackets startStream, so Play ignores presses made during the
                    // connection.
                    running = true;
                    playerBG.setVisible(false);
                    boolean result = startStream();
                    ThreadManager.SLEEPTIME = ThreadManager.SLEEP_NOMAL;
                    running = false;
                    // A failure shows a closing message unless the start was interrupted. Success
                    // starts the clock only if no interrupt arrived meanwhile.
                    if (!result) {
                        if (!isBreak) {
                            closePlayer("格式不支持或网络连接失败");
                        }
                    } else {
                        if (!isBreak) {
                            startTimeFresher();
                        }
                    }
                }// end run
            }.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 开始进行流文件的传送
     */
    private static boolean isStartFinished = true;
    /**
     * Clock task scheduled after each successful start; stopTimeFresher drops the reference when
     * the player closes.
     */
    private TimeFresher timeFresher;

    /**
     * Returns false at once while a close is in progress. Otherwise it replaces any existing
     * player and runs createPlayer, realize, prefetch and start in turn, each skipped once isBreak
     * is set. It then sizes the video and updates the buttons. If isBreak stops it midway it still
     * returns true, and Start then skips the clock because isBreak is set.
     */
    public boolean startStream() {
    	
        // isCloseSuccessed is false only while closePlayer's body runs.
        if (!isCloseSuccessed) {
            isStartFinished = true;
            
        	return false;
        	
        }
        
        isStartFinished = false;
        long start = System.currentTimeMillis();
        // Focus parks on the control form while connecting.
        playerView.setCurrentSub(control);
        playItem.setFocus(false);
        boolean ret = false;
        
        
        if(this.url == null){
        	
        	setUpdateString("url=null");
        }
        
        

        try {
        	
            // closePlayer refuses while isStartFinished is false, so the flag is raised just for
            // this call to release the old player, then lowered again.
            if (player != null) {
            	
            	
                isStartFinished = true;
                closePlayer(null);
                isStartFinished = false;
            }
            
            setUpdateString("媒体连接中，请稍后 . . .");

            if (!isBreak) {
            	
                // The listener routes Player events to playerUpdate from here on.
                player = Manager.createPlayer(url);
                player.addPlayerListener(this);
            }

            if (!isBreak) {
            	
                // realize, prefetch and start move the player through REALIZED, PREFETCHED and
                // STARTED; each step can block on the network.
                player.realize();// 实现这个播放器
            }

            if (!isBreak) {
            	
                player.prefetch();// 转到预取状态
            }

            if (!isBreak) {
            	
                player.start();
            }
            
            if (!isBreak) {
            	
                videoControl = null;
                // Returns null for media without a video track, which leaves the resizing block
                // out.
                videoControl =
                        (VideoControl) ((Controllable) player)
                                .getControl("VideoControl");
                if (videoControl != null) {
                	
                    // USE_DIRECT_VIDEO draws the video straight onto the WonHot.mainScreen canvas.
                    videoControl.initDisplayMode(
                    		
                    		VideoControl.USE_DIRECT_VIDEO,
                    		WonHot.mainScreen);

                    int videoWidth = videoControl.getSourceWidth();
                    int videoHeight = videoControl.getSourceHeight();
                    maxVideoWidth = playerView.getWidth();
                    // Full screen uses the form's width and scales the height by the source aspect
                    // ratio, truncating. For example, a 176x144 source on a 240 wide form gives
                    // 240*144/176 = 196. A source width of 0 would throw ArithmeticException,
                    // which the generic catch handles.
                    maxVideoHeight = maxVideoWidth * videoHeight / videoWidth;

                    // First fits by width; if that is too tall for the box, fits by height. For
                    // example, a 240x150 box with a 176x144 source gives 240*144/176 = 196 > 150,
                    // so height 150 and width 150*176/144 = 183.
                    minVideoWidth = videoBgW;
                    minVideoHeight = minVideoWidth * videoHeight / videoWidth;
                    if (minVideoHeight > videoBgH) {
                        minVideoHeight = videoBgH;
                        minVideoWidth = minVideoHeight * videoWidth / videoHeight;
                    }

                    // Places the video in the windowed box and installs the partial repaint
                    // rectangles.
                    setFullScreen(false);
                }
            }

            if (!isBreak) {
            	
                isPlaying = true;
                isOpen = true;

                // Called for its side effect: the volume bar and sound icons are synced to the
                // level the stream started with.
                getVolumeControl();

                // A normal program swaps play for stop and focuses stop. A live one keeps play
                // visible with the "player_invalid" image and focuses full screen, since it cannot
                // be paused.
                if (iType == NORMAL) {
                    playerView.getCurrentSub().setFocus(false);
                    playItem.setImg((Image) Res.imageTable.get("player_play"));
                    playItem.setFocus(false);
                    playItem.setVisible(false);
                    stopItem.setVisible(true);
                    stopItem.setFocus(true);
                    playerView.setCurrentSub(stopItem);
                } else {
                    playerView.getCurrentSub().setFocus(false);
                    playItem.setImg((Image) Res.imageTable.get("player_invalid"));
                    playItem.setFocus(false);
                    playItem.setVisible(true);

                    stopItem.setVisible(false);

                    fullScreenItem.setFocus(true);
                    playerView.setCurrentSub(fullScreenItem);
                }
            }

            // 如果中断成功，则将焦点设为播放/停止
            if (isBreak && null != player) {
                // When interrupted after a player was created, focus returns to the play button.
                playerView.setCurrentSub(this.playItem);
                this.playItem.setFocus(true);
            }

        } catch (MediaException ex) {
            // Every failure calls closePlayer(null) and returns false; Start then shows the
            // failure message. The finally block marks the start finished on every path.
            closePlayer(null);
            return ret;
        } catch (IOException IOEx) {
            closePlayer(null);
            return ret;
        } catch (Exception e) {
            closePlayer(null);
            return ret;
        } finally {
            isStartFinished = true;
        }

        // Reached only when no exception escaped, including interrupted starts.
        ret = true;
        return ret;
    }

    /**
     * 时间显示线程
     */
    private class TimeFresher implements ThreadImpl {

        /**
         * getActionResult returns this field. setActionResult leaves it unchanged, so it stays
         * true.
         */
        boolean ret = true;

        public boolean getActionResult() {
            return ret;
        }

        public void setActionResult(boolean result) {

        }

        /**
         * Rebuilds the "mm:ss" label from the player's media time each time the task runs, and
         * does nothing while in full screen.
         */
        public void threadAction() {
            if (isFullScreen) {
                return;// 全屏的时候不处理
            }
            String timeTip = "00:00";
            long curTime;

            if (player == null || player.getState() == Player.CLOSED) {
                timeTip = "00:00";
            } else {
                try {
                    // getMediaTime is in microseconds, and >>20 divides by 1,048,576 as an
                    // approximation of seconds. For example, 90,000,000 µs >> 20 = 85, so m = 1
                    // and s = 25, giving "01:25".
                    curTime = player.getMediaTime();
                    long s = (curTime >> 20) % 60;
                    long m = (curTime >> 20) / 60;
                    String tem = new StringBuffer(String.valueOf(m)).append(":")
                            .toString();
                    // Minutes under 10 get a leading zero, and negative parts are clamped to 0. An
                    // unknown time of -1 gives -1 >> 20 = -1, so m = 0 and s = -1, which becomes
                    // 0, giving "00:00". Minutes of 100 or more print as three digits.
                    if (m < 10) {
                        if (m < 0) {
                            m = 0;
                        }
                        tem = new StringBuffer("0").append(m).append(":")
                                .toString();
                    }
                    if (s < 10) {
                        if (s < 0) {
                            s = 0;
                        }
                        tem = new StringBuffer(String.valueOf(tem)).append("0")
                                .append(s).toString();
                    } else {
                        tem = new StringBuffer(String.valueOf(tem)).append(s)
                                .toString();
                    }
                    timeTip = tem;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Set on every run; an exception leaves the "00:00" default.
            timeTips.setLabel(timeTip);
        }
    }

    /**
     * Registers a new task with ThreadManager on each successful start.
     */
    final void startTimeFresher() {
        timeFresher = new TimeFresher();
        timeFresher.setActionResult(true);
        ThreadManager.addTask(timeFresher);
    }

    /**
     * Drops the reference so the next start creates a fresh task.
     */
    private void stopTimeFresher() {
        if (null != timeFresher) {
            timeFresher.setActionResult(false);
            timeFresher = null;
        }
    }

    /**
     * 播放
     */
    public void Play() {
        // A live program always restarts from scratch: any player is closed and Start runs again.
        // A normal program resumes an opened, idle player with start(), keeping its media
        // position. It runs Start when nothing is open, and does nothing while a start is running.
        if (prog.isLive) {
            if (player != null) {
                closePlayer(null);
            }
            Start();
        } else if (null != player && isOpen && !running) {
            try {
                player.start();
                isPlaying = true;
                playerView.getCurrentSub().setFocus(false);
                playItem.setVisible(false);
                stopItem.setFocus(true);
                stopItem.setVisible(true);
                playerView.setCurrentSub(stopItem);
            } catch (Exception ex) {
                setUpdateString("_play:" + ex.getMessage());
            }
        } else if (!running && !isOpen) {
            Start();
        }
    }

    /**
     * 暂停
     */
    public void Pause() {
        // Acts only on a STARTED player. A normal program stops, keeping its position for Play,
        // and leaves full screen. A live one is closed with a status message.
        if (player != null && isOpen) {
            try {
                if (player.getState() == player.STARTED) {
                    if (iType == NORMAL)
                    {
                        player.stop();

                        setUpdateString("播放暂停 ...");
                        if (isFullScreen) {
                            setFullScreen(false);
                        }
                        isPlaying = false;

                        playerView.getCurrentSub().setFocus(false);
                        stopItem.setVisible(false);
                        playItem.setVisible(true);
                        playItem.setFocus(true);
                        playItem.setImg((Image) Res.imageTable.get("player_play"));
                        playerView.setCurrentSub(playItem);
                    } else if (ISLIVE == iType) {
                        closePlayer("播放停止 ...");
                    }
                }
            } catch (Exception ex) {
                setUpdateString(ex.getMessage());
            }
        }
    }

    /**
     * 关闭播放器
     */
    private static boolean isCloseSuccessed = true;

    /**
     * Level saved by setSilence(true). setSilence(false) restores it only when it is above zero.
     */
    int oldVolume;
    /**
     * MAXVOLUME is 7 steps of 14, so the level snaps to one of eight values: 0, 14, …, 98.
     */
    private static final int VolumeStep = 14;
    private static final int MAXVOLUME = 98;

    /**
     * Returns false, doing nothing, while a start is in progress. The exit paths then return early
     * and the user stays on the player. Otherwise it releases the player, resets the flags,
     * refocuses play, leaves full screen and restores the form. Its finally block marks the close
     * done and drops the clock. It returns true even if an exception was caught.
     */
    final boolean closePlayer(String msg) {
        if (!isStartFinished) {
            return false;
        }
        isCloseSuccessed = false;
        stopItem.setVisible(false);

        try {
            if (player != null) {
                long start = System.currentTimeMillis();
                // player is static, so clearing it makes getVolumeControl, Pause and the clock see
                // no player.
                player.close();

                player = null;
            }
            if (msg != null) {
                setUpdateString(msg);
            }

            isPlaying = false;
            running = false;
            isOpen = false;
            if (isFullScreen) {
                setFullScreen(false);
            }
            playerView.getCurrentSub().setFocus(false);
            playItem.setFocus(true);
            playItem.setImg((Image) Res.imageTable.get("player_play"));
            playerView.setCurrentSub(playItem);
            playItem.setVisible(true);// 修改当前焦点为播放/暂停按钮

            TheCanvas.setRepaintRect(null);
            playerView.setVisible(true);
        } catch (Exception e) {
            // msg is concatenated even when null, giving "null in cP".
            setUpdateString(msg + " in cP");
        } finally {
            isCloseSuccessed = true;
            stopTimeFresher();
        }
        return true;
    }

    /**
     * 设置静音
     *
     * @param sure
     *            boolean
     */
    public void setSilence(boolean sure) {
        // Muting saves the level and sets it to 0. Without a volume control, for example when no
        // player is STARTED, the sound-on icon stays focused. Unmuting needs a saved level above
        // zero; otherwise focus stays on the muted icon. getVolumeControl itself already refreshes
        // the icons from the level it reads.
        if (sure) {
            VolumeControl volume = getVolumeControl();
            if (volume != null) {
                oldVolume = volume.getLevel();
                volume.setLevel(0);
                soundOnItem.setFocus(false);
                soundOnItem.setVisible(false);
                soundOffItem.setVisible(true);
                soundOffItem.setFocus(true);
                playerView.setCurrentSub(soundOffItem);
                soundOn = false;
            } else {
                soundOnItem.setFocus(true);
                soundOnItem.setVisible(true);
                playerView.setCurrentSub(soundOnItem);
            }
        } else {
            if (oldVolume > 0) {
                VolumeControl volume = getVolumeControl();
                if (volume != null) {
                    volume.setLevel(oldVolume);
                    soundOffItem.setFocus(false);
                    soundOffItem.setVisible(false);
                    soundOnItem.setVisible(true);
                    soundOnItem.setFocus(true);
                    playerView.setCurrentSub(soundOnItem);
                    soundOn = true;
                }
            } else {
                soundOffItem.setVisible(true);
                soundOffItem.setFocus(true);
                playerView.setCurrentSub(soundOffItem);
            }
        }
    }

    /**
     * Rounds down to a multiple of VolumeStep and clamps to 0..MAXVOLUME. For example, 50 gives
     * 42, 110 gives 98, 10 gives 0, and -14 gives -14, which is below 14 and becomes 0.
     */
    private int setPhilipVolume(int vol) {
        int level = vol / VolumeStep;
        level *= VolumeStep;

        if (level < VolumeStep) {
            level = 0;
        } else if (level > MAXVOLUME) {
            level = MAXVOLUME;
        }

        return level;
    }

    /**
     * 音量调节
     *
     * @param decrease
     *            boolean
     */
    public void stepVolume(boolean decrease) {
        // Moves one step from the current level, snaps it, then reads back the level the control
        // actually applied. For example, from 50 up gives 64 snapped to 56, and down gives 36
        // snapped to 28.
        VolumeControl volume = getVolumeControl();
        if (volume != null) {
            int value = volume.getLevel();
            if (decrease) {
                value = value - VolumeStep;
            } else {
                value = value + VolumeStep;
            }

            value = setPhilipVolume(value);
            volume.setLevel(value);
            volCurr = volume.getLevel();
            soundProgress.setCurrentSound(volCurr);

            if (volCurr > 0) {
                soundOnItem.setVisible(true);
                soundOffItem.setVisible(false);
                soundOn = true;
            } else {
                soundOffItem.setVisible(true);
                soundOnItem.setVisible(false);
                soundOn = false;
            }
        }
    }

    /**
     * 接受音量大、小事件
     *
     * @param keyCode
     *            int
     */
    private void changeVolume(int keyCode) {
        // UP raises and DOWN lowers; any other key is ignored.
        if (keyCode == Canvas.UP) {
            stepVolume(false);
        } else if (keyCode == Canvas.DOWN) {
            stepVolume(true);
        }
    }

    /**
     * 得到音量
     *
     * @return VolumeControl
     */
    private VolumeControl getVolumeControl() {
        // Returns a control only while the player is STARTED, so a paused or absent player yields
        // null. As a side effect it syncs volCurr, the bar and the sound icons.
        // IllegalStateException from a closed player is caught, and null is returned.
        VolumeControl ret = null;
        try {
            if (player != null) {
                if (player.getState() == player.STARTED) {
                    ret =
                            (VolumeControl) ((Controllable) player)
                                    .getControl("VolumeControl");
                    if (ret != null) {

                        volCurr = ret.getLevel();
                        soundProgress.setCurrentSound(volCurr);

                        if (volCurr > 0) {
                            soundOnItem.setVisible(true);
                            soundOffItem.setVisible(false);
                            soundOn = true;
                        } else {
                            soundOffItem.setVisible(true);
                            soundOnItem.setVisible(false);
                            soundOn = false;
                        }
                    }
                }
            }
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
        }
        return ret;
    }

    /**
     * Full screen hides the form and centers the video at the max size; for example, 240x196 on a
     * 240x320 form is placed at (0, 62). Windowed mode shows the form, registers two repaint
     * rectangles in a 240x320 frame (the strip from 3 px below the status top, and the title) and
     * centers the video in the box. For example, 183x150 in a 240x150 box at y=30 is placed at
     * (28, 30).
     */
    public void setFullScreen(boolean full) {
        isFullScreen = full;
        TheCanvas.setFlashView(null);
        TheCanvas.lastView = null;
        if (videoControl != null) {
            try {
                if (player != null) {
                    if (full) {
                        playerView.setVisible(false);
                        videoControl.setDisplaySize(maxVideoWidth,
                                maxVideoHeight);
                        videoControl
                                .setDisplayLocation((playerView.getWidth() - maxVideoWidth) / 2,
                                        (playerView.getHeight() - maxVideoHeight) / 2);

                        // Waits 100 ms after resizing before flushFullScreen(0) repaints the
                        // screen.
                        Thread.sleep(100);
                        WonHot.mainScreen.flushFullScreen(0);
                    } else {
                        playerView.setVisible(true);
                        Vector vect = new Vector();
                        int rectTop[] = {0,
                                updateState.getY() + 3,
                                240,
                                320 - updateState.getY() - 3};
                        vect.addElement(rectTop); // 更新底部区域

                        int rectBottom[] = {0,
                                0,
                                240,
                                title.getHeight() - 1};
                        vect.addElement(rectBottom); // 更新顶部区域
                        TheCanvas.setRepaintRect(vect);
                        videoControl.setDisplaySize(minVideoWidth,
                                minVideoHeight);
                        videoControl
                                .setDisplayLocation(videoBgX
                                        + ((videoBgW - minVideoWidth) / 2),
                                        videoBgY
                                        + ((videoBgH - minVideoHeight) / 2));

                        Thread.sleep(100);
                        WonHot.mainScreen.flushFullScreen(0);

                    }

                    // Runs in both modes, after the size and location are set.
                    videoControl.setVisible(true);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 方向焦点事件
     *
     * @param keycode
     *            int
     */
    public void nextFocus(int keycode) {
        // LEFT and RIGHT move focus through the slots in a ring: play/stop, full screen, sound
        // icon, volume bar. The clock is never focused. Returning to the first slot picks stop
        // while a normal program plays, play when not playing, and skips to the other side of the
        // slot while a live program plays. The currently focused item must have a non-null id.
        String currentid = playerView.getCurrentSub().getId();
        playerView.getCurrentSub().setFocus(false);
        if (keycode == Canvas.LEFT) {
            if (currentid.equals(playItem.getId())
                    || currentid.equals(stopItem.getId())) {
                soundProgress.setFocus(true);
                playerView.setCurrentSub(soundProgress);
            } else if (currentid.equals(fullScreenItem.getId())) {
                if (isPlaying) {
                    if (iType == ISLIVE) {
                        soundProgress.setFocus(true);
                        playerView.setCurrentSub(soundProgress);
                    } else {
                        stopItem.setFocus(true);
                        playerView.setCurrentSub(stopItem);
                    }
                } else {
                    playItem.setFocus(true);
                    playerView.setCurrentSub(playItem);
                }
            } else if (currentid.equals(soundOnItem.getId())
                    || currentid.equals(soundOffItem.getId())) {
                fullScreenItem.setFocus(true);
                playerView.setCurrentSub(fullScreenItem);
            } else if (currentid.equals(soundProgress.getId())) {
                if (soundOn) {
                    soundOffItem.setVisible(false);
                    soundOnItem.setVisible(true);
                    soundOnItem.setFocus(true);
                    playerView.setCurrentSub(soundOnItem);
                } else {
                    soundOnItem.setVisible(false);
                    soundOffItem.setVisible(true);
                    soundOffItem.setFocus(true);
                    playerView.setCurrentSub(soundOffItem);
                }
            }
        } else if (keycode == Canvas.RIGHT) {
            if (currentid.equals(playItem.getId())
                    || currentid.equals(stopItem.getId())) {
                fullScreenItem.setFocus(true);
                playerView.setCurrentSub(fullScreenItem);
            } else if (currentid.equals(fullScreenItem.getId())) {
                if (soundOn) {
                    soundOffItem.setVisible(false);
                    soundOnItem.setVisible(true);
                    soundOnItem.setFocus(true);
                    playerView.setCurrentSub(soundOnItem);
                } else {
                    soundOnItem.setVisible(false);
                    soundOffItem.setVisible(true);
                    soundOffItem.setFocus(true);
                    playerView.setCurrentSub(soundOffItem);
                }
            } else if (currentid.equals(soundOnItem.getId())
                    || currentid.equals(soundOffItem.getId())) {
                soundProgress.setFocus(true);
                playerView.setCurrentSub(soundProgress);
            } else if (currentid.equals(soundProgress.getId())) {
                if (isPlaying) {
                    if (iType == ISLIVE) {
                        fullScreenItem.setFocus(true);
                        playerView.setCurrentSub(fullScreenItem);
                    } else {
                        stopItem.setFocus(true);
                        playerView.setCurrentSub(stopItem);
                    }
                } else {
                    playItem.setFocus(true);
                    playerView.setCurrentSub(playItem);
                }
            }

        }

    }

    /**
     * Dispatches released keys. UP/DOWN change the volume only in full screen or when the bar has
     * focus. FIRE exits full screen if active, otherwise acts on the focused item. The soft keys
     * leave the player.
     */
    public void ActionKeyReleased(ViewEvent obj) {
        if (obj == null) {
            return;
        }
        if (obj.getKeyCode() == Canvas.RIGHT
                || obj.getKeyCode() == Canvas.LEFT) {
            nextFocus(obj.getKeyCode());
        }

        else if (obj.getKeyCode() == Canvas.UP || obj.getKeyCode() == Canvas.DOWN) {
            if (isFullScreen
                    || playerView.getCurrentSub().getId()
                    .equals(soundProgress.getId())) {
                changeVolume(obj.getKeyCode());
            }
        } else if (obj.getKeyCode() == Canvas.FIRE) {
        	
            if (isFullScreen) {
                setFullScreen(false);
                playerView.getCurrentSub().setFocus(false);
                fullScreenItem.setFocus(true);
                playerView.setCurrentSub(fullScreenItem);
            } else {
                if (this.playerView.getCurrentSub().getId()
                        .equals(this.playItem.getId())) {
                    if (!isPlaying) {
                        Play();
                    }
                } else if (this.playerView.getCurrentSub().getId()
                        .equals(stopItem.getId())) {
                    if (isPlaying) {
                        Pause();
                    }
                } else if (this.playerView.getCurrentSub().getId()
                        .equals(fullScreenItem.getId())) {
                    if (isPlaying) {
                        setFullScreen(true);
                    }
                } else if (this.playerView.getCurrentSub().getId()
                        .equals(soundOnItem.getId())) {
                    setSilence(true);
                } else if (playerView.getCurrentSub().getId()
                        .equals(soundOffItem.getId())) {
                    setSilence(false);
                }
            }
        } else if (obj.getKeyCode() == ViewEvent.KEY_SOFT_RIGHT) { // 右软键
            // If a start is still running, closePlayer refuses and the key is ignored; it must be
            // pressed again after the start ends.
            if (!closePlayer(null)) {
                return;
            }

            if (preScene != null) {
                preScene.show();
            }

            // Undoes what Start set up: downloads resume, the canvas forgets this player and the
            // thread sleep time is reset.
            DownloadManager.resume();
            TheCanvas.player = null;
            ThreadManager.SLEEPTIME = ThreadManager.SLEEP_NOMAL;

        } else if (obj.getKeyCode() == ViewEvent.KEY_SOFT_LEFT) { // 左软键
            // The left soft key acts only for live programs, opening channelInfo after the player
            // closes.
            if (prog.isLive) {
                if (!closePlayer(null)) {
                    return;
                }

                channelInfo.show();
                DownloadManager.resume();
                TheCanvas.player = null;
                ThreadManager.SLEEPTIME = ThreadManager.SLEEP_NOMAL;

            }
        }
    }

    /**
     * Presses are ignored; every key is handled on release.
     */
    public void ActionkeyPressed(ViewEvent obj) {

    }

    /**
     * Empty; leaving the scene goes through closePlayer on the soft-key paths instead.
     */
    public void close() {

    }

    /**
     * Returns no parameters.
     */
    public Object[] getParameters() {

        return null;
    }

    public void open() {

    }

    public void setResult(Object obj) {

    }

    public void setStatus(String status) {

    }

    /**
     * Called from the UI, the start thread and the player listener; the label shows the latest
     * text.
     */
    public void setUpdateString(String text) {
        this.updateString = text;
        stateItem.setLabel(this.updateString);
    }

    /**
     * 获得播放器的更新事件
     */
    public void playerUpdate(Player mediaPlayer, String eventName,
                             Object eventData) {
        // Every event is dropped while isBreak is set. The names compared below are the string
        // values of the PlayerListener constants. End of media and error close the player with a
        // message; buffering events only change the status text.
        if (isBreak) {
            return;
        }
        if ("endOfMedia".equals(eventName)) {
            closePlayer("播放结束 ...");
            TheCanvas.setRepaintRect(null);
        } else if ("started".equals(eventName)) {
            setUpdateString("媒体播放中 . . .");
        } else if ("bufferingStarted".equals(eventName)) {
            setUpdateString("数据缓冲中，请等待 . . .");
        } else if ("bufferingStopped".equals(eventName)) {
            setUpdateString("媒体播放中 . . .");
        } else if ("error".equals(eventName)) {
            closePlayer("播放出错 . . .");
            TheCanvas.setRepaintRect(null);
        } else if ("closed".equals(eventName)) {
            TheCanvas.setRepaintRect(null);
        } else if ("volumeChanged".equals(eventName)) {

            VolumeControl volume = getVolumeControl();

            if (volume != null) {
                volCurr = volume.getLevel();

                if (soundProgress != null) {
                    soundProgress.setCurrentSound(volCurr);
                }

                if (volCurr > 0) {
                    soundOnItem.setVisible(true);
                    soundOffItem.setVisible(false);
                    soundOn = true;
                } else {
                    soundOffItem.setVisible(true);
                    soundOnItem.setVisible(false);
                    soundOn = false;
                }
            }
        }
    }

    /**
     * Empty; nothing is released here.
     */
    public void clear() {
    }

    /**
     * Pointer counterpart of ActionKeyReleased. The right soft key leaves exactly as the key path
     * does. FIRE first clears focus on the six control items, exits full screen if active, and
     * otherwise acts on the tapped view by its id.
     */
    public void ActionPointReleased(ViewEvent e) {

        if (e == null) {
            return;
        }

        int keycode = e.getKeyCode();
        View view = e.getView();

        if (keycode == ViewEvent.KEY_SOFT_RIGHT) { // 右软键
            if (!closePlayer(null)) {
                return;
            }

            if (preScene != null) {
                preScene.show();
            }
            DownloadManager.resume();
            TheCanvas.player = null;
            ThreadManager.SLEEPTIME = ThreadManager.SLEEP_NOMAL;

        }

        if (keycode == Canvas.FIRE) {

            playItem.setFocus(false);
            stopItem.setFocus(false);
            fullScreenItem.setFocus(false);
            soundOnItem.setFocus(false);
            soundOffItem.setFocus(false);
            soundProgress.setFocus(false);

            if (isFullScreen) {
                setFullScreen(false);
                playerView.getCurrentSub().setFocus(false);
                fullScreenItem.setFocus(true);
                playerView.setCurrentSub(fullScreenItem);
            } else {
                if (view != null) {
                    if (view.getId().equals(playItem.getId())) {
                        if (!isPlaying) {
                            Play();
                        }
                    } else if (view.getId().equals(stopItem.getId())) {
                        if (isPlaying) {
                            Pause();
                        }
                    } else if (view.getId().equals(soundOnItem.getId())) {
                        setSilence(true);
                    } else if (view.getId().equals(soundOffItem.getId())) {
                        setSilence(false);
                    } else if (view.getId().equals(fullScreenItem.getId())) {
                        if (isPlaying) {
                            setFullScreen(true);
                        }

                        // Focus moves to the full-screen item even when nothing plays and the tap
                        // does nothing else.
                        fullScreenItem.setFocus(true);
                        playerView.setCurrentSub(fullScreenItem);
                    } else if (view.getId().equals(soundProgress.getId())) {
                        soundProgress.setFocus(true);
                        playerView.setCurrentSub(soundProgress);
                        // The event's desc tells which part of the bar was tapped: "add" raises
                        // the volume and "del" lowers it.
                        String desc = e.getDesc();

                        if (desc.equals("add")) {
                            changeVolume(Canvas.UP);
                        } else if (desc.equals("del")) {
                            changeVolume(Canvas.DOWN);
                        }
                    } else if (view.getId().equals(timeTips.getId())) {
                        // Tapping the clock only clears its focus.
                        timeTips.setFocus(false);
                    } else if (view.getId().equals(leftButton.getId())) {
                        // Same as the left soft key: live programs only, and it leaves only if
                        // closePlayer succeeds.
                        if (prog.isLive) {
                            if (!closePlayer(null)) {
                                return;
                            }

                            channelInfo.show();
                            DownloadManager.resume();
                            TheCanvas.player = null;
                            ThreadManager.SLEEPTIME = ThreadManager.SLEEP_NOMAL;
                        }
                    }
                }
            }
        }
    }
}
