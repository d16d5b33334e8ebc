/*
 * Shows one picture in a list, with three reduced copies that the owning list swaps in by distance
 * from the focus through setImageSize. The picture's size sets the item's reported width and
 * height. When focused it also draws its label, its description and its child views. An animation
 * task calls threadAction repeatedly to step currentX/currentY 10 pixels at a time toward the
 * target x/y, and paint draws at that moving position while moveDirect is set. ImageAction
 * receives a loaded image, rebuilds the copies, saves it through UserInfo and passes it on to
 * attached FormViews.
 */
package com.lorritra.view.item;

import com.lorritra.view.View;
import com.lorritra.view.until.Until;
import com.lorritra.view.until.ViewEvent;
import com.image.ImageHandleImpl;
import com.image.ImageHolder;
import com.model.UserInfo;
import com.zalroren.Res;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * 在此类中需要考虑移动效果,图展放效果实现
 */
public class ImageItem extends View implements ImageHandleImpl {

	/**
	 * The image that is drawn and measured; it is always one of img or the three reduced copies,
	 * chosen by setImageSize.
	 */
	private Image currentImg;
	private Image smallImg2_3;
	private Image smallImg1_2;
	private Image smallImg1_3;

	/**
	 * Last requested size level, kept so ImageAction can show a newly loaded image at the same
	 * size.
	 */
	private int level = 0;
	// 是否显示描述当布局为横向排列的时候，我这个东西不显示，
	// 但如果竖项排列的时候，我就显示这个东东。
	public boolean showDescribe = true;
	private String describe = "";

	public ImageItem() {
		type = TYPE_IMAGEITEM;
	}

	// 设置是否显示描述文件。当出现在横向排列的列表时，不显示，而出现在竖向排列的列表就显示这个文件
	public void setShowDesCribe(boolean show) {
		showDescribe = show;
	}

	/**
	 * Reduced copies come from Res.imageTable under name+"2" and name+"3" when present, otherwise
	 * from Until.scaleImage with pairs 2,3 and 1,2; the third copy is always built with 2,5.
	 * currentImg returns to the full image whatever the level was.
	 */
	public void setImg(String name) {
		super.setImg(name);
		currentImg = img;
		String key2 = name + "2";
		if (Res.imageTable.containsKey(key2)) {
			smallImg2_3 = (Image) Res.imageTable.get(key2);
		} else {
			smallImg2_3 = Until.scaleImage(this.img, 2, 3);
		}
		String key3 = name + "3";
		if (Res.imageTable.containsKey(key3)) {
			smallImg1_2 = (Image) Res.imageTable.get(key3);
		} else {
			smallImg1_2 = Until.scaleImage(this.img, 1, 2);
		}
		smallImg1_3 = Until.scaleImage(this.img, 2, 5);
	}

	/**
	 * Only the full image changes here; the three reduced copies stay as they were, so a later
	 * setImageSize(1..3) still shows the old ones.
	 */
	public void setImg(Image img) {
		this.img = img;
		currentImg = img;
	}

	public void setDeskCribe(String discri) {
		describe = discri;
	}

	public String getDeskCribe() {
		return describe;
	}

	/**
	 * While moveDirect is nonzero the item draws at its animated currentX/currentY instead of its
	 * target x/y.
	 */
	public void paint(Graphics g) {
		if (!isVisible()) {
			return;
		}
		int dx = x;
		int dy = y;
		if (moveDirect > 0) {
			dx = currentX;
			dy = currentY;
		}
		if (currentImg != null) {
			g.drawImage(currentImg, dx, dy, Graphics.TOP | Graphics.LEFT);
		}

		g.setColor(fontColor);
		g.setFont(font);

		// (height - fontHeight) >> 1 centres one text line: height 40, font 16 puts the label at
		// dy+12; when focused (40-32)>>1 = 4 puts the label at dy+4 and the description at dy+20,
		// centring both lines.
		int tmpY = dy + (height - g.getFont().getHeight() >> 1);
		if (label != null) {
			if (focus) {
				tmpY = dy + (height - g.getFont().getHeight() - g.getFont().getHeight() >> 1);
			}
			g.drawString(label, dx + 3, tmpY, Graphics.TOP | Graphics.LEFT);
		}
		if (focus) {
			if (describe != null && showDescribe) {
				g.drawString(describe, dx + 5, tmpY + g.getFont().getHeight(), Graphics.TOP | Graphics.LEFT);
			}
			// Child views are painted only while this item has focus.
			for (int i = 0; i < items.size(); i++) {
				View view = (View) items.elementAt(i);
				view.paint(g);
			}
		}
	}

	/**
	 * Width and height follow the current image, so a caller must set the size level before
	 * measuring.
	 */
	public int getWidth() {
		if (currentImg != null) {
			return currentImg.getWidth();
		}
		return super.getWidth();
	}

	public int getHeight() {
		if (currentImg != null) {
			return currentImg.getHeight();
		}
		return super.getHeight();
	}

