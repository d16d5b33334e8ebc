/*
 * Runs a full-screen video player screen: it builds a row of playback controls from view
 * templates, opens a media stream for the selected program and routes key and selection events to
 * play, pause, full-screen, mute and volume actions. The program node must be set with setProgram
 * before startPlayback, because startPlayback reads its URL and hands connection work to a
 * ConnectThread. Player setup runs realize, prefetch and start in order under one shared lock,
 * then sizes a VideoControl into the area between the title and the status tip. Flags such as
 * play_started, played, open and fullScreen are shared by the key handlers, the player listener
 * and closePlayer, which resets them all.
 */
package unnamed;

import com.WonHot;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

public final class VideoPlayerScreen implements SceneHandler, ActionListener, PlayerListener
{
	/**
	 * Null whenever no stream is open; closePlayer closes it and sets it back to null, and most
	 * control paths check it before use.
	 */
	private Player player = null;
	private String url;
	public boolean loading = false;
	public boolean connecting = false;
	/**
	 * 1 for live programs and 0 otherwise, set in setProgram; live playback cannot be paused, so
	 * pause closes the player and resume reconnects.
	 */
	private int iPlayType = 0;
	/**
	 * Static, so the last volume level read from any instance's VolumeControl is shared by every
	 * screen.
	 */
	private static int volumn = 0;
	private boolean fullScreen;
	public Navigator navigator;
	private VideoControl vc;
	private int x;
	private int y;
	private int videoWidth;
	private int videoHeight;
	private Panel panel;
	private ScrollText title;
	Panel bg;
	private Panel playGroup;
	private Button option;
	private Button back;
	private Panel foot;
	private Node topic;
	private String tips = "";
	private Panel tip;
	private ImageMenuItem tipsItem;
	private Panel play;
	private Panel stop;
	private Panel fullScreen2;
	private Panel openAudio;
	private Panel closeAudio;
	ImageMenuItem lbTimeTips;
	private String totaltime = "00:00";
	private VolumeBar volumnProgress;
	private boolean open = true;
	/**
	 * play_started tracks whether the stream is currently running, while played tracks whether a
	 * player was started at all since the last closePlayer.
	 */
	private boolean play_started = false;
	private boolean played = false;
	SceneHandler backListener;
	/**
	 * realWidth and realHeight size the video inside the windowed area; newWidth and newHeight
	 * size it for full screen at the panel's width.
	 */
	private int realWidth;
	private int realHeight;
	private int newWidth;
	private int newHeight;
	/**
	 * Static lock object, so player creation and each lifecycle step are serialized across every
	 * instance of this screen.
	 */
	private static Object Synchronized = new Object(); 
	private VolumeTask volumetask;
	private int oldvolume;
	/**
	 * Direction for the next volume step when the volume bar is selected: true raises, false
	 * lowers; changeVolume flips it at the ends of the range.
	 */
	private boolean addvolume = true;
	/**
	 * Each widget is made by attaching a fresh instance to a template looked up by name in
	 * ViewRegistry, so position and style come from the template.
	 */
	public VideoPlayerScreen()
	{
		GameCanvas.setDirtyRects(null);
		GameCanvas.connectPanel = this;
		Panel	p_vPlay = (Panel)ViewRegistry.find("musicPlayer");
		
		this.panel = new Panel();
		this.panel = (Panel)p_vPlay.attach(this.panel);
		this.panel.setBgColor(0xffffff);
		this.panel.setFocusable(false);
		Panel	bgPanel = (Panel)ViewRegistry.find("playerBG");
		
		bg = new Panel();
		bg = (Panel)bgPanel.attach(bg);
		bg.setVisible(true);
		
		playGroup = new Panel();
		Panel	bgPlayGroup = (Panel)ViewRegistry.find("playerControl");
		// The control-row template itself is hidden; its bounds are only used to lay out the
		// individual control icons added below.
		bgPlayGroup.visible = false;
		
		playGroup = (Panel)bgPlayGroup.attach(playGroup);
		
		Panel	footPanel = (Panel)ViewRegistry.find("foot");
		Button	backButton = (Button)ViewRegistry.find("exit");
		ScrollText	scrollTitle = (ScrollText)ViewRegistry.find("title");
		
		title = new ScrollText();
		title = (ScrollText)scrollTitle.attach(title);
		foot = new Panel();
		foot = (Panel)footPanel.attach(foot);
		foot.setFocusable(true);
		this.panel.add(this.title);
		this.panel.add(this.foot);
		
		back = new Button();
		back = (Button)backButton.attach(back);
		back.setVisible(true);
		back.setStyle(1);
		
		back.setText("返  回");
		this.panel.requestFocus(back);
		
		option = new Button();
		// The option button copies its geometry from the template by hand rather than attaching,
		// and it is only added to the panel for live programs in setProgram.
		Button	optionButton = (Button)ViewRegistry.find("optionMenu");
		this.option.setX(optionButton.getX());
		this.option.setY(optionButton.getY());
		this.option.setWidth(optionButton.getWidth());
		this.option.setHeight(optionButton.getHeight());
		this.option.setFont(optionButton.getFont());
		this.option.setTextColor(optionButton.getTextColor());
		this.option.setAlign(0);
		this.option.setStyle(0);
		this.option.setFocusable(false);
		this.option.setText("直播单");
				
		this.tip = new Panel();
		this.tip = (Panel)((Panel)ViewRegistry.find("updateState")).attach(this.tip);		
		this.tip.setFocusable(true);
		this.tipsItem = new ImageMenuItem();
		this.tipsItem.setX((this.tip.getX() + 3));
		this.tipsItem.setY((this.tip.getY() + 3));
		
		this.tipsItem.setWidth(this.tip.getWidth());
		this.tipsItem.setHeight((this.tip.getHeight() - 3));
		this.tipsItem.setTextColor(0xffffff);
		this.tipsItem.setText("  ");
		this.tip.add(this.tipsItem);
		
		this.panel.add(this.tip);
		
		// The control row is split into five equal slots after a 5-pixel margin on each side; for
		// a 230-wide row w is (230-10)/5 = 44, and each icon is centred in its slot, so a 20-wide
		// image sits 12 pixels into the slot.
		int w = (this.playGroup.getWidth() - 5 - 5) / 5;
		int x0 = this.playGroup.getX() + 5;
		
		this.play = new Panel();
		this.play.setName("playItem");
		this.play.setImageVisible(true);
		Image img = ((Image)ImageCache.images.get("player_play"));
		this.play.setImage(img);
		this.play.setWidth(img.getWidth());
		this.play.setHeight(img.getHeight());
		this.play.setX(x0 + ((w - img.getWidth())/2));
		this.play.setY(this.playGroup.getY() + ((this.playGroup.getHeight() - this.play.getHeight())>>1));

		// Stop shares the first slot with play; only one of the two is visible at a time.
		this.stop = new Panel();
		this.stop.setName("stopItem");
		this.stop.setImageVisible(true);
		img = ((Image)ImageCache.images.get("player_stop"));
		this.stop.setImage(img);
		this.stop.setWidth(img.getWidth());
		this.stop.setHeight(img.getHeight());
		this.stop.setX(x0 + ((w - img.getWidth())/2));
		this.stop.setY(this.playGroup.getY() + ((this.playGroup.getHeight() - this.stop.getHeight())>>1));
		this.stop.setVisible(false);
		
		int x1 = x0 + w;
		this.fullScreen2 = new Panel();
		this.fullScreen2.setName("fullScreenItem");
		this.fullScreen2.setImageVisible(true);
		img = ((Image)ImageCache.images.get("player_screen"));
		this.fullScreen2.setImage(img);
		this.fullScreen2.setWidth(img.getWidth());
		this.fullScreen2.setHeight(img.getHeight());
		this.fullScreen2.setX(x1 + ((w - img.getWidth())/2));
		this.fullScreen2.setY(this.playGroup.getY() + ((this.playGroup.getHeight() - this.fullScreen2.getHeight())>>1));
		this.fullScreen2.setVisible(true);
		
		
		int x2 = x1 + w;
		this.lbTimeTips = new ImageMenuItem();
		this.lbTimeTips.setName("timeTips");
		this.lbTimeTips.setText(this.totaltime);
		this.lbTimeTips.setWidth(ImageCache.font.stringWidth(this.totaltime));
		this.lbTimeTips.setHeight(ImageCache.font.getHeight());
		this.lbTimeTips.setTextColor(0xffffff);
		this.lbTimeTips.setX(x2 + ((w - this.lbTimeTips.getWidth())/2));
		this.lbTimeTips.setY(this.playGroup.getY() + ((this.playGroup.getHeight() - this.lbTimeTips.getHeight())>>1));
		
		int x3 = x2 + w;
		this.openAudio = new Panel();
		this.openAudio.setName("soundOnItem");
		this.openAudio.setImageVisible(true);
		img = ((Image)ImageCache.images.get("music_on"));
		this.openAudio.setImage(img);
		this.openAudio.setWidth(img.getWidth());
		this.openAudio.setHeight(img.getHeight());
		this.openAudio.setX(x3 + ((w - img.getWidth())/2));
		this.openAudio.setY(this.playGroup.getY() + ((this.playGroup.getHeight() - this.openAudio.getHeight())>>1));
		// The mute icon shares the fourth slot with the sound-on icon and starts hidden.
		this.closeAudio = new Panel();
		this.closeAudio.setName("soundOffItem");
		this.closeAudio.setImageVisible(true);
		img = ((Image)ImageCache.images.get("music_off"));
		this.closeAudio.setImage(img);
		this.closeAudio.setWidth(img.getWidth());
		this.closeAudio.setHeight(img.getHeight());
		this.closeAudio.setX(x3 + ((w - img.getWidth())/2));
		this.closeAudio.setY(this.playGroup.getY() + ((this.playGroup.getHeight() - this.closeAudio.getHeight())>>1));
		this.closeAudio.setVisible(false);
		
		int x4 = x3 + w;
		this.volumnProgress = new VolumeBar();
		this.volumnProgress.setName("soundProgress");
		this.volumnProgress.setBgColor(0xeda721);
		this.volumnProgress.setX(x4 + ((w - this.volumnProgress.getWidth())/2));
		this.volumnProgress.setY(this.playGroup.getY() + ((this.playGroup.getHeight() - this.volumnProgress.getHeight())>>1));
		
		this.panel.add(this.play);
		this.panel.add(this.stop);
		this.panel.add(this.fullScreen2);
		this.panel.add(this.lbTimeTips);
		this.panel.add(this.openAudio);
		this.panel.add(this.closeAudio);
		this.panel.add(this.volumnProgress);
		this.panel.addListener(this);
		this.panel.requestFocus(this.play);
		this.play.setFocused(true);
		// The video area runs from below the title to the top of the tip panel; with a title at y
		// 0 and 30 high and the tip at y 250, the area starts at y 30 and is 220 high.
		this.x = title.getX();
		this.y = title.getY()+title.getHeight();
		videoWidth = title.getWidth();
		videoHeight = this.tip.getY()-title.getHeight();
	}

