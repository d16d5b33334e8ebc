/*
 * Holds a vertical list of child views, lays out the page of items that begins at startIndex, and
 * moves the selection in response to key and pointer input. Items must be added one at a time
 * through addItem, which focuses the first item and lays the list out again after each add.
 * refreshItems places the visible rows from y downward and gives the selected row img_select and
 * every other row img_none. Key releases move currentIndex, shift startIndex through
 * refreshStartItem and then lay out again; fire, left and right go to the focused item or to the
 * attached PageNumView. paint draws the background, the visible rows, a scrollbar when the items
 * do not fit on one page, and the page number view.
 */
package com.lorritra.view.item;

import com.lorritra.view.View;
import com.lorritra.view.until.ViewEvent;
import com.zalroren.Res;
import com.thread.ThreadManager;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 可以左右排的列表，也可以上下按的列表。 在使用该列表的时候务必一项一项的加入，而不能一次加入所有的item。
 */
public class ListView extends View {

	/**
	 * Holds an int but is compared against the byte constants below; only the up-down value loads
	 * item images in setListMode.
	 */
	public int listMode = LISTMODE_UP_DOWN; // 默认为上下排列。

	public static byte LISTMODE_UP_DOWN = (byte) 0;
	public static byte LISTMODE_LEFT_RIGHT = (byte) 1;
	public int currentIndex = 0; // 当前选中项
	private Image img_Scrol_bg, img_Scrol_top, img_Scrol_bot, img_Scrol_bar;
	private Image img_select = null;
	private Image img_none = null;

	// 一页一页变化的List页面显示器
	private PageNumView pageNumber;

	public ListView() {
		type = TYPE_LIST;
	}

	public int getListMode() {
		return listMode;
	}

	/**
	 * In up-down mode this loads "list_slct" and "list_none" from Res.imageTable and recomputes
	 * numPerPage through setItemImage; any other mode only stores the value.
	 */
	public void setListMode(int listMode) {
		this.listMode = listMode;
		if (this.listMode == LISTMODE_UP_DOWN) {
			Image img1 = (Image) Res.imageTable.get("list_slct");
			Image img2 = (Image) Res.imageTable.get("list_none");
			setItemImage(img1, img2);
		}
	}

	/**
	 * Matches by suffix, so any string ending in "UD" or "LR" works; null or any other string
	 * leaves the mode unchanged.
	 */
	public void setListMode(String listMode) {
		if (listMode != null) {
			if (listMode.endsWith("UD")) {
				setListMode(LISTMODE_UP_DOWN);
			} else if (listMode.endsWith("LR")) {
				setListMode(LISTMODE_LEFT_RIGHT);
			}
		}
	}

	/**
	 * 设置List中的元素，大小和数目
	 * 
	 * @param selected
	 *            选中的图片
	 * @param normal
	 *            没选中的图片
	 */
	public void setItemImage(Image selected, Image normal) {
		img_none = normal;
		img_select = selected;
		// The page size is computed from the current height. With height 200, a selected image 30
		// high, a normal image 24 high and ListDistance 3, this gives (200-30)/27 = 6, plus 1, so
		// 7 rows. Without both images it is height/fontHeight - 1, for example 200/20 - 1 = 9.
		if (img_select != null && img_none != null) {
			numPerPage = (height - img_select.getHeight())
					/ (img_none.getHeight() + ListDistance);
			numPerPage++;
		} else {
			numPerPage = height / font.getHeight();
			numPerPage--;
		}
	}

	/**
	 * 添加一个List页码器
	 * 
	 * @param pnumber
	 *            为null时表示移除页面
	 */
	public void setPageNumber(PageNumView pnumber) {
		// Removing the page view gives its height back to the list and lays the list out again.
		if (pnumber == null) { // 移除页码器
			if (pageNumber != null) {
				// 还原当前list的高度
				this.height += pageNumber.getHeight();
				pageNumber = null;
				refreshItems();
			}
			return;
		}

		// The height is reduced only when no page view was attached before, so swapping one page
		// view for another keeps the first reduction.
		if (pageNumber == null) // 添加一个新的
			this.height -= pnumber.getHeight();

		refreshItems();
		pageNumber = pnumber;
	}

	public PageNumView getPageNuber() {
		return pageNumber;
	}

	public void addItem(View view) {
		if (view == null) {
			return;
		}
		// The first item resets both indices and takes focus, so the list always has a valid
		// selection; later adds leave the selection alone.
		if (items.size() == 0) {
			currentIndex = 0;
			startIndex = 0;
			currentSub = view;
			view.setFocus(true);
		}
		// ListItem rows take the list's current lineType, so setLineType affects only items added
		// after it is called.
		if (view instanceof ListItem)
			((ListItem) view).setLineType(lineType);

		items.addElement(view);
		refreshItems();
	}

