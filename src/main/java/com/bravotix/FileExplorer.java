/*
 * Implements a local file browser scene for a 240x320 screen. It lists storage roots or one
 * folder's contents in tabbed lists, plays video files through PlayerScene, and lets the user
 * choose and persist the download save directory. Each step into a folder pushes a LastView
 * snapshot (folder, tab and list cursor, mode) onto lastViewStack. Going back pops a snapshot and
 * rebuilds the screen through refreshExplorer. The state field selects browsing, paste or
 * download-directory mode, and makeOptions installs the soft buttons for each mode. Key, pointer
 * and dialog events all arrive through ActionKeyReleased; name input goes through a TextBox
 * handled by commandAction.
 */
package com.bravotix;

import com.WonHot;
import com.lorritra.TheCanvas;
import com.lorritra.view.View;
import com.lorritra.view.item.ButtonView;
import com.lorritra.view.item.Dialog;
import com.lorritra.view.item.FormView;
import com.lorritra.view.item.ListItem;
import com.lorritra.view.item.ListView;
import com.lorritra.view.item.Progress;
import com.lorritra.view.item.TabView;
import com.lorritra.view.item.TextView;
import com.lorritra.view.item.TitleView;
import com.lorritra.view.until.Until;
import com.lorritra.view.until.ViewEvent;
import com.lorritra.view.until.ViewManager;
import com.file.DownloadManager;
import com.file.File;
import com.file.FileManager;
import com.http.Request;
import com.model.BaseFunction;
import com.model.Node;
import com.model.UserInfo;
import com.zalroren.Res;
import com.thread.ThreadManager;
import com.tools.Tools;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

/**
 * Acts as a Scene for the canvas, as the CommandListener of its own TextBox, and is registered as
 * Request.function whenever it is shown.
 */
public class FileExplorer implements Scene, BaseFunction, CommandListener {
	public static final String TITLE_EXPLORER = "本地文件";
	
	/**文件夹名字长度*/
	public static final byte MAX_FILE_NAME_LENGTH = 64;
	/**提示文件夹名字长度*/
	public static final byte MAX_TIPS_NAME_LENGTH = 18;
	
	/**文件格式分类*/
	public static final String[] TYPE_IMAGE = {"png","jpg","gif"};
	/**
	 * Extensions are compared after lower-casing and trimming, in two places: icon choice in
	 * createNavigator and the decision in ActionKeyReleased to open PlayerScene.
	 */
	public static final String[] TYPE_VIDEO = {"mp4","3gp"};
	
	private File todoFile;
	private File todoNewFile;
	
	/**
	 * Chooses the branch taken in caughtTimeAction, in commandAction and in the dialog branch of
	 * ActionKeyReleased.
	 */
	private byte todoType;
	private byte todoPreType;
	/**功能 : 无功能*/
	private static final byte TODO_NONE       = 0x00;
	/**功能 : 删除文件*/
	private static final byte TODO_DEL        = 0x01;
	/**功能 : 复制*/
	private static final byte TODO_COPY       = 0x02;
	/**功能 : 移动*/
	private static final byte TODO_MOVE       = 0x03;
	/**功能 : 重命名*/
	private static final byte TODO_RENAME     = 0x04;
	/**功能 : 新建*/
	private static final byte TODO_NEWNAME    = 0x05;
	/**功能 : 更改保存目录*/
	private static final byte TODO_SAVE_DIR   = 0x06;

	/**
	 * CONFIRM gives the dialog only a right button; CHOISE gives it both a left and a right
	 * button.
	 */
	public static final byte TIP_TYPE_CONFIRM = 0x01;
	public static final byte TIP_TYPE_CHOISE  = 0x02;
	
	/**
	 * LIFO of LastView snapshots. Both viewGoBack overloads pop from the end, and exit clears it
	 * so the next show starts again at the roots.
	 */
	private Vector lastViewStack = new Vector();
	/**
	 * Created lazily on first use and then shared by every FileExplorer.
	 */
	public static DownloadListScene downloadList;
	
	private PlayerScene playerScene;
	
	/**输入框*/
	private TextBox inputBox;
	
	/**
	 * Text shown when input began, possibly truncated; commandAction skips the rename or create
	 * when the entry equals it.
	 */
	private String oldName;
	
	private Command cmd_OK;
	private Command cmd_BACK;
	
	/**
	 * Root form. It holds title, foot and at most one of navigator or drivForm, because myAddItem
	 * removes both before adding one.
	 */
	private FormView explorer;
	public Scene preScene;
	
	/**
	 * One tab per listed folder. Each tab is a FormView whose data is the folder and whose only
	 * item is a ListView of ListItems carrying File data.
	 */
	private TabView navigator;
	private ListView drivSelector;
	private FormView drivForm;
	private TextView drivHint;
	
	private TitleView title;
	private FormView foot;
	
	ButtonView option;
	ButtonView cmd_confirm;
	ButtonView cmd_downloadList;
	ButtonView cmd_selectSaveDir;
	ButtonView cmd_back;
	ButtonView cmd_exit;
	ButtonView cmd_exit_right;
	
	private Image img_dir;
	private Image img_photo;
	private Image img_file;
	private Image img_video;
	
	/**
	 * One of the STATE_* values. It is restored from each popped LastView and decides how
	 * refreshExplorer and createNavigator behave.
	 */
	private byte state ;
	
	
	public static final byte   STATE_FILE_EXPLORER = 0x00;
	public static final byte   STATE_FILE_PASTE    = 0x01;
	public static final byte   STATE_DOWNLOAD_DIR  = 0x02;
	
