/*
 * Builds and runs a program search screen with a keyword input field, a search icon, a category
 * list filled from EpgService.epgMenu, and a result list that takes the category list's place when
 * a search returns entries. No search runs inside this class: searchKeyword and openContent store
 * a request in args, show a spinner, register this object as Navigator2.showListener and enqueue a
 * numbered task. getItems hands out args, and addItem receives the resulting MenuNode and routes
 * it. The state field ties onEvent's key handling to this cycle. show must run before the screen
 * is used, because it resets the form, the lists and state.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class ChannelSearchScene implements ScreenListener,DataCallback{
	/**
	 * Root container that owns every widget on this screen and reports its events to this object
	 * through setListener.
	 */
	private Container mainForm;  
	private ScrollingLabel titleBar;
	private Button searchButton;
	private Button backButton;
	private ListView resultList;
	/**
	 * A Container rather than a Button, used as a focusable search icon; onEvent and handleKey
	 * recognise it only by its id "confirm".
	 */
	private Container confirmButton;
	private Image searchIcon;    
	private TextInputItem inputField;
	/**
	 * Keyword last submitted from the search icon or the category list; paging reuses it, so
	 * turning a page ignores later edits to the input field.
	 */
	private String keyword = "";
	/**
	 * Category url of the last submitted search, empty for a search from the icon; paging reuses it.
	 */
	private String searchUrl = "";
	private Container footer;
	/**
	 * States 1 and 4 both mean a request is pending, and key -7 cancels them; state 3 is set only
	 * by openContent.
	 */
	private int state = 0; //0初始态 1搜索中 2有结果 3传递给下个view 4翻页中
	/**
	 * Request handed out by getItems; every searchKeyword or openContent call replaces it.
	 */
	private Object[] args = null;
	private ListView typeList;
	private Label typeLabel;
	/**
	 * Created anew for each request by showLoading; it is removed from mainForm when data arrives
	 * or the request is cancelled, and only returnTo clears the field.
	 */
	SpinnerView loadingIndicator;
	/**
	 * Hold the scene opened for a result; addItem points that scene's preScene back here.
	 */
	private ProgInfoScene contentLoader;
	private ChannelScene2 pageLoader;
	/**
	 * Screen shown when -7 arrives with no pending request or opened item to undo; if it is a
	 * HomeCanvas, this form is also popped from Cache and moved off screen.
	 */
	public ScreenListener preScene;
	/**
	 * 构造函数 构造页面。。。
	 */
	public ChannelSearchScene() {
		super();   
		//加载配置资源。。。
		
		ScrollingLabel topLabel = (ScrollingLabel) Registry.get("title");
        Container navigator = (Container) Registry.get("foot");
        
        mainForm = new Container();
        mainForm.setX(0);
        mainForm.setY(0);
        mainForm.setWidth(Config.screenWidth);
        mainForm.setHeight(Config.screenHeight);
        mainForm.setBackground("bg");
        mainForm.setAlign("CENTER");
        
        //设置页面的标题
        titleBar = new ScrollingLabel();
        // configure is called on the new widget and its return value replaces it; the title text
        // is then set on the registry template topLabel, not on titleBar.
        titleBar = (ScrollingLabel) topLabel.configure(titleBar);
        topLabel.setText("搜索节目");

		footer = new Container();
		footer = (Container) navigator.configure(footer);
		footer.setEnabled(true);
		footer.locked = false;

		// Takes the size and vertical position of the "optionMenu" button; it stays hidden except
		// while results are shown, when key -6 restarts the search.
		Button center = (Button) Registry.get("optionMenu");
		searchButton = new Button();
		searchButton.setX(0);
		searchButton.setY(center.getY());
		searchButton.setWidth(center.getWidth());
		searchButton.setHeight(center.getHeight());
		searchButton.setVisible(false);
		searchButton.setMode(0);
		searchButton.setText("重  搜");
		searchButton.setEnabled(false);
		searchButton.setColor(16777215); 
		mainForm.addButton(searchButton);
        //设置右键首先为“返回”操作，当程序跳转到其他页面时，再设置右键：
        Button right = (Button)Registry.get("quit");
		backButton = new Button();
		backButton.setX(right.getX());
		backButton.setY(right.getY());
		backButton.setWidth(right.getWidth());
		backButton.setHeight(right.getHeight());
		backButton.setVisible(true);
		backButton.setMode(1);
		backButton.setText("返  回");
		backButton.setEnabled(false);
		backButton.setColor(16777215); 
		// show, returnTo and addItem set this button's text back to "返  回", and showLoading
		// switches it to "取  消" while a request runs.
		mainForm.setLeftButton(backButton);
        //主页面的输入框： 
        int h = titleBar.getY() + titleBar.getHeight() + 10;
        inputField = new TextInputItem(20);
        inputField.setId("input");
        inputField.setX(5);
        inputField.setY(h);
        inputField.setWidth(200);
        inputField.setHeight(24);
        inputField.setFrameColor(0x000000);
        inputField.setTextColor(0x00ffffff);  
        //搜索按钮
        confirmButton = new Container();
        confirmButton.setId("confirm");
        // The icon container is sized from the loaded image, so its width and height follow
        // whatever /tosearch.png measures.
        searchIcon = Tools.createImage("/tosearch.png");
        confirmButton.setIcon(searchIcon);
        confirmButton.setAlign("CENTER");
        confirmButton.setWidth(confirmButton.getImage().getWidth());
        confirmButton.setHeight(confirmButton.getImage().getHeight());
        confirmButton.setX(5);
        confirmButton.setY(inputField.getY() + inputField.getHeight() + 5);
        confirmButton.setFocused(true);
        //搜索结果列表。
        resultList = new ListView();
        resultList.setId("list");
        resultList.setX(3);
        // resultList and typeLabel start at the same Y, directly below the search icon; only
        // visibility decides which one shows. For example, with y 100 and a footer 30 high, the
        // height is 320 - 100 - 30 - 2 = 188.
        resultList.setY(confirmButton.getY() + confirmButton.getHeight() + 8);
        resultList.setWidth(Config.screenWidth-3);
        resultList.setHeight(Config.screenHeight - resultList.getY() - footer.getHeight()-2);    
        resultList.setStyle(ListView.STYLE_LIST);
        resultList.setEnabled(false);

        
        //设置mainForm的监听函数，用于接受相关的事件。。
        mainForm.setListener(this);
        
        //将各组件添加进mainForm 
        mainForm.add(titleBar);
        mainForm.add(footer);
        mainForm.add(inputField);
        mainForm.add(confirmButton);
        mainForm.add(resultList);
        inputField.setHighlighted(true);
        // Focus starts on the input field. Focus is tracked only by comparing ids, so "input",
        // "confirm", "typesearch" and "list" must stay distinct.
        mainForm.setFocusedWidget(inputField);
          
        typeLabel = new Label();
        typeLabel.setText("分类搜索：");
        typeLabel.setX(5);
        typeLabel.setY(confirmButton.getY() + confirmButton.getHeight() + 8);
        typeLabel.setWidth(50);
        typeLabel.setHeight(Config.smallFont.getHeight());
        typeLabel.setColor(0x00000000);
        mainForm.add(typeLabel);
        typeList = new ListView();
        typeList.setId("typesearch");
        mainForm.add(typeList);
        typeList.setX(3);
        typeList.setY(typeLabel.getY() + typeLabel.getHeight()+1);
        typeList.setHeight(Config.screenHeight - typeList.getY() - footer.getHeight()-2);
        typeList.setWidth(Config.screenWidth-3);
        typeList.setStyle(ListView.STYLE_LIST);
        typeList.setEnabled(false);
        typeList.setFocused(true);
    		
	}
	
	/**
	 * Clears and rebuilds the category list from the top-level children of EpgService.epgMenu, one
	 * IconItem per child with its MenuNode attached. onEvent later casts the selected item's data
	 * to MenuNode to read the category url. show calls this on every opening.
	 */
	public void loadTypeList() {
		typeList.items.removeAllElements();
		typeList.setMode((byte) 1);
		for (int i = 0; i < EpgService.epgMenu.getChildCount(); i++) {
			MenuNode node = EpgService.epgMenu.getChild(i);
			IconItem item = new IconItem();
			item.setTitle(node.name);
			item.setImageVisible(true);
			item.setIconVisible(false);
			item.setNode(node);
			item.setTextVisible(false);
			typeList.add(item);
		}
		typeList.setVisible(true);
	}
	
	/*
	 * 显示搜索结果
	 */
	public void showResults(MenuNode node){
		//query资源成功后
		if(node!=null&&node.getChildCount()>0){//有结果：
			typeList.setVisible(false);
			typeLabel.setVisible(false);
			resultList.items.removeAllElements();
			//获得查询的结果。
			
	        EpgService.fillProgramList(node, resultList);
			//将条目加入结果列表中
			//将 mainForm 的中的输入界面切换到结果列表界面:
			confirmButton.setHighlighted(false);
			inputField.setHighlighted(false);
	        resultList.setHighlighted(true);
	        resultList.selectedIndex = 0;
			mainForm.setFocusedWidget(resultList);
			mainForm.setAnimated(true);
			state =2;
			searchButton.setVisible(true);
			resultList.locked = true;	
		}
		
	}
	/*
	 * 显示搜索页面
	 */
	public void show() {
		if(loadingIndicator!=null){      
			loadingIndicator.stop();
			loadingIndicator.reset();
			mainForm.remove(loadingIndicator);
		}
		
		if(mainForm != null){
			mainForm.setAnimated(true);
			Navigator2.showListener = this;
			mainForm.setX(0);
			mainForm.setContentWidth(Config.screenWidth);
			mainForm.setContentHeight(0);
			mainForm.open();
			mainForm.setListener(this);
			backButton.setText("返  回");
			ViewRefresher.addView(mainForm);
			Cache.put(mainForm);
			searchButton.setVisible(false);
			if(resultList!=null){
				resultList.items.removeAllElements();
				resultList.setPageItem(null);
			}
			if(inputField!=null){
				inputField.setHighlighted(true);
				mainForm.setFocusedWidget(inputField);
			}
			state = 0;
			typeList.setVisible(true);
			typeLabel.setVisible(true);
			loadTypeList();
		}
		resultList.locked = false;
	}
	public void setState(int state){
		this.state = state;
	}
	/**
	 * Restores the form after a cancel or after coming back from an opened item, without touching
	 * list visibility, which the caller sets. Clearing loadingIndicator makes later cleanups skip
	 * spinner removal.
	 */
	public void returnTo(int state){
		setState(state);

		mainForm.setAnimated(true);
		if (loadingIndicator != null) {
			loadingIndicator.stop();
			loadingIndicator.reset();
			mainForm.remove(loadingIndicator);
		}

		Button leftButtonRect = mainForm.getLeftButton();
		leftButtonRect.setEnabled(false);
		leftButtonRect.setText("返  回");
		leftButtonRect.setVisible(true);

		Navigator2.showListener = this;
		Cache.put(mainForm);
		mainForm.setListener(this);

		loadingIndicator = null;		

	}
	public void handleKey(int keyCode){
		// The branch is chosen only by the id of the widget that has focus; any id other than
		// input or confirm counts as the category list and wraps back to the input field.
		if (keyCode == Canvas.DOWN) { //焦点依次下移：输入框 -> 搜索按钮 -> 分类列表 -> 输入框
			inputField.setHighlighted(false);
			confirmButton.setHighlighted(false);
			typeList.setHighlighted(false);
			resultList.setHighlighted(false);
			System.out.println("id="+this.mainForm.getFocused().getId());
			if(this.mainForm.getFocused().getId().equals(inputField.getId())){
				this.mainForm.setFocusedWidget(confirmButton);
				confirmButton.setHighlighted(true);
			}else if(this.mainForm.getFocused().getId().equals(confirmButton.getId())){
				typeList.setHighlighted(true);
				mainForm.setFocusedWidget(typeList);
				System.out.println("id="+this.mainForm.getFocused().getId());
			}else{
				inputField.setHighlighted(true);
				this.mainForm.setFocusedWidget(inputField);
			}
		} else if (keyCode == Canvas.UP) {//焦点依次上移：输入框 -> 分类列表 -> 搜索按钮 -> 输入框
			inputField.setHighlighted(false);
			confirmButton.setHighlighted(false);
			typeList.setHighlighted(false);
			if(this.mainForm.getFocused().getId().equals(inputField.getId())){
				typeList.setHighlighted(true);
				mainForm.setFocusedWidget(typeList);
				// Scrolls so the last row is in view. With 12 items and visibleRows 5 this calls
				// scrollTo(11, 7); with 3 items the top would be -2, so it is clamped to 0.
				int totalSize = typeList.items.size()-1;
				int scrollTop = typeList.items.size() - typeList.visibleRows;
				if(scrollTop<0)
					scrollTop=0;
				typeList.scrollTo(totalSize,scrollTop);
				typeList.refresh();
				typeList.focusFirst();
			}else if(this.mainForm.getFocused().getId().equals(confirmButton.getId())){
				inputField.setHighlighted(true);
				this.mainForm.setFocusedWidget(inputField);
			}else{
				confirmButton.setHighlighted(true);
				this.mainForm.setFocusedWidget(confirmButton);
			}
		}
		// The label colour follows whether the category list has items: 0x00ffffff when it is
		// empty, black otherwise.
		if(this.typeList.isEmpty()){
			this.typeLabel.setColor(0x00ffffff);
		}else
			this.typeLabel.setColor(0x00000000);
	}
	
	/*
	 * 实现接⼝ScreenListener
	 */
	public void onEvent(ViewEvent e) {
		// Checks run in a fixed order: arrow focus in state 0, FIRE, cancelling with -7,
		// restarting with -6, leaving with -7, then paging. Each handled case returns, so a -7
		// during a request never leaves the screen.
		int keyCode = -1;
		Object target;
		if(e!=null){
			System.out.println(e.toString());
			Widget view = e.getView();
			System.out.println("ViewEvent.view" + view.getId() +view.getType());
			target = e.getSource();
			keyCode = e.getKeyCode();
			//处理查询状态下的事件：
			if(state ==0){ //此时是 条件选择状态
				if(keyCode==Canvas.DOWN||keyCode ==Canvas.UP){ //初始状态下处理上下键的焦点切换
					handleKey(keyCode);
					return;
				}
			}
			// FIRE on the input field opens text entry; on the search icon it searches the keyword
			// with no category url; on the category list it searches the input text within the
			// selected category, so a category search still needs a non-blank keyword.
			if (keyCode == Canvas.FIRE) { //确认键
				if ((this.mainForm.getFocused().getId().equals(inputField.getId()))) {
					inputField.showInput(keyCode, "输入关键字", inputField.getText(), 0);
					return;
				}else if(this.mainForm.getFocused().getId().equals(confirmButton.getId())){
					inputField.reset();
					this.keyword = this.inputField.getText();
					if(keyword!=null&&keyword.trim().length()>0){ //关键字有效则进行 查询 
						setState(1);
						this.searchUrl = "";
						this.searchKeyword("1",keyword ,"");
						//进入下个状态 。。。
					}
					return;
				}else if(this.mainForm.getFocused().getId().equals(typeList.getId())){
					inputField.reset();
					String text = this.inputField.getText();
					if(text!=null&&text.trim().length()>0&&typeList.items.size()>0){ //关键字有效则进行 查询 
						setState(1);
						this.keyword = text;
						this.searchUrl = ((MenuNode)typeList.getSelectedItem().getData()).url;
						this.searchKeyword("1",keyword ,searchUrl);
						//进入下个状态 。。。
					}
					return;
				}else if(this.mainForm.getFocused().getId().equals(resultList.getId())&&state ==2){
					MenuNode target2 = (MenuNode) resultList.getSelectedItem().getData();
					showLoading();
					openContent(target2);
				}
			}
			if (keyCode == -7) {  
				
				// Cancelling a pending search or page turn goes back to the category view in state
				// 0; cancelling an opened item goes back to the results in state 2.
				if ((state == 1)||(state==4)) {//当前是查询状态。
					Navigator2.setCancelled(true);
					this.returnTo(0);
					
					typeLabel.setVisible(true);
					typeList.setVisible(true);
					
					return;
				} else if (state == 3) {//子条目查询状态。显示条目信息界面

					Navigator2.setCancelled(true);
					this.returnTo(2); 
					typeLabel.setVisible(false);
					typeList.setVisible(false);
					searchButton.setVisible(true);
					resultList.setHighlighted(true);
					mainForm.setFocusedWidget(resultList);
					
					return;
				}
				
			}
			// Key -6 with results shown clears the results, the page item and the input text and
			// returns to state 0.
			if((state ==2)&&(keyCode==-6)){
				//如果当前有显示结果，则使用户重新开始搜索操作
					this.resultList.items.removeAllElements();
				searchButton.setVisible(false);
				this.mainForm.setFocusedWidget(inputField);
				inputField.setHighlighted(true);
				resultList.setHighlighted(false);
				inputField.setText("");
				resultList.setPageItem(null);
				state =0;
				typeList.setVisible(true);
				typeLabel.setVisible(true);
				resultList.locked = false;	
				
				return;
			}
			if(keyCode==-7 && preScene !=null){//返回上一个页面
				System.out.println("SearchScene to preScene.show");
				this.preScene.show();
				if(preScene instanceof HomeCanvas){
					Cache.pop(null);
					mainForm.setContentWidth(0);
					mainForm.setContentHeight(0);
					mainForm.setX(Config.screenWidth);
					mainForm.setLeftButtonNone();
					ViewRefresher.addView(mainForm);
				}
				return;
			}
			// Page turns stay within 1 to getTotalPages and reuse the stored keyword and category
			// url. On page 3 of 5, LEFT requests "2" and RIGHT requests "4"; on page 1,
			// LEFT does nothing.
			if( (state == 2) && view!=null && target!=null && view.getType()==11 ){//翻页控件
				System.out.println("SSearchScene to page !");
				PageItem item = ((PageItem)view);
				Navigator2.showListener = this;
				if ( keyCode==Canvas.LEFT ){
					if(item.getCurrentPage() >1){
						setState(4);
						this.searchKeyword(""+(item.getCurrentPage()-1), keyword, searchUrl);
						
						Navigator2.enqueue(12);
					}
				}else if(keyCode==Canvas.RIGHT){
					if(item.getCurrentPage() <item.getTotalPages()){
						setState(4);
						this.searchKeyword(""+(item.getCurrentPage()+1), keyword, searchUrl);
						
						Navigator2.enqueue(12);
					}
				}
			}
			

		}else{
			System.out.println("ChannelScene: e is null");
		}
	}
	//跳转到对某个条目的搜索
	private void searchKeyword(String page,String keyword,String url){
		MenuNode noe = new MenuNode();
		noe.url = url;
		noe.type = 1;
		args = new Object[3];
		args[0] = noe;
		args[1] = page;
		args[2] = keyword;
		showLoading();
		Navigator2.showListener = this;
		Navigator2.enqueue(12);
	}
	/**跳转到对播放资源的请求 
	 * @param target
	 */
	private void openContent(MenuNode target){
		setState(3);
		args = new Object[1];
		args[0] = target;
		if(target.type==0){
			Navigator2.showListener = this;
			Navigator2.enqueue(8);
		}else if(target.type ==1){
			Navigator2.showListener = this;
			Navigator2.enqueue(8);
			
		}else if(target.type ==3){
			
			Navigator2.showListener = this;
			Navigator2.enqueue(9);
			
		}else if(target.type ==2){
			Navigator2.showListener = this;
			Navigator2.enqueue(11);
			
		}
	}
	/**显示加载状态
	 */
	private void showLoading(){
		loadingIndicator = new SpinnerView();
		mainForm.setAnimated(false);
		loadingIndicator.setText("载入中...");
		loadingIndicator.setX(50);
		loadingIndicator.setWidth(Config.screenWidth-100);
		loadingIndicator.setHeight(80);
		loadingIndicator.setY(Config.screenHeight - loadingIndicator.getHeight()-50);
		Image source = (Image)Config.images.get("loading1");
		Image[] frames = AnimationUtil.splitFrames(source);
		loadingIndicator.setFrames(frames);
		loadingIndicator.setMode(1);
		loadingIndicator.setColor(0x00ff);
		ViewRefresher.addView(loadingIndicator);
		mainForm.add(loadingIndicator);
		mainForm.getLeftButton().setText("取  消");		
	}
	public void onEventDone(ViewEvent event) {
		
	}
	/**获得用于页面数据的对象
	 */
	public Object[] getItems() {
		return args;
	}
	/**获得页面数据成功
	 */
	public void addItem(Object object) {
		// Anything that is not a MenuNode is ignored and leaves the spinner running.
		if(object==null ||!(object instanceof MenuNode )){
			return ;
		}
		if (loadingIndicator != null) {
			loadingIndicator.stop();
			mainForm.remove(loadingIndicator);
			loadingIndicator.reset();
		}
		backButton.setText("返  回");
		MenuNode menuNode = (MenuNode) object;
		// A node with no children and type 1 or 0 goes to SearchEmptyTask on a new thread. Types 2
		// and 5 open ProgInfoScene and types 3 and 4 open ChannelScene2, even with no children. A
		// type 1 node with children is shown as results. Other types with children only remove the
		// spinner.
		if (menuNode.children.size() == 0
				&& (menuNode.type != 5)
				&& (menuNode.type != 2)
				&& menuNode.type != 4
				&& menuNode.type != 3) {
			// 如果没有子项，跳转到对应的查询结果 为空的页面。
			Thread thread= new Thread(new SearchEmptyTask(this));							
			thread.start();						
		} else {
			if((menuNode.type == 2)||(menuNode.type == 5)){
				contentLoader = new ProgInfoScene();
				contentLoader.preScene = this;
				contentLoader.showPlayNode(menuNode);
				contentLoader.show();
			}else if(menuNode.type == 3 ||menuNode.type == 4){
				pageLoader = new ChannelScene2();
				pageLoader.showChannel(menuNode);
				pageLoader.preScene=this;
				pageLoader.show();
				
			}else if(menuNode.type == 1){
				showResults(menuNode);
			}
		}		
	}

	/**
	 * Ignores its argument; nothing on this screen changes.
	 */
	public void setTitle(String item) {
		
	}
	
}
