package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 此对象包含三种类型的属性：1.表现数据，如x,y,width,height等。
 * 2.用户数据，两类，tag存放开发者临时数据，属于动态数据；elementid存放于界面文件相关的静态数据
 * 3.状态数据，包括选中，获取焦点等。
 */
public class Widget implements Toggleable {
    private String name = "";
    
    protected String elementId = "0";
    
    protected char[] text = new char[0];
    
    protected int x;
    
    protected int y;
    
    protected int offsetX;
    
    protected int offsetY;
    
    protected int width;
    
    protected int height;
    
    /**
     * Parent空间可以使用addChild方法动态增加子控件
     */
    public Vector children;
    
    protected Image image;
    
    protected Object tag = null;
    
    /**
     * Note：属性没有添加get set方法
     */
    private Widget linkedSibling = null;
    
    protected Widget parent = null;
    
    protected boolean selected = false;
    
    protected boolean visible = true;
    
    public boolean focusChildActive = false;
    
    /**
     * 表示该控件或它的子孙控件获得焦点，一个控件只能有一个获得焦点的节点
     */
    protected Widget focusChild = null;
    
    protected int backColor = 0xEEEEFF;
    
    protected int foreColor = 0x111111;
    
    protected Font font = Resources.defaultFont;
    
    protected int alpha = -1;
    
    protected MenuItem leftCommand;
    
    protected MenuItem rightCommand;
    
    protected boolean filled = true;
    
    public Dialog popup;
    
    public boolean dirty = false;
    
    private int flags = 0;
    
    /**
     * Kind of the widget.
     */
    protected int kind = 0;
    
    /**
     * Image alignment: 0 default, 1 extend, 2 center.
     */
    protected int alignment = 0;
    
    private ViewListener owner;
    
    private boolean enabled = true;
    
    public int textWidth = 0;
    
    /**
     * 只有active的子控件才参与触屏事件传递.
     */
    public boolean active = true;
    
    //初始化每个widget的子节点控件容器
    public Widget() {
        children = new Vector();
    }
    
    /**
     * 用android语言的说法，这个函数的作用就是增加widget对于事件的监听功能.
     */
    public final void setOwner(ViewListener owner) {
        this.owner = owner;
    }
    
    public final ViewListener getOwner() {
        return owner;
    }
    
    public final String getName() {
        return name;
    }
    
    public final void setName(String name) {
        this.name = name;
    }
    
    public final String getText() {
        // The null check only matters if a subclass nulls the array; setText always allocates one.
        return text == null ? null : new String(text);
    }
    
