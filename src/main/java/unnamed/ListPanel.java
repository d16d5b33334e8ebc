/*
 * Scrollable vertical panel that draws, top to bottom, a column of centred icons, a column of
 * child widgets and word-wrapped text lines, with an image-based scroll bar on its right edge.
 * Every mutator calls recomputeHeight. That method sets contentHeight, which decides whether the
 * scroll bar shows, and maxScroll, which bounds scrolling. Scrolling counts entries rather than
 * pixels: scrollOffset hides leading icons and text lines. Icons load asynchronously through
 * IconLoader, which calls back onItemImageChanged to store the image and repaint. Until then the
 * default icon is drawn and measured.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ListPanel extends ViewNode implements ChangeListener {

    private int scrollOffset = 0;
    /**
     * Holds IconLoader entries. A null image means the icon has not arrived, and defaultIcon
     * stands in for it.
     */
    private Vector items = new Vector();
    private Image defaultIcon;// 默认图标

    private Vector widgets = new Vector();
    /**
     * Index into widgets of the selected widget, or -1 before any key has moved the selection.
     */
    private int selectedIndex = -1;// 选中文本组件

    private String sourceText;
    private Vector wrappedLines = new Vector();

    private int margin = 3;
    private int contentHeight;// 内容高度
    /**
     * Largest scrollOffset: one less than the icon count, plus the text lines beyond the first
     * two. It is also the divisor for the scroll thumb position.
     */
    private int maxScroll = 2;// 最大滚动

    private Image scrollTrack;// 背景
    private Image scrollTop;// 顶部
    private Image scrollBottom;// 底部
    private Image scrollThumb;// 滚动滑块

    public ListPanel() {
        filled = false;// by default, don't fill list panel background
        type = 5;
        scrollOffset = 0;
        defaultIcon = (Image) ResourceCache.images.get("default_list");
        scrollTrack = (Image) ResourceCache.images.get("Scrollbar_bg");
        scrollBottom = (Image) ResourceCache.images.get("Scrollbar_bot");
        scrollTop = (Image) ResourceCache.images.get("Scrollbar_top");
        scrollThumb = (Image) ResourceCache.images.get("Scrollbar_bar");
    }

    public void clearItems() {
        items.removeAllElements();
        scrollOffset = 0;
        recomputeHeight();
    }

    public void addItem(String s) {
        IconLoader loader = new IconLoader();
        // The string is the key the image cache loads by. The entry is added before its image
        // arrives, so the default icon's height is counted until the callback.
        loader.key = s;
        loader.setListener(this);
        ImageCache.loadImage(loader);// 加载图片
        items.addElement(loader);// 添加到Items
        recomputeHeight();
    }

    public void addItem(Image icon) {
        IconLoader loader = new IconLoader();
        // A direct image needs no loading, so no listener is set.
        loader.key = "";
        loader.image = icon;
        items.addElement(loader);
        recomputeHeight();
    }

    public void addWidget(ViewNode node) {
        widgets.addElement(node);
        if (node instanceof ButtonView) {
            ((ButtonView) node).setColor(0xff00ff);// 设置按钮颜色
        }
        recomputeHeight();
    }

    public void setText(String s) {
        // Null or empty text keeps the earlier lines unchanged.
        if (s == null || s.length() < 1) {
            return;
        }
        sourceText = s;
        wrappedLines.removeAllElements();

        int tx = x + margin;
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\n') {
                tx = x + margin;// 新行
                wrappedLines.addElement(sb.toString());
                sb.setLength(0);
            } else {
                // Breaks per character, not at word boundaries, once the next character would
                // cross the right margin minus the scroll bar width. Example: with x 0, width 100,
                // margin 3, track width 6 and a character 8 wide, any character at tx 83 or more
                // starts a new line.
                if (tx >= (x + width - font.charWidth(c) - margin - scrollTrack.getWidth())) {
                    tx = x + margin;
                    wrappedLines.addElement(sb.toString());
                    sb.setLength(0);
                }
                sb.append(c);
                tx += font.charWidth(c);
            }
        }

        if (sb.length() > 0)
            wrappedLines.addElement(sb.toString());

        // 文本底部留白
        wrappedLines.addElement(" ");
        wrappedLines.addElement(" ");
        recomputeHeight();
    }

    public void insertLine(String line, int insertAt) {
        // Any index from size-1 upward appends after the last line instead of inserting before it.
        if (insertAt >= wrappedLines.size() - 1)
            wrappedLines.addElement(line);// 追加到末尾
        else
            wrappedLines.insertElementAt(line, insertAt);// 某个指定位置
        recomputeHeight();
    }

    public void recomputeHeight() {
        // Adds up each icon's height (the default icon's height while unloaded), one defaultFont
        // height per text line and the height of every widget.
        int h = 0;

        for (int i = 0; i < items.size(); i++) {
            Image iconImg = ((IconLoader) items.elementAt(i)).image;// 图片
            if (iconImg == null)
                iconImg = defaultIcon;// 默认

            h += iconImg.getHeight();// 叠加图片高度
        }

        h += wrappedLines.size() * ResourceCache.defaultFont.getHeight();

        // Example: 4 icons and 10 text lines give 3 + 8 = 11 scroll steps.
        maxScroll = items.size() - 1;
        maxScroll += Math.max(0, wrappedLines.size() - 2);

        for (int i = 0; i < widgets.size(); i++) {
            ViewNode node = (ViewNode) widgets.elementAt(i);
            h += node.getHeight();
        }
        contentHeight = h;
    }

    public void paint(Graphics g) {
        if (!visible)
            return;

        g.setColor(backgroundColor);
        if (filled) {
            g.fillRect(x, y, width, height);
            g.setColor(ResourceCache.borderColor);
            g.drawRect(x, y, width, height);
        }

        g.setColor(textColor);
        g.setFont(font);

        int tx = x + margin;
        int ty = this.y;

        // paint image items 绘制图标
        for (int i = 0; i < items.size(); i++) {
            // Icons before scrollOffset are skipped, so each scroll step hides one more icon from
            // the top. Each icon that is drawn is centred and followed by a 3-pixel gap.
            if (scrollOffset <= i) {
                Image iconImg = ((IconLoader) items.elementAt(i)).image;// Icon
                if (iconImg == null)
                    iconImg = defaultIcon;// 默认Icon

                g.drawImage(iconImg, x + ((width - iconImg.getWidth()) >> 1), ty, Graphics.TOP | Graphics.LEFT);
                ty += iconImg.getHeight();// 叠加图片高度
                ty += 3;
            }
        }

        // paint widgets 绘制文本组件（多文本）
        for (int i = 0; i < widgets.size(); i++) {
            ViewNode node = (ViewNode) widgets.elementAt(i);
            // Widgets are repositioned on every paint, centred and stacked below the icons. A
            // widget is painted only if its whole height fits above the panel bottom, but its
            // space is taken either way.
            node.setX(x + ((width - node.getWidth()) / 2));
            node.setY(ty);
            if (ty < this.y + this.height - node.getHeight()) {
                node.paint(g);
            }

            ty += node.getHeight() + 3;
        }

        // paint wrapped text lines 绘制文本列表
        g.setColor(textColor);
        for (int i = 0; i < wrappedLines.size(); i++) {
            // Text lines are counted after all icons and widgets, so scrollOffset starts hiding
            // lines only once it exceeds items.size() + widgets.size().
            if (scrollOffset <= items.size() + widgets.size() + i) {
                // don't draw more lines than fit in panel (prevent scroll bar overrun)
                if (ty > this.y + this.height - g.getFont().getHeight())
                    break;
                g.drawString((String) wrappedLines.elementAt(i), tx, ty, Graphics.TOP | Graphics.LEFT);
                ty += g.getFont().getHeight();
            }
        }

        // paint scroll bar
        tx = x + width - scrollTrack.getWidth();
        ty = y;
        // The scroll bar appears only when content is taller than the panel; the clip is saved
        // and restored afterwards.
        if (contentHeight > height) {
            g.drawImage(scrollTop, tx, ty, Graphics.TOP | Graphics.LEFT);
            g.drawImage(scrollBottom, tx, ty + height - scrollBottom.getHeight(), Graphics.TOP | Graphics.LEFT);

            int cx = g.getClipX();
            int cy = g.getClipY();
            int sx = g.getClipWidth();// 剪辑宽度
            int sy = g.getClipHeight();// 剪辑高度

            // Track height between the top and bottom caps. The track image is tiled down it under
            // a clip, so the last tile is cut off at the bottom cap.
            int h = height - scrollTop.getHeight() - scrollBottom.getHeight();
            int ly = ty + scrollTop.getHeight();

            g.setClip(tx, ly, scrollTrack.getWidth(), h);// 剪辑背景
            do {
                g.drawImage(scrollTrack, tx, ly, Graphics.TOP | Graphics.LEFT);
                ly += scrollTrack.getHeight();
            } while (ly < y + height - scrollBottom.getHeight());

            // Lower end of the thumb. At offset 0 it sits a fixed 5 pixels below the top cap;
            // otherwise it is proportional, so h 100, maxScroll 10 and offset 3 give 30 pixels.
            // Thumb tiles are stacked from the track top while a whole tile fits above that end,
            // so the thumb grows as the offset rises.
            int scrollY;
            if (scrollOffset == 0)
                scrollY = y + scrollTop.getHeight() + 5;// 当处于0行偏移时，往下进5px（上面)
            else
                scrollY = y + scrollTop.getHeight() + (scrollOffset * h) / maxScroll;// 否则按偏移比例计算

            int xx = tx + ((scrollTrack.getWidth() - scrollThumb.getWidth()) >> 1);
            for (int yy = y + scrollTop.getHeight(); yy <= scrollY - scrollThumb.getHeight(); yy += scrollThumb
                    .getHeight()) {
                g.drawImage(scrollThumb, xx, yy, Graphics.TOP | Graphics.LEFT);
            }

            // Restores the clip saved above so that later drawing is not confined to the track.
            g.setClip(cx, cy, sx, sy);
        }

    }

    public ViewEvent handleKey(int i) {
        // When the content overflows, DOWN scrolls one step, capped at maxScroll, and moves the
        // selection only once the offset is past the icons. When the content fits, DOWN only moves
        // the selection. Either way the selection is capped at the last widget.
        if (i == Canvas.DOWN) {
            if (contentHeight > height) {
                scrollOffset++;
                if (scrollOffset > maxScroll)
                    scrollOffset = maxScroll;
                if (scrollOffset >= items.size())
                    selectedIndex = scrollOffset - items.size();
            } else
                selectedIndex++;
            if (selectedIndex > widgets.size() - 1)
                selectedIndex = widgets.size() - 1;
        } else if (i == Canvas.UP) {
            // UP mirrors DOWN: the scroll offset is floored at 0, and the selection is floored at
            // 0, so after any UP key it is never -1.
            if (contentHeight > height) {
                scrollOffset--;
                if (scrollOffset < 0)
                    scrollOffset = 0;
                if (scrollOffset <= items.size() - 1 + widgets.size() - 1)
                    selectedIndex--;
            } else
                selectedIndex--;
            if (selectedIndex < 0)
                selectedIndex = 0;
        } else if (i == Canvas.FIRE) {
            // FIRE returns an event whose source is the selected widget, or backCommand when none
            // is selected, and leaves focus states unchanged.
            ViewEvent ve = new ViewEvent();
            ve.setSource(backCommand);
            ve.setDesc("text fire");
            if (selectedIndex >= 0 && selectedIndex < widgets.size()) {
                ve.setSource((ViewNode) widgets.elementAt(selectedIndex));
            }

            ve.setKeyCode(i);
            return ve;
        }

        // adjust focus state of widgets
        for (int j = 0; j < widgets.size(); j++) {
            // Only ButtonView widgets carry focus state; other widget types are skipped.
            if (!(widgets.elementAt(j) instanceof ButtonView))
                continue;
            ButtonView button = (ButtonView) widgets.elementAt(j);
            // Each ButtonView is reset to unfocused, unselected and the default colour, and then
            // only the one at selectedIndex is focused and selected. If a non-button widget is
            // selected, every button stays unfocused.
            button.setFocused(false);// 设置焦点
            button.selected = false;// 被选中
            button.setColor(0xff00ff);

            if (j == selectedIndex) {
                button.setFocused(true);
                button.selected = true;// 被选中
            }
        }
        return null;
    }

    // IconLoader 回调
    public void onItemImageChanged(IconLoader loader, Image iconImg) {
        for (int j = 0; j < items.size(); j++) {
            IconLoader l = (IconLoader) items.elementAt(j);
            // Copies the loaded image into each entry whose key matches the loader's key. Height
            // is recomputed because the real icon may differ in size from the default.
            if (l.key == loader.key) {
                l.image = loader.image;// Icon
            }
        }
        recomputeHeight();
        refresh();
    }

    public void onValueChanged(String name, String value) {

    }
}