	/**
	 * Does nothing if the panel is missing; otherwise shows it, registers this screen as the
	 * current player and starts connecting only when the program node carries a URL.
	 */
	public final void startPlayback()
	{
		if(panel != null)
		{
			panel.setX(0);
			panel.setMaxWidth(240);
			panel.setMaxHeight(0);
			panel.layout();
			DisplayManager.show(panel);
			AppState.player = this;
			GameCanvas.setScreen(panel);
			played = true;
			panel.setVisible(true);
			
			GameCanvas.previous = null;
			GameCanvas.setOverlay(null);
			GameCanvas.setScreen(panel);
			//to connect
			if(this.topic != null && this.topic.url != null)
			{
				this.url = this.topic.url;
				System.out.println("...........................prog.hlurl: " + this.url);
				this.connect();
			}
			else
			{
				this.setStatus("媒体播放错误（url=null）");
			}
		}
	}

	/**
	 * Must run before startPlayback, since that method reads topic; it also dereferences
	 * topic.items, so the node's item list must be non-null.
	 */
	public final void setProgram(Node prog)
	{
		this.topic = prog;
		if(this.topic.isLive)
		{
			this.iPlayType = 1;
		}
		else
		{
			this.iPlayType = 0;
		}		
		this.title.setText(this.topic.name);
		// Titles longer than five characters are cut to their first five plus an ellipsis, so an
		// eight-character name shows as five characters and "...".
		if(this.title.getText() != null && this.title.getText().length()>5)
		{
			this.title.setText(this.title.getText().substring(0,5)+"...");
		}
		this.play.setVisible(true);
		this.stop.setVisible(false);
		this.openAudio.setVisible(true);
		this.closeAudio.setVisible(false);
		
		System.out.println("prog.name=" + this.topic.name);
		System.out.println("prog.desc=" + this.topic.description);
		System.out.println("prog.url=" + this.topic.url);
		System.out.println("prog.islive=" + this.topic.isLive);
		System.out.println("prog.itemsize=" + this.topic.items.size());
		
		GameCanvas.log("prog.islive=" + this.topic.isLive);
		if(this.topic.isLive)
		{
			// Only live programs get the option button, which handleAction and the -6 key use to
			// close the player and go back.
			this.panel.add(this.option);
		}
		GameCanvas.log("iType1:" +this.iPlayType);
	}

