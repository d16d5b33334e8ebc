/*
 * Draws a button that can hold child ButtonViews as a pop-up list or option column and animates
 * that list in and out. refreshButtonItem sets each child's resting x/y from the bind key and
 * button type. popout and popin set each child's start point and target, set its direction and
 * pass it to ThreadManager.addTask. threadAction moves a child toward its target, and
 * getActionResult reports when it has arrived. The direction field also decides whether paint uses
 * the resting or the moving position. keyReleasedAction moves the selection through the children,
 * passes keys down to an open child list, and opens nested lists.
 */
package com.lorritra.view.item;

import com.lorritra.view.View;
import com.lorritra.view.until.ViewEvent;
import com.zalroren.Res;
import com.thread.ThreadManager;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ButtonView extends View {
    /**
     * -999 matches neither BINDKEY_LEFT nor BINDKEY_RIGHT, so a new button is bound to no soft key
     * and refreshButtonItem's left-option layout does not apply to it.
     */
    private int bindKey = -999;
    public static final int BINDKEY_LEFT = 0;
    public static final int BINDKEY_RIGHT = 1;
    /**
     * 按钮类型--item对应弹出列表ui，option对应弹出选项列表ui
     */
    private int buttonType = 0;
    public static final int BUTTONTYPE_ITEM = 0;
    public static final int BUTTONTYPE_OPTION = 1;
    /**
     * 是否正在弹出
     */
    private boolean isPopup = false;
    public int currentIndex = 0;

    public ButtonView() {
        type = TYPE_BUTTON;
        width = 80;
        height = 32;
    }

    public void setX(int x) {
        this.x = x;
        this.currentX = x;
    }

    public void setY(int y) {
        this.y = y;
        this.currentY = y;
    }

    public void setBindKey(String bindKey) {

        // Only "LEFT" and "RIGHT" are recognised, after upper-casing and trimming; any other text
        // leaves the current bind key as it was.
        bindKey = bindKey.toUpperCase().trim();
        if (bindKey.equals("LEFT")) {
            setBindKey(BINDKEY_LEFT);
        } else if (bindKey.equals("RIGHT")) {
            setBindKey(BINDKEY_RIGHT);
        }
    }

    /**
     * The key is always stored, but the button is registered as the container's left or right
     * button only when a container is already set.
     */
    public void setBindKey(int bindKey) {

        this.bindKey = bindKey;
        if (container != null) {
            if (bindKey == BINDKEY_LEFT) {
                container.setLeftButton(this);
            } else if (bindKey == BINDKEY_RIGHT) {
                container.setRightButton(this);
            }

        }
    }

    public int getBindKey() {
        return bindKey;
    }

    public void setButtonType(int buttonType) {
        this.buttonType = buttonType;
    }

    public int getButtonType() {
        return buttonType;
    }

    public void setButtonType(String buttonType) {
        // Only "OPTION" and "RIGHT" are matched, selecting the option and item types; any other
        // text leaves the type as it was.
        buttonType = buttonType.toUpperCase().trim();
        if (buttonType.equals("OPTION")) {
            setButtonType(BUTTONTYPE_OPTION);
        } else if (buttonType.equals("RIGHT")) {
            setButtonType(BUTTONTYPE_ITEM);
        }
    }

    public boolean isPopup() {
        return isPopup;
    }

    private int popDirect = 0;
    private final static int POP_OUT = 1;
    private final static int POP_IN = 2;
    public static final int moveStep = 25;

    /**
     * The layout runs first so each child's x/y holds its resting place. Each child then starts
     * one button width left of this button, at this button's y, and is given the POP_OUT
     * direction.
     */
    public void popout() {

        isPopup = true;
        refreshButtonItem();
        System.out.println("items size=" + items.size());
        for (int i = 0; i < items.size(); i++) {
            ButtonView bv = (ButtonView) items.elementAt(i);
            bv.setVisible(true);
            bv.currentX = x - getWidth();
            bv.currentY = y;
            bv.popDirect = POP_OUT;
            ThreadManager.addTask(bv);
        }

    }

    /**
     * Runs popout's movement in reverse: the child starts from its laid-out spot and its target
     * becomes the collapse point one width to the left. getActionResult hides the child when it
     * gets there.
     */
    public void popin() {
        isPopup = false;
        refreshButtonItem();
        for (int i = 0; i < items.size(); i++) {
            ButtonView bv = (ButtonView) items.elementAt(i);
            bv.currentX = bv.x;
            bv.currentY = bv.y;
            bv.x = x - getWidth();
            bv.y = y;
            bv.popDirect = POP_IN;
            ThreadManager.addTask(bv);
        }

    }

    /**
     * Returns true while the button is still away from its target. On arrival it sets visibility
     * from the direction and resets popDirect to 0, so paint goes back to using x/y.
     */
    public boolean getActionResult() {
        if (currentX == x && currentY == y) {
            if (popDirect == POP_IN) {
                visible = false;
            } else if (popDirect == POP_OUT) {
                visible = true;
            }
            popDirect = 0;
            return false;
        } else {
            return true;
        }
    }

    public void setActionResult(boolean result) {

    }

    /**
     * Each axis moves moveStep pixels toward the target and snaps once it is closer than a step.
     * For example, currentX 0 toward x 60 goes 25, then 50, then snaps to 60.
     */
    public void threadAction() {

        if (Math.abs(x - currentX) < moveStep) {
            currentX = x;
        } else if (currentX < x) {
            currentX += moveStep;
        } else if (currentX > x) {
            currentX -= moveStep;
        }
        if (Math.abs(y - currentY) < moveStep) {
            currentY = y;
        } else if (currentY < y) {
            currentY += moveStep;
        } else if (currentY > y) {
            currentY -= moveStep;
        }
    }

    int boardColor = Res.UICOLOR_BORDER;

    /**
     * 设置边框颜色
     *
     * @param c
     */
    public void setBoardColor(int c) {
        boardColor = c;
    }

    private boolean drawBorder = true;

    /**
     * 是否绘制选中边框
     *
     * @param isShow
     */
    public void showBorder(boolean isShow) {
        drawBorder = isShow;
    }

    public void paint(Graphics g) {
        if (!isVisible()) {
            return;
        }
        // While an animation is running (popDirect > 0), the moving position is drawn instead of
        // the resting one.
        int dx = x;
        int dy = y;
        if (popDirect > 0) {
            dx = currentX;
            dy = currentY;
        }
        if (fillBG) {
            g.setColor(color);
            g.fillRect(dx, dy, width, height);
        }

        drawImage(g, img);
        // draw text
        g.setFont(font);
        if (isSelected) {
            g.setColor(0xFFFFFF);
        } else {
            g.setColor(fontColor);
        }
        if (label != null && label.length() > 0) {
            // The label is centred by halving the spare space; a width of 80 and a text width of
            // 30 give an x offset of 25.
            g.drawString(label, dx + ((width - font.stringWidth(label)) >> 1),
                    dy + ((height - font.getHeight()) >> 1),
                    Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(fontColor);
        if (isSelected && drawBorder) {
            g.setColor(boardColor);
            g.drawRect(dx - 1, dy - 1, width + 2, height + 2);
            g.drawRect(dx, dy, width, height);
        }

        // Children are painted after the button so an open list draws over it; each child only
        // paints itself if it is visible.
        for (int i = 0; i < items.size(); i++) {
            ButtonView view = (ButtonView) items.elementAt(i);
            if (view != null && view.isVisible()) {
                view.paint(g);
            }
        }
    }

    public void drawImage(Graphics g, Image img) {
        if (img == null) {
            return;
        }
        int dx = x;
        int dy = y;
        if (popDirect > 0) {
            dx = currentX;
            dy = currentY;
        }
        // Only the centred mode offsets the image; the extend mode and every other mode draw it at
        // the top-left corner without scaling.
        if (imgFillType == IMGFILLTYPE_CENTER) {
            g.drawImage(
                    img,
                    dx + ((width - img.getWidth()) >> 1),
                    dy + ((height - img.getHeight()) >> 1),
                    Graphics.TOP | Graphics.LEFT);
        } else {
            if (imgFillType == IMGFILLTYPE_EXTEND) {
                g.drawImage(img, dx, dy, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(img, dx, dy, Graphics.TOP | Graphics.LEFT);

            }
        }
    }

    /**
     * Children start hidden, and the newest child becomes the selected one. Every child must be a
     * ButtonView, because the layout and key code cast them.
     */
    public void addItem(View view) {

        super.addItem(view);
        view.setVisible(false);
        if (items.size() > 0) {
            if (currentSub != null) {
                currentSub.isSelected = false;
            }
            currentSub = view;
            currentIndex = items.size() - 1;
            currentSub.isSelected = true;

        }
        refreshButtonItem();
    }

    /**
     * Always selects the last child. For a left-bound option button, children stack upward from
     * the button's top; with y 288 and heights of 32, child 0 rests at 256 and child 1 at 224.
     */
    public void refreshButtonItem() {
        if (items.size() > 0) {
            currentIndex = items.size() - 1;
            currentSub = (ButtonView) items.elementAt(currentIndex);
            currentSub.isSelected = true;
        }
        int dx = x;
        int dy = y;
        if (bindKey == BINDKEY_LEFT && buttonType == BUTTONTYPE_OPTION) {
            for (int i = 0; i < items.size(); i++) {
                ButtonView btv = (ButtonView) items.elementAt(i);
                dy -= btv.getHeight();
                btv.setY(dy);
                // This overrides the currentY that setY just copied, giving each option child a
                // start point below the button (288, 320 in the example).
                btv.currentY = y + btv.getHeight() * i;
                btv.setX(dx);
                if (i != currentIndex) {
                    btv.isSelected = false;
                }
            }
        } else if (bindKey != BINDKEY_RIGHT && buttonType == BUTTONTYPE_ITEM) {
            // For item buttons not bound right, children sit just past the right edge. Child i
            // rests at y + this height − the sum of heights 0..i, so with y 100 and heights of 32
            // that is 100, 68 and so on.
            for (int i = 0; i < items.size(); i++) {
                ButtonView btv = (ButtonView) items.elementAt(i);
                dy -= btv.getHeight();
                btv.setX(dx + getWidth());
                btv.setY(dy + getHeight());
            }
        }
    }

    /**
     * Returns the event for the caller to handle, or null when the key was used up inside the
     * button tree.
     */
    public ViewEvent keyReleasedAction(int keyCode) {

        if (items == null || items.size() <= 0) {

            // A button with no children reports FIRE or left soft key as an event carrying its id,
            // its container and itself as the source.
            if (keyCode == ViewEvent.KEY_FIRE || keyCode == ViewEvent.KEY_SOFT_LEFT) {
                ViewEvent e = new ViewEvent();
                e.setView(container);
                e.setSource(this);
                e.setKeyCode(keyCode);
                e.setDesc(id);
                return e;
            } else {
                return null;

            }
        } else {

            // If a child's list is open, the key goes to the first such child, and children before
            // it are deselected.
            for (int i = 0; i < items.size(); i++) {
                ButtonView bt = (ButtonView) items.elementAt(i);
                if (bt.isPopup) {
                    bt.isSelected = true;
                    return bt.keyReleasedAction(keyCode);
                } else {
                    bt.isSelected = false;
                }
            }

            // The index wraps around: with 3 children, DOWN from 0 goes to 2 and UP from 2 goes to
            // 0.
            if (keyCode == ViewEvent.KEY_DOWN) {
                currentIndex--;
                if (currentIndex < 0) {
                    currentIndex = items.size() - 1;
                }
            } else if (keyCode == ViewEvent.KEY_UP) {
                currentIndex++;
                currentIndex %= items.size();
            }
            currentSub = (ButtonView) items.elementAt(currentIndex);
            currentSub.isSelected = true;

            // FIRE on a child that has its own closed list opens that list and uses up the key;
            // otherwise the child handles FIRE itself.
            if (keyCode == ViewEvent.KEY_FIRE) {

                if (currentSub != null) {
                    ButtonView current = (ButtonView) currentSub;
                    if (current.items.size() > 0 && current.isPopup() == false) {
                        current.popout();
                        return null;
                    }
                    return currentSub.keyReleasedAction(keyCode);
                }
            }
            return null;

        }
    }

}
