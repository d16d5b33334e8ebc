/*
 * A vertical list container that shows a window of visibleCount child rows starting at
 * firstVisible, with focusIndex as the selected row. Key commands move focusIndex, then
 * ensureVisible moves the window and layoutItems places the visible rows, gives them selected or
 * unselected images and updates focusChild. paint draws the window, a scrollbar when there are
 * more children than visibleCount, and an optional PagerWidget overlay whose height is taken from
 * the list's height. A pointer tap selects a row, and a second tap on the focused row acts as the
 * action key (8).
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ListView extends Widget {

	/**
	 * Only mode 0 recomputes visibleCount. Pointer paging on the overlay uses commands 2/5 in mode
	 * 0 and 1/6 otherwise.
	 */
	public int selectMode = 0;
	public static byte ORIENTATION_VERTICAL = 0;
	public static byte ORIENTATION_HORIZONTAL = 1;
	public int focusIndex = 0;

	private Image scrollBg;
	private Image scrollTop;
	private Image scrollBottom;
	private Image scrollBar;
	private Image selectedImage = null;
	private Image unselectedImage = null;
	private PagerWidget overlay;
	private byte alignment2 = 0;
	private int firstVisible = 0;
	public int visibleCount = 6;
	private boolean wrapAround = false;
	/**
	 * Only counts, wrapping to 0 after 9999.
	 */
	private int eventCounter = 0;

	public ListView() {
		super();

		kind = 1;

	}

	public final int getSelectMode() {
		return selectMode;
	}

	/**
	 * Uses the current height, so the size must be set first. With both images, for example height
	 * 200, selected 40 and unselected 30, this gives 160/33=4, plus 1, so 5 rows. Without them it
	 * gives 200/16-1=11 rows for a 16 px font.
	 */
	public final void setSelectMode(int selectMode) {
		this.selectMode = selectMode;
		// 0: vertical
		if (this.selectMode == 0) {
			this.selectedImage = (Image) Resources.imageCache.get("list_slct");

			this.unselectedImage = (Image) Resources.imageCache.get("list_none");

			if (selectedImage == null || unselectedImage == null) {

				visibleCount = height / font.getHeight();
				visibleCount--;
				return;
			}

			visibleCount = (height - selectedImage.getHeight()) / (unselectedImage.getHeight() + 3);
			visibleCount++;
		}
	}

	/**
	 * A mode ending in "UD" selects mode 0 and one ending in "LR" selects mode 1; anything else,
	 * or null, changes nothing.
	 */
	public final void setOrientation(String mode) {
		if (mode != null) {
			if (mode.endsWith("UD")) {
				setSelectMode(0);
				return;
			}
			if (mode.endsWith("LR")) {
				setSelectMode(ORIENTATION_HORIZONTAL);
				return;
			}
		}
	}

	/**
	 * Removing the overlay gives its height back to the list. Adding one shrinks the list only
	 * when none was set, so replacing an overlay leaves the height unchanged.
	 */
	public final void setOverlay(PagerWidget overlay7) {
		if (overlay7 == null) {

			if (overlay != null) {
				height += overlay.getWidth2();
				overlay = null;
				layoutItems();
			}
			return;
		}
		if (overlay == null) {
			height -= overlay7.getWidth2();
		}
		layoutItems();
		overlay = overlay7;

	}

	/**
	 * The first item added becomes focused and selected. ImageTextItem rows take this list's
	 * alignment as their layout mode.
	 */
	public final void addItem(final Widget newItem) {
		if (newItem == null)
			return;
		if (children.size() == 0) {
			focusIndex = 0;
			firstVisible = 0;
			this.focusChild = newItem;
			newItem.setSelected(true);

		}

		if (newItem instanceof ImageTextItem)
			((ImageTextItem) newItem).setLayoutMode(this.alignment2);

		children.addElement(newItem);

		layoutItems();

	}

	/**
	 * focusIndex must be a valid index. Each visible row gets the list width through setHeight and
	 * its row height through setWidth. Rows outside the window keep their old position and
	 * selection.
	 */
	public final void layoutItems() {
		if (children.size() < 1)
			return;
		// Rows stack from y+3 with a 3 px gap. Each row's size comes from its selected or
		// unselected image, or from the font height when that image is missing.
		this.focusChild = ((Widget) children.elementAt(focusIndex));
		int y1 = y + 3;

		int a = firstVisible;
		for (; a < firstVisible + visibleCount && a <= children.size() - 1; a++) {
			final Widget w = (Widget) children.elementAt(a);
			w.setX(x);
			w.setY(y1);
			w.setHeight(width);

			if (a == focusIndex) {
				w.setImage(selectedImage);

				w.setSelected(true);

			} else {
				w.setImage(unselectedImage);
				w.setSelected(false);

			}
			// For example, a 40 px selected image moves the next row down 43 px.
			int rowH = w.getImage() != null ? w.getImage().getHeight() : font.getHeight();
			w.setWidth(rowH);
			y1 += rowH;

			y1 += 3;
		}

	}

	public final void paint(final Graphics g) {
		if (!visible)
			return;
		if (alpha == -1 && filled) {
			g.setColor(backColor);
			g.fillRect(x, y, width, height);
		}

		super.paintImage(g, image, x, y);

		g.setFont(font);

		for (int i = firstVisible; i < firstVisible + visibleCount && i <= children.size() - 1; i++) {
			// Skips negative indices, which a negative firstVisible would produce.
			if(i<0)
				continue;
			final Widget item = (Widget) children.elementAt(i);
			item.paint(g);
		}

		// The scrollbar images are loaded from the cache the first time they are needed, and all
		// four must be present.
		if (children.size() > visibleCount) {
			if (scrollBg == null) {
				scrollBg = (Image) Resources.imageCache.get("Scrollbar_bg");
				scrollBottom = (Image) Resources.imageCache.get("Scrollbar_bot");
				scrollTop = (Image) Resources.imageCache.get("Scrollbar_top");
				scrollBar = (Image) Resources.imageCache.get("Scrollbar_bar");
			}

			final int tempX = x + width - scrollTop.getWidth();

			g.drawImage(scrollTop, tempX, y, Graphics.LEFT | Graphics.TOP);
			g.drawImage(scrollBottom, tempX, y + height - scrollBottom.getHeight(), Graphics.LEFT | Graphics.TOP);

			int wx = g.getClipWidth();
			int hx = g.getClipHeight();
			final int scrollHeight = height - scrollTop.getHeight() - scrollBottom.getHeight();
			final int sy = y + scrollTop.getHeight();
			int saveClipX = g.getClipX();
			int saveClipY = g.getClipY();

			g.setClip(tempX, sy, scrollBg.getWidth(), scrollHeight);
			int dy = sy;
			do {
				g.drawImage(scrollBg, tempX, dy, Graphics.LEFT | Graphics.TOP);
				dy += scrollBg.getHeight();
			} while (dy < y + height - scrollBottom.getHeight());

			// The bar is a filled run of tiles that grows with the focus, not a moving thumb. For
			// example, with height 200, 10 px top and bottom caps and 9 children, focus 2 fills
			// down to y+10+3*180/9 = y+70.
			final int dy2 = y + scrollTop.getHeight() + (focusIndex + 1) * scrollHeight / children.size();
			final int dX = tempX + ((scrollBg.getWidth() - scrollBar.getWidth()) >> 1);
			int a = y + scrollTop.getHeight();
			do
				if (a + scrollBar.getHeight() <= dy2) {
					g.drawImage(scrollBar, dX, a, Graphics.LEFT | Graphics.TOP);
					a += scrollBar.getHeight();
				} else {
					break;
				}
			while (true);

			// Restores the clip with the width and height saved before setClip.
			g.setClip(saveClipX, saveClipY, wx, hx);
		}
		if (overlay != null)
			overlay.paint(g);

	}

	/**
	 * The window moves by one row when the focus steps just past either edge, and jumps to the top
	 * or bottom on a wrap. For example, with 10 items and visibleCount 6, a focus on 9 gives
	 * firstVisible 4.
	 */
	public final void ensureVisible() {
		if (focusIndex == 0)
			firstVisible = 0;
		else if (focusIndex == firstVisible - 1)
			firstVisible = focusIndex;
		else if (focusIndex == children.size() - 1 && children.size() > visibleCount)
			firstVisible = children.size() - visibleCount;
		else if (focusIndex > firstVisible + visibleCount - 1)
			firstVisible++;
	}

	public final InputEvent dispatchKey(final int keyCode) {
		final InputEvent inputEvent7 = new InputEvent();
		inputEvent7.setView(this);
		inputEvent7.setDesc("keyPressed");
		inputEvent7.setKeyCode(keyCode);
		inputEvent7.setData(this.focusChild);
		return inputEvent7;
	}

	public final void setWrapAround(boolean b) {
		this.wrapAround = b;
	}

	public final boolean containsPoint(final int x1, final int y1) {

		if (Widget.isInRect(x1, y1, x, y, width, height))
			return true;
		if (overlay != null)
			if (overlay.containsPoint(x1, y1))
				return true;

		return false;
	}

	/**
	 * Without wrapAround, moving down from the last row goes to 0 and moving up from 0 goes to the
	 * last row. With wrapAround, those moves return a "focuslost" event instead, and only moving
	 * down changes the focus.
	 */
	public final InputEvent handleCommand(final int cmdId) {
		if (this.focusChild != null)
			focusChild.setSelected(false);

		// 6: down, 1: up
		if (cmdId == 6) {
			if (focusIndex == children.size() - 1 && wrapAround) {
				this.focusIndex = 0;
				this.focusChild = ((Widget) children.elementAt(0));
				this.focusChild.setSelected(true);

				final InputEvent inputEvent7 = new InputEvent();
				inputEvent7.setView(this);
				inputEvent7.setDesc("focuslost");
				inputEvent7.setKeyCode(cmdId);
				inputEvent7.setData(this.focusChild);
				ensureVisible();
				layoutItems();
				return inputEvent7;


			}
			focusIndex++;
			if (children.size() > 0)
				focusIndex %= children.size();
			ensureVisible();
			layoutItems();
		} else if (cmdId == 1) {
			if (focusIndex == 0 && wrapAround) {
				final InputEvent inputEvent7 = new InputEvent();
				inputEvent7.setView(this);
				inputEvent7.setDesc("focuslost");
				inputEvent7.setKeyCode(cmdId);
				inputEvent7.setData(this.focusChild);
				return inputEvent7;
			}
			focusIndex--;

			if (focusIndex < 0)
				focusIndex = children.size() - 1;
			ensureVisible();
			layoutItems();
		}

		// layoutItems may have replaced focusChild, so the new row is selected here.
		if (this.focusChild != null)
			focusChild.setSelected(true);

		// 8: action, 2: left, 5: right
		if (cmdId == 8) {
			if (this.focusChild != null)

				return this.focusChild.handleCommand(cmdId);

			return null;
		} else if (cmdId == 2 || cmdId == 5) {

			// Left and right go to the overlay only in mode 0; otherwise a "left|right" event
			// carrying the focused row is returned.
			if (overlay != null)
				if (this.selectMode == 0)

					return overlay.handleCommand(cmdId);

			final InputEvent inputEvent7 = new InputEvent();
			inputEvent7.setView(this);
			inputEvent7.setDesc("left|right");
			inputEvent7.setKeyCode(cmdId);
			inputEvent7.setData(this.focusChild);
			return inputEvent7;

		}

		return null;
	}

	public final InputEvent handlePointer(final int x1, final int y1) {
		System.out.println("ListIVew PointerReleased items size=" + children.size() + " id=" + this.elementId);

		boolean fs;
		final InputEvent inputEvent = new InputEvent();
		if (overlay != null)
			if (overlay.isOverPrevButton(x1, y1)) {
				if (this.selectMode == 0)
					return overlay.handleCommand(2);
				else
					// For ORIENTATION_HORIZONTAL
					return overlay.handleCommand(1);
			} else

				if (overlay.isOverNextButton(x1, y1)) {

					if (this.selectMode == 0)
						return overlay.handleCommand(5);
					else
						return overlay.handleCommand(6);

				}

		// Scans from firstVisible to the end of the list. A row's hit box is getHeight2()-6 wide
		// and getWidth2() tall. A miss returns an event with no key code.
		for (int a = firstVisible; a < children.size(); a++) {
			final Widget item = (Widget) children.elementAt(a);

			if (isInRect(x1, y1, item.getX(), item.getY(), item.getHeight2() - 6, item.getWidth2())) {

				fs = false;

				if (this.focusIndex == a)
					fs = true;
				item.setSelected(true);
				this.focusIndex = a;
				layoutItems();
				inputEvent.setView(item);
				inputEvent.setData(item.getTag());

				// a second tap on the focused item acts as the action key
				if (fs)
					inputEvent.setKeyCode(8);
				return inputEvent;
			}
		}
		inputEvent.setView(this);
		return inputEvent;
	}

	public final InputEvent dispatchPointer(final int x1, final int y1, final int x2, final int y2) {
		eventCounter++;
		if (eventCounter > 9999)
			eventCounter = 0;
		final InputEvent inputEvent7 = new InputEvent();
		inputEvent7.setView(this);

		return inputEvent7;

	}

	/**
	 * Clamps the window so it ends on the last item. For example, with 10 items, visibleCount 6,
	 * index 8 and vis 7, d=3, so firstVisible becomes 4. An index past the end moves the focus to
	 * the last item and pulls firstVisible back by one.
	 */
	public final void setSelectedIndex(final int index, final int vis) {

		if (children.size() < 1)
			return;

		this.firstVisible = vis;

		this.focusIndex = index;

		if (this.focusIndex >= children.size()) {
			this.focusIndex = children.size() - 1;
			if (this.firstVisible > 0) {
				this.firstVisible--;
			}
		} else {

			final int d = children.size() - this.firstVisible;
			if (d < this.visibleCount) {

				this.firstVisible -= this.visibleCount - d;
				if (this.firstVisible < 0)
					this.firstVisible = 0;

				if (this.focusIndex >= children.size()) {
					this.focusIndex = children.size() - 1;
				}

			}
		}

		// focusChild still refers to the old row here; layoutItems replaces it with the row at
		// focusIndex.
		if (this.focusChild != null)
			this.focusChild.setSelected(false);

		layoutItems();

		if (this.focusChild != null)
			this.focusChild.setSelected(true);

	}

	public final void setAlignment(byte byte1) {
		this.alignment2 = byte1;
	}

	public final int getFocusIndex() {
		return this.focusIndex;

	}

	public final int getFirstVisible() {
		return this.firstVisible;

	}

}
