/*
 * Draws one line of text in the widget's bounds, centred vertically, either left-aligned when
 * align is 1 or against the right edge otherwise. With scrolling enabled, text wider than a third
 * of the width plus 15 pixels makes each paint call advance a tick counter: the text holds still
 * for 30 ticks, then slides left one pixel per tick inside a clip window. setText resets the
 * counter, and with scrolling off it cuts text longer than 6 characters to 6 plus "...".
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollText extends Widget {
   public byte align = 0;
   private boolean scrollEnabled = true;
   private int scrollTick = 0;

   public ScrollText() {
      this.anchor = 8;
   }

   public final void setText(String text) {
      if (text == null) {
         return;
      }
      // Resetting the tick makes a new string start from its pause position instead of mid-scroll.
      this.scrollTick = 0;
      if (text.length() > 6 && !this.scrollEnabled) {
         this.text = new StringBuffer(String.valueOf(text.substring(0, 6))).append("...").toString();
      } else {
         this.text = text;
      }
   }

   public final void paint(Graphics graphics) {
      super.paint(graphics);
      if (this.text != null) {
         graphics.setColor(this.color);
         graphics.setFont(this.font);
         if (this.scrollEnabled) {
            if (this.align == 1) {
               int textX = this.x + 2;
               // Shifting right by one halves the spare height, which centres the text; height 30
               // and font height 14 give an offset of 8.
               int textY = this.y + (this.height - this.font.getHeight() >> 1);
               int maxWidth = this.width / 3 + 15;
               // Text that fits here is drawn with anchor 20 (TOP|LEFT) and does not advance the
               // tick.
               if (graphics.getFont().stringWidth(this.text) <= maxWidth - 2) {
                  graphics.drawString(this.text, textX, textY, 20);
               } else {
                  // hold still for 30 ticks, then scroll left one pixel per tick
                  ++this.scrollTick;
                  int drawX;
                  if (this.scrollTick < 30) {
                     drawX = textX;
                  } else {
                     drawX = textX + 30 - this.scrollTick;
                  }

                  // The caller's clip is saved here and restored after drawing, so the narrowed
                  // clip does not cut off later painting.
                  int clipX = graphics.getClipX();
                  int clipY = graphics.getClipY();
                  int clipWidth = graphics.getClipWidth();
                  int clipHeight = graphics.getClipHeight();

                  graphics.setClip(textX, textY, 100, graphics.getFont().getHeight());
                  graphics.drawString(this.text, drawX, textY, 20);
                  graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                  // The tick resets to 0 once it exceeds the text width plus 10, so an 80-pixel
                  // string restarts after tick 90.
                  if (this.scrollTick <= graphics.getFont().stringWidth(this.text) + 10) {
                     return;
                  }

                  this.scrollTick = 0;
               }
               return;
            }

            int rightX = this.x + this.width - this.font.stringWidth(this.text);
            int textY = this.y + (this.height - this.font.getHeight() >> 1);
            int maxWidth = this.width / 3 + 15;
            if (graphics.getFont().stringWidth(this.text) > maxWidth) {
               ++this.scrollTick;
               // The scroll window is maxWidth pixels wide and ends at the right edge; width 120
               // gives maxWidth 55, starting 65 pixels in from x.
               int startX = this.x + this.width - maxWidth;
               int drawX;
               if (this.scrollTick < 30) {
                  drawX = startX;
               } else {
                  drawX = startX + 30 - this.scrollTick;
               }

               int clipX = graphics.getClipX();
               int clipY = graphics.getClipY();
               int clipWidth = graphics.getClipWidth();
               int clipHeight = graphics.getClipHeight();

               graphics.setClip(startX, textY, maxWidth, graphics.getFont().getHeight());
               graphics.drawString(this.text, drawX, textY, 20);
               graphics.setClip(clipX, clipY, clipWidth, clipHeight);
               if (this.scrollTick > graphics.getFont().stringWidth(this.text) + 10) {
                  this.scrollTick = 0;
               }
            } else {
               graphics.drawString(this.text, rightX, textY, 20);
            }

         } else {
            // textX is used only for left alignment; the right-aligned branch computes its own
            // flush-right position.
            int textX = this.x + this.width - this.font.stringWidth(this.text) - 4;
            if (this.align == 1) {
               textX = this.x + 2;
            }

            int textY = this.y + (this.height - this.font.getHeight() >> 1);
            if (this.align == 1) {
               graphics.drawString(this.text, textX, textY, 20);
            } else {
               graphics.drawString(this.text, this.x + this.width - graphics.getFont().stringWidth(this.text), textY, 20);
            }

         }
      }
   }
}
