/*
 * Runs a local file browser screen on the app's own widget toolkit. The main form holds a title
 * bar and footer, plus either the navigator (one list screen per directory) or the drive form
 * (storage roots with free space); attachScreen keeps only one of the two attached. pathState
 * picks the flow: 0 browses files, while 1 and 2 pick a directory, and 2 is entered from the
 * change-download-directory item. Each step into a directory first pushes a HistoryEntry, so back
 * can pop it and rebuild the view and scroll positions. Soft-key and select events arrive through
 * onEvent, and TextBox commands arrive through commandAction.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

/**
 * Listens to widget events (onEvent), to LCDUI commands from the name TextBox (commandAction), and
 * to loader callbacks (addItem, showLoading).
 */
public class FileBrowser implements ScreenListener, CommandListener,DataCallback{

	public static final String[] IMAGE_EXTENSIONS = {"png", "jpg", "gif"};
	public static final String[] VIDEO_EXTENSIONS = {"mp4", "3gp", "amr", "aac"};

	/**
	 * Source of the pending copy or rename; in the change-directory flow it holds the directory
	 * the flow started from.
	 */
	private FileEntry selectedFile;
	private FileEntry targetFile;
	/**
	 * Holds one of the mode constants below; onEvent and commandAction compare against it to
	 * decide what a confirm does.
	 */
	private byte mode;
	/**
	 * Restored into mode once a new directory has been created in commandAction.
	 */
	private byte savedMode;
	
	/**
	 * Stack of HistoryEntry records, with the newest last; pushHistory adds to it and popHistory
	 * and restoreHistory remove from it.
	 */
	private Vector historyStack=new Vector();
	/**
	 * Static, so one DownloadManager is shared by every FileBrowser and is created on the first
	 * use of the download-list item.
	 */
	public static DownloadManager downloadManager;
	private DownloadTask downloadTask;

	private TextBox nameInput;
	/**
	 * A name equal to this one makes commandAction skip the rename or mkdir and just close the
	 * input.
	 */
	private String lastName;
	private Command okCommand;
	private Command backCommand;

	private FormView mainForm;
	/**
	 * Screen that goBack shows when the browser is left; goBack does nothing while this is null.
	 */
	public ScreenListener currentPage;
	private Navigator navigator;
	private ListView drivSelector;
	private FormView drivForm;
	private TextView drivLabel;
	private TitleView titleBar;
	private FormView footer;
	
	ButtonView optionMenu;
	ButtonView saveItem;
	ButtonView downloadListItem;
	ButtonView changeDirItem;
	ButtonView backItem;
	ButtonView exitItem;
	ButtonView quitItem;
	
	private Image dirIcon;
	private Image fileIcon;
	private Image videoIcon;
	
	/**
	 * 0 = file browsing, 1 or 2 = directory picking; navigateTo, showEntries and the history
	 * entries all branch on it.
	 */
	private byte pathState;
	
	/**
	 * These values serve both as mode values and as menu states for updateMenu.
	 */
	private final byte modeCopyTarget = 1;
	private final byte modeBrowse = 3;
	private final byte modeSelectDir = 4;
	private final byte modeNewDir = 5;
	private final byte modeItemActions = 6;
	private final byte modeBottomMenu = 7;
	
	SpinnerView loadingBar;
	
	/**
	 * Soft commands saved by showLoading so restoreLoading can put them back after the spinner.
	 */
	ButtonView savedRightCommand;
	ButtonView savedLeftCommand;
	
	/**
	 * Ticker bound to this browser; show starts it, and it is stopped before leaving, opening
	 * downloads or playing media.
	 */
	Ticker loader=new Ticker(this);
	
	public FileBrowser() {
		// Free-text input (constraint 0) limited to 64 characters, used by commandAction to rename
		// or create a directory.
		this.nameInput = new TextBox("请输入名字：", null, 64, 0);
 
		this.okCommand = new Command("确定", Command.OK, 0);
		this.backCommand = new Command("返回", Command.BACK, 1);
		
		this.nameInput.addCommand(this.okCommand);
		this.nameInput.addCommand(this.backCommand);
		this.nameInput.setCommandListener(this);
		
		dirIcon=ApiHelper.createImage("/file_dir.png");
		fileIcon=ApiHelper.createImage("/file_file.png");
		videoIcon=ApiHelper.createImage("/file_video.png");
		
		initUi();
	}
	
