/*
 * Draws a bordered box with an optional icon, up to two selectable labels and wrapped message text
 * on a 240x320 screen, and slides it in and out. show and hide set a target x,y and a state, then
 * hand the dialog to TaskScheduler, whose thread calls isOn and reset each tick to move offsetX
 * and offsetY toward the target, then calls setOn once they match. paint draws at the offset
 * position whenever state is above 0. Taps found by handlePointer and key actions both go through
 * handleCommand, which turns the current selection into an ok or back InputEvent.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Dialog extends Widget {
    /**
     * Loaded from the resource cache under key mask and tiled over the screen when filled is set.
     */
    private Image background;
    private String leftLabel;
    private String rightLabel;
    private boolean hasBorder;
    private int borderColor;
    private int borderWidth;
    private Image icon;
    private int messageOffset;
    /**
     * 0 before any show or hide, 1 after show, 2 after hide.
     */
    private int state;
    private int selectedIndex;

    public Dialog() {
        this.hasBorder = true;
        this.borderColor = 14540270;
        this.borderWidth = 3;
        this.messageOffset = 20;
        this.selectedIndex = 0;
        this.state = 0;
        this.elementId = "dialog";
        this.width = 200;
        this.height = 130;
        // Subtraction binds before the shift, centering the box: (240 - 200) >> 1 = 20, and (320 -
        // 130) >> 1 = 95.
        this.x = 240 - this.width >> 1;
        this.y = 320 - this.height >> 1;
        this.background = (Image) Resources.imageCache.get("mask");
    }

    public final void paint(Graphics graphics) {
        if (!this.isVisible()) {
            return;
        }
        int tileX = 0;
        int tileY = 0;
        if (this.filled) {
            // Tile the mask image over the whole 240x320 screen
            while (tileY <= 320) {
                do {
                    if (tileX > 240) break;
                    // Anchor 20 is TOP|LEFT; tiles stop once the next start passes 240 across or
                    // 320 down.
                    graphics.drawImage(this.background, tileX, tileY, 20);
                } while ((tileX += this.background.getWidth()) <= 240);
                tileX = 0;
                tileY += this.background.getHeight();
            }
        }
        int left = this.x;
        int top = this.y;
        // After show or hide the box is drawn at the animated offset, so it slides as reset moves
        // it.
        if (this.state > 0) {
            left = this.offsetX;
            top = this.offsetY;
        }
        graphics.setColor(this.backColor);
        graphics.fillRect(left, top, this.width, this.height);
        if (this.icon != null) {
            graphics.drawImage(this.icon, left, top, 20);
        }
        if (this.hasBorder) {
            graphics.setColor(this.borderColor);
            graphics.fillRect(left, top, this.width, this.borderWidth);
            graphics.fillRect(left, top, this.borderWidth, this.height);
            graphics.fillRect(left, top + this.height - this.borderWidth, this.width, this.borderWidth);
            graphics.fillRect(left + this.width - this.borderWidth, top, this.borderWidth, this.height);
        }
        graphics.setColor(this.foreColor);
        // handlePointer computes the same label top, so taps line up with what is drawn.
        int labelY = this.getWidth2() + top - this.font.getHeight() - this.borderWidth - 2;
        if (this.leftLabel != null && this.rightLabel != null) {
            // Each label sits a quarter of getHeight2() in from its side.
            int labelInset = this.getHeight2() >> 2;
            graphics.drawString(this.leftLabel, left + labelInset, labelY, 20);
            graphics.drawString(this.rightLabel, left + this.width - labelInset - this.font.stringWidth(this.rightLabel), labelY, 20);
            // The frame is one pixel larger than the label on each side and marks the label
            // selectedIndex picks.
            graphics.setColor(5636095);
            if (this.selectedIndex == 0) {
                graphics.drawRect(left + labelInset - 1, labelY - 1, this.font.stringWidth(this.leftLabel) + 2, this.font.getHeight() + 2);
            } else {
                graphics.drawRect(left + this.width - labelInset - this.font.stringWidth(this.rightLabel) - 1, labelY - 1, this.font.stringWidth(this.rightLabel) + 2, this.font.getHeight() + 2);
            }
        } else if (this.leftLabel != null || this.rightLabel != null) {
            String label = this.rightLabel;
            if (this.leftLabel != null) {
                label = this.leftLabel;
            }
            graphics.setColor(5636095);
            graphics.drawRect(left + (this.width - this.font.stringWidth(label) >> 1) - 1, labelY - 1, this.font.stringWidth(label) + 2, this.font.getHeight() + 2);
            graphics.setColor(this.foreColor);
            graphics.drawString(label, left + (this.width - this.font.stringWidth(label) >> 1), labelY, 20);
        }
        if (this.text == null) {
            return;
        }
        graphics.setColor(this.foreColor);
        int charX = left + this.borderWidth + 5;
        int y = top + this.messageOffset + 5;
        int charIndex = 0;
        while (true) {
            int current = charIndex;
            if (current >= this.text.length) break;
            char ch = this.text[current];
            // Wraps when the character would come within 3 pixels of the inner right border; the
            // check measures with the Graphics font, the advance with this.font.
            if (charX >= left + this.width - this.borderWidth - 3 - graphics.getFont().charWidth(ch)) {
                charX = left + this.borderWidth + 5;
                y += this.font.getHeight();
            }
            graphics.drawChar(ch, charX, y, 20);
            charX += this.font.charWidth(ch);
            charIndex = current + 1;
        }
    }

    public final void setLeftLabel(String leftLabel) {
        this.leftLabel = leftLabel;
    }

    public final void setRightLabel(String rightLabel) {
        this.rightLabel = rightLabel;
    }

    public final void setIcon(Image icon) {
        this.icon = icon;
    }

    public final int getMessageOffset() {
        return this.messageOffset;
    }

    /**
     * A hit on a label stores its index and reuses handleCommand(8), so a tap acts like fire; a
     * miss returns an empty InputEvent, not null.
     */
    public final InputEvent handlePointer(int pointerX, int pointerY) {
        int labelInset = this.getHeight2() >> 2;
        int x = this.x;
        int y = this.y;
        if (this.state > 0) {
            x = this.offsetX;
            y = this.offsetY;
        }
        int labelY = this.getWidth2() + y - this.font.getHeight() - this.borderWidth - 2;
        System.out.println("1111111");
        if (this.leftLabel != null) {
            int labelX = x + labelInset;
            int labelWidth = this.font.stringWidth(this.leftLabel);
            if (this.rightLabel == null) {
                labelX = x + (this.width - labelWidth >> 1);
            }
            if (isInRect(pointerX, pointerY, labelX, labelY, labelWidth, this.font.getHeight())) {
                this.selectedIndex = 0;
                return this.handleCommand(8);
            }
        }
        // Centered when there is no left label, else right-aligned with the same inset, as in
        // paint.
        if (this.rightLabel != null && isInRect(pointerX, pointerY, this.leftLabel == null ? x + (this.width - this.font.stringWidth(this.rightLabel) >> 1) : x + this.width - labelInset - this.font.stringWidth(this.rightLabel), labelY, this.font.stringWidth(this.rightLabel), this.font.getHeight())) {
            this.selectedIndex = 1;
            return this.handleCommand(8);
        }
        return new InputEvent();
    }

    public final InputEvent handleCommand(int action) {
        if (this.leftLabel != null || this.rightLabel != null) {
            // Actions 2 and 5 toggle the selection, 0 to 1 and 1 back to 0, returning null;
            // unlisted actions and a dialog with no labels also give null.
            if (action != 2 && action != 5) {
                if (action == 8) {
                    InputEvent inputEvent = new InputEvent();
                    // With only a right label, selectedIndex 0 still yields back (-7).
                    if (this.rightLabel == null || (this.selectedIndex == 0 && this.leftLabel != null)) {
                        inputEvent.setDesc("ok");
                        inputEvent.setKeyCode(-6);
                        inputEvent.setView(this);
                        return inputEvent;
                    }
                    inputEvent.setDesc("back");
                    inputEvent.setKeyCode(-7);
                    inputEvent.setView(this);
                    return inputEvent;
                } else if (action == -6) {
                    InputEvent inputEvent2;
                    (inputEvent2 = new InputEvent()).setDesc("ok");
                    if (this.selectedIndex > 0) {
                        inputEvent2.setDesc("back");
                    }
                    inputEvent2.setKeyCode(-6);
                    inputEvent2.setView(this);
                    return inputEvent2;
                } else if (action == -7) {
                    InputEvent inputEvent3;
                    (inputEvent3 = new InputEvent()).setDesc("back");
                    inputEvent3.setKeyCode(-7);
                    inputEvent3.setView(this);
                    return inputEvent3;
                }
            } else {
                ++this.selectedIndex;
                if (this.selectedIndex > 1) {
                    this.selectedIndex = 0;
                    return null;
                }
                return null;
            }
        }
        return null;
    }

    /**
     * hide leaves the target off-screen, so it is re-centered before sliding back in.
     */
    public final void show() {
        if (this.state == 2) {
            this.x = 240 - this.width >> 1;
            this.y = 320 - this.height >> 1;
        }
        this.state = 1;
        TaskScheduler.schedule(this);
    }

    public final void hide() {
        this.state = 2;
        // Target lies above the top edge; state 2 makes reset move 55 pixels per tick and setOn
        // hide the dialog on arrival.
        this.x = 240 - this.getHeight2() >> 1;
        this.y = -this.getWidth2();
        TaskScheduler.schedule(this);
        System.gc();
    }

    /**
     * True until the offset reaches the target, keeping the dialog queued in TaskScheduler.
     */
    public final boolean isOn() {
        return this.offsetX != this.x || this.offsetY != this.y;
    }

    /**
     * The argument is ignored: visibility follows state, and state 0 leaves it unchanged.
     */
    public final void setOn(boolean visible) {
        if (this.state == 2) {
            this.visible = false;
        } else if (this.state == 1) {
            this.visible = true;
        }
    }

    /**
     * Steps each axis toward the target, snapping when closer than a step: offsetY 100 toward 20
     * with step 25 goes 75, 50, 25, 20.
     */
    public final void reset() {
        int step = 25;
        if (this.state == 2) {
            step += 30;
        }
        if (Math.abs(this.x - this.offsetX) < step) {
            this.offsetX = this.x;
        } else if (this.offsetX < this.x) {
            this.offsetX += step;
        } else if (this.offsetX > this.x) {
            this.offsetX -= step;
        }
        if (Math.abs(this.y - this.offsetY) < step) {
            this.offsetY = this.y;
            return;
        }
        if (this.offsetY < this.y) {
            this.offsetY += step;
            return;
        }
        if (this.offsetY > this.y) {
            this.offsetY -= step;
        }
    }

    public final void refresh() {
        this.hide();
    }
}
