/*
 * Arranges child views as a ring around one focused item, either left-right or up-down, and
 * rotates the ring on arrow keys or taps. The focused item gets size level 0 and is centred. Half
 * the remaining items go on each side with growing size levels, wrapping around the end of the
 * vector. refreshItems places items at once, while the setAnimaTo* methods set the same targets
 * but start each item's current position offset so the tasks queued by animaStart slide them in.
 * Key and pointer handlers turn input into ViewEvents.
 */
package com.lorritra.view.item;

import com.lorritra.view.View;
import com.lorritra.view.until.ViewEvent;
import com.thread.ThreadManager;

import javax.microedition.lcdui.Graphics;

/**
 * 此类描述的是图片的列表
 * 需要考虑图片循环及各种事件机制
 */
/*
 * 此类的图片列表为所认为的图片列表，需要进行动画效果，焦点集中在这里，需要进行动画效果
 */

public class ImageListView extends View {

	// 当前焦点的序号
	public int currentIndex = 0;
	/**
	 * Chooses the layout and key handling used by refreshItems and keyReleasedAction; defaults to
	 * left-right.
	 */
	private byte listMode = LISTMODE_LR;
	public static byte LISTMODE_LR = 0;
	public static byte LISTMODE_UD = 1;
	/**
	 * Pixel gaps between items; the focused item has a double gap on each side.
	 */
	public static final int DISTANCEX = 7;
	public static final int DISTANCEY = 11;

	public ImageListView() {
		type = TYPE_IMAGELIST;
	}

	public void setListMode(byte mode) {
		this.listMode = mode;
	}

	/**
	 * Matches the end of the string only; null or any other suffix leaves the mode unchanged.
	 */
	public void setListMode(String mode) {
		if (mode != null) {
			if (mode.endsWith("UD")) {
				setListMode(ImageListView.LISTMODE_UD);
			} else if (mode.endsWith("LR")) {
				setListMode(ImageListView.LISTMODE_LR);
			}
		}
	}

	public byte getListMode() {
		return listMode;
	}

	/**
	 * The first added item becomes current and focused. Every add repositions all items.
	 */
	public void addItem(View view) {
		if (view == null) {
			return;
		}
		if (items.size() == 0) {
			currentIndex = 0;
			currentSub = view;
			view.setFocus(true);
		}
		items.addElement(view);
		refreshItems();
	}

	/*
	 * 重新设置各item view的位置
	 */
	public void refreshItems() {
		// Places items at their targets with no animation, since each item's current position is
		// set equal to its target.
		if (listMode == LISTMODE_UD) {
			refreshItems_UD();
		} else {
			refreshItems_LR();
		}
	}

	/**
	 * Example with five items, focus 0, height 200, focused height 60: focus at y+70; below it
	 * items 1 and 2 from y+152, with an 11-pixel gap; above it items 4 and 3, with the gap next to
	 * the focus also 22.
	 */
	public void refreshItems_UD() {
		if (items.size() < 1) {
			return;
		}
		currentSub = (View) items.elementAt(this.currentIndex);
		currentSub.setImageSize(0);
		int dx = this.x + ((this.getWidth() - currentSub.getWidth()) / 2);
		int dy = this.y + ((this.getHeight() - currentSub.getHeight()) / 2);
		currentSub.setX(dx);
		currentSub.setY(dy);
		currentSub.setCurrentX(dx);
		currentSub.setCurrentY(dy);
		dy += currentSub.getHeight();
		dy += (DISTANCEY);
		dy += (DISTANCEY);
		// size/2 items per side: five items give 2 each. With an even count the item opposite the
		// focus is placed by both loops, and the upward pass sets it last.
		for (int i = 1; i < items.size() / 2 + 1; i++) {
			int index = this.currentIndex + i;
			index = index % items.size();
			View item = (View) items.elementAt(index);
			if (item != null) {
				item.setImageSize(i);
				item.setY(dy);
				item.setX(x + (this.width - item.getWidth() >> 1));
				item.setCurrentX(item.getX());
				item.setCurrentY(item.getY());
				dy += item.getHeight();
				dy += (DISTANCEY);
			}
		}

		// 还需要向上排列各视图
		dx = currentSub.getX();
		dy = currentSub.getY();
		dy -= DISTANCEY;
		// Index wraps backward, so from focus 0 the first item above is the last in the vector.
		for (int i = 1; i < items.size() / 2 + 1; i++) {
			int index = this.currentIndex - i;
			if (index < 0) {
				index = items.size() + index;
			}
			View item = (View) items.elementAt(index);
			if (item != null) {
				item.setImageSize(i);
				dy -= item.getHeight();
				dy -= DISTANCEY;
				item.setY(dy);
				item.setX(x + (this.width - item.getWidth() >> 1));
				item.setCurrentX(item.getX());
				item.setCurrentY(item.getY());
			}
		}
	}