	/**
	 * Builds the widget tree once; the title, footer, exit button and option menu take their look
	 * from templates found by name in ViewRegistry.
	 */
	public void initUi()
	{
		mainForm=new FormView();
		mainForm.setName("explorer");
		mainForm.setX(0);
		mainForm.setY(0);
		mainForm.setWidth(ResourceCache.screenWidth);
		mainForm.setHeight(ResourceCache.screenHeight);
		
		TitleView title_=(TitleView)ViewRegistry.find("title");
		this.titleBar=new TitleView();
		// copyStyleTo returns the styled widget, so the result is assigned back instead of relying
		// on the new instance.
		this.titleBar=(TitleView)title_.copyStyleTo(titleBar);
		titleBar.setText("本地文件");
		
		FormView foot_=(FormView)ViewRegistry.find("foot");
		this.footer=new FormView();
		footer=(FormView)foot_.copyStyleTo(footer);
		// The footer stays hidden, but its height is still subtracted from the navigator height
		// below.
		footer.visible=false;
		
		ButtonView exit_=(ButtonView)ViewRegistry.find("exit");
		
		this.backItem=new ButtonView();
		this.backItem=(ButtonView)exit_.copyStyleTo((Widget)backItem);
		backItem.setAnchor("RIGHT");
		backItem.setText("返  回");
		
		this.quitItem=new ButtonView();
		this.quitItem=(ButtonView)exit_.copyStyleTo((Widget)quitItem);
		quitItem.setText("退  出");
		quitItem.setAnchor("RIGHT");
		
		mainForm.addChild(titleBar);
		mainForm.addChild(footer);
		mainForm.setListener(this);
		
		navigator=new Navigator();
		navigator.setName("navigator");
		navigator.setX(0);
		navigator.setY(titleBar.getHeight());
		navigator.setWidth(ResourceCache.screenWidth);
		// Fills the space between title and footer, e.g. a 320-high screen with a 30-high title
		// and a 30-high footer gives 260.
		navigator.setHeight(ResourceCache.screenHeight-footer.getHeight()-titleBar.getHeight());
		navigator.setBackground("bg");
		navigator.setAlignment("CENTER");
		navigator.setVisible(true);
		
		drivForm=new FormView();
		drivForm.setName("drivForm");
		drivForm.setX(navigator.getX());
		drivForm.setY(navigator.getY());
		drivForm.setWidth(navigator.getWidth());
		drivForm.setHeight(navigator.getHeight());
		drivForm.setFocused(true);
		drivForm.setEnabled(false);
		drivForm.setVisible(true);
		drivForm.setBackground("bg");
		
		drivLabel=new TextView();
		drivLabel.setX(drivForm.getX()+10);
		drivLabel.setY(drivForm.getY()+10);
		drivLabel.setWidth(drivForm.getWidth()-20);
		// Two font lines tall, so the prompt can wrap to a second line.
		drivLabel.setHeight(ResourceCache.font.getHeight()*2);
		drivLabel.setEnabled(false);
		drivLabel.setMeasuredText("请选择一个位置：");
		
		drivSelector=new ListView();
		drivSelector.setName("drivSelector");
		drivSelector.setX(drivForm.getX());
		drivSelector.setY(drivLabel.getY()+drivLabel.getHeight());
		drivSelector.setWidth(drivForm.getWidth());
		// Takes the selector's absolute y from the navigator height, so the list ends where the
		// navigator area ends relative to its top.
		drivSelector.setHeight(navigator.getHeight()-drivSelector.getY());
		drivSelector.setLayout(ListView.VERTICAL);
		drivSelector.setAlignment("CENTER");
		drivSelector.setEnabled(false);
		drivSelector.setBackgroundColor(0xffffff);
		drivSelector.setVisible(true);
		
		drivForm.addChild(drivLabel);
		drivForm.addChild(drivSelector);
		drivForm.setFocus(drivSelector);
		
		// The option menu copies the template's fields one by one; updateMenu later fills its
		// children per state.
		ButtonView optionMenu_=(ButtonView)ViewRegistry.find("optionMenu");
		this.optionMenu=new ButtonView();
		optionMenu.setX(optionMenu_.getX());
		optionMenu.setY(optionMenu_.getY());
		optionMenu.setWidth(optionMenu_.getWidth());
		optionMenu.setHeight(optionMenu_.getHeight());
		optionMenu.setBorderColor(optionMenu_.getBorderColor());
		optionMenu.setText(optionMenu_.getText());
		optionMenu.setFontColor(optionMenu_.getFontColor());
		optionMenu.setName(optionMenu_.getName());
		optionMenu.setAlignment(optionMenu_.getAlignment());
		
		// The four menu items share one style and differ only in text and name; onEvent tells them
		// apart by reference.
		this.saveItem=new ButtonView();
		saveItem.setWidth(110);
		saveItem.setFontColor(0x000000);
		saveItem.setBackground("bot_line");
		saveItem.setAlignment("EXTEND");
		saveItem.setText("保  存");
		saveItem.setName("confirm");
		
		this.downloadListItem=new ButtonView();
		downloadListItem.setWidth(110);
		downloadListItem.setFontColor(0x000000);
		downloadListItem.setBackground("bot_line");
		downloadListItem.setAlignment("EXTEND");
		downloadListItem.setText("下载管理");
		downloadListItem.setName("downloadList");
		
		this.changeDirItem=new ButtonView();
		changeDirItem.setWidth(110);
		changeDirItem.setFontColor(0x000000);
		changeDirItem.setBackground("bot_line");
		changeDirItem.setAlignment("EXTEND");
		changeDirItem.setText("更改下载目录");
		changeDirItem.setName("selectSaveDir");
		
		this.exitItem=new ButtonView();
		exitItem.setWidth(110);
		exitItem.setFontColor(0x000000);
		exitItem.setBackground("bot_line");
		exitItem.setAlignment("EXTEND");
		exitItem.setText("退  出");
		exitItem.setName("exit");
		
	}
	