	/** 数据项有变动的或是当前条目变动了（前翻或后翻），调用该函数重新计算数据项的位置。 */
	public void refreshItems() {
		refreshItems_UD();
	}

	// 上下排列时计算当前页各项的位置和图片
	public void refreshItems_UD() {
		// Returns early on an empty list, because elementAt below would fail there; currentIndex
		// must otherwise be within range.
		if (items.size() < 1)
			return;
		currentSub = (View) items.elementAt(currentIndex);

		// Rows start ListDistance below y, and each row advances by its own height plus
		// ListDistance. For example, with y=40 and 24-pixel images the rows sit at 43, 70, 97 and
		// so on.
		int dy = y + ListDistance;
		for (int i = startIndex; i < startIndex + numPerPage
				&& i <= items.size() - 1; i++) {
			View view = (View) items.elementAt(i);
			view.setX(x);
			view.setY(dy);
			view.setWidth(width);
			if (i == currentIndex) {
				view.setImg(img_select);
				view.setFocus(true);
			} else {
				view.setImg(img_none);
				view.setFocus(false);
			}
			// A row's height is its assigned image height, or the font height when it has no
			// image.
			int rowH = view.getImg() != null ? view.getImg().getHeight() : font.getHeight();
			view.setHeight(rowH);
			dy += rowH;
			dy += ListDistance;
		}
	}

	// ListView的绘制：
	// 背景；
	// ITEM会有 list呈现出来的样子;
	// 页码显示器
	public void paint(Graphics g) {
		if (!visible)
			return;

		// The background is filled with color only when transparency is -1 and fillBG is set.
		if (transparency == -1 && fillBG) {
			g.setColor(color);
			g.fillRect(x, y, width, height);
		}
		super.drawImage(g, img, x, y);
		g.setFont(font);

		paint_UD(g);

	}

	public void paint_UD(Graphics g) {
		for (int i = startIndex; i < startIndex + numPerPage
				&& i <= items.size() - 1; i++) {
			if (i >= 0) {
				View view = (View) items.elementAt(i);
				view.paint(g);
			}
		}
		// The scrollbar appears only when there are more items than fit on one page.
		if (items.size() > numPerPage) {
			// The four scrollbar images are loaded on first need and then reused.
			if (img_Scrol_bg == null) {
				img_Scrol_bg = (Image) Res.imageTable.get("Scrollbar_bg");
				img_Scrol_bot = (Image) Res.imageTable.get("Scrollbar_bot");
				img_Scrol_top = (Image) Res.imageTable.get("Scrollbar_top");
				img_Scrol_bar = (Image) Res.imageTable.get("Scrollbar_bar");
			}

			// 画上下箭头
			int dx = x + (width - img_Scrol_top.getWidth());
			g.drawImage(img_Scrol_top, dx, y, 20);
			g.drawImage(img_Scrol_bot, dx, y + height - img_Scrol_bot.getHeight(), 20);

			//画滚动条
			int cw = g.getClipWidth();
			int ch = g.getClipHeight();
			
			//滚动条区域的高度
			int rectH = height - img_Scrol_top.getHeight() - img_Scrol_bot.getHeight();
			int dy = y + img_Scrol_top.getHeight();
			
			int cx = g.getClipX();
			int cy = g.getClipY();
			// Clipping to the track between the arrows keeps the last tiled background piece from
			// drawing over the bottom arrow.
			g.setClip(dx, dy, img_Scrol_bg.getWidth(), rectH);

			// The do-while draws at least one background tile even when the track height is zero
			// or less.
			do {
				g.drawImage(img_Scrol_bg, dx, dy, 20);
				dy += img_Scrol_bg.getHeight();
			} while (dy < y + height - img_Scrol_bot.getHeight());

			//设当前在滚动条上的位置
			dy = y + img_Scrol_top.getHeight()
					+ ((currentIndex + 1) * rectH / items.size());
			
			// Centres the thumb image horizontally within the track.
			dx += (img_Scrol_bg.getWidth() - img_Scrol_bar.getWidth()) >> 1;
			
			// The thumb is drawn by stacking bar tiles down from the top of the track, so the
			// filled length grows as currentIndex grows.
			for (int tmpY = y + img_Scrol_top.getHeight();
					tmpY <= dy - img_Scrol_bar.getHeight(); 
					tmpY+=img_Scrol_bar.getHeight()) {
				g.drawImage(img_Scrol_bar, dx, tmpY, 20);
			}
			
			g.setClip(cx, cy, cw, ch);
			
		}
		//画页面信息器
		if (pageNumber != null) {
			pageNumber.paint(g);
		}
	}