	/**
	 * 播放器建立连接，在新线程中创建播放器.
	 */
	private void connect()
	{
		// Background downloads are paused here and resumed only on the exit paths in handleCommand
		// and handleAction.
		DownloadManager.pause();
		this.setStatus("媒体连接中，请稍后 . . .");
		connecting = false;
		try
		{
			new ConnectThread(this).start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns true once the stream has started and the controls are switched to the playing state;
	 * any MediaException, IOException or other exception closes the player and returns false.
	 */
	public final boolean startPlayer()
	{
		this.panel.requestFocus(this.playGroup);
		this.play.setFocused(false);
		if (this.url == null)
		{
			this.setStatus("url=null");
		}
		try
		{
			player = null;
			this.setStatus("媒体连接中，请稍后 . . .");
			GameCanvas.log("播放url:"+this.url);
			// Each lifecycle step runs inside its own block on the shared static lock, so two
			// screens never create or advance players at the same time.
			synchronized(Synchronized){
				GameCanvas.log("准备生成player");
				player = Manager.createPlayer(this.url);
				player.addPlayerListener(this);
				GameCanvas.log("player生成成功");
			}
			synchronized(Synchronized){
				GameCanvas.log("to realize...");
				player.realize();//同步等待realize完成
				GameCanvas.log("realize ok");
			}
			//缓冲部分数据
			synchronized(Synchronized){
				GameCanvas.log("to prefetch...");
				player.prefetch(); 
				GameCanvas.log("prefetch ok");
			}
			synchronized(Synchronized){
				GameCanvas.log("to start...");
				player.start();
				GameCanvas.log("has start...");
			}
			synchronized(Synchronized){
				vc = null;
				GameCanvas.log("to get videoControl...");
				// The player is cast to Controllable to fetch the VideoControl; video is only laid
				// out when the control exists.
				vc = (VideoControl)((Controllable)player).getControl("VideoControl");
			}
			if(vc != null){
				GameCanvas.log("get videoControl ok");
				// Direct video draws onto the main canvas, so the control's size and location must
				// be set before it is made visible in layoutVideo.
				vc.initDisplayMode(VideoControl.USE_DIRECT_VIDEO,WonHot.mainCanvas);
				int v_width = vc.getSourceWidth();
				int v_height = vc.getSourceHeight();
				GameCanvas.log("v width = " + v_width);
				GameCanvas.log("v height = " + v_height);
				newWidth = this.panel.getWidth();
				// Full-screen size keeps the source aspect ratio at the panel's width; a 176x144
				// source on a 240-wide panel gives 240*144/176 = 196 high.
				newHeight = newWidth * v_height/v_width;
				realWidth = this.videoWidth;
				realHeight = realWidth * v_height/v_width;
				// The windowed size first matches the area's width, then falls back to matching
				// its height if too tall; with a 240x180 area and a 176x144 source, 196 exceeds
				// 180, so the size becomes 180 high and 180*176/144 = 220 wide.
				if(realHeight > this.videoHeight)
				{
					realHeight = this.videoHeight;
					realWidth = realHeight * v_width/v_height;
				}
				layoutVideo(false);
			}else{
				GameCanvas.log("videoControl is NULL !!!!!");
			}
			this.play_started = true;
			this.played = true;
			// Called for its side effect of syncing the volume bar with the player's current
			// level.
			getVolumeControl();
			this.open = true;
			// On-demand programs show the stop button for pausing; live programs keep the play
			// icon with an inactive image and move focus to the full-screen control instead.
			if (this.iPlayType == 0)
			{
				this.panel.getFocused().setFocused(false);
				this.play.setImage(((Image)ImageCache.images.get("player_play")));
				this.play.setFocused(false);
				this.play.setVisible(false);
				this.stop.setVisible(true);
				this.stop.setFocused(true);
				this.panel.requestFocus(this.stop);
			}
			else
			{
				this.panel.getFocused().setFocused(false);
				this.play.setImage(((Image)ImageCache.images.get("player_invalid")));
				this.play.setFocused(false);
				this.play.setVisible(true);
				this.stop.setVisible(false);
				this.fullScreen2.setFocused(true);
				this.panel.requestFocus(this.fullScreen2);
			}
			return true;
		}
		catch (MediaException e)
		{
			GameCanvas.log("err1:"+e.toString());
			closePlayer(null);
			return false;
		}
		catch (IOException e)
		{
			GameCanvas.log("err2:"+e.toString());
			closePlayer(null);
			return false;
		}
		catch (Exception e)
		{
			GameCanvas.log("err3:"+e.toString());
			closePlayer(null);
			return false;
		}
	}

	/**
	 * Stops the running volume task and drops the reference so a new one can be scheduled later.
	 */
	private void clearVolumeTask()
	{
		if (this.volumetask != null)
		{
			this.volumetask.setRunning(false);
			this.volumetask = null;
		}
	}

	/**
	 * Live programs always reconnect from scratch; others restart the paused player if one exists
	 * and is not loading, or connect when nothing has played yet.
	 */
	private void resume()
	{
		if (this.topic.isLive)
		{
			if (this.player != null)
			{
				this.closePlayer(null);
			}
			this.connect();
			return;
		}
		if(this.player != null && this.played && !this.loading)
		{
			try
			{
				this.player.start();
				this.play_started = true;
				this.panel.getFocused().setFocused(false);
				this.play.setVisible(false);
				this.stop.setFocused(true);
				this.stop.setVisible(true);
				this.panel.requestFocus(this.stop);
				this.layoutVideo(false);
			}
			catch (Exception e)
			{
				this.setStatus("_play:" + e.getMessage());
			}
		}
		else
		{
			if (!this.loading && !this.played)
			{
				this.connect();
				return;
			}
		}
	}

	/**
	 * Only acts when the player is in the STARTED state; on-demand playback is stopped in place so
	 * resume can restart it, while live playback is closed.
	 */
	private void pause()
	{
		if(this.player != null && this.played)
		{
			try
			{
				int state = this.player.getState();
				if (state != Player.STARTED)
				{
					return;
				}
				if (this.iPlayType == 0)
				{
					this.player.stop();
					this.setStatus("播放暂停 ...");
					this.layoutVideo(false);
					this.play_started = false;
					this.panel.getFocused().setFocused(false);
					this.stop.setVisible(false);
					this.play.setVisible(true);
					this.play.setFocused(true);
					this.play.setImage(((Image)ImageCache.images.get("player_play")));
					this.panel.requestFocus(this.play);
				}
				else
				{
					if (1 == this.iPlayType)
					{
						this.closePlayer("播放停止 ...");
					}
				}
				GameCanvas.setDirtyRects(null);
			}
			catch (Exception e)
			{
				this.setStatus(e.getMessage());
				return;
			}
		}
	}
	
	/**
	 * Resets every playback flag and returns the controls to the idle state with focus on play;
	 * the volume task is cleared in the finally block so it stops even if closing throws.
	 */
	private void closePlayer(String msg)
	{
		this.stop.setVisible(false);
		try
		{
			if (player != null)
			{
				player.close();
				player = null;
			}
			if (msg != null)
			{
				this.setStatus(msg);
			}
			this.play_started = false;
			this.loading = false;
			this.played = false;
			this.layoutVideo(false);
			
			this.panel.getFocused().setFocused(false);
			this.play.setFocused(true);
			this.play.setImage(((Image)ImageCache.images.get("player_play")));
			this.panel.requestFocus(this.play);
			
			this.play.setVisible(true);
			GameCanvas.setDirtyRects(null);
			this.panel.setVisible(true);
		}
		catch (Exception e)
		{
			// On failure the status shows the message with a suffix, which reads "null in cP" when
			// no message was given.
			this.setStatus(msg + " in cP");
		}
		finally
		{
			this.clearVolumeTask();
		}
	}
			
	/**
	 * Muting saves the current level before setting it to zero; unmuting restores that saved
	 * level, and does nothing when the saved level is zero or below.
	 */
	private void setMute(boolean mute)
	{
		if (mute)
		{
			VolumeControl vc = getVolumeControl();
			if (vc != null)
			{
				oldvolume = vc.getLevel();
				vc.setLevel(0);
				this.openAudio.setFocused(false);
				this.openAudio.setVisible(false);
				this.closeAudio.setVisible(true);
				this.closeAudio.setFocused(true);
				this.panel.requestFocus(this.closeAudio);
			}
			// The open flag is cleared even when no VolumeControl is available, so the left and
			// right keys then show the mute icon.
			this.open = false;
		}
		else
		{
			if (oldvolume > 0)
			{
				VolumeControl vc = getVolumeControl();
				if (vc != null)
				{
					vc.setLevel(oldvolume);
					this.closeAudio.setFocused(false);
					this.closeAudio.setVisible(false);
					this.openAudio.setVisible(true);
					this.openAudio.setFocused(true);
					this.panel.requestFocus(this.openAudio);
				}
				this.open = true;
			}
		}
	}

	/**
	 * Moves the level by 14 and lets VolumeControl.setLevel clamp it to 0..100; from 90 a raise
	 * asks for 104, the level becomes 100 and addvolume turns false so the next select lowers it.
	 */
	private void changeVolume(boolean upOrDown)
	{
		VolumeControl vc = getVolumeControl();
		if (vc != null)
		{
			int value = vc.getLevel();
			if (upOrDown)
			{
				value -= 14;
				if (value <= 0)
				{
					this.addvolume = true;
				}
			}
			else
			{
				value += 14;
				if (value >= 100)
				{
					this.addvolume = false;
				}
			}
			vc.setLevel(value);
			// The level is read back after setting it so the shared value and the bar reflect the
			// clamped result.
			volumn = vc.getLevel();
			this.volumnProgress.setLevel(volumn);
			// The sound icons follow the resulting level: any level above zero shows sound on,
			// zero shows muted.
			if (volumn > 0)
			{
				this.openAudio.setVisible(true);
				this.closeAudio.setVisible(false);
				this.open = true;
			}
			else
			{
				this.closeAudio.setVisible(true);
				this.openAudio.setVisible(false);
				this.open = false;
			}
		}
	}
	
	/**
	 * Key 6 lowers the level and key 1 raises it; any other code is ignored.
	 */
	private void handleVolumeKey(int key)
	{
		if (key == 6)
		{
			this.changeVolume(true);
		}
		else
		{
			if (key == 1)
			{
				this.changeVolume(false);
			}
		}
	}
	
	/**
	 * Returns null unless a player exists and is in the STARTED state; when a control is found it
	 * also refreshes the shared level and the volume bar.
	 */
	private VolumeControl getVolumeControl()
	{
		VolumeControl vc = null;
		try
		{
			if (player != null && player.getState() == Player.STARTED)
			{
				vc = (VolumeControl)((Controllable) player).getControl("VolumeControl"); 
				if (vc != null)
				{
					volumn = vc.getLevel();
					this.volumnProgress.setLevel(volumn);
				}
			}
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
		return vc;
	}
	
	/**
	 * The fullScreen flag is updated even when there is no video control, so the key handlers
	 * treat the screen as full screen either way.
	 */
	private void layoutVideo(boolean full)
	{
		this.fullScreen = full;
		GameCanvas.setOverlay(null);
		GameCanvas.previous=null;
		if(vc!=null&&player!= null)
		{
			try
			{
				if (full) // is full screen
				{
					// In full screen the panel is hidden and the video is centred on the panel at
					// its full-screen size.
					this.panel.setVisible(false);
					vc.setDisplaySize(newWidth, newHeight);
					vc.setDisplayLocation((this.panel.getWidth() - newWidth) / 2, (this.panel.getHeight() - newHeight) / 2);
					Thread.sleep(100);
					WonHot.mainCanvas.clearScreen(0);
				}
				else
				{
					this.panel.setVisible(true);
					Vector v_dirty=new Vector();
					
					// Marks the strip from three pixels below the tip panel's top down to y 320,
					// across the full 240 width, as the only area to repaint, so drawing the
					// controls does not overwrite the video.
					v_dirty.addElement(new int[]{0,this.tip.getY()+3,240,320-this.tip.getY()-3});
					GameCanvas.setDirtyRects(v_dirty);
					
					vc.setDisplaySize(realWidth, realHeight);
					vc.setDisplayLocation(this.x + (this.videoWidth - realWidth) / 2, this.y + (this.videoHeight - realHeight) / 2);
					
					// The short sleep gives the video control time to apply the new size before
					// the canvas is cleared.
					Thread.sleep(100);
					WonHot.mainCanvas.clearScreen(0);
				}
				vc.setVisible(true);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Left and right keys move focus around the control row, which wraps from the volume bar back
	 * to play or stop; the volume keys, fire, return and option keys are handled further down.
	 */
	public final void handleCommand(MessageEvent event)
	{
		if(event == null)
		{
			return;
		}
// left and right key
		if (event.getKeyCode() == 2 || event.getKeyCode() == 5)
		{
			int key = event.getKeyCode();
			String name = this.panel.getFocused().getName();
			this.panel.getFocused().setFocused(false);
			if (key == 2)
			{
				// The play/stop slot is skipped by focus for a started live stream, since its play
				// icon is inactive, so focus moves on to the neighbouring control instead.
				if (name.equals("playItem") || name.equals("stopItem"))
				{
					this.volumnProgress.setFocused(true);
					this.panel.requestFocus(this.volumnProgress);
				}
				else
				{
					if (name.equals("fullScreenItem"))
					{
						if (this.play_started)
						{
							if (this.iPlayType == 1)
							{
									this.volumnProgress.setFocused(true);
									this.panel.requestFocus(this.volumnProgress);
							}
							else
							{
								this.stop.setFocused(true);
								this.panel.requestFocus(this.stop);
							}
						}
						else
						{
							this.play.setFocused(true);
							this.panel.requestFocus(this.play);
						}
					}
					else
					{
						if (name.equals("soundOnItem") || name.equals("soundOffItem"))
						{
							this.fullScreen2.setFocused(true);
							this.panel.requestFocus(this.fullScreen2);
						}
						else
						{
							if (name.equals("soundProgress"))
							{
								// Which sound icon is shown and focused depends on the open flag,
								// since the two icons share one slot.
								if (this.open)
								{
									this.closeAudio.setVisible(false);
									this.openAudio.setVisible(true);
									this.openAudio.setFocused(true);
									this.panel.requestFocus(this.openAudio);
								}
								else
								{
									this.openAudio.setVisible(false);
									this.closeAudio.setVisible(true);
									this.closeAudio.setFocused(true);
									this.panel.requestFocus(this.closeAudio);
								}
							}
						}
					}
				}
				return;
			}
			else
			{
				if (key == 5)
				{
					if (name.equals("playItem") || name.equals("stopItem"))
					{
						this.fullScreen2.setFocused(true);
						this.panel.requestFocus(this.fullScreen2);
					}
					else
					{
						if (name.equals("fullScreenItem"))
						{
							if (this.open)
							{
								this.closeAudio.setVisible(false);
								this.openAudio.setVisible(true);
								this.openAudio.setFocused(true);
								this.panel.requestFocus(this.openAudio);
							}
							else
							{
								this.openAudio.setVisible(false);
								this.closeAudio.setVisible(true);
								this.closeAudio.setFocused(true);
								this.panel.requestFocus(this.closeAudio);
							}
						}
						else
						{
							if (name.equals("soundOnItem") || name.equals("soundOffItem"))
							{
								this.volumnProgress.setFocused(true);
								this.panel.requestFocus(this.volumnProgress);
							}
							else
							{
								if (name.equals("soundProgress"))
								{
									if (this.play_started)
									{
										if (this.iPlayType == 1)
										{
											this.fullScreen2.setFocused(true);
											this.panel.requestFocus(this.fullScreen2);

										}
										else
										{
											this.stop.setFocused(true);
											this.panel.requestFocus(this.stop);
										}
									}
									else
									{
										this.play.setFocused(true);
										this.panel.requestFocus(this.play);
									}
								}
							}
						}
					}
				}
		}
//volume UP and Down key
		}
		else if(event.getKeyCode() == 6 || event.getKeyCode() == 1 )
		{
			// Volume keys only act while in full screen or while the volume bar has focus.
			if (fullScreen || this.panel.getFocused().getName().equals(this.volumnProgress.getName()))
			{
				this.handleVolumeKey(event.getKeyCode());
			}
			return;
		}
// fire key
		else if (event.getKeyCode() == 8)
		{
			// In full screen the fire key only leaves full screen and puts focus back on the
			// full-screen control.
			if (fullScreen)
			{
				this.layoutVideo(false);
				this.panel.getFocused().setFocused(false);
				this.fullScreen2.setFocused(true);
				this.panel.requestFocus(this.fullScreen2);
				return;
			}
			if (this.panel.getFocused().getName().equals(this.play.getName()))
			{
				if (!this.play_started)
				{
					this.resume();
				}
			}
			else
			{
				if (this.panel.getFocused().getName().equals(this.stop.getName()))
				{
					if (this.play_started)
					{
						this.pause();
					}
				}
				else
				{
					if (this.panel.getFocused().getName().equals(this.fullScreen2.getName()))
					{
						this.layoutVideo(true);
					}
					else
					{
						if (this.panel.getFocused().getName().equals(this.openAudio.getName()))
						{
							this.setMute(true);
						}
						else
						{
							if (this.panel.getFocused().getName().equals(this.closeAudio.getName()))
							{
								this.setMute(false);
							}
						}
					}
				}
			}
			return;
		}
// RETURN Key
		else 
		if (event.getKeyCode() == -7)
		{
			// Closing the player before handing control back stops the stream; the back listener's
			// startPlayback then shows the previous screen, and downloads paused in connect are
			// resumed.
			this.closePlayer(null);
			if (this.backListener != null)
			{
				this.backListener.startPlayback();
			}
			DownloadManager.resume();
			GameCanvas.connectPanel = null;
			DisplayManager.current = DisplayManager.main;
			return;
		}
// MusicList Back Key
		else 
		if (event.getKeyCode() == -6 )
		{
			// The option key only leaves the screen for live programs; for others it is ignored.
			if(this.topic.isLive)
			{
			this.closePlayer(null);
			this.navigator.goBack();
			DownloadManager.resume();
			GameCanvas.connectPanel = null;
			DisplayManager.current = DisplayManager.main;
			}
			return;
			
		}
		return;
	}

	public final void ignoreCommand(MessageEvent event)
	{
	}

	public final Object[] getExtras(){
		return null;
	}

	public final void setData(Object data){
	}

	public final void setTitle(String text){
	}
	
	/**
	 * Stores the text and shows it in the tip item at the bottom of the screen.
	 */
	private void setStatus(String status)
	{
		this.tips = status;
		this.tipsItem.setText(this.tips);
	}

	/**
	 * Translates player events into status messages; end of media and errors close the player, and
	 * volume changes are copied onto the volume bar.
	 */
	public final void playerUpdate(Player player, String event, Object eventData)
	{
		if ("endOfMedia".equals(event))
		{
			this.closePlayer("播放结束 ...");
			GameCanvas.setDirtyRects(null);
		}
		else
		{
			if ("started".equals(event))
			{
				this.setStatus("媒体播放中 . . .");
			}
			else
			{
				if ("bufferingStarted".equals(event))
				{
					this.setStatus("数据缓冲中，请等待 . . .");
				}
				else
				{
					if ("bufferingStopped".equals(event))
					{
						this.setStatus("媒体播放中 . . .");
					}
					else
					{
						if ("error".equals(event))
						{
							this.closePlayer("播放失败，请稍后重试 . . .");
							GameCanvas.setDirtyRects(null);
						}
						else
						{
							if ("closed".equals(event))
							{
								// A closed player resets the dirty-rectangle list so the whole
								// screen repaints again.
								GameCanvas.setDirtyRects(null);
							}
							else
							{
								if ("volumeChanged".equals(event))
								{
									VolumeControl vc = this.getVolumeControl();
									if (vc != null)
									{
										volumn = vc.getLevel();
										if (this.volumnProgress != null)
										{
											this.volumnProgress.setLevel(volumn);
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Handles selection of a specific control passed in the event, unlike handleCommand, which
	 * works from the panel's current focus.
	 */
	public final void handleAction(MessageEvent event)
	{
		if(event == null)
		{
			return;
		}
		
		int key = event.getKeyCode();
		
		Widget component = event.getView();
		System.out.println("view:" + component.getName());
		// This path does not return, so the key 8 check below still runs after leaving the screen,
		// though it only acts for key 8.
		if( key == -7)
		{
			this.closePlayer(null);
			if (this.backListener != null)
			{
				this.backListener.startPlayback();
			}
			DownloadManager.resume();
			GameCanvas.connectPanel = null;
			DisplayManager.current = DisplayManager.main;
		}
		if(key == 8)
		{
			// Every control's focus is cleared first, then the selected one is refocused after its
			// action runs.
			this.play.setFocused(false);
			this.stop.setFocused(false);
			this.fullScreen2.setFocused(false);
			this.openAudio.setFocused(false);
			this.closeAudio.setFocused(false);
			this.volumnProgress.setFocused(false);
			if (this.fullScreen)
			{
				this.layoutVideo(false);
				this.panel.getFocused().setFocused(false);
				this.fullScreen2.setFocused(true);
				this.panel.requestFocus(this.fullScreen2);
				return;
			}
			if(component != null)
			{
				if (component.getName().equals(this.play.getName()))
				{
					if (!this.play_started)
					{
						this.resume();
						this.play.setFocused(true);
					}
				}
				else
				{
					if (component.getName().equals(this.stop.getName()))
					{
						if (this.play_started)
						{
							this.stop.setFocused(true);
							this.pause();
						}
					}
					else
					{
						if (component.getName().equals(this.openAudio.getName()))
						{
							this.setMute(true);
							this.openAudio.setFocused(true);
						}
						else
						{
							if (component.getName().equals(this.closeAudio.getName()))
							{
								this.setMute(false);
								this.closeAudio.setFocused(true);
							}
							else
							{
								if (component.getName().equals(this.fullScreen2.getName()))
								{
									this.layoutVideo(true);
									this.fullScreen2.setFocused(true);
								}
								else
								{
									if (component.getName().equals(this.volumnProgress.getName()))
									{
										this.volumnProgress.setFocused(true);
										// Selecting the volume bar steps the level in the
										// direction held by addvolume, which reverses at 0 and 100
										// so repeated selection sweeps up and down.
										if (this.addvolume)
										{
											this.handleVolumeKey(1);
										}
										else
										{
											this.handleVolumeKey(6);
										}
									}
									else
									{
										if (component.getName().equals(this.lbTimeTips.getName()))
										{
											this.lbTimeTips.setFocused(false);
										}
										else
										{
											// The option control only closes the player and
											// navigates back for live programs.
											if (component.getName().equals(this.option.getName()) && this.topic.isLive)
											{
												this.closePlayer(null);
												this.navigator.goBack();
												DownloadManager.resume();
												GameCanvas.connectPanel = null;
												DisplayManager.current = DisplayManager.main;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Gives other code read access to the private full-screen flag of a given screen.
	 */
	static boolean isFullScreen(VideoPlayerScreen screen)
	{
		return screen.fullScreen;
	}

	static Player getPlayer(VideoPlayerScreen screen)
	{
		return screen.player;
	}

	/**
	 * Lets other code close the given screen's player and show a status message in one call.
	 */
	static void closeWithStatus(VideoPlayerScreen screen, String msg)
	{
		screen.closePlayer(msg);
	}

	// 创建并启动音量任务
	static void startVolumeTask(VideoPlayerScreen screen)
	{
		// The task is marked running before scheduling; closePlayer later clears it through
		// clearVolumeTask.
		screen.volumetask = new VolumeTask(screen);
		screen.volumetask.setRunning(true);
		DisplayManager.schedule(screen.volumetask);
	}
}
