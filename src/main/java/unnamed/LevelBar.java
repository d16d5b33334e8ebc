/*
 * Draws a seven-bar level meter and reports taps on its left or right half as "add" or "del".
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class LevelBar extends Widget {
    private int maxLevel = 98;
    private int segmentHeight = 7;
    private int level = 5;

    public LevelBar() {
        this.width = this.segmentHeight * 6;
        this.height = this.segmentHeight;
    }

    public final void setLevel(int level) {
        // Integer scaling from 0..98 to 0..7: an input of 50 gives 350 / 98 = 3, and inputs below
        // 14 give 0.
        this.level = level * this.segmentHeight / this.maxLevel;
    }

    public final void paint(Graphics g) {
        g.setColor(this.backColor);
        if (this.isSelected()) {
            g.setColor(Resources.highlightColor); 
            g.drawRect(x - 2, y - 2 - 4, segmentHeight * 6 + 2, segmentHeight + 4 + 4);
        }
        int posX = x;
        int posY = y;
        g.setColor(this.backColor);
        // The seven bars run from tallest to shortest, 4 wide and 6 apart, with each top one pixel
        // lower so the bottoms line up; level 3 fills the last three bars.
        for (int i = this.segmentHeight; i > 0; i--) {
            if (level >= i) {
                g.fillRect(posX, posY - 4, 4, i + 4); 
            } else {
                g.drawRect(posX, posY - 4, 4, i + 4);
            }
            posX += 4;
            posX += 2;
            posY += 1;
        }
    }
 
    public final InputEvent handlePointer(int x, int y) {
        InputEvent evt = new InputEvent();
        if (super.containsPoint(x, y)) {
            evt.setView(this);
            evt.setKeyCode(Canvas.FIRE);
            // Points from x up to x + width/2 mean "add"; a point outside the bar returns an empty
            // event.
            if ((x >= this.x) && (x <= this.x + (this.width / 2))) {
                evt.setDesc("add"); 
            } else {
                evt.setDesc("del");
            }
        } 
        return evt;
    }
}
