/*
 * Keeps child widgets in a ring with one selected, and lays them out as a horizontal strip or a
 * vertical column with the selection centred. addItem makes the first child the selection and lays
 * the ring out again. A key release moves selectedIndex with wrap-around, reruns a layout variant
 * that also sets target positions, queues every child with ViewRefresher, and returns a ViewEvent.
 * Painting draws an optional fill, the inherited background, a rounded highlight behind the
 * selection, then every child.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class ChannelList extends Widget {

    /**
     * Index into items of the selected child; the key handlers wrap it so it stays within
     * 0..size-1.
     */
    public int selectedIndex = 0;

    /**
     * Picks the layoutItems branch and which key pair moves the selection; any value other than
     * DIRECTION_VERTICAL acts as horizontal.
     */
    private byte direction = ChannelList.DIRECTION_HORIZONTAL;

    public static byte DIRECTION_HORIZONTAL = 0;
    public static byte DIRECTION_VERTICAL = 1;

    public void setDirection(byte direction) {
        this.direction = direction;
    }

    /**
     * A name ending in "UD" gives vertical and one ending in "LR" gives horizontal; null or any
     * other ending keeps the current direction. No relayout happens here, so call layoutItems if
     * items already exist.
     */
    public void setDirectionFromName(String name) {
        if (name != null) {
            if (name.endsWith("UD")) {
                this.setDirection(ChannelList.DIRECTION_VERTICAL);
            } else if (name.endsWith("LR")) {
                this.setDirection(ChannelList.DIRECTION_HORIZONTAL);
            }
        }
    }


    public byte getDirection() {
        return direction;
    }

    public ChannelList() {
        layoutType = 12;
    }

    /**
     * Ignores null. Only the first child added becomes selected and active; later ones are
     * appended. The ring is laid out again on every add.
     */
    public void addItem(Widget item) {
        if (item == null) return;
        if (items.size() == 0) {
            selectedIndex = 0;
            selected = item;
            item.setActive(true);
        }
        items.addElement(item);
        layoutItems();
    }

    public void layoutItems() {
        if (direction == ChannelList.DIRECTION_VERTICAL) layoutVertical();
        else layoutHorizontal();
    }

    /**
     * Centres the selection, then places the next size/2 children in ring order below it and the
     * previous size/2 above it, each centred horizontally, with current and target positions
     * equal. With 4 children and selectedIndex 0, the lower pass places 1 and 2 and the upper pass
     * places 3 and 2, so child 2 ends above; with an odd count each child is placed once.
     */
    public void layoutVertical() {
        if (items.size() < 1) return;
        selected = (Widget) items.elementAt(selectedIndex);
        selected.setRank(0);
        int x, y;
        x = this.x + (this.getWidth() - selected.getWidth()) / 2;
        y = this.y + (this.getHeight() - selected.getHeight()) / 2;

        selected.setX(x);
        selected.setY(y);
        selected.setTargetX(x);
        selected.setTargetY(y);

        y += selected.getHeight();
        y += 11;
        y += 11;
        for (int i = 1; i < items.size() / 2 + 1; i++) {
            int index = (selectedIndex + i) % items.size();
            Widget widget = (Widget) items.elementAt(index);
            if (widget != null) {
                widget.setRank(i);
                widget.setY(y);
                // Shift binds looser than minus, so this is this.x + ((width - childWidth) >> 1).
                widget.setX(x = this.x + (this.width - widget.getWidth() >> 1));
                widget.setTargetX(widget.getX());
                widget.setTargetY(widget.getY());
                y += widget.getHeight();
                y += 11;
            }
        }
        x = selected.getX();
        y = selected.getY();
        // Starting 11 up and then subtracting the child height and another 11 leaves 22 pixels
        // above the selection, matching the 22 below it; further neighbours are 11 apart.
        y -= 11;
        for (int i = 1; i < items.size() / 2 + 1; i++) {
            int index = selectedIndex - i;
            // Manual wrap for the backward walk: size 5, selectedIndex 0, i 2 gives -2, which
            // becomes 3.
            if (index < 0) {
                index = items.size() + index;
            }

            Widget widget = (Widget) items.elementAt(index);
            if (widget != null) {
                widget.setRank(i);
                y -= widget.getHeight();
                y -= 11;
                widget.setY(y);
                widget.setX(x = this.x + (this.width - widget.getWidth() >> 1));
                widget.setTargetX(widget.getX());
                widget.setTargetY(widget.getY());
            }
        }

    }


    /**
     * Horizontal form of layoutVertical: following children go to the right and previous ones to
     * the left, with 14 pixels beside the selection and 7 between neighbours. Each child is
     * centred vertically, then raised by its rank. With height 40, child height 20, this.y 0 and
     * rank 1, y is 10 - 1 = 9.
     */
    public void layoutHorizontal() {

        if (items.size() < 1) return;
        selected = (Widget) items.elementAt(selectedIndex);
        selected.setRank(0);
        int x, y;
        x = this.x + (this.getWidth() - selected.getWidth()) / 2;
        y = this.y + (this.getHeight() - selected.getHeight()) / 2;

        selected.setX(x);
        selected.setY(y);
        selected.setTargetX(x);
        selected.setTargetY(y);

        x += selected.getWidth();
        x += 7;
        x += 7;
        for (int i = 1; i < items.size() / 2 + 1; i++) {
            int index = (selectedIndex + i) % items.size();
            Widget widget = (Widget) items.elementAt(index);
            if (widget != null) {
                widget.setX(x);
                widget.setRank(i);
                widget.setY(y = this.y + (this.height - widget.getHeight() >> 1) - i);
                widget.setTargetX(widget.getX());
                widget.setTargetY(widget.getY());
                x += widget.getWidth();
                x += 7;
            }
        }
        x = selected.getX();
        y = selected.getY();
        x -= 7;
        for (int i = 1; i < items.size() / 2 + 1; i++) {
            int index = selectedIndex - i;
            if (index < 0) {
                index = items.size() + index;
            }

            Widget widget = (Widget) items.elementAt(index);
            if (widget != null) {
                widget.setRank(i);
                x -= widget.getWidth();
                x -= 7;
                widget.setX(x);
                widget.setY(y = this.y + (this.height - widget.getHeight() >> 1) - i);
                widget.setTargetX(widget.getX());
                widget.setTargetY(widget.getY());
            }

        }

    }


    /**
     * When state is -1 and the list is focused, the whole bounds are filled with color before the
     * inherited background. The font is set on g before the children paint.
     */
    public void paint(Graphics g) {
        if (state == -1) {
            if (focused) {
                g.setColor(color);
                g.fillRect(x, y, width, height);
            }
        }
        super.drawBackground(g, bgColor, x, y);
        g.setFont(font);
        paintItems(g);
    }

    public void paintItems(Graphics g) {
        // The highlight starts 7 pixels left of the selection's drawn x, is 14 wider than the
        // selection, leaves 1 pixel at the top and bottom, and uses half the selection width as
        // its arc. A 40-wide selection gets a 54-wide box with arc 20, drawn beneath the children.
        if (selected != null && focused) {

            int cx, cy;
            cx = selected.getDrawX();
            cy = y;
            g.setColor(color);
            g.fillRoundRect(cx - 7, cy + 1, selected.getWidth() + 7 + 7, height - 2, selected.getWidth() >> 1, selected.getWidth() >> 1);
        }
        for (int i = 0; i < items.size(); i++) {
            Widget box = (Widget) items.elementAt(i);
            box.paint(g);
        }
    }


    /**
     * Wraps a key code in a "keyPressed" event, with this list as view and the current selection
     * as source.
     */
    public ViewEvent createKeyPressedCommand(int code) {
        ViewEvent ec = new ViewEvent();
        ec.setView(this);
        ec.setDesc("keyPressed");
        ec.setKeyCode(code);
        ec.setSource(selected);
        return ec;
    }

    /**
     * Queues every child, not only the ones that moved, with ViewRefresher.
     */
    public void refreshItems() {
        for (int i = 0; i < items.size(); i++) {
            ViewRefresher.addView((Widget) items.elementAt(i));
        }
    }

    /**
     * Same positions as layoutVertical, but each target Y lies above the current one. The
     * selection targets its height plus 11 higher, each lower child its height plus 11 higher, and
     * the i-th upper child its height plus 11*i higher.
     */
    public void layoutVerticalAbove() {
        if (items.size() < 1) return;
        selected = (Widget) items.elementAt(selectedIndex);
        selected.setRank(0);
        int x, y;
        x = this.x + (this.getWidth() - selected.getWidth()) / 2;
        y = this.y + (this.getHeight() - selected.getHeight()) / 2;

        selected.setX(x);
        selected.setY(y);
        selected.setTargetX(x);
        selected.setTargetY(y - selected.getHeight() - 11);

        y += selected.getHeight();
        y += 11;
        y += 11;
        for (int i = 1; i < items.size() / 2 + 1; i++) {
            int index = (selectedIndex + i) % items.size();
            Widget widget = (Widget) items.elementAt(index);
            if (widget != null) {
                widget.setRank(i);
                widget.setY(y);
                widget.setX(x = this.x + (this.width - widget.getWidth() >> 1));
                widget.setTargetX(widget.getX());
                widget.setTargetY(y - widget.getHeight() - 11);
                y += widget.getHeight();
                y += 11;
            }
        }
        x = selected.getX();
        y = selected.getY();
        y -= 11;
        for (int i = 1; i < items.size() / 2 + 1; i++) {
            int index = selectedIndex - i;
            if (index < 0) {
                index = items.size() + index;
            }

            Widget widget = (Widget) items.elementAt(index);
            if (widget != null) {
                widget.setRank(i);
                y -= widget.getHeight();
                y -= 11;
                widget.setY(y);
                widget.setX(x = this.x + (this.width - widget.getWidth() >> 1));
                widget.setTargetY(y - widget.getHeight() - 11 * i);
                widget.setTargetX(widget.getX());
            }
        }
    }

    /**
     * Mirror for a DOWN move: the selection targets its height minus 11 lower, so a 30-high
     * selection at y 50 targets 69. Lower children target their height plus 11 lower, and the i-th
     * upper child its height plus 11*i lower.
     */
    public void layoutVerticalBelow() {
        if (items.size() < 1) return;
        selected = (Widget) items.elementAt(selectedIndex);
        selected.setRank(0);
        int x, y;
        x = this.x + (this.getWidth() - selected.getWidth()) / 2;
        y = this.y + (this.getHeight() - selected.getHeight()) / 2;

        selected.setX(x);
        selected.setY(y);
        selected.setTargetX(selected.getX());
        selected.setTargetY(y + selected.getHeight() - 11);

        y += selected.getHeight();
        y += 11;
        y += 11;
        for (int i = 1; i < items.size() / 2 + 1; i++) {
            int index = (selectedIndex + i) % items.size();
            Widget widget = (Widget) items.elementAt(index);
            if (widget != null) {
                widget.setRank(i);
                widget.setY(y);
                widget.setX(x = this.x + (this.width - widget.getWidth() >> 1));
                widget.setTargetX(widget.getX());
                widget.setTargetY(y + widget.getHeight() + 11);
                y += widget.getHeight();
                y += 11;
            }
        }
        y = selected.getY();
        x = selected.getX();
        y -= 11;
        for (int i = 1; i < items.size() / 2 + 1; i++) {
            int index = selectedIndex - i;
            if (index < 0) {
                index = items.size() + index;
            }

            Widget widget = (Widget) items.elementAt(index);
            if (widget != null) {
                widget.setRank(i);
                y -= widget.getHeight();
                y -= 11;
                widget.setY(y);
                widget.setX(x = this.x + (this.width - widget.getWidth() >> 1));
                widget.setTargetY(y + widget.getHeight() + 11 * i);
                widget.setTargetX(widget.getX());
            }
        }
    }

    /**
     * Horizontal positions with Y targets unchanged and X targets shifted left. The selection
     * moves by its width minus 7, so a 40-wide selection at x 60 targets 27. Right-hand children
     * move by their width plus 7, and the i-th left-hand child by its width plus 7*i.
     */
    public void layoutHorizontalLeft() {

        if (items.size() < 1) return;
        selected = (Widget) items.elementAt(selectedIndex);
        selected.setRank(0);
        int x, y;
        x = this.x + (this.getWidth() - selected.getWidth()) / 2;
        y = this.y + (this.getHeight() - selected.getHeight()) / 2;

        selected.setX(x);
        selected.setY(y);
        selected.setTargetY(selected.getY());
        selected.setTargetX(x - selected.getWidth() + 7);

        x += selected.getWidth();
        x += 7;
        x += 7;
        for (int i = 1; i < items.size() / 2 + 1; i++) {
            int index = (selectedIndex + i) % items.size();
            Widget widget = (Widget) items.elementAt(index);
            if (widget != null) {
                widget.setX(x);
                widget.setRank(i);
                widget.setY(y = this.y + (this.height - widget.getHeight() >> 1) - i);
                widget.setTargetY(widget.getY());
                widget.setTargetX(x - widget.getWidth() - 7);
                x += widget.getWidth();
                x += 7;
            }
        }
        x = selected.getX();
        y = selected.getY();
        x -= 7;
        for (int i = 1; i < items.size() / 2 + 1; i++) {
            int index = selectedIndex - i;
            if (index < 0) {
                index = items.size() + index;
            }

            Widget widget = (Widget) items.elementAt(index);
            if (widget != null) {
                widget.setRank(i);
                x -= widget.getWidth();
                x -= 7;
                widget.setX(x);
                widget.setY(y = this.y + (this.height - widget.getHeight() >> 1) - i);
                widget.setTargetY(widget.getY());
                widget.setTargetX(x - widget.getWidth() - 7 * i);
            }
        }
    }

    /**
     * Counterpart of layoutHorizontalLeft with X targets shifted right by the same amounts; a
     * 40-wide selection at x 60 targets 93.
     */
    public void layoutHorizontalRight() {

        if (items.size() < 1) return;
        selected = (Widget) items.elementAt(selectedIndex);
        selected.setRank(0);
        int x, y;
        x = this.x + (this.getWidth() - selected.getWidth()) / 2;
        y = this.y + (this.getHeight() - selected.getHeight()) / 2;

        selected.setX(x);
        selected.setY(y);
        selected.setTargetY(selected.getY());
        selected.setTargetX(x + selected.getWidth() - 7);

        x += selected.getWidth();
        x += 7;
        x += 7;
        for (int i = 1; i < items.size() / 2 + 1; i++) {
            int index = (selectedIndex + i) % items.size();
            Widget widget = (Widget) items.elementAt(index);
            if (widget != null) {
                widget.setX(x);
                widget.setRank(i);
                widget.setY(y = this.y + (this.height - widget.getHeight() >> 1) - i);
                widget.setTargetY(widget.getY());
                widget.setTargetX(x + widget.getWidth() + 7);
                x += widget.getWidth();
                x += 7;
            }
        }
        x = selected.getX();
        y = selected.getY();
        x -= 7;
        for (int i = 1; i < items.size() / 2 + 1; i++) {
            int index = selectedIndex - i;
            if (index < 0) {
                index = items.size() + index;
            }

            Widget widget = (Widget) items.elementAt(index);
            if (widget != null) {
                widget.setRank(i);
                x -= widget.getWidth();
                x -= 7;
                widget.setX(x);
                widget.setY(y = this.y + (this.height - widget.getHeight() >> 1) - i);
                widget.setTargetY(widget.getY());
                widget.setTargetX(x + widget.getWidth() + 7 * i);
            }
        }
    }

    /**
     * Vertical mode moves the selection on UP and DOWN; any other direction value uses the LEFT
     * and RIGHT handler.
     */
    public ViewEvent handleKeyReleased(int code) {
        if (direction == ChannelList.DIRECTION_VERTICAL) {
            return handleVerticalKey(code);
        }
        return handleHorizontalKey(code);
    }

    /**
     * Needs at least one child, since selected is used at once. The old selection is deactivated
     * before the index moves, and the layout call reassigns selected before the new one is
     * activated.
     */
    public ViewEvent handleHorizontalKey(int code) {
        //处理左右按钮
        System.out.println("ImagelistView keyReleasedAction id:" + id + " listView keyReleased Code=" + code);
        selected.setActive(false);
        if (code == Canvas.LEFT) {
            // LEFT wraps from 0 to the last index; RIGHT wraps by modulo, so index 4 of 5 becomes
            // 0.
            selectedIndex--;
            if (selectedIndex < 0) {
                selectedIndex = items.size() - 1;
            }
            layoutHorizontalLeft();
            refreshItems();
        } else if (code == Canvas.RIGHT) {
            selectedIndex++;
            selectedIndex %= items.size();
            layoutHorizontalRight();
            refreshItems();
        } else if (code == Canvas.DOWN) {
            // Cross-axis keys go to the selected child without moving the selection.
            selected.handleKey(code);
        } else if (code == Canvas.UP) {
            selected.handleKey(code);
        }


        selected.setActive(true);

        // FIRE returns whatever the selected child produces. Move keys and cross-axis keys return
        // a new event naming this list and the current selection. Any other key returns null after
        // the deactivate and activate pair.
        if (code == Canvas.FIRE) {
            return selected.handleKey(code);
        } else if (code == Canvas.LEFT || code == Canvas.RIGHT) {
            ViewEvent ec = new ViewEvent();
            ec.setView(this);
            ec.setDesc("left|right");
            ec.setKeyCode(code);
            ec.setSource(selected);
            return ec;
        } else if (code == Canvas.DOWN || code == Canvas.UP) {
            ViewEvent ec = new ViewEvent();
            ec.setView(this);
            ec.setDesc("up|down");
            ec.setKeyCode(code);
            ec.setSource(selected);
            return ec;
        }
        return null;
    }

    /**
     * Vertical mirror of handleHorizontalKey: UP and DOWN move and wrap the selection, while LEFT
     * and RIGHT go to the selected child.
     */
    public ViewEvent handleVerticalKey(int code) {
        //处理上下按钮
        System.out.println("ImagelistView keyReleasedAction id:" + id + " listView keyReleased Code=" + code);
        selected.setActive(false);
        if (code == Canvas.UP) {
            selectedIndex--;
            if (selectedIndex < 0) {
                selectedIndex = items.size() - 1;
            }
            layoutVerticalAbove();
            refreshItems();
        } else if (code == Canvas.DOWN) {
            selectedIndex++;
            selectedIndex %= items.size();
            layoutVerticalBelow();
            refreshItems();
        } else if (code == Canvas.LEFT) {
            selected.handleKey(code);
        } else if (code == Canvas.RIGHT) {
            selected.handleKey(code);
        }


        selected.setActive(true);

        if (code == Canvas.FIRE) {
            return selected.handleKey(code);
        } else if (code == Canvas.LEFT || code == Canvas.RIGHT) {
            ViewEvent ec = new ViewEvent();
            ec.setView(this);
            ec.setDesc("left|right");
            ec.setKeyCode(code);
            ec.setSource(selected);
            return ec;
        } else if (code == Canvas.DOWN || code == Canvas.UP) {
            ViewEvent ec = new ViewEvent();
            ec.setView(this);
            ec.setDesc("up|down");
            ec.setKeyCode(code);
            ec.setSource(selected);
            return ec;
        }
        return null;
    }

}