	@Override
	public void onResume() {
	}

	/**
	 * Shows the drive selector for a directory-picking flow and stores the given pathState so
	 * later navigation stays in that flow.
	 */
	public void showDirectory(byte pathState)
	{
		// Drops any open dialog first so it does not stay over the new screen.
		clearDialog();
		this.pathState=pathState;
		drivSelector.children.removeAllElements();
		FileEntry[] roots=FileUtil.listRoots(false);
		if (roots != null) {
			long[] sizes=new long[roots.length];
			for (int i=0; i < sizes.length; i++) {
				try {
					// A root whose free space cannot be read counts as 0 and is still listed.
					sizes[i]=FileUtil.getAvailableSize(roots[i]);
				} catch (Exception e) {
					sizes[i]=0;
				}
				ListItemView drivItem=new ListItemView();
				drivItem.setLabel(roots[i].getName());
				String sizeStr=FileUtil.formatSize(sizes[i]);
				// When formatSize yields null the item shows the unavailable label instead of a
				// size.
				if (sizeStr != null) {
					drivItem.setMeasuredText("可用空间："+sizeStr);
				} else {
					drivItem.setMeasuredText("不可用");
				}
				drivItem.setEntry(roots[i]);
				drivItem.setCurrentIcon(dirIcon);
				drivSelector.addChild(drivItem);
			}
		}
		attachScreen(drivForm);
		updateMenu(modeNewDir);
	}
	
	/**
	 * Rebuilds the option menu and the left and right soft commands for a state; a state with no
	 * branch here only empties the menu.
	 */
	private void updateMenu(int menuState)
	{
		optionMenu.children.removeAllElements();
		if(menuState==modeCopyTarget)
		{
			// At the top level of browsing, the right key is quit rather than back, since there is
			// no parent to go back to.
			optionMenu.addChild(changeDirItem);
			optionMenu.addChild(downloadListItem);
			mainForm.setRightCommand(quitItem);
			mainForm.setLeftCommand(optionMenu);
		}else
		if(menuState==modeBrowse)
		{
			optionMenu.addChild(exitItem);
			optionMenu.addChild(changeDirItem);
			optionMenu.addChild(downloadListItem);
			mainForm.setLeftCommand(optionMenu);
			mainForm.setRightCommand(backItem);
		}else
		if(menuState==modeSelectDir)
		{
			// Directory picking offers no option menu, only back.
			mainForm.setLeftCommand((ButtonView)null);
			mainForm.setRightCommand(backItem);
		}else
		if(menuState==modeBottomMenu)
		{
			// The change-directory flow (pathState 2) offers save, which makes the shown directory
			// the download directory.
			optionMenu.addChild(exitItem);
			optionMenu.addChild(saveItem);
			mainForm.setLeftCommand(optionMenu);
			mainForm.setRightCommand(backItem);
		}else
		if(menuState==modeNewDir)
		{
			mainForm.setLeftCommand((ButtonView)null);
			mainForm.setRightCommand(backItem);
		}else
		if(menuState==modeItemActions)
		{
			// Used when no readable disk exists: no menu, and the right key leaves the browser.
			mainForm.setLeftCommand((ButtonView)null);
			mainForm.setRightCommand(quitItem);
		}
	}

	/**
	 * Entry point: restores the last history position or, with an empty history, the root list,
	 * then slides the form in from the right edge and registers it for refresh and events.
	 */
	public void show()
	{
		// true makes an empty history fall back to showRoot instead of leaving the browser.
		popHistory(true);
		mainForm.setStartX(ResourceCache.screenWidth);
		mainForm.setStartY(0);
		mainForm.setX(0);
		mainForm.setY(0);
		mainForm.open();
		ViewRefresher.addView(mainForm);
		DebugLog.register(mainForm);
		Navigator2.screenListener=this;
		loader.start();
		// A null download directory means no default could be created, so a confirm-only alert
		// tells the user to set one by hand.
		if (Network.downloadDir==null) 
		{
			mainForm.dialog = showAlert(mainForm,"无法创建默认的下载文件保存目录，请按 '选项' 进入 '改下载目录' 进行手动设置", (byte)1);
		}
	}

	/**
	 * Resets to browsing state and lists the roots as directory screens.
	 */
	public void showRoot()
	{
		pathState=0;
		FileEntry[] roots=FileUtil.listRoots(true);
		showEntries(roots, (byte)0);
	}