	/**
	 * Mirrors the vertical layout: width 240 and a focused width of 60 put the focus at x+90 and
	 * the first right neighbour at x+164.
	 */
	public void refreshItems_LR() {
		if (items.size() < 1) {
			return;
		}
		currentSub = (View) items.elementAt(this.currentIndex);
		currentSub.setImageSize(0);
		int dx = this.x + ((this.getWidth() - currentSub.getWidth()) / 2);
		int dy = this.y + ((this.getHeight() - currentSub.getHeight()) / 2);
		currentSub.setX(dx);
		currentSub.setY(dy);
		currentSub.setCurrentX(dx);
		currentSub.setCurrentY(dy);
		dx += currentSub.getWidth();
		dx += DISTANCEX;
		dx += DISTANCEX;
		for (int i = 1; i < items.size() / 2 + 1; i++) {
			int index = this.currentIndex + i;
			index = index % items.size();
			View item = (View) items.elementAt(index);
			if (item != null) {
				item.setX(dx);
				item.setImageSize(i);
				// Shifts ring item i up by i pixels from vertical centre; the reduced size has
				// already been applied so getHeight reflects it.
				item.setY(y + (this.height - item.getHeight() >> 1) - i);
				item.setCurrentX(item.getX());
				item.setCurrentY(item.getY());
				dx += item.getWidth();
				dx += DISTANCEX;
			}
		}

		// 还需要向左排列各视图
		dx = currentSub.getX();
		// The left pass starts 7 pixels left of the focus and subtracts the item width plus
		// another 7, keeping the double gap.
		dx -= DISTANCEX;
		dy = currentSub.getY();
		for (int i = 1; i < items.size() / 2 + 1; i++) {
			int index = this.currentIndex - i;
			if (index < 0) {
				index = items.size() + index;
			}
			View item = (View) items.elementAt(index);
			if (item != null) {
				item.setImageSize(i);
				dx -= item.getWidth();
				dx -= DISTANCEX;
				item.setX(dx);
				item.setY(y + (this.height - item.getHeight() >> 1) - i);
				item.setCurrentX(item.getX());
				item.setCurrentY(item.getY());
			}
		}
	}

	/**
	 * Draws the background only when transparency is -1 and fillBG is set; both list modes draw
	 * their items through paint_LR.
	 */
	public void paint(Graphics g) {
		if (transparency == -1 && fillBG) {
			g.setColor(color);
			g.fillRect(x, y, width, height);
		}
		super.drawImage(g, img, x, y);
		g.setFont(font);
		paint_LR(g);
	}

	/**
	 * The highlight spans the focused item's animated x plus 7 pixels each side, with arc size
	 * half its width.
	 */
	public void paint_LR(Graphics g) {
		if (currentSub != null && fillBG) {
			g.setColor(color);
			g.fillRoundRect(currentSub.getCurrentX() - DISTANCEX, y + 1, currentSub.getWidth() + DISTANCEX + DISTANCEX, height - 2,
					currentSub.getWidth() >> 1, currentSub.getWidth() >> 1);
		}
		for (int i = 0; i < items.size(); i++) {
			View view = (View) items.elementAt(i);
			view.paint(g);
		}
	}

	/**
	 * 按键被按下
	 */
	public ViewEvent keyPressedAction(int keyCode) {
		// Reports the current item without changing state.
		ViewEvent e = new ViewEvent();
		e.setView(this);
		e.setDesc("keyPressed");
		e.setKeyCode(keyCode);
		e.setSource(currentSub);
		return e;
	}

	/**
	 * Queues every item with ThreadManager; the items then step toward their targets through their
	 * own threadAction.
	 */
	public void animaStart() {

		for (int i = 0; i < items.size(); i++) {
			View item = (View) items.elementAt(i);
			ThreadManager.addTask(item);
		}
	}

