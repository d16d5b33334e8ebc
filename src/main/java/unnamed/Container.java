/*
 * Draws a rectangular group of widgets and slides it on or off screen. open and close set state to
 * 1 or 2 and record the container in Cache. While state is nonzero, paint draws the fill, caption
 * and children at targetX/targetY instead of x/y, and animateStep moves that target 40 pixels per
 * call toward x/y. Once the target reaches x/y, isAnimating turns false. finishTransition then
 * resets state, sets visibility and tells the listener with key code -99.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Container extends Widget {
	private boolean focused = false;
	// 状态：0正常,1入场，2离场
	public int state = 0;
	private int borderColor = Config.defaultBorderColor;
	public int sortOrder;

	public Container() {
		layer = 0;
	}

	/** 置真时绘制焦点边框 */
	public void setFocused(boolean b) {
		this.focused = b;
	}

	public void open() {
		visible = true;
		state = 1;// opening
		Cache.record(this);
	}

	public void close() {
		state = 2;
		Cache.record(this);
	}

	public void setBorderColor(int color) {
		this.borderColor = color;
	}

	public void paint(Graphics g) {
		if (!visible) // visible为false,装饰和子部件已经不可见
		{
			return;
		}
		g.setFont(font);
		// draw border
		if (focused)
		{
			if (hasFocusBorder()) {
				g.setColor(borderColor);
				g.drawRect(x - 1, y - 1, width + 2, height + 2);
				g.drawRect(x, y, width, height);
			}
		}

		int originX = x;
		int originY = y;
		// During a transition everything after the border is drawn at the moving target point, and
		// children are painted after translating the Graphics there, so their coordinates are
		// taken relative to it.
		if (state > 0) {
			originX = targetX;
			originY = targetY;
		}
		// 纯色填充
		if (fillMode == -1) {
			if (filled) {
				g.setColor(fillColor);
				g.fillRect(originX, originY, width, height);
			}
		}
		drawCaption(g, caption, originX, originY);
		// 动画时做偏移
		if (state > 0) {
			g.translate(originX, originY);
		}
		for (int i = 0; i < children.size(); i++) {
			final Widget child = (Widget) children.elementAt(i);
			if (child != null) {
				child.paint(g);
			}
		}
		if (decorA != null) {
			decorA.paint(g);
		}
		if (decorB != null) {
			decorB.paint(g);
		}
		if (decorC != null) {
			decorC.paint(g);
		}
		// 动画时恢复偏移
		if (state > 0) {
			g.translate(-originX, -originY);
		}
	}

	/**
	 * 判断是否处于动态位移状态
	 */
	public boolean isAnimating() {
		if (targetX == x && targetY == y) {
			return false;
		}
		return true;
	}

	/** 容器状态变化完成，可能是开场或退场 */
	public void finishTransition(boolean replace) {
		if (state == 2) {
			state = 0;
			visible = false;
		} else if (state == 1) {
			state = 0;
			visible = true;
		}
		ScreenListener l = getListener();
		// 通知面板扩展或打开操作完成
		if (l != null) {
			ViewEvent e = new ViewEvent();
			e.setView(this);
			e.setKeyCode(-99);
			l.onEvent(e);
		}
		repaint();
	}

	public void animateStep() {// 每次移动40像素
		int speedX = 40;
		// Example: with x 0 and targetX 250, the target steps 210, 170, and so on down to 10, then
		// snaps to 0 because 10 is under 40.
		if (Math.abs(x - targetX) < speedX) {
			targetX = x;
		} else {
			if (targetX < x) {
				targetX += speedX;
			}
			else if (targetX > x) {
				targetX -= speedX;
			}
		}
		int speedY = 40;
		if (Math.abs(y - targetY) < speedY) {
			targetY = y;
		} else {
			if (targetY < y) {
				targetY += speedY;
			}
			else if (targetY > y) {
				targetY -= speedY;
			}
		}
		repaint();
	}

}
