/*
 * Loading-indicator Widget driven by repeated update and draw calls. In mode 0 the frames become
 * sprites that bounce between margins; startLoading switches to mode 1, where the first frame is
 * split into square images placed around a rotating circle and the label gets one to three
 * trailing dots. Positions come from a sine table scaled by 1024.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpinnerScreen extends Widget {
	private Image currentImage;
	private int tick;

	private Image[] frames;

	private Sprite[] sprites;
	private int mode = 0;
	private static int frameDelay = 3;
	private int frameIndex = 0;

	private String dots = "";

	private boolean running = true;

	public SpinnerScreen() {
		this.type = 4;
	}

	public final void startLoading(int type) {
		mode = 1;
	}

	public final void setFrames(Image[] frames) {
		this.frames = frames;
	}

	public final boolean isRunning() {
		return running;
	}
	
	public final void setRunning(boolean running) {
	}

	/**
	 * The tick wraps to 0 after 9999. In mode 1 with 4 frames and frameDelay 3, the frame index
	 * becomes 1, 2, 3, 0 on ticks 3, 6, 9, 12, and the dots follow frameIndex % 3.
	 */
	public final void update() {
		tick++;
		if (tick > 9999) {
			tick = 0;
		}
		if (mode == 1 && frames != null) {
			if (tick % frameDelay == 0) {
				frameIndex++;
				if (frameIndex > frames.length - 1) {
					frameIndex = 0;
				}
				// The frame index only picks the dots; the image drawn is always frames[0].
				currentImage = frames[0];
				switch (this.frameIndex % 3) {
					case 0 : {
						dots = ".";
						break;
					}
					case 1 : {
						dots = "..";
						break;
					}
					case 2 : {
						dots = "...";
						break;
					}
				}
			}
		} else if (mode == 0) {
			if (sprites != null) {
				// bounce each sprite between the left and right edges
				for (int i = 0; i < sprites.length; i++) {
					if (sprites[i] != null) {
						sprites[i].x += sprites[i].velocity;
						if (sprites[i].velocity > 0) {
							if (sprites[i].x > left + width - 20) {
								sprites[i].x = left + width - 20;
								sprites[i].velocity = -sprites[i].velocity;
							}
						} else {
							if (sprites[i].x < left + 20) {
								sprites[i].x = left + 20;
								sprites[i].velocity = -sprites[i].velocity;
							}
						}
					}
				}
			} else if (frames != null && frames.length > 0) {
				// Built on the first update after frames are set while sprites is null; each
				// sprite starts further left by the previous image's width, all at the vertical
				// middle.
				sprites = new Sprite[frames.length];

				int x = left + 10;
				int y = top + (height >> 1);

				for (int i = 0; i < frames.length; i++) {
					sprites[i] = new Sprite(this);
					sprites[i].image = frames[i];
					sprites[i].y = y;
					sprites[i].x = x;
					x -= sprites[i].image.getWidth();
				}
			}
		}
	}

	public final void draw(Graphics graphics) {
		if (mode == 0 && sprites != null) {
			for (int i = 0; i < sprites.length; i++) {
				sprites[i].draw(graphics);
			}
		} else if (mode == 1 && currentImage != null && running) {
			drawAnimSprite3(graphics, currentImage, left + 15, top + 15,
					width - 30, height - 30, 0, 0);
		}
		if (label != null) {
			graphics.setFont(font);
			graphics.setColor(color);
			// Centres the label with (width - textWidth) >> 1 on the widget's bottom line; in mode
			// 1 the dots follow 2 pixels after it.
			graphics.drawString(label, left + (width - font.stringWidth(label) >> 1),
					top + this.height - graphics.getFont().getHeight(), 20);
			if (mode == 1) {
				graphics.drawString(dots, left + (width - font.stringWidth(label) >> 1)
						+ font.stringWidth(label) + 2, top + this.height
						- graphics.getFont().getHeight(), 20);
			}
		}
	}

	/**
	 * Static, so all SpinnerScreen instances share the draw counter and rotation.
	 */
	private static int drawCalls = 0;
	private static int frameSize = 0;
	private static int angleStep = 1;
	private static int rotation = 0;
	private static int frameCount = 0;
	private static int circleLeft = 0;
	private static int circleSize = 0;

	// Draws the square frames of a horizontal strip image around a circle.
	private void drawAnimSprite3(Graphics g, Image img, int x, int y, int w,
			int h, int animStartX, int animStartY) {
		drawCalls++;
		if (drawCalls % 2 == 1) {
			// only run every 2nd frame
			rotation++;
		}
		// Frames are squares whose side is the image height, so a 160 by 32 strip gives 5 frames
		// 72 degrees apart.
		frameSize = img.getHeight();
		frameCount = img.getWidth();
		frameCount /= frameSize;
		angleStep = 360 / frameCount;
		circleSize = Math.min(w, h);
		circleSize -= 10;
		circleLeft = x + (w - circleSize) / 2;

		int y2 = y + (h - circleSize) / 2;
		int[][] positions = new int[frameCount][2];
		for (int i = 0; i < positions.length; i++) {

			// Frame i sits at angle (rotation + i) * angleStep on a circle of radius (circleSize -
			// frameSize) / 2, using sin for x and sin(angle + 90) for y, each shifted right by 10
			// to undo the 1024 scale; for a 200 by 200 area and 32-pixel frames the radius is 79
			// and angle 0 lands at the top.
			positions[i][0] = circleLeft + circleSize / 2
					- ((circleSize - frameSize) / 2 * sinDegrees((rotation + i) * angleStep) >> 10) - frameSize
					/ 2;
			positions[i][1] = y2 + circleSize / 2
					- ((circleSize - frameSize) / 2 * sinDegrees((rotation + i) * angleStep + 90) >> 10)
					- frameSize / 2;
		}
		int skip = 0;
		if (0 > positions.length - 1)
			skip = positions.length - 1;
		for (int j = 0; j < positions.length - skip; j++) {
			// draw each image to the screen
			int frameLeft = positions[j][0];
			int frameTop = positions[j][1];
			int w1 = frameSize;
			int h1 = frameSize;
			int offset = frameSize * j;
			int anchor = 20;
			// Clipping to one square and shifting the strip left by frameSize * j shows only frame
			// j.
			g.setClip(frameLeft, frameTop, w1, h1);
			g.drawImage(img, frameLeft - offset, frameTop, anchor);
			g.setClip(0, 0, 240, 320);
		}
	}

	public final void stop() {
		running = false;
	}

	public final void reset() {
		currentImage = null;
		frames = null;
		label = null;

		sprites = null;
	}

	/**
	 * Java's % keeps the sign, so sinDegrees(-30) returns -sinHalfCircle(30).
	 */
	private static int sinDegrees(int i) {
		int i1;
		int i2 = i % 360;
		if (i2 >= 0) {
			i1 = i2;
			return sinHalfCircle(i1);
		} else {
			i1 = -i2;
			return -sinHalfCircle(i1);
		}
	}

	/**
	 * Angles 181 to 359 use sin(x) = -sin(x - 180), so 210 returns -sinQuadrant(30).
	 */
	private static int sinHalfCircle(int i) {
		if (i < 181) {
			return sinQuadrant(i);
		} else {
			return -sinQuadrant(i - 180);
		}
	}

	/**
	 * Angles 91 to 180 mirror into the table through sin(x) = sin(180 - x).
	 */
	private static int sinQuadrant(int i) {
		if (i < 91) {
			return sineTable[i];
		} else {
			return sineTable[180 - i];
		}
	}

	// sine of 0..90 degrees, scaled by 1024
	private static short sineTable[] = { 0, 17, 35, 53, 71, 89, 107, 125, 143,
			160, 178, 196, 213, 231, 248, 266, 283, 300, 317, 334, 351, 368,
			385, 401, 418, 434, 450, 466, 482, 498, 514, 529, 545, 560, 575,
			589, 604, 618, 633, 647, 660, 674, 687, 701, 714, 726, 739, 751,
			763, 775, 787, 798, 809, 820, 831, 841, 851, 861, 871, 880, 889,
			898, 906, 914, 922, 930, 937, 944, 951, 958, 964, 970, 975, 981,
			986, 990, 995, 999, 1003, 1006, 1009, 1012, 1015, 1017, 1019, 1020,
			1022, 1023, 1023, 1024, 1024 };

}