    /**
     * The text array is sized exactly to the new string, and textWidth is summed per character
     * using the font current at this moment; changing the font later leaves textWidth stale.
     */
    public void setText(String text) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(text);
        this.text = new char[stringBuffer.length()];
        this.textWidth = 0;
        for (int i = 0; i < stringBuffer.length(); i++) {
            this.text[i] = stringBuffer.charAt(i);
            this.textWidth = this.textWidth + this.font.charWidth(this.text[i]);
        }
        stringBuffer.setLength(0);
    }
    
    /**
     * <p>Control whether or not the widget should render its background. Specifying true will cause
     * the widget be rendered opaquely.</p>
     * 
     * @param filled true to make the widget opaque (default), false to make it transparent
     *
     * @see #isFilled()
     */
    public final void setFilled(boolean filled) {
        this.filled = filled;
    }
    
    /**
     * <p>Indicates whether this widget is opaque.</p>
     *
     * @return true if the widget is opaque, false otherwise.
     *
     * @see #setFilled(boolean)
     */
    public final boolean isFilled() {
        return filled;
    }
    
    /**
     * <p>Sets the <code>filled</code> flag from a string.</p>
     * 
     * @param value "false" makes the widget transparent, anything else opaque
     */
    public final void setFilledFromString(String value) {
        // Only "false", in any case, makes the widget transparent; a null value throws.
        if (value.equalsIgnoreCase("false")) {
            this.filled = false;
        } else {
            this.filled = true;
        }
    }
    
    /**
     * Get the kind of the widget.
     * 
     * @return the kind value
     */
    public final int getKind() {
        return kind;
    }
    
    /**
     * <p>Returns the background color of this widget.</p>
     *
     * @return a color value in hexidecimal format
     *
     * @see #setBackColor(int)
     */
    public final int getBackColor() {
        return backColor;
    }
    
    /**
     * <p>Sets the background color of this widget.</p>
     *
     * @param backColor color value (#RRGGBB)
     *
     * @see #getBackColor()
     */
    public final void setBackColor(int backColor) {
        // The alpha byte is ORed into the top eight bits; with the default alpha of -1 the shifted
        // value is all ones, so the stored color always has 0xFF in its high byte. Example:
        // 0xEEEEFF becomes 0xFFEEEEFF.
        this.backColor = backColor | (alpha << 24); 
    }
    
    /**
     * <p>Sets whether this widget handles soft keys and passes keys to its children.</p>
     * 
     * @param enabled true if the widget handles keys, false otherwise
     * 
     * @see #isEnabled() 
     */
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    
    /**
     * <p>Returns whether this widget handles keys.</p> <p>Note: the default
     * value is true.</p>
     * 
     * @return true if the widget handles keys; false, otherwise.
     */
    public final boolean isEnabled() {
        return enabled;
    }
    
    /**
     * <p>Gets the font of this widget.</p> <p>Note: the default value is
     * Resources.defaultFont.</p>
     *
     * @return value of the font property, that is a Font object.
     *
     * @see #setFont(javax.microedition.lcdui.Font) 
     */
    public final Font getFont() {
        return font;
    }
    
    /**
     * <p> Sets the font of this widget.</p>
     *
     * @param font the font of this widget
     *
     * @see #getFont()
     */
    public final void setFont(Font font) {
        this.font = font;
    }
    
    /**
     * <p>Returns the parent widget of this widget.</p> <p>Note: the default value is null.</p> 
     * 
     * @return the parent of this widget
     */
    public final Widget getParent() {
        return parent;
    }
    
    /**
     * <p>Reports whether this widget is selected.</p>
     * 
     * @return boolean true if selected; false, otherwise.
     * 
     * @see #setSelected(boolean)
     */
    
    public final boolean isSelected() {
        return selected;
    }
    
    /**
     * <p>Selects or deselets the widget.</p>
     * 
     * @param selected if true, select the widget; otherwise, deselect it.
     * 
     * @see #isSelected()
     */
    
    public final void setSelected(boolean selected) {
        this.selected = selected;
    }
    
    /**
     * <p>Set the visibility of the widget.</p>
     * 
     * <p>The visibility of the widget indicates how to display the widget when it is painted.</p>
     * 
     * @param visible need to be displayed if true, otherwise, invisible.
     * 
     * @see #isVisible() 
     */
    public final void setVisible(boolean visible) {
        this.visible = visible;
    }
    
    /**
     * <p>Reports the state of visibility of the widget.</p>
     * 
     * <p>The default visibility of the widget is true.</p>
     * 
     * @return whether or not the widget is visible.
     * 
     * @see #setVisible(boolean) 
     */
    public final boolean isVisible() {
        return visible;
    }
    
    /**
     * <p>Gets the tag of this widget.</p> <p>Usually, this would be used to attach additional
     * properties, to this widget.</p> <p>Note: the default value is marked
     * '<em><b>null</b></em>'</p>.
     * 
     * @return the tag data of this widget
     * 
     * @see #setTag(java.lang.Object)
     */
    
    public final Object getTag() {
        return tag;
    }
    
    /**
     * <p>Sets the tag of this widget.</p>
     * 
     * @param data the tag data to associate with the widget
     * 
     * @see #getTag()
     */
    
    public final void setTag(Object data) {
        this.tag = data;
    }
    
    /**
     * <p>Sets the foreground color of this widget.</p>
     * 
     * @param foreColor color value (#RRGGBB)
     * 
     * @see #getForeColor()
     */
    public final void setForeColor(int foreColor) {
        this.foreColor = foreColor;
    }
    
    /**
     * <p>Gets the foreground color of this widget.</p> <p>Note: the default value is
     * 0x111111.</p>
     *
     * @return Color value in #RRGGBB format specified by {@link #setForeColor(int)}
     *
     * @see #setForeColor(int)
     */
    
    public final int getForeColor() {
        return foreColor;
    }
    
    /**
     * <p>Gets the identifier of this widget.</p> <p>Note: the default value is "0".</p> 
     * 
     * @return the string representation of the id property
     * 
     * @see #setId(java.lang.String)
     */
    
    public final String getId() {
        return elementId;
    }
    
    /**
     * <p>Sets the identifier of this widget.</p>
     * 
     * @param id string representation of the id property
     * 
     * @see #getId()
     */
    public final void setId(String id) {
        this.elementId = id;
    }
    
    public final int getX() {
        return x;
    }
    
    public void setX(int x) {
        this.x = x;
    }
    
    public final int getY() {
        return y;
    }
    
    public void setY(int y) {
        this.y = y;
    }
    
    public int getWidth2() {
        return width;
    }
    
    public final void setWidth(int width) {
        this.width = width;
    }
    
    public int getHeight2() {
        return height;
    }
    
    public final void setHeight(int height) {
        this.height = height;
    }
    
    public final Image getImage() {
        return image;
    }
    
    public void setImage(Image image) {
        this.image = image;
    }
    
    public void setImageByName(String imageName) {
        Object object = new Object();
        object = null;
        // An unknown name logs and falls back to the default image key; if that entry is missing
        // or not an Image, the current image is kept.
        if (Resources.imageCache.containsKey(imageName)) {
            object = Resources.imageCache.get(imageName);
        } else {
            System.out.println(this.elementId + "  setImg() no img name=" + imageName);
            object = Resources.imageCache.get(Resources.defaultImageKey);
        }
        
        if (object instanceof Image) {
            this.image = (Image)object;
            setImage(this.image);
        }
    }
    
    /**
     * <p>Setting the alignment of the image of this widget.</p>
     * If set to EXTEND, stretch the image when loading.
     * @param value EXTEND or CENTER
     */
    public final void setAlignmentFromString(String value) {
        // Any value other than EXTEND or CENTER resets to the default alignment.
        if (value.equalsIgnoreCase("EXTEND")) {
            this.alignment = 1;
            // Resizing uses the current width and height, so size must be set before this call;
            // the stretched image replaces the original, and a later image change is not stretched
            // again.
            this.image = ImageUtils.resize(this.image, this.width, this.height);
        } else if (value.equalsIgnoreCase("CENTER")) {
            this.alignment = 2;
        } else {
            this.alignment = 0;
        }
    }
    
    /**
     * <p>Stretch the image of this widget.</p>
     * @param mode not used now.
     */
    public final void stretchImage(int mode) {
        this.alignment = 1;
        this.image = ImageUtils.resize(this.image, this.width, this.height);
    }
    
    public void addChild(Widget child) {
        if (child == null) {
            return;
        }
        // Reparenting does not remove the child from any earlier parent's children list.
        child.parent = this;
        children.addElement(child);
        // Only the first child added becomes focusChild; later additions leave the focus
        // unchanged.
        if (children.size() == 1) {
            focusChild = child;
        }
    }
    
    public final void setLeftCommand(MenuItem command) {
        this.leftCommand = command;
        if(this.leftCommand != null ) {
            this.leftCommand.parent = this;
        }
    }
    
    public final void setRightCommand(MenuItem command) {
        this.rightCommand = command;
        if (this.rightCommand != null) {
            this.rightCommand.parent = this;
        }
    }
    
    public final MenuItem getLeftCommand() {
        return leftCommand;
    }
    
    public final MenuItem getRightCommand() {
        return rightCommand;
    }
    
    public void onTimer(int taskCode) {
        // 实际的内容在子类中定义
    }
    
    /**
     * Recurses depth-first through all children; the base widget does nothing else.
     */
    public void refresh() {
        // 刷新整个树的控件
        Widget temp;
        for (int i = 0; i < children.size(); i++) {
            temp = (Widget)children.elementAt(i);
            temp.refresh();
        }
    }
    
    public final int getOffsetX() {
        return offsetX;
    }
    
    public final void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }
    
    public final void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }
    
    /**
     * 将自身及后代控件绘制在graphics上.
     */
    public void paint(Graphics graphics) {
        // 绘制空间本身；
        if (!visible) {
            return;
        }
        // Background is filled only while alpha stays -1 and filled is true; any other alpha skips
        // the fill entirely, so the widget paints transparently.
        if (alpha == -1) {
            if (filled) {
                graphics.setColor(backColor);
                graphics.fillRect(x, y, width, height);
            }
        }	
        // Order matters: background, then image, then children, then soft-key commands, then the
        // popup last so it is drawn over everything else.
        paintImage(graphics, image, x, y);
        
        // 绘制后代空间
        Widget object;
        for (int i = 0; i < children.size(); i++) {
            object = (Widget)children.elementAt(i);
            if (object != null) {
                object.paint(graphics);
            }
        }
        if (leftCommand != null) {
            leftCommand.paint(graphics);
        }
        if (rightCommand != null) {
            rightCommand.paint(graphics);
        }
        if (popup != null) {
            popup.paint(graphics);
        }
    }
    
    public final void paintImage(Graphics g, Image image, int left, int top) {
        if (image == null) {
            return;
        }
        // Only alignment 2 is positioned specially; 0 and 1 both draw at the top-left corner,
        // because an extended image has already been resized to the widget size.
        if (alignment == 2) {
            // Centering uses halving by shift. Example: width 100 with a 40-wide image gives left
            // + 30. If the image is larger than the widget the offset goes negative and the image
            // overflows on both sides.
            g.drawImage(image, (left + ((width - image.getWidth()) >> 1)),
                    (top + ((height - image.getHeight()) >> 1)), 
                    (Graphics.TOP | Graphics.LEFT));
            return;
        }
        switch (alignment) {
            default:
                g.drawImage(image, left, top, Graphics.TOP | Graphics.LEFT);
        }
    }
    
    public Widget getDefaultChild() {
        if (children.size() < 1)
            return null;
        if (focusChild == null) {
            return (Widget)children.elementAt(0);
        }
        return focusChild;
    }
    
    public final void setFocusChild(Widget child) {
        this.focusChild = child;
    }
    
    public InputEvent dispatchKey(int key) {
        Widget child;
        for (int i = 0; i < children.size(); i++) {
            // Only the first selected child gets the key; dispatch recurses until no child is
            // selected, and null is returned at that level.
            if ((child = (Widget)children.elementAt(i)).selected) {
                child.focusChildActive = true;
                return child.dispatchKey(key);
            }
        }
        return null;
    }
    
    public final void removeChild(Widget child) {
        if (child != null) {
            // The removed child keeps its parent reference; focusChild is cleared if it pointed at
            // this child.
            children.removeElement(child);
            if (focusChild == child) {
                focusChild = null;
            }
        }
    }
    
    public InputEvent handleCommand(int keyCode) {
        InputEvent event;
        // 弹出框显示时由弹出框处理按键
        if (popup != null && popup.visible) {
            return popup.handleCommand(keyCode);
        }

        // -6: 左软键, -7: 右软键, 8: 确认键
        if (keyCode == -6 && enabled) {
            if (leftCommand != null) {
                // The left command toggles its expansion itself only when its selected index is 1;
                // any other index hands the key to the command.
                if (leftCommand.getSelectedIndex() != 1) {
                    return leftCommand.handleCommand(keyCode);
                }
                if (leftCommand.isExpanded()) {
                    leftCommand.collapse();
                } else {
                    leftCommand.expand();
                }
            }
        } else if (keyCode == -7) {
            if (rightCommand != null) {
                event = new InputEvent();
                event.setKeyCode(keyCode);
                event.setData(rightCommand);
                event.setView(this);
                event.setDesc("back");
                return event;
            }
        } else if (keyCode == 8) {
            if (leftCommand != null) {
                if (leftCommand.isExpanded() && enabled) {
                    // The returned event is dereferenced without a null check, so
                    // leftCommand.handleCommand must return an event for the confirm key while
                    // expanded.
                    event = leftCommand.handleCommand(keyCode);
                    event.setView(this);
                    leftCommand.collapse();
                    return event;
                }
            }
        }
        else if (keyCode == 6 || keyCode == 1) {
            if (leftCommand != null && leftCommand.getSelectedIndex() == 1) {
                if (leftCommand.isExpanded()) {
                return leftCommand.handleCommand(keyCode);
                }
            }
        }
        
        // While the left menu is expanded, keys not handled above are swallowed rather than
        // reaching children.
        if (leftCommand != null && leftCommand.isExpanded()) {
            return null;
        }
        
        Widget child;
        if (enabled) {
            for (int i = 0; i < children.size(); i++) {
                if ((child = (Widget)children.elementAt(i)).selected) {
                    // Command handling clears focusChildActive on the path, whereas dispatchKey
                    // sets it.
                    child.focusChildActive = false;
                    return child.handleCommand(keyCode);
                }
            }
        }
        // 没有子控件处理时，由当前控件返回事件
        event = new InputEvent();
        event.setKeyCode(keyCode);
        event.setView(this);
        return event;
    }
    
    /**
     * <p>将当前控件的属性复制到目标控件中，以处理部分属性引用传递但是开发者希望硬拷贝的情况，
     * 相当于浅表的clone.</p>
     * 
     * @param targetWidget the destination widget to copy widget
     * @return the widget which have already copied from this, that is the return value
     *         is argument itself.
     */
    public final Widget copyTo(Widget targetWidget) {
        // The text array, image, tag, font and owner are shared by reference, not duplicated, so
        // later changes to the array affect both widgets.
        targetWidget.text = this.text;
        targetWidget.x = this.x;
        
        targetWidget.y = this.y;
        targetWidget.width = this.width;
        targetWidget.height = this.height;
        targetWidget.image = this.image;
        targetWidget.alignment = this.alignment;
        targetWidget.tag = this.tag;
        targetWidget.parent = this.parent;
        targetWidget.linkedSibling = this.linkedSibling;
        targetWidget.selected = this.selected;
        targetWidget.visible = this.visible;
        targetWidget.focusChildActive = this.focusChildActive;
        targetWidget.focusChild = this.focusChild;
        targetWidget.backColor = this.backColor;
        targetWidget.foreColor = this.foreColor;
        targetWidget.alpha = this.alpha;
        targetWidget.flags = this.flags;
        targetWidget.kind = this.kind;
        targetWidget.owner = this.owner;
        
        targetWidget.image = this.image;
        targetWidget.font = this.font;
        targetWidget.filled = this.filled;
        Widget child;
        for (int i = 0; i < children.size(); i++) {
            child = (Widget)children.elementAt(i);
            // addChild sets each child's parent to the target, so the children move their parent
            // link away from this widget while still listed in both.
            targetWidget.addChild(child);
        }
        return targetWidget;
    }
    
    /**
     * <p>Determines whether the widget is ON (checked) or OFF (unchecked).</p>
     * 
     * @return true if the widget is in the ON state, false otherwise
     * 
     * @see #setOn(boolean)
     */
    public boolean isOn() {
        return false;
    }
    
    public void setOn(boolean isOn) {
    }
    
    public void reset() {
    }
    
    /**
     * <p>将两点的触屏事件传递给同时包含这两点的子控件.</p>
     * 
     * @param x0 the x-coordinate of the first point
     * @param y0 the y-coordinate of the first point
     * @param x1 the x-coordinate of the second point
     * @param y1 the y-coordinate of the second point
     * @return the event of the child that contains both points, otherwise an empty event.
     */
    public InputEvent dispatchPointer(int x0, int y0, int x1, int y1) {
        Widget child;
        System.out.println("id=" + elementId);
        for (int i = 0; i < children.size(); i++) {
            child = (Widget)children.elementAt(i);
            // Only children whose kind is 5, 1 or 13 take part, and both points must fall inside
            // the same child; otherwise an empty event is returned.
            if (child.kind == 5 || child.kind == 1 || child.kind == 13) {
                if (child.containsPoint(x0, y0)
                        && child.containsPoint(x1, y1)) {
                    return child.dispatchPointer(x0, y0, x1, y1);
                }
            }
        }
        return new InputEvent();
    }
    
    public InputEvent handlePointer(int x, int y) {
        // Soft keys are tested first, so a tap on them is turned into the matching key code even
        // while a popup is showing.
        if (leftCommand != null && leftCommand.containsPoint(x, y)) {
            return this.handleCommand(-6);
        }
        if (rightCommand != null && rightCommand.containsPoint(x, y)) {
            return this.handleCommand(-7);
        }
        if (popup != null && popup.visible) {
            if (popup.containsPoint(x, y)) {
                return popup.handlePointer(x, y);
            }
        }
        MenuItem command;
        // With the left menu expanded, a tap on a visible item selects and fires it as a confirm
        // key; a tap anywhere else just collapses the menu and falls through.
        if (leftCommand != null && leftCommand.isExpanded()) {
            for (int i = 0; i < leftCommand.children.size(); i++) {
                if ((command = (MenuItem)leftCommand.children.elementAt(i))
                        .containsPoint(x, y)
                        && command.visible) {
                    leftCommand.focusChild = command;
                    command.selected = true;
                    leftCommand.collapse();
                    return command.handleCommand(8);
                }
            }
            leftCommand.collapse();
        }
        Widget child;
        for (int i = 0; i < children.size(); i++) {
            // Children are searched in insertion order; the first active, visible child containing
            // the point wins, even where later children overlap it.
            if ((child = (Widget)children.elementAt(i)).active) {
                if (child.visible && child.containsPoint(x, y)) {
                    return child.handlePointer(x, y);
                }
            }
        }
        // Returns null, not an empty event, when the point misses this widget and all its
        // children.
        if (!this.containsPoint(x, y)) {
            return null;
        }
        InputEvent event = new InputEvent();
        event.setKeyCode(8);
        event.setView(this);
        event.setData(tag);
        // A tap on the widget itself marks it selected and, when a linked sibling exists, makes
        // this widget that sibling's focus child.
        selected = true;
        if (this.linkedSibling != null) {
            this.linkedSibling.focusChild = this;
        }
        return event;
    }
    
    /**
     * <p>Tests whether a point is within the widget's area.</p>
     * 
     * @param x the x-coordinate of the point
     * @param y the y-coordinate of the point
     * @return true if the point is within the current object; otherwise, false.
     */
    public boolean containsPoint(int x, int y) {
        // Bounds match the painted rectangle, so a point at x + width or y + height is outside.
        if (x >= this.x && y >= this.y && x - this.x < width && y - this.y < height) {
            return true;
        }
        return false;
    }
    
    public static boolean isInRect(int x, int y, int x0, int y0, int width,
                                   int height) {
        // Inclusive test on both edges, against an explicit rectangle.
        if (x >= x0 && y >= y0 && x - x0 <= width && y - y0 <= height) {
            return true;
        }
        return false;
    }
}