	/**
	 * Opens a directory in the flow given by pathState; a null entry returns to the flow's
	 * starting list (roots or drive selector).
	 */
	private void navigateTo(FileEntry entry)
	{
		if(pathState==0)
		{
			if(entry==null)
			{
				showRoot();
			}else
			if(entry!=null&&entry.isDirectory())
			{
				// A directory with no parent is a root, so the whole root list is shown again
				// instead of only that root.
				if(entry.getParent()==null)
					showRoot();
				else
					showEntries(new FileEntry[]{entry}, (byte)0);
			}
		}else
		if(pathState==1||pathState==2)
		{
			if(entry==null)
			{
				showDirectory(pathState);
			}else
			if(entry.isDirectory())
				showEntries(new FileEntry[]{entry}, (byte)1);
		}
	}

	/**
	 * Rebuilds the navigator with one screen per parent entry, each holding a list of that entry's
	 * children; the menu state is chosen from the first entry only.
	 */
	private void showEntries(FileEntry[] parents, byte direction)
	{
		navigator.clearViews();
		if (parents != null && parents.length > 0) {
			for (int i=0; i < parents.length; i++) {
				if(i== 0)
				{
					if(pathState==0)
					{
						// For example, a root entry (no parent) gives the top-level menu with
						// quit, and any deeper directory gives the browse menu with back.
						if(parents[i].getParent()==null)
						{
							updateMenu(modeCopyTarget);
						}else
							updateMenu(modeBrowse);
					}else
					if(pathState==1)
					{
						if(parents[i]==null)
						{
							updateMenu(modeNewDir);
						}else
							updateMenu(modeSelectDir);
					}else
					if(pathState==2)
					{
						if(parents[i]==null)
						{
							updateMenu(modeNewDir);
						}else
							updateMenu(modeBottomMenu);
					}
				}
				// Each screen keeps its FileEntry so onEvent can later read the shown directory
				// from navigator.getCurrent().
				FormView dirForm=new FormView();
				dirForm.setName("listForm");
				dirForm.setEntry(parents[i]);
				navigator.addScreen(parents[i].getName(),dirForm);
				navigator.setTopIndex(0);
				ListView fileList=new ListView();
				fileList.setName("fileList");
				fileList.setEnabled(false);
				fileList.setX(dirForm.getX());
				fileList.setY(dirForm.getY());
				fileList.setWidth(dirForm.getWidth());
				fileList.setHeight(dirForm.getHeight());
				fileList.setLayout(ListView.VERTICAL);
				fileList.setVisible(true);
				fileList.setBackgroundColor(0xffffff);
				dirForm.addChild(fileList);
				dirForm.setFocus(fileList);
				dirForm.setFocused(true);
				dirForm.setEnabled(false);
				dirForm.setScrollable(true);
				
				// A null result shows a single empty-folder item with no entry; onEvent then falls
				// back to the screen's own entry.
				FileEntry[] files=FileUtil.listChildren(parents[i], direction);
				if (files != null) {
					for (int k=0; k < files.length; k++) {
						ListItemView item=new ListItemView();
						item.setLabel(files[k].getName());
						item.setEntry(files[k]);
						fileList.addChild(item);
						if (files[k].isDirectory()) {
							item.setCurrentIcon(dirIcon);
						} else {
							// Files get right-aligned size text, while directories only get the
							// folder icon.
							item.setTextAlign((byte)2);
							item.setMeasuredText(FileUtil.formatSize(files[k].getSize()));
							boolean match;
							// A null extension becomes a single space, which matches no entry in
							// VIDEO_EXTENSIONS, so the file gets the plain file icon.
							String ext=files[k].getExtension();
							if (ext == null) {
								ext=" ";
							} else {
								ext=ext.toLowerCase().trim();
							}
							match=false;
							if (!match) {
								// Only VIDEO_EXTENSIONS decides the icon; e.g. "MP4 " is trimmed
								// and lowercased to "mp4" and gets the video icon.
								for (int m=0; m < VIDEO_EXTENSIONS.length; m++) {
									if(ext.equalsIgnoreCase(VIDEO_EXTENSIONS[m]))
									{
										item.setCurrentIcon(videoIcon);
										match=true;
									}
								}
							}
							if(!match)
								item.setCurrentIcon(fileIcon);
						}
					}
				}else
				{
					ListItemView item=new ListItemView();
					item.setLabel("[文件夹为空]");
					fileList.addChild(item);
				}
				fileList.scrollTo(0, 0);
				fileList.setVisible(true);
			}
		} else {
			// No roots at all: one placeholder screen with a no-readable-disk item and the
			// leave-only menu.
			updateMenu(modeItemActions);
			FormView dirForm=new FormView();
			dirForm.setName("listForm");
			navigator.addScreen("[空]",dirForm);
			ListView fileList=new ListView();
			fileList.setName("fileList");
			fileList.setEnabled(false);
			fileList.setX(dirForm.getX());
			fileList.setY(dirForm.getY());
			fileList.setWidth(dirForm.getWidth());
			fileList.setHeight(dirForm.getHeight());
			fileList.setLayout(ListView.VERTICAL);
			fileList.setVisible(true);
			fileList.setBackgroundColor(0xffffff);
			dirForm.addChild(fileList);
			dirForm.setFocus(fileList);
			ListItemView item=new ListItemView();
			item.setLabel("没有可读磁盘");
			fileList.addChild(item);
		}
		attachScreen(navigator);
	}
	