	/**
	 * Values passed to makeOptions to choose the soft-key layout.
	 */
	private final byte OPTION_NAVIGATOR     = 0x01;
	private final byte OPTION_LIST_VIEWER   = 0x03;
	
	private final byte OPTION_SELECTOR      = 0x04;
	private final byte OPTION_SELECTOR_PRE  = 0x05;
	
	private final byte OPTION_ONLY_EXIT     = 0x06;
	private final byte OPTION_DOWNLOAD_DIR  = 0x07;
	
	/**
	 * Spinner overlay created by startProgress; setResult also removes it and resets the field to
	 * null.
	 */
	Progress progress;
	
	//保存命令
	ButtonView oldRight;
	/**
	 * Soft buttons saved by startProgress and put back by stopProgress.
	 */
	ButtonView oldLeft;
	
	/**
	 * ViewManager must already hold views named title, foot, exit and optionMenu, because
	 * createSubView copies or reads each of them without a null check.
	 */
	public FileExplorer() {
		
		//构造输入
		inputBox = new TextBox("请输入名字：",null,MAX_FILE_NAME_LENGTH,0);
		
		// Both commands are delivered to commandAction because this object is the box's listener.
		// The constraint 0 passed to the TextBox is TextField.ANY.
		cmd_OK = new Command("确定",Command.OK,0);
		cmd_BACK = new Command("返回",Command.BACK,1);
		
		inputBox.addCommand(cmd_OK);
		inputBox.addCommand(cmd_BACK);
		
		inputBox.setCommandListener(this);
		
		img_dir = Tools.createImage("/file_dir.png");
		img_file = Tools.createImage("/file_file.png");
		img_photo = Tools.createImage("/file_photo.png");
		img_video = Tools.createImage("/file_video.png");
		
		createSubView();
	}
	
	//转向输入
	public void gotoInput(String str){
		// The name as shown is kept so commandAction can tell whether the user changed it.
		oldName = str;
		// TextBox.setString rejects text longer than the box's maximum size, so a 70-character
		// name is cut to 64. oldName follows the cut so an untouched entry still compares equal.
		if(str!=null && str.length()>MAX_FILE_NAME_LENGTH){
			str = str.substring(0, MAX_FILE_NAME_LENGTH);
			oldName = str;
		}
		inputBox.setString(str);
		WonHot.show(inputBox);
	}
	
	
	/**创建首页面*/
	public void createSubView(){
		// All geometry is fixed to a 240x320 display.
		explorer = new FormView();
		explorer.setId("explorer");
		explorer.setX(0);
		explorer.setY(0);
		explorer.setWidth(240);
		explorer.setHeight(320);
		
		// The title, footer and right-hand buttons are produced by copytoView from registered
		// templates and then given their own labels and bind keys.
		TitleView tv = (TitleView) ViewManager.getViewByName("title");
		title = new TitleView();
		title = (TitleView) tv.copytoView(title);
		title.setLabel(TITLE_EXPLORER);
		
		//创建下部分View
		FormView form = (FormView) ViewManager.getViewByName("foot");
		foot = new FormView();
		foot = (FormView) form.copytoView(foot);
		foot.isPointeMe=false;
		
		//创建右键
		ButtonView temp = (ButtonView) ViewManager.getViewByName("exit");
		cmd_back = new ButtonView();
		cmd_back = (ButtonView) temp.copytoView(cmd_back);
		cmd_back.setBindKey("RIGHT");
		cmd_back.setLabel("返  回");
		
		// Same template as cmd_back but labelled for exit; makeOptions installs it where there is
		// nowhere left to go back to.
		cmd_exit_right = new ButtonView();
		cmd_exit_right = (ButtonView) temp.copytoView(cmd_exit_right);
		cmd_exit_right.setLabel("退  出");
		cmd_exit_right.setBindKey("RIGHT");
		
		//初始化窗口
		explorer.addItem(title);
		explorer.addItem(foot);
		explorer.setScene(this);
		
		/**构造导航条*/
		navigator = new TabView();
		navigator.setId("navigator");
		navigator.setX(0);
		navigator.setY(title.getHeight());
		navigator.setWidth(240);
		// Fills the space between title and footer. For example, a title of 30 and a footer of 30
		// leave 320-30-30=260.
		navigator.setHeight(320-foot.getHeight()-title.getHeight());
		navigator.setImg("bg");
		navigator.setImgType("CENTER");
		navigator.setFocus(true);
		
		/**创建选择存储区界面*/
		drivForm = new FormView();
		drivForm.setId("drivForm");
		drivForm.setX(navigator.getX());
		drivForm.setY(navigator.getY());
		drivForm.setWidth(navigator.getWidth());
		drivForm.setHeight(navigator.getHeight());	
		drivForm.setPassableKey(true);
		drivForm.setFillBG(false);
		drivForm.setFocus(true);
		drivForm.setImg("bg");
		
		drivHint = new TextView();
		drivHint.setX(drivForm.getX()+10);
		drivHint.setY(drivForm.getY()+10);
		drivHint.setWidth(drivForm.getWidth()-20);
		// Tall enough for two lines of the UI font.
		drivHint.setHeight(Res.UIFONT.getHeight()*2);
		drivHint.setFillBG(false);
		drivHint.setText("请选择一个位置：");
		
		drivSelector = new ListView();
		drivSelector.setId("drivSelector");
		drivSelector.setX(drivForm.getX());
		drivSelector.setY(drivHint.getY()+drivHint.getHeight());
		drivSelector.setWidth(drivForm.getWidth());
		// Y here is absolute, so the height is the navigator height minus that Y. For example,
		// navigator y 30, hint y 40 and font 16 give selector y 72 and height 260-72=188.
		drivSelector.setHeight(navigator.getHeight()-drivSelector.getY());
		drivSelector.setListMode(ListView.LISTMODE_UP_DOWN);
		drivSelector.setImgType("CENTER");
		drivSelector.setFillBG(false);
		drivSelector.setFontColor(0xffffff);
		drivSelector.setFocus(true);
		
		drivForm.addItem(drivHint);
		drivForm.addItem(drivSelector);
		
		drivForm.setCurrentSub(drivSelector);
		
		
		/**构造选项条*/
		temp = (ButtonView) ViewManager.getViewByName("optionMenu");
		
		// Built property by property from the optionMenu template. Its popup items are cleared and
		// refilled by makeOptions on every mode change.
		option = new ButtonView();
		option.setX(temp.getX());
		option.setY(temp.getY());
		option.setWidth(temp.getWidth());
		option.setHeight(temp.getHeight());
		option.setBindKey(temp.getBindKey());
		option.setLabel(temp.getLabel());
		option.setButtonType(temp.getButtonType());
		option.setFillBG(temp.getFillBG());
		option.setFontColor(temp.getFontColor());
		
		/**构建确认按钮*/
		cmd_confirm = new ButtonView();
		cmd_confirm.setWidth(110);
		cmd_confirm.setButtonType(ButtonView.BUTTONTYPE_ITEM);
		cmd_confirm.setImg("bot_line");
		cmd_confirm.setImgType("EXTEND");
		cmd_confirm.setLabel("保  存");
		cmd_confirm.setId("confirm");
		
		/**构建下载管理*/
		cmd_downloadList = new ButtonView();
		cmd_downloadList.setWidth(110);
		cmd_downloadList.setButtonType(ButtonView.BUTTONTYPE_ITEM);
		cmd_downloadList.setImg("bot_line");
		cmd_downloadList.setImgType("EXTEND");
		cmd_downloadList.setLabel("下载管理");	
		cmd_downloadList.setId("downloadList");
		
		/**构建选择下载目录*/
		cmd_selectSaveDir = new ButtonView();
		cmd_selectSaveDir.setWidth(110);
		cmd_selectSaveDir.setButtonType(ButtonView.BUTTONTYPE_ITEM);
		cmd_selectSaveDir.setImg("bot_line");
		cmd_selectSaveDir.setImgType("EXTEND");
		cmd_selectSaveDir.setLabel("更改下载目录");
		cmd_selectSaveDir.setId("selectSaveDir");
		
		/**构建退出按钮*/
		cmd_exit = new ButtonView();
		cmd_exit.setWidth(110);
		cmd_exit.setButtonType(ButtonView.BUTTONTYPE_ITEM);
		cmd_exit.setImg("bot_line");
		cmd_exit.setImgType("EXTEND");
		cmd_exit.setLabel("退  出");
		cmd_exit.setId("exit");
	}
	public void open() {
	}
	