	/*
	 * 上下翻动时的动画效果,向下动画效果：该功能默认会通过线程实现动画效果
	 */
	public void setAnimaToDown() {
		// Used when the focus moves back in up-down mode: targets match refreshItems_UD, but start
		// positions sit higher so items slide down.
		if (items.size() < 1) {
			return;
		}
		currentSub = (View) items.elementAt(this.currentIndex);
		currentSub.setImageSize(0);
		int dx = this.x + ((this.getWidth() - currentSub.getWidth()) / 2);
		int dy = this.y + ((this.getHeight() - currentSub.getHeight()) / 2);
		currentSub.setX(dx);
		currentSub.setY(dy);
		currentSub.setCurrentX(dx);
		// The focus starts one item height plus 11 above its target.
		currentSub.setCurrentY(dy - currentSub.getHeight() - DISTANCEY);
		dy += currentSub.getHeight();
		dy += (DISTANCEY);
		dy += (DISTANCEY);
		for (int i = 1; i < items.size() / 2 + 1; i++) {
			int index = this.currentIndex + i;
			index = index % items.size();
			View item = (View) items.elementAt(index);
			if (item != null) {
				item.setImageSize(i);
				item.setY(dy);
				item.setX(x + (this.width - item.getWidth() >> 1));
				item.setCurrentX(item.getX());
				item.setCurrentY(dy - item.getHeight() - DISTANCEY);
				dy += item.getHeight();
				dy += (DISTANCEY);
			}
		}
		// 还需要向上排列各视图
		dx = currentSub.getX();
		dy = currentSub.getY();
		dy -= DISTANCEY;
		for (int i = 1; i < items.size() / 2 + 1; i++) {
			int index = this.currentIndex - i;
			if (index < 0) {
				index = items.size() + index;
			}
			View item = (View) items.elementAt(index);
			if (item != null) {
				item.setImageSize(i);
				dy -= item.getHeight();
				dy -= DISTANCEY;
				item.setY(dy);
				item.setX(x + (this.width - item.getWidth() >> 1));
				// Upper items start further up by 11 per ring step, so outer items travel farther.
				item.setCurrentY(dy - item.getHeight() - DISTANCEY * i);
				item.setCurrentX(item.getX());
			}
		}
	}

	public void setAnimaToUp() {
		// Used when the focus moves forward in up-down mode; items start below their targets and
		// slide up.
		if (items.size() < 1) {
			return;
		}
		currentSub = (View) items.elementAt(this.currentIndex);
		currentSub.setImageSize(0);
		int dx = this.x + ((this.getWidth() - currentSub.getWidth()) / 2);
		int dy = this.y + ((this.getHeight() - currentSub.getHeight()) / 2);
		currentSub.setX(dx);
		currentSub.setY(dy);
		currentSub.setCurrentX(currentSub.getX());
		// The focus starts its height minus 11 below its target.
		currentSub.setCurrentY(dy + currentSub.getHeight() - DISTANCEY);

		dy += currentSub.getHeight();
		dy += (DISTANCEY);
		dy += (DISTANCEY);
		for (int i = 1; i < items.size() / 2 + 1; i++) {
			int index = this.currentIndex + i;
			index = index % items.size();
			View item = (View) items.elementAt(index);
			if (item != null) {
				item.setImageSize(i);
				item.setY(dy);
				item.setX(x + (this.width - item.getWidth() >> 1));
				item.setCurrentX(item.getX());
				item.setCurrentY(dy + item.getHeight() + DISTANCEY);
				dy += item.getHeight();
				dy += (DISTANCEY);
			}
		}

		// 还需要向上排列各视图
		dy = currentSub.getY();
		dy -= DISTANCEY;
		dx = currentSub.getX();
		for (int i = 1; i < items.size() / 2 + 1; i++) {
			int index = this.currentIndex - i;
			if (index < 0) {
				index = items.size() + index;
			}
			View item = (View) items.elementAt(index);
			if (item != null) {
				item.setImageSize(i);
				dy -= item.getHeight();
				dy -= DISTANCEY;
				item.setY(dy);
				item.setX(x + (this.width - item.getWidth() >> 1));
				item.setCurrentX(item.getX());
				item.setCurrentY(dy + item.getHeight() + DISTANCEY*i);
			}
		}
	}