	public final static int ListDistance = 3;// List各项目之间的间距

	/**
	 * startIndex is the index of the first item shown on the current page.
	 */
	public int startIndex = 0; // 从0到 numberpage * 页码 的序号。
	public int numPerPage = 6;// 每页放几项

	// 当前序列变化,就查看它的起始坐标要不要变化
	public void refreshStartItem() {
		if (currentIndex == 0)
			startIndex = 0;
		else if (currentIndex == (startIndex - 1))
			startIndex = currentIndex;
		else if (currentIndex == items.size() - 1 && items.size() > numPerPage)
			startIndex = items.size() - numPerPage;
		else if (currentIndex > startIndex + numPerPage - 1)
			startIndex++;
	}

	/**
	 * Key presses are only reported with the focused item as source; the selection moves on key
	 * release.
	 */
	public ViewEvent keyPressedAction(int keyCode) {
		ViewEvent e = new ViewEvent();
		e.setView(this);
		e.setDesc("keyPressed");
		e.setKeyCode(keyCode);
		e.setSource(currentSub);
		return e;
	}

	/**
	 * Every item, whether visible or not, is handed to ThreadManager.addTask.
	 */
	public void animaStart() {
		for (int i = 0; i < items.size(); i++) {
			View item = (View) items.elementAt(i);
			ThreadManager.addTask(item);
		}
	}

	/**
	 * When true, pressing down on the last item or up on the first item returns a "focuslost"
	 * event.
	 */
	private boolean focusLostNotice = false;

	public void setFocusLostNotice(boolean notice) {
		this.focusLostNotice = notice;
	}

	/**
	 * The hit area also covers the page view, because the page view's height was taken off the
	 * list's height.
	 */
	public boolean isPointMe(int x, int y) {
		// 判断是否是点击在list或pagenuber上
		if (View.isPointInRect(x, y, this.x, this.y, this.width, this.height)) {
			return true;
		} else if (pageNumber != null && pageNumber.isPointMe(x, y)) {
			return true;
		}
		return false;
	}

	public ViewEvent keyReleasedAction(int keyCode) {
		ViewEvent e;
		// Focus is removed from the old item first and given to currentSub at the end, after
		// refreshItems may have changed it.
		if (currentSub != null)
			currentSub.setFocus(false);
		if (keyCode == ViewEvent.KEY_DOWN) {
			// With focusLostNotice set, pressing down on the last item jumps back to the first
			// item and reports "focuslost".
			if (currentIndex == items.size() - 1 && focusLostNotice) {
				currentIndex = 0;
				currentSub = (View) items.elementAt(0);
				currentSub.setFocus(true);
				e = new ViewEvent();
				e.setView(this);
				e.setDesc("focuslost");
				e.setKeyCode(keyCode);
				e.setSource(currentSub);
				refreshStartItem();
				refreshItems();
				return e;
			}
			// Without the notice, down wraps with modulo; for example, index 9 of 10 becomes 0.
			currentIndex++;
			if (items.size() > 0)
				currentIndex = currentIndex % items.size();
			refreshStartItem();
			refreshItems();
		} else if (keyCode == ViewEvent.KEY_UP) {
			// Up on the first item with the notice returns before focus is given back, so the
			// selection stays at 0.
			if (currentIndex == 0 && focusLostNotice) {
				e = new ViewEvent();
				e.setView(this);
				e.setDesc("focuslost");
				e.setKeyCode(keyCode);
				e.setSource(currentSub);
				return e;
			}
			currentIndex--;
			if (currentIndex < 0) {
				currentIndex = items.size() - 1;
			}
			refreshStartItem();
			refreshItems();
		}
		if (currentSub != null)
			currentSub.setFocus(true);

		// Fire is passed to the focused item's own handler.
		if (keyCode == ViewEvent.KEY_FIRE) {
			if (currentSub != null) {
				return currentSub.keyReleasedAction(keyCode);
			}
		} else if (keyCode == ViewEvent.KEY_LEFT || keyCode == ViewEvent.KEY_RIGHT) {
			if (pageNumber != null && listMode == this.LISTMODE_UP_DOWN)
				return pageNumber.keyReleasedAction(keyCode);
			else {
				e = new ViewEvent();
				e.setView(this);
				e.setDesc("left|right");
				e.setKeyCode(keyCode);
				e.setSource(currentSub);
				return e;
			}
		}
		// Any other key returns null after the focus update.
		return null;
	}

