/*
 * Builds and runs a full-screen media playback view. The constructor clones layout templates from
 * SceneRegistry into a title bar, a status strip and a row of five control slots. show or replay
 * puts the panel on MainCanvas and hands this screen to a ConnectThread, while startPlayback
 * creates, sizes and starts the MMAPI Player. Key input arrives through handleEvent and
 * handleLiveEvent, which move focus by widget id and call resume, pause, toggleMute, adjustVolume
 * and setFullScreen. The static player, videoControl, idle and ready flags are shared across
 * instances; stopPlayer refuses to run while idle is false, and startPlayback refuses to run while
 * ready is false.
 */
package unnamed;

import com.WonHot;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

public final class MediaPlayerScreen implements ViewListener, Scene,
		PlayerListener {

	/**
	 * The one Player, held in a static field so it is shared across instances. startPlayback
	 * closes any existing one before creating another, stopPlayer closes it and sets it to null,
	 * and getPlayer exposes it.
	 */
	private static Player player = null;

	/**
	 * Locator handed to Manager.createPlayer; show and replay copy it from mediaItem.extra just
	 * before calling connect.
	 */
	private String url = null;

	/**
	 * resume will neither restart nor reconnect while this is true; stopPlayer resets it to false.
	 */
	public boolean connecting = false;

	public boolean connected = false;

	/**
	 * Set to 1 when the media item is visible and to 0 otherwise. In mode 0 the stop button pauses
	 * and keeps the player; in mode 1 it closes the player, and after start the play/stop slot is
	 * skipped in focus moves.
	 */
	private int accessMode = 0;

	/**
	 * Last level read from the VolumeControl, mirrored into soundBar.
	 */
	private static int volumeLevel = 0;

	// 全屏状态
	private boolean fullScreen;

	/**
	 * Screen shown by key -6 and by the option menu, only for media items whose visible flag is
	 * set.
	 */
	public ChannelScene callback;

	// VideoControl
	private static VideoControl videoControl;

	/**
	 * Normal-mode video area below the title bar, computed at the end of the constructor and used
	 * by startPlayback and setFullScreen.
	 */
	private int videoX, videoY, maxWidth, maxHeight;

	// 主容器
	PopupPanel mainPanel;

	// 媒体名称标题
	private ScrollingLabel titleBar;

	PopupPanel backgroundPanel;

	// 控制区
	private PopupPanel controlPanel;

	// 直播单菜单
	private MenuItem optionMenu;

	// 返回按钮
	private MenuItem exitButton;

	// 底部背景
	private PopupPanel footerPanel;

	// 当前媒体（含url）
	private Product mediaItem;

	// 状态文字
	private String status = "";

	private PopupPanel statusPanel;

	private ImageItem statusLabel;

	// 播放按钮
	private PopupPanel playButton;

	// 停止按钮
	private PopupPanel stopButton;

	// 全屏按钮
	private PopupPanel fullScreenButton;

	// 声音可用按钮
	private PopupPanel soundOnButton;

	// 禁音按钮
	private PopupPanel soundOffButton;

	// 剩余时间/总长度
	ImageItem timeLabel;

	private String timeText = "00:00";

	// 音量调节提示条
	private LevelBar soundBar;

	// 声音是否可用
	private boolean soundOn = true;

	// 是否已经出播放，可以播放
	private boolean prepared = false;

	// 是否播放
	private boolean started = false;

	// 父容器
	ViewListener parentScreen;

	// 普通显示与全屏时的视频尺寸
	private int displayWidth, displayHeight, maxVideoWidth, maxVideoHeight;

	// 全局空闲状态
	// 默认true
	// 创建播放者前设为false，创建后设为true
	private static boolean idle = true;

	/**
	 * PlaybackTimeUpdater scheduled by startVolumeTask; every stopPlayer call switches it off and
	 * drops it through stopVolumeTask.
	 */
	private PlaybackTimeUpdater volumeTask;

	/**
	 * Cleared only while stopPlayer is running, so that startPlayback cannot begin creating a
	 * player in the middle of a close.
	 */
	private static boolean ready = true;

	/**
	 * Clones each template with cloneInto and keeps the returned object, because the result is
	 * reassigned over the fresh instance. The layout treats getHeight2 as the horizontal extent
	 * and getWidth2 as the vertical one, so widgets take their height from an image's width and
	 * their width from its height.
	 */
	public MediaPlayerScreen() {
		// Clears any partial-repaint regions left by an earlier player screen before the new panel
		// is built.
		MainCanvas.setDirtyRegions(null);
		Widget musicPlayer = (PopupPanel) SceneRegistry.getScene("musicPlayer");

		mainPanel = new PopupPanel();
		mainPanel = (PopupPanel) musicPlayer.cloneInto(mainPanel);
		mainPanel.setBackColor(0xffffff);
		mainPanel.setFilled(false);
		Widget playerBG = (PopupPanel) SceneRegistry.getScene("playerBG");

		backgroundPanel = new PopupPanel();
		backgroundPanel = (PopupPanel) playerBG.cloneInto(backgroundPanel);
		backgroundPanel.setVisible(true);
		controlPanel = new PopupPanel();
		Widget playerControl = (PopupPanel) SceneRegistry.getScene("playerControl");
		// Set on the shared template before it is cloned into controlPanel.
		playerControl.active = false;
		controlPanel = (PopupPanel) playerControl.cloneInto(controlPanel);
		Widget footer = (PopupPanel) SceneRegistry.getScene("foot");
		Widget exitWidget = (MenuItem) SceneRegistry.getScene("exit");
		Widget titleWidget = (ScrollingLabel) SceneRegistry.getScene("title");
		// The title bar copies its geometry, image, font and colour from the template rather than
		// being cloned, and scrolling is switched off.
		titleBar = new ScrollingLabel();
		titleBar.scrolling = false;
		titleBar.setX(titleWidget.getX());
		titleBar.setY(titleWidget.getY());
		titleBar.setHeight(titleWidget.getHeight2());
		titleBar.setWidth(titleWidget.getWidth2());
		titleBar.setImage(titleWidget.getImage());
		titleBar.setFont(titleWidget.getFont());
		titleBar.setForeColor(titleWidget.getForeColor());
		footerPanel = new PopupPanel();
		footerPanel = (PopupPanel) footer.cloneInto(footerPanel);
		footerPanel.setFilled(true);

		mainPanel.addChild(titleBar);
		mainPanel.addChild(footerPanel);
		exitButton = new MenuItem();
		exitButton = (MenuItem) exitWidget.cloneInto(exitButton);
		exitButton.setVisible(true);
		exitButton.setDirection(1);
		exitButton.setText("返  回");
		// This focus is temporary; the constructor moves focus to playButton before it returns.
		mainPanel.setFocusChild(exitButton);

		optionMenu = new MenuItem();
		Widget optionWidget = (MenuItem) SceneRegistry.getScene("optionMenu");
		optionMenu.setX(optionWidget.getX());
		optionMenu.setY(optionWidget.getY());
		optionMenu.setHeight(optionWidget.getHeight2());
		optionMenu.setWidth(optionWidget.getWidth2());
		optionMenu.setFont(optionWidget.getFont());
		optionMenu.setForeColor(optionWidget.getForeColor());
		optionMenu.setStyle(0);
		optionMenu.setDirection(0);
		optionMenu.setFilled(false);
		optionMenu.setText("直播单");

		// 播放状态条
		statusPanel = new PopupPanel();
		// Status strip near the bottom of the view; its Y position later sets the lower bound of
		// the video area and the dirty region used in setFullScreen.
		statusPanel = (PopupPanel) ((PopupPanel) SceneRegistry
				.getScene("updateState")).cloneInto(statusPanel);
		statusPanel.setFilled(true);

		statusLabel = new ImageItem();
		// Inset by 3 pixels inside the status panel, with the width reduced to match.
		statusLabel.setX(statusPanel.getX() + 3);
		statusLabel.setY(statusPanel.getY() + 3);
		statusLabel.setHeight(statusPanel.getHeight2());
		statusLabel.setWidth(statusPanel.getWidth2() - 3);
		statusLabel.setForeColor(0xffffff);
		statusLabel.setText("  ");
		statusPanel.addChild(statusLabel);
		mainPanel.addChild(statusPanel);

		// ----------------------------
		// 播放器控制图标组件
		// 计算控制组件数据
		// 从左往右
		int i = controlPanel.getHeight2() - 10;
		// Five equal slots hold play/stop, full screen, time, sound on/off and the volume bar. For
		// example, an extent of 230 gives i = 220 and offsetWidth = 44.
		int offsetWidth = i / 5;// 每格宽度=(总宽度-两侧空白)/5

		// The first slot starts 5 pixels in from the control panel's left edge.
		int startx = controlPanel.getX() + 5;

		// 播放按钮
		playButton = new PopupPanel();
		playButton.setId("playItem");
		playButton.markHighlighted(true);
		Image buffImage1 = (Image) (Resources.imageCache.get("player_play"));
		playButton.setImage(buffImage1);
		playButton.setHeight(buffImage1.getWidth());
		playButton.setWidth(buffImage1.getHeight());
		// Centres the image inside its slot; with a slot of 44 and an image of 24, addx = 10.
		int addx = (offsetWidth - buffImage1.getWidth()) / 2;
		playButton.setX(startx + addx);
		// Centres the button on the other axis within the control panel; >> 1 halves the leftover
		// space.
		int addy = (controlPanel.getWidth2() - playButton.getWidth2()) >> 1;
		playButton.setY(controlPanel.getY() + addy);

		// 停止按钮
		stopButton = new PopupPanel();
		// The stop button shares the first slot with play, and only one of the two is visible at a
		// time.
		stopButton.setId("stopItem");
		stopButton.markHighlighted(true);
		Image buffImage5 = (Image) (Resources.imageCache.get("player_stop"));
		stopButton.setImage(buffImage5);
		stopButton.setHeight(buffImage5.getWidth());
		stopButton.setWidth(buffImage5.getHeight());
		addx = (offsetWidth - buffImage5.getWidth()) / 2;
		stopButton.setX(startx + addx);
		addy = (controlPanel.getWidth2() - stopButton.getWidth2()) >> 1;
		stopButton.setY(controlPanel.getY() + addy);
		stopButton.setVisible(false);

		// Moves to the next slot; each control after this one advances startx by offsetWidth.
		startx += offsetWidth;
		// 全屏按钮
		fullScreenButton = new PopupPanel();
		fullScreenButton.setId("fullScreenItem");
		fullScreenButton.markHighlighted(true);
		Image buffImage3 = (Image) (Resources.imageCache.get("player_screen"));
		fullScreenButton.setImage(buffImage3);
		fullScreenButton.setHeight(buffImage3.getWidth());
		fullScreenButton.setWidth(buffImage3.getHeight());
		addx = (offsetWidth - buffImage3.getWidth()) / 2;
		fullScreenButton.setX(startx + addx);
		addy = (controlPanel.getWidth2() - fullScreenButton.getWidth2()) >> 1;
		fullScreenButton.setY(controlPanel.getY() + addy);

		// 默认显示全屏按钮
		fullScreenButton.setVisible(true);

		startx += offsetWidth;
		// 播放时间
		timeLabel = new ImageItem();
		timeLabel.setId("timeTips");
		timeLabel.setText(timeText);
		// Sized from the default font's metrics for "00:00", so the label fits the initial text.
		timeLabel.setHeight(Resources.defaultFont.stringWidth(timeText));
		timeLabel.setWidth(Resources.defaultFont.getHeight());
		timeLabel.setForeColor(0xffffff);
		timeLabel.setX(startx + ((offsetWidth - timeLabel.getHeight2()) / 2));
		addy = (controlPanel.getWidth2() - timeLabel.getWidth2()) >> 1;
		timeLabel.setY(controlPanel.getY() + addy);

		startx += offsetWidth;
		// 声音可用按钮
		soundOnButton = new PopupPanel();
		soundOnButton.setId("soundOnItem");
		soundOnButton.markHighlighted(true);
		Image buffImage2 = (Image) (Resources.imageCache.get("music_on"));
		soundOnButton.setImage(buffImage2);
		soundOnButton.setHeight(buffImage2.getWidth());
		soundOnButton.setWidth(buffImage2.getHeight());
		addx = (offsetWidth - buffImage2.getWidth()) / 2;
		soundOnButton.setX(startx + addx);
		addy = (controlPanel.getWidth2() - soundOnButton.getWidth2()) >> 1;
		soundOnButton.setY(controlPanel.getY() + addy);

		// 声音禁止按钮
		soundOffButton = new PopupPanel();
		// The sound-off button shares the sound slot with sound-on and starts hidden.
		soundOffButton.setId("soundOffItem");
		soundOffButton.markHighlighted(true);
		Image buffImage6 = (Image) (Resources.imageCache.get("music_off"));
		soundOffButton.setImage(buffImage6);
		soundOffButton.setHeight(buffImage6.getWidth());
		soundOffButton.setWidth(buffImage6.getHeight());
		addx = (offsetWidth - buffImage6.getWidth()) / 2;
		soundOffButton.setX(startx + addx);
		addy = (controlPanel.getWidth2() - soundOffButton.getWidth2()) >> 1;
		soundOffButton.setY(controlPanel.getY() + addy);
		soundOffButton.setVisible(false);

		startx += offsetWidth;
		// 音量调节条
		soundBar = new LevelBar();
		soundBar.setId("soundProgress");
		soundBar.setBackColor(0xeda721);
		// The volume bar is centred in the last slot using its own default size.
		addx = (offsetWidth - soundBar.getHeight2()) / 2;
		soundBar.setX(startx + addx);
		addy = (controlPanel.getWidth2() - soundBar.getWidth2()) >> 1;
		soundBar.setY(controlPanel.getY() + addy);

		// -----------------------
		// 播放按钮
		mainPanel.addChild(playButton);
		// 停止按钮
		mainPanel.addChild(stopButton);
		// 全屏按钮
		mainPanel.addChild(fullScreenButton);
		// 播放时间/总时间
		mainPanel.addChild(timeLabel);
		// 声音可用按钮
		mainPanel.addChild(soundOnButton);
		// 禁音可用按钮
		mainPanel.addChild(soundOffButton);
		// 音量调节条
		mainPanel.addChild(soundBar);
		// 控制列表中，播放计时器事件响应
		mainPanel.addChild(this);

		// Play starts with focus; the id of the focused child drives every FIRE and LEFT/RIGHT
		// decision in the event handlers.
		mainPanel.setFocusChild(playButton);
		playButton.setSelected(true);

		// 视频尺寸参数
		videoX = titleBar.getX();
		// The video area starts just below the title bar and matches its horizontal extent. Its
		// height is the status panel's Y minus the title extent; for example, a status Y of 260
		// and a title extent of 30 give maxHeight = 230.
		videoY = titleBar.getY() + titleBar.getWidth2();
		maxWidth = titleBar.getHeight2();
		maxHeight = statusPanel.getY() - titleBar.getWidth2();

	}

	public final void show() {
		// idle stays false from here until startPlayback's finally block, so stopPlayer, and with
		// it the back keys, do nothing until a start attempt has finished.
		idle = false;
		if (mainPanel != null) {
			mainPanel.setX(0);
			// Positions the panel with an offset of 240 before opening it.
			mainPanel.setOffsetX(240);
			mainPanel.setOffsetY(0);

			mainPanel.open();
			// Registers the panel with the task scheduler so it is updated while the screen is
			// open.
			TaskScheduler.schedule(mainPanel);
			// Points network callbacks at this screen.
			NetworkWorker.callback = this;
			MainCanvas.setCurrentLayer(mainPanel);

			prepared = true;
			mainPanel.setVisible(true);
			MainCanvas.previousLayer = null;
			MainCanvas.setOverlay(null);
			MainCanvas.setCurrentLayer(mainPanel);

			// setMediaItem must have been called first; without a locator in extra, only an error
			// status is shown and no connection starts.
			if (mediaItem != null && mediaItem.extra != null) {
				url = mediaItem.extra;
				connect();
			} else {
				this.setStatus("媒体播放错误（url=null）");
			}
		}

	}

	// 重新进入播放界面
	public final void replay() {
		// Same path as show, except that the panel is not reopened or rescheduled;
		// WonHot.mainScreen.onStart is called before connecting again.
		idle = false;
		if (mainPanel != null) {
			NetworkWorker.callback = this;
			MainCanvas.setCurrentLayer(mainPanel);
			prepared = true;
			mainPanel.setVisible(true);
			MainCanvas.previousLayer = null;
			MainCanvas.setOverlay(null);
			MainCanvas.setCurrentLayer(mainPanel);

			WonHot.mainScreen.onStart();
			if (mediaItem != null && mediaItem.extra != null) {
				url = mediaItem.extra;

				connect();
			} else {
				this.setStatus("媒体播放错误（url=null）");

			}
		}
	}

	/**
	 * Must be called before show or replay, which read mediaItem. It chooses accessMode, shortens
	 * the title and resets the buttons to the stopped state. For example, a 10-character name
	 * becomes its first 7 characters followed by "...".
	 */
	public final void setMediaItem(Product p) {
		mediaItem = p;
		if (mediaItem.visible) {
			accessMode = 1;
		} else {
			accessMode = 0;
		}

		titleBar.setText(mediaItem.name);
		if (titleBar.getText() != null && titleBar.getText().length() > 7) {
			titleBar.setText(titleBar.getText().substring(0, 7) + "...");
		}

		MainCanvas.previousLayer = null;

		playButton.setVisible(true);
		stopButton.setVisible(false);
		soundOnButton.setVisible(true);
		soundOffButton.setVisible(false);

		// Visible items add the option menu to the panel, which is the route back to callback.
		if (mediaItem.visible) {
			// 直播单
			mainPanel.addChild(optionMenu);
		}
	}

	/**
	 * Pauses background downloads, and the exit keys resume them again. Any exception from
	 * starting the thread is only printed.
	 */
	private void connect() {
		DownloadManager.pause();
		setStatus("媒体连接中，请稍候 . . .");
		connected = false;

		try {
			new ConnectThread(this).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates and starts a player for url. It returns false at once if stopPlayer is running, and
	 * true only when the whole sequence completes. Even with a null url only a status is set, and
	 * the attempt still proceeds.
	 */
	public final boolean startPlayback() {
		
		if(!ready)return false;
		idle = false;
		mainPanel.setFocusChild(controlPanel);

		playButton.setSelected(false);
		boolean b = false;

		if (url == null)
			setStatus("url=null");
		try {

			// idle is raised just for this call so that stopPlayer, which returns early when idle
			// is false, actually closes the old player.
			if (player != null) {
				// 关闭播放
				idle = true;
				stopPlayer(null);
				idle = false;
			}

			setStatus("媒体连接中，请稍后 . . .");
			String log = "播放url:" + url;

			player = Manager.createPlayer(url);
			player.addPlayerListener(this);

			// Follows the MMAPI order: realize, then prefetch, then look up controls, then start.
			player.realize();

			player.prefetch();
			videoControl = null;

			videoControl = (VideoControl) ((Controllable) player)
					.getControl("VideoControl");

			player.start();

			if (videoControl != null) {
				// Use the target display
				videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO,
						WonHot.mainScreen);

				int v_width = videoControl.getSourceWidth();
				int v_height = videoControl.getSourceHeight();

				log = "v width = " + v_width;
				log = "v height = " + v_height;

				// Full-screen size keeps the source aspect ratio across the panel's horizontal
				// extent. For example, a 176x144 source on an extent of 240 gives 240*144/176 =
				// 196 in integer maths.
				maxVideoWidth = mainPanel.getHeight2();
				maxVideoHeight = maxVideoWidth * v_height / v_width;

				// 默认显示
				// 视频宽度
				displayWidth = maxWidth;
				// 宽高比
				displayHeight = (displayWidth * v_height / v_width);

				// 高度有限制
				if (displayHeight > maxHeight) {
					// Clamps to the video area while keeping the aspect ratio. For example, with
					// maxWidth 240 the height is 196; if maxHeight is 180, the height becomes 180
					// and the width 180*176/144 = 220.
					displayHeight = maxHeight;
					displayWidth = displayHeight * v_width / v_height;
				}
				// Places the video in normal mode; a source width or height of zero throws
				// ArithmeticException earlier, which the generic catch handles.
				setFullScreen(false);
			}
			// 设置音量控制
			started = true;
			prepared = true;
			// Called for its side effect of syncing soundBar and the mute buttons with the
			// player's current level.
			this.getVolumeControl();
			// Mode 0 swaps play for a focused stop button. Mode 1 keeps play visible with the
			// "player_invalid" image and gives focus to the full-screen button.
			if (0 == accessMode) {
				mainPanel.getDefaultChild().setSelected(false);
				playButton.setImage((Image) Resources.imageCache
						.get("player_play"));
				playButton.setSelected(false);
				playButton.setVisible(false);
				stopButton.setVisible(true);
				stopButton.setSelected(true);
				mainPanel.setFocusChild(stopButton);
			} else {
				mainPanel.getDefaultChild().setSelected(false);
				playButton.setImage((Image) Resources.imageCache
						.get("player_invalid"));
				playButton.setSelected(false);
				playButton.setVisible(true);
				stopButton.setVisible(false);
				fullScreenButton.setSelected(true);
				mainPanel.setFocusChild(fullScreenButton);
			}
			b = true;
		} catch (MediaException e) {
			String log = "err1:" + e.toString();
			stopPlayer(null);
			return b;
		} catch (IOException e) {
			String log = "err2:" + e.toString();
			stopPlayer(null);
			return b;
		} catch (Exception e) {
			String log = "err3:" + e.toString();
			stopPlayer(null);
			return b;
		} finally {
			// Runs on every exit path, so idle is restored whether the start succeeded or not.
			idle = true;
		}

		return true;
	}

	/**
	 * Switches the updater off before dropping the reference, so it stops acting on this screen.
	 */
	private void stopVolumeTask() {
		if (volumeTask != null) {
			volumeTask.setOn(false);
			volumeTask = null;
		}
	}

	/**
	 * Visible items are always closed and reconnected from scratch. Other items restart a prepared
	 * player in place, or connect only when nothing is prepared and no connection is pending.
	 */
	private void resume() {
		// 重新连接媒体
		if (mediaItem.visible) {
			if (player != null) {
				stopPlayer(null);
			}
			connect();
		} else {
			if (player != null && prepared && !connecting) {
				// 启动播放器
				try {
					player.start();
					started = true;
					mainPanel.getDefaultChild().setSelected(false);
					playButton.setVisible(false);
					stopButton.setSelected(true);
					stopButton.setVisible(true);
					mainPanel.setFocusChild(stopButton);
				} catch (Exception e) {
					setStatus("_play:" + e.getMessage());
				}
			} else if (!connecting && !prepared) {
				connect();
			}
		}
	}

	/**
	 * Acts only on a STARTED player. Mode 0 stops it, leaves full screen and keeps the player for
	 * resume; mode 1 closes it through stopPlayer.
	 */
	private void pause() {
		// 停止播放
		if (player != null && prepared) {
			try {
				int conditon = player.getState();
				if (conditon == Player.STARTED) {
					if (0 == accessMode) {
						player.stop();
						setStatus("播放暂停 ...");
						if (fullScreen) {
							setFullScreen(false);
						}
						started = false;
						mainPanel.getDefaultChild().setSelected(false);
						stopButton.setVisible(false);
						playButton.setVisible(true);
						playButton.setSelected(true);
						playButton.setImage((Image) Resources.imageCache
								.get("player_play"));
						mainPanel.setFocusChild(playButton);

					} else if (1 == accessMode) {
						stopPlayer("播放停止 ...");
					}
				}
			} catch (Exception e) {
				setStatus(e.getMessage());
			}
		}
	}

	/**
	 * Returns false and changes nothing while idle is false. Otherwise it closes and drops the
	 * player, resets the playback flags, leaves full screen and returns focus to play. Once past
	 * the idle check it returns true, even when an exception occurs.
	 */
	private boolean stopPlayer(String status) {
		if (!idle)
			return false;
		// Clearing ready makes startPlayback return false until the finally block sets it again.
		ready = false;
		stopButton.setVisible(false);
		try {
			if (player != null) {
				player.close();
				player = null;
			}

			// 设置状态信息
			if (status != null) {
				setStatus(status);
			}
			started = false;
			connecting = false;
			prepared = false;
			// 退出全屏处理
			if (fullScreen) {
				setFullScreen(false);
			}

			mainPanel.getDefaultChild().setSelected(false);
			playButton.setSelected(true);
			playButton.setImage((Image) Resources.imageCache.get("player_play"));
			mainPanel.setFocusChild(playButton);
			playButton.setVisible(true);

			MainCanvas.setDirtyRegions(null);
			mainPanel.setVisible(true);
		} catch (Exception e) {
			// With a null status, string concatenation makes the text start with the word null.
			setStatus(status + " in cP");
		} finally {
			ready = true;
			stopVolumeTask();
		}
		return true;
	}

	/**
	 * true mutes and false unmutes. Both go through getVolumeControl, which returns null unless
	 * the player is STARTED, so outside playback the current button simply keeps focus. The button
	 * changes here override the ones getVolumeControl has just made from the current level.
	 */
	private void toggleMute(boolean pressedEvent) {
		// 禁音
		if (pressedEvent) {
			VolumeControl vc = getVolumeControl();
			if (vc != null) {
				// 声音可用/禁用切换
				// 保存声音
				savedVolume = vc.getLevel();
				vc.setLevel(0);
				soundOnButton.setSelected(false);
				soundOnButton.setVisible(false);
				soundOffButton.setVisible(true);
				soundOffButton.setSelected(true);
				mainPanel.setFocusChild(soundOffButton);
				soundOn = false;

			} else {
				// 没有音量控制时保持声音可用按钮
				soundOnButton.setSelected(true);
				soundOnButton.setVisible(true);
				mainPanel.setFocusChild(soundOnButton);
			}
		} else {
			// 取消禁音
			if (savedVolume > 0) {
				VolumeControl vc = getVolumeControl();
				if (vc != null) {
					vc.setLevel(savedVolume);
					soundOffButton.setSelected(false);
					soundOffButton.setVisible(false);
					soundOnButton.setVisible(true);
					soundOnButton.setSelected(true);
					mainPanel.setFocusChild(soundOnButton);
					soundOn = true;
				}
			} else {// 没有保存的音量时保持禁音按钮
				soundOffButton.setVisible(true);
				soundOffButton.setSelected(true);
				mainPanel.setFocusChild(soundOffButton);
			}
		}
	}

	/**
	 * Level saved by the last mute; 0 until a mute has happened with a control available.
	 */
	private int savedVolume;

	/**
	 * min lowers the volume. Steps of 14 are rounded down, so from 50, up gives 64/14 = 4, which
	 * is 56, and down gives 36/14 = 2, which is 28. Results under 14 become 0 and results over 98
	 * become 98; from 10, down gives -4/14 = 0 with Java's truncation.
	 */
	private void adjustVolume(boolean min) {
		// 调整音量
		VolumeControl vc = getVolumeControl();
		if (vc == null) {
			return;
		}
		int lv = vc.getLevel();

		lv = min ? lv - 14 : lv + 14;

		// 按14为步长取整，并限制在0到98之间
		int level = lv / 14;
		int value = level * 14;

		if (value < 14) {
			value = 0;
		} else if (value > 98) {
			value = 98;
		}
		vc.setLevel(value);
		// Reads the level back, since the control may not apply exactly the requested value.
		volumeLevel = vc.getLevel();
		soundBar.setLevel(volumeLevel);

		if (volumeLevel > 0) {
			soundOnButton.setVisible(true);
			soundOffButton.setVisible(false);
			soundOn = true;
		} else {
			soundOffButton.setVisible(true);
			soundOnButton.setVisible(false);
			soundOn = false;
		}

	}

	/**
	 * UP and key -61 raise the volume, DOWN and key -60 lower it, and any other code is ignored.
	 */
	private void handleVolumeKey(int code) {
		switch (code) {
		// 增大音量
		case GameCanvas.UP:
		case -61:
			adjustVolume(false);
			break;
		// 减小音量
		case GameCanvas.DOWN:
		case -60:
			adjustVolume(true);
			break;
		}
	}

	/**
	 * Returns null unless a player exists and is STARTED. As a side effect it syncs soundBar and
	 * the sound-on/off buttons with the current level. An IllegalStateException is printed, and
	 * the value that vc held at that moment is returned.
	 */
	private VolumeControl getVolumeControl() {
		VolumeControl vc = null;
		try {
			if (player == null || player.getState() != Player.STARTED)
				return null;
			vc = (VolumeControl) ((Controllable) player)
					.getControl("VolumeControl");
			if (vc != null) {
				volumeLevel = vc.getLevel();

				soundBar.setLevel(volumeLevel);
				// 音量是否可用
				{
					if (volumeLevel > 0) {
						soundOnButton.setVisible(true);
						soundOffButton.setVisible(false);
						soundOn = true;
					} else {
						soundOffButton.setVisible(true);
						soundOnButton.setVisible(false);
						soundOn = false;
					}
				}
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		return vc;
	}

	/**
	 * Records the flag even when there is no video. Full screen hides the panel and centres the
	 * large video size. Leaving full screen repaints the title and bottom strips, then restores
	 * the normal size centred in the video area; for example, x = 0 + (240 - 220) / 2 = 10.
	 */
	private void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
		MainCanvas.setOverlay(null);
		MainCanvas.previousLayer = null;

		if (videoControl != null && player != null) {
			try {
				Vector dirty = null;
				if (fullScreen) {
					mainPanel.setVisible(false);
					videoControl.setDisplaySize(maxVideoWidth, maxVideoHeight);
					// Centres the video on the panel; an extent of 240 by 320 with a 240x196 video
					// places it at (0, 62).
					videoControl.setDisplayLocation(
							(mainPanel.getHeight2() - maxVideoWidth) / 2,
							(mainPanel.getWidth2() - maxVideoHeight) / 2);
					// Waits 100 ms before switching the main screen's state.
					Thread.sleep(100);
					WonHot.mainScreen.setState(0);
					String log = "全屏: maxVideoWidth=" + maxVideoWidth
							+ " maxVideoHeight=" + maxVideoHeight;
				} else {
					MainCanvas.previousLayer = null;
					mainPanel.setVisible(true);

					dirty = new Vector();

					// Bottom strip from just below the top of the status panel to the 240x320
					// screen edge; this is the only region left dirty at the end.
					int[] region = new int[4];
					region[1] = statusPanel.getY() + 3;
					region[2] = 240;
					region[3] = 320 - statusPanel.getY() - 3;
					dirty.addElement(region);

					// Title strip across the full 240 width at the top of the screen.
					int[] titleRegion = new int[4];
					titleRegion[2] = 240;
					titleRegion[3] = titleBar.getWidth2() - 1;
					dirty.addElement(titleRegion);

					MainCanvas.setDirtyRegions(dirty);
					WonHot.mainScreen.onStart();
					// Gives onStart 100 ms to repaint both strips before the dirty list is cut
					// back to the bottom strip.
					Thread.sleep(100);
					MainCanvas.setDirtyRegions(null);
					dirty.removeAllElements();
					dirty.addElement(region);
					MainCanvas.setDirtyRegions(dirty);
					videoControl.setDisplaySize(displayWidth, displayHeight);
					videoControl.setDisplayLocation(
							videoX + (maxWidth - displayWidth) / 2, videoY
									+ (maxHeight - displayHeight) / 2);

				}
				videoControl.setVisible(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * LEFT and RIGHT walk a ring of play/stop, full screen, sound, then volume bar. After start in
	 * mode 1 the play/stop slot is skipped. UP and DOWN change volume only in full screen or when
	 * the bar has focus. FIRE acts on the focused id. Key -7 returns to parentScreen, and -6
	 * returns to callback for visible items.
	 */
	public final void handleEvent(InputEvent event) {
		if (event == null) {
			return;
		} else {
			if (event.getKeyCode() == -61) {
				handleVolumeKey(event.getKeyCode());
			} else if (event.getKeyCode() == -60) {
				handleVolumeKey(event.getKeyCode());
			} else if (event.getKeyCode() == GameCanvas.LEFT
					|| event.getKeyCode() == GameCanvas.RIGHT) {
				int key = event.getKeyCode();
				// Every branch below first clears the old selection and then selects and focuses
				// the new target, keeping exactly one control highlighted.
				String id = mainPanel.getDefaultChild().getId();
				mainPanel.getDefaultChild().setSelected(false);

				if (key == GameCanvas.LEFT) {
					if (id.equals("playItem")
							|| id.equals("stopItem")) {
						// 音量调节
						soundBar.setSelected(true);
						mainPanel.setFocusChild(soundBar);
					} else if (id.equals("fullScreenItem")) {
						// 全屏
						// 定位到播放/停止按钮
						if (started) {
							if (accessMode == 1) {
								soundBar.setSelected(true);
								mainPanel.setFocusChild(soundBar);
							} else {
								stopButton.setSelected(true);
								mainPanel.setFocusChild(stopButton);
							}
						} else {
							playButton.setSelected(true);
							mainPanel.setFocusChild(playButton);
						}
					} else if (id.equals("soundOnItem")
							|| id.equals("soundOffItem")) {
						// 声音开关
						// 定位到全屏按钮
						fullScreenButton.setSelected(true);
						mainPanel.setFocusChild(fullScreenButton);
					} else if (id.equals("soundProgress")) {
						// 声音调节
						if (soundOn) {
							soundOffButton.setVisible(false);
							soundOnButton.setVisible(true);
							soundOnButton.setSelected(true);
							mainPanel.setFocusChild(soundOnButton);
						} else {
							soundOnButton.setVisible(false);
							soundOffButton.setVisible(true);
							soundOffButton.setSelected(true);
							mainPanel.setFocusChild(soundOffButton);
						}
					}
				} else if (key == GameCanvas.RIGHT) {
					if (id.equals("playItem")
							|| id.equals("stopItem")) {
						// 播放/停止按钮
						// 右，定位到全屏按钮
						fullScreenButton.setSelected(true);
						mainPanel.setFocusChild(fullScreenButton);
					} else if (id.equals("fullScreenItem")) {
						// 全屏
						// 右，定位到声音开关
						if (soundOn) {
							soundOffButton.setVisible(false);
							soundOnButton.setVisible(true);
							soundOnButton.setSelected(true);
							mainPanel.setFocusChild(soundOnButton);
						} else {
							soundOnButton.setVisible(false);
							soundOffButton.setVisible(true);
							soundOffButton.setSelected(true);
							mainPanel.setFocusChild(soundOffButton);
						}
					} else if (id.equals("soundOnItem")
							|| id.equals("soundOffItem")) {
						// 声音开关
						// 右，定位到音频调节
						soundBar.setSelected(true);
						mainPanel.setFocusChild(soundBar);
					} else if (id.equals("soundProgress")) {
						// 音量调节
						// 定位到播放/停止
						if (started) {
							if (accessMode == 1) {
								fullScreenButton.setSelected(true);
								mainPanel.setFocusChild(fullScreenButton);
							} else {
								stopButton.setSelected(true);
								mainPanel.setFocusChild(stopButton);
							}
						} else {
							playButton.setSelected(true);
							mainPanel.setFocusChild(playButton);
						}
					}
				}
			} else if (event.getKeyCode() == GameCanvas.DOWN
					|| event.getKeyCode() == GameCanvas.UP) {
				// Outside full screen, UP and DOWN change volume only when the bar holds focus.
				if (fullScreen
						|| mainPanel.getDefaultChild().getId()
								.equals(soundBar.getId())) {
					handleVolumeKey(event.getKeyCode());
				}
			} else if (event.getKeyCode() == GameCanvas.FIRE) {
				// In full screen, FIRE only returns to normal view and focuses the full-screen
				// button.
				if (fullScreen) {
					setFullScreen(false);
					// 定位到全屏按钮
					mainPanel.getDefaultChild().setSelected(false);
					fullScreenButton.setSelected(true);
					mainPanel.setFocusChild(fullScreenButton);
				} else {
					if (mainPanel.getDefaultChild().getId()
							.equals(playButton.getId())) {
						if (!started) {
							resume();
						}
					} else if (mainPanel.getDefaultChild().getId()
							.equals(stopButton.getId())) {
						// 停止
						if (started)
							pause();
					} else if (mainPanel.getDefaultChild().getId()
							.equals(fullScreenButton.getId())) {
						// 全屏
						if (started)
							setFullScreen(true);
					} else if (mainPanel.getDefaultChild().getId()
							.equals(soundOnButton.getId())) {
						// 声音可用
						toggleMute(true);
					} else if (mainPanel.getDefaultChild().getId()
							.equals(soundOffButton.getId())) {
						// 禁音
						toggleMute(false);
					}
				}
			} else if (event.getKeyCode() == -7) {
				// Leaving is blocked while a connection or start is in progress, because
				// stopPlayer then returns false. After it succeeds, downloads and the normal
				// scheduler delay are restored.
				if (!stopPlayer(null))
					return;
				if (parentScreen != null) {
					parentScreen.show();
				}

				DownloadManager.resume();
				// 恢复调度
				TaskScheduler.sleepMs = (TaskScheduler.idleDelay);
			} else if (event.getKeyCode() == -6) {
				// Key -6 is only honoured for visible items, which are the ones that have a
				// callback screen to return to.
				if (!mediaItem.visible)
					return;

				if (!stopPlayer(null))
					return;
				callback.show();
				DownloadManager.resume();
				// 恢复调度
				TaskScheduler.sleepMs = (TaskScheduler.idleDelay);
			}
		}
	}

	public final void onEvent(InputEvent event) {
	}

	public final Object[] getArgs() {
		return null;
	}

	public final void handleData(Object data) {

	}

	public final void handleMessage(String message) {

	}

	/**
	 * The only writer of the status text; every message shown in the status strip goes through
	 * here.
	 */
	private void setStatus(String status) {
		this.status = status;
		statusLabel.setText(this.status);
	}

	/**
	 * <pre>
	 * @param player -- the player generating the event. 
	 * @param event  -- the type of event. 
	 * @param data   -- additional data; can be {@code null} 
	 *                  depending on the event type. 
	 * 
	 * </pre>
	 * **/
	public final void playerUpdate(Player player, String event, Object data) {
		// End of media and errors close the player with a message. Buffering events only change
		// the status. Volume changes resync the bar and buttons.
		if (PlayerListener.END_OF_MEDIA.equals(event)) {// 这个事件意味着，媒体可以重新装载进入PREFETCHED状态，以重新播放。
			stopPlayer("播放结束 ...");
			MainCanvas.setDirtyRegions(null);
		} else if (PlayerListener.STARTED.equals(event)) {
			setStatus("媒体播放中 . . .");
			try {
				// Blocks the thread delivering this event for three seconds before show3 is
				// called.
				Thread.sleep(3000);
				WonHot.mainScreen.show3();
			} catch (InterruptedException e) {
			}

		} else if (PlayerListener.BUFFERING_STARTED.equals(event)) {
			setStatus("数据缓冲中，请等待 . . .");
		} else if (PlayerListener.BUFFERING_STOPPED.equals(event)) {
			setStatus("媒体播放中 . . .");
		} else if (PlayerListener.ERROR.equals(event)) {
			stopPlayer("播放出错 . . .");
			MainCanvas.setDirtyRegions(null);
		} else if (PlayerListener.CLOSED.equals(event)) {
			MainCanvas.setDirtyRegions(null);
		} else if (PlayerListener.VOLUME_CHANGED.equals(event)) {
			// getVolumeControl has already synced the UI; the repeated update here has the same
			// effect.
			VolumeControl vc = getVolumeControl();
			if (vc != null) {
				volumeLevel = vc.getLevel();
				if (soundBar != null) {
					soundBar.setLevel(volumeLevel);
				}
				// 音量是否可用
				if (volumeLevel > 0) {
					soundOnButton.setVisible(true);
					soundOffButton.setVisible(false);
					soundOn = true;
				} else {
					soundOffButton.setVisible(true);
					soundOnButton.setVisible(false);
					soundOn = false;
				}
			}
		}
	}

	/**
	 * Dispatches on the widget the event carries rather than on focus, and clears every control's
	 * selection before acting. Key -7 leaves as in handleEvent. The volume bar reads the event's
	 * description, where "add" raises the volume and "del" lowers it.
	 */
	public final void handleLiveEvent(InputEvent event) {
		if (event == null) {
		} else {
			int key = event.getKeyCode();
			Widget view = event.getView();

			// After this branch runs, the FIRE check below does not match, because the key is -7.
			if (key == -7) {
				if (!stopPlayer(null))
					return;
				if (parentScreen != null) {
					parentScreen.show();
				}
				DownloadManager.resume();
				TaskScheduler.sleepMs = (TaskScheduler.idleDelay);
			}

			if (key == GameCanvas.FIRE) {
				playButton.setSelected(false);
				stopButton.setSelected(false);
				fullScreenButton.setSelected(false);
				soundOnButton.setSelected(false);
				soundOffButton.setSelected(false);
				soundBar.setSelected(false);
				if (fullScreen) {
					setFullScreen(false);
					// 定位到全屏按钮
					mainPanel.getDefaultChild().setSelected(false);
					fullScreenButton.setSelected(true);
					mainPanel.setFocusChild(fullScreenButton);
				} else {
					if (view != null) {
						if (view.getId().equals(playButton.getId())) {
							// 播放
							if (!started)
								resume();
						} else if (view.getId().equals(stopButton.getId())) {
							// 停止
							if (started) {
								pause();
							}

						} else if (view.getId().equals(soundOnButton.getId())) {
							// 声音可用
							toggleMute(true);
						} else if (view.getId().equals(soundOffButton.getId())) {
							// 禁音
							toggleMute(false);
						} else if (view.getId()
								.equals(fullScreenButton.getId())) {
							// 全屏
							if (started) {
								// Full screen only starts once playback has started, but the
								// full-screen button is focused either way.
								setFullScreen(true);
							}
							fullScreenButton.setSelected(true);
							mainPanel.setFocusChild(fullScreenButton);
						} else if (view.getId().equals(soundBar.getId())) {
							// 音量调节
							soundBar.setSelected(true);
							mainPanel.setFocusChild(soundBar);
							String desc = event.getDesc();
							if (desc.equals("add")) {
								handleVolumeKey(GameCanvas.UP);
							} else if (desc.equals("del")) {
								handleVolumeKey(GameCanvas.DOWN);
							}
						} else if (view.getId().equals(timeLabel.getId())) {
							// 播放时间/总时间
							timeLabel.setSelected(false);
						} else if (view.getId().equals(optionMenu.getId())) {
							// 直播单
							if (!mediaItem.visible)
								return;

							if (!stopPlayer(null))
								return;
							callback.show();
							DownloadManager.resume();
							// 恢复调度
							TaskScheduler.sleepMs = (TaskScheduler.idleDelay);
						}
					}
				}
			}
		}
	}

	/**
	 * Static accessor for the full-screen flag of the given instance.
	 */
	static boolean isFullScreen(MediaPlayerScreen instance) {
		return instance.fullScreen;
	}

	static Player getPlayer() {
		return player;
	}

	/**
	 * Static entry to stopPlayer for the given instance; it returns false while idle is false.
	 */
	static boolean closePlayer(MediaPlayerScreen instance, String status) {
		return instance.stopPlayer(status);

	}

	/**
	 * Creates a fresh updater bound to the instance, switches it on and schedules it; stopPlayer
	 * later switches it off.
	 */
	static void startVolumeTask(MediaPlayerScreen instance) {

		instance.volumeTask = new PlaybackTimeUpdater(instance);
		instance.volumeTask.setOn(true);
		TaskScheduler.schedule(instance.volumeTask);

	}

}