	/**
	 * Rebuilds the drive list from FileManager.getRoot(false) and switches the screen to drivForm
	 * in the given mode. Any open dialog is dropped first.
	 */
	public void openSelector(byte b){
		cleanTips();
		state = b;
		
		drivSelector.items.removeAllElements();
		
		File[] roots = FileManager.getRoot(false);
		if(roots != null){
			
			// Holds the free space per root; a root whose getAvailable throws is recorded as 0.
			long[] size = new long[roots.length];
			for(int i=0;i<size.length;i++){
				
				try{
					size[i] = FileManager.getAvailable(roots[i]);
				}catch(Exception e){
					size[i] = 0L;
				}
				
				ListItem item = new ListItem();
				item.setLabel(roots[i].getDisplayName());
				String sizeString = FileManager.changeSizeToString(size[i]);
				// A null size string marks the root as unavailable; otherwise the item shows the
				// free space.
				if(sizeString != null){
					item.setDeskCribe("可用空间："+sizeString);
				}else{
					item.setDeskCribe("不可用");
				}
				
				// The root File is stored on the item, and ActionKeyReleased later reads it back
				// from the event source.
				item.setData(roots[i]);
				item.setIcon(img_dir);
				
				drivSelector.addItem(item);
			}
		}
		
		myAddItem(drivForm);
		
		makeOptions(OPTION_SELECTOR_PRE);
	}
	
	/**
	 * Always empties the option popup first. OPTION_SELECTOR and OPTION_SELECTOR_PRE produce the
	 * same layout. Any other value leaves the previous soft buttons in place but with an empty
	 * popup.
	 */
	private void makeOptions(int optionType){
		option.items.removeAllElements();
		
		if(optionType == OPTION_NAVIGATOR){
			option.addItem(cmd_selectSaveDir);
			option.addItem(cmd_downloadList);
			explorer.setRightButton(cmd_exit_right);
			explorer.setLeftButton(option);
		}else if(optionType == OPTION_LIST_VIEWER){
			option.addItem(cmd_exit);
			option.addItem(cmd_selectSaveDir);
			option.addItem(cmd_downloadList);
			
			explorer.setLeftButton(option);
			explorer.setRightButton(cmd_back);
		}else if(optionType == OPTION_SELECTOR){
			explorer.setLeftButton(null);
			explorer.setRightButton(cmd_back);
		}else if(optionType == OPTION_DOWNLOAD_DIR){
			option.addItem(cmd_exit);
			option.addItem(cmd_confirm);
			explorer.setLeftButton(option);
			explorer.setRightButton(cmd_back);
		}else if(optionType == OPTION_SELECTOR_PRE){
			explorer.setLeftButton(null);
			explorer.setRightButton(cmd_back);
		}else if(optionType == OPTION_ONLY_EXIT){
			explorer.setLeftButton(null);
			explorer.setRightButton(cmd_exit_right);
		}
	}
	
