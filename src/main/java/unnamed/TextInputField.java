/*
 * A bordered text field drawn on the canvas whose text is entered through a MIDP TextBox.
 * showTextBox shows a TextBox with an OK command and this field as listener; commandAction copies
 * the entered string into inputText, mirrors it into the wrapped editor in mode 1 and returns to
 * WonHot.mainScreen in full-screen mode. paint draws the border, a focus highlight and either one
 * clipped line of text in mode 0 or the editor in mode 1. The editor copies position, size and
 * colours once, when setInputMode(1) is called.
 */
package unnamed;

import com.WonHot;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

public final class TextInputField extends Widget implements CommandListener {

	private WrappedTextView	editor;
	public boolean					masked;

	private TextBox					textBox;
	private Command					okCommand;

	/**
	 * Zero draws one line directly; 1 delegates drawing to the wrapped editor.
	 */
	private byte						inputMode	= 0;
	/**
	 * Serves both as the TextBox capacity and as the truncation limit in setText6.
	 */
	private int							maxLength	= 20;

	private int							borderColor	= 0x40c4f4;
	private String					inputText		= "";
	private boolean					showFocus		= true;

	public TextInputField(int capacity) {

		masked = false;

		maxLength = capacity;
		kind = 10;
	}

	public final void setInputMode(byte mode) {
		inputMode = mode;

		if (inputMode == 1) {
			editor = new WrappedTextView();
			editor.setFont(font);
			editor.setForeColor(foreColor);
			editor.setBackColor(backColor);
			editor.setFilled(false);
			editor.setX(x);
			editor.setY(y);
			editor.setHeight(height);
			editor.setWidth(width);
		}
	}

	public final void paint(Graphics g) {

		if (!visible) {
			return;
		}

		int xOffset = x;
		int yOffset = y;

		// The background is filled only when alpha is -1 and the field is filled.
		if (alpha == -1 && filled) {
			g.setColor(backColor);
			g.fillRect(xOffset, yOffset, width, height);
		}

		paintImage(g, image, xOffset, yOffset);

		g.setFont(Resources.defaultFont);

		g.setColor(borderColor);
		g.drawRect(x, y, width, height);

		g.setColor(foreColor);

		if (showFocus) {
			if (isSelected()) {
				g.setColor(Resources.highlightColor);
				// Focus is shown as two rectangles one and two pixels outside the border.
				g.drawRect(x - 2, y - 2, width + 4, height + 4);
				g.drawRect(x - 1, y - 1, width + 2, height + 2);
			}
		}

		String str = inputText;

		// Masked text is always drawn as eight asterisks whatever its length; blank text is drawn
		// as is.
		if (masked && inputText != null && inputText.trim().length() > 0) {
			str = "********";
		}

		if (inputMode == 0) {
			g.setColor(foreColor);
			// Centres the line vertically: a height of 30 with a 16-pixel font gives y + 7.
			int ypos = y + (height - g.getFont().getHeight()) / 2;

			if (g.getFont().stringWidth(str) < width - 2) {
				g.drawString(str, x + 1, ypos, Graphics.LEFT | Graphics.TOP);
			} else {

				// Text too wide: clip it to the field bounds
				int clipX, clipY, clipWidth, clipHeight;

				clipX = g.getClipX();
				clipY = g.getClipY();
				clipWidth = g.getClipWidth();
				clipHeight = g.getClipHeight();
				// The previous clip is saved and restored so painting after this field is not
				// limited to its bounds.
				g.setClip(x, ypos, width, height);
				g.drawString(str, x + 1, ypos, Graphics.LEFT | Graphics.TOP);
				g.setClip(clipX, clipY, clipWidth, clipHeight);
			}
		} else {
			if (inputMode == 1 && editor != null) {
				editor.setBackColor(backColor);
				editor.setFont(font);
				editor.setForeColor(foreColor);
				editor.paint(g);
			}
		}
	}

	public final InputEvent showTextBox(String title, String text, int constraints) {

		textBox = new TextBox(title, text, maxLength, constraints);
		okCommand = new Command("确定", Command.BACK, 1);
		textBox.addCommand(okCommand);
		textBox.setCommandListener(this);
		WonHot.show(textBox);

		// Always returns null; the entered text arrives later through commandAction.
		return null;
	}

	public final void refresh() {
		textBox = null;
		okCommand = null;
	}

	public final String getText4() {
		return inputText;
	}

	public final void setText6(String text) {
		// Null or blank input is ignored, keeping the previous text.
		if (text == null || text.trim().length() == 0) {
			return;
		}

		this.inputText = text;

		// With maxLength 20, a 25-character text keeps 17 characters plus "...", 20 in all.
		if (this.inputText.length() > maxLength) {
			this.inputText = this.inputText.substring(0, maxLength - 3);
			this.inputText = new StringBuffer(this.inputText).append("...").toString();
		}

		if (inputMode == 1) {
			editor.setText4(this.inputText);
		}
	}

	public final void commandAction(Command command, Displayable displayable) {

		// Only the OK command is handled; once it runs, the display goes back to the main canvas.
		if (command == okCommand) {
			this.inputText = textBox.getString();

			if (editor != null && inputMode == 1) {
				editor.setText4(this.inputText);
			}

			WonHot.show(WonHot.mainScreen);
			((Canvas) WonHot.mainScreen).setFullScreenMode(true);
		}
	}
}
