/*
 * Loading indicator with two modes, both advanced by repeated stepAnimation calls. Mode 0 bounces
 * a row of frame images horizontally. Mode 1 spins copies of a sprite strip around a ring and
 * cycles one to three dots after the caption. start registers the view with ViewRefresher,
 * isMoving reports the running flag, and stop clears that flag, after which mode 1 no longer draws
 * the ring. The ring code uses an integer sine scaled by 1024 and static scratch fields that all
 * instances share.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpinnerView extends ViewNode {

    private PositionedImage[] sprites;
    private int mode = 0;// 0：图片来回移动，1：旋转圆环

    int frameIndex = 0;
    String dotsText = "";
    int textHeight = 0;

    /**
     * In mode 1 a new frame is taken every third tick.
     */
    private static int frameInterval = 0x3;

    private Image currentFrame;
    private Image[] frames;
    private int tick = 0;

    private boolean running = true;

    public SpinnerView() {
        type = 4;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setFrames(Image[] frames) {
        this.frames = frames;
    }

    public boolean isMoving() {
        return this.running;
    }

    public void updateVisibility(boolean b) {
    }

    public void stepAnimation() {
        tick++;
        // Keeps tick bounded by wrapping it back to 0.
        if (tick > 0x270f)
            tick = 0;

        if (mode == 1 && frames != null) {
            if (tick % frameInterval == 0) {
                frameIndex++;
                // frameIndex cycles through the frame count, but only its value mod 3 picks the
                // dots. With 4 frames the dots go .., ..., ., ., .., ..., ., and so on.
                if (frameIndex > frames.length - 1)
                    frameIndex = 0;

                currentFrame = frames[0];// 旋转圆环只使用第一张图片
                switch (frameIndex % 3) {
                    case 0:
                        dotsText = ".";
                        break;
                    case 1:
                        dotsText = "..";
                        break;
                    case 2:
                        dotsText = "...";
                        break;
                }
            }
        } else if (mode == 0) {
            layoutSprites();
        }
    }

    public void layoutSprites() {
        // The first call builds one sprite per frame at half the height, placed right to left from
        // x+10. Later calls move each sprite by its anchor value and reverse it 20 pixels from
        // either side.
        if (sprites == null) {
            if (frames != null && frames.length > 0) {
                sprites = new PositionedImage[frames.length];
                int tx = x + 10;
                for (int i = 0; i < frames.length; i++) {
                    sprites[i] = new PositionedImage(this);
                    sprites[i].image = frames[i];
                    sprites[i].y = y + (height >> 1);
                    sprites[i].x = tx;
                    // Each next sprite starts one image width further left, so the row can extend
                    // left of the view.
                    tx -= sprites[i].image.getWidth();
                }
            }
        } else {
            for (int j = 0; j < sprites.length; j++) {
                if (sprites[j] != null) {
                    sprites[j].x += sprites[j].anchor;
                    if (sprites[j].anchor > 0) {
                        // A sprite moving right is clamped to x+width-20 and turned back; a sprite
                        // moving left is clamped to x+20.
                        if (sprites[j].x > (x + width - 20)) {
                            sprites[j].x = x + width - 20;
                            sprites[j].anchor *= -1;
                        }
                    } else {
                        if (sprites[j].x < (x + 20)) {
                            sprites[j].x = x + 20;
                            sprites[j].anchor *= -1;
                        }
                    }
                }
            }
        }
    }

    public void paint(Graphics g) {
        if (mode == 0 && sprites != null) {
            for (int j = 0; j < sprites.length; j++) {
                sprites[j].draw(g);
            }
        } else if (mode == 1) {
            if (currentFrame != null && running)
                drawRing(g, currentFrame, x + 15, y + 15, width - 30, height - 30, false, 0);
        }

        // 绘制文本注释
        if (textHeight == 0)
            textHeight = font.getHeight();

        // textHeight is taken from the font on the first paint. The caption is centred with
        // textWidth and drawn one font height above the bottom, and in mode 1 the dots follow 2
        // pixels after it.
        if (text != null) {
            g.setFont(font);
            g.setColor(textColor);
            g.drawChars(text, 0, text.length, x + ((width - textWidth) >> 1),
                    y + height - textHeight, Graphics.LEFT | Graphics.TOP);

            if (mode == 1) {
                g.drawString(dotsText, x + ((width - textWidth) >> 1) + textWidth + 2, y + height - textHeight,
                        Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    public void stop() {
        running = false;
    }

    public void start() {
        running = true;
        ViewRefresher.addView(this);
    }

    /**
     * Drops the images, caption and sprites but leaves running unchanged. Sprites are rebuilt only
     * if frames are set again.
     */
    public void dismiss() {
        currentFrame = null;
        frames = null;
        text = null;
        sprites = null;
    }

    static int drawCounter;
    static int phase;
    static int angleStep;
    static int centerX;
    static int centerY;
    static int ringRadius;
    static int copyCount;
    static int frameSize;

    /**
     * phase rises on every second call, so the ring turns one angle step per two paints.
     */
    static void drawRing(Graphics g, Image img, int x, int y, int rw, int rh, boolean rev, int delay) {
        drawCounter++;
        if (drawCounter % 2 == 1)
            phase++;

        // The strip is split into square frames as wide as it is tall, e.g. a 96x16 strip gives 6
        // frames 60 degrees apart. ringRadius, the smaller side less 10, is the size of a square
        // centred in the area.
        frameSize = img.getHeight();
        copyCount = img.getWidth() / frameSize;
        angleStep = 360 / copyCount;
        ringRadius = Math.min(rw, rh) - 10;
        centerX = x + (rw - ringRadius) / 2;// 圆环区域左上角X
        centerY = y + (rh - ringRadius) / 2;// 圆环区域左上角Y

        int[][] positions = new int[copyCount][2];
        // Each frame orbits the square's centre at half of ringRadius minus frameSize. sin and cos
        // return values times 1024, so the right shift by 10 turns them back into pixels. Because
        // x subtracts the sine and y subtracts the cosine, angle 0 is at the top and larger angles
        // move counter-clockwise on screen.
        for (int i = 0; i < positions.length; i++) {
            // 小球位置计算：利用三角函数正余弦生成坐标位置（查表值放大1024倍）
            positions[i][0] = centerX + ringRadius / 2
                    - ((ringRadius - frameSize) / 2 * sin(angleStep * (phase + i)) >> 10) - frameSize / 2;

            positions[i][1] = centerY + ringRadius / 2
                    - ((ringRadius - frameSize) / 2 * cos(angleStep * (phase + i)) >> 10) - frameSize / 2;
        }

        // 顺逆时针转换：反转数组位置交换完成
        if (rev) {
            for (int i = 0; i < positions.length / 2; i++) {
                int _fx = positions[i][0];
                int _fy = positions[i][1];
                positions[i][0] = positions[positions.length - 1 - i][0];
                positions[i][1] = positions[positions.length - 1 - i][1];
                positions[positions.length - 1 - i][0] = _fx;
                positions[positions.length - 1 - i][1] = _fy;
            }
        }

        // delay is capped so that at least one frame is drawn; the last delay positions are
        // skipped.
        if (delay > positions.length - 1)
            delay = positions.length - 1;

        // 绘制数组位置数序：通过循环来绘制
        for (int i = 0; i < positions.length - delay; i++) {
            // Frame i is cut from horizontal offset frameSize*i of the strip.
            drawClipped(g, img, positions[i][0], positions[i][1],
                    frameSize, frameSize,
                    frameSize * i, 0,// 源图偏移
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    static void drawClipped(Graphics g, Image src, int x, int y, int w, int h, int fx, int fy, int anchor) {
        // Clips to the frame cell and shifts the strip so that only that cell shows. The clip is
        // then reset to the full screen, not to the caller's earlier clip.
        g.setClip(x, y, w, h);
        g.drawImage(src, x - fx, y - fy, anchor);
        g.setClip(0, 0, ResourceCache.screenWidth, ResourceCache.screenHeight);
    }

    public static int sin(int _a) {
        // Reduces the angle to the range -359 to 359, and negatives use sin(-a) = -sin(a).
        _a = _a % 360;
        if (_a >= 0)
            return sinHalfCircle(_a);
        else
            return -sinHalfCircle(-_a);
    }

    public static int cos(int _a) {
        return sin(_a + 90);
    }

    private static int sinHalfCircle(int _a) {
        // Angles from 181 to 359 use sin(a) = -sin(a-180).
        if (_a < 181)
            return sinQuarter(_a);
        else
            return -sinQuarter(_a - 180);
    }

    private static int sinQuarter(int _a) {
        // Angles from 91 to 180 are mirrored to 180-a, so the table only needs 0 to 90.
        if (_a < 91)
            return lookupSin(_a);
        else
            return lookupSin(180 - _a);
    }

    /**
     * sin查找表
     */
    static short[] sinTable = {
            0x0000, 0x0011, 0x0023, 0x0035, 0x0047, 0x0059, 0x006B, 0x007D,
            0x008F, 0x00A0, 0x00B2, 0x00C4, 0x00D5, 0x00E7, 0x00F8, 0x010A,
            0x011B, 0x012C, 0x013D, 0x014E, 0x015F, 0x0170, 0x0181, 0x0191,
            0x01A2, 0x01B2, 0x01C2, 0x01D2, 0x01E2, 0x01F2, 0x0202, 0x0211,
            0x0221, 0x0230, 0x023F, 0x024D, 0x025C, 0x026A, 0x0279, 0x0287,
            0x0294, 0x02A2, 0x02AF, 0x02BD, 0x02CA, 0x02D6, 0x02E3, 0x02EF,
            0x02FB, 0x0307, 0x0313, 0x031E, 0x0329, 0x0334, 0x033F, 0x0349,
            0x0353, 0x035D, 0x0367, 0x0370, 0x0379, 0x0382, 0x038A, 0x0392,
            0x039A, 0x03A2, 0x03A9, 0x03B0, 0x03B7, 0x03BE, 0x03C4, 0x03CA,
            0x03CF, 0x03D5, 0x03DA, 0x03DE, 0x03E3, 0x03E7, 0x03EB, 0x03EE,
            0x03F1, 0x03F4, 0x03F7, 0x03F9, 0x03FB, 0x03FC, 0x03FE, 0x03FF,
            0x03FF, 0x0400, 0x0400};

    /**
     * The callers above keep the index between 0 and 90.
     */
    private static int lookupSin(int _a) {
        return sinTable[_a];
    }
}
