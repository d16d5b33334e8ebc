/*
 * Draws a container of views that can slide in and out. popout and popin set the direction and
 * register the form with TheCanvas.setFlashView. threadAction moves currentX/currentY 40 pixels
 * per step, and setActionResult clears the direction and sets visibility. While popDirect is set,
 * the background, image and children are drawn at the moving position; the soft buttons and tips
 * are not moved.
 */
package com.lorritra.view.item;

import com.lorritra.TheCanvas;
import com.lorritra.view.View;
import com.zalroren.Res;

import javax.microedition.lcdui.Graphics;

public class FormView extends View {
    private boolean drawBorder = false;

    public FormView() {
        type = TYPE_FORM;
    }

    /**
     * 是否绘制选中边框
     *
     * @param isShow
     */
    public void setDrawBorder(boolean isShow) {
        drawBorder = isShow;
    }

    /**
     * popout shows the form at once. popin leaves it visible until setActionResult runs for the
     * POP_IN direction.
     */
    public void popout() {
        visible = true;
        popDirect = POP_OUT;
        TheCanvas.setFlashView(this);
    }

    public void popin() {
        popDirect = POP_IN;
        TheCanvas.setFlashView(this);
    }

    public int popDirect = 0;
    private static final int POP_OUT = 1;
    private static final int POP_IN = 2;
    private int borderColor = Res.UICOLOR_BORDER;
    public static final int moveStep = 40;
    public int sanxingSelectedIndex;

    public void setBorderColor(int c) {
        borderColor = c;
    }

    public void paint(Graphics g) {
        if (!visible) {
            return;
        }
        g.setFont(font);

        // The focus border is always drawn at the resting x/y, even while the form is moving.
        if (drawBorder && isFocus()) {
            g.setColor(borderColor);
            g.drawRect(x - 1, y - 1, width + 2, height + 2);
            g.drawRect(x, y, width, height);
        }

        int drawX = x;
        int drawY = y;
        if (popDirect > 0) {
            drawX = currentX;
            drawY = currentY;
        }
        // 绘制动画效果
        if (transparency == -1 && fillBG) {
            // The background is filled only when transparency is -1 and fillBG is set.
            g.setColor(color);
            g.fillRect(drawX, drawY, width, height);
        }

        drawImage(g, img, drawX, drawY);
        // The graphics origin is shifted so children, which use their own coordinates, move with
        // the form; the shift is undone right after they are drawn.
        if (popDirect > 0) {
            g.translate(drawX, drawY);
        }
        for (int i = 0; i < items.size(); i++) {
            View view = (View) items.elementAt(i);
            if (view != null) {
                view.paint(g);
            }
        }
        if (popDirect > 0) {
            g.translate(-drawX, -drawY);
        }

        // Soft buttons and tips are drawn after the translation is undone, so they stay put during
        // the animation.
        if (leftButton != null) {
            leftButton.paint(g);
        }
        if (rightButton != null) {
            rightButton.paint(g);
        }
        if (tips != null) {
            tips.paint(g);
        }
    }

    public boolean getActionResult() {
        if (currentX == x && currentY == y) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Clearing popDirect here makes paint go back to the resting x/y once the move has finished.
     */
    public void setActionResult(boolean result) {
        if (popDirect == POP_IN) {
            popDirect = 0;
            visible = false;
        } else if (popDirect == POP_OUT) {
            popDirect = 0;
            visible = true;
        }
    }

    public void threadAction() {

        int step = moveStep;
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



}
