/*
 * Title bar view that draws its text label aligned to the left or right edge. When isTicker is
 * off, labels over six characters are cut to six plus "..." and drawn whole; when it is on, a
 * label wider than a window a third of the view's width scrolls inside a clipped window. Each
 * ticker paint advances iCounter: the text holds still for the early frames, then slides left one
 * pixel per frame until the counter wraps and the cycle restarts. setLabel resets the counter, so
 * a new label starts from the pause.
 */
package com.lorritra.view.item;

import com.lorritra.view.View;

import javax.microedition.lcdui.Graphics;

public class TitleView extends View {
    //lable模式 左边，右边
    public byte labelMode = LABELMODE_RIGHT;
    public static final byte LABELMODE_RIGHT = 0;
    public static final byte LABELMODE_LEFT = 1;

    public TitleView() {
        this.isPointeMe = false;
        type = TYPE_TITLE;
    }

    /**
     * 设置label的显示位置
     *
     * @param attr
     */
    public void setLabelMode(String attr) {
        // Only a value ending in "LEFT" or "left" changes the mode, and any other value leaves it
        // as it was, so this never switches back to right; a null attr throws
        // NullPointerException.
        if (attr.endsWith("LEFT") || attr.endsWith("left")) {
            labelMode = LABELMODE_LEFT;
        }
    }

    public void setLabel(String label) {
        if (label == null) {
            return;
        }
        // Resetting the counter restarts the scroll cycle with its initial pause.
        iCounter = 0;
        // Truncation depends on isTicker at the moment of the call: with isTicker false,
        // "ABCDEFGH" is stored as "ABCDEF...". Changing isTicker later does not re-cut a stored
        // label.
        if (label.length() > 6) {
            if (!isTicker) {
                this.label = "" + label.substring(0, 6) + "...";
            } else {
                this.label = label;
            }
        } else {
            this.label = label;
        }
    }

    /**
     * Defaults to true, so labels are stored whole and scrolled unless this is cleared before
     * setLabel.
     */
    public boolean isTicker = true;
    /**
     * Number of ticker frames painted since the last reset; it drives both the pause and the
     * scroll offset.
     */
    private int iCounter = 0;

    public void paint(Graphics g) {
        super.paint(g);
        if (label != null) {
            g.setColor(fontColor);
            g.setFont(font);
            if (isTicker) {
                tickerPaint(g);
            } else {
                // ty centres the font vertically, e.g. height 30 with font height 16 gives ty = y
                // + 7; tx puts the label 2 px inside the left edge in left mode.
                int tx = x + width - font.stringWidth(label) - 4;
                if (labelMode == LABELMODE_LEFT) {
                    tx = x + 2;
                }
                int ty = y + ((height - font.getHeight()) >> 1);
                if (labelMode == LABELMODE_LEFT) {
                    g.drawString(label, tx, ty, Graphics.TOP | Graphics.LEFT);
                } else {
                    // In right mode the text ends flush with the right edge; the width is measured
                    // with the Graphics font, which was set to font just above.
                    g.drawString(label, x + width - g.getFont().stringWidth(label), ty, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }


    //跑马灯绘制
    public void tickerPaint(Graphics g) {
        if (labelMode == LABELMODE_LEFT) {
            tickerPaintLeft(g);
        } else {
            tickerPaintRight(g);
        }
    }

    public void tickerPaintLeft(Graphics g) {
        int tx = x + 2;
        int ty = y + ((height - font.getHeight()) >> 1);
        // Width of the scroll window, e.g. a view 240 px wide gives 240/3 + 15 = 95 px; scrolling
        // starts only when the text is wider than the window minus 2.
        int length = this.width / 3 + 15;
        if (g.getFont().stringWidth(this.label) > length - 2) {

            iCounter++;
            // While iCounter is 1 to 29 the text rests at the window's left edge; from 30 on it
            // moves left one pixel per frame, e.g. iCounter 40 gives tx = x + 2 - 10.
            if (iCounter < 30) {
                tx = x + 2;
            } else {
                tx = (x + 2) + 30 - iCounter;
            }
            //保存剪切区域
            int clipX, clipY, clipWidth, clipHeight;
            // The current clip is saved so it can be restored after drawing, keeping the narrow
            // scroll clip from cutting off later drawing.
            clipX = g.getClipX();
            clipY = g.getClipY();
            clipWidth = g.getClipWidth();
            clipHeight = g.getClipHeight();

            //设置剪切区域
            g.setClip(x + 2, ty, length, g.getFont().getHeight());

            //画字符串
            g.drawString(label, tx, ty, Graphics.TOP | Graphics.LEFT);

            //恢复剪切区域
            g.setClip(clipX, clipY, clipWidth, clipHeight);
            // Once the counter passes the text width plus 30, the text has fully left the window
            // and scrolling starts over with the pause.
            if (iCounter > g.getFont().stringWidth(label) + 30) {
                iCounter = 0;
            }
        } else {
            // Text that fits is drawn at x + 2 with no clip, and the counter is left unchanged.
            g.drawString(label, tx, ty, Graphics.TOP | Graphics.LEFT);
        }
    }

    public void tickerPaintRight(Graphics g) {
        // For text that fits, this tx makes the label end flush with the right edge.
        int tx = x + width - font.stringWidth(label);
        int ty = y + ((height - font.getHeight()) >> 1);
        int length = this.width / 3 + 15;
        if (g.getFont().stringWidth(this.label) > length) {

            iCounter++;
            // The window covers the rightmost length pixels of the view, and scrolled text starts
            // at the window's left edge.
            tx = (x + width - length);
            if (iCounter < 30) {
                tx = (x + width - length);
            } else {
                tx = (x + width - length) + 30 - iCounter;
            }
            //保存剪切区域
            int clipX, clipY, clipWidth, clipHeight;
            clipX = g.getClipX();
            clipY = g.getClipY();
            clipWidth = g.getClipWidth();
            clipHeight = g.getClipHeight();

            //设置剪切区域
            g.setClip(x + width - length, ty, length, g.getFont().getHeight());

            //画字符串
            g.drawString(label, tx, ty, Graphics.TOP | Graphics.LEFT);

            //恢复剪切区域
            g.setClip(clipX, clipY, clipWidth, clipHeight);
            // Same wrap rule as the left ticker: once the text has moved past its own width plus
            // the 30-frame pause, it starts over.
            if (iCounter > g.getFont().stringWidth(label) + 30) {
                iCounter = 0;
            }
        } else {
            g.drawString(label, tx, ty, Graphics.TOP | Graphics.LEFT);
        }
    }
}
