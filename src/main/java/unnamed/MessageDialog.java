/*
 * Centred modal box that draws an optional full-screen tiled mask, a filled panel with icon,
 * overlay and border, one or two captions along the bottom, and character-wrapped body text. title
 * and message double as the two button captions. With both set, LEFT and RIGHT toggle
 * selectedIndex between them, and FIRE reports ok or back. animateIn and animateOut set animState
 * and register the dialog with ViewRefresher. stepAnimation moves currentX and currentY toward x
 * and y in fixed steps, and isMoving reports whether they still differ.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MessageDialog extends ViewNode {

    String title;
    String message;
    boolean borderEnabled = true;
    int borderColor = 0xDDDDEE;
    int borderWidth = 3;
    Image icon;
    /**
     * Vertical gap from the dialog top to the first body line, before the extra 5 pixels paint
     * adds.
     */
    int contentOffset = 20;
    /**
     * 0 selects the title caption and 1 the message caption.
     */
    int selectedIndex = 0;

    Image backgroundTile;
    Image overlay;

    /**
     * 0 idle, 1 entering, 2 leaving. Any nonzero value makes paint draw at currentX and currentY
     * instead of x and y.
     */
    private int animState = 0;

    public MessageDialog() {
        name = "dialog";
        // Leaves 10 pixels on each side and centres the 130-pixel-high box, e.g. a 240x320 screen
        // gives width 220 at x 10 and y 95.
        width = ResourceCache.screenWidth - 20;
        height = 130;
        x = (ResourceCache.screenWidth - width) >> 1;
        y = (ResourceCache.screenHeight - height) >> 1;
        backgroundTile = (Image) ResourceCache.images.get("mask");
    }

    public void paint(Graphics g) {
        if (!isShown())
            return;

        int sx = 0;
        int sy = 0;
        // When filled, the mask image is tiled from the origin until it passes both screen edges,
        // covering everything behind the dialog.
        if (filled) {
            while (sy <= ResourceCache.screenHeight) {
                while (!(sx > ResourceCache.screenWidth)) {
                    g.drawImage(backgroundTile, sx, sy, Graphics.TOP | Graphics.LEFT);
                    sx += backgroundTile.getWidth();
                }
                sx = 0;
                sy += backgroundTile.getHeight();
            }
        }
        int x = this.x;
        int y = this.y;
        if (animState > 0) {
            x = currentX;
            y = currentY;
        }
        g.setColor(backgroundColor);
        g.fillRect(x, y, width, height);
        if (icon != null)
            g.drawImage(icon, x, y, Graphics.TOP | Graphics.LEFT);

        if (overlay != null)
            g.drawImage(overlay, x, y, Graphics.TOP | Graphics.LEFT);

        if (borderEnabled) {
            g.setColor(borderColor);
            // 上方框
            g.fillRect(x, y, width, borderWidth);
            // 左边框
            g.fillRect(x, y, borderWidth, height);
            // 下边框
            g.fillRect(x, y + height - borderWidth, width, borderWidth);
            // 右边框
            g.fillRect(x + width - borderWidth, y, borderWidth, height);
        }
        g.setColor(textColor);

        g.setFont(font);
        // Top of the caption row: one font height plus the border plus 2 pixels above the bottom
        // edge.
        int yy = getHeight() + y - font.getHeight() - borderWidth - 2;

        // 绘制按钮
        if (title != null && message != null) {
            // The two captions sit a quarter of the width in from each side, so at width 220 the
            // title starts 55 pixels in and the message ends 55 pixels before the right edge. The
            // selected caption gets a box drawn 1 pixel outside its text.
            int replyGap = getWidth() >> 2;
            g.drawString(title, x + replyGap, yy, Graphics.TOP | Graphics.LEFT);
            g.drawString(message, x + width - replyGap - font.stringWidth(message), yy, Graphics.TOP | Graphics.LEFT);
            g.setColor(0x55FFFF);
            if (selectedIndex == 0)
                g.drawRect(x + replyGap - 1, yy - 1, font.stringWidth(title) + 2, font.getHeight() + 2);
            else
                g.drawRect(x + width - replyGap - font.stringWidth(message) - 1, yy - 1, font.stringWidth(message) + 2,
                        font.getHeight() + 2);
        } else if (title != null || message != null) {
            // Only one caption is set here, so bar is whichever one is non-null. It is centred and
            // always boxed.
            String bar = (message != null) ? message : title;
            if (title != null) {
                bar = title;
            }

            g.setColor(0x55FFFF);
            g.drawRect(x + ((width - font.stringWidth(bar)) >> 1) - 1, yy - 1, font.stringWidth(bar) + 2,
                    font.getHeight() + 2);
            g.setColor(textColor);
            g.drawString(bar, x + ((width - font.stringWidth(bar)) >> 1), yy, Graphics.TOP | Graphics.LEFT);
        }

        if (text == null)
            return;
        // 正文
        g.setColor(textColor);
        // Body text starts 5 pixels inside the left border and below contentOffset. It wraps per
        // character when the next character would reach within 3 pixels of the right border.
        int yPox = y + contentOffset + 5;
        int xPox = x + borderWidth + 5;
        for (int j = 0; j < text.length; j++) {
            char c = text[j];
            if (xPox >= (x + width - borderWidth - 3) - g.getFont().charWidth(c)) {
                xPox = x + borderWidth + 5;
                yPox += font.getHeight();
            }
            g.drawChar(c, xPox, yPox, Graphics.TOP | Graphics.LEFT);
            xPox += font.charWidth(c);
        }

    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setIcon(Image icon) {
        this.icon = icon;
    }

    public int getContentOffset() {
        return contentOffset;
    }

    public ViewEvent handleKey(int keyCode) {
        // A dialog with no captions ignores all keys.
        if (title == null && message == null)
            return null;

        switch (keyCode) {
            case Canvas.LEFT:
            case Canvas.RIGHT:
                // Toggles between 0 and 1 only when both captions exist; with one caption the
                // index stays 0.
                selectedIndex++;
                if (selectedIndex > 1 || title == null || message == null)
                    selectedIndex = 0;
                break;
            case Canvas.FIRE:
                ViewEvent ve = new ViewEvent();
                // FIRE reports ok with code -6 when there is no message or when the title is
                // selected, and back with code -7 otherwise. So a dialog with only a message
                // answers back.
                if (message == null || (selectedIndex == 0 && title != null)) {
                    ve.setDesc("ok");
                    ve.setKeyCode(-6);
                    ve.setView(this);
                } else {
                    ve.setDesc("back");
                    ve.setKeyCode(-7);
                    ve.setView(this);
                }
                return ve;

            // Key -6 always returns code -6, but its description follows the selection, ok or
            // back. Key -7 always returns back.
            case -6:
                ViewEvent ve2 = new ViewEvent();
                ve2.setDesc("ok");
                if (selectedIndex > 0)
                    ve2.setDesc("back");

                ve2.setKeyCode(-6);
                ve2.setView(this);
                return ve2;

            case -7:
                ViewEvent ve3 = new ViewEvent();
                ve3.setDesc("back");
                ve3.setKeyCode(-7);
                ve3.setView(this);
                return ve3;
        }
        return null;
    }

    public void animateIn() {
        animState = 1;// 进入动画：移动到居中
        ViewRefresher.addView(this);
    }

    public void animateOut() {
        animState = 2;// 退出动画：移出到屏幕上方

        // The exit target is centred horizontally just above the screen top, and stepAnimation
        // then slides currentY up to it.
        x = (ResourceCache.screenWidth - getWidth()) >> 1;
        y = -getHeight();

        ViewRefresher.addView(this);
        System.gc();
    }

    public boolean isMoving() {
        if (currentX == x && currentY == y)
            return false;// 未移动
        else
            return true;// 移动
    }

    public void updateVisibility(boolean b) {
        // Visibility follows the animation direction alone; the argument is not read.
        if (animState == 2)
            visible = false;
        else if (animState == 1)
            visible = true;

        repaint();
    }

    public void stepAnimation() {
        // Moves 25 pixels per step, or 55 when leaving, and snaps to the target once within one
        // step. For example, currentY 40 moving toward -130 at 55 goes to -15, -70, -125 and then
        // -130.
        int steps = 25;// 移动步长
        if (animState == 2)
            steps += 30;

        if (Math.abs(x - currentX) < steps)
            currentX = x;
        else if (currentX < x)
            currentX += steps;
        else if (currentX > x)
            currentX -= steps;

        if (Math.abs(y - currentY) < steps)
            currentY = y;
        else if (currentY < y)
            currentY += steps;
        else if (currentY > y)
            currentY -= steps;

        repaint();
    }

    public void dismiss() {
        animateOut();// 调用动画移出
    }
}
