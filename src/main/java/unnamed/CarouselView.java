/*
 * Lays out child widgets as a wrapping carousel, left-to-right or up-and-down, with the selected
 * child centred and the others placed in ring order on both sides of it. addItem and handlePointer
 * reposition every child through layoutItems. Arrow keys in handleCommand step selectedIndex
 * around the ring and call one of four directional layouts, which also set each child's offset one
 * step away from its new position. Key and pointer input become InputEvent objects carrying the
 * focused or touched child. Layout treats getHeight2 as a child's horizontal size and getWidth2 as
 * its vertical size.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class CarouselView extends Widget {
    /**
     * Index in children of the centred item; the wrap-around in handleCommand and the loop index
     * in handlePointer keep it within 0..size-1.
     */
    private int selectedIndex = 0;
    /**
     * Starts at 0, so without setOrientation the carousel runs left-to-right.
     */
    private byte orientation = 0;
    public static byte ORIENTATION_LR = 0;
    public static byte ORIENTATION_UD = 1;

    public CarouselView() {
        this.kind = 12;
    }

    /**
     * Only the suffix is checked: a value ending in "UD" selects vertical and one ending in "LR"
     * selects horizontal. Null or any other value keeps the current orientation. Nothing is
     * re-laid out here, so the change shows at the next addItem, key or tap.
     */
    public final void setOrientation(String value) {
        if (value != null) {
            if (value.endsWith("UD")) {
                orientation = ORIENTATION_UD;
            } else if (value.endsWith("LR")) {
                orientation = 0;
            }
        } 
    }

    public final byte getOrientation() {
        return orientation;
    }

    /**
     * Null is ignored. The first item added becomes the focus and is marked selected at index 0,
     * and later items leave the focus alone. Every add re-runs layoutItems over all children.
     */
    public final void addItem(Widget widget) {
        if (widget == null) {
            return;
        }
        if (children.size() == 0) {
            selectedIndex = 0;
            focusChild = widget;
            widget.setSelected(true);
        }
        children.addElement(widget);
        layoutItems();
    }

    /**
     * Places items without motion, because each offset is set equal to the new position. With n
     * items, n/2 go after the focus and n/2 before it. For an even n the item opposite the focus
     * is reached by both loops and keeps the position from the second loop. With one item only the
     * focus is placed.
     */
    private void layoutItems() { // 按方向排列子项,选中项居中
        if (orientation == ORIENTATION_UD) {
            if (children.size() >= 1) {
                // onTimer receives each child's ring distance from the focus, 0 here and i for
                // neighbours, and it is called before that child's size is read.
                this.focusChild = (Widget) children.elementAt(selectedIndex);
                this.focusChild.onTimer(0);
                // Centres the focus by half the size difference on each axis; a view 100 wide at x
                // 10 with a focus 40 wide gives x 10 + 30 = 40.
                int viewStartX = this.x + (this.getHeight2() - this.focusChild.getHeight2()) / 2;
                int viewStartY = this.y + (this.getWidth2() - this.focusChild.getWidth2()) / 2;
                this.focusChild.setX(viewStartX);
                this.focusChild.setY(viewStartY);
                this.focusChild.setOffsetX(viewStartX);
                this.focusChild.setOffsetY(viewStartY);
                // The first item below starts 22 pixels under the focus's bottom edge, and later
                // items are 11 apart.
                int start = viewStartY + this.focusChild.getWidth2();
                start += 11;
                start += 11;
                // Runs n/2 times; for 5 items and selectedIndex 4 it places items 0 and 1 below,
                // via (4 + i) % 5.
                for (int i = 1; i < children.size() / 2 + 1; i++) {
                    Widget current = (Widget) children
                            .elementAt((selectedIndex + i) % children.size());
                    if (current == null) {
                        continue;
                    }
                    current.onTimer(i);
                    current.setY(start);
                    current.setX(this.x + ((this.width - current.getHeight2()) >> 1));
                    current.setOffsetX(current.getX());
                    current.setOffsetY(current.getY());
                    start += current.getWidth2();
                    start += 11; 
                }
                // The upward pass starts 11 above the focus top, and each item then subtracts its
                // own height plus 11. With the focus at y 100 and items 20 tall, the tops land at
                // 58 and 27, leaving gaps of 22 and then 11.
                start = this.focusChild.getY();
                start -= 11;
                for (int i = 1; i < children.size() / 2 + 1; i++) { 
                    int x = selectedIndex - i;
                    // Wraps a negative index to the end: with 5 items and selectedIndex 1, i = 2
                    // gives -1 and so index 4.
                    if (x < 0) {
                        x = children.size() + x; 
                    } 
                    Widget current = (Widget) children.elementAt(x);
                    if (current == null) {
                        continue; 
                    }
                    current.onTimer(i);
                    start -= current.getWidth2();
                    start -= 11;
                    current.setY(start);
                    current.setX(this.x + ((this.width - current.getHeight2()) >> 1));
                    current.setOffsetX(current.getX());
                    current.setOffsetY(current.getY());
                }
            }
        } else {
            if (children.size() >= 1) {
                this.focusChild = (Widget) children.elementAt(selectedIndex);
                this.focusChild.onTimer(0);
                int viewStartX = this.x + (this.getHeight2() - this.focusChild.getHeight2()) / 2;
                int viewStartY = this.y + (this.getWidth2() - this.focusChild.getWidth2()) / 2;
                this.focusChild.setX(viewStartX);
                this.focusChild.setY(viewStartY);
                this.focusChild.setOffsetX(viewStartX);
                this.focusChild.setOffsetY(viewStartY);
                // Horizontal mode mirrors the vertical one with 7-pixel steps: the first item to
                // the right starts 14 past the focus's right edge, and later items are 7 apart.
                int start = viewStartX + this.focusChild.getHeight2();
                start += 7;
                start += 7;
                for (int i = 1; i < children.size() / 2 + 1; i++) {
                    Widget current = (Widget) children
                            .elementAt((selectedIndex + i) % children.size());
                    if (current == null) {
                        continue;
                    } 
                    current.setX(start);
                    current.onTimer(i);
                    // Each neighbour is centred vertically and then lifted by its ring distance i,
                    // so farther items sit higher.
                    current.setY(this.y + ((this.height - current.getWidth2()) >> 1) - i);
                    current.setOffsetX(current.getX());
                    current.setOffsetY(current.getY());
                    start += current.getHeight2();
                    start += 7;
                }
                // Items to the left are built leftward from the focus x like the upward pass, so
                // the nearest ends 14 pixels before the focus.
                start = this.focusChild.getX();
                start -= 7;
                for (int i = 1; i < children.size() / 2 + 1; i++) {
                    int x = selectedIndex - i;
                    if (x < 0) {
                        x = children.size() + x;
                    }
                    Widget current = (Widget) children.elementAt(x);
                    if (current == null) {
                        continue;
                    }
                    current.onTimer(i);
                    start -= current.getHeight2();
                    start -= 7;
                    current.setX(start);
                    current.setY(this.y + ((this.height - current.getWidth2()) >> 1) - i);
                    current.setOffsetX(current.getX());
                    current.setOffsetY(current.getY());
                }
            }
        } // 横向轮播
    }

    /*
     * Paint方法专注于绘制对应的Widget
     */
    public final void paint(Graphics g) {
        // The background is filled only when alpha is -1 and filled is set; the image is drawn in
        // either case.
        if (this.alpha == -1 && this.filled) {
            g.setColor(this.backColor);
            g.fillRect(this.x, this.y, this.width, this.height);
        }
        super.paintImage(g, this.image, this.x, this.y);
        g.setFont(this.font);
        // The box is placed from getDrawX and spans the focus width plus 7 pixels on each side and
        // the view height less one pixel at top and bottom, with corner arcs of half the focus
        // width; a focus 40 wide gives a box 54 wide with arc 20. It is drawn before the children,
        // so they paint over it.
        if (this.focusChild != null && this.filled) { // 选择框
            g.setColor(this.backColor);
            g.fillRoundRect(this.focusChild.getDrawX() - 7, this.y + 1, this.focusChild.getHeight2() + 7 + 7,
                    this.height - 2, this.focusChild.getHeight2() >> 1, this.focusChild.getHeight2() >> 1);
        }
        for (int i = 0; i < children.size(); i++) {
            Widget current = (Widget) this.children.elementAt(i);
            current.paint(g);
        }
    }

    /*
     * 处理按键,产生事件
     */
    public final InputEvent dispatchKey(int keyCode) {
        // Changes no state and only reports the key as a "keyPressed" event whose data is the
        // current focusChild.
        InputEvent evt = new InputEvent();
        evt.setView(this);
        evt.setDesc("keyPressed");
        evt.setKeyCode(keyCode);
        evt.setData(this.focusChild);
        return evt;
    }
    /**
     * Every child is handed to LayerManager.refresh, not only the ones that moved.
     */
    private void refreshItems() {
        for (int i = 0; i < children.size(); i++) {
            Widget childItem = (Widget) children.elementAt(i);
            LayerManager.refresh(childItem);
        }
    }

    /**
     * Runs after UP moves the selection back. It places items as the vertical branch of
     * layoutItems does, but sets each offsetY above the new Y. A focus 20 tall centred at y 100
     * gets offsetY 100 - 20 - 11 = 69.
     */
    private void layoutVerticalUp() {
        if (children.size() < 1) {
            return;
        }
        this.focusChild = (Widget) children.elementAt(selectedIndex);
        this.focusChild.onTimer(0);
        int viewStartX = this.x + (this.getHeight2() - this.focusChild.getHeight2()) / 2;
        int viewStartY = this.y + (this.getWidth2() - this.focusChild.getWidth2()) / 2;
        this.focusChild.setX(viewStartX);
        this.focusChild.setY(viewStartY);
        this.focusChild.setOffsetX(viewStartX);
        this.focusChild.setOffsetY(viewStartY - this.focusChild.getWidth2() - 11);
        int start = viewStartY + this.focusChild.getWidth2();
        start += 11;
        start += 11;
        for (int i = 1; i < children.size() / 2 + 1; i++) {
            Widget current = (Widget) children
                    .elementAt((selectedIndex + i) % children.size());
            if (current == null) {
                continue;
            }
            current.onTimer(i);
            current.setY(start);
            current.setX(this.x + ((this.width - current.getHeight2()) >> 1));
            current.setOffsetX(current.getX());
            current.setOffsetY(start - current.getWidth2() - 11);
            start += current.getWidth2();
            start += 11;
        }
        start = this.focusChild.getY();
        start -= 11;
        for (int i = 1; i < children.size() / 2 + 1; i++) {
            int x = selectedIndex - i;
            if (x < 0) {
                x = children.size() + x;
            }
            Widget current = (Widget) children.elementAt(x);
            if (current == null) {
                continue;
            }
            current.onTimer(i);
            start -= current.getWidth2();
            start -= 11;
            current.setY(start);
            current.setX(this.x + ((this.width - current.getHeight2()) >> 1));
            // The offset gap grows with distance: with items 20 tall, the first item above at y 58
            // gets offsetY 27 and the second at y 27 gets -15.
            current.setOffsetY(start - current.getWidth2() - i * 11);
            current.setOffsetX(current.getX());
        }
    }

    /**
     * Mirror of layoutVerticalUp for DOWN, with each offsetY below the new Y instead; a focus 20
     * tall at y 100 gets offsetY 109, and items above add i*11.
     */
    private void layoutVerticalDown() {
        if (children.size() < 1) {
            return;
        }
        this.focusChild = (Widget) children.elementAt(selectedIndex);
        this.focusChild.onTimer(0);
        int viewStartX = this.x + (this.getHeight2() - this.focusChild.getHeight2()) / 2;
        int viewStartY = this.y + (this.getWidth2() - this.focusChild.getWidth2()) / 2;
        this.focusChild.setX(viewStartX);
        this.focusChild.setY(viewStartY);
        this.focusChild.setOffsetX(this.focusChild.getX());
        this.focusChild.setOffsetY(viewStartY + this.focusChild.getWidth2() - 11);
        int start = viewStartY + this.focusChild.getWidth2();
        start += 11;
        start += 11;
        for (int i = 1; i < children.size() / 2 + 1; i++) {
            Widget current = (Widget) children
                    .elementAt((selectedIndex + i) % children.size());
            if (current == null) {
                continue;
            }
            current.onTimer(i);
            current.setY(start);
            current.setX(this.x + ((this.width - current.getHeight2()) >> 1));
            current.setOffsetX(current.getX());
            current.setOffsetY(start + current.getWidth2() + 11);
            start += current.getWidth2();
            start += 11;
        }
        start = this.focusChild.getY();
        start -= 11;
        for (int i = 1; i < children.size() / 2 + 1; i++) {
            int x = selectedIndex - i;
            if (x < 0) {
                x = children.size() + x;
            }
            Widget current = (Widget) children.elementAt(x);
            if (current == null) {
                continue;
            }
            current.onTimer(i);
            start -= current.getWidth2();
            start -= 11;
            current.setY(start);
            current.setX(this.x + ((this.width - current.getHeight2()) >> 1));
            current.setOffsetX(current.getX());
            current.setOffsetY(start + current.getWidth2() + i * 11);
        }
    } 
    /**
     * Runs after LEFT, placing items as the horizontal branch of layoutItems does, with each
     * offsetX to the left of the new X. A focus 40 wide at x 40 gets offsetX 7, and items to the
     * left subtract i*7.
     */
    private void layoutHorizontalLeft() {
        if (children.size() < 1) {
            return;
        }
        this.focusChild = (Widget) children.elementAt(selectedIndex);
        this.focusChild.onTimer(0);
        int viewStartX = this.x + (this.getHeight2() - this.focusChild.getHeight2()) / 2;
        int viewStartY = this.y + (this.getWidth2() - this.focusChild.getWidth2()) / 2;
        this.focusChild.setX(viewStartX);
        this.focusChild.setY(viewStartY);
        this.focusChild.setOffsetY(this.focusChild.getY());
        this.focusChild.setOffsetX(viewStartX - this.focusChild.getHeight2() + 7);
        int start = viewStartX + this.focusChild.getHeight2();
        start += 7;
        start += 7;
        for (int i = 1; i < children.size() / 2 + 1; i++) {
            Widget current = (Widget) children
                    .elementAt((selectedIndex + i) % children.size());
            if (current == null) {
                continue;
            }
            current.setX(start);
            current.onTimer(i);
            current.setY(this.y + ((this.height - current.getWidth2()) >> 1) - i);
            current.setOffsetY(current.getY());
            current.setOffsetX(start - current.getHeight2() - 7);
            start += current.getHeight2();
            start += 7;
        }
        start = this.focusChild.getX();
        start -= 7;
        for (int i = 1; i < children.size() / 2 + 1; i++) {
            int x = selectedIndex - i;
            if (x < 0) {
                x = children.size() + x;
            }
            Widget current = (Widget) children.elementAt(x);
            if (current == null) {
                continue;
            }
            current.onTimer(i);
            start -= current.getHeight2();
            start -= 7;
            current.setX(start);
            current.setY(this.y + ((this.height - current.getWidth2()) >> 1) - i);
            current.setOffsetY(current.getY());
            current.setOffsetX(start - current.getHeight2() - i * 7);
        }
    }

    /**
     * Mirror of layoutHorizontalLeft with offsets to the right: a focus 40 wide at x 40 gets
     * offsetX 73, and the next item at x 94 gets 141.
     */
    private void layoutHorizontalRight() {
        if (children.size() < 1) {
            return;
        }
        this.focusChild = (Widget) children.elementAt(selectedIndex);
        this.focusChild.onTimer(0);
        int viewStartX = this.x + (this.getHeight2() - this.focusChild.getHeight2()) / 2;
        int viewStartY = this.y + (this.getWidth2() - this.focusChild.getWidth2()) / 2;
        this.focusChild.setX(viewStartX);
        this.focusChild.setY(viewStartY);
        this.focusChild.setOffsetY(this.focusChild.getY());
        this.focusChild.setOffsetX(viewStartX + this.focusChild.getHeight2() - 7);
        int start = viewStartX + this.focusChild.getHeight2();
        start += 7;
        start += 7;
        for (int i = 1; i < children.size() / 2 + 1; i++) {
            Widget current = (Widget) children
                    .elementAt((selectedIndex + i) % children.size());
            if (current == null) {
                continue;
            }
            current.setX(start);
            current.onTimer(i);
            current.setY(this.y + ((this.height - current.getWidth2()) >> 1) - i);
            current.setOffsetY(current.getY());
            current.setOffsetX(start + current.getHeight2() + 7);
            start += current.getHeight2();
            start += 7;
        }
        start = this.focusChild.getX();
        start -= 7;
        for (int i = 1; i < children.size() / 2 + 1; i++) {
            int x = selectedIndex - i;
            if (x < 0) {
                x = children.size() + x;
            }
            Widget current = (Widget) children.elementAt(x);
            if (current == null) {
                continue;
            }
            current.onTimer(i);
            start -= current.getHeight2();
            start -= 7;
            current.setX(start);
            current.setY(this.y + ((this.height - current.getWidth2()) >> 1) - i);
            current.setOffsetY(current.getY());
            current.setOffsetX(start + current.getHeight2() + i * 7);
        }
    }

    /**
     * Needs at least one item, because focusChild is dereferenced before any key is examined. In
     * vertical mode UP and DOWN move the selection and LEFT and RIGHT go to the focused child;
     * horizontal mode swaps these roles. The old focus is deselected first, and whichever child
     * the layout centred is selected afterwards.
     */
    public final InputEvent handleCommand(int keyCode) {
        if (this.orientation == ORIENTATION_UD) {

            System.out.println("ImagelistView keyReleasedAction id:" + this.elementId
                    + " listView keyReleased Code=" + keyCode);
            focusChild.setSelected(false);
            if (keyCode == Canvas.UP) {
                this.selectedIndex--;
                // Stepping back from 0 wraps to the last index, so with 5 items UP from 0 gives 4.
                if (this.selectedIndex < 0) {
                    this.selectedIndex = children.size() - 1;
                }
                this.layoutVerticalUp();
                this.refreshItems();
            } else if (keyCode == Canvas.DOWN) {
                // With 5 items, DOWN from index 4 gives 5 % 5 = 0.
                this.selectedIndex++;
                this.selectedIndex %= children.size(); // 是否循环
                this.layoutVerticalDown();
                this.refreshItems();
            } else if (keyCode == Canvas.LEFT) {
                // The forwarded key's result is discarded, and a "left|right" event is still
                // returned below.
                this.focusChild.handleCommand(keyCode);
            } else if (keyCode == Canvas.RIGHT) {
                this.focusChild.handleCommand(keyCode);
            }
            focusChild.setSelected(true);

            // FIRE passes back whatever the focused child's handleCommand returns; keys other than
            // the five handled return null.
            if (keyCode == Canvas.FIRE) {
                return this.focusChild.handleCommand(keyCode);
            } else if ((keyCode == Canvas.LEFT) || (keyCode == Canvas.RIGHT)) {
                InputEvent evt = new InputEvent();
                evt.setView(this);
                evt.setDesc("left|right");
                evt.setKeyCode(keyCode);
                evt.setData(this.focusChild);
                return evt;
            } else if ((keyCode == Canvas.UP) || (keyCode == Canvas.DOWN)) {
                InputEvent evt = new InputEvent();
                evt.setView(this);
                evt.setDesc("up|down");
                evt.setKeyCode(keyCode);
                evt.setData(this.focusChild);
                return evt;
            }

            return null;
        } else {
            System.out.println("ImagelistView keyReleasedAction id:" + this.elementId
                    + " listView keyReleased Code=" + keyCode);
            focusChild.setSelected(false);
            if (keyCode == Canvas.LEFT) {
                this.selectedIndex--;
                if (this.selectedIndex < 0) {
                    this.selectedIndex = children.size() - 1;
                }
                this.layoutHorizontalLeft();
                this.refreshItems();
            } else if (keyCode == Canvas.RIGHT) {
                this.selectedIndex++;
                this.selectedIndex %= children.size(); // 是否循环
                this.layoutHorizontalRight();
                this.refreshItems();
            } else if (keyCode == Canvas.DOWN) { 
                this.focusChild.handleCommand(keyCode);
            } else if (keyCode == Canvas.UP) {
                this.focusChild.handleCommand(keyCode);
            }

            focusChild.setSelected(true);

            if (keyCode == Canvas.FIRE) {
                return this.focusChild.handleCommand(keyCode);
            } else if ((keyCode == Canvas.LEFT) || (keyCode == Canvas.RIGHT)) {
                InputEvent evt = new InputEvent();
                evt.setView(this);
                evt.setDesc("left|right");
                evt.setKeyCode(keyCode);
                evt.setData(this.focusChild);
                return evt;
            } else if ((keyCode == Canvas.UP) || (keyCode == Canvas.DOWN)) {
                InputEvent evt = new InputEvent();
                evt.setView(this);
                evt.setDesc("up|down");
                evt.setKeyCode(keyCode);
                evt.setData(this.focusChild);
                return evt;
            }

            return null;
        }

    }

    /**
     * Hit-tests children in list order, sizing each by getHeight2 and getWidth2 as layout does,
     * and acts only on the first child that contains the point.
     */
    public final InputEvent handlePointer(int x, int y) {
        System.out.println("ImageListIVew PointerReleased");
        Widget current;
        for (int i = 0; i < children.size(); i++) {
            current = (Widget) children.elementAt(i);
            if (isInRect(x, y, current.getX(), current.getY(), current.getHeight2(),
                    current.getWidth2())) {
                boolean isTriggleLaunch = false; // 判断是否已经聚焦的触屏点击,如果是点击就表示要触发点击操作.
                // The id comparison runs before changeFocus, so only a tap on the child that was
                // already the default gets FIRE in the returned event.
                if ((this.getDefaultChild().getId()).equals(current.getId())) {
                    isTriggleLaunch = true;
                }

                changeFocus(current);
                current.setSelected(true);
                this.selectedIndex = i;
                // Re-centres on the tapped item through layoutItems, which sets offsets equal to
                // the new positions.
                this.layoutItems();

                InputEvent evt = new InputEvent();
                evt.setView(current);
                evt.setData(current.getTag());
                if (isTriggleLaunch) {
                    evt.setKeyCode(Canvas.FIRE);
                }
                return evt;
            }
        }

        // A tap outside every child yields an event naming this view, with no data or key code
        // set.
        InputEvent evt = new InputEvent();
        evt.setView(this);
        return evt;
    }
}
