/*
 * Draws a volume control as a row of columns of decreasing height whose bottoms line up, and keeps
 * a sound level mapped to a count of filled columns. A pointer release inside the view reports a
 * fire event marked "add" or "del", depending on which half was touched.
 */
package com.lorritra.view.item;

import com.lorritra.view.View;
import com.lorritra.view.until.ViewEvent;
import com.zalroren.Res;

import javax.microedition.lcdui.Graphics;

public class SoundProgress extends View {

	private int totalSound = 98;
	private int currentSound = 70;
	private int totalCol = 7;
	private int currentCol = 5;

	private static final int FILLWIDTH = 4;
	private static final int DISTANCE = 2;

	public SoundProgress() {
		// Each column takes FILLWIDTH + DISTANCE = 6 pixels; setTotalCol updates the size as well.
		width = totalCol * 6;
		height = totalCol;
	}

	public int getCurrentCol() {
		return currentCol;
	}

	public void setCurrentCol(int currentCol) {
		this.currentCol = currentCol;
	}

	public int getCurrentSound() {
		return currentSound;
	}

	public void setCurrentSound(int currentSound) {
		this.currentSound = currentSound;
		// Maps the level to columns with truncating integer division. With the defaults, 70 * 7 /
		// 98 = 5. The result uses the current totalCol, so call this after setTotalCol when
		// changing both.
		this.setCurrentCol(currentSound * totalCol / totalSound);
	}

	public int getTotalCol() {
		return totalCol;
	}

	public void setTotalCol(int totalCol) {
		this.totalCol = totalCol;
		width = totalCol * 6;
		height = totalCol;
	}

	public int getTotalSound() {
		return totalSound;
	}

	public void setTotalSound(int totalSound) {
		this.totalSound = totalSound;
	}

	public void paint(Graphics g) {
		g.setColor(color);
		if (this.isFocus()) {
			g.setColor(Res.UICOLOR_BORDER);
			// Focus frame encloses every column, including the FILLWIDTH pixels each column
			// extends above y.
			g.drawRect(x - 2, y - 2 - FILLWIDTH, totalCol * 6 + 2, totalCol + FILLWIDTH + 4);
		}
		int dx = x, dy = y;
		g.setColor(color);
		// Column i is i + 4 px tall and starts one pixel lower per step right, so every bottom
		// sits at y + totalCol. Columns with i up to currentCol, the shorter right-hand ones, are
		// filled and the rest are outlined.
		for (int i = totalCol; i > 0; i--) {
			if (currentCol >= i) {
				g.fillRect(dx, dy - FILLWIDTH, FILLWIDTH, i + FILLWIDTH);
			} else {
				g.drawRect(dx, dy - FILLWIDTH, FILLWIDTH, i + FILLWIDTH);
			}
			dx += FILLWIDTH;
			dx += DISTANCE;
			dy += 1;
		}
	}
	public ViewEvent pointerReleased(int pX, int pY) {
		// A miss still returns an event, but with no view set.
		ViewEvent e = new ViewEvent();
		if (super.isPointMe(pX, pY)) {
			e.setView(this);
			e.setKeyCode(ViewEvent.KEY_FIRE);
			// Touches in the left half, including the exact midpoint, yield "add".
			if (pX >= x && pX <= x + width/2) {
				e.setDesc("add");
			} else {
				e.setDesc("del");
			}
		}
		return e;
	}
}
