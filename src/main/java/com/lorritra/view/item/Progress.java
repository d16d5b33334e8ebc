/*
 * Draws an animated busy indicator with an optional centred label underneath, in one of two modes
 * chosen by progtype. Each call to threadAction advances one tick and paint draws the current
 * state. In ball mode the images in progerssImg become sprites that slide back and forth inside
 * the view's width. In circle mode one frame-strip image is drawn as frames arranged around a ring
 * that turns, and a one-to-three dot suffix follows the label. A small fixed-point sine table
 * backs the ring positions.
 */
package com.lorritra.view.item;

import com.lorritra.view.View;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Progress extends View {
	private Image img;
	private int progress=0;
	private Image[] progerssImg;
	/**
	 * Stays null until the first ball-mode tick builds it from progerssImg; clear resets it to
	 * null so that it is rebuilt on a later tick.
	 */
	private CircleSprit[] sprits; // 新加入裝圖片素材
	public static final int PROGERESSTYPE_BALL = 0; // 顯示精靈圖片模式
	public static final int PROGERESSTYPE_CRICLE = 1; // 顯示動畫模式
	private int progtype = PROGERESSTYPE_BALL;
	public Progress() {
		type = TYPE_PRGRESS;
	}
	/** 設置progerss模式 */
	public void setProgType(int type) {
		this.progtype = type;
	}
	/** 讀取progerss模式 **/
	public int getProgType() {
		return progtype;
	}
	public void setProgerssImg(Image[] img) {
		this.progerssImg = img;
	}

	public boolean getActionResult() {
		return running;
	}
	
	private static int ACTINTERVAL = 3;
	int index=0;
	String pointString = "";
	public void setActionResult(boolean result) {
	}
	/**
	 * Tick counter wraps to 0 after 9999 so it never overflows. In circle mode the dots and the
	 * frame index change only on ticks that are multiples of ACTINTERVAL, so every third tick.
	 */
	public void threadAction() {
		progress++;
		if (progress > 9999) {
			progress = 0;
		}
		if (progtype == PROGERESSTYPE_CRICLE && progerssImg != null) {
			if (progress % ACTINTERVAL == 0) {
				index++;
				if (index > progerssImg.length - 1) {
					index = 0;
				}
				// Circle mode always draws the first image as a strip of frames; index only
				// selects how many dots follow the label.
				img = progerssImg[0];
				// Example: index 4 gives 4 % 3 = 1, so the suffix becomes "..".
				int len = index % 3;
				switch (len) {
				case 0:
					pointString = ".";
					break;
				case 1:
					pointString = "..";
					break;
				case 2:
					pointString = "...";
					break;
				}
			}
		} else if (progtype == PROGERESSTYPE_BALL) {
			changeCircle();
		}
	}
	// 改值
	public void changeCircle() {
		if (sprits != null) { // 當素材存在
			for (int i = 0; i < sprits.length; i++) {
				if (sprits[i] != null) {
					sprits[i].x += sprits[i].step;
					if (sprits[i].step > 0) {
						// Bounces between 20 px inside each side: a sprite that passes the edge is
						// clamped back to it and its step is negated.
						if (sprits[i].x > this.x + this.width - 20) {
							sprits[i].x = x + this.width - 20;
							sprits[i].step = sprits[i].step * -1;
						}
					} else {
						if (sprits[i].x < this.x + 20) {
							sprits[i].x = x + 20;
							sprits[i].step = sprits[i].step * -1;
						}
					}
				}
			}
		} else { // 當素材不存在
			if (progerssImg != null && progerssImg.length > 0) {
				// Sprites start at x + 10 and are stacked leftward by each image's width, so they
				// enter the view from the left edge. All sprites are centred vertically on the
				// view.
				sprits = new CircleSprit[progerssImg.length];
				int curPoint = x + 10;
				for (int i = 0; i < progerssImg.length; i++) {
					sprits[i] = new CircleSprit();
					sprits[i].img = progerssImg[i];
					sprits[i].y = y + (this.height >> 1);
					sprits[i].x = curPoint;
					curPoint -= sprits[i].img.getWidth();
				}
			}
		}
	}
	public void paint(Graphics g) {
		if (this.progtype == PROGERESSTYPE_BALL && sprits != null) {
			for (int i = 0; i < sprits.length; i++) {
				// Assumes every slot is filled, which changeCircle guarantees when it builds the
				// array.
				sprits[i].paint(g);
			}
		} else if (this.progtype == PROGERESSTYPE_CRICLE && img != null && running) {
			bltCircle(g, img, x + 15, y + 15, width - 30, height - 30, false, 0);
		}
		if (label != null) {
			g.setFont(font);
			g.setColor(fontColor);
			// Centres the label horizontally, with its top one font height above the view's bottom
			// edge.
			g.drawString(label, x + ((width - font.stringWidth(label)) >> 1), y + height - g.getFont().getHeight(),
					Graphics.TOP | Graphics.LEFT);
			if (this.progtype == PROGERESSTYPE_CRICLE) {
				
				// The dots start 2 px after the label's right edge.
				g.drawString(this.pointString, x + ((width - font.stringWidth(label)) >> 1) + font.stringWidth(label)+2, y + height - g.getFont().getHeight(),
						Graphics.TOP | Graphics.LEFT);
	
			}
		}
	}

	// 繪圖變數
	private boolean running = true;
	int turndownSpeed; // 旋轉馬達
	int circle_count; // 旋轉角度
	/**
	 * Static scratch values shared by all instances; bltCircle recomputes them on every call
	 * before use.
	 */
	static int circle_add;
	static int circle_x;
	static int circle_y;
	static int circle_d;
	static int circle_block_n;
	static int circle_block_x;
	static int circle_block_y;
	static int circle_block_d;

	/**
	 * Holds 91 entries, sin(0..90 degrees) scaled by 1024. For example, entry 30 is 514, about
	 * half of 1024.
	 */
	static short[] lut;
	static {
		// 0~90度的正弦表，以1024(2^10)為倍率
		lut = new short[] { 0, 17, 35, 53, 71, 89, 107, 125, 143, 160, 178, 196, 213, 231, 248, 266, 283, 300, 317, 334,
				351, 368, 385, 401, 418, 434, 450, 466, 482, 498, 514, 529, 545, 560, 575, 589, 604, 618, 633, 647, 660,
				674, 687, 701, 714, 726, 739, 751, 763, 775, 787, 798, 809, 820, 831, 841, 851, 861, 871, 880, 889, 898,
				906, 914, 922, 930, 937, 944, 951, 958, 964, 970, 975, 981, 986, 990, 995, 999, 1003, 1006, 1009, 1012,
				1015, 1017, 1019, 1020, 1022, 1023, 1023, 1024, 1024 };
	}
	public void stop() {
		running = false;
	}
	
//class sprite
	public class CircleSprit {
		// 圖片變數
		Image img;
		int x = -99;
		int y = -99;
		int step = 5;
		public void paint(Graphics g) {
			g.drawImage(img, x, y, Graphics.VCENTER | Graphics.HCENTER);
		}
	}

	// 清除記憶體
	public void clear() {
		img = null;
		progerssImg = null;
		label = null;
		sprits = null;
	}

	/**
	 * Treats img as a horizontal strip of square frames whose side is the image height. Example: a
	 * 120x20 strip gives 6 frames spaced 360/6 = 60 degrees apart on a ring of diameter min(cw,ch)
	 * - 10. Frame i is placed at angle (circle_count + i) * 60 at radius (d - 20) / 2, with the
	 * fixed-point product shifted right by 10. Its top-left is then offset by half a frame so the
	 * frame is centred on that point.
	 */
	void bltCircle(Graphics g, Image img, int cx, int cy, int cw, int ch, boolean reverse_order, int block_number) {
		// Each Progress advances its own rotation.
		turndownSpeed++;
		// The angle advances on odd calls only, so the ring turns one step every two paints.
		if (turndownSpeed % 2 == 1) { // 要半速
			circle_count++;
		}
		circle_block_d = img.getHeight(); // 動畫圖片高度
		circle_block_n = img.getWidth() / circle_block_d; // 動畫圖片張數
		circle_add = 360 / circle_block_n; // 每張之間的角度
		circle_d = Math.min(cw, ch) - 10; // min(width,height)
		circle_x = cx + (cw - circle_d) / 2;
		circle_y = cy + (ch - circle_d) / 2;
		int i;
		int xy[][] = new int[circle_block_n][2];
		for (i = 0; i < xy.length; i++) {
			xy[i][0] = circle_x + circle_d / 2 - ((circle_d - circle_block_d) / 2 * Progress.sin((circle_count + i) * circle_add) >> 10) - circle_block_d / 2;
			xy[i][1] = circle_y + circle_d / 2 - ((circle_d - circle_block_d) / 2 * Progress.cos((circle_count + i) * circle_add) >> 10) - circle_block_d / 2;
		}
		if (reverse_order) {
			for (i = 0; i < xy.length / 2; i++) {
				int temp_x;
				int temp_y;
				temp_x = xy[i][0];
				temp_y = xy[i][1];
				xy[i][0] = xy[(xy.length - 1 - i)][0];
				xy[i][1] = xy[(xy.length - 1 - i)][1];
				xy[(xy.length - 1 - i)][0] = temp_x;
				xy[(xy.length - 1 - i)][1] = temp_y;
			}
		}
		// The clamp keeps at least one frame drawn, because frames are drawn from index 0 up to
		// length - block_number - 1.
		if (block_number > xy.length - 1)
			block_number = xy.length - 1;
		for (i = 0; i < xy.length - block_number; i++)
			bltImage(g, img, xy[i][0], xy[i][1], circle_block_d, circle_block_d, circle_block_d * i, 0, Graphics.LEFT | Graphics.TOP);
	}
	/**
	 * Restricts the clip to the w x h cell and shifts the whole image left by offsetx, so only one
	 * frame of the strip shows in the cell. The caller's clip is then restored.
	 */
	static void bltImage(Graphics g, Image img, int x, int y, int w, int h, int offsetx, int offsety,int anchor) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		g.setClip(x, y, w, h); // 設定clip的範圍裡面才會畫
		g.drawImage(img, x - offsetx, y - offsety, anchor);
		g.setClip(clipX, clipY, clipW, clipH); // 還原clip
	}

	/**
	 * Java's % keeps the sign, so negative angles are mirrored through -sin360(-i). Example:
	 * sin(-30) = -lut[30] = -514.
	 */
	public static int sin(int i) {
		i %= 360;
		if (i >= 0)
			return sin360(i);
		else
			return -sin360(-i);
	}
	public static int cos(int i) { // 正弦偏移90度=餘弦
		return sin(i + 90);
	}
	/**
	 * Example: sin360(210) = -sin180(30) = -514.
	 */
	private static int sin360(int i) {
		if (i < 180 + 1)
			return sin180(i);
		else
			return -sin180(i - 180); // 180偏移180度=360的關係
	}
	/**
	 * Folds 91..180 onto 90..0, for example sin180(150) = lut[30].
	 */
	private static int sin180(int i) {
		if (i < 90 + 1)
			return sin90(i);
		else
			return sin90(180 - i); // 90偏移180度=180的關係，180是x軸線
	}
	private static int sin90(int i) {
		return lut[i];
	}
}
