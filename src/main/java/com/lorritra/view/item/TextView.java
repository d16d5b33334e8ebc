/*
 * Shows a string inside its bounds, broken into lines at newline characters and wherever the width
 * runs out. In label mode it is a fixed label that ends in an ellipsis when it overflows, and in
 * text mode it scrolls with an image scrollbar. setText wraps once using the current font, x,
 * width and height, so these must be set first. paint draws from startLine, and the key handlers
 * move startLine only in text mode. Fire is reported to the container in both modes.
 */
package com.lorritra.view.item;

import com.lorritra.view.View;
import com.lorritra.view.until.ViewEvent;
import com.zalroren.Res;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 文本显示标签
 */
public class TextView extends View {
    
    /**
     * label模式,不显示滚动条,显示不下时以...结尾,默认为此模式
     */
    public static final int TEXTMODE_LABEL=0;
    /**
     * text模式,多行显示，显示滚动条
     */
    public static final int TEXTMODE_TEXT=1;

    /**
     * 文字显示模式
     */
    private int textMode=TEXTMODE_LABEL;
    /**
     * 内容开始显示的行号
     */
    private int startLine=0;
    /**
     * 区域容纳最多可以显示的行数
     */
    private int lineNumPerPage=10;
    
    /**构造函数
     * 
     */
    public TextView(){
        super();
        // With fillBG off, paint draws no background or border.
        fillBG=false;
        type=TYPE_TEXT;
        this.startLine = 0;
        this.textMode=TEXTMODE_LABEL;
    }
    
    /**
     * 设置文字显示模式
     * @param mode int
     */
    public void setTextMode(int mode){
        this.textMode=mode;
    }
    
    
    /**
     * Wrapped lines built by setText; paint and scrolling read only these.
     */
    private Vector txtVector=new Vector();
    private int margin=1;
    public void setText(String txt){
        // Null or empty text is ignored, so the earlier text and lines stay in place.
        if(txt==null || txt.length()<1){
            return;
        }
        this.txtVector.removeAllElements();
        int dx=x + margin;
        StringBuffer buffer=new StringBuffer();
        for(int i=0;i<txt.length();i++){
            char ch=txt.charAt(i);
            if(ch=='\n'){
                dx=x + margin;
                txtVector.addElement(buffer.toString());
                buffer.setLength(0);
                continue;
            }
            else if( dx>= x+width-font.charWidth(ch)-margin-margin){
                dx=x + margin;
                txtVector.addElement(buffer.toString());
                buffer.setLength(0);
            }
            buffer.append(ch);
            dx+=font.charWidth(ch);
        }
        if(buffer.length()>0){
            txtVector.addElement(buffer.toString());
        }
        this.txt=txt;
        // Number of whole lines that fit inside the margins. Example: height 100 with a 16-pixel
        // font gives 6.
        lineNumPerPage=(height-margin-margin)/font.getHeight();
    }
    
