/*
 * Draws a modal box with up to two text buttons and wrapped body text, over an optional tiled mask
 * across a 240×320 area, and turns keys and taps into "ok"/"back" events. index records which
 * button is highlighted. pointerReleased rebuilds the same button layout as paint, then reuses
 * keyReleasedAction's FIRE logic. popout and popin set a target x/y and a direction and pass the
 * dialog to ThreadManager.addTask. threadAction slides the dialog, getActionResult reports when it
 * has arrived, and setActionResult turns visibility on or off.
 */
package com.lorritra.view.item;

import com.lorritra.view.View;
import com.lorritra.view.until.Until;
import com.lorritra.view.until.ViewEvent;
import com.zalroren.Res;
import com.thread.ThreadManager;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Dialog extends View {

    String leftButtonStr;
    String rightButtonStr;

    boolean hasBorder = true;

    int borderColor = 0xDDDDEE;

    int borderWidth = 3;
    Image titleImg;
    // 标题栏高度
    int titleHeight = 20;
    // 左右按钮选择
    int index = 0;
    /**
     * The tile image drawn behind the dialog when fillBG is set, taken from Res.imageTable under
     * "mask".
     */
    Image bg;
    Image icon;

    public Dialog() {

        id = "dialog";
        width = 200;
        height = 130;
        // Centred in a 240×320 area: (240−200)/2 = 20 and (320−130)/2 = 95.
        x = (240 - width) >> 1;
        y = (320 - height) >> 1;
        bg = (Image) Res.imageTable.get("mask");

    }

    public void paint(Graphics g) {
        if (!isVisible()) {
            return;
        }
        int tmpx = 0;
        int tmpy = 0;
        if (fillBG) {
            // Tiles the mask from the origin until x and y pass 240 and 320, so the last row and
            // column may spill past the edge.
            while (tmpy <= 320) {
                while (tmpx <= 240) {
                    g.drawImage(bg, tmpx, tmpy, Graphics.TOP | Graphics.LEFT);
                    tmpx += bg.getWidth();
                }
                tmpx = 0;
                tmpy += bg.getHeight();
            }
        }

        // Uses the animated position while popDirect is set. Unlike ButtonView, popDirect is never
        // cleared here, so after the first animation paint keeps drawing at currentX/currentY.
        int drawX = x;
        int drawY = y;
        if (popDirect > 0) {
            drawX = currentX;
            drawY = currentY;
        }
        g.setColor(color);
        g.fillRect(drawX, drawY, width, height);

        if (titleImg != null) {
            g.drawImage(titleImg, drawX, drawY, Graphics.TOP | Graphics.LEFT);
        }
        if (icon != null) {
            g.drawImage(icon, drawX, drawY, Graphics.TOP | Graphics.LEFT);
        }
        if (hasBorder) {
            g.setColor(borderColor);
            // The border is four solid strips borderWidth thick, drawn inside the box over the
            // fill.
            g.fillRect(drawX, drawY, width, borderWidth);
            g.fillRect(drawX, drawY, borderWidth, height);
            g.fillRect(drawX, drawY + height - borderWidth, width, borderWidth);
            g.fillRect(drawX + width - borderWidth, drawY, borderWidth, height);
        }
        g.setColor(fontColor);
        g.setFont(font);
        // 左右按钮
        int dy = (getHeight() + drawY) - font.getHeight() - borderWidth - 2;
        // Buttons sit borderWidth + 2 above the bottom edge; with y 95, height 130, font height 16
        // and border 3 the text top is 225−16−3−2 = 204. With both buttons, each is placed a
        // quarter of the width in from its side.
        if (leftButtonStr != null && rightButtonStr != null) {
            int dw = getWidth() >> 2;
            g.drawString(leftButtonStr, drawX + dw, dy,
                    Graphics.TOP | Graphics.LEFT);
            g.drawString(rightButtonStr,
                    drawX + width - dw - font.stringWidth(rightButtonStr), dy,
                    Graphics.TOP | Graphics.LEFT);
            // draw border
            g.setColor(0x55FFFF);
            // The highlight is the text's box grown by one pixel on each side, placed around
            // whichever button index selects.
            if (index == 0) {
                g.drawRect(drawX + dw - 1, dy - 1,
                        font.stringWidth(leftButtonStr) + 2,
                        font.getHeight() + 2);
            } else {
                g.drawRect(
                        drawX + width - dw
                                - font.stringWidth(rightButtonStr) - 1, dy - 1,
                        font.stringWidth(rightButtonStr) + 2,
                        font.getHeight() + 2);
            }
        } else {
            // With only one button it is drawn centred and always highlighted.
            if (leftButtonStr != null || rightButtonStr != null) {
                String button = rightButtonStr;
                if (leftButtonStr != null) {
                    button = leftButtonStr;
                }
                g.setColor(0x55FFFF);
                g.drawRect(
                        drawX
                                + ((width - font.stringWidth(button)) >> 1) - 1,
                        dy - 1, font.stringWidth(button) + 2, font.getHeight()
                                + 2);
                g.setColor(fontColor);
                g.drawString(button, drawX
                        + ((width - font.stringWidth(button)) >> 1), dy,
                        Graphics.TOP | Graphics.LEFT);

            }
        }


        // Body text starts 5 pixels inside the border and below the title. A new line starts
        // whenever the next character would come within borderWidth + 3 of the right edge; nothing
        // limits the text to the box's height.
        if (label == null) {

            return;
        }

        // 绘制文字
        g.setColor(fontColor);
        int tx = drawX + borderWidth + 5;
        int ty = drawY + titleHeight + 5;
        for (int i = 0; i < label.length(); i++) {
            char ch = label.charAt(i);
            if (tx >= drawX + width - borderWidth - 3
                    - g.getFont().charWidth(ch)) {
                tx = drawX + borderWidth + 5;
                ty += font.getHeight();
            }
            g.drawChar(ch, tx, ty, Graphics.TOP | Graphics.LEFT);
            tx += font.charWidth(ch);
        }
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    public boolean isHasBorder() {
        return hasBorder;
    }

    public void setHasBorder(boolean hasBorder) {
        this.hasBorder = hasBorder;
    }

    public String getLeftButtonStr() {
        return leftButtonStr;
    }

    public void setLeftButtonStr(String leftButton) {
        this.leftButtonStr = leftButton;
    }

    public String getRightButtonStr() {
        return rightButtonStr;
    }

    public void setRightButtonStr(String rightButton) {
        this.rightButtonStr = rightButton;
    }

    public Image getTitleImage() {
        return titleImg;
    }

    public void setTitleImage(Image title) {
        titleImg = title;
    }

    public int getTitleHeight() {
        return titleHeight;
    }

    public void setTitleHeight(int titleHeight) {
        this.titleHeight = titleHeight;
    }

    /**
     * Icons taller than titleHeight − 2 are passed to Until.transImage with that size for both
     * sides (18×18 at the default title height of 20), so they fit in the title bar.
     */
    public void setIcon(Image img) {
        icon = img;
        if (icon != null && icon.getHeight() > titleHeight - 2) {
            icon = Until.transImage(icon, titleHeight - 2, titleHeight - 2);

        }
    }

    /**
     * Rebuilds paint's button positions, including the centred single button, and hit-tests only
     * the text area, not the one-pixel highlight margin.
     */
    public ViewEvent pointerReleased(int px, int py) {
        int dw = getWidth() >> 2;
        int drawX = x;
        int drawY = y;
        if (popDirect > 0) {
            drawX = currentX;
            drawY = currentY;
        }
        // 左右按钮
        int dy = (getHeight() + drawY) - font.getHeight() - borderWidth - 2;
        System.out.println("1111111");
        if (leftButtonStr != null) {
            int leftX = drawX + dw;
            int w = font.stringWidth(leftButtonStr);
            // 单个按钮居中绘制
            if (rightButtonStr == null)
                leftX = drawX + ((width - w) >> 1);
            if (View.isPointInRect(px, py, leftX, dy, w,
                    font.getHeight())) {
                // Setting index first makes the shared FIRE branch pick the button that was
                // tapped.
                index = 0;
                return keyReleasedAction(ViewEvent.KEY_FIRE);
            }
        }
        if (rightButtonStr != null) {
            int rightX = drawX + width - dw
                    - font.stringWidth(rightButtonStr);
            int w = font.stringWidth(rightButtonStr);
            // 单个按钮居中绘制
            if (leftButtonStr == null)
                rightX = drawX + ((width - w) >> 1);
            if (View.isPointInRect(px, py, rightX, dy, w,
                    font.getHeight())) {
                index = 1;
                return keyReleasedAction(ViewEvent.KEY_FIRE);
            }
        }
        // A miss returns an empty event rather than null.
        return new ViewEvent();
    }

    /**
     * A dialog with no buttons ignores every key.
     */
    public ViewEvent keyReleasedAction(int keyCode) {
        if ((leftButtonStr == null && rightButtonStr == null)) {
            return null;
        }
        // 左右按键或者方向键
        if (keyCode == ViewEvent.KEY_LEFT || keyCode == ViewEvent.KEY_RIGHT) {
            // With only two states, either arrow just switches index between 0 and 1.
            index++;
            if (index > 1) {
                index = 0;
            }
            return null;
        }

        // 确认
        if (keyCode == ViewEvent.KEY_FIRE) {
            ViewEvent event = new ViewEvent();

            // FIRE gives "ok" with the left soft-key code when there is only a left button, or
            // when index 0 points at an existing left button; every other case gives "back" with
            // the right code.
            if (rightButtonStr == null || (index == 0 && leftButtonStr != null)) {
                event.setDesc("ok");
                event.setKeyCode(ViewEvent.KEY_SOFT_LEFT);
                event.setView(this);
            } else {
                event.setDesc("back");
                event.setKeyCode(ViewEvent.KEY_SOFT_RIGHT);
                event.setView(this);
            }
            return event;
        } else if (keyCode == ViewEvent.KEY_SOFT_LEFT) {
            // The left soft key takes its description from the highlight but always carries the
            // left soft-key code.
            ViewEvent event = new ViewEvent();
            event.setDesc("ok");
            if (index > 0) {
                event.setDesc("back");

            }
            event.setKeyCode(ViewEvent.KEY_SOFT_LEFT);
            event.setView(this);
            return event;
        } else if (keyCode == ViewEvent.KEY_SOFT_RIGHT) {
            ViewEvent event = new ViewEvent();
            event.setDesc("back");
            event.setKeyCode(ViewEvent.KEY_SOFT_RIGHT);
            event.setView(this);
            return event;
        }
        return null;
    }

    /**
     * After a popin the target is above the screen, so it is moved back to the centre before
     * sliding in.
     */
    public void popout() {
        if (popDirect == POP_IN) {
            x = (240 - width) >> 1;
            y = (320 - height) >> 1;
        }
        popDirect = POP_OUT;
        ThreadManager.addTask(this);
    }

    /**
     * The target is just above the top edge, directly above the centre.
     */
    public void popin() {
        popDirect = POP_IN;
        x = (240 - getWidth()) >> 1;
        y = -getHeight();
        ThreadManager.addTask(this);
        System.gc();
    }

    private int popDirect = 0;
    private final static int POP_OUT = 1;
    private final static int POP_IN = 2;
    public static final int moveStep = 25;

    /**
     * Returns true until currentX/currentY have reached x/y.
     */
    public boolean getActionResult() {
        if (currentX == x && currentY == y) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Visibility follows the last direction: hidden after sliding out, shown after sliding in.
     */
    public void setActionResult(boolean result) {
        if (popDirect == POP_IN) {
            visible = false;
        } else if (popDirect == POP_OUT) {
            visible = true;
        }
    }

    /**
     * Popin moves 55 pixels per step instead of 25. From y 95 to −130 that gives 40, −15, −70,
     * −125, then a snap to −130.
     */
    public void  threadAction() {
        int step = moveStep;
        if (popDirect == POP_IN) {
            step += 30;
        }
        if (Math.abs(x - currentX) < step) {
            currentX = x;
        } else if (currentX < x) {
            currentX += step;
        } else if (currentX > x) {
            currentX -= step;
        }
        if (Math.abs(y - currentY) < step) {
            currentY = y;
        } else if (currentY < y) {
            currentY += step;
        } else if (currentY > y) {
            currentY -= step;
        }
    }

    /**
     * Clearing the dialog starts the slide-out animation.
     */
    public void clear() {
        popin();
    }

}
