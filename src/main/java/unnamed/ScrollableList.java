/*
 * Lays out a vertical column of entry images, then child widgets, then wrapped text lines, with an
 * image-tile scrollbar. Entries added by URL start as the default icon; ImageCache2 loads them and
 * then calls updateEntryImage through the listener interface. Every change runs updateLayout to
 * recompute the content height and the largest scroll offset. Key commands 6 and 1 scroll the view
 * or move the child selection, 8 fires the selected child, and a vertical drag is turned into one
 * of the scroll commands.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * List container showing images, child widgets and wrapped text with a scrollbar.
 */
public final class ScrollableList extends Widget implements ResultListener {
	/**
	 * Rows scrolled past, counted across entries, then children, then text lines; child widgets
	 * are drawn whatever its value.
	 */
	private int topIndex = 0;
	/**
	 * ImageLoader holders, either loading from a URL or wrapping an image given directly.
	 */
	private Vector entries = new Vector();
	private Image defaultIcon;
	private Vector children2 = new Vector();
	/**
	 * Index into children2, or -1 before any selection.
	 */
	private int selectedIndex = -1;
	private Vector lines = new Vector();
	private int padding = 3;
	private int contentHeight;
	/**
	 * Upper bound for topIndex, computed as entries.size()-1 + max(0, lines.size()-2).
	 */
	private int maxScroll = 2;
	private Image scrollBg;
	private Image scrollTop;
	private Image scrollBottom;
	private Image scrollBar;
	public ScrollableList() {
		this.filled = false;
		this.kind = 5;
		this.topIndex = 0;
		this.defaultIcon = (Image)Resources.imageCache.get("default_list");
		this.scrollBg = (Image)Resources.imageCache.get("Scrollbar_bg");
		this.scrollBottom = (Image)Resources.imageCache.get("Scrollbar_bot");
		this.scrollTop = (Image)Resources.imageCache.get("Scrollbar_top");
		this.scrollBar = (Image)Resources.imageCache.get("Scrollbar_bar");
	}
	
	public final void clearEntries() {
		this.entries.removeAllElements();
	}
	
	/**
	 * Adds an image fetched from the URL; until it arrives the entry is drawn and measured with
	 * the default icon.
	 */
	public final void addText(String url) {
		ImageLoader loader = new ImageLoader();
		loader.url = url;
		loader.addListener(this);
		ImageCache2.load(loader);
		this.entries.addElement(loader);
		this.updateLayout();
	}
	
	public final void addImage(Image image) {
		ImageLoader holder = new ImageLoader();
		holder.url = "";
		holder.image = image;
		this.entries.addElement(holder);
		this.updateLayout();
	}
	
	public final void addChild(Widget widget) {
		this.children2.addElement(widget);
		if (widget instanceof MenuItem) {
			MenuItem menuItem = (MenuItem)widget;
			MenuItem menuItem2 = menuItem;
			int color = 16711935;
			MenuItem menuItem3 = menuItem;
			menuItem.focusColor = color;
		}
		this.updateLayout();
	}
	
	/**
	 * Replaces all text lines; null or empty content leaves the previous lines untouched.
	 */
	public final void wrapText(String content) {
		if (content == null || content.length() < 1) {
			return;
		}
		
		this.lines.removeAllElements();
		int lineX = this.x + this.padding;
		StringBuffer buffer = new StringBuffer();
		
		for (int index = 0; index < content.length(); ++index) {
			char c;
			if ((c = content.charAt(index)) == '\n') {
				// After a newline or a wrap the running x resets to x plus padding.
				lineX = this.x + this.padding;
				this.lines.addElement(buffer.toString());
				buffer.setLength(0);
			} else {
				// The usable right edge is x+width minus padding, scrollbar width and the next
				// char's width. With x 0, width 120, padding 3, scrollbar 8 and char 6, the limit
				// is 103, and a new line starts once lineX reaches 103.
				int width = this.x + this.width - this.font.charWidth(c);
				width -= this.padding;
				width -= this.scrollBg.getWidth();
				if (lineX >= width) {
					lineX = this.x + this.padding;
					this.lines.addElement(buffer.toString());
					buffer.setLength(0);
				}
				buffer.append(c);
				lineX += this.font.charWidth(c);
			}
		}
		
		if (buffer.length() > 0) {
			this.lines.addElement(buffer.toString());
		}
		
		// These two blank rows are the ones discounted by the lines.size()-2 term in maxScroll.
		this.lines.addElement(" ");
		this.lines.addElement(" ");
		this.updateLayout();
	}
	
	/**
	 * insertIndex is ignored: with at most one line the text is appended, otherwise it goes to the
	 * front. Layout values are refreshed only on the next add or wrap.
	 */
	public final void addLine(String line, int insertIndex) {
		if (0 >= this.lines.size() - 1) {
			this.lines.addElement(line);
		} else {
			this.lines.insertElementAt(line, 0);
		}
	}
	