	/**
	 * viewGoBack(true) pops the newest snapshot if there is one, so returning from PlayerScene or
	 * DownloadListScene restores the folder and cursor pushed before leaving. With an empty
	 * history it builds the root view.
	 */
	public void show() {
		viewGoBack(true);
		// The current position starts at x=240 with target x=0, so popout slides the form in from
		// the right while the ThreadManager task animates it.
		explorer.setCurrentX(240);
		explorer.setCurrentY(0);
		explorer.setX(0);
		explorer.setY(0);
		explorer.popout();
		
		ThreadManager.addTask(explorer);
		TheCanvas.setCurrentView(explorer);
		
		Request.function = this;
		
		// Without a save directory the user gets a one-button warning telling them how to set one.
		if(DownloadManager.saveDir==null){
			explorer.tips = createTips(explorer,"无法创建默认的下载文件保存目录，请按 '选项' 进入 '改下载目录' 进行手动设置",TIP_TYPE_CONFIRM);
		}
	}
	
	/**创建文件导航器*/
	public void createExplorer(){
		// Shows every root as a tab in browsing mode.
		state = STATE_FILE_EXPLORER;
		File[] roots = FileManager.getRoot(true);
		
		createNavigator(roots,FileManager.GETSUB_NOMAL);
	}
	
	/**
	 * Only null or a directory changes the screen; a plain file is ignored.
	 */
	private void refreshExplorer(File file){
		if(state == STATE_FILE_EXPLORER){
			// In browsing mode, null or a root (a folder with no father) rebuilds the whole root
			// view, and a deeper folder replaces all tabs with that single folder.
			if(file==null){
				createExplorer();
			}else if(file != null && file.isDir()){
				if(file.getFather()==null){
					createExplorer();
				}else{
					//只显示选中的文件夹
					createNavigator(new File[] {file}, FileManager.GETSUB_NOMAL);
				}
			}
		}else if(state == STATE_FILE_PASTE || state == STATE_DOWNLOAD_DIR){
			// In paste or download-directory mode, null returns to the drive selector, and a
			// folder is listed with its subfolders only.
			if(file == null){
				openSelector(state);
			}else if(file.isDir()){
				//只显示文件夹
				createNavigator(new File[]{file},FileManager.GETSUB_ONLY_DIR);
			}
		}
	}
	
	/**创建导航器*/
	private void createNavigator(File[] files,byte readType){
		// Every call discards all tabs and rebuilds them from files.
		navigator.removeAllTabItem();
		
		if(files != null && files.length>0){
			for(int i=0;i<files.length;i++){
				// The first file alone decides the soft buttons. In browsing mode, a root gets the
				// top-level menu and a subfolder gets the menu with back.
				if(i==0){
					if(state == STATE_FILE_EXPLORER){
						if(files[i].getFather()==null){
							makeOptions(OPTION_NAVIGATOR);
						}else{
							makeOptions(OPTION_LIST_VIEWER);
						}
						
					}else if(state == STATE_FILE_PASTE){
						if(files[i] == null){
							makeOptions(OPTION_SELECTOR_PRE);
						}else{
							makeOptions(OPTION_SELECTOR);
						}
					}else if(state == STATE_DOWNLOAD_DIR){
						if(files[i] == null){
							makeOptions(OPTION_SELECTOR_PRE);
						}else{
							makeOptions(OPTION_DOWNLOAD_DIR);
						}
					}
				}
				
				// The tab keeps its folder as data, which the FIRE handler uses when the selected
				// item carries no File.
				FormView listForm = new FormView();
				listForm.setId("listForm");
				listForm.setData(files[i]);
				
				navigator.addTabItem(files[i].getDisplayName(), listForm);
				navigator.setStartIndex(0);
				
				ListView fileList = new ListView();
				fileList.setId("fileList");
				fileList.setFillBG(false);
				fileList.setX(listForm.getX());
				fileList.setY(listForm.getY());
				fileList.setWidth(listForm.getWidth());
				fileList.setHeight(listForm.getHeight());
				fileList.setListMode(ListView.LISTMODE_UP_DOWN);
				fileList.setFocus(true);
				fileList.setFontColor(0xffffff);
				
				listForm.addItem(fileList);
				listForm.setCurrentSub(fileList);
				listForm.setPassableKey(true);
				listForm.setFillBG(false);
				listForm.setDrawBorder(true);
				
				File[] subFiles = FileManager.getSubFiles(files[i],readType);
				
				// Only a null result adds the empty-folder placeholder item, and that item has no
				// data. An empty array leaves the list with no items.
				if(subFiles != null){		
					for(int j=0;j<subFiles.length;j++){
						ListItem item = new ListItem();
						item.setLabel(subFiles[j].getDisplayName());
						item.setData(subFiles[j]);
						
						fileList.addItem(item);
						
						if(subFiles[j].isDir()){
							item.setIcon(img_dir);
						}else{
							item.setDscribePos(ListItem.POS_RIGHT);
							item.setDeskCribe(FileManager.changeSizeToString(subFiles[j].getFileSize()));
							
							String type = subFiles[j].getType();
							// A missing extension becomes " " so the extension comparisons simply
							// fail instead of dereferencing null.
							if(type==null){
								type = " ";
							}else{
								type = type.toLowerCase().trim();
							}
							
							// setImg starts false, so the video check always runs. Files it does
							// not match get the generic file icon.
							boolean setImg = false;
							if(!setImg){
								//vimgs
								for(int k=0;k<TYPE_VIDEO.length;k++){
									if(type.equals(TYPE_VIDEO[k])){
										item.setIcon(img_video);
										setImg = true;
									}
								}
							}
							
							//others
							if(!setImg){
								item.setIcon(img_file);
							}
						}
					}
				}else{
					
					ListItem item = new ListItem();
					item.setLabel("[文件夹为空]");
					fileList.addItem(item);
				}
				
				// Puts the cursor back on the first row of each rebuilt list.
				fileList.setCurrentIndex(0, 0);
				fileList.setFocus(true);
			}
		}else{
			// With no readable roots, a single placeholder tab is shown and the only soft button
			// left is exit.
			makeOptions(OPTION_ONLY_EXIT);
			
			FormView listForm = new FormView();
			listForm.setId("listForm");
			
			navigator.addTabItem("[空]", listForm);
			
			ListView fileList = new ListView();
			fileList.setId("fileList");
			fileList.setFillBG(false);
			fileList.setX(listForm.getX());
			fileList.setY(listForm.getY());
			fileList.setWidth(listForm.getWidth());
			fileList.setHeight(listForm.getHeight());
			fileList.setListMode(ListView.LISTMODE_UP_DOWN);
			fileList.setFocus(true);
			fileList.setFontColor(0xffffff);
			
			listForm.addItem(fileList);
			listForm.setCurrentSub(fileList);
			
			ListItem item = new ListItem();
			item.setLabel("没有可读磁盘");
			fileList.addItem(item);
		}
		// Replaces drivForm with the navigator on screen.
		myAddItem(navigator);
	}
	
