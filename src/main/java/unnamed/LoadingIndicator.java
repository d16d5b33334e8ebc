/*
 * Animates a loading indicator in one of two modes, driven by reset() once per tick and drawn by
 * paint(). In mode 0, the default, reset() lazily builds one sprite per frame image and slides
 * each sprite left and right between the widget's edges. startLoading switches to mode 1. There
 * paint() cuts the current image into square cells and places them on a circle that turns one step
 * every second paint, and the caption gets a cycling row of dots. refresh() drops all images and
 * text, so setFrames must be called again before anything is drawn.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Loading animation: bouncing images or a rotating ring of frames, with a caption.
 */
public final class LoadingIndicator extends Widget {
	/**
	 * In mode 1 this is the strip that paint() slices into square cells whose side equals the
	 * strip's height.
	 */
	private Image currentImage;
	/**
	 * Tick counter advanced by reset(); it wraps to 0 past 9999, which keeps the modulus tests
	 * bounded.
	 */
	private int tick = 0;
	private Image[] frames;
	/**
	 * Mode-0 sprites, one per frame image, built by the first reset() that finds frames set.
	 */
	private ImageHolder[] particles;
	/**
	 * 0 draws bouncing sprites and 1 draws the rotating ring; only startLoading changes it, and
	 * only to 1.
	 */
	private int mode = 0;
	/**
	 * In mode 1 the frame index and dots advance on every third tick.
	 */
	private static int frameDelay = 3;
	private int frameIndex = 0;
	private String dots = "";
	private int textHeight = 0;
	/**
	 * Cleared by stop(); it only suppresses the mode-1 ring, not the caption or the mode-0
	 * sprites.
	 */
	private boolean running = true;
	/**
	 * The ring turns one step each time this paint counter reaches an odd value.
	 */
	private int rotationTicks;
	private int rotationOffset;
	/**
	 * These ring metrics are recomputed on every mode-1 paint and are shared by all instances.
	 */
	private static int angleStep;
	private static int centerX;
	private static int centerY;
	private static int radius;
	private static int count;
	private static int imageSize;
	private static short[] sineTable;
	public LoadingIndicator() {
		this.kind = 4;
	}
	
	/**
	 * The argument is ignored; any call selects ring mode.
	 */
	public final void startLoading(int type) {
		this.mode = 1;
	}
	
	public final void setFrames(Image[] frames) {
		this.frames = frames;
	}
	
	public final boolean isOn() {
		return this.running;
	}
	
	/**
	 * Has no effect; isOn() reflects only stop().
	 */
	public final void setOn(boolean on) {
	}
	
	public final void reset() {
		++this.tick;
		if (this.tick > 9999) {
			this.tick = 0;
		}
		
		if (this.mode == 1 && this.frames != null) {
			// With frameDelay 3, ticks 3, 6, 9 advance frameIndex, and the dots cycle ".", "..",
			// "..." from frameIndex modulo 3, so index 3 shows "." again.
			if (this.tick % frameDelay == 0) {
				++this.frameIndex;
				if (this.frameIndex > this.frames.length - 1) {
					this.frameIndex = 0;
				}
				
				// The ring always takes its cells from the first frame; frameIndex only drives the
				// dots.
				this.currentImage = this.frames[0];
				int dotCount = this.frameIndex % 3;
				switch(dotCount) {
				case 0:
					this.dots = ".";
					break;
				case 1:
					this.dots = "..";
					break;
				case 2:
					this.dots = "...";
				}
			}
		} else if (this.mode == 0) {
			LoadingIndicator self = this;
			if (this.particles != null) {
				for (int i = 0; i < self.particles.length; ++i) {
					if (self.particles[i] != null) {
						// Each sprite moves by its step, is clamped at 20 pixels inside either
						// edge and reverses there. Example with x 0, width 100 and step 4: offsetX
						// 78 becomes 82, is clamped to 80 and the step becomes -4.
						self.particles[i].offsetX += self.particles[i].step;
						if (self.particles[i].step > 0) {
							if (self.particles[i].offsetX > self.x + self.width - 20) {
								self.particles[i].offsetX = self.x + self.width - 20;
								self.particles[i].step = -self.particles[i].step;
							}
						} else if (self.particles[i].offsetX < self.x + 20) {
							self.particles[i].offsetX = self.x + 20;
							self.particles[i].step = -self.particles[i].step;
						}
					}
				}
			} else if (self.frames != null && self.frames.length > 0) {
				// Sprites start in a row ending at x+10, each placed left of the previous by that
				// sprite's width, and all are vertically centred. They begin moving on the
				// following reset().
				self.particles = new ImageHolder[self.frames.length];
				int currentX = self.x + 10;
				
				for (int i = 0; i < self.frames.length; ++i) {
					self.particles[i] = new ImageHolder(self);
					self.particles[i].image = self.frames[i];
					self.particles[i].offsetY = self.y + (self.height >> 1);
					self.particles[i].offsetX = currentX;
					currentX -= self.particles[i].image.getWidth();
				}
			}
		}
	}
	