	/**
	 * Unloaded entries count at the default icon's height, and children count their getWidth2().
	 * Example: two 40-pixel entries and five 16-pixel lines with no children give 160, and
	 * maxScroll = 1 + 3 = 4.
	 */
	private void updateLayout() {
		int totalHeight = 0;
		
		int index;
		ImageLoader entry;
		Image icon;
		for (index = 0; index < this.entries.size(); ++index) {
			entry = (ImageLoader)this.entries.elementAt(index);
			if ((icon = entry.image) == null) {
				icon = this.defaultIcon;
			}
			totalHeight += icon.getHeight();
		}
		
		totalHeight += this.lines.size() * Resources.defaultFont.getHeight();
		this.maxScroll = this.entries.size() - 1 + Math.max(0, this.lines.size() - 2);
		
		for (index = 0; index < this.children2.size(); ++index) {
			totalHeight += ((Widget)this.children2.elementAt(index)).getWidth2();
		}
		
		this.contentHeight = totalHeight;
	}
	
	public final void paint(Graphics g) {
		if (!this.visible) {
			return;
		}
		
		g.setColor(this.backColor);
		if (this.filled) {
			g.fillRect(this.x, this.y, this.width, this.height);
			g.setColor(Resources.highlightColor);
			g.drawRect(this.x, this.y, this.width, this.height);
		}
		
		g.setColor(this.foreColor);
		g.setFont(this.font);
		int startX = this.x + this.padding;
		int startY = this.y;
		
		int index;
		for (index = 0; index < this.entries.size(); ++index) {
			// Entries before topIndex are skipped. Each visible one is centred horizontally and
			// followed by padding.
			if (this.topIndex <= index) {
				Image img;
				ImageLoader loader;
				if ((img = (loader = (ImageLoader)this.entries.elementAt(index)).image) == null) {
					img = this.defaultIcon;
				}
				
				int imgX = this.x + (this.width - img.getWidth() >> 1);
				g.drawImage(img, imgX, startY, Graphics.TOP | Graphics.LEFT);
				startY += img.getHeight();
				startY += this.padding;
			}
		}
		
		int i;
		Widget child;
		for (i = 0; i < this.children2.size(); ++i) {
			(child = (Widget)this.children2.elementAt(i)).setX(this.x + (this.width - child.getHeight2()) / 2);
			child.setY(startY);
			if (startY < this.y + this.height - child.getWidth2()) {
				child.paint(g);
			}
			startY += child.getWidth2() + this.padding;
		}
		
		g.setColor(this.foreColor);
		for (i = 0; i < this.lines.size(); ++i) {
			// A line appears once its overall row index reaches topIndex, and drawing stops when
			// the next line would cross the bottom edge.
			if (this.topIndex <= this.entries.size() + this.children2.size() + i) {
				if (startY > this.y + this.height - g.getFont().getHeight()) {
					break;
				}
				g.drawString((String)this.lines.elementAt(i), startX, startY, Graphics.TOP | Graphics.LEFT);
				startY += g.getFont().getHeight();
			}
		}
		
		int scrollX = this.x + this.width - this.scrollBg.getWidth();
		int scrollY = this.y;
		// The scrollbar is drawn only when content is taller than the widget.
		if (this.contentHeight <= this.height) {
			return;
		}
		
		g.drawImage(this.scrollTop, scrollX, scrollY, Graphics.TOP | Graphics.LEFT);
		g.drawImage(this.scrollBottom, scrollX, scrollY + this.height - this.scrollBottom.getHeight(), Graphics.TOP | Graphics.LEFT);
		// The clip origin and size are saved and restored afterwards.
		int oldClipLeft = g.getClipX();
		int oldClipTop = g.getClipY();
		int oldClipX = g.getClipWidth();
		int oldClipY = g.getClipHeight();
		int barHeight = this.height - this.scrollTop.getHeight() - this.scrollBottom.getHeight();
		int barStartY = scrollY + this.scrollTop.getHeight();
		g.setClip(scrollX, barStartY, this.scrollBg.getWidth(), barHeight);
		
		// Background tiles run from below the top cap to the bottom cap. do-while draws at least
		// one tile, and the clip trims the last tile to the track.
		do {
			g.drawImage(this.scrollBg, scrollX, barStartY, Graphics.TOP | Graphics.LEFT);
		} while ((barStartY += this.scrollBg.getHeight()) < this.y + this.height - this.scrollBottom.getHeight());
		
		int handleTop;
		// Example: topIndex 2, maxScroll 4, barHeight 100 and a 10-pixel top cap put handleTop at
		// y+10+50.
		if (this.topIndex == 0 || this.maxScroll == 0) {
			handleTop = this.y + this.scrollTop.getHeight() + 5;
		} else {
			handleTop = this.y + this.scrollTop.getHeight() + this.topIndex * barHeight / this.maxScroll;
		}
		
		int handleX = scrollX + (this.scrollBg.getWidth() - this.scrollBar.getWidth() >> 1);
		
		// Bar tiles fill the track from its top down to handleTop, so the filled part grows as
		// topIndex rises.
		for (int handleStart = this.y + this.scrollTop.getHeight(); handleStart <= handleTop - this.scrollBar.getHeight(); handleStart += this.scrollBar.getHeight()) {
			g.drawImage(this.scrollBar, handleX, handleStart, Graphics.TOP | Graphics.LEFT);
		}
		
		g.setClip(oldClipLeft, oldClipTop, oldClipX, oldClipY);
	}
	
