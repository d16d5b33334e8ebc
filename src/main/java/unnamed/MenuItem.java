/*
 * A menu entry widget that can hold child MenuItems, slide them open or shut, and turn key presses
 * into InputEvents. expand and collapse give each child a start offset and an animation state,
 * then hand the child to TaskScheduler. reset moves the drawn offsets 25 px per call toward x and
 * y, and isOn returns false once they match, fixing the child's final visibility. paint draws at
 * the offsets while an animation runs, otherwise at x and y, and then paints its visible children.
 * handleCommand passes keys to an expanded child first, otherwise moves the selection among the
 * children, or fires an event when the item has none.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MenuItem extends Widget {

    // 展开方向
    private int selection = -999;

    // 布局风格
    private int layoutStyle = 0;

    // 是否已展开
    private boolean expanded = false;

    // 子菜单中被选中的菜单项索引
    private int selectedIndex = 0;

    // 动画方式
    // 0：未动作
    // 1：展开
    // 2：收缩
    private int animState = 0;

    // 焦点框颜色
    int focusColor = Resources.highlightColor;

    // 焦点框是否显示
    private boolean showFocus = true;

    public MenuItem() {
        super();
        kind = 3;
        width = 80;
        height = 32;
    }

    /**
     * 设置 x 值
     */
    public final void setX(final int x2) {
        // Setting the position also snaps offsetX to it, which ends any slide on this axis,
        // because isOn then sees the offset equal to x.
        x = x2;
        // 暂用这个属性来做动画
        offsetX = x;
    }

    /**
     * 设置 y 值
     */
    public final void setY(final int y2) {
        y = y2;
        offsetY = y;
    }

    /**
     * 设置方向。 向左或向右
     */
    public final void setAlignment(final String pos) {
        // The match ignores case and surrounding spaces, so " left " selects direction 0; any
        // other text leaves the direction unchanged.
        String desc = pos.toUpperCase().trim();
        if(desc.equals("LEFT")) {
            setDirection(0);
        }else if(desc.equals("RIGHT")) {
            setDirection(1);
        }
    }

    /**
     * 设置Item的释放方向
     */
    public final void setDirection(final int deploy) {
        // Besides storing the value, direction 0 adds this item to its parent and 1 removes it;
        // other values are only stored, and nothing happens to the parent when there is none.
        selection = deploy;
        if(parent != null) {
            if(deploy == 0) {
                parent.addChild(this);
            }else if(deploy == 1) {
                parent.removeChild(this);
            }
        }
    }

    /**
     * 获取展开方向
     */
    public final int getDirection() {
        return selection;
    }

    /**
     * 设置布局风格
     */
    public final void setStyle(final int alignment) {
        layoutStyle = alignment;
    }

    /**
     * 获取布局风格
     */
    public final int getSelectedIndex() {
        return layoutStyle;
    }

    /**
     * 查看子菜单是否已展开
     */
    public final boolean isExpanded() {
        return expanded;
    }

    /**
     * 展开子菜单
     */
    public final void expand() {
        // Children are laid out first so their x and y hold the final spots; each then starts at
        // this item's x minus getHeight2() and at this item's y, and slides from there. Each child
        // is made visible right away.
        expanded = true;
        layoutChildren();
        System.out.println("items size="
                           + children.size());
        for(int i = 0; i < children.size(); i++) {
            MenuItem sub = (MenuItem)
                                   children.elementAt(i);
            sub.setVisible(true);
            // 动画
            sub.offsetX = x -
                                getHeight2();
            sub.offsetY = y;
            sub.animState = 1;
            TaskScheduler.schedule(sub);
        }
    }

    /**
     * 子菜单收缩
     */
    public final void collapse() {
        // Reverses expand. layoutChildren runs first, so each child's laid-out place becomes its
        // start offset and the expand start point becomes its target; isOn hides the child on
        // arrival because animState is 2.
        expanded = false;
        layoutChildren();
        for(int i = 0; i < children.size(); i++) {
            MenuItem sub = (MenuItem)
                                   children.elementAt(i);
            // 动画
            sub.offsetX = sub.x;
            sub.offsetY = sub.y;
            sub.x = x - getHeight2();
            sub.y = y;
            sub.animState = 2;
            TaskScheduler.schedule(sub);
        }
    }

    /*
     * Toggleable method for animation
     */
    public final boolean isOn() {
        // Returns true while either drawn offset differs from its target. On arrival it applies
        // the end of the animation (hidden after a collapse, shown after an expand) and sets
        // animState to 0, so later calls just return false.
        if(offsetX != x ||
                offsetY != y) {
            return true;
        }else{
            if(animState == 2) {
                // 收缩后隐藏
                visible = false;
            }else if(animState == 1) {
                // 展开后显示
                visible = true;
            }
            animState = 0;
            return false;
        }
    }

    /*
     * Toggleable method for animation
     */
    public final void setOn(final boolean goOn) {
    }

    /**
     * 坐标逐步复位
     */
    public final void reset() {
        // Each call moves each offset 25 px toward its target and snaps it once the gap is under
        // 25 px; e.g. offsetX 0 with x 60 goes to 25, then 50, then 60.
        if(Math.abs(x - offsetX) < 25) {
            offsetX = x;
        }else{
            if(offsetX < x) {
                offsetX += 25;
            }else if(offsetX > x) {
                offsetX -= 25;
            }
        }
        if(Math.abs(y - offsetY) < 25) {
            offsetY = y;
            return;
        }else{
            if(offsetY < y) {
                offsetY += 25;
            }else if(offsetY > y) {
                offsetY -= 25;
            }
        }
    }

    public final void setFocusColor(final int color) {
        focusColor = color;
    }

    public final void hideFocus(final boolean flag) {
        // true hides the focus box, false shows it again.
        showFocus = !flag;
    }

    public final void paint(final Graphics g) {
        if(!isVisible()) {
            return;
        }
        int mx = x;
        int my = y;

        // While animating, the item is drawn at the sliding offsets rather than at its final
        // position.
        if(animState > 0) {
            mx = offsetX;
            my = offsetY;
        }

        if(filled) {
            g.setColor(backColor);
            g.fillRect(mx, my, width, height);
        }

        if(image != null) {
            int ix = x;
            int iy = y;
            if(animState > 0) {
                ix = offsetX;
                iy = offsetY;
            }
            // Alignment 2 centers the image in the item's box; e.g. a 20 px wide image in width 80
            // is drawn (80 - 20) >> 1 = 30 px right of ix. Any other value draws it at the
            // top-left.
            if(alignment == 2) {
                g.drawImage(image,
                            ix +
                            ((width -
                                     image.getWidth()) >>
                             1),
                            iy +
                            ((height -
                                     image.getHeight()) >>
                             1),
                            Graphics.LEFT |
                            Graphics.TOP);
            }else{
                g.drawImage(image, ix, iy,
                            Graphics.LEFT |
                            Graphics.TOP);
            }
        }

        g.setFont(font);
        // The focused item draws its text in white instead of foreColor; foreColor is set again
        // after the text for the rest of the painting.
        if(focusChildActive) {
            g.setColor(0xffffff);
        }else{
            g.setColor(foreColor);
        }

        // The char-array text is centered by halving the leftover width (width - textWidth) and
        // the leftover height (height - font height).
        if(text != null &&
                text.length > 0) {
            // 文字居中绘制
            g.drawChars(text, 0, text.length,
                        mx +
                        ((width - textWidth)
                         >> 1),
                        my +
                        ((height -
                                 font.getHeight())
                         >> 1),
                        Graphics.LEFT |
                        Graphics.TOP);
        }
        g.setColor(foreColor);

        if(focusChildActive &&
                showFocus) {
            // 焦点框
            g.setColor(focusColor);
            // 绘制双线边框
            g.drawRect(mx - 1, my - 1,
                       width + 2,
                       height + 2);
            // This second rectangle is the item's own bounds, one pixel inside the outer one drawn
            // above.
            g.drawRect(mx, my, width, height);
        }

        // Children are painted after this item, so they appear on top; hidden ones, such as
        // collapsed or newly added children, are skipped.
        for(int i = 0; i < children.size();
                i++) {
            MenuItem sub = (MenuItem)
                                   children.elementAt(i);
            if(sub != null &&
                    sub.isVisible()) {
                sub.paint(g);
            }
        }
    }

    /**
     * 添加子项
     */
    public final void addChild(final Widget item) {
        // Every new child starts hidden and takes the focus from the one focused before, so the
        // last child added is selected. Children must be MenuItems, since layout, paint and key
        // handling cast them.
        super.addChild(item);
        item.setVisible(false);
        if(children.size() > 0) {
            if(focusChild != null) {
                focusChild.focusChildActive =
                        false;
            }
            focusChild = item;
            selectedIndex = children.size() -
                                    1;
            focusChild.focusChildActive = true;
        }
        layoutChildren();
    }

    // 调整子项位置
    private void layoutChildren() {
        // Each layout resets the selection and focus to the last child, whatever was selected
        // before.
        if(children.size() > 0) {
            selectedIndex = children.size() -
                                    1;
            focusChild = (MenuItem)
                                 children.elementAt(
                                    selectedIndex);
            focusChild.focusChildActive =
                    true;
        }
        int mx = x;
        int my = y;

        MenuItem sub = null;

        // Left direction with style 1: children stack upward from this item's y, each one
        // getWidth2() higher. If each getWidth2() were 32, child 0 would land at y - 32 and child
        // 1 at y - 64. The slide start y + getWidth2() * i is assigned after setY, which would
        // otherwise overwrite it. Only the selected child keeps its focus.
        if(selection == 0 &&
                layoutStyle == 1) {
            // 处理向左展开的纵向菜单
            for(int i = 0; i < children.size();
                    i++) {
                sub = (MenuItem)
                              children.elementAt(
                                i);
                my -= sub.getWidth2();
                sub.setY(my);
                // 下面这个是暂用来做动画的属性
                sub.offsetY = y +
                                             sub.getWidth2() *
                                             i;
                sub.setX(mx);
                // 仅选中项可处于获焦状态
                if(i != selectedIndex) {
                    sub.focusChildActive =
                            false;
                }
            }
            return;
        }
        else if(selection != 1 &&
                layoutStyle == 0) {
            // 子项排列在本项右侧
            for(int i = 0; i < children.size();
                    i++) {
                sub = (MenuItem)
                              children.elementAt(
                                i);
                // Style 0 with any direction but 1: x moves right by this item's getHeight2(), and
                // y climbs by each child's getWidth2() and is then shifted down by this item's
                // getWidth2(). Any other combination leaves the children where they are.
                my -= sub.getWidth2();
                sub.setX(mx + getHeight2());
                sub.setY(my + getWidth2());
            }
            return;
        }
    }

    // 处理按键
    public final InputEvent handleCommand(int code) {
        // 处理子菜单事件
        if(children != null &&
                children.size() > 0) {
            // An expanded child takes every key: the first one found gets the focus and the key,
            // and only the children checked before it lose their focus.
            MenuItem sub = null;
            for(int i = 0; i < children.size();
                    i++) {
                sub = (MenuItem)
                              children.elementAt(
                                i);
                if(sub.expanded) {
                    sub.focusChildActive =
                            true;
                    return sub.handleCommand(
                    		code);
                }else{
                    sub.focusChildActive =
                            false;
                }
            }

            // 处理上一子项
            if(code ==
                    Canvas.DOWN) {
                // DOWN moves to the previous index and UP to the next, both wrapping around; e.g.
                // with 3 children, DOWN from 0 gives 2 and UP from 2 gives 0.
                selectedIndex--;
                if(selectedIndex < 0) {
                    selectedIndex =
                            children.size() -
                                    1;
                }
            }
            // 处理下一子项
            else if(code ==
                    Canvas.UP) {
                selectedIndex++;
                selectedIndex %=
                        children.size();
            }
            focusChild = (MenuItem)
                                 children.elementAt(
                                    selectedIndex);
            focusChild.focusChildActive =
                    true;
            // FIRE on a child with children of its own that is not yet expanded expands it;
            // otherwise FIRE goes to the child and its result, an event or null, is returned.
            // Other keys return null after the selection change.
            if(code ==
                    Canvas.FIRE &&
                    focusChild != null) {
                MenuItem item = (MenuItem)
                                        focusChild;
                if(item.children.size() > 0 &&
                        !item.expanded) {
                    // 展开菜单项
                    item.expand();
                }else{
                    // 交由选中的子项处理
                    return focusChild.
                                   handleCommand(
                                      code);
                }
            }
            return null;
        }

        // 触发事件
        if(code == Canvas.FIRE ||
                code == -6) {
            // 没有子项时触发事件
            InputEvent evt = new InputEvent();
            evt.setView(parent);
            evt.setData(this);
            evt.setKeyCode(code);
            evt.setDesc(elementId);
            return evt;
        }
        return null;
    }

}
