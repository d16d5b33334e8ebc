/*
 * Shows a menu entry as an image that switches between a base, hover, press and disabled picture
 * according to a numeric state, and draws a label over it. When selected it also draws a second
 * text line and paints its children. Repeated animate calls slide the drawn position from
 * animX/animY toward posX/posY in 10-pixel steps. Key 8 either yields a MessageEvent carrying data
 * or is passed to a child handler. loadImages or applySkin must run before setState, so that the
 * hover, press and disabled fields hold images.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageMenuItem extends Widget implements ActionListener2 {
    
    /**
     * Selects the picture in setState: 0 is base, 1 hover, 2 press, and any other value disabled.
     * applySkin reads it to reselect the picture after rebuilding the images.
     */
    private int state;
    
    private Image currentImage;
    
    private Image hoverImage;
    
    private Image pressImage;
    
    private Image disabledImage;
    
    public boolean textVisible = true;
    
    private String text;
    
    /**
     * While 0, paint uses posX/posY. animate sets it to 1–4, which makes paint use animX/animY
     * until resetAnimation clears it.
     */
    private int animDirection;
    
    /**
     * 构造函数
     */
    public ImageMenuItem() {
        super();
        itemType = 7;
        
        state = 0;
        textVisible = true;
        text = "";
        
        animDirection = 0;
    }
    
    public void loadImages(final String category) {
        super.loadImages(category);
        currentImage = image;
        // Hover and press pictures come from ImageCache under the category plus suffix "2" or "3".
        // On a cache miss they are derived from the base image with scaleImage.
        final String key1 = new StringBuffer().append(category)
                .append("2").toString();
        if (ImageCache.cache.containsKey(key1)) {
            hoverImage = (Image) ImageCache.cache.get(key1);
        } else {
            hoverImage = ImageUtils.scaleImage(image, 2, 3);
        }
        final String key2 = new StringBuffer().append(category)
                .append("3").toString();
        if (ImageCache.cache.containsKey(key2)) {
            pressImage = (Image) ImageCache.cache.get(key2);
        } else {
            pressImage = ImageUtils.scaleImage(image, 1, 2);
        }
        // The disabled picture is never looked up in the cache; it is always derived from the base
        // image.
        disabledImage = ImageUtils.scaleImage(image, 2, 5);
    }
    
    public void setImage(final Image i) {
        image = i;
        // Only the base picture changes, so a later setState(1) still shows the hover image built
        // from the old base.
        currentImage = image;
    }
    
    /**
     * @param t
     *            要设置的按键名称
     */
    public void setText(final String t) {
        text = t;
    }
    
    /**
     * @return 按键名称
     */
    public String getText() {
        return text;
    }
    
    /**
     * @param g
     *            Graphics
     */
    public void paint(final Graphics g) {
        if (!isVisible()) {
            return;
        }
        int x = posX, y = posY;
        if (animDirection > 0) {
            x = animX;
            y = animY;
        }
        if (currentImage != null) {
            g.drawImage(currentImage, x, y, Graphics.LEFT | Graphics.TOP);
        }
        g.setColor(this.color);
        g.setFont(this.font);
        // The label is centred vertically: with height 40 and font height 14, textY = y + (26 >>
        // 1) = y + 13.
        int textY = y + ((this.height - g.getFont().getHeight()) >> 1);
        
        if (label != null) {
            // With height 40 and font 14 this gives y + (12 >> 1) = y + 6, and the second line
            // goes at y + 20. Without a label, textY stays centred, so the second line falls below
            // the centre.
            if (selected) {
                // 选中时为第二行文字留出位置
                textY = y + ((this.height - g.getFont().getHeight() - g.getFont()
                        .getHeight()) >> 1);
            }
            
            g.drawString(this.label, x + 3, textY, Graphics.LEFT | Graphics.TOP);
        }
        if (selected) {
            if (text != null && textVisible) {
                g.drawString(text, x + 5, textY + g.getFont().getHeight(),
                        Graphics.LEFT | Graphics.TOP);
            }
            // Children are painted only while this item is selected.
            Widget child;
            for (int i = 0; i < children.size(); i++) {
                child = (Widget) children.elementAt(i);
                child.paint(g);
            }
        }
    }
    
    /**
     * Size follows the current picture, so a state change can change the reported width and
     * height.
     */
    public int getWidth() {
        if (currentImage != null) {
            return currentImage.getWidth();
        }
        return super.getWidth();
    }
    
    public int getHeight2() {
        if (currentImage != null) {
            return currentImage.getHeight();
        }
        return super.getHeight2();
    }
    
    public void setState(final int s) {
        state = s;
        if (s == 0) {
            currentImage = image;
        } else if (s == 1) {
            currentImage = hoverImage;
        } else if (s == 2) {
            currentImage = pressImage;
        } else {
            currentImage = disabledImage;
        }
    }
    
    /**
     * @param key
     *            键盘 按键编码
     */
    public MessageEvent handleInput(final int key) {
        MessageEvent event = null;
        switch (key) {
        // With no data, a new child handler is made on each press when children exist, and key 8
        // is passed to it. Otherwise the event carries data back to the caller.
        case 8:
            if (data == null) {
                if (children.size() > 0) {
                    childHandler = createChildHandler();
                    return childHandler.handleInput(key);
                }
                return null;
            }
            event = new MessageEvent();
            event.setView(this);
            event.setKeyCode(key);
            event.setData(data);
            break;
        default:
            // Every other key goes to all children, their results are discarded, and null is
            // returned.
            Widget child;
            for (int i = 0; i < children.size(); i++) {
                child = (Widget) children.elementAt(i);
                child.handleInput(key);
            }
            break;
        }
        return event;
    }
    
    public boolean isMoving() {
        if (animX != posX || animY != posY) {
            return true;
        }
        return false;
    }
    
    /**
     * The argument is ignored. animX/animY are left where they are, so paint switches to posX/posY
     * at once.
     */
    public void resetAnimation(final boolean vertical) {
        animDirection = 0;
    }
    
    public void animate() {
        // The vertical test runs second, so vertical movement overwrites the horizontal direction.
        if (posX > animX) {
            animDirection = 2;
        } else if (posX < animX) {
            animDirection = 1;
        }
        if (posY > animY) {
            animDirection = 4;
        } else if (posY < animY) {
            animDirection = 3;
        }
        // Example: posX 35, animX 10. Gap 25 gives 20, gap 15 gives 30, gap 5 is under 10 and
        // snaps to 35.
        if (Math.abs(posX - animX) < 10) {
            animX = posX;
        } else {
            if (animX < posX) {
                animX += 10;
            } else if (animX > posX) {
                animX -= 10;
            }
        }
        if (Math.abs(posY - animY) < 10) {
            animY = posY;
        } else {
            if (animY < posY) {
                animY += 10;
            } else if (animY > posY) {
                animY -= 10;
            }
        }
    }
    
    public void applySkin(final AdListener ad, Image skin) {
        // Skins narrower than 24 and those 24–29 wide go through scaleImage with different
        // arguments. Skins 30 or wider are used unchanged.
        if (skin.getWidth() < 24) {
            skin = ImageUtils.scaleImage(skin, 4, 2);
        } else if (skin.getWidth() < 30) {
            skin = ImageUtils.scaleImage(skin, 3, 2);
        }
        image = skin;
        hoverImage = ImageUtils.scaleImage(skin, 2, 3);
        pressImage = ImageUtils.scaleImage(skin, 1, 2);
        disabledImage = ImageUtils.scaleImage(skin, 2, 5);
        // Reapplies the saved state so the newly built picture for that state is shown.
        setState(state);
        UserProfile.saveEpgImages(new AdListener[] { ad });
    }
    
    public void release() {
    }
    
}