	/**
	 * 0 is full size, 1 and 2 the first two copies, and any other value, including negatives and 3
	 * or more, the 2,5 copy.
	 */
	public void setImageSize(int level) {
		this.level = level;
		if (level == 0) {
			currentImg = this.img;
		} else if (level == 1) {
			currentImg = smallImg2_3;
		} else if (level == 2) {
			currentImg = smallImg1_2;
		} else {
			currentImg = smallImg1_3;
		}

	}

	public int getImageSize() {
		return level;
	}

	/**
	 * 按键派发
	 */
	public ViewEvent keyReleasedAction(int keyCode) {
		// FIRE yields an event carrying data when there is data; otherwise it goes to the current
		// child, or gives null with no children.
		if (keyCode == ViewEvent.KEY_FIRE) { // 确认键
			if (data != null) {
				ViewEvent e = new ViewEvent();
				e.setView(this);
				e.setKeyCode(keyCode);
				e.setSource(data);
				return e;
			} else {
				if (items.size() > 0) {
					currentSub = getCurrentSub();
					return currentSub.keyReleasedAction(keyCode);
				}
				return null;
			}
		} else {
			// Other keys reach every child, and their results are dropped.
			for (int i = 0; i < items.size(); i++) {
				View view = (View) items.elementAt(i);
				view.keyReleasedAction(keyCode);
			}
			return null;
		}
	}

	/**
	 * Nonzero only between a threadAction step and setActionResult; paint reads it to choose the
	 * drawing position.
	 */
	private int moveDirect = 0;
	private final static int MOVE_LEFT = 1;
	private final static int MOVE_RIGHT = 2;
	private final static int MOVE_UP = 3;
	private final static int MOVE_DOWN = 4;
	public static final int moveStep = 10;
	public int sanxingSelectedIndex;

	/**
	 * Reports true while the animated position has not yet reached the target.
	 */
	public boolean getActionResult() {

		if (currentX == x && currentY == y) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Clears the direction so paint goes back to the target position; the argument is not read.
	 */
	public void setActionResult(boolean result) {
		moveDirect = 0;
	}

	/**
	 * Vertical movement overrides horizontal in moveDirect. Each axis moves 10 pixels per call and
	 * snaps once within 10: target x 100 from currentX 73 goes 83, 93, then 100.
	 */
	public void threadAction() {

		if (x > currentX) {
			moveDirect = MOVE_RIGHT;
		} else if (x < currentX) {
			moveDirect = MOVE_LEFT;
		}
		if (y > currentY) {
			moveDirect = MOVE_DOWN;
		} else if (y < currentY) {
			moveDirect = MOVE_UP;
		}

		// 移动的步长
		if (Math.abs(x - currentX) < moveStep) {
			currentX = x;
		} else {
			if (currentX < x) {
				currentX += moveStep;
			} else if (currentX > x) {
				currentX -= moveStep;
			}
		}
		if (Math.abs(y - currentY) < moveStep) {
			currentY = y;
		} else {
			if (currentY < y) {
				currentY += moveStep;
			} else if (currentY > y) {
				currentY -= moveStep;
			}
		}
	}

	public void setDefaultImg(byte nodeType) {
		setImg("unicom");
	}

	/**
	 * Images narrower than 24 pixels are scaled with 4,2, and those narrower than 30 with 3,2. The
	 * three copies are then rebuilt from the result, and the stored level is reapplied so the new
	 * picture shows at its current size.
	 */
	public void ImageAction(ImageHolder holder, Image img) {
		if (img.getWidth() < 24) {
			img = Until.scaleImage(img, 4, 2);
		} else if (img.getWidth() < 30) {
			img = Until.scaleImage(img, 3, 2);
		}
		this.img = img;
		this.smallImg2_3 = Until.scaleImage(this.img, 2, 3);
		this.smallImg1_2 = Until.scaleImage(this.img, 1, 2);
		this.smallImg1_3 = Until.scaleImage(this.img, 2, 5);
		setImageSize(level);
		UserInfo.saveRMSImages(new ImageHolder[] { holder });
		// Only attached views whose sanxingSelectedIndex matches this item's receive the image.
		if (attachImageView != null) {
			for (int i = 0; i < attachImageView.size(); i++) {
				FormView fv = (FormView) attachImageView.elementAt(i);
				if (fv.sanxingSelectedIndex == this.sanxingSelectedIndex) {
					fv.setImg(img);
				}
			}
		}
	}

	public void ImageLoadError(String id, String desc) {
		// 可能不作任何处理吧，毕竟默认已经是一张图了。

	}

	public Vector attachImageView;

	/**
	 * The vector is created on first attach and dropped whole by removeAllAttachImageView.
	 */
	public void addAttachImageView(FormView v) {
		if (attachImageView == null) {
			attachImageView = new Vector();
		}
		attachImageView.addElement(v);
	}

	public void removeAllAttachImageView() {
		attachImageView = null;
	}

}
