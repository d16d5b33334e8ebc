/*
 * A list row that draws an optional background image, an icon, a label cut off with "..." and,
 * when focused or in two-line mode, a description line. The icon is the default image until
 * setIconUrl's loader callback replaces it through ImageAction, or until ImageLoadError restores
 * the default. A long description on a focused row scrolls sideways, one step per paint, driven by
 * iCounter. When a background image is set, the row takes its width and height from it. FIRE
 * reports data or forwards the key to the current sub-view, and other keys go to every sub-view.
 */
package com.lorritra.view.item;

import com.lorritra.view.View;
import com.lorritra.view.until.Until;
import com.lorritra.view.until.ViewEvent;
import com.image.ImageBuffer;
import com.image.ImageHandleImpl;
import com.image.ImageHolder;
import com.image.ImageLoaderManager;
import com.zalroren.Res;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ListItem extends View implements ImageHandleImpl{
	public boolean showDescribe=true; //是否显示描述
	private String describe ="";
	private Image icon;
	private Image defaultIcon;
	private String iconUrl;
	private boolean drawBorder=false;
	private boolean isChecked=false;
	private byte dscribePos = POS_LEFT;
	public static final byte POS_LEFT = 0;
	public static final byte POS_MID = 1;
	public static final byte POS_RIGHT = 2;
	private byte lineType=ListView.LINE_NOMAL;
	public ListItem() {
		type = TYPE_IMAGEITEM;
		defaultIcon = (Image) Res.imageTable.get("default_list");
		setIcon(defaultIcon);

	}
	public boolean getChecked(){
		return isChecked;
	}
	public void setChecked(boolean checked){
		this.isChecked=checked;
	}
	public void setIcon(String temp){
		Image img=(Image)Res.imageTable.get(temp);
		if(img!=null)
			setIcon(img);
	}
	/**
	 * Icons taller than the default icon (or than the font, if there is no default) are scaled to
	 * a square of that height, e.g. 48 px becomes 32×32 beside a 32 px default; smaller icons stay
	 * as given. temp must not be null.
	 */
	public void setIcon(Image temp){
		this.icon=temp;
		int h=Res.UIFONT.getHeight();
		if(defaultIcon!=null)
			h=defaultIcon.getHeight();
		if(temp.getHeight()>h)
			icon=Until.transImage(temp,h, h);
	}
	public Image getIcon(){
		return this.icon;
	}
	/**
	 * The old holder drops this listener first, so a late load for a previous URL cannot replace
	 * the icon; a blank url restores the default icon, and a null url throws.
	 */
	public void setIconUrl(String url){
		if(holder!=null)
			holder.removeListenner(this);
		if(url.trim().length()<1){
			icon = defaultIcon;
			imgLoaded=false;
			return;
		}
		iconUrl = url;
		holder=new ImageHolder();
		holder.url=url;
		holder.addListenner(this);
		ImageLoaderManager.add(holder);
	}

	/**
	 * Does nothing unless an icon URL was set; otherwise it detaches this item from the buffered
	 * and pending holders and puts the default icon back.
	 */
	public void clear() {
		System.out.println("iconUrl="+iconUrl);
		if(iconUrl==null || iconUrl.trim().length()<1)
			return;
		if(imgLoaded){
			ImageBuffer.removeHolderListenner(iconUrl, this);
			icon=defaultIcon;
		}
		setIcon(defaultIcon);
		if(holder!=null)
			holder.removeListenner(this);
	}
	
	public void setShowDesCribe(boolean show){
		this.showDescribe=show;
	}
	public void setImg(String name){
		super.setImg(name);
	}
	public void setImg(Image img){
		if(img==null){
			return;
		}
		// Resetting iCounter restarts the description scroll when the image changes.
		iCounter = 0;
		this.img = img;
	}
	
	public void setDeskCribe(String discri){
		this.describe=discri;
	}

	public String getDeskCribe(){
		return describe;
	}
	
	private boolean showIcon = true;
	private boolean showImg = true;
	
	public void setShowImg(boolean show) {
		this.showImg = show;
	}
	
	public void setShowIcon(boolean show) {
		this.showIcon = show;
	}

	public boolean showLabelDirect = false;
	int iCounter=0;
	public void paint(Graphics g){
		if(!this.isVisible())
			return;
		int dx=x;
		int dy=y;
		
		if (img != null && showImg) {
			g.drawImage(img, dx, dy, Graphics.LEFT | Graphics.TOP);
		}
		
		if(icon!=null && showIcon){
			g.drawImage(icon,dx+1,dy+((this.getHeight()-icon.getHeight())>>1), (Graphics.LEFT | Graphics.TOP));
			dx+=icon.getWidth();
		}
		
		dx+=2;
		// 画在ClipWidth里
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();

		// With a background image, the text clip ends one pixel inside the image instead of at
		// width.
		if(img!=null)
			g.setClip(dx, y, x+img.getWidth()-dx-1, height);
		else
			g.setClip(dx, y, x+width-dx, height);

		g.setColor(fontColor);
		g.setFont(font);
		int tmpY=y+((height-g.getFont().getHeight())>>1);
		if(this.label!=null){
			//lineType=1时不显示描述
			if(lineType!=ListView.LINE_ONE && (focus || lineType==ListView.LINE_TWO)){
				tmpY=y+((height-g.getFont().getHeight()-g.getFont().getHeight())>>1);
			}
			if(lineType == ListView.LINE_ONE && !showDescribe && img != null){
				tmpY=y+((img.getHeight()-g.getFont().getHeight())>>1);
			}
			if(describe == null || describe.length() == 0 || !showDescribe){
				tmpY=y+((getHeight()-g.getFont().getHeight())>>1);
			}
			if(!showLabelDirect){
				int tmpX=dx;
				for(int i=0;i<label.length();i++){
					// Characters are drawn one at a time until the pen passes a reserve of the
					// width of "..." plus one font height from the right edge; then "..." is drawn
					// in place of the rest.
					if(tmpX>x+width-g.getFont().stringWidth("...")-g.getFont().getHeight()){
						g.drawString("...", tmpX,tmpY, (Graphics.LEFT | Graphics.TOP));
						break;
					}else{
						g.drawChar(label.charAt(i), tmpX,tmpY, (Graphics.LEFT | Graphics.TOP));
						tmpX+=g.getFont().charWidth(label.charAt(i));
					}
					
				}
			}
			else{
				g.drawString(label, dx,tmpY,(Graphics.LEFT | Graphics.TOP));
			}
		}
			
		if(lineType!=ListView.LINE_ONE && (focus || lineType==ListView.LINE_TWO)){
			if(this.describe!=null && showDescribe){
				//绘制描述，过长时滚动显示
				if(dscribePos == POS_LEFT){
					int drawX=dx;
					// A long description on a focused row stays still for 30 paints, then moves
					// left one pixel per paint; the reset test works out to iCounter exceeding the
					// text width, which starts the cycle again.
					if(focus && g.getFont().stringWidth(this.describe)>x+width-2-dx){
                        iCounter++;
                        if(iCounter>30){
                        	drawX=dx-iCounter+30;
                        }
                        if(drawX<dx-g.getFont().stringWidth(this.describe)+30){
                        	iCounter=0;
                        }
                    }
					g.drawString(describe, drawX,tmpY+g.getFont().getHeight(),
							(Graphics.LEFT | Graphics.TOP));
				}else if(dscribePos == POS_MID){
					
				}else if(dscribePos == POS_RIGHT){
					g.drawString(describe, x+getWidth()-5,tmpY+g.getFont().getHeight(),
							(Graphics.RIGHT | Graphics.TOP));
				}
			}
			// Sub-views are painted only in this two-line branch and inside the label clip.
			for(int i=0;i<items.size();i++){
				View view=(View)items.elementAt(i);
				view.paint(g);
			}
		}
		g.setClip(cx, cy, cw, ch);
		
		if(drawBorder && focus){
			g.setColor(this.borderColor);
			g.drawRect(x, y, width, height);
		}
		
	}
	/**
	 * A background image fixes the row size, so layout follows the image rather than the set
	 * bounds.
	 */
	public int getWidth(){
		if(img!=null)
			return img.getWidth();
		else 
			return super.getWidth();
	}
	public int getHeight(){
		if(img!=null)
			return img.getHeight();
		else
			return super.getHeight();
	}
	private int borderColor=Res.UICOLOR_BORDER;
	public void setBorderColor(int c){
		borderColor=c;
	}
	/**
	 * FIRE reports data as the source when it is set and otherwise goes to the current sub-view;
	 * other keys go to every sub-view, and their results are dropped.
	 */
	public ViewEvent keyReleasedAction(int keyCode){
		if(keyCode==Canvas.FIRE){
			if(data!=null){
				ViewEvent e=new ViewEvent();
				e.setView(this);
				e.setKeyCode(keyCode);
				e.setSource(data);
				return e;
			}
			if(items.size()>0){
				currentSub = getCurrentSub();
				return currentSub.keyReleasedAction(keyCode);
			}
		}else{
			for(int i=0;i<items.size();i++){
				View view=(View)items.elementAt(i);
				view.keyReleasedAction(keyCode);
			}
		}
		
		return null;
	}
	public void setDrawBorder(boolean drawBorder){
		this.drawBorder=drawBorder;
	}

	/**
	 * The loaded image passed in is scaled by setIcon the same way as any other icon.
	 */
	public void ImageAction(ImageHolder holder, Image img) {
		this.setIcon(img);
		super.imgLoaded=true;
	}
	ImageHolder holder;
	public void ImageLoadError(String id, String str) {
		super.imgLoaded=false;
		this.setIcon(defaultIcon);
	}
	public byte getLineType() {
		return lineType;
	}
	public void setLineType(byte lineType) {
		this.lineType = lineType;
	}
	public void setDscribePos(byte dscribePos) {
		this.dscribePos = dscribePos;
	}
}
