/*
 * A bordered text field widget that edits its value in a full-screen TextBox. showInput builds the
 * box and shows it; the OK command copies the entered string back, updates the renderer and
 * returns to the main screen. Display mode 0 draws the text directly, clipped to the width, while
 * mode 1 hands it to a DiscText renderer.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

public class TextInputItem extends Widget implements CommandListener {
	
	private boolean focused = true;
	private String text = "";
	private TextBox textBox;
	private Command okCommand;
	
	private byte displayMode = 0;
	
	public boolean masked = false;
	
	private int maxLength = 20;
	
	private DiscText renderer;
	
	private int frameColor = 0x40c4f4;
	
	public TextInputItem(int max){
		maxLength = max;
		type = 10;
	}
	
	public void setDisplayMode(byte dm){
		
		displayMode = dm;
		
		// The renderer takes x, y, width and height only here, so the geometry must be set before
		// this call; paint refreshes only colours and font.
		if(displayMode == 1){
			
			renderer = new DiscText();
			renderer.setFont(font);
			renderer.setForeColor(foreColor);
			renderer.setBgColor(bgColor);
			renderer.setScrollable(false);
			renderer.setX(x);
			renderer.setY(y);
			renderer.setWidth(width);
			renderer.setHeight(height);
			
		}
		
	}
	
	/**
	 * Creates TextBox.
	 */
	public void initTextBox(String title, String text, int method) {
		textBox = new TextBox(title, text, maxLength, method);
		okCommand = new Command("\u786e\u5b9a", Command.BACK, 1);
		textBox.addCommand(okCommand);
		textBox.setCommandListener(this);
	}
	
	public void paint(Graphics g) {
		if(!visible){
			return;
		}
		
		int px = this.x;
		int py = this.y;
		
		if(this.bgStyle == -1&&this.opaque){
			g.setColor(this.bgColor);
			g.fillRect(px, py, width, height);
		}
		
		drawBackground(g, bgImage, px, py);
		
		g.setFont(Resources.defaultFont);

		g.setColor(frameColor);
		g.drawRect(this.x, this.y, this.width, this.height);

		g.setColor(foreColor);
		// The focus ring is two rectangles drawn 1 and 2 px outside the frame.
		if (focused && this.isFocused()) {
			g.setColor(Resources.highlightColor);
			g.drawRect(this.x-2, this.y-2, this.width+4, this.height+4);
			g.drawRect(this.x-1, this.y-1, this.width+2, this.height+2);
		}

		String txt = text;
		// A non-blank value is masked as a fixed eight asterisks, so its length is not shown.
		if(masked&&text!=null&&text.trim().length()>0){
			txt = "********";
		}

		if (displayMode == 0) {

			g.setColor(foreColor);
			
			int offset = this.height - g.getFont().getHeight();

			int textY = this.y + offset / 2;

			// Text that fits is drawn as is; longer text is clipped to the item's box and the old
			// clip is restored afterwards.
			if (g.getFont().stringWidth(txt) < this.width - 2) {
				g.drawString(txt, this.x + 1, textY, Graphics.TOP
						| Graphics.LEFT);
			} else {

				int cx = g.getClipX();
				int cy = g.getClipY();
				int cw = g.getClipWidth();
				int ch = g.getClipHeight();
				g.setClip(this.x, textY, this.width, this.height);
				int xx = this.x + this.width - 3;

				g.drawString(txt, this.x + 1, textY, Graphics.TOP
						| Graphics.LEFT);

				g.setClip(cx, cy, cw, ch);

			}

		} else if (displayMode == 1) {

			if (renderer == null) {
				return;
			}

			renderer.setBgColor(bgColor);
			renderer.setFont(font);
			renderer.setForeColor(foreColor);
			renderer.paint(g);

		}

	}

	/**
	 * The TextBox replaces the current screen until commandAction switches back; keyCode is not
	 * used.
	 */
	public ViewEvent showInput(int keyCode, String title, String text, int type) {
		initTextBox(title, text, type);
		WonHot.setScreen(textBox);
		return null;
	}

	/**
	 * Clears certain TextBox states.
	 */
	public void reset() {
		textBox = null;
		okCommand = null;
	}

	public void commandAction(Command command, Displayable displayable) {
		// Only the OK command is handled; after it the main screen is restored in full-screen
		// mode.
		if (command == okCommand) {
			text = textBox.getString();
			
			if(renderer!=null&&displayMode == 1){
				renderer.setText(text);
			}
			
			WonHot.setScreen(WonHot.mainScreen);
			WonHot.mainScreen.setFullScreenMode(true);
			
		}

	}
	
	public String getText(){
		return this.text;
	}
	
	public void setText(String s){
		// Null or blank input is ignored and the previous text is kept.
		if(s==null||s.trim().length()==0){
			return;
		}
		
		text = s;
		
		// Overlong text is cut so that, with the "...", it is exactly maxLength long: for a
		// maximum of 20, a 25-char string keeps 17 chars.
		if(text.length()>maxLength){
			text = text.substring(0,maxLength-3);
			text += "...";
		}
		
		if(displayMode == 1){
			renderer.setText(text);
		}

	}

}
