/*
 * Base node of a widget tree that later widgets build on. Children live in items, and each keeps a
 * container link back to the node that added it; optional left and right soft-key buttons and a
 * tips dialog sit on top. paint draws depth first: background, image, children, buttons, then
 * tips. Key releases go first to a visible tips dialog, then to soft-key and option-menu handling,
 * then to the first focused child. Pointer releases are hit-tested against the buttons, the tips,
 * the open menu entries, the children and finally the node itself. setImgType and setTransparency
 * rewrite img in place, so the image and size must be set before them.
 */
package com.lorritra.view;

import com.lorritra.view.item.ButtonView;
import com.lorritra.view.item.Dialog;
import com.lorritra.view.until.Until;
import com.lorritra.view.until.ViewEvent;
import com.zalroren.Res;
import com.bravotix.Scene;
import com.thread.ThreadImpl;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class View implements ThreadImpl {
	protected String name = "";
	protected String id = "0";
	protected String label = "";
	protected int x, y, currentX, currentY, width, height;
	public Vector items = new Vector();
	protected Image img;
	protected Object data = null;
	/**
	 * parent is separate from container: addItem sets only container, while pointerReleased
	 * reports the tapped node to parent.
	 */
	public View parent = null;
	protected View container = null;
	protected boolean focus = false;
	protected boolean visible = true;
	public boolean isSelected = false;
	protected View currentSub = null;
	protected int color = 0x00eeeeff, fontColor = 0x00111111;
	protected Font font = Res.UIFONT;
	/**
	 * -1 means opaque; paint fills the background only in that state. setColor also shifts this
	 * value into the top byte.
	 */
	protected int transparency = -1;
	protected ButtonView leftButton, rightButton;
	protected boolean fillBG = true;
	public Dialog tips;
	public boolean imgLoaded=false;
	
	protected int viewType = VIEWTYPE_NORMAR;
	public final static int VIEWTYPE_NORMAR = 0;
	public final static int VIEWTYPE_FISHEYES = 1;
	public final static int VIEWTYPE_DECREMENT = 2;
	public final static int VIEWTYPE_INCREAS = 3;

	protected int type = TYPE_FORM;
	public final static int TYPE_FORM = 0;
	public final static int TYPE_LIST = 1;
	public final static int TYPE_BACKGROUD = 2;
	public final static int TYPE_BUTTON = 3;
	public final static int TYPE_PRGRESS = 4;
	public final static int TYPE_TEXT = 5;
	public final static int TYPE_STRINGITEM = 6;
	public final static int TYPE_IMAGEITEM = 7;
	public final static int TYPE_TITLE = 8;
	public final static int TYPE_DIALOG = 9;
	public final static int TYPE_INPUT = 10;
	public final static int TYPE_PAGENUMBER = 11;
	public final static int TYPE_IMAGELIST = 12;
	public final static int TYPE_TAB = 13;
	
	protected int imgFillType = IMGFILLTYPE_NORMAR;
	public final static int IMGFILLTYPE_NORMAR = 0;//传入的图片无论宽高是否与控件等大都直接绘制 一般启用于图片加载时
	public final static int IMGFILLTYPE_EXTEND = 1;//图片拉伸至与控件一样大小
	public final static int IMGFILLTYPE_CENTER = 2;//图片居中显示
	
	private Scene scene;
	public View() {
		items = new Vector();
	}
	public void setScene(Scene scene){
		this.scene = scene;
	}
	public Scene getScene(){
		return scene;
	}
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getTransparency() {
		return transparency;
	}

	/**
	 * -1 is ignored, so this cannot switch back to opaque. Any other value replaces img with the
	 * result of Until.createAlphaImage, so call it after the image has been set.
	 */
	public void setTransparency(int tr) {
		if (tr == -1)
			return;
		this.transparency = tr;
		img = Until.createAlphaImage(img, tr);
	}
	public void setFillBG(boolean fillBG){
		this.fillBG = fillBG;
	}
	public boolean getFillBG(){
		return fillBG;
	}
	/**
	 * Only "false", in any letter case, turns filling off; every other string turns it on. A null
	 * argument throws NullPointerException.
	 */
	public void setFillBG(String fillBG){
		if(fillBG.equalsIgnoreCase("false"))
			this.fillBG = false;
		else 
			this.fillBG = true;
	}
	/**
	 * When false, the left soft key and FIRE on an open menu are ignored, and key releases are not
	 * passed to the focused child.
	 */
	private boolean passableKey = true;
	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		// Uses the transparency in force at call time. With the default -1, 0x00eeeeff becomes
		// 0xffeeeeff; with 0x80 it becomes 0x80eeeeff.
		this.color = color | (this.transparency << 24);
	}

	public void setPassableKey(boolean psb) {
		this.passableKey = psb;
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public View getContainer() {
		return container;
	}

	public void setContainer(View container) {
		this.container = container;
	}

	public boolean isFocus() {
		return focus;
	}

	public void setFocus(boolean focus) {
		this.focus = focus;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public int getViewType() {
		return viewType;
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}

	public void setFontColor(int color) {
		fontColor = color;
	}

	public int getFontColor() {
		return fontColor;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public Image getImg() {
		return img;
	}

	public void setImg(Image img) {
		this.img = img;
	}

	/**
	 * A missing name is logged and falls back to Res.DEFAULTIMG. If the entry found is not an
	 * Image, img stays unchanged. The fill type is not reapplied to the new image.
	 */
	public void setImg(String name) {
		Object obj = new Object();
		if (Res.imageTable.containsKey(name)) {
			obj = Res.imageTable.get(name);
		} else {
			System.out.println(id + "  setImg() no img name=" + name);
			obj = Res.imageTable.get(Res.DEFAULTIMG);
		}
		if (obj instanceof Image) {
			this.img = (Image) obj;
			setImg(this.img);
		}
	}
	
	/**
	 * EXTEND scales the current img to width and height at once, so both must already be set;
	 * resizing later does not rescale. Unknown strings select NORMAR.
	 */
	public void setImgType(String type){
		if(type.equalsIgnoreCase("EXTEND")){
			imgFillType = View.IMGFILLTYPE_EXTEND;
			img = Until.transImage(img, width, height);
		}else if(type.equalsIgnoreCase("CENTER")){
			imgFillType = View.IMGFILLTYPE_CENTER;
			
		}else{
			imgFillType = View.IMGFILLTYPE_NORMAR;
		}
	}
	
	public void setImgType(int type){
		if(type == IMGFILLTYPE_EXTEND){
			imgFillType = type;
			img = Until.transImage(img,width,height);
		}else if(type == IMGFILLTYPE_CENTER){
			imgFillType = IMGFILLTYPE_CENTER;
		}else{
			imgFillType = IMGFILLTYPE_NORMAR;
		}
	}

	/**
	 * The first child added becomes currentSub. Null is ignored, and a view added twice is stored,
	 * painted and hit-tested twice.
	 */
	public void addItem(View view) {
		if (view == null)
			return;
		view.setContainer(this);
		items.addElement(view);
		if (items.size() == 1)
			currentSub = view;
	}

	public void setLeftButton(ButtonView bv) {
		leftButton = bv;
		if(leftButton!=null)
		leftButton.container = this;
	}

	public void setRightButton(ButtonView bv) {
		rightButton = bv;
		if(rightButton!=null)
		rightButton.container = this;
	}

	public ButtonView getLeftButton() {
		return leftButton;
	}

	public ButtonView getRightButton() {
		return rightButton;
	}
	public void setImageSize(int level){
	}
	
	/**
	 * Only recurses into the children; the items list itself is left intact.
	 */
	public void clear() {
		for (int i = 0; i < items.size(); i++) {
			View v = (View) items.elementAt(i);
			v.clear();
		}
	}

	public int getCurrentX() {
		return currentX;
	}

	public void setCurrentX(int currentX) {
		this.currentX = currentX;
	}

	public int getCurrentY() {
		return currentY;
	}

	public void setCurrentY(int currentY) {
		this.currentY = currentY;
	}

	/**
	 * Later draws cover earlier ones, so the buttons and tips always sit above the children.
	 */
	public void paint(Graphics g) {
		if (!visible)
			return;
		if (this.transparency == -1 && fillBG) {
			g.setColor(color);
			g.fillRect(x, y, width, height);
		}
		this.drawImage(g, img, x,y);
		for (int i = 0; i < items.size(); i++) {
			View view = (View) items.elementAt(i);
			if (view != null)
				view.paint(g);
		}
		if (leftButton != null)
			leftButton.paint(g);
		if (rightButton != null)
			rightButton.paint(g);

		if (tips != null) {
			tips.paint(g);
		}
	}
	public void drawImage(Graphics g, Image img,  int x,int y){
		if (img == null)
			return;
		if(imgFillType ==IMGFILLTYPE_CENTER){
			// Subtraction binds tighter than >>, so the offset is half of the size difference.
			// Width 100 with a 60-pixel image draws at x+20; a larger image gets a negative
			// offset.
			g.drawImage(img, x+(width-img.getWidth()>>1), y+(height-img.getHeight()>>1), Graphics.TOP | Graphics.LEFT);
		}else if(imgFillType ==IMGFILLTYPE_EXTEND){
			g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
		}else{
			g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Falls back to the first child when none is set, and returns null when there are no children.
	 */
	public View getCurrentSub() {
		if (items.size() < 1)
			return null;
		if (this.currentSub == null) {
			return (View) items.elementAt(0);
		} else {
			return this.currentSub;
		}
	}

	public void setCurrentSub(View currentSub) {
		this.currentSub = currentSub;
	}

	/**
	 * Only the first focused child in list order receives the key; it is marked selected, and null
	 * comes back when no child has focus.
	 */
	public ViewEvent keyPressedAction(int keyCode) {
		for (int i = 0; i < items.size(); i++) {
			View view = (View) items.elementAt(i);
			if (view.isFocus()) {
				view.isSelected = true;
				return view.keyPressedAction(keyCode);
			}
		}
		return null;
	}

	public ViewEvent keyRepeatAction(int keyCode) {

		for (int i = 0; i < items.size(); i++) {
			View view = (View) items.elementAt(i);
			if (view.isFocus()) {
				view.isSelected = true;
				return view.keyRepeatAction(keyCode);
			}
		}
		return null;
	}

	public void removeItem(View view) {
		if (view != null)
			items.removeElement(view);
	}

	/**
	 * A visible tips dialog takes every key first.
	 */
	public ViewEvent keyReleasedAction(int keyCode) {
		if (tips != null && tips.isVisible()) {
			return tips.keyReleasedAction(keyCode);
		}
		if (keyCode == ViewEvent.KEY_SOFT_LEFT && passableKey) {
			if (leftButton != null) {
				// Plain buttons handle the key themselves. An option button toggles its menu
				// instead and falls through to the checks below.
				if (leftButton.getButtonType() != ButtonView.BUTTONTYPE_OPTION) {
					return leftButton.keyReleasedAction(keyCode);
				} else if (leftButton.isPopup()) {
					leftButton.popin();
				} else {
					leftButton.popout();
				}
			}
		} else if (keyCode == ViewEvent.KEY_SOFT_RIGHT) {
			if (rightButton != null) {
				// The right soft key produces a "back" event whose source is rightButton, without
				// calling the button.
				ViewEvent event = new ViewEvent();
				event.setKeyCode(keyCode);
				event.setSource(rightButton);
				event.setView(this);
				event.setDesc("back");
				return event;
			}
		}else if (keyCode == ViewEvent.KEY_FIRE) {
			if (leftButton != null) {
				if (leftButton.isPopup()&& passableKey) {
					ViewEvent e = leftButton.keyReleasedAction(keyCode);
					e.setView(this);
					leftButton.popin();
					return e;
				}
			}
		}else if((keyCode == ViewEvent.KEY_DOWN  || keyCode == ViewEvent.KEY_UP) ){
			// Up and down move through an open option menu.
			if(leftButton != null && leftButton.getButtonType()==ButtonView.BUTTONTYPE_OPTION && leftButton.isPopup()){
				return leftButton.keyReleasedAction(keyCode);
			}
		}
		// While the menu is open, every other key is swallowed here.
		if (leftButton != null && leftButton.isPopup()) {
			return null;
		}
		if (passableKey) {
			for (int i = 0; i < items.size(); i++) {
				View view = (View) items.elementAt(i);
				if (view.isFocus()) {
					// Release clears the selected flag that press and repeat set.
					view.isSelected = false;
					return view.keyReleasedAction(keyCode);
				}
			}
		}
		// Fallback event carrying only the key code and this view, used when nothing else handled
		// the key.
		ViewEvent e = new ViewEvent();
		e.setKeyCode(keyCode);
		e.setView(this);
		return e;
	}

	/**
	 * References are shared, not duplicated: img, data, font and the child views themselves.
	 * Children are re-added, so their container now points at the target. If the target was empty,
	 * its currentSub ends up as the first child, not the copied value. name, id, the buttons, tips
	 * and passableKey are not copied.
	 */
	public View copytoView(View view) {
		view.label = label;
		view.x = x;
		view.y = y;
		view.width = this.width;
		view.height = this.height;
		view.img = img;
		view.imgFillType = this.imgFillType;
		view.data = data;
		view.container = container;
		view.parent = this.parent;
		view.focus = focus;
		view.visible = visible;
		view.isSelected = isSelected;
		view.currentSub = currentSub;
		view.color = color;
		view.fontColor = fontColor;
		view.transparency = transparency;
		view.viewType = viewType;
		view.type = type;
		view.scene = scene;
		view.img = img;
		view.font = font;
		view.fillBG = fillBG;
		for (int i = 0; i < items.size(); i++) {
			view.addItem((View) (items.elementAt(i)));
		}
		return view;
	}

	public boolean getActionResult() {
		return false;
	}

	public void setActionResult(boolean result) {

	}

	public void threadAction() {
	}

	public void popout() {
	}

	public void popin() {
	}
	/**
	 * Only TEXT, LIST and TAB children get the drag, and only when both endpoints fall inside
	 * them. Otherwise an empty event is returned.
	 */
	public ViewEvent pointerDragged(int x1,int y1,int x2,int y2){
		System.out.println("id="+id);
		for(int i = 0;i<items.size();i++){
			View v = (View) items.elementAt(i);
			if((v.getType()==TYPE_TEXT || v.getType()==TYPE_LIST || v.getType()==TYPE_TAB) && v.isPointMe(x1, y1) && v.isPointMe(x2, y2)){
				return v.pointerDragged(x1,y1,x2,y2);
			}
		}
		return new ViewEvent();
	}
	/**
	 * Children with this set to false are skipped by the pointerReleased hit test.
	 */
	public boolean isPointeMe=true;
	public ViewEvent pointerReleased(int x, int y) {

		// The buttons are tested before tips, so taps on the soft keys always map to key handling.
		if (leftButton != null && leftButton.isPointMe(x, y)) {
			return keyReleasedAction(ViewEvent.KEY_SOFT_LEFT);
		}
		if (rightButton != null && rightButton.isPointMe(x, y)) {
			return keyReleasedAction(ViewEvent.KEY_SOFT_RIGHT);
		}
		if (tips != null && tips.isVisible()) {
			if (tips.isPointMe(x, y))
				return tips.pointerReleased(x, y);
		}
		
		// With the menu open, a tap on a visible entry selects it, closes the menu and fires it. A
		// tap anywhere else just closes the menu and continues.
		if (leftButton != null && leftButton.isPopup()) {
			for(int i=0;i<leftButton.items.size();i++){
				ButtonView bv = (ButtonView)leftButton.items.elementAt(i);
				if(bv.isPointMe(x, y) && bv.isVisible()){
					leftButton.setCurrentSub(bv);
					bv.setFocus(true);
					leftButton.popin();
					return bv.keyReleasedAction(ViewEvent.KEY_FIRE);
				}
			}
			leftButton.popin();
		}
		// The first visible child in list order that contains the point handles it.
		for (int i = 0; i < items.size(); i++) {
			View v = (View) items.elementAt(i);
			if (v.isPointeMe&&v.isVisible() && v.isPointMe(x, y)) {
				return v.pointerReleased(x, y);
			}
		}
		if (!isPointMe(x, y))
			return null;
		// A tap on this view's own area returns a FIRE event with data as source, focuses this
		// view and makes it its parent's current sub.
		ViewEvent e = new ViewEvent();
		e.setKeyCode(ViewEvent.KEY_FIRE);
		e.setView(this);
		e.setSource(data);
		this.setFocus(true);
		if (parent != null)
			parent.setCurrentSub(this);
		return e;
	}

	public boolean isPointMe(int x1, int y1) {
		// Bounds match the painted rectangle, so x=10 with width 20 accepts 10 through 29.
		if (x1 >= x && y1 >= y && x1 - x < width && y1 - y < height) {
			return true;
		}
		return false;
	}

	/**
	 * Unlike isPointMe, the far edges are inclusive: x2=10 with width 20 accepts x1 up to 30.
	 */
	public static boolean isPointInRect(int x1, int y1, int x2, int y2,
			int width, int height) {
		if (x1 >= x2 && y1 >= y2 && x1 - x2 <= width && y1 - y2 <= height) {
			return true;
		}
		return false;
	}
}
