/*
 * A panel that can slide in as an overlay. open and close record a pending show or hide and
 * register the panel through MainCanvas.setOverlay. reset moves the drawing offset toward x and y,
 * isOn reports whether the two still differ, and setOn then applies the pending visibility,
 * repaints and notifies the owner. While a change is pending, paint draws the background, image
 * and children at the offset instead of at x and y.
 */
package unnamed;

import com.WonHot;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class PopupPanel extends Widget {
    
    private boolean highlighted = false;
    /**
     * 0 means no pending change, 1 a pending show and 2 a pending hide; setOn puts it back to 0.
     */
    private int state = 0;
    /**
     * Outline colour starts as Resources.highlightColor and only setColor replaces it.
     */
    private int color = Resources.highlightColor;
    public int index;

    /** Creates a new instance of PopupPanel */
    public PopupPanel() {
        this.kind = 0;
    }
    
    /**
     * Enables the outline that paint draws while the panel is selected; nothing in this class
     * turns it off again.
     */
    public final void markHighlighted( boolean uppercase ) {
        this.highlighted = true;
    }
    
    /**
     * The panel is visible at once, but paint keeps using the offset position until setOn clears
     * the state.
     */
    public final void open() {
        this.visible = true;
        
        this.state = 1;
        
        MainCanvas.setOverlay( this );
    }
    
    /**
     * visible stays true until setOn sees state 2, so the panel is still drawn while it moves
     * away.
     */
    public final void close() {
        this.state = 2;
        
        MainCanvas.setOverlay( this );
    }
    
    public final void setColor( int color ) {
        this.color = color;
    }
    
    public final void paint(Graphics g) {
        if( !this.visible ) {
            return;
        }
        
        g.setFont( this.font );
        
        if (this.highlighted && this.isSelected()) {
            g.setColor( this.color );
            // The two nested rectangles give a 2px outline, one just outside the border and one on
            // it.
            g.drawRect(this.x - 1, this.y - 1, this.width + 2, this.height + 2);
            g.drawRect(this.x, this.y, this.width, this.height);
        }
        
        int _x = this.x;
        int _y = this.y;
        
        if( this.state > 0 ) {
            _x = this.offsetX;
            _y = this.offsetY;
        }  
        
        if (this.alpha == -1 && this.filled) {
            g.setColor(this.backColor);
            g.fillRect(_x, _y, width, height);
        }
        
        this.paintImage( g, this.image, _x, _y );
        
        if( this.state > 0 ) {
            // Children keep their own coordinates and are shifted by the offset, so the
            // translation is undone before the commands and popup are drawn.
            g.translate( _x, _y );
        }
        
        for( int i = 0; i < this.children.size(); i ++ ) {
            Widget child = (Widget)this.children.elementAt( i );
            if( child != null ) {
                child.paint( g );
            }
        }
        
        if( this.state > 0 ) {
            g.translate( -_x, -_y );
        }
        
        if( this.leftCommand != null ) {
            this.leftCommand.paint( g );
        }
        
        if( this.rightCommand != null ) {
            this.rightCommand.paint( g );
        }
        
        if( this.popup != null ) {
            this.popup.paint( g );
        }
    }
    
     public final boolean isOn() {
        if( this.offsetX == this.x && this.offsetY == this.y ) {
            return false;
        }
        
        return true;
    }
    
    public final void setOn( boolean isOn ) {
        if( this.state == 2 ) {
            this.state = 0;
            this.visible = false;
        }else if(this.state == 1) {
            this.state = 0;
            this.visible = true;
        }
        
        Canvas canvas = (Canvas)WonHot.mainScreen;
        canvas.repaint(); 
        
        ViewListener ml;
        if( (ml = this.getOwner()) != null ) {
            InputEvent ie = new InputEvent();
        
            ie.setView( this );
            // The owner gets an event with key code -99 after every setOn call, whatever the state
            // was.
            ie.setKeyCode( -99 );
            
            ml.handleEvent(ie);
        }
    }
    
    public final void reset() {
        // The offset moves at most 40 pixels per axis per call: x=100, offsetX=10 gives 50, then
        // 90, then snaps to 100 because the gap of 10 is under 40.
        if( Math.abs( this.x - this.offsetX ) < 40 ) {
            this.offsetX = this.x;
        }else {
            if( this.offsetX < this.x ) {
                this.offsetX += 40;
            }else if( this.offsetX > this.x ) {
                this.offsetX -= 40;
            }
        }
        
        if( Math.abs( this.y - this.offsetY ) < 40 ) {
            this.offsetY = this.y;
        }else {
            if( this.offsetY < this.y ) {
                this.offsetY += 40;
            }else if( this.offsetY > this.y ) {
                this.offsetY -= 40;
            }
        }
    }
}