	public final void paint(Graphics g) {
		if (this.mode == 0 && this.particles != null) {
			for (int i = 0; i < this.particles.length; ++i) {
				ImageHolder particle = this.particles[i];
				Graphics screen = g;
				ImageHolder sprite = particle;
				screen.drawImage(sprite.image, sprite.offsetX, sprite.offsetY, Graphics.HCENTER | Graphics.VCENTER);
			}
		} else if (this.mode == 1 && this.currentImage != null && this.running) {
			Image img = this.currentImage;
			int dx = this.x + 15;
			int dy = this.y + 15;
			int dw = this.width - 30;
			int dh = this.height - 30;
			int sy = 0;
			int sh = dh;
			int sw = dw;
			int dst_y = dy;
			int dst_x = dx;
			Image frame = img;
			Graphics target = g;
			int step = 2;
			// rotationOffset grows on paints 1, 3, 5 and so on, which halves the spin rate.
			if (++rotationTicks % step == 1) {
				++rotationOffset;
			}
			
			// A 96×12 strip gives 8 cells 45 degrees apart. radius is the side of a square centred
			// in the inner area, so dw 70 and dh 50 give radius 40 with the square's left edge at
			// dx+15.
			imageSize = frame.getHeight();
			count = frame.getWidth() / imageSize;
			angleStep = 360 / count;
			radius = Math.min(dw, dh) - 10;
			centerX = dx + (dw - radius) / 2;
			centerY = dy + (dh - radius) / 2;
			int[][] positions = new int[count][2];
			
			for (int i = 0; i < positions.length; ++i) {
				// Each cell orbits the square's centre at distance (radius-imageSize)/2. The table
				// value is shifted right 10 bits, the y angle is shifted by 90 degrees, and half a
				// cell is subtracted to get the top-left corner. Adding rotationOffset to i moves
				// every cell by one angleStep per step.
				positions[i][0] = centerX + radius / 2 - ((radius - imageSize) / 2 * sinDegrees((rotationOffset + i) * angleStep) >> 10) - imageSize / 2;
				positions[i][1] = centerY + radius / 2 - ((radius - imageSize) / 2 * sinDegrees((rotationOffset + i) * angleStep + 90) >> 10) - imageSize / 2;
			}
			
			// minIndex stays 0 whenever there is at least one cell, so the loop draws every cell.
			int minIndex = 0;
			if (0 > positions.length - 1) {
				minIndex = positions.length - 1;
			}
			
			int clipX = target.getClipX();
			int clipY = target.getClipY();
			int clipW = target.getClipWidth();
			int clipH = target.getClipHeight();
			for (int i = 0; i < positions.length - minIndex; ++i) {
				int px = positions[i][0];
				int py = positions[i][1];
				int width = imageSize;
				int height = imageSize;
				int sx2 = imageSize * i;
				int sy2 = 0;
				int anchor = 20;
				int x = px;
				int y = py;
				int w = width;
				int h = height;
				Image src = frame;
				Graphics dst = target;
				// Clipping to one cell and drawing the whole strip shifted left by i cells shows
				// only cell i at its ring position.
				target.setClip(x, y, w, h);
				dst.drawImage(src, x - sx2, y - sy2, anchor);
				// The clip is restored to the previous clip.
				dst.setClip(clipX, clipY, clipW, clipH);
			}
		}
		
		// The font height is measured once on first paint and cached for positioning the caption.
		if (this.textHeight == 0) {
			this.textHeight = this.font.getHeight();
		}
		
		if (this.text != null) {
			g.setFont(this.font);
			g.setColor(this.foreColor);
			// The caption is centred horizontally and sits on the bottom text row of the widget.
			g.drawChars(this.text, 0, this.text.length, this.x + (this.width - this.textWidth >> 1), this.y + this.height - this.textHeight, 20);
			if (this.mode == 1) {
				// In mode 1 the dots follow the caption 2 pixels to its right, on the same row.
				g.drawString(this.dots, this.x + (this.width - this.textWidth >> 1) + this.textWidth + 2, this.y + this.height - this.textHeight, 20);
			}
		}
	}
	
