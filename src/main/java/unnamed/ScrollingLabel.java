/*
 * Draws a single line of text inside a widget box, either right-aligned or left-aligned. When
 * scrolling is on, text wider than a window a third of the box plus 15 pixels is shifted one pixel
 * per paint inside a clipped window; otherwise it is drawn once in place. setText fills the chars
 * and textWidth that paint reads, and the font must be set before it is called.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ScrollingLabel extends Widget {

    /**
     * 1 selects left alignment; any other value is treated as right alignment.
     */
    public byte alignment = 0;
    public boolean scrolling = true;
    /**
     * Counts paints since the last reset; setText and the scroll loop set it back to zero.
     */
    private int scrollCounter = 0;

    public ScrollingLabel() {
        transparent = false;
        anchorFlags = 8;
    }

    /**
     * Only a string ending in "LEFT" or "left" changes anything, and there is no way back to right
     * alignment here.
     */
    public void setAlignment(String type) {
        if (type.endsWith("LEFT") || type.endsWith("left")) {
            alignment = 1;
        }
    }

    public void setText(String str) {
        if (chars == null) {
            return;
        }
        scrollCounter = 0;
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append(str);
        // Without scrolling, text of 7 or more characters is cut to 7 characters and given a
        // "...", so "Settings!" becomes "Setting...".
        if ((str.length() > 6) && (!scrolling)) {
            strBuffer.setLength(7);
            strBuffer.append("...");
        }
        // For an empty string, chars and textWidth keep their previous values.
        if (strBuffer.length() > 0) {
            this.chars = new char[strBuffer.length()];
            // textWidth is the sum of per-character font widths, which the paint methods use for
            // placement.
            this.textWidth = 0;
            for (int index = 0; index < strBuffer.length(); ++index) {
                this.chars[index] = strBuffer.charAt(index);
                this.textWidth += this.font.charWidth(this.chars[index]);
            }
        }
        strBuffer.setLength(0);
        strBuffer = null;
    }

    @Override
    public void paint(Graphics graphics) {
        super.paint(graphics);
        if (this.chars == null) {
            return;
        }

        graphics.setColor(this.color);
        graphics.setFont(this.font);
        if (scrolling) {
            paintText(graphics);
        } else {
            int x, y;
            x = this.x + this.width - this.textWidth - 4;
            if (alignment == 1) {
                x = this.x + 2;
            }

            y = this.y + ((this.height - this.font.getHeight()) >> 1);
            if (alignment == 1) {
                graphics.drawChars(this.chars, 0, this.chars.length, x, y, Graphics.LEFT | Graphics.TOP);
            } else {
                graphics.drawChars(this.chars, 0, this.chars.length, this.x + this.width - this.textWidth, y, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    public void paintText(Graphics graphics) {
        if (this.alignment == 1) {
            paintScrollingLeft(graphics);
        } else {
            paintScrollingRight(graphics);
        }
    }

    public void paintScrollingLeft(Graphics graphics) {
        int scrollingStart, startY;
        scrollingStart = this.x + 2;
        startY = this.y + ((this.height - this.font.getHeight()) >> 1);
        // A box 120 pixels wide gives a window of 40 + 15 = 55 pixels.
        final int SCROLLING_AREA_WIDTH = ((this.width / 3)) + 15;
        if (this.textWidth > (SCROLLING_AREA_WIDTH - 2)) {
            scrollCounter++;
            int backupX = scrollingStart;
            // No scrolling for 30 cycles.
            if (scrollCounter >= 30) {
                // From the 30th paint on, each paint moves the text one more pixel to the left.
                backupX += 30 - scrollCounter;
            }
            // The caller's clip is saved here and restored after drawing, so later painting is not
            // limited to the window.
            int oldClipX = graphics.getClipX();
            int oldClipY = graphics.getClipY();
            int oldClipWidth = graphics.getClipWidth();
            int oldClipHeight = graphics.getClipHeight();

            graphics.setClip(scrollingStart, startY,
                    SCROLLING_AREA_WIDTH, graphics.getFont().getHeight());
            graphics.drawChars(this.chars, 0, this.chars.length, backupX, startY, Graphics.LEFT | Graphics.TOP);
            graphics.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);

            // With textWidth 80, the reset comes at count 121, when the text has moved 91 pixels
            // and its end is 11 pixels past the window's left edge.
            if (scrollCounter > textWidth + 40) {
                scrollCounter = 0;
            }
        } else {
            graphics.drawChars(this.chars, 0, this.chars.length, scrollingStart, startY, Graphics.LEFT | Graphics.TOP);
        }
    }

    public void paintScrollingRight(Graphics graphics) {
        int x = this.x + this.width - this.textWidth;
        int y = this.y + ((this.height - this.font.getHeight()) >> 1);

        final int SCROLLING_AREA_WIDTH = ((this.width / 3)) + 15;
        if (this.textWidth > SCROLLING_AREA_WIDTH) {
            scrollCounter++;
            // The window sits against the right edge of the box, and the text starts at the
            // window's left edge.
            int backupX = (this.x + this.width - (SCROLLING_AREA_WIDTH));
            // No scrolling for 30 cycles.
            if (scrollCounter >= 30) {
                backupX += 30 - scrollCounter;
            }
            int oldClipX = graphics.getClipX();
            int oldClipY = graphics.getClipY();
            int oldClipWidth = graphics.getClipWidth();
            int oldClipHeight = graphics.getClipHeight();

            graphics.setClip((this.x + this.width - (SCROLLING_AREA_WIDTH)), y,
                    SCROLLING_AREA_WIDTH, graphics.getFont().getHeight());
            graphics.drawChars(this.chars, 0, this.chars.length, backupX, y, Graphics.LEFT | Graphics.TOP);
            graphics.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);

            if (scrollCounter > textWidth + 40) {
                scrollCounter = 0;
            }
        } else {
            // Text that fits is drawn flush with the right edge, with no scrolling.
            graphics.drawChars(this.chars, 0, this.chars.length, x, y, Graphics.LEFT | Graphics.TOP);
        }
    }
}