	public ViewEvent pointerReleased(int x, int y) {
		// 目前只进行点击事件，不进行偏移量控制的滑动
		System.out.println("ListIVew PointerReleased items size=" + items.size() + " id=" + this.id);
		ViewEvent e = new ViewEvent();
		// Taps on the page view's arrows are turned into key releases: left/right in up-down mode,
		// and up/down otherwise.
		if (pageNumber != null) {
			if (pageNumber.pointerLeftArrow(x, y)) {
				if (listMode == LISTMODE_UP_DOWN) {
					return pageNumber.keyReleasedAction(ViewEvent.KEY_LEFT);
				} else {
					return pageNumber.keyReleasedAction(ViewEvent.KEY_UP);
				}
			} else if (pageNumber.pointerRigtArrow(x, y)) {
				if (listMode == LISTMODE_UP_DOWN) {
					return pageNumber.keyReleasedAction(ViewEvent.KEY_RIGHT);
				} else {
					return pageNumber.keyReleasedAction(ViewEvent.KEY_DOWN);
				}
			}
		}
		// Rows are hit-tested from startIndex using their stored bounds, without the rightmost 6
		// pixels of each row.
		for (int i = startIndex; i < items.size(); i++) {
			View v = (View) items.elementAt(i);
			if (View.isPointInRect(x, y, v.getX(), v.getY(), v.getWidth() - 6,
					v.getHeight())) {
				// A first tap only moves the selection. A second tap on the already selected row
				// sets KEY_FIRE, and the event's source is the row's data.
				boolean isfocus = false;
				if (currentIndex == i) {
					isfocus = true;
				}
				v.setFocus(true);
				currentIndex = i;
				refreshItems();

				e.setView(v);
				e.setSource(v.getData());
				if (isfocus) {
					// 再次点击已选中的项，当作确定键
					e.setKeyCode(ViewEvent.KEY_FIRE);
				}
				return e;
			}
		}
		// A tap that hits no row returns an event with the list as its view and no key code.
		e.setView(this);
		return e;
	}

	public ViewEvent pointerDragged(int x, int y, int startX, int startY) {
		// Each drag step counts up iCounter, which wraps to 0 after 9999; the returned event
		// carries only the list.
		iCounter++;
		if (iCounter > 9999) {
			iCounter = 0;
		}
		ViewEvent e = new ViewEvent();
		e.setView(this);
		return e;
	}

	int iCounter = 0;

	/***
	 * 重新设置当前坐标
	 * 
	 * @param currentId 当前的选择到的index条目
	 * @param startId
	 *            从第几个条目开始
	 */
	public void setCurrentIndex(int currentId, int startId) {
		// Example with 10 items and numPerPage 6: (3, 7) leaves only 3 rows showing, so startIndex
		// becomes 7-3 = 4. (12, 5) clamps currentIndex to 9 and moves startIndex back by one, to
		// 4.
		if (items.size() < 1) {
			return;
		}
		startIndex = startId;
		currentIndex = currentId;
		if (currentIndex >= items.size()) {// 当前index没必要大于项目数
			currentIndex = items.size() - 1;
			// 显示区域自动往前一格
			if (startIndex > 0) {
				startIndex--;
			}
		} else {
			// 判断现在显示的布局是否合理
			int dspL = items.size() - startIndex;// 剩余条数
			if (dspL < numPerPage) {// 现有显示不足numPerPage项
				startIndex -= numPerPage - dspL;
				if (startIndex < 0) {
					startIndex = 0;
				}
				if (currentIndex >= items.size()) {
					currentIndex = items.size() - 1;
				}
			}
		}
		// Focus is removed from the previous item before the layout pass and given to the new
		// currentSub afterwards.
		if (currentSub != null) {
			currentSub.setFocus(false);
		}
		this.refreshItems();

		if (currentSub != null) {
			currentSub.setFocus(true);
		}
	}

	/**
	 * Line styles for ListItem rows, applied in addItem.
	 */
	public static final byte LINE_NOMAL = 0;
	public static final byte LINE_ONE = 1;
	public static final byte LINE_TWO = 2;

	private byte lineType = LINE_NOMAL;

	public byte getLineType() {
		return lineType;
	}

	public void setLineType(byte lineType) {
		this.lineType = lineType;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public int getStartIndex() {
		return startIndex;
	}
}