	/**
	 * 必要时请提供不同的type
	 */
	public static Dialog createTips(View view,String txt,byte type){
		if(view.tips!=null){
			view.tips.clear();
			view.tips = null;
		}
		Dialog dialog = new Dialog();
		dialog.setVisible(true);
		dialog.setId("userinfotip");
		dialog.setLabel("   "+txt);
		// The dialog starts near the bottom-right corner and moves to the centre. Shift binds
		// looser than subtraction, so a width of 200 gives x=(240-200)>>1=20.
		dialog.setCurrentX(210);
		dialog.setCurrentY(290);
		dialog.setX(240-dialog.getWidth()>>1);
		dialog.setY(320-dialog.getHeight()>>1);
		
		dialog.setColor(0xffffff);
		// A throwaway View sized to the dialog title; the image it yields becomes the title image
		// and the view itself is dropped.
		View v = new View();
		v.setWidth(dialog.getWidth());
		v.setHeight(dialog.getTitleHeight());
		v.setImg("bot_line");
		v.setImgType(View.IMGFILLTYPE_EXTEND);
		
		Image img = v.getImg();
		
		dialog.setTitleImage(img);
		dialog.setFocus(true);
		
		// Any type other than these two leaves the dialog with no button text.
		if(type == TIP_TYPE_CHOISE){
			dialog.setLeftButtonStr("确定");
			dialog.setRightButtonStr("取消");
		}else if(type == TIP_TYPE_CONFIRM){
			dialog.setRightButtonStr("确定");
		}
		
		v = null;
		
		view.tips = dialog;
		dialog.popout();		
		
		return dialog;
	}
	
	/**
	 * Clears and drops the explorer's current dialog, if there is one.
	 */
	private void cleanTips(){
		if(explorer.tips!=null){
			explorer.tips.clear();
			explorer.tips = null;
		}
	}