	/**
	 * Replaces any dialog already on the widget with a modal one, centred on screen: with a
	 * 240-wide screen and a 200-wide dialog, x = (240-200)>>1 = 20.
	 */
	public static MessageDialog showAlert(Widget widget,String text,byte type)
	{
		if(widget.dialog!=null)
		{
			widget.dialog.dismiss();
			widget.dialog=null;
		}
		MessageDialog dialog=new MessageDialog();
		dialog.setModal(true);
		dialog.setName("userinfotip");
		dialog.setTitle("   "+text);
		// The dialog starts 30 pixels in from the bottom-right corner and animates to the centred
		// position.
		dialog.setStartX(ResourceCache.screenWidth-30);
		dialog.setStartY(ResourceCache.screenHeight-30);
		dialog.setX((ResourceCache.screenWidth-dialog.getWidth())>>1);
		dialog.setY((ResourceCache.screenHeight-dialog.getHeight())>>1);
		dialog.setBorderColor(0xffffff);
		Widget stick=new Widget();
		stick.setWidth(dialog.getWidth());
		stick.setHeight(dialog.getContentOffset());
		stick.setBackground("bot_line");
		stick.setLayer(1);
		// A copy of a bar widget sized to the content offset serves as the dialog's header strip.
		dialog.setIcon(stick.copyTo());
		dialog.setVisible(true);
		// type 2: confirm and cancel, type 1: confirm only
		if(type==2)
		{
			dialog.setLeftText("确定");
			dialog.setMessage("取消");
		}else
		if(type==1)
		{
			dialog.setMessage("确定");
		}
		// Stored on the widget so the next showAlert or clearDialog can dismiss it.
		widget.dialog=dialog;
		dialog.animateIn();
		return dialog;
	}
	
	/**
	 * Dismisses and forgets the main form's dialog; does nothing when none is open.
	 */
	private void clearDialog()
	{
		if(mainForm.dialog!=null)
		{
			mainForm.dialog.dismiss();
			mainForm.dialog=null;
		}
	}
	