    public String getText(){
        return this.txt;
    }
    public boolean drawBoard=true;
    private String txt;
    private Image img_Scrol_bg;
    private Image img_Scrol_top;
    private Image img_Scrol_bot;
    private Image img_Scrol_bar;
    public void paint(Graphics g) {
        if(!visible)return;
        g.setColor(color);
        if(fillBG){
            g.fillRect(x,y,width,height);
            if(drawBoard){
                g.setColor(Res.UICOLOR_BORDER);
                g.drawRect(x,y,width,height);
            }
        }
        g.setColor(fontColor);
        g.setFont(font);
        if(txt!=null){
            int dy = y + margin;
            boolean lastLine=false;
            for(int i=startLine;i<txtVector.size();) {
                // Stops before a line that would cross the bottom margin.
                if(dy>y+height-g.getFont().getHeight()-margin){
                    break;
                }
                // Marks the last line that still fits.
                if(dy>y+height-g.getFont().getHeight()-g.getFont().getHeight()-margin){
                    lastLine=true;//预备到最后一行
                }
                String str=(String)txtVector.elementAt(i);
                // In label mode, when lines remain after the last one that fits, two characters
                // are cut from it (if it is longer than three) and "..." is added. paint then
                // returns.
                if(textMode==TEXTMODE_LABEL && lastLine && i!=txtVector.size()-1){//要到最后一行
                    if(str.length()>3){
                        str=str.substring(0,str.length()-2);
                    }
                    str=str+"...";
                    g.drawString(str,x+margin,dy,Graphics.TOP | Graphics.LEFT );
                    return;
                }
                g.drawString(str,x+margin,dy,Graphics.TOP | Graphics.LEFT );
                dy += g.getFont().getHeight();
                i++;
            }
        }
        //画滚动条
        if(lineNumPerPage<txtVector.size() && textMode ==TEXTMODE_TEXT){
            // Scrollbar images are loaded on first use, and the bar is drawn just outside the
            // right edge at x+width.
            if(img_Scrol_bg == null){
                img_Scrol_bg = (Image)Res.imageTable.get("Scrollbar_bg");
                img_Scrol_bot = (Image)Res.imageTable.get("Scrollbar_bot");
                img_Scrol_top = (Image)Res.imageTable.get("Scrollbar_top");
                img_Scrol_bar = (Image)Res.imageTable.get("Scrollbar_bar");
            }
            int dx = x + width;
            g.drawImage(img_Scrol_top,dx,y,Graphics.TOP | Graphics.LEFT);
            g.drawImage(img_Scrol_bot,dx,y + height - img_Scrol_bot.getHeight(), Graphics.TOP | Graphics.LEFT);

            // The clip origin and size are saved and restored after the bar is drawn.
            int cx=g.getClipX();
            int cy=g.getClipY();
            int cw=g.getClipWidth();
            int ch=g.getClipHeight();

            int rectH = height - img_Scrol_top.getHeight() - img_Scrol_bot.getHeight();
            int dy = y + img_Scrol_top.getHeight();
            g.setClip(dx,dy,img_Scrol_bg.getWidth(),rectH);

            // Tiles the background down the track under the clip, and do-while ensures at least
            // one tile.
            do{
                g.drawImage(img_Scrol_bg,dx,dy,Graphics.TOP | Graphics.LEFT);
                dy += img_Scrol_bg.getHeight();
            }
            while(dy < y + height - img_Scrol_bot.getHeight() );

            // Bar length grows with startLine. Example: 20 lines, 6 per page and an 80-pixel track
            // give 80*1/17 = 4 pixels at startLine 0 and 80 pixels at startLine 16.
            dy = y + img_Scrol_top.getHeight() + rectH * (startLine+1) / (txtVector.size()-lineNumPerPage+3);
            dx += (img_Scrol_bg.getWidth() - img_Scrol_bar.getWidth()) >> 1;
            int tmpY = y + img_Scrol_top.getHeight();
            // The bar image repeats down to that length, so a length shorter than one image draws
            // nothing.
            while(tmpY <= dy - img_Scrol_bar.getHeight()){
                g.drawImage(img_Scrol_bar,dx,tmpY,Graphics.TOP | Graphics.LEFT);
                tmpY += img_Scrol_bar.getHeight();
            }
            g.setClip(cx,cy,cw,ch);
        }

    }
    
    public ViewEvent keyReleasedAction(int keyCode){
        if(this.textMode ==TEXTMODE_TEXT){
            if(keyCode==Canvas.DOWN){
                startLine++;
            }
            else if(keyCode==Canvas.UP){
                startLine--;
            }
            // startLine is clamped to size-lineNumPerPage+2, then to size-1, then to 0. Example:
            // 20 lines with 6 per page give at most 16.
            if(startLine>txtVector.size()-lineNumPerPage+2)startLine=txtVector.size()-lineNumPerPage+2;
            if(startLine>txtVector.size()-1)startLine=txtVector.size()-1;
            if(startLine<0)startLine=0;
        }
        // Fire returns an event for the container in either mode, and other keys return null.
        if(keyCode==Canvas.FIRE){
            ViewEvent e = new ViewEvent();
            e.setView(container);
            e.setDesc("text fire");
            e.setKeyCode(keyCode);
            return e;
        }
        return null;
    }
    
    public ViewEvent keyRepeatAction(int keyCode){
        // Held Up and Down keys scroll with the same clamps as a key release, but Fire is not
        // reported.
        if(this.textMode ==TEXTMODE_TEXT){
            if(keyCode==Canvas.DOWN){
                startLine++;
            }
            else if(keyCode==Canvas.UP){
                startLine--;
            }
            if(startLine>txtVector.size()-lineNumPerPage+2)startLine=txtVector.size()-lineNumPerPage+2;
            if(startLine>txtVector.size()-1)startLine=txtVector.size()-1;
            if(startLine<0)startLine=0;
        }
        return null;
    }
    
    
    
}