	/**
	 * A null event is ignored.
	 */
	public void ActionKeyReleased(ViewEvent e) {
		if(e==null)return;
		// Any key release on a dialog closes it. Only the left soft key while a deletion is
		// pending first records the parent folder and starts the background delete; an exception
		// from either step is shown as a new one-button dialog.
		if(e.getView() instanceof Dialog) {
			try{
				if(todoType == TODO_DEL){
					if(e.getKeyCode()==ViewEvent.KEY_SOFT_LEFT){
						addLastView(todoFile.getFather(),
									navigator.getCurrentIndex(),
									navigator.getStartIndex(),
									((ListView)navigator.getCurrentSub().getCurrentSub()).getCurrentIndex(),
									((ListView)navigator.getCurrentSub().getCurrentSub()).getStartIndex(),
									state);
						caughtTimeAction(todoFile,null);
					}
				}
				cleanTips();
			}catch(Exception ex){
				cleanTips();
				if(ex.getMessage()==null){
					explorer.tips = createTips(explorer,ex.toString(),TIP_TYPE_CONFIRM);
				}else{
					explorer.tips = createTips(explorer,ex.getMessage(),TIP_TYPE_CONFIRM);
				}
			}
			return;
		}else{
			// The right soft key first only closes an open option popup. Otherwise it either exits
			// or steps back one snapshot, and the back step happens only while navigator or
			// drivForm is on screen.
			if(e.getKeyCode()==ViewEvent.KEY_SOFT_RIGHT){	//右键
				if(option.isPopup()){
					option.popin();
					return;
				}
				if(e.getSource() instanceof ButtonView){
					if(e.getSource() == cmd_exit_right){
						exit();
					}else if(e.getSource() == cmd_back){
						if(explorer.getCurrentSub() == navigator){	
							viewGoBack(false);
						}else if(explorer.getCurrentSub() == drivForm){
							viewGoBack(false);
						}
					}
				}
				return;
			}else if(e.getKeyCode()==ViewEvent.KEY_FIRE){
				// A ButtonView source means a popup entry was chosen. The handler needs a current
				// tab, a current list and a current item before it acts.
				if(e.getSource() instanceof ButtonView){
					//按钮事件
					if(navigator.getCurrentSub()!=null){	//ListView
						FormView form = (FormView) navigator.getCurrentSub();
						if(form.getCurrentSub()!=null){	//List
							ListView list = (ListView) form.getCurrentSub();			
							if(list.getCurrentSub()!=null){	//ListItem
								ListItem sub = (ListItem) list.getCurrentSub();
								File file = (File) sub.getData();
								ButtonView select = (ButtonView) e.getSource();
								
								try{
									if(select == cmd_downloadList){
										// The download list is shown first, then a snapshot is
										// pushed so that show() on return reopens this folder at
										// the same cursor.
										if(downloadList == null){
											downloadList = new DownloadListScene();
										}
										downloadList.preScene = this;
										downloadList.show();
										
										addLastView((File)form.getData(),
													navigator.getCurrentIndex(),
													navigator.getStartIndex(),
													((ListView)navigator.getCurrentSub().getCurrentSub()).getCurrentIndex(),
													((ListView)navigator.getCurrentSub().getCurrentSub()).getStartIndex(),
													state);
										
										return;
									}else if(select == cmd_exit){
										exit();
										return;
									}
									// A selected item lies inside the folder on screen, so its
									// father is that folder. The data-less placeholder in an empty
									// folder falls back to the tab's folder data instead.
									if(file != null){
										if(select == cmd_selectSaveDir){
											addLastView(file.getFather(),
														navigator.getCurrentIndex(),
														navigator.getStartIndex(),
														((ListView)navigator.getCurrentSub().getCurrentSub()).getCurrentIndex(),
														((ListView)navigator.getCurrentSub().getCurrentSub()).getStartIndex(),
														state);
											
											// Remembers where browsing was and switches to the
											// drive selector in download-directory mode. The
											// snapshot pushed just before lets back return here.
											todoFile = file.getFather();
											todoType = TODO_SAVE_DIR;
											
											openSelector(STATE_DOWNLOAD_DIR);
										}else if(select == cmd_confirm){
											saveDownloadUrl(todoFile,file.getFather());
										}
									}else{
										file = (File) navigator.getCurrentSub().getData();
										if(select == cmd_selectSaveDir){
											addLastView(file,
														navigator.getCurrentIndex(),
														navigator.getStartIndex(),
														((ListView)navigator.getCurrentSub().getCurrentSub()).getCurrentIndex(),
														((ListView)navigator.getCurrentSub().getCurrentSub()).getStartIndex(),
														state);
											
											todoFile = file;
											todoType = TODO_SAVE_DIR;
											
											openSelector(STATE_DOWNLOAD_DIR);
										}else if(select == cmd_confirm){
											saveDownloadUrl(todoFile,file);
										}
									}
								}catch(Exception ex){
									ex.printStackTrace();
									if(ex.getMessage()==null){
										explorer.tips = createTips(explorer,ex.toString(),TIP_TYPE_CONFIRM);
									}else{
										explorer.tips = createTips(explorer,ex.getMessage(),TIP_TYPE_CONFIRM);
									}
								}
								
							}
						}
					}
				}else{
					//列表事件
					if(explorer.getCurrentSub() == navigator){
						if(navigator.getCurrentSub()!=null){	//ListView
							FormView form = (FormView) navigator.getCurrentSub();
							if(form.getCurrentSub()!=null){
								if(e.getSource()!=null && e.getSource() instanceof File){
									File file = (File) e.getSource();
									
									// Opening a folder pushes a snapshot of its parent, so back
									// reopens the parent view with the same tab and cursor.
									if(file.isDir()){
										//文件夹
										addLastView(file.getFather(),
													navigator.getCurrentIndex(),
													navigator.getStartIndex(),
													((ListView)navigator.getCurrentSub().getCurrentSub()).getCurrentIndex(),
													((ListView)navigator.getCurrentSub().getCurrentSub()).getStartIndex(),
													state);
										
										refreshExplorer(file);
									}else{
										//文件列表
										String type = file.getType();
										if(type==null){
											type = " ";
										}else{
											type = type.toLowerCase().trim();
										}
										
										boolean setImg = false;
										
										if(!setImg){
											//vimgs
											for(int k=0;k<TYPE_VIDEO.length;k++){
												if(type.equals(TYPE_VIDEO[k])){
													setImg = true;
													break;
												}
											}
										}
										// Only files whose extension is in TYPE_VIDEO react. They
										// open in a new PlayerScene as a non-live node whose play
										// URL is the file locator; any other file does nothing.
										if(setImg){
											//打开文件
											addLastView(file.getFather(),
														navigator.getCurrentIndex(),
														navigator.getStartIndex(),
														((ListView)navigator.getCurrentSub().getCurrentSub()).getCurrentIndex(),
														((ListView)navigator.getCurrentSub().getCurrentSub()).getStartIndex(),
														state);
											
											playerScene = new PlayerScene();
											playerScene.preScene = this;
											
											Node node = new Node();
											node.name = file.getDisplayName();
											node.isLive = false;
											node.playUrl = file.getLocator();
											
											playerScene.setNode(node);
											playerScene.show();
										}
										return;
									}
								}	
							}
						}
					}else if(explorer.getCurrentSub() == drivForm){
						//选择磁盘
						if(drivForm.getCurrentSub()!=null){
							if(e.getSource()!=null && e.getSource() instanceof File){
								File file = (File) e.getSource();
								if(file.isDir()){
									addLastView(file.getFather(),
											navigator.getCurrentIndex(),
											navigator.getStartIndex(),
											((ListView)drivForm.getCurrentSub()).getCurrentIndex(),
											((ListView)drivForm.getCurrentSub()).getStartIndex(),
										 state);
									
									refreshExplorer(file);
								}
							}
						}
					}
				}
			}
		}
	}

	public void ActionkeyPressed(ViewEvent event) {
				
	}

	public void close() {
	
	}