	public void setAnimaToRight() {
		// Used after a left key: items start to the left of their targets and slide right.
		if (items.size() < 1) {
			return;
		}

		currentSub = (View) items.elementAt(this.currentIndex);
		currentSub.setImageSize(0);
		int dx = this.x + ((this.getWidth() - currentSub.getWidth()) / 2);
		int dy = this.y + ((this.getHeight() - currentSub.getHeight()) / 2);
		currentSub.setX(dx);
		currentSub.setY(dy);
		currentSub.setCurrentY(currentSub.getY());
		// The focus starts its width minus 7 left of its target.
		currentSub.setCurrentX(dx - currentSub.getWidth() + DISTANCEX);
		dx += currentSub.getWidth();
		dx += (DISTANCEX);
		dx += (DISTANCEX);
		for (int i = 1; i < items.size() / 2 + 1; i++) {
			int index = this.currentIndex + i;
			index = index % items.size();
			View item = (View) items.elementAt(index);
			if (item != null) {
				item.setX(dx);
				item.setImageSize(i);
				item.setY(y + (this.height - item.getHeight() >> 1) - i);
				item.setCurrentY(item.getY());
				item.setCurrentX(dx - item.getWidth() - DISTANCEX);
				dx += item.getWidth();
				dx += (DISTANCEX);

			}
		}
		// 还需要向左排列各视图
		dx = currentSub.getX();
		dx -= DISTANCEX;
		dy = currentSub.getY();
		for (int i = 1; i < items.size() / 2 + 1; i++) {
			int index = this.currentIndex - i;
			if (index < 0) {
				index = items.size() + index;
			}
			View item = (View) items.elementAt(index);
			if (item != null) {
				item.setImageSize(i);
				dx -= item.getWidth();
				dx -= DISTANCEX;
				item.setX(dx);
				item.setY(y + (this.height - item.getHeight() >> 1) - i);
				item.setCurrentY(item.getY());
				// Left-side items start further left by 7 per ring step.
				item.setCurrentX(dx - item.getWidth() - DISTANCEX*i);
			}
		}
	}

	public void setAnimaToLeft() {
		// Used after a right key: items start to the right of their targets and slide left.
		if (items.size() < 1) {
			return;
		}

		currentSub = (View) items.elementAt(this.currentIndex);
		currentSub.setImageSize(0);
		int dx = this.x + ((this.getWidth() - currentSub.getWidth()) / 2);
		int dy = this.y + ((this.getHeight() - currentSub.getHeight()) / 2);
		currentSub.setX(dx);
		currentSub.setY(dy);
		currentSub.setCurrentY(currentSub.getY());
		// The focus starts its width minus 7 right of its target.
		currentSub.setCurrentX(dx + currentSub.getWidth() - DISTANCEX);
		dx += currentSub.getWidth();
		dx += (DISTANCEX);
		dx += (DISTANCEX);
		for (int i = 1; i < items.size() / 2 + 1; i++) {
			int index = this.currentIndex + i;
			index = index % items.size();
			View item = (View) items.elementAt(index);
			if (item != null) {
				item.setX(dx);
				item.setImageSize(i);
				item.setY(y + (this.height - item.getHeight() >> 1) - i);
				item.setCurrentY(item.getY());
				item.setCurrentX(dx + item.getWidth() + DISTANCEX);
				dx += item.getWidth();
				dx += (DISTANCEX);
			}
		}
		// 还需要向左排列各视图
		dx = currentSub.getX();
		dx -= DISTANCEX;
		dy = currentSub.getY();
		for (int i = 1; i < items.size() / 2 + 1; i++) {
			int index = this.currentIndex - i;
			if (index < 0) {
				index = items.size() + index;
			}
			View item = (View) items.elementAt(index);
			if (item != null) {
				item.setImageSize(i);
				dx -= item.getWidth();
				dx -= DISTANCEX;
				item.setX(dx);
				item.setY(y + (this.height - item.getHeight() >> 1) - i);
				item.setCurrentY(item.getY());
				item.setCurrentX(dx + item.getWidth() + DISTANCEX*i);
			}
		}
	}

	/**
	 * 按键被释放
	 */
	public ViewEvent keyReleasedAction(int keyCode) {
		// The mode alone picks the handler; both expect at least one item, because currentSub is
		// used first.
		if (listMode == LISTMODE_UD) {
			return keyReleasedAction_UD(keyCode);
		}
		return keyReleasedAction_LR(keyCode);

	}

