/*
 * Displays a block of text broken into lines by character width and paints a page of them from
 * firstLine down. setText4 measures with the widget's current x, width, height and font, so these
 * must be set before it is called. paint stops at the last row that fits and ends with "..." when
 * more lines follow. FIRE is the only key that produces an event.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class WrappedTextView extends Widget {
	private int offset = 0;
	/**
	 * Index in lines of the first row painted.
	 */
	private int firstLine = 0;
	/**
	 * Replaced by setText4 with the number of rows that fit in the height.
	 */
	private int linesPerPage = 10; // 每页行数

	private String text4;

	private Vector lines=new Vector(); // 自动换行，计算各行文字

	private int padding = 1;

	private boolean drawBorder = true;

	public WrappedTextView() {
		filled = false;
		kind = 5;
		firstLine = 0;
		offset = 0;
	}

	public final void setText4(String text) {
		// Null or empty text keeps the previous lines and text4.
		if (text == null || text.length() < 1)
			return;
		lines.removeAllElements();
		int xPos = x + padding;
		StringBuffer line = new StringBuffer();

		for (int i = 0; i < text.length(); i++) {
			char ch;
			ch = text.charAt(i);
			if (ch == '\n') {
				// After a newline xPos restarts at x + padding, the same as after a wrapped
				// line.
				xPos = x + padding;
				lines.addElement(line.toString());
				line.setLength(0);
				continue;
			}
			// Breaks before a character that would pass the right margin. For example, with x=0,
			// width=50, padding=1 and a 6-pixel character, the break happens once xPos reaches 42.
			if (xPos >= x + width - font.charWidth(ch) - padding - padding) {
				xPos = x + padding;
				lines.addElement(line.toString());
				line.setLength(0);
			}
			line.append(ch);
			xPos += font.charWidth(ch);
		}
		// Adds the trailing partial line; text ending in '\n' adds no extra empty line.
		if (line.length() > 0) {
			lines.addElement(line.toString());
		}
		text4 = text;
		// For example, height 40 and font height 12 give (40-2)/12 = 3 rows.
		linesPerPage = (height - padding - padding) / font.getHeight();
	}

	public final void paint(Graphics g) {
		if (!visible)
			return;
		g.setColor(backColor);
		if (filled) {
			g.fillRect(x, y, width, height);
			if (drawBorder) {
				g.setColor(Resources.highlightColor);
				g.drawRect(x, y, width, height);
			}
		}
		g.setColor(foreColor);
		g.setFont(font);
		if (text4 != null) {
			boolean truncated = false;
			int yOffset = y + padding;
			// 只计算显示窗口内的行
			for (int i = firstLine; i < lines.size(); i++) {
				// Stops once a row would cross the bottom padding.
				if (yOffset > y + height - g.getFont().getHeight() - padding) {
					break;
				}
				// Marks the last row that still fits.
				if (yOffset > y + height - g.getFont().getHeight()
						- g.getFont().getHeight() - padding) {
					truncated = true;
				}
				String temp = (String) lines.elementAt(i);
				// When more lines follow, drops two characters (only from lines longer than 3) and
				// draws "..." in their place, then ends painting.
				if (truncated && i != lines.size() - 1) {
					if (temp.length() > 3) {
						temp = temp.substring(0, temp.length() - 2);
					}
					g.drawString(temp + "...", x + padding, yOffset, Graphics.LEFT
							| Graphics.TOP);
					return;
				}
				g.drawString(temp, x + padding, yOffset, Graphics.LEFT
						| Graphics.TOP);
				yOffset += g.getFont().getHeight();
			}
		}
	}

	public final InputEvent handleCommand(int keyCode) {
		// Any other key returns null.
		if (keyCode == Canvas.FIRE) {
			InputEvent event = new InputEvent();
			event.setView(parent);
			event.setDesc("text fire");
			event.setKeyCode(keyCode);
			return event;
		}
		return null;
	}
}