	/**
	 * Unblocks keys and removes any progress overlay. The result value itself is not used.
	 */
	public void setResult(Object result) {
		explorer.setPassableKey(true);
		
		if(progress!=null){
			progress.stop();
			explorer.removeItem(progress);
			progress.clear();
			progress = null;
		}
		
		if(result==null){
			return;
		}
	}

	public void setStatus(String status) {
			
	}
	
	//时间处理
	public void startProgress(){
		// Blocks navigator input and hides both soft buttons while work runs. The spinner is
		// 140x80 at x=50, y=320-80-30=210.
		navigator.setPassableKey(false);	//阻塞下级
		
		progress = new Progress();
		progress.setLabel("请稍候..");
		
		progress.setX(50);
		progress.setWidth(140);
		progress.setHeight(80);
		progress.setY(320-progress.getHeight()-30);
		
		Image img_loading1 = (Image) Res.imageTable.get("loading1");
		Image img_loading2 = (Image) Res.imageTable.get("loading2");
		
		Image[] img = Until.RollImage(img_loading1, img_loading2);

		progress.setProgerssImg(img);
		progress.setProgType(Progress.PROGERESSTYPE_CRICLE);
		
		progress.setFontColor(0x000000);
		
		ThreadManager.addTask(progress);
		
		// The contains check keeps the overlay from being added twice.
		if(!explorer.items.contains(progress)){
			explorer.addItem(progress);
		}
		
		oldRight = explorer.getRightButton();
		oldLeft = explorer.getLeftButton();
		
		explorer.setRightButton(null);
		explorer.setLeftButton(null);
	}
	
	/**
	 * Restores the soft buttons and the navigator input that startProgress took away.
	 */
	private void stopProgress(){
		if(progress!=null){
			progress.stop();
			explorer.removeItem(progress);
			progress.clear();
		}
		
		explorer.setRightButton(oldRight);
		explorer.setLeftButton(oldLeft);
		navigator.setPassableKey(true);
	}
	

	/**
	 * Exposes the mode byte; setType changes it without rebuilding the screen.
	 */
	public byte getType() {
		return state;
	}


	public void setType(byte type) {
		state = type;
	}


	public Object[] getParameters() {
		return null;
	}
	
	/**退出返回上一层*/
	private void exit(){
		if(preScene==null)return;
		
		lastViewStack.removeAllElements();
		
		if(explorer.tips!=null){
			explorer.tips=null;
		}
		preScene.show();
		TheCanvas.lastView = null;
		
		// Only a return to MainMenuScene animates the form sliding out to the right, from x=0 to
		// x=240.
		if(preScene instanceof MainMenuScene){
			explorer.setCurrentX(0);
			explorer.setCurrentY(0);
			explorer.setX(240);
			explorer.setY(0);
			
			explorer.popin();
			
			ThreadManager.addTask(explorer);
		}
	}
	
	/**
	 * Runs the pending copy, move or delete on a new thread while the progress overlay blocks
	 * input. It then restores the newest browsing-mode snapshot through
	 * viewGoBack(STATE_FILE_EXPLORER).
	 */
	private void caughtTimeAction(final File src,final File dest){
		startProgress();
		new Thread(new Runnable(){
			public void run() {
				try{
					if(todoType == TODO_COPY){
						FileManager.copyFile(src,dest);
					}else if(todoType == TODO_MOVE){
						FileManager.moveFile(todoFile,dest);
					}else if(todoType == TODO_DEL){
						todoType = TODO_NONE;
						FileManager.delFile(src);
					}
					viewGoBack(STATE_FILE_EXPLORER);
				}catch(Exception ex){
					viewGoBack(STATE_FILE_EXPLORER);
					stopProgress();
					if(ex.getMessage()==null){
						explorer.tips = createTips(explorer,ex.toString(),TIP_TYPE_CONFIRM);
					}else{
						explorer.tips = createTips(explorer,ex.getMessage(),TIP_TYPE_CONFIRM);
					}
				}
				stopProgress();
			}}).start();
	}
	
	/**
	 * Makes v the only one of navigator and drivForm on the form, and the focused sub-view.
	 */
	private void myAddItem(View v){
		explorer.removeItem(navigator);
		explorer.removeItem(drivForm);
		
		if(!explorer.items.contains(v)){
			explorer.addItem(v);
		}
		explorer.setCurrentSub(v);
	}
	
	/**
	 * An empty entry does nothing and leaves the box on screen. A non-empty entry that differs
	 * from oldName renames or creates, and an unchanged one goes straight back.
	 */
	public void commandAction(Command cmd, Displayable d) {
		if(cmd==cmd_OK){
			String s = inputBox.getString();
			
			if(s!=null && s.length()>0){
				try {
					if(oldName == null || !oldName.equals(s)){	
						//不为空，非第一时刻。
						if(todoType==TODO_RENAME){
							// Rename re-appends the original extension to plain files, so entering
							// "clip" for "a.mp4" yields "clip.mp4".
							if(!todoFile.isDir() && todoFile.getType()!=null){
								s = s + "." + todoFile.getType();
							}
							FileManager.rename(todoFile, s);
						}else if(todoType == TODO_NEWNAME){
							todoType = todoPreType;
							FileManager.makeDir(todoNewFile, s);
						}
					} 
					
					// Reached only when the name operation did not throw; a failure shows an alert
					// and the input box stays open.
					goBackFromInput();
				} catch (Exception e) {
					e.printStackTrace();
					showAlert(e.getMessage());
				}
			}
		}else if(cmd==cmd_BACK){
			goBackFromInput();		
		}
	}
	
	
	//返回
	public void goBackFromInput(){
		// Pops one history step, then returns the display to the full-screen main canvas.
		viewGoBack(false);
		WonHot.show(WonHot.mainScreen);
		((Canvas)WonHot.mainScreen).setFullScreenMode(true);
	}
	