	public final void stop() {
		this.running = false;
	}
	
	public final void refresh() {
		this.currentImage = null;
		this.frames = null;
		this.text = null;
		this.particles = null;
	}
	
	/**
	 * Angles are reduced modulo 360, and negative angles use sin(-a) = -sin(a); for example -30
	 * returns -sinHalfPeriod(30).
	 */
	private static int sinDegrees(int angle) {
		angle %= 360;
		return angle >= 0 ? sinHalfPeriod(angle) : -sinHalfPeriod(-angle);
	}
	
	/**
	 * Angles 181 to 359 reuse the value at angle-180 with its sign flipped; 210 gives -table[30].
	 */
	private static int sinHalfPeriod(int angle) {
		return angle < 181 ? sinQuarter(angle) : -sinQuarter(angle - 180);
	}
	
	/**
	 * Angles 91 to 180 mirror to 180-angle, so 135 reads table[45].
	 */
	private static int sinQuarter(int angle) {
		return angle < 91 ? sineTable[angle] : sineTable[180 - angle];
	}

	static {
		// One entry per whole degree from 0 to 90; entry 0 keeps its default value of 0.
		short[] table = new short[91];
		table[1] = 17;
		table[2] = 35;
		table[3] = 53;
		table[4] = 71;
		table[5] = 89;
		table[6] = 107;
		table[7] = 125;
		table[8] = 143;
		table[9] = 160;
		table[10] = 178;
		table[11] = 196;
		table[12] = 213;
		table[13] = 231;
		table[14] = 248;
		table[15] = 266;
		table[16] = 283;
		table[17] = 300;
		table[18] = 317;
		table[19] = 334;
		table[20] = 351;
		table[21] = 368;
		table[22] = 385;
		table[23] = 401;
		table[24] = 418;
		table[25] = 434;
		table[26] = 450;
		table[27] = 466;
		table[28] = 482;
		table[29] = 498;
		table[30] = 514;
		table[31] = 529;
		table[32] = 545;
		table[33] = 560;
		table[34] = 575;
		table[35] = 589;
		table[36] = 604;
		table[37] = 618;
		table[38] = 633;
		table[39] = 647;
		table[40] = 660;
		table[41] = 674;
		table[42] = 687;
		table[43] = 701;
		table[44] = 714;
		table[45] = 726;
		table[46] = 739;
		table[47] = 751;
		table[48] = 763;
		table[49] = 775;
		table[50] = 787;
		table[51] = 798;
		table[52] = 809;
		table[53] = 820;
		table[54] = 831;
		table[55] = 841;
		table[56] = 851;
		table[57] = 861;
		table[58] = 871;
		table[59] = 880;
		table[60] = 889;
		table[61] = 898;
		table[62] = 906;
		table[63] = 914;
		table[64] = 922;
		table[65] = 930;
		table[66] = 937;
		table[67] = 944;
		table[68] = 951;
		table[69] = 958;
		table[70] = 964;
		table[71] = 970;
		table[72] = 975;
		table[73] = 981;
		table[74] = 986;
		table[75] = 990;
		table[76] = 995;
		table[77] = 999;
		table[78] = 1003;
		table[79] = 1006;
		table[80] = 1009;
		table[81] = 1012;
		table[82] = 1015;
		table[83] = 1017;
		table[84] = 1019;
		table[85] = 1020;
		table[86] = 1022;
		table[87] = 1023;
		table[88] = 1023;
		table[89] = 1024;
		table[90] = 1024;
		sineTable = table;
	}
}
