/*
 * Scrolls a string across its area, either leftward along one row or upward as a column of single
 * characters. start resets the drawing offset to the view's origin and hands the view to
 * ThreadManager. Each threadAction moves drawingX or drawingY by step pixels and wraps it to the
 * far edge once the whole text has passed. paint draws from that offset, and getActionResult
 * reports the running flag that stop clears.
 */
package com.lorritra.view.item;

import com.lorritra.view.View;
import com.zalroren.Res;
import com.thread.ThreadManager;

import javax.microedition.lcdui.Graphics;

/**
 *该类用于文字滚动显示
 */
public class TickerView extends View {

    /**
     * 滚动显示模式,默认横向
     */
    private byte tickerMode=TICKERMODE_LR;
    /**
     * 横向显示
     */
    public static final byte TICKERMODE_LR=0;
    /**
     * 竖向显示
     */
    public static final byte TICKERMODE_UD=1;

    public TickerView() {
        super();
        this.step = 3;
        fillBG=false;
        type=TYPE_TEXT;
    }

    public void setTickerMode(byte mode) {
        this.tickerMode = mode;
    }

    /**
     * 保存要显示的文字
     */
    private String txt;
    private int margin=1;
    public void setText(String txt) {
        this.txt = txt;
    }

    public String getText() {
        return this.txt;
    }


    public void paint(Graphics g) {
        if (!visible) return;
        g.setColor(color);
        if (fillBG) {
            g.fillRect(x, y, width, height);
        }
        g.setColor(fontColor);

        int dx = drawingX;
        int dy = drawingY;

        if (tickerMode == TICKERMODE_LR) {
            // The row is centred vertically, and characters are drawn one at a time until the next
            // would cross the right margin. txt must not be null here.
            dy = y + ((height - g.getFont().getHeight()) >> 1);
            for (int i = 0; i < txt.length(); i++) {
                char ch = txt.charAt(i);
                int w = g.getFont().charWidth(ch);
                if (dx > x + width - w - margin) {
                    return;
                }
                g.drawChar(ch, dx, dy, Graphics.TOP | Graphics.LEFT);
                dx += w;
            }
        } else {
            dx = drawingX;
            for (int i = 0; i < txt.length(); i++) {
                char ch = txt.charAt(i);
                // Vertical mode stacks one character per line until the bottom margin is reached.
                if (dy > y + height - g.getFont().getHeight() - margin) {
                    break;
                }
                g.drawChar(ch, dx, dy, Graphics.TOP | Graphics.LEFT);
                dy += g.getFont().getHeight();
            }
        }

    }
    private boolean isRunning = false;
    int drawingX;
    int drawingY;
    /**
     * Pixels moved per tick, fixed at 3 by the constructor.
     */
    private final int step;
    
    /**
     * 执行轮询动画时,得到结果
     * @return boolean true:继续轮询，false:终止此次轮询
     */
    public boolean getActionResult() {
        return isRunning;
    }

    /**
     * 轮询结束后无需处理
     * @param result boolean 如果进行了本轮询,则为true;否则为false
     */
    public void setActionResult(boolean result) {
        return;
    }

    public void threadAction() {
        // With no visible text the offsets stay where they are.
        if (txt == null || txt.trim().length() < 1) {
            return;
        }
        int dx = x + margin;
        int dy = y + margin;
        if (tickerMode == TICKERMODE_LR) {
            drawingX -= step;
            // Once the text's right end has passed the left margin, measured with Res.UIFONT,
            // scrolling restarts from the right edge.
            if (drawingX < dx - Res.UIFONT.stringWidth(txt)) {
                drawingX = dx + width;
            }
        } else {
            drawingY -= step;
            // The vertical text is as tall as the font height times the character count.
            if (drawingY < dy - Res.UIFONT.getHeight() * txt.length()) {
                drawingY = dy + height;
            }
        }
    }

    public void start() {
        isRunning = true;
        // Scrolling starts at the view's origin, not at the far edge.
        drawingX = x;
        drawingY = y;
        ThreadManager.addTask(this);
    }

    public void stop() {
        isRunning = false;
    }
}
