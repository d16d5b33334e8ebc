/*
 * An input field painted on the canvas, while the actual editing happens in a native TextBox that
 * InputAction builds and shows. When the user picks OK, commandAction copies the TextBox string
 * back and returns to the main canvas in full-screen mode. Single-line mode draws the string
 * itself, and multi-line mode hands drawing to a TextView.
 */
package com.lorritra.view.item;

import com.WonHot;
import com.lorritra.view.View;
import com.lorritra.view.until.ViewEvent;
import com.zalroren.Res;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

public class InputView extends View implements CommandListener {
	private boolean drawBorder=true;
	private String inputString ="";
	private TextBox txtBox;
	private Command CMD_OK;
	/**
	 * INPUTTYPE_LINE draws one clipped line; INPUTTYPE_ARE delegates to text, and only
	 * setInputType creates text.
	 */
	private byte inputType=INPUTTYPE_LINE;
	public static final byte INPUTTYPE_LINE=0;
	public static final byte INPUTTYPE_ARE=1;
	public boolean isPassword=false;
	private int maxLen=20;
	private TextView text;
	
	public InputView(int len) {
		maxLen = len;
		type = TYPE_INPUT;
	}

	/**
	 * The TextView copies the bounds, font and colours at this moment, so set the bounds first;
	 * later bound changes do not reach it.
	 */
	public void setInputType(byte type) {
		this.inputType=type;
		if(inputType==this.INPUTTYPE_ARE){
			text = new TextView();
			text.setFont(font);
			text.setFontColor(fontColor);
			text.setColor(color);
			text.setFillBG(false);
			
			text.setX(x);
			text.setY(y);
			text.setWidth(width);
			text.setHeight(height);
		}
	}
	public void createTextBox(String title, String key, int type) {
		txtBox = new TextBox(title, key, maxLen, type);
		CMD_OK = new Command("确定", Command.BACK, 1);
		txtBox.addCommand(CMD_OK);
		txtBox.setCommandListener(this);
	}
	

	public void setDrawBorder(boolean drawBorder){
		this.drawBorder=drawBorder;
	}
	private int rectColor= 0x40c4f4;
	public void setRectColor(int c){
		rectColor=c;
	}
	public void paint(Graphics g){
		if(!visible)
			return;
		int dx = x;
		int dy = y;
		if (transparency == -1 && fillBG) {
			g.setColor(color);
			g.fillRect(dx, dy, width, height);
		}
		
		drawImage(g, img, dx, dy);
		g.setFont(Res.UIFONT);
		g.setColor(rectColor);
		g.drawRect(x,y,width,height);
		g.setColor(fontColor);
		if(drawBorder){
			if(this.isFocus()){
				g.setColor(Res.UICOLOR_BORDER);
				g.drawRect(x-2,y-2,width+4,height+4);
				g.drawRect(x-1,y-1,width+2,height+2);
			}
			
		}
		String str=inputString;
		// Masked input always shows eight asterisks, whatever its length, and only when it is not
		// blank.
		if(isPassword &&(inputString!=null && inputString.trim().length()>0)){
			str="********";
		}
		if(inputType==INPUTTYPE_LINE){
			g.setColor(fontColor);
			dy=y+(height-g.getFont().getHeight())/2;
			// Text too wide for the box is clipped to it and drawn from the left, so its end is
			// hidden.
			if(g.getFont().stringWidth(str)<width-2)
				g.drawString(str,x+1,dy, (Graphics.LEFT | Graphics.TOP));
			else {
				int cx = g.getClipX();
				int cy = g.getClipY();
				int cw = g.getClipWidth();
				int ch = g.getClipHeight();
				g.setClip(x,dy,width,height);
				dx=x+width-3;
				g.drawString(str,x+1,dy, (Graphics.LEFT | Graphics.TOP));
				g.setClip(cx, cy, cw, ch);
			}
		}
		else if(inputType==INPUTTYPE_ARE && text!=null){
			text.setColor(color);
			text.setFont(font);
			text.setFontColor(fontColor);
			text.paint(g);
		}
		
		
	}

	public ViewEvent InputAction(int keyCode, String title, String key, int type) {
		// 创建输入框
		createTextBox(title, key, type);
		WonHot.show(txtBox);
		return null;
	}

	public void clear() {
		txtBox = null;
		CMD_OK = null;
	}
	public String getText(){
		return inputString;
	}
	/**
	 * Text longer than maxLen keeps maxLen-3 chars plus "...", e.g. 25 chars with maxLen 20 become
	 * 17 + 3; a maxLen below 3 makes substring throw. In ARE mode, setInputType must have run
	 * first.
	 */
	public void setText(String str){
		if(str==null)
			return;
		inputString=str;
		if(inputString.length()>maxLen){
			inputString=inputString.substring(0,maxLen-3);
			inputString+="...";
		}
		if(inputType==INPUTTYPE_ARE)
			text.setText(inputString);
	}

	/**
	 * Only the OK command is handled; the TextBox string is taken as is, without setText's
	 * truncation.
	 */
	public void commandAction(Command cmd, Displayable arg1) {
		if (cmd == CMD_OK) {
			inputString = txtBox.getString();
			if(text!=null && inputType==INPUTTYPE_ARE){
				text.setText(inputString);
			}
			WonHot.show(WonHot.mainScreen);
			((Canvas) WonHot.mainScreen).setFullScreenMode(true);
		}
	}
}
