/*
 * Draws page numbers between a previous arrow on the left edge and a next arrow on the right edge
 * for an attached ListView, which shrinks its own height by this view's height. The view does not
 * change pages itself. keyReleasedAction turns left or right into a "pageNuber" event, with the
 * list as source, only when another page exists in that direction; the handler is expected to call
 * setCurrentPage. The ListView hit-tests the arrows through pointerLeftArrow and pointerRigtArrow
 * and passes them on as key releases.
 */
package com.lorritra.view.item;

import com.lorritra.view.View;
import com.lorritra.view.until.ViewEvent;
import com.zalroren.Res;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PageNumView extends View {
	/** 当前的页索引 */
	private int currentPage = 1;
	/** 总共页数 */
	private int totalPage = 2;
	/** 向前箭头的图片 */
	private Image prePageImg;
	/** 向后箭头的图片 */
	private Image nextPageImg;
	/** 所依附的list */
	private ListView list;

	/** 当依附在list中页面上下的姿态时，排列方式 从左到右 */
	private byte pageMode = PAGENUMBERMODE__LEFT_RIGHT;

	private static final byte PAGENUMBERMODE__LEFT_RIGHT = 0; // 依附在list中排页面左右的时候排列.
	private static final byte PAGENUMBERMODE_UP_DOWN = 1; // 依附在list中排页面上下的排列.

	/**
	 * DISTANCE is the gap drawn after each page number, and startDrawX is the gap after the
	 * previous arrow.
	 */
	private static final int DISTANCE = 8; // 现实的页间距
	private static final int startDrawX = 5;

	/**
	 * The width is copied from the list, and pageMode is chosen from the list's mode, only at
	 * construction. Later changes to the list do not update them.
	 */
	public PageNumView(ListView list) {
		type = TYPE_PAGENUMBER;
		this.list = list;
		// 页面信息器的宽度和 所依附的list一样
		this.width = list.getWidth();
		this.height = 16;
		if (list.listMode == ListView.LISTMODE_LEFT_RIGHT) {
			this.pageMode = PAGENUMBERMODE_UP_DOWN;
		} else {
			this.pageMode = PAGENUMBERMODE__LEFT_RIGHT;
		}

		Image img1 = (Image) Res.imageTable.get("prepage");
		Image img2 = (Image) Res.imageTable.get("nextpage");
		setPageImg(img1, img2);
	}

	/*
	 * 设置页码器背景箭头的PageImage
	 */
	public void setPageImg(Image prePage, Image nextPage) {
		this.prePageImg = prePage;
		this.nextPageImg = nextPage;
		if (prePageImg != null && nextPageImg != null) {
			return;
		}
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
		System.out.println("设置当前页为:" + currentPage);
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public void paint(Graphics g) {
		g.setColor(color);
		g.fillRect(x, y, width, height);
		g.setFont(font);
		if (img != null) {
			g.drawImage(img, x, y, 20);
		}
		if (pageMode == PAGENUMBERMODE__LEFT_RIGHT) {
			paint_LR(g);
		} else {
			paint_LR(g);
		}
	}

	/**
	 * The hit box sits at the view's top-left corner and is sized to the previous arrow image, or
	 * 10x10 when there is none.
	 */
	public boolean pointerLeftArrow(int x, int y) {
		int w = 10;
		int h = 10;
		if (prePageImg != null) {
			w = prePageImg.getWidth();
			h = prePageImg.getHeight();
		}
		return View.isPointInRect(x, y, this.x, this.y, w, h);
	}

	/**
	 * The hit box is the same as for the left arrow, but aligned to the right edge.
	 */
	public boolean pointerRigtArrow(int x, int y) {
		int w = 10;
		int h = 10;
		if (nextPageImg != null) {
			w = nextPageImg.getWidth();
			h = nextPageImg.getHeight();
		}
		return View.isPointInRect(x, y, this.x + width - w, this.y, w, h);
	}

	public void paint_UD(Graphics g) {

	}

	/**
	 * 页码显示器画法 ←1234567→ 说明: 第一步画两边的箭头,方法是:两边向中画. 第二步画中间的页码,方法是:由startdraw开始,每格8个像素画.
	 * 
	 * @param g
	 */
	public void paint_LR(Graphics g) {

		if (prePageImg != null) {// 画前箭头
			g.drawImage(prePageImg, this.x, this.y
					+ (this.height - prePageImg.getHeight()) / 2,
					20);
		}
		if (nextPageImg != null) {
			g.drawImage(nextPageImg, this.x + this.width
					- nextPageImg.getWidth(), this.y
					+ (this.height - nextPageImg.getHeight()) / 2,
					20);
		}
		int preW = prePageImg != null ? prePageImg.getWidth() : 0;
		int nextW = nextPageImg != null ? nextPageImg.getWidth() : 0;
		int dx = this.x + preW + startDrawX;
		// Because >> binds looser than -, this centres the text vertically; with height 16 and a
		// 12-pixel font the text starts 2 pixels down.
		int dy = this.y + (this.height - g.getFont().getHeight() >> 1);
		String str = "1";

		// Numbers start from currentPage, not from 1, and the current page is drawn in red
		// (0xff0000).
		for (int i = currentPage; i <= totalPage; i++) {
			if (i == currentPage) {
				g.setColor(0xff0000);
			} else {
				g.setColor(fontColor);
			}
			str = i + "";
			// A number is drawn only if it starts before the next arrow minus DISTANCE. For
			// example, with x 0, width 176 and 10-pixel arrows, numbers start at 15 and must start
			// by 158; the width of the last number is not checked.
			if (dx > this.x + this.width - nextW - DISTANCE) {
				break;
			}
			g.drawString(str, dx, dy, 20);
			dx += g.getFont().stringWidth(str);
			dx += DISTANCE;
		}
	}

	public ViewEvent keyPressedAction(int keyCode) {
		return null;// do nothing
	}

	public ViewEvent keyReleasedAction(int keyCode) {
		// When attached to a left-right list, every key returns null.
		if (pageMode == PAGENUMBERMODE_UP_DOWN) { // 不在list的上下排列中排列.
			return null;
		}
		ViewEvent e = new ViewEvent();
		e.setView(this);
		e.setKeyCode(keyCode);
		e.setDesc("pageNuber");
		e.setSource(list);
		// Left on page 1 and right on the last page return null, as does any other key.
		if (keyCode == ViewEvent.KEY_LEFT) {
			if (currentPage > 1) {
				return e;
			}

		} else if (keyCode == ViewEvent.KEY_RIGHT) {
			if (currentPage < totalPage) {
				return e;
			}

		}
		return null;
	}
}