	public final InputEvent handleCommand(int command) {
		MenuItem child;
		int index;
		if (command == 6) {
			// When content overflows, down scrolls topIndex up to maxScroll, and once past the
			// entries the selection follows topIndex-entries.size(). Otherwise only the selection
			// moves. The clamp gives -1 when there are no children.
			if (this.contentHeight > this.height) {
				++this.topIndex;
				if (this.topIndex > this.maxScroll) {
					this.topIndex = this.maxScroll;
				}
				
				if (this.topIndex >= this.entries.size()) {
					this.selectedIndex = this.topIndex - this.entries.size();
				}
			} else {
				++this.selectedIndex;
			}
			
			if (this.selectedIndex > this.children2.size() - 1) {
				this.selectedIndex = this.children2.size() - 1;
			}
		} else {
			if (command == 1) {
				if (this.contentHeight > this.height) {
					--this.topIndex;
					if (this.topIndex < 0) {
						this.topIndex = 0;
					}
					// Scrolling up also moves the selection back while topIndex is within the
					// entries plus children range, and selectedIndex is clamped to 0.
					if (this.topIndex <= this.entries.size() - 1 + this.children2.size() - 1) {
						--this.selectedIndex;
					}
				} else {
					--this.selectedIndex;
				}
				
				if (this.selectedIndex < 0) {
					this.selectedIndex = 0;
				}
			} else if (command == 8) {
				// Fire reports the parent as the view and carries the selected child only when the
				// index is valid. It returns before selection states are touched.
				InputEvent event;
				(event = new InputEvent()).setView(this.parent);
				event.setDesc("text fire");
				if (this.selectedIndex >= 0 && this.selectedIndex < this.children2.size()) {
					event.setData((Widget)this.children2.elementAt(this.selectedIndex));
				}
				
				event.setKeyCode(command);
				return event;
			}
		}
		
		// Children that are not MenuItem only have their selection state updated.
		for (index = 0; index < this.children2.size(); ++index) {
			Widget widget = (Widget)this.children2.elementAt(index);
			if (!(widget instanceof MenuItem)) {
				widget.setSelected(index == this.selectedIndex);
				widget.focusChildActive = index == this.selectedIndex;
				continue;
			}
			(child = (MenuItem)widget).setSelected(false);
			child.focusChildActive = false;
			MenuItem menuItem;
			int color = 16711935;
			child = menuItem = child;
			menuItem.focusColor = color;
			if (index == this.selectedIndex) {
				child.setSelected(true);
				child.focusChildActive = true;
			}
		}
		
		return null;
	}
	
	/**
	 * Every child containing the point is checked, so the last hit wins. The old selection is
	 * cleared first. The event is always returned and carries no child or key code if nothing was
	 * hit.
	 */
	public final InputEvent handlePointer(int x, int y) {
		InputEvent event;
		(event = new InputEvent()).setView(this);
		
		for (int i = 0; i < this.children2.size(); ++i) {
			Widget child;
			if ((child = (Widget)this.children2.elementAt(i)).containsPoint(x, y)) {
				if (this.selectedIndex >= 0 && this.selectedIndex < this.children2.size()) {
					Widget prev = (Widget)this.children2.elementAt(this.selectedIndex);
					prev.focusChildActive = false;
					prev.setSelected(false);
				}
				
				event.setData(child);
				event.setKeyCode(8);
				this.selectedIndex = i;
				child.setSelected(true);
				child.focusChildActive = true;
			}
		}
		
		return event;
	}
	
	/**
	 * A downward drag sends command 1 and an upward drag sends 6; a purely horizontal drag does
	 * nothing. The result is always null.
	 */
	public final InputEvent dispatchPointer(int startX, int startY, int endX, int endY) {
		if (endY > startY) {
			this.handleCommand(1);
		} else if (endY < startY) {
			this.handleCommand(6);
		}
		
		return null;
	}
	
	/**
	 * Copies holder.image into each entry whose url field is the same reference as the holder's,
	 * then recomputes layout because the loaded height replaces the default icon's.
	 */
	public final void updateEntryImage(ImageLoader holder, Image image) {
		for (int i = 0; i < this.entries.size(); ++i) {
			ImageLoader entry;
			if ((entry = (ImageLoader)this.entries.elementAt(i)).url == holder.url) {
				entry.image = holder.image;
			}
		}
		
		this.updateLayout();
	}
	
	public final void reset2() {
	}
}
