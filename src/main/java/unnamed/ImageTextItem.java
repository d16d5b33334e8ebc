/*
 * A list-row widget that draws an optional background image, a small icon, a first line of text
 * cut short with "..." and, when selected or in layout mode 2, a second line (text5) that can
 * scroll as a marquee. Icons come from the image cache, from setIcon, or from an ImageLoader that
 * calls onIconLoaded on this item as its listener. onIconLoaded sets dirty, and refresh and
 * resetIcon read that flag to unregister from ChannelRegistry before going back to the default
 * icon. The action key (8) turns a tagged row into an InputEvent, and other commands go to the
 * children.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageTextItem extends Widget implements PageListener {

	public boolean editable = true;
	/**
	 * Starts as one space, so paint treats the second line as non-empty until setText5 replaces
	 * it.
	 */
	private char[] text5 = { ' '};

	private Image icon;
	private Image defaultIcon;
	private String iconUrl;
	private boolean bordered = false;
	private boolean pending = false;
	private byte textMode = 0;
	private byte layoutMode = 0;
	private ImageLoader iconRequest;
	/**
	 * Pixel width of text5, summed in setText5; paint compares it with the free space to decide
	 * whether to scroll.
	 */
	private int textWidth2 = 0;
	private boolean iconVisible = true;
	private boolean imageVisible = true;
	public boolean fullText = false;

	private int scrollOffset = 0;
	/**
	 * Read from the Graphics font on the first paint and not recomputed after that.
	 */
	private int fontHeight = 0;
	private int borderColor = Resources.highlightColor;

	public ImageTextItem() {
		super();
		kind = 7;
		this.defaultIcon = (Image) Resources.imageCache.get("default_list");
		setIcon(defaultIcon);
	}

	public final boolean isPending() {
		return pending;
	}

	public final void setPending(boolean pending) {
		this.pending = pending;
	}

	public final void setIconFromCache(String iconName) {
		Image icon;
		if ((icon = ((Image) Resources.imageCache.get(iconName))) != null)
			setIcon(icon);
	}

	/**
	 * The height limit is the default icon's height, or the default font height if there is none.
	 * For example, with a 24 px default icon, a 40 px icon is resized to 24x24 while a 16 px icon
	 * is kept as it is.
	 */
	public final void setIcon(Image newIcon) {
		icon = newIcon;
		int iconSize = Resources.defaultFont.getHeight();
		if (defaultIcon != null)
			iconSize = defaultIcon.getHeight();
		if (icon != null && icon.getHeight() > iconSize) {
			this.icon = ImageUtils.resize(icon, iconSize, iconSize);
		}

	}

	public final Image getIcon() {
		return icon;
	}

	/**
	 * iconUrl must not be null, because trim is called on it. A blank URL restores the default
	 * icon and clears dirty. Otherwise this item is detached from the previous loader before a new
	 * request is queued.
	 */
	public final void setIconUrl(String iconUrl) {
		if (iconUrl.trim().length() < 1) {
			this.icon = defaultIcon;
			this.dirty = false;
			return;
		}
		this.iconUrl = iconUrl;
		if (iconRequest != null)
			iconRequest.removeListener(this);
		iconRequest = new ImageLoader();
		iconRequest.url = iconUrl;
		iconRequest.addListener(this);
		ImageCache2.load(iconRequest);
	}

	/**
	 * Does nothing without a URL. Unregisters only when a loaded icon was applied, always falls
	 * back to the default icon, and leaves dirty unchanged.
	 */
	public final void refresh() {

		System.out.println("iconUrl=" + iconUrl);

		if (iconUrl == null || iconUrl.trim().length() < 1) {
			return;
		}

		if (this.dirty) {
			ChannelRegistry.unregister(iconUrl, this);
			this.icon = defaultIcon;
		}
		setIcon(defaultIcon);

		if (iconRequest != null) {
			iconRequest.removeListener(this);
		}

	}

	public final void setImageByName(String imageName) {
		super.setImageByName(imageName);
	}

	public final void setImage(Image img) {
		if (img == null)
			return;
		scrollOffset = 0;
		this.image = img;
	}

	/**
	 * The widget font must be set before this is called, because each character's width is added
	 * up into textWidth2.
	 */
	public final void setText5(String text6) {
		final StringBuffer sBuffer = new StringBuffer();
		sBuffer.append(text6);
		text5 = new char[sBuffer.length()];
		textWidth2 = 0;
		for (int b = 0; b < sBuffer.length(); b++) {
			text5[b] = sBuffer.charAt(b);
			textWidth2 += font.charWidth(text5[b]);
		}
		sBuffer.setLength(0);
	}

	public final String getText3() {
		if (text5 == null)
			return null;
		return new String(text5);
	}

	public final void showBackgroundImage(boolean b) {
		imageVisible = b;
	}

	public final void hideIcon(boolean b) {
		iconVisible = b;
	}

	public final void paint(final Graphics g) {
		if (!isVisible())
			return;
		int tempX = x;
		int tempY = y;
		if (image != null && imageVisible)
			g.drawImage(image, tempX, tempY, Graphics.LEFT | Graphics.TOP);
		if (icon != null && iconVisible) {
			// getWidth2 gives the background image's height here, so the icon is centred
			// vertically in the row.
			g.drawImage(icon, tempX + 1, tempY + ((getWidth2() - icon.getHeight()) >> 1),
					Graphics.LEFT | Graphics.TOP);
			tempX += icon.getWidth();
		}

		tempX += 2;

		int saveClipX = g.getClipX();
		int saveClipY = g.getClipY();
		int saveClipWidth = g.getClipWidth();
		int saveClipHeight = g.getClipHeight();

		// Clips the text so it cannot pass the background image's right edge (less 1 px), or the
		// widget width when there is no image.
		if (image != null) {
			g.setClip(tempX, this.y, x + image.getWidth() - tempX - 1, height);
		} else {
			g.setClip(tempX, this.y, x + width - tempX, height);
		}

		g.setColor(foreColor);
		g.setFont(font);

		if (fontHeight == 0)
			fontHeight = g.getFont().getHeight();

		int tempy3 = this.y + ((height - fontHeight) >> 1);

		if (text != null) {

			// two text lines unless layout mode 1
			if (layoutMode != 1 && (selected || layoutMode == 2)) {
				tempy3 = this.y + ((height - fontHeight - fontHeight) >> 1);
			}

			if (layoutMode == 1 && !editable && image != null) {
				tempy3 = this.y + ((image.getHeight() - fontHeight) >> 1);
			}

			// Overrides the choices above: with no second line, or when not editable, the first
			// line is centred on the row height.
			if (text5 == null || text5.length == 0 || !editable) {

				tempy3 = this.y + ((getWidth2() - fontHeight) >> 1);
			}

			// Before each character, if the pen is past the right edge minus the "..." width and
			// one font height, the ellipsis is drawn and drawing stops. For example, with x=0,
			// width=200, "..." at 12 px and a 16 px font, the ellipsis appears once the pen passes
			// 172.
			if (!fullText) {

				int tempx = tempX;
				int w = g.getFont().stringWidth("...");
				for (int a = 0; a < text.length; a++) {

					if (tempx > this.x + width - w - fontHeight) {

						g.drawString("...", tempx, tempy3, Graphics.LEFT | Graphics.TOP);
						break;
					}
					g.drawChar(text[a], tempx, tempy3, Graphics.LEFT | Graphics.TOP);
					tempx += g.getFont().charWidth(text[a]);

				}
			} else {
				g.drawChars(text, 0, text.length, tempX, tempy3, Graphics.LEFT | Graphics.TOP);
			}
		}

		if (layoutMode != 1 && (selected || layoutMode == 2)) {
			if (text5 != null && editable) {

				int tempx = 0;
				if (textMode == 0) {
					tempx = tempX;
					// Each paint of a selected, too-wide second line adds 1 to scrollOffset. The
					// text stays still for 15 paints, then moves 1 px left per paint. For example,
					// with tempX=30 and textWidth2=300, the offset resets once 45-offset drops
					// below -255, which is at offset 301.
					if (selected && textWidth2 > this.x + width - 2 - tempX) {
						scrollOffset++;
						if (scrollOffset > 15)
							tempx = tempX - scrollOffset + 15;
						if (tempx < tempX - textWidth2 + 15) {
							scrollOffset = 0;
						}
					}
					for (int a = 0; a < text5.length && tempx <= this.x + width; a++) {

						g.drawChar(text5[a], tempx, tempy3 + fontHeight, Graphics.LEFT | Graphics.TOP);
						tempx += g.getFont().charWidth(text5[a]);
					}

				} else if (textMode == 2) {
					tempx = this.x + (image != null ? image.getWidth() : width) - 5;
					for (int a = 0; a < text5.length && tempx <= this.x + width; a++) {
						g.drawChar(text5[a], tempx, tempy3 + fontHeight, Graphics.LEFT | Graphics.TOP);
						tempx += g.getFont().charWidth(text5[a]);
					}

				}
			}

			// Children are painted only while the second line is shown.
			for (int a = 0; a < children.size(); a++) {
				final Widget w = (Widget) children.elementAt(a);
				w.paint(g);
			}
		}

		// The clip is restored first so the border is not cut off by the text clip.
		g.setClip(saveClipX, saveClipY, saveClipWidth, saveClipHeight);
		if (bordered) {
			if (selected) {
				g.setColor(borderColor);
				g.drawRect(x, y, width, height);
			}
		}

	}

	/**
	 * With a background image, the image's width is returned here and its height from getWidth2;
	 * ListView uses the same pairing for row bounds.
	 */
	public final int getHeight2() {
		if (image != null)
			return image.getWidth();
		return super.getHeight2();
	}

	public final int getWidth2() {
		if (image != null)
			return image.getHeight();
		return super.getWidth2();
	}

	public final void setBorderColor(int color) {
		this.borderColor = color;
	}

	/**
	 * Any command other than 8 is passed to every child and gives null. For 8, an untagged row
	 * hands the command to its default child, if it has children.
	 */
	public final InputEvent handleCommand(final int cmdId) {

		// 8: action key
		if (cmdId != 8) {
			for (int a = 0; a < children.size(); a++) {
				final Widget w = (Widget) children.elementAt(a);
				w.handleCommand(cmdId);
			}
			return null;
		}
		if (tag == null) {
			if (children.size() > 0) {
				this.focusChild = getDefaultChild();
				return focusChild.handleCommand(cmdId);
			}
			return null;
		}

		final InputEvent inputEvent6 = new InputEvent();
		inputEvent6.setView(this);
		inputEvent6.setKeyCode(cmdId);
		inputEvent6.setData(tag);
		return inputEvent6;
	}

	public final void showBorder(boolean b) {
		this.bordered = b;
	}

	/**
	 * dirty marks that a loaded icon is in use and must be unregistered later.
	 */
	public final void onIconLoaded(final ImageLoader loader5, final Image iconImage) {
		setIcon(iconImage);
		this.dirty = true;
	}

	public final void resetIcon() {
		if (this.dirty)
			ChannelRegistry.unregister(iconUrl, this);
		this.dirty = false;
		setIcon(defaultIcon);
	}

	public final void setLayoutMode(byte layoutMode) {
		this.layoutMode = layoutMode;
	}

	public final void enableScrollingText(byte textMode) {
		this.textMode = textMode;

	}

}
