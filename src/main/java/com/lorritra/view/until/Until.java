/*
 * Builds transformed copies of MIDP images: quarter-turn rotations through Sprite transforms,
 * interleaved rotation sets of two images, a copy with one alpha for every pixel, and
 * nearest-neighbour rescaling. getRotations feeds RollImage, and scaleImage computes a target size
 * that transImage then fills by sampling source pixels. No state is kept between calls.
 */
package com.lorritra.view.until;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 图片缩放与旋转工具
 */
public final class Until {
	//矩阵旋转
	private static Image rotate(Image image, int key) {
		// Returns null unless key is exactly 90, 180 or 270; -999 marks that no transform was
		// picked.
		Image result = null;
		int transform = -999;
		if (key == 90) {
			transform = Sprite.TRANS_ROT90;
		} else if (key == 180) {
			transform = Sprite.TRANS_ROT180;
		} else if (key == 270) {
			transform = Sprite.TRANS_ROT270;
		}
		if (transform != -999) {
			result = Image.createImage(image, 0, 0, image.getWidth(), image.getHeight(), transform);
		}
		return result;
	}

	//批量旋转
	public static Image[] getRotations(Image input) {
		Image[] images = new Image[4];
		// Index 0 is the input itself, not a rotated copy; indexes 1 to 3 are never null because
		// only the three supported angles are passed.
		images[0] = input;
		images[1] = rotate(input, 90);
		images[2] = rotate(input, 180);
		images[3] = rotate(input, 270);
		return images;
	}

	/**
	 * The rotations of both images, taken in turn: index 2*i is first and 2*i+1 is second, each
	 * rotated by i*90 degrees.
	 */
	public static Image[] RollImage(Image first, Image second) {
		Image[] firsts = getRotations(first);
		Image[] seconds = getRotations(second);
		Image[] images = new Image[8];
		for (int i = 0; i < 4; i++) {
			images[2 * i] = firsts[i];
			images[2 * i + 1] = seconds[i];
		}
		return images;
	}

	/**
	 * A copy whose every pixel has the given alpha (0 to 255) in place of its own.
	 */
	public static Image createAlphaImage(Image image, int alpha) {
		int[] rgb = new int[image.getWidth() * image.getHeight()];
		image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		for (int i = 0; i < rgb.length; i++) {
			rgb[i] = (rgb[i] & 0xffffff) | (alpha << 24);
		}
		return Image.createRGBImage(rgb, image.getWidth(), image.getHeight(), true);
	}

	// 按比例缩放
	public static Image scaleImage(Image image, int multiple, int deno) {
		// Integer math multiplies before dividing, so a 40-pixel width with multiple 3 and deno 2
		// gives 120 / 2 = 60, and any fraction is truncated.
		int width = multiple * image.getWidth() / deno;
		int height = multiple * image.getHeight() / deno;
		return transImage(image, width, height);
	}

	public static Image transImage(Image sourceImage, int newWidth, int newHeight) {
		int width = sourceImage.getWidth();
		int height = sourceImage.getHeight();
		int dest[] = new int[newWidth * newHeight];
		// 获取原图的像素
		int source[] = new int[sourceImage.getWidth() * sourceImage.getHeight()];
		sourceImage.getRGB(source, 0, sourceImage.getWidth(), 0, 0, sourceImage.getWidth(), sourceImage.getHeight());
		int col = 0;
		for (int y = 0; y < newHeight; y++) {
			for (int x = 0; x < newWidth; x++) {
				// 同比例调整高度和宽度
				col = source[x * width / newWidth + (y * height / newHeight) * width];
				dest[x + y * newWidth] = col;
			}
		}
		return Image.createRGBImage(dest, newWidth, newHeight, true);
	}
}