	/**
	 * Dispatches widget events in order: dialog buttons, key code -7 from the right commands (quit
	 * or back), then key code 8 from either an option-menu button or a selected list entry.
	 */
	public void onEvent(ViewEvent event)
	{
		if(event==null)
			return;
		if(event.getView() instanceof MessageDialog)
		{
			try
			{
				// confirmed with the left soft key: start copying the selected file
				if(mode==modeCopyTarget&&event.getKeyCode()==-6)
				{
					// History is pushed before the copy starts so that closing afterwards returns
					// to this spot.
					pushHistory(selectedFile.getParent(), navigator.getSelectedIndex(),
					navigator.getTopIndex(),((ListView)navigator.getCurrent().getCurrent()).getSelectedIndex(),
					((ListView)navigator.getCurrent().getCurrent()).getTopIndex(),pathState);
					startTask(selectedFile, null);
				}
				// The dialog is closed whatever key was pressed; any failure is reported in a
				// fresh confirm-only alert.
				clearDialog();
			}catch(Exception e)
			{
				clearDialog();
				if(e.getMessage()==null)
				{
					mainForm.dialog=showAlert(mainForm, e.toString(), (byte)1);
				}else
					mainForm.dialog=showAlert(mainForm, e.getMessage(), (byte)1);
			}
			return;
		}else
		if(event.getKeyCode()==-7)
		{
			// An open option menu takes the key first and is only closed.
			if(optionMenu.isShowing())
			{
				optionMenu.close();
				return;
			}else
			if(!(event.getSource() instanceof ButtonView))
				return;
			if(event.getSource()==quitItem)
			{
				goBack();
			}else
			if(event.getSource()==this.backItem)
			{
				if(mainForm.getCurrent()==navigator)
				{
					// Both screens go back the same way, by popping the last history entry; an
					// empty history leaves the browser.
					popHistory(false);
				}else
				if(mainForm.getCurrent()==drivForm)
				{
					popHistory(false);
				}
			}
			return;
		}else
		if(event.getKeyCode()==8)
		{
			// A ButtonView source here is an option-menu item; the file it acts on is the focused
			// item of the current list.
			if(event.getSource() instanceof ButtonView)
			{
				if(navigator.getCurrent()==null)
					return;
				FormView fileList=(FormView)navigator.getCurrent();
				if(fileList.getCurrent()==null)
					return;
				ListView list=(ListView)fileList.getCurrent();
				if(list.getCurrent()==null)
					return;
				FileEntry fileEntry=(FileEntry)((ListItemView)list.getCurrent()).getEntry();
				ButtonView cmd=(ButtonView)event.getSource();
				try
				{
					if(cmd==downloadListItem)
					{
						DebugLog.log.removeAllElements();
						if(downloadManager==null)
							downloadManager=new DownloadManager();
						loader.stop();
						downloadManager.owner=this;
						// The position is pushed after the download manager starts, so returning
						// from it restores this list.
						downloadManager.start();
						pushHistory((FileEntry)fileList.getEntry(), navigator.getSelectedIndex(),
						navigator.getTopIndex(),((ListView)navigator.getCurrent().getCurrent()).getSelectedIndex(),
						((ListView)navigator.getCurrent().getCurrent()).getTopIndex(),pathState);
						return;
					}
					if(cmd==exitItem)
					{
						goBack();
						return;
					}
					// A focused item with an entry: its parent is the directory that change-dir
					// starts from or that save stores.
					if(fileEntry!=null)
					{
						if(cmd==changeDirItem)
						{
							pushHistory(fileEntry.getParent(), navigator.getSelectedIndex(),
							navigator.getTopIndex(),((ListView)navigator.getCurrent().getCurrent()).getSelectedIndex(),
							((ListView)navigator.getCurrent().getCurrent()).getTopIndex(),pathState);
							selectedFile=fileEntry.getParent();
							mode=modeItemActions;
							// Switches to directory picking in flow 2; saveDirectory later unwinds
							// the history back to the browsing entries.
							showDirectory((byte)2);
							return;
						}
						if(cmd==saveItem)
							saveDirectory(selectedFile, fileEntry.getParent());
						return;
					}
					// The focused item has no entry (the empty-folder placeholder), so the
					// directory shown by the current screen is used instead.
					fileEntry=(FileEntry)navigator.getCurrent().getEntry();
					if(cmd==changeDirItem)
					{
						pushHistory(fileEntry, navigator.getSelectedIndex(),
						navigator.getTopIndex(),((ListView)navigator.getCurrent().getCurrent()).getSelectedIndex(),
						((ListView)navigator.getCurrent().getCurrent()).getTopIndex(),pathState);
						selectedFile=fileEntry;
						mode=modeItemActions;
						showDirectory((byte)2);
						return;
					}
					if(cmd==saveItem)
						saveDirectory(selectedFile, fileEntry);
				} catch (Exception e2) 
				{
					e2.printStackTrace();
					// Failures show an alert, using toString when the exception has no message.
					if(e2.getMessage()==null)
						mainForm.dialog=showAlert(mainForm, "EEEE:"+e2.toString(), (byte)1);
					else
						mainForm.dialog=showAlert(mainForm, "EEEE:"+e2.getMessage(), (byte)1);
				}
			}else
			if(mainForm.getCurrent()==navigator)
			{
				if(navigator.getCurrent()==null)
					return;
				FormView fileList=(FormView)navigator.getCurrent();
				if(fileList.getCurrent()==null)
					return;
				Object obj=event.getSource();
				// List selections deliver the chosen FileEntry as the event source; directories
				// open, and only video extensions do anything for files.
				if(event.getSource()!=null&&obj instanceof FileEntry)
				{
					FileEntry fileEntry=(FileEntry)event.getSource();
					if(fileEntry.isDirectory())
					{
						pushHistory(fileEntry.getParent(), navigator.getSelectedIndex(),
						navigator.getTopIndex(),((ListView)navigator.getCurrent().getCurrent()).getSelectedIndex(),
						((ListView)navigator.getCurrent().getCurrent()).getTopIndex(),pathState);
						
						navigateTo(fileEntry);
					}
					else
					{
						boolean match;
						String ext=fileEntry.getExtension();
						if (ext == null) {
							ext=" ";
						} else {
							ext=ext.toLowerCase().trim();
						}
						match=false;
						for (int m=0; m < VIDEO_EXTENSIONS.length; m++) {
							if(ext.equalsIgnoreCase(VIDEO_EXTENSIONS[m]))
							{
								match=true;
								break;
							}
						}
						// media files are played from the local path
						if(match)
						{
							// The ticker is stopped and the position pushed before handing the
							// local file to a DownloadTask marked offline.
							loader.stop();
							pushHistory(fileEntry.getParent(), navigator.getSelectedIndex(),
							navigator.getTopIndex(),((ListView)navigator.getCurrent().getCurrent()).getSelectedIndex(),
							((ListView)navigator.getCurrent().getCurrent()).getTopIndex(),pathState);
							downloadTask=new DownloadTask();
							downloadTask.owner=this;
							EpgNode node=new EpgNode();
							node.name=fileEntry.getName();
							node.online=false;
							node.url=fileEntry.getPath();
							downloadTask.load(node);
							downloadTask.start();
						}
					}
				}
			}else
			if(mainForm.getCurrent()==drivForm)
			{
				if(drivForm.getCurrent()==null)
					return;
				Object obj=event.getSource();
				if(event.getSource()!=null&&obj instanceof FileEntry)
				{
					FileEntry fileEntry=(FileEntry)event.getSource();
					if(fileEntry.isDirectory())
					{
						// Navigator indices are saved together with the drive list's selection, so
						// popHistory can scroll the drive list back.
						pushHistory(fileEntry.getParent(), navigator.getSelectedIndex(),
						navigator.getTopIndex(),((ListView)drivForm.getCurrent()).getSelectedIndex(),
						((ListView)drivForm.getCurrent()).getTopIndex(),pathState);
						
						navigateTo(fileEntry);
					}
				}
			}
		}
	}

