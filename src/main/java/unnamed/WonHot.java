/*
 * Application entry point. The constructor stores the MIDlet and its Display, then runs init. init
 * starts ViewRefresher, loads DataManager, builds HomeCanvas and schedules startup stage 1 on a
 * timer. The constructor then builds and shows the main Cache screen and starts Navigator2. The
 * other methods cache icons, parse the bundled epg.xml and fill the registered "channellist" menu.
 * exit shuts the parts down in a fixed order.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class WonHot extends MIDlet  {
	
	public static WonHot instance;
	public static Display display;
	public static Displayable currentScreen;
	
	/**
	 * Shared static references that other classes reach through this class.
	 */
	public static Cache mainScreen;
	public static DataManager dataManager;
	public static HomeCanvas homeScreen;
	/**
	 * Set to true by refresh once the channel list and home page are built.
	 */
	public static boolean epgLoaded = false;	
		
	public WonHot() {
		
		// initialize
		instance = this;
		display = Display.getDisplay(instance);
		
		// initialize presenters and data
		init();
				
		// show page
		mainScreen = new Cache();
		mainScreen.build();
		currentScreen = mainScreen;		
		setScreen(currentScreen);
		
		Navigator2.start();		
	}

	protected void destroyApp(boolean unconditional) {
	}

	public void pauseApp() {
	}

	/**
	 * On resume, shows again the last screen passed to setScreen.
	 */
	protected void startApp() {
		if (currentScreen != null) {
			setScreen(currentScreen);
		}
	}
	
	public static void setScreen(Displayable screen) {		
		currentScreen = screen;
		display.setCurrent(currentScreen);
	}
	
	/**
	 * Tear-down runs in this order: deactivate the cache, close the network, clear images, stop
	 * Navigator2 and ViewRefresher, then destroy the MIDlet. An exception at any step skips the
	 * rest and is discarded.
	 */
	public static void exit() {
		try {			
			// clean data and images
			Cache.active = false;			
			Network.close();
			ImageCache.imageTable.clear();
			
			Navigator2.stop();
			ViewRefresher.stop();
			instance.notifyDestroyed();						
			instance.destroyApp(true);		
					
		}
		catch(Exception e) {			
		}		
	}
	
	public void init() {
		
		ViewRefresher.start4();
		
		dataManager = new DataManager();
		dataManager.load();
		
		homeScreen = new HomeCanvas();
		
		// Startup work runs on a timer thread right away, so the constructor can go on to build
		// the main screen.
		scheduleStartup((byte)1);
		
	}

	/**
	 * The cache key is the trimmed name, and the path is "/" + iconPath + name + ".png". For
	 * example, iconPath "img/" and name " logo" give key "logo" and path "/img/logo.png". A failed
	 * load stores whatever createImage returned.
	 */
	public void loadImages() {
		for (int i = 0; i < Config.iconNames.length; i++) {
			String name = Config.iconNames[i].trim();
			String path = "/" + Config.iconPath + name + ".png";

			Image img = Tools.createImage(path);
						
			Config.iconCache.put(name, img);
		}

	}
		
	public void loadEpg() {
		InputStream is = null;
		try {
			is = getClass().getResourceAsStream("/" + Config.iconPath + "epg.xml");
			// The whole resource is read until end of stream; any failure, including
			// a missing file, is printed.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = is.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			byte[] bytes = out.toByteArray();
			// The whole resource is decoded as UTF-8 and passed in one string to
			// EpgService.parseViews.
			EpgService.parseViews(new String(bytes, "utf-8"));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}	
	
	/**
	 * Returns without change if no EPG menu has been parsed. Otherwise each non-null child becomes
	 * a Label in the channel menu. The first child also fills the title, the description
	 * (subtitle, else name, else a single space) and the disc image. Icons already cached are
	 * referenced by name, and others are loaded through IconLoader with the disc container
	 * attached. Two fixed entries, user space and search, are appended last.
	 */
	public void buildChannelList() {
		
		MenuNode list = EpgService.epgMenu;
		
		if (list == null) {
			return;
		}
					
		ChannelList menu = (ChannelList)(Registry.find("channellist"));
		menu.setEnabled(true);
		
		for (int i = 0; i < list.getChildCount(); i++) {
			MenuNode m = list.getChild(i); 				
			// Skipped children still advance i. If child 0 is null, no entry fills the title,
			// description or disc image.
			if (m == null) {
				continue;
			}
			if (i == 0) {
				ScrollingLabel l = (ScrollingLabel) Registry.find("epgtitle");
				if (l != null) {
					l.setText(m.name);
				}
				DiscText discText = (DiscText) Registry.find("discText");
				
				if (discText != null) {
					if (m.subtitle != null && m.subtitle.length() > 0) {
						discText.setText(m.subtitle);
					} 
					else if (m.name != null && m.name.length() > 0) {
						discText.setText(m.name);
					}
					else {
						discText.setText(" ");
					}
				}
			}
			
			Label item = new Label();
			item.setFocusable(false);
			item.setId(m.id);
			item.setTitle(m.name);
			item.setDescription(m.subtitle);
			
			// icon url mapped to cached image
			System.out.println("icon: " + m.iconUrl);
			
			if (Config.iconCache.containsKey(m.iconUrl)) {
				
				item.setName(m.iconUrl);
				
				if (i == 0) {
					Container c = (Container)Registry.find("discImg"); 
					c.setImage(item.getImage());
				}
			}
			else {
				
				// For uncached icons the item keeps its kind and position, and the image is
				// requested from ImageCache instead of being set now.
				item.setKind(m.kind);
				IconLoader loader = new IconLoader();
				loader.url = m.iconUrl;
				item.index = i;
				item.setContainer((Container)Registry.find("discImg"));				
				loader.load(item);
				ImageCache.loadImage(loader); 
			}
			
			if (i == 0) {
				Container c = (Container)Registry.find("discImg"); 
				if (c != null && item.getImage() != null) {
					c.setImage(item.getImage());
				}
			}
			

			item.setData(m);
			
			menu.add(item);
		}
		
		// 个人空间
		Label item = new Label();
		
		String kindStr = "userSpace";
		item.setName("userSpace");
		item.setFocusable(false);
		// These fixed entries carry a plain string as data instead of a MenuNode.
		item.setData(kindStr);
		
		item.setTitle("个人空间");
		item.setDescription("您可以更改您个人喜好和收藏");
		menu.add(item);
		
		// 节目搜索
		Label search = new Label();
		
		kindStr = "search";
		search.setName("search");
		search.setFocusable(false);
		search.setData(kindStr);
		
		search.setTitle("节目搜索");
		search.setDescription("您可以输入关键字搜索您感兴趣的节目");
		menu.add(search);
		
	}	
	
	/**
	 * Rebuilds the channel list, creates HomeCanvas if absent, initialises its page and repaints
	 * the main screen before marking the EPG as loaded.
	 */
	public void refresh() {
		buildChannelList();
		
		if (homeScreen == null) {
			homeScreen = new HomeCanvas();
		}
		homeScreen.initPage();
		mainScreen.repaint();
		epgLoaded = true;
	}
			
	/**
	 * Each call creates its own Timer and runs the stage task once with no delay.
	 */
	public void scheduleStartup(byte stage) {
		Timer timer = new Timer();
		timer.schedule(new WonHotTimerTask(this, stage), 0);
	}
	
    /**
     * If the configured dateString is not blank, it is passed to platformRequest. Then the method
     * waits one second and exits, and it also exits after any exception.
     */
    public static void openLinkAndExit() {
        try {
             AppConfig2 config = AppConfig2.getInstance();
             if (null != config.dateString && config.dateString.trim().length() > 0) {
                 instance.platformRequest(config.dateString);
             }
            Thread.sleep(1000);
            
            exit();
        } catch (Exception e) {
            e.printStackTrace();
            exit();
        }
       
    }
}
