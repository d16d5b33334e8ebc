/*
 * Widget that sizes itself as a 184×130 box centred on the screen and loads the cached "mask"
 * image, but paints by tiling that image over the whole screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MaskBackground extends Widget {
	Image maskImage;

	public MaskBackground() {
		name = "maskBg";
		width = 184;
		height = 130;
		// Shifting right by one halves the spare space; a 240-wide screen gives (240 - 184) >> 1 =
		// 28.
		x = (ResourceCache.screenWidth - width) >> 1;
		y = (ResourceCache.screenHeight - height) >> 1;
		maskImage = (Image) ResourceCache.images.get("mask");
	}

	public void paint(Graphics g) {
		if (!isVisible()) {
			return;
		}
		// 用遮罩图平铺整个屏幕
		int x = 0, y = 0;
		while (y <= ResourceCache.screenHeight) {
			while (x <= ResourceCache.screenWidth) {
				g.drawImage(maskImage, x, y, Graphics.TOP | Graphics.LEFT);
				x += maskImage.getWidth();
			}
			x = 0;
			y += maskImage.getHeight();
		}
	}
}
