/*
 * An image button widget that swaps among four image variants by state. It draws one or two text
 * lines centred over the image and slides toward its target position in 10-pixel steps. reset
 * moves offsetX/offsetY toward x/y, paint draws at the moving position while moveDirection is set,
 * and setOn returns it to x/y. As a PageListener it gets images from ImageLoader, rebuilds its
 * variants and passes the image to the PopupPanels in children3 whose index equals groupId.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageItem extends Widget implements PageListener
{
  /**
   * The last state given to onTimer, applied again when a new image arrives.
   */
  private int imageState = 0;

  private String text3 = "";
  private char[] textChars;
  private Image currentImage, pressedImage, focusedImage, disabledImage;
  public boolean enabled2 = true;
  private int moveDirection = 0;
  public int groupId;
  public Vector children3;

  public ImageItem()
  {
    kind = 7;
  }

  /**
   * The second and third variants come from the cache keys name+"2" and name+"3" when present and
   * are scaled from the base image otherwise. The last variant is always scaled.
   */
  public final void setImageByName(String name) {
    super.setImageByName(name);
    currentImage = image;

    String pressedName = name + "2";
    if (Resources.imageCache.containsKey(pressedName)) {
      pressedImage = ((Image)Resources.imageCache.get(pressedName));
    }
    else {
      pressedImage = ImageUtils.scale(image, 2, 3);
    }

    String focusedName = name + "3";
    if (Resources.imageCache.containsKey(focusedName))
      focusedImage = ((Image)Resources.imageCache.get(focusedName));
    else
      focusedImage = ImageUtils.scale(image, 1, 2);
    disabledImage = ImageUtils.scale(image, 2, 5);
  }

  public final void setImage(Image newImage) {
    image = newImage;
    currentImage = newImage;
  }

  public final void setText3(String text) {
    text3 = text;
  }

  public final String getText2() {
    return text3;
  }

  /**
   * Copies the characters into textChars for drawChars.
   */
  public final void setText(String text) {
    StringBuffer buffer = new StringBuffer();
    buffer.append(text);
    textChars = new char[text.length()];
    for (int i = 0; i < buffer.length(); i++) {
      textChars[i] = buffer.charAt(i);
    }
    buffer.setLength(0);
  }

  public final void paint(Graphics graphics) {
    int drawX;
    int drawY;
    if (!isVisible()) {
      return;
    }

    // While sliding, draw at the animated position.
    if (moveDirection > 0) {
      drawX = offsetX;
      drawY = offsetY;
    } else {
      drawX = x;
      drawY = y;
    }

    if (currentImage != null) {
      graphics.drawImage(currentImage, drawX, drawY, 20);
    }

    graphics.setColor(foreColor);
    graphics.setFont(font);
    // Centres one line: with height 40 and a 16-pixel font, textY = drawY + (40-16)/2 = drawY +
    // 12. When selected, the two lines are centred instead: (40-32)/2 = 4.
    int textY = drawY + (height - graphics.getFont().getHeight() >> 1);

    if (textChars != null) {
      if (selected) {
        textY = drawY + (height - graphics.getFont().getHeight() - graphics.getFont().getHeight() >> 1);
      }

      graphics.drawChars(textChars, 0, textChars.length, drawX + 3, textY, 20);
    }

    // The second text line and the children are drawn only while the item is selected.
    if (selected) {
      if ((text3 != null) && (enabled2)) {
        graphics.drawString(text3, drawX + 5, textY + graphics.getFont().getHeight(), 20);
      }

      for (int m = 0; m < children.size(); m++)
        ((Widget)children.elementAt(m)).paint(graphics);
    }
    else
    {
      return;
    }
  }

  public final int getHeight2() {
    if (currentImage != null) return currentImage.getWidth();
    return super.getHeight2();
  }

  public final int getWidth2() {
    if (currentImage != null) return currentImage.getHeight();
    return super.getWidth2();
  }

  /**
   * State 0 shows the base image, 1 the second variant, 2 the third, and any other value the last.
   */
  public final void onTimer(int state)
  {
    imageState = state;
    if (state == 0) {
      currentImage = image;
    } else if (state == 1) {
      currentImage = pressedImage;
    } else if (state == 2) {
      currentImage = focusedImage;
    } else {
      currentImage = disabledImage;
    }
  }

  /**
   * Key 8 (FIRE) with no tag goes to the default child. With a tag it returns an event that
   * carries the tag. Other keys go to every child and give null.
   */
  public final InputEvent handleCommand(int key)
  {
    if (key == 8) {
      if (tag == null) {
        if (children.size() > 0) {
          focusChild = getDefaultChild();
          return focusChild.handleCommand(key);
        }
        return null;
      }

      InputEvent event = new InputEvent();
      event.setView(this);
      event.setKeyCode(key);
      event.setData(tag);
      return event;
    }

    for (int i = 0; i < children.size(); i++) {
      ((Widget)children.elementAt(i)).handleCommand(key);
    }

    return null;
  }

  /**
   * True while the moving position still differs from the target.
   */
  public final boolean isOn()
  {
    if ((offsetX == x) && (offsetY == y)) {
      return false;
    }
    return true;
  }

  /**
   * Clears moveDirection so paint draws at x/y again.
   */
  public final void setOn(boolean on) {
    moveDirection = 0;
  }

  /**
   * Sets moveDirection to 2 when the target is to the right, 1 left, 4 below and 3 above. A
   * vertical move overrides a horizontal one.
   */
  public final void reset() {
    if (x > offsetX)
      moveDirection = 2;
    else if (x < offsetX)
      moveDirection = 1;
    if (y > offsetY)
      moveDirection = 4;
    else if (y < offsetY) {
      moveDirection = 3;
    }

    // Step the animated position 10 pixels toward the target.
    if (Math.abs(x - offsetX) < 10)
      offsetX = x;
    else if (offsetX < x)
      offsetX += 10;
    else if (offsetX > x) {
      offsetX -= 10;
    }
    if (Math.abs(y - offsetY) < 10)
      offsetY = y;
    else if (offsetY < y)
      offsetY += 10;
    else if (offsetY > y) {
      offsetY -= 10;
    }
  }

  /**
   * Images narrower than 24 or 30 pixels are rescaled before the variants are rebuilt from the
   * result. onTimer then restores the current variant, and the loader is saved to the user config.
   */
  public final void onImageLoaded(ImageLoader loader, Image img)
  {
    if (img.getWidth() < 24) {
      img = ImageUtils.scale(img, 4, 2);
    } else if (img.getWidth() < 30) {
      img = ImageUtils.scale(img, 3, 2);
    }

    image = img;
    pressedImage = ImageUtils.scale(img, 2, 3);
    focusedImage = ImageUtils.scale(img, 1, 2);
    disabledImage = ImageUtils.scale(img, 2, 5);
    onTimer(this.imageState);

    UserConfig.saveEpgImages(new ImageLoader[] { loader });

    if (this.children3 != null)
    {
      for (int i = 0; i < this.children3.size(); i++) {
        PopupPanel panel = (PopupPanel)this.children3.elementAt(i);
        Widget widget = panel;
        if (panel.index == this.groupId)
          widget.setImage(img);
      }
    }
  }

  public final void onImageFailed()
  {
  }
}
