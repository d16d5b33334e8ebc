/*
 * Shows a scrollable column of images, child views and word-wrapped text, with a scrollbar drawn
 * at the right edge. Images come either directly or from a URL through ImageLoaderManager, and
 * ImageAction fills them in once they load. setText wraps text into txtVector, and every change
 * calls refrehTotalHeight to recompute totalHeight and limitLine. paint draws rows from startLine
 * downward and adds the scrollbar when totalHeight exceeds height. Key, tap and drag handlers move
 * startLine and itemindex and update the focus and selection of the child views.
 */
package com.lorritra.view.item;

import com.lorritra.view.View;
import com.lorritra.view.until.ViewEvent;
import com.image.ImageHandleImpl;
import com.image.ImageHolder;
import com.image.ImageLoaderManager;
import com.zalroren.Res;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * 图片在上，按钮居中，正文在下，右侧带滚动条
 */
public class ImageTextView extends View implements ImageHandleImpl {
	/**
	 * Index of the first visible row, where each image, then each item, then each text line counts
	 * as one row; keyReleasedAction keeps it between 0 and limitLine.
	 */
	private int startLine=0;

	private Vector imgVect = new Vector();
	private Image defaultImg;
	private Vector itemVect = new Vector();//itemVect里放置的都是按钮
	/**
	 * Index into itemVect of the focused item; it stays -1 until a key or tap selects one, and
	 * FIRE sets a source only while it is in range.
	 */
	private int itemindex=-1;
	private String txt;

	/**
	 * setText and paint read the scrollbar images fetched here through getWidth, so Res.imageTable
	 * must hold them before either runs.
	 */
	public ImageTextView() {
		fillBG = false;
		type = TYPE_TEXT;
		startLine = 0;
		defaultImg = (Image) Res.imageTable.get("default_list");
		img_Scrol_bg = (Image) Res.imageTable.get("Scrollbar_bg");
		img_Scrol_bot = (Image) Res.imageTable.get("Scrollbar_bot");
		img_Scrol_top = (Image) Res.imageTable.get("Scrollbar_top");
		img_Scrol_bar = (Image) Res.imageTable.get("Scrollbar_bar");
	}

	public void removeImages() {
		imgVect.removeAllElements();
	}

	/**
	 * The holder registers this view as a listener before it is queued, so ImageAction fills it in
	 * later; until then its row is measured and drawn with defaultImg.
	 */
	public void addImageUrl(String url) {
		ImageHolder holder = new ImageHolder();
		holder.url = url;
		holder.addListenner(this);
		ImageLoaderManager.add(holder);
		imgVect.addElement(holder);
		refrehTotalHeight();
	}

	public void addImage(Image img) {
		ImageHolder holder = new ImageHolder();
		holder.url = "";
		holder.img = img;
		imgVect.addElement(holder);
		refrehTotalHeight();
	}

	public void addItem(View view) {
		itemVect.addElement(view);
		if(view instanceof ButtonView){
			ButtonView bv=(ButtonView)view;
			bv.setBoardColor(0xff00ff);
		}
		refrehTotalHeight();
	}

	// 填充之后的txt
	private Vector txtVector = new Vector();
	private int margin = 3;
	private int totalHeight;

	/**
	 * Wrapping uses the current x, width, font and scrollbar width, so set the bounds and font
	 * first; null or empty input returns early and keeps the previous lines.
	 */
	public void setText(String txt) {
		if (txt == null || txt.length() < 1)
			return;
		this.txt = txt;
		txtVector.removeAllElements();
		int dx = x + margin;
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < txt.length(); i++) {
			char ch = txt.charAt(i);
			if (ch == '\n') {
				dx = x + margin;
				txtVector.addElement(buffer.toString());
				buffer.setLength(0);
			} else {
				// Breaks the line before ch when ch would reach the right margin beside the
				// scrollbar track; e.g. x=0, width=100, margin 3, a 7 px track and a 10 px char
				// break once dx reaches 80.
				if (dx >= x + width - font.charWidth(ch) - margin-img_Scrol_bg.getWidth()) {
					dx = x + margin;
					txtVector.addElement(buffer.toString());
					buffer.setLength(0);
				}
				buffer.append(ch);
				dx += font.charWidth(ch);
			}
		}
		if (buffer.length() > 0) {
			txtVector.addElement(buffer.toString());
		}
		
		// Two blank lines pad the end; refrehTotalHeight leaves them out of limitLine, so they add
		// height and room below the last line but no extra scroll rows.
		txtVector.addElement(" ");
		txtVector.addElement(" ");