	public void onEventDone(ViewEvent event) {
	}

	/**
	 * Loader callback: removes and resets the spinner and refocuses the form; the object itself is
	 * not used.
	 */
	public void addItem(Object obj) {
		mainForm.setFocused(true);
		if(loadingBar!=null)
		{
			loadingBar.stop();
			mainForm.removeChild(loadingBar);
			loadingBar.reset();
			loadingBar=null;
		}
		if(obj==null)
			return;
	}

	public void setTitle(String title) {
	}

	/**
	 * Covers the screen with a spinner 50 pixels in from each side and 30 above the bottom; on a
	 * 240x320 screen it is 140 wide at y = 320-80-30 = 210.
	 */
	public void showLoading() {
		navigator.setFocused(false);
		loadingBar=new SpinnerView();
		loadingBar.setText("请稍候..");
		loadingBar.setX(50);
		loadingBar.setWidth(ResourceCache.screenWidth-100);
		loadingBar.setHeight(80);
		loadingBar.setY(ResourceCache.screenHeight-loadingBar.getHeight()-30);
		Image[] frames=AnimationUtil.buildFrames((Image)ResourceCache.images.get("loading1"));
		loadingBar.setFrames(frames);
		loadingBar.setMode(1);
		loadingBar.setDelay(0);
		ViewRefresher.addView(loadingBar);
		if(!mainForm.children.contains(loadingBar))
			mainForm.addChild(loadingBar);
		// The soft commands are saved and cleared so no key acts while the work runs;
		// restoreLoading puts them back.
		savedRightCommand=mainForm.getRightCommand();
		savedLeftCommand=mainForm.getLeftCommand();
		mainForm.setRightCommand((ButtonView)null);
		mainForm.setLeftCommand((ButtonView)null);
	}

	private void restoreLoading()
	{
		if(loadingBar!=null)
		{
			loadingBar.stop();
			mainForm.removeChild(loadingBar);
			loadingBar.reset();
		}
		mainForm.setRightCommand(savedRightCommand);
		mainForm.setLeftCommand(savedLeftCommand);
	}

	public Object[] getItems() {
		return null;
	}
	
	/**
	 * Leaves the browser for currentPage: stops the ticker, clears the history and, when returning
	 * home, slides the form out to the right.
	 */
	private void goBack()
	{
		if(currentPage==null)
			return;
		loader.stop();
		historyStack.removeAllElements();
		if(mainForm.dialog!=null)
		{
			mainForm.dialog=null;
		}
		currentPage.show();
		DebugLog.current=null;
		if(currentPage instanceof HomeCanvas)
		{
			mainForm.setStartX(0);
			mainForm.setStartY(0);
			mainForm.setX(ResourceCache.screenWidth);
			mainForm.setY(0);
			mainForm.animate();
			ViewRefresher.addView(mainForm);
		}
	}
	
	/**
	 * Shows the spinner, then runs a CopyThread on a new thread so the UI keeps drawing; the
	 * thread gets this browser as its owner.
	 */
	private void startTask(FileEntry selectedFile2, FileEntry targetFile2) {
		showLoading();
		Runnable worker=new CopyThread(this, selectedFile2, targetFile2);
		Thread thread=new Thread(worker);
		thread.start();
	}

	/**
	 * Detaches both the navigator and the drive form first, so only the given screen is attached
	 * and focused.
	 */
	private void attachScreen(Widget cur)
	{
		mainForm.removeChild(navigator);
		mainForm.removeChild(drivForm);
		if(!mainForm.children.contains(cur))
			mainForm.addChild(cur);
		mainForm.setFocus(cur);
	}

	/**
	 * Handles the name TextBox; an empty name does nothing and leaves the input open.
	 */
	public void commandAction(Command c, Displayable d)
	{
		if (c == this.okCommand)
		{
			String name=this.nameInput.getString();
			if (name != null && name.length() > 0)
			{
				try
				{
					if (this.lastName == null || !this.lastName.equals(name))
					{
						if (this.mode == this.modeSelectDir)
						{
							// Renaming a file keeps its extension: input "clip" for "a.mp4"
							// becomes "clip.mp4"; directories are renamed as typed.
							if (!this.selectedFile.isDirectory() && this.selectedFile.getExtension() != null)
								name=name + "." + this.selectedFile.getExtension();
							FileUtil.rename(this.selectedFile, name);
						}
						else
						if (this.mode == this.modeNewDir)
						{
							this.mode=this.savedMode;
							FileUtil.makeDirectoryIn(this.targetFile, name);
						}
					}
					closeToGame();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// The error alert returns to the name input, so the user can correct the name.
					showError(e.getMessage());
				}
			}
		}
		else
		if (c == this.backCommand)
			closeToGame();
	}