	//提示
	private void showAlert(String message){
		// The alert stays until dismissed, and the display then returns to inputBox, the second
		// argument of setCurrent.
		Alert alert = new Alert("提示：",message,null,AlertType.CONFIRMATION);
		alert.addCommand(Alert.DISMISS_COMMAND);
		alert.setTimeout(Alert.FOREVER);
		WonHot.display.setCurrent(alert,inputBox);
	}
	
	/**保存下载目录到本地文件*/
	private void saveDownloadUrl(File src,File dest){
		// The chosen folder's locator becomes the download directory, with a temp subfolder
		// created first if it is missing.
		String url = dest.getLocator();
		String tempUrl = url + "temp/";
		
		try{
			if(!FileManager.isExist(tempUrl)){
				FileManager.makeDir(url, "temp");
			}
			
			// The same URL is stored in FileManager, in DownloadManager and in the user record,
			// and the user record is then persisted.
			FileManager.defaultStoreURL = url;
			DownloadManager.saveDir = url;
			
			UserInfo.iUserInfo.saveDirectoryUrl = url;
			UserInfo.saveRecord(UserInfo.iUserInfo);
			
			// Drops the drive-selector snapshots and returns to the newest browsing-mode view.
			viewGoBack(STATE_FILE_EXPLORER);
		}catch(Exception ex){
			// Any exception keeps the selector open and shows the hint to choose another folder.
			explorer.tips = createTips(explorer,"您选择的目录可能是系统盘的根目录，无法在该目录下创建文件或者文件夹，请重新选择",TIP_TYPE_CONFIRM);
		}
	}
	
	/**
	 * 加入历史记录
	 * @param file
	 * @param navigatorIndex
	 * @param navigatorStateIndex
	 * @param listCurrentId
	 * @param listStartId
	 * @param state
	 */
	private void addLastView(File file,int navigatorIndex,int navigatorStateIndex,int listCurrentId,int listStartId,byte state){
		// Appends to the end of the stack; the viewGoBack overloads pop from that same end.
		lastViewStack.addElement(new LastView(file, navigatorIndex, navigatorStateIndex, listCurrentId,listStartId,state));
	}
	
	/**
	 * 回滚历史记录
	 */
	private void viewGoBack(boolean init){
		// Pops the newest snapshot, restores its mode and rebuilds the screen, then moves the tab
		// and cursor back. A negative tab index skips the tab restore.
		if(lastViewStack.size()>0){
			LastView lastView = (LastView) lastViewStack.elementAt(lastViewStack.size()-1);
			lastViewStack.removeElementAt(lastViewStack.size()-1);
			
			//恢复路径
			state = lastView.state;
			refreshExplorer(lastView.file);
			
			//恢复光标
			if(lastView.navigatorIndex > -1){
				navigator.setCurrentItem(lastView.navigatorIndex);
				navigator.setStartIndex(lastView.navigatorStateIndex);
			}
			
			((ListView)navigator.getCurrentSub().getCurrentSub()).
				setCurrentIndex(lastView.listCurrentID, lastView.listStartID);
			
			((ListView)drivForm.getCurrentSub()).
			setCurrentIndex(lastView.listCurrentID, lastView.listStartID);
		}else{
			// With no history, init builds the root view, and a back action instead leaves the
			// scene.
			if(init){
				createExplorer();
			}else{
				//没有再退出栈
				exit();
			}
		}
	}
	
	//返回某个类型
	private void viewGoBack(byte gotoState){
		// Pops from the top until it reaches a snapshot in gotoState, removing that one too, and
		// restores it. For a stack of [EXPLORER A, DOWNLOAD_DIR root], both entries are removed
		// and A is shown.
		boolean hasInStack = false;
		for(int i=lastViewStack.size()-1;i>-1;i--){
			LastView lastView = (LastView) lastViewStack.elementAt(i);
			// i starts at the last index and each pass removes the last element, so the entry read
			// and the entry removed are the same.
			lastViewStack.removeElementAt(lastViewStack.size()-1);
		
			if(lastView.state==gotoState){
				hasInStack = true;
			}else{
				continue;
			}
			
			//恢复路径
			state = lastView.state;
			refreshExplorer(lastView.file);
			
			//恢复光标
			if(lastView.navigatorIndex > -1){
				navigator.setCurrentItem(lastView.navigatorIndex);
				navigator.setStartIndex(lastView.navigatorStateIndex);
			}
			
			((ListView)navigator.getCurrentSub().getCurrentSub()).
				setCurrentIndex(lastView.listCurrentID, lastView.listStartID);
			
			((ListView)drivForm.getCurrentSub()).
			setCurrentIndex(lastView.listCurrentID, lastView.listStartID);
			
			break;
		}
		// If no snapshot matched, the stack is now empty and the scene exits.
		if(!hasInStack){
			//没有再退出栈
			exit();
		}
	}
	
	/**
	 * Snapshot of one screen: the folder to rebuild, the tab index and first-visible tab, the list
	 * cursor and first-visible row, and the mode.
	 */
	private class LastView{
		public byte state;
		public File file;
		public int navigatorIndex;
		public int navigatorStateIndex;
		public int listCurrentID;
		public int listStartID;
		
		LastView(File f,int ni,int nsi,int cid,int sid,byte s){
			file = f;
			navigatorIndex = ni;
			navigatorStateIndex = nsi;
			listCurrentID = cid;
			listStartID = sid;
			
			state = s;
		}
	}

	/**
	 * Pointer releases are handled exactly like key releases.
	 */
	public void ActionPointReleased(ViewEvent e) {
		ActionKeyReleased(e);
		
	}
	
}