		refrehTotalHeight();
	}

	/**
	 * An index at or past the last padding line appends at the very end; totalHeight and limitLine
	 * stay unchanged until refrehTotalHeight runs again.
	 */
	public void insertTxtLine(String txt, int index) {
		if (index >= txtVector.size() - 1) {
			txtVector.addElement(txt);
		} else {
			txtVector.insertElementAt(txt, index);
		}
	}

	/**
	 * Must run after any change to images, items or text, because paint uses totalHeight to decide
	 * on the scrollbar and keyReleasedAction uses it and limitLine to scroll.
	 */
	public void refrehTotalHeight() {
		int h = 0;
		for (int i = 0; i < imgVect.size(); i++) {
			ImageHolder holder = (ImageHolder) imgVect.elementAt(i);
			Image img = holder.img;
			if (img == null)
				img = defaultImg;
			h += img.getHeight();
		}
		h += txtVector.size() * Res.UIFONT.getHeight();
		// Items are not counted here; e.g. 2 images and 3 wrapped lines plus the 2 padding lines
		// give limitLine 1 + 3 = 4.
		limitLine = imgVect.size()-1 + Math.max(0, txtVector.size()-2);
		for (int i = 0; i < itemVect.size(); i++) {
			View v = (View) itemVect.elementAt(i);
			h += v.getHeight();
		}
		totalHeight = h;
	}

	public String getText() {
		return txt;
	}

	private int limitLine=2;
	private Image img_Scrol_bg;
	private Image img_Scrol_top;
	private Image img_Scrol_bot;
	private Image img_Scrol_bar;

	public void paint(Graphics g) {
		if (!visible)
			return;

		g.setColor(color);
		if (fillBG) {
			g.fillRect(x, y, width, height);
			g.setColor(Res.UICOLOR_BORDER);
			g.drawRect(x, y, width, height);
		}
		g.setColor(fontColor);
		g.setFont(font);
		int dx = x + margin;
		int dy = y;
		for (int i = 0; i < imgVect.size(); i++) {
			// Images above startLine are skipped and the rest move up, which is how scrolling
			// shows; items have no such check.
			if(startLine<=i){
				ImageHolder holder = (ImageHolder) imgVect.elementAt(i);
				Image img = holder.img;
				if (img == null)
					img = defaultImg;
	
				g.drawImage(img, x + ((width - img.getWidth()) >> 1), dy,
						Graphics.TOP | Graphics.LEFT);
				dy += img.getHeight();
				dy += 3;
			}
		}
		for (int i = 0; i < itemVect.size(); i++) {
			View v = (View) itemVect.elementAt(i);
			v.setX(x + (width - v.getWidth()) / 2);
			v.setY(dy);
			// An item is painted only when it fits above the bottom edge, but its height still
			// advances dy.
			if (dy < y + height - v.getHeight())
				v.paint(g);
			dy += v.getHeight()+3;
		}

		g.setColor(fontColor);
		for (int i = 0; i < txtVector.size(); i++) {
			// Text line i counts as row imgVect.size()+itemVect.size()+i, and drawing stops at the
			// first line that would pass the bottom.
			if(startLine<=imgVect.size()+itemVect.size()+i){
				if(dy>y+height-g.getFont().getHeight())
					break;
				String str = (String) txtVector.elementAt(i);
				g.drawString(str, dx, dy, Graphics.TOP | Graphics.LEFT);
				dy += g.getFont().getHeight();
			}
		}
		
		//画滚动条
		dx = x + width -img_Scrol_bg.getWidth();
		dy = y;
		if(totalHeight>height){
			g.drawImage(img_Scrol_top, dx, dy, Graphics.TOP | Graphics.LEFT);
			g.drawImage(img_Scrol_bot, dx,dy+height-img_Scrol_bot.getHeight(), Graphics.TOP | Graphics.LEFT);
			// The clip origin and size are saved and restored after the bar is drawn.
			int cx=g.getClipX();
			int cy=g.getClipY();
			int cw=g.getClipWidth();
			int ch=g.getClipHeight();
			
			int rectH=height-img_Scrol_top.getHeight()-img_Scrol_bot.getHeight();
			dy += img_Scrol_top.getHeight();
			g.setClip(dx, dy, img_Scrol_bg.getWidth(), rectH);
			// The do-while tiles the track at least once, and the clip trims the last tile.
			do{
				g.drawImage(img_Scrol_bg, dx,dy, Graphics.TOP | Graphics.LEFT);
				dy += +img_Scrol_bg.getHeight();
			}while(dy<y+height-img_Scrol_bot.getHeight());
			// The bar is filled from the track top down to dy, so its length shows progress; e.g.
			// a 100 px track, limitLine 4 and startLine 2 fill 50 px.
			if(startLine==0){
				dy=y + img_Scrol_top.getHeight()+5;   
			}else{
				dy=y + img_Scrol_top.getHeight()+startLine*rectH/limitLine;
			}
			dx+=(img_Scrol_bg.getWidth()-img_Scrol_bar.getWidth())>>1;
			int tmpY=y + img_Scrol_top.getHeight();
			while (tmpY <= dy-img_Scrol_bar.getHeight()) {
				g.drawImage(img_Scrol_bar, dx, tmpY,Graphics.TOP | Graphics.LEFT);
				tmpY += img_Scrol_bar.getHeight();
			}
			g.setClip(cx,cy,cw,ch);
		}
	}
	
	public ViewEvent keyReleasedAction(int keyCode) {
		// When the content fits, DOWN only moves focus; when it scrolls, focus follows the scroll
		// once startLine passes the images, e.g. 2 images and startLine 3 focus item 1. With no
		// items, the clamp leaves itemindex at -1.
		if (keyCode == Canvas.DOWN) {
			if(totalHeight>height){
				startLine++;
				if(startLine>limitLine){
					startLine=limitLine;
				}
				if(startLine>=imgVect.size()){
					itemindex=startLine-imgVect.size();
				}
			}else{
				
				itemindex++;
			}
			if(itemindex>itemVect.size()-1){
				itemindex=itemVect.size()-1;
			}
		} 
		else if(keyCode==Canvas.UP){
			if(totalHeight>height){
				startLine--;
				if(startLine<0){
					startLine=0;
				}
				// Focus steps back only while startLine is still within the image and item rows.
				if(startLine<=imgVect.size()-1+itemVect.size()-1){
					itemindex--;
				}
			}
			else{
				itemindex--;
			}
			if(itemindex<0){
				itemindex=0;
			}
		} else if (keyCode == Canvas.FIRE) {
			// FIRE returns at once, so focus flags are not rebuilt, and the event names the
			// container rather than this view.
			ViewEvent e = new ViewEvent();
			e.setView(container);
			e.setDesc("text fire");
			if(itemindex>=0 && itemindex<itemVect.size()){
				View v=(View) itemVect.elementAt(itemindex);
				e.setSource(v);
			}
			e.setKeyCode(keyCode);
			return e;
		}
		// Any View may be added through addItem; only a ButtonView has a border colour.
		for(int i=0;i<itemVect.size();i++){
			View v=(View) itemVect.elementAt(i);
			
			v.setFocus(false);
			v.isSelected=false;
			if(v instanceof ButtonView){
				((ButtonView)v).setBoardColor(0xff00ff);
			}
			if(i==itemindex){
				v.setFocus(true);
				v.isSelected=true;
			}
		}
			
		return null;
	}
	/**
	 * Each item containing the point takes focus in turn, so the last one wins; an event is
	 * returned even on a miss, but without a source.
	 */
	public ViewEvent pointerReleased(int px,int py){
		ViewEvent e=new ViewEvent();
		e.setView(this);
		for(int i=0;i<itemVect.size();i++){
			View v=(View)itemVect.elementAt(i);
			if(v.isPointMe(px,py)){
				if(itemindex>=0 && itemindex<itemVect.size()){
					View current=(View)itemVect.elementAt(itemindex);
					current.isSelected=false;
					current.setFocus(false);
				}
				e.setSource(v);
				e.setKeyCode(Canvas.FIRE);
				itemindex=i;
				v.setFocus(true);
				v.isSelected=true;
			}
		}
		return e;
	}
	public ViewEvent pointerDragged(int lastX,int lastY,int px,int py){
		// Dragging down scrolls up so the content follows the finger, and each drag call moves at
		// most one row.
		if(py>lastY){	
			keyReleasedAction(Canvas.UP);
		}
		else if(py<lastY){
			keyReleasedAction(Canvas.DOWN);
		}
		return null;
	}
	

	// 图片加载过来了
	public void ImageAction(ImageHolder holder, Image img) {
		// Matches url with ==, so only holders sharing the same String object are updated, and it
		// copies holder.img rather than the img argument.
		for (int i = 0; i < imgVect.size(); i++) {
			ImageHolder hd = (ImageHolder) imgVect.elementAt(i);
			if (hd.url == holder.url) {
				hd.img = holder.img;
			}
		}

		refrehTotalHeight();
	}

	/**
	 * Nothing is done here; the row keeps using defaultImg while its holder has no image.
	 */
	public void ImageLoadError(String id, String desc) {
	}

}