	/**
	 * Pops the last position to rebuild the browser view (or leaves it if the history is empty),
	 * then switches the display back to the full-screen main canvas.
	 */
	public void closeToGame()
	{
		popHistory(false);
		WonHot.setScreen(WonHot.mainScreen);
		WonHot.mainScreen.setFullScreenMode(true);
	}

	private void showError(String msg)
	{
		Alert alert=new Alert("提示：", msg, null, AlertType.CONFIRMATION);
		alert.addCommand(Alert.DISMISS_COMMAND);
		alert.setTimeout(Alert.FOREVER);
		WonHot.display.setCurrent(alert, nameInput);
	}

	/**
	 * Makes targetFile the download directory: creating the temp subfolder doubles as a write
	 * check, and only after it succeeds are the paths and saved config updated.
	 */
	private void saveDirectory(FileEntry selectedFile, FileEntry targetFile)
	{
		String targetDir=targetFile.getPath();
		// Plain concatenation, so a path such as "root/dl/" gives the check path "root/dl/temp/".
		String tmp=targetDir+"temp" +"/";
		try
		{
			if (!FileUtil.exists(tmp))
			{
				FileUtil.makeDirectory(targetDir, "temp");
			}
			FileUtil.basePath = targetDir;
			Network.downloadDir=targetDir;
			AppConfig.config.downloadPath=targetDir;
			AppConfig.save(AppConfig.config);
			// Unwinds past the picking-flow entries to the last browsing position.
			restoreHistory((byte)0);
		}
		catch (Exception e)
		{
			mainForm.dialog=showAlert(mainForm,"您选择的目录可能是系统盘的根目录，无法在该目录下创建文件或者文件夹，请重新选择",(byte)1);
		}
	}
	
	/**
	 * Records the directory to reopen, the navigator screen index and top, the list selection and
	 * top, and the flow, so back can restore them.
	 */
	private void pushHistory(FileEntry entry,int selectedIndex,
	int topIndex,int sel2,int top2,byte pathState)
	{
		historyStack.addElement(new HistoryEntry(this, entry, selectedIndex, topIndex, sel2, top2,pathState));
	}
	
	/**
	 * Pops the newest entry and rebuilds its view; pathState is set before navigateTo so the
	 * matching flow branch is taken.
	 */
	private void popHistory(boolean reachedTop)
	{
		if (historyStack.size() > 0)
		{
			HistoryEntry lastEntry=(HistoryEntry)historyStack.elementAt(historyStack.size() - 1);
			historyStack.removeElementAt(historyStack.size() - 1);
			this.pathState=lastEntry.pathState;
			navigateTo(lastEntry.entry);
			// A navigator index of -1 keeps the navigator position that navigateTo just set.
			if(lastEntry.navigatorIndex>-1)
			{
				navigator.setSelectedIndex(lastEntry.navigatorIndex);
				navigator.setTopIndex(lastEntry.navigatorTop);
			}
			((ListView)navigator.getCurrent().getCurrent()).scrollTo(lastEntry.listIndex, lastEntry.listTop);
			((ListView)drivForm.getCurrent()).scrollTo(lastEntry.listIndex, lastEntry.listTop);
		}
		else
		{
			// With an empty history, show() passes true to list the roots, while back passes false
			// to leave the browser.
			if(reachedTop)
				showRoot();
			else
				goBack();
		}
	}
	
	// unwinds the history until an entry with the given path state is found
	private void restoreHistory(byte pathState)
	{
		// Removing the last element each pass equals removing element i, since i always points at
		// the current top.
		boolean hasStack=false;
		for(int i=historyStack.size()-1;i>-1;i--)
		{
			HistoryEntry lastEntry=(HistoryEntry)historyStack.elementAt(i);
			historyStack.removeElementAt(historyStack.size() - 1);
			// Entries from other flows are dropped; the first match is restored like popHistory
			// and the loop stops.
			if(lastEntry.pathState!=pathState)
				continue;
			hasStack=true;
			this.pathState=lastEntry.pathState;
			navigateTo(lastEntry.entry);
			if(lastEntry.navigatorIndex>-1)
			{
				navigator.setSelectedIndex(lastEntry.navigatorIndex);
				navigator.setTopIndex(lastEntry.navigatorTop);
			}
			((ListView)navigator.getCurrent().getCurrent()).scrollTo(lastEntry.listIndex, lastEntry.listTop);
			((ListView)drivForm.getCurrent()).scrollTo(lastEntry.listIndex, lastEntry.listTop);
			break;
		}
		// No entry of that flow left: leave the browser.
		if(!hasStack)
			goBack();
	}
}