	// 键值: 1 上, 6 下, 2 左, 5 右, 8 确认
	public ViewEvent keyReleasedAction_LR(int keyCode) {
		// Left and right rotate the ring, with the index wrapping at both ends; up and down go to
		// the focused item, and their results are dropped.
		System.out.println("ImagelistView keyReleasedAction id:" + id + " listView keyReleased Code=" + keyCode);
		currentSub.setFocus(false); // 取消 当前焦点
		// From index 0, left wraps to the last item, and setAnimaToRight makes currentSub the new
		// item before animating.
		if (keyCode == ViewEvent.KEY_LEFT) {
			currentIndex--;
			if (currentIndex < 0) {
				currentIndex = items.size() - 1;
			}
			setAnimaToRight();
			this.animaStart();
		} else if (keyCode == ViewEvent.KEY_RIGHT) {
			currentIndex++;
			currentIndex = currentIndex % items.size();
			setAnimaToLeft();
			this.animaStart();
		} else if (keyCode == ViewEvent.KEY_DOWN) {
			currentSub.keyReleasedAction(keyCode);
		} else if (keyCode == ViewEvent.KEY_UP) {
			currentSub.keyReleasedAction(keyCode);
		}

		// Focus is removed from the old item before the index moves and set on the new one after.
		currentSub.setFocus(true);

		// FIRE returns the focused item's own event; arrows return a list event with the item as
		// source, and other keys return null.
		if (keyCode == ViewEvent.KEY_FIRE) {
			return currentSub.keyReleasedAction(keyCode);
		} else if (keyCode == ViewEvent.KEY_RIGHT || keyCode == ViewEvent.KEY_LEFT) {
			ViewEvent e = new ViewEvent();
			e.setView(this);
			e.setDesc("left|right");
			e.setKeyCode(keyCode);
			e.setSource(currentSub);
			return e;
		} else if (keyCode == ViewEvent.KEY_DOWN || keyCode == ViewEvent.KEY_UP) {
			ViewEvent e = new ViewEvent();
			e.setView(this);
			e.setDesc("up|down");
			e.setKeyCode(keyCode);
			e.setSource(currentSub);
			return e;

		}
		return null;

	}

	public ViewEvent keyReleasedAction_UD(int keyCode) {
		// The same handling as the left-right handler, with the axes swapped: up and down rotate
		// the ring, while left and right go to the focused item.
		System.out.println("ImagelistView keyReleasedAction id:" + id + " listView keyReleased Code=" + keyCode);
		currentSub.setFocus(false); // 取消 当前焦点
		// Up moves back with wrap and animates downward; down moves forward and animates upward.
		if (keyCode == ViewEvent.KEY_UP) {
			currentIndex--;
			if (currentIndex < 0) {
				currentIndex = items.size() - 1;
			}
			setAnimaToDown();
			this.animaStart();
		} else if (keyCode == ViewEvent.KEY_DOWN) {
			currentIndex++;
			currentIndex = currentIndex % items.size();
			setAnimaToUp();
			this.animaStart();
		} else if (keyCode == ViewEvent.KEY_LEFT) {
			currentSub.keyReleasedAction(keyCode);
		} else if (keyCode == ViewEvent.KEY_RIGHT) {
			currentSub.keyReleasedAction(keyCode);
		}

		currentSub.setFocus(true);

		if (keyCode == ViewEvent.KEY_FIRE) {
			return currentSub.keyReleasedAction(keyCode);
		} else if (keyCode == ViewEvent.KEY_RIGHT || keyCode == ViewEvent.KEY_LEFT) {
			ViewEvent e = new ViewEvent();
			e.setView(this);
			e.setDesc("left|right");
			e.setKeyCode(keyCode);
			e.setSource(currentSub);
			return e;
		} else if (keyCode == ViewEvent.KEY_DOWN || keyCode == ViewEvent.KEY_UP) {
			ViewEvent e = new ViewEvent();
			e.setView(this);
			e.setDesc("up|down");
			e.setKeyCode(keyCode);
			e.setSource(currentSub);
			return e;
		}
		return null;
	}

	public ViewEvent pointerReleased(int px, int py) {
		// Hit-tests target rectangles rather than animated positions, and takes the first match in
		// vector order.
		System.out.println("ImageListIVew PointerReleased");
		for (int i = 0; i < items.size(); i++) {
			View v = (View) items.elementAt(i);
			// A hit makes that item current and lays out again without animation.
			if (View.isPointInRect(px, py, v.getX(), v.getY(), v.getWidth(), v.getHeight())) {
				boolean isfocus = false;
				if (getCurrentSub().getId().equals(v.getId())) {
					isfocus = true;
				}

				this.setCurrentSub(v);
				v.setFocus(true);
				currentIndex = i;
				refreshItems();
				ViewEvent e = new ViewEvent();
				e.setView(v);
				e.setSource(v.getData());
				// Tapping the item that was already current is reported as FIRE, so a second tap
				// acts as confirm.
				if (isfocus) {
					e.setKeyCode(ViewEvent.KEY_FIRE); // 再次点击
				}
				return e;
			}
		}
		// A tap outside every item gives an event naming the list with no key or source.
		ViewEvent e = new ViewEvent();
		e.setView(this);
		return e;
	}

}
