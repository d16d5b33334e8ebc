/*
 * A list row widget that draws an optional background image, a left icon and a label. When
 * selected, or when iconAlign is 2, it also draws a second text line below the label, which
 * scrolls if it is wider than the row. The icon starts as the shared default and is replaced
 * asynchronously: setIconUrl registers this item with a new IconLoader handed to ImageCache, and
 * onItemImageChanged later installs the result and repaints. Most icon changes go through
 * setCurrentIcon, which caps icon height. reset releases a loaded icon and detaches from the
 * loader.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class IconItem extends Widget implements ChangeListener {

	public boolean textVisible = true;
	private char[] textChars = { ' ' };

	private Image currentIcon;
	private Image defaultIcon;
	private String iconUrl;

	private boolean highlighted = false;
	private boolean loading = false;

	private byte textAlign = 0;
	private byte iconAlign = 0;

	IconLoader iconLoader;
	int textWidth = 0;
	private boolean iconVisible = true;
	private boolean imageVisible = true;

	public boolean clipText = false;

	int scrollOffset = 0;

	int fontHeight = 0;

	public boolean isLoading() {
		return loading;
	}

	public void setLoading(boolean b) {
		loading = b;
	}

	private int borderColor = Resources.highlightColor;

	public IconItem() {

		type = 7;

		defaultIcon = (Image) Resources.images.get("default_list");

		setCurrentIcon(defaultIcon);

	}

	public void loadIcon(String url) {

		Image i = (Image) Resources.images.get(url);
		if (i != null) {
			setCurrentIcon(i);
		}

	}

	/**
	 * The height cap is the default icon's height, or the font height when there is no default; a
	 * taller image is scaled to a square of that size, so with a 32 px default a 64x48 image
	 * becomes 32x32, while smaller images are kept as given.
	 */
	public void setCurrentIcon(Image img) {

		currentIcon = img;

		int h = Resources.defaultFont.getHeight();

		if (defaultIcon != null) {
			h = defaultIcon.getHeight();
		}

		if (img.getHeight() > h) {
			currentIcon = ImageUtil.scale(img, h, h);
		}

	}

	public Image getCurrentIcon() {

		return currentIcon;

	}

	public void setIconUrl(String u) {

		// A blank URL restores the default icon without touching iconUrl or any running loader.
		if (u.trim().length() < 1) {

			currentIcon = defaultIcon;
			iconLoaded = false;
			return;
		}

		iconUrl = u;

		// Detaching from the previous loader keeps a late result of an older request from
		// replacing the icon for the new URL.
		if (iconLoader != null) {
			iconLoader.removeListener(this);
		}

		iconLoader = new IconLoader();
		iconLoader.url = u;
		iconLoader.addListener(this);
		ImageCache.loadImage(iconLoader);

	}

	public void reset() {

		System.out.println("iconUrl=" + iconUrl);

		if (iconUrl == null || iconUrl.trim().length() < 1) {
			return;
		}

		// Only a fetched icon is released through IconFetcher; the default icon is never released.
		if (iconLoaded) {
			IconFetcher.release(iconUrl, this);
			currentIcon = defaultIcon;
		}

		setCurrentIcon(defaultIcon);

		if (iconLoader != null) {
			iconLoader.removeListener(this);
		}

	}

	public void setTextVisible(boolean b) {

		textVisible = b;

	}

	public void setLabel(String text) {

		super.setLabel(text);

	}

	public void setImage(Image image) {

		if (image == null) {
			return;
		}

		scrollOffset = 0;
		bgImage = image;

	}

	/**
	 * Caches the second line as chars and sums each char's width in the item font into textWidth,
	 * which paint compares with the free width to decide whether to scroll.
	 */
	public void setMeasuredText(String text) {

		StringBuffer sb = new StringBuffer();

		sb.append(text);
		textChars = new char[sb.length()];
		textWidth = 0;
		for (int i = 0; i < sb.length(); i++) {
			textChars[i] = sb.charAt(i);
			textWidth += font.charWidth(textChars[i]);
		}
		sb.setLength(0);
		sb = null;

	}

	public String getText() {

		if (textChars == null)
			return null;

		return new String(textChars);

	}

	public void setImageVisible(boolean b) {

		imageVisible = b;

	}

	public void setIconVisible(boolean b) {

		iconVisible = b;

	}

	public void paint(Graphics g) {

		if (!isShown())
			return;

		int px = this.x;
		int py = this.y;

		// paint item image.
		if (bgImage != null && imageVisible) {
			g.drawImage(bgImage, px, py, Graphics.TOP | Graphics.LEFT);
		}

		if (currentIcon != null && iconVisible) {

			// The minus binds before the shift, so the icon is centred vertically: a preferred
			// height of 40 and an icon of 24 put it 8 px below y.
			g.drawImage(currentIcon, px + 1, py + (this.getPreferredHeight() - currentIcon.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
			px += currentIcon.getWidth();
		}

		px = px + 2; // adjust x axis due to padding

		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		// Text is clipped to the area right of the icon, ending 1 px before the background image's
		// right edge or at the item's width; the old clip is restored before the border is drawn.
		if (bgImage != null)
			g.setClip(px, this.y, this.x + bgImage.getWidth() - px - 1, height);
		else {
			g.setClip(px, this.y, this.x + this.width - px, height);
		}
		// paint text
		g.setColor(foreColor);
		g.setFont(font);

		// Font height is measured on the first paint only and reused after that.
		if (fontHeight == 0) {

			fontHeight = g.getFont().getHeight();

		}

		int offset = height - fontHeight;

		int textY = this.y + (offset >> 1);

		if (label != null) {

			// leave room for the second text line below the label
			if (iconAlign != 1 && (selected || iconAlign == 2)) {

				// With two lines the label moves up by half a font height so the pair is centred:
				// for a height of 40 and a 12 px font the label moves from y+14 to y+8, and the
				// second line goes at y+20.
				textY = this.y + (offset - fontHeight >> 1);
			}

			if (iconAlign == 1 && !textVisible && bgImage != null) {

				textY = this.y + (bgImage.getHeight() - fontHeight >> 1);
			}

			if (textChars == null || textChars.length == 0 || !textVisible) {
				textY = this.y + (getPreferredHeight() - fontHeight >> 1);
			}

			if (!clipText) {
				int xx = px;
				int dw = g.getFont().stringWidth("...");
				for (int i = 0; i < label.length; i++) {
					// Chars are drawn one at a time until the pen passes the right edge minus the
					// ellipsis width and a font height's margin; "..." is then drawn in its place.
					if (xx > this.x + this.width - dw - fontHeight) {
						g.drawString("...", xx, textY, Graphics.TOP | Graphics.LEFT);
						break;
					}
					g.drawChar(label[i], xx, textY, Graphics.TOP | Graphics.LEFT);

					xx += g.getFont().charWidth(label[i]);

				}
			} else {
				g.drawChars(label, 0, label.length, px, textY, Graphics.TOP | Graphics.LEFT);
			}
		}

		if (iconAlign != 1 && (selected || iconAlign == 2)) {

			if (textChars != null && textVisible) {
			 if (textAlign == 0) {

				int startx = px;

				// scroll text that is wider than the item while selected
				if (selected && textWidth > this.x + this.width - 2 - px) {
					scrollOffset++;

					if (scrollOffset > 15) {
						startx = px - scrollOffset + 15;
					}
					if (startx < px - textWidth + 15) {
						scrollOffset = 0;
					}
				}

				for (int i = 0; i < textChars.length; i++) {
					// Stops once drawing passes the item's right edge.
					if (startx > this.x + this.width) {
						break;
					}
					g.drawChar(textChars[i], startx, textY + fontHeight, Graphics.TOP | Graphics.LEFT);
					startx += g.getFont().charWidth(textChars[i]);
				}

			} else if (textAlign == 2) {
				int startx = this.x + bgImage.getWidth() - 5;
				for (int i = 0; i < textChars.length; i++) {
					if (startx > this.width) {
						break;
					}
					g.drawChar(textChars[i], startx, textY + fontHeight, Graphics.TOP | Graphics.LEFT);
					startx += g.getFont().charWidth(textChars[i]);
				}
			}
			 }

			// Children are painted only while the second line is shown.
			for (int i = 0; i < children.size(); i++) {
				((Widget) children.elementAt(i)).paint(g);
			}
		}

		g.setClip(cx, cy, cw, ch);

		if (highlighted) {
			if (selected) {
				g.setColor(borderColor);
				g.drawRect(this.x, this.y, this.width, height);
			}
		}

	}

	/**
	 * If there is a background image, its width/height is returned,
	 * otherwise the size computed by the superclass.
	 */
	public int getPreferredWidth() {

		if (bgImage != null) {
			return bgImage.getWidth();
		}

		return super.getPreferredWidth();

	}

	public int getPreferredHeight() {

		if (bgImage != null) {
			return bgImage.getHeight();
		}

		return super.getPreferredHeight();

	}

	public void setBorderColor(int c) {

		borderColor = c;

	}

	/**
	 * For action 8, with no eventSource the action is passed to the child from findFocusChild, if
	 * there are children. With an eventSource, a ViewEvent carrying this item, the action and that
	 * source is returned instead. Every other action goes to all children, and null is returned.
	 */
	public ViewEvent handleEvent(int action) {

		if (action == 8) {

			if (eventSource == null) {

				if (children.size() > 0) {
					currentChild = findFocusChild();
					return currentChild.handleEvent(action);
				}

			} else {
				ViewEvent event = new ViewEvent();

				event.setView(this);
				event.setKeyCode(action);
				event.setSource(eventSource);
				return event;
			}

		} else {
			for (int i = 0; i < children.size(); i++) {
				((Widget) children.elementAt(i)).handleEvent(action);
			}
		}
		return null;
	}

	public void setHighlighted(boolean highlighted) {

		this.highlighted = highlighted;

	}

	/**
	 * The loaded image passes through setCurrentIcon, so it gets the same height cap as the other
	 * icons.
	 */
	public void onItemImageChanged(IconLoader loader, Image img) {
		setCurrentIcon(img);
		iconLoaded = true;
		repaint();
	}

	public void onValueChanged(String key, String value) {

		iconLoaded = false;
		setCurrentIcon(defaultIcon);

	}

	public void setIconAlign(byte align) {

		iconAlign = align;

	}

	public void setTextAlign(byte align) {

		textAlign = align;

	}

}
