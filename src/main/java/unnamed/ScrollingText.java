package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 文本自滚动Widget，可用的属性包括x、y坐标、width和height，背景色backColor以及是否全填充filled
 * 该Widget默认不填充，仅仅绘制内容区域
 * 使用方法：
 * 1. 设置文本内容：setText2()
 * 2. 启动滚动效果：startScroll()，同时加入渲染队列
 * 3. 停止滚动效果：stopScroll()
 */
public final class ScrollingText extends Widget {
	private byte align = 0;//横向对齐方式
	private String text2;//自滚动的内容
	private int gap = 1;//间距，单位：像素
	private boolean scrolling = false;//滚动状态标记
	private int offsetX2;//内容滚动坐标累加器
	private int startX;//开始滚动时的Y坐标
	public ScrollingText() {
		this.filled = false;
		kind = 5;
	}
	public final void setText2(String text) {
		this.text2 = text;
	}
	public final void paint(Graphics g) {
		if(!visible) return;
		g.setColor(backColor);
		if(filled) g.fillRect(x, y, width, height);
		g.setColor(foreColor);
		int sizex = offsetX2;
		int sizey = (y+((height-g.getFont().getHeight())>>1));
		if(text2==null) return;
		int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
		g.clipRect(x, y, width, height);

		for(int i=0; i<text2.length(); i++) {
			char c = text2.charAt(i);
			
			int width2 = g.getFont().charWidth(c);
			// Stops drawing once the next character plus gap would pass the right edge; characters
			// left of x are clipped to the widget area.
			if(sizex>x+width-width2-gap) break;//超出显示区域则不再往下绘制
			
			g.drawChar(c, sizex, sizey, Graphics.TOP|Graphics.LEFT);
			sizex = sizex+width2;
		}
		g.setClip(clipX, clipY, clipW, clipH);
	}//paint
	
	public final boolean isOn() { return this.scrolling; }

	/**
	 * Has no effect; the scrolling state changes only through startScroll and stopScroll.
	 */
	public final void setOn(boolean mode) { }

	/**
	 * Called each frame while scheduled; moves the text 3 px left and wraps to the right edge once
	 * fully scrolled out. Example: x=0, gap=1, text 60 px wide, width 100: at offset -60 it jumps
	 * to 101.
	 */
	public final void reset() {
		if(text2==null || text2.trim().length()<1)
			return;
		int startx = x+gap;
		offsetX2=offsetX2-3;
		if(offsetX2<(startx-Resources.defaultFont.stringWidth(text2))) {
			offsetX2 = startx+width;
		}
	}

	public final void startScroll() {
		this.scrolling = true;
		offsetX2 = x;
		startX = y;
		TaskScheduler.schedule(this);
	}

	public final void stopScroll() {
		this.scrolling = false;
	}
}//ScrollingText
