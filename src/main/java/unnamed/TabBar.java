/*
 * Keeps parallel lists of titles and child widgets and draws the titles as tab images across the
 * top of the bar, with scroll arrows at both ends. Only the selected tab's child is drawn below
 * the tabs. selectedIndex picks the tab and firstVisible the first one drawn. updateSelection
 * recomputes how many tabs fit and keeps selectedChild in step after LEFT and RIGHT keys, arrow
 * taps or tab taps. UP, DOWN and FIRE keys, and pointer events inside the selected child, go to
 * that child. reset and isOn drive the same 40-pixel offset steps as PopupPanel.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Tab bar that shows one child widget per tab.
 */
public final class TabBar extends Widget {
    
    private Image selectedTabImage;
    private Image tabImage;
    private Image arrowLeftImage;
    private Image arrowRightImage;
    /**
     * These are only starting sizes: the constructor overwrites both with the selected tab image's
     * size, which every tab slot then uses.
     */
    private int tabWidth = 58;
    private int tabHeight = 20;
    private Vector tabs = new Vector();
    private Vector tabTitles = new Vector();
    /**
     * Index of the leftmost tab drawn; LEFT and RIGHT move it one step at a time so the selection
     * stays in the drawn range.
     */
    private int firstVisible = 0;
    private int selectedIndex = 0;
    /**
     * Number of tabs that fit in one row between the arrows. It stays 1 until updateSelection
     * first runs, which happens when the second tab is added.
     */
    private int visibleCount = 1;
    /**
     * 1 selects the single-row paths in paint and handleCommand, and larger values lay tabs out in
     * rows of visibleCount. Within this class only its initializer assigns it.
     */
    private int rowCount = 1;
    /**
     * Child of the selected tab, or null while there are no tabs.
     */
    private Widget selectedChild;
    private int reserved = 0;
    private boolean drawTabImages = true;
    /**
     * Counts dispatchPointer calls; its parity decides which calls reach the selected child.
     */
    private int frameCounter = 0;
    
    /** Creates a new instance of TabBar */
    public TabBar() {
        this.kind = 13;
        
        // All four images must already be in Resources.imageCache, because the selected tab
        // image's size is read straight away.
        this.selectedTabImage = (Image)Resources.imageCache.get("tabitem1");
        this.tabImage = (Image)Resources.imageCache.get("tabitem2");
        this.arrowLeftImage = (Image)Resources.imageCache.get("arrowleft");
        this.arrowRightImage = (Image)Resources.imageCache.get("arrowright");
        
        this.tabWidth = this.selectedTabImage.getWidth();
        this.tabHeight = this.selectedTabImage.getHeight();
    }
    
    /**
     * Only the bar moves: children already added keep the position addTab gave them, so place and
     * size the bar before adding tabs.
     */
    public final void setX( int x ) {
        this.x = x;
    }
    
    public final void setY( int y ) {
        this.y = y;
    }
    
    /**
     * The child is placed just below the tab strip and given the bar's width as its width and the
     * bar's height minus tabHeight as its height. The first tab added becomes
     * the selected one.
     */
    public final void addTab( String title, Widget child ) {
        // The child's bounds come from the bar's current bounds, so later changes to the bar do
        // not reach this child.
        child.setX( this.x );
        child.setY( this.y + this.tabHeight );
        child.setWidth( this.width );
        child.setHeight( this.height - this.tabHeight );
        
        this.tabs.addElement( child );
        this.tabTitles.addElement( title );
        
        if( this.tabs.size() == 1 ) {
            this.selectedChild = child;
            this.selectedIndex = 0;
        }else {
            // visibleCount is only recomputed from the second tab on, so a bar with a single tab
            // keeps the previous count.
            this.updateSelection();
        }
    }
    
    private void updateSelection() {
        int leftEdge = this.arrowLeftImage.getWidth();
        int rightEdge = this.arrowRightImage.getWidth();
        
        // Tabs that fit between the arrows, each tabWidth plus a 2px gap; with a 200px bar, 10px
        // arrows and 58px tabs this is (200-10-10-2)/60 = 2. The right edge uses the right
        // arrow's width.
        this.visibleCount = (this.width - leftEdge - rightEdge - 2) / (this.tabWidth + 2);
        // If selectedIndex is out of range, the previous child stays in place.
        if (this.selectedIndex < this.tabs.size()) {
            this.selectedChild = (Widget)this.tabs.elementAt( selectedIndex );
        }
    }
    
    /**
     * Empties both lists and resets selectedChild, selectedIndex and firstVisible, so
     * paint no longer draws the old child.
     */
    public final void clearTabs() {
        this.tabs.removeAllElements();
        this.tabTitles.removeAllElements();
        this.selectedChild = null;
        this.selectedIndex = 0;
        // visibleCount keeps its last value, which the next addTab after the first one recomputes.
        this.firstVisible = 0;
    }
    
     /**
      * Returns null after clearTabs or before the first addTab.
      */
     public final Widget getDefaultChild() {
        return this.selectedChild;
    }
    
     /**
      * Returns true while reset has not yet brought the offset onto x and y.
      */
     public final boolean isOn() {
        if( this.offsetX == this.x && this.offsetY == this.y ) {
            return false;
        }
        
        return true;
    }
    
    public final void setOn( boolean isOn ) {
    }
    
    /**
     * Example: offsetY=0 and y=70 gives 40 on the first call, then 70, because the remaining gap
     * of 30 is under 40.
     */
    public final void reset() {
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
    
    public final void setSelectedIndex( int selectedIndex ) {
        // Out-of-range values are ignored, and with no tabs that is every value because size-1 is
        // -1. firstVisible is not changed, so the chosen tab can lie outside the drawn range.
        if( selectedIndex < 0 || selectedIndex > this.tabs.size() - 1 ) {
            return;
        }
        
        this.selectedIndex = selectedIndex;
        this.selectedChild = (Widget)this.tabs.elementAt( selectedIndex );
    }
    
    public final void paint(Graphics g) {
        if( !this.visible ) {
            return;
        }
        
        g.setFont( this.font );
        
        int _x = this.x;
        int _y = this.y;
        int tabX;
        int tabY;
        int tempX;
        
        this.paintImage( g, this.image, _x, _y );
        
        // Single row: draws at most visibleCount tabs from firstVisible, starting 3px right of the
        // left arrow.
        if( this.rowCount == 1 ) {
            tabY = _y;
            tabX = _x + this.arrowLeftImage.getWidth() + 3;
            
            g.setColor( foreColor );
            
            for( int i = this.firstVisible; i < this.firstVisible + this.visibleCount && i <= this.tabs.size() - 1; i ++ ) {
                Image img = this.tabImage;
                if( i == this.selectedIndex ) {
                    img = this.selectedTabImage;
                }
                
                String title = (String)this.tabTitles.elementAt( i );
                if( this.tabTitles.size() == 1 ) {
                    // a single tab: stretch the background image across the whole bar
                    tabX -= 2;
                    Image bgImg = this.tabImage;
                    // The tiles overlap by 5px on each side: each copy is clipped to a window
                    // imgWidth wide and drawn 5px left of it, which hides the image's edges. With
                    // x=0, 10px arrows, a 58px image and a 200px bar, tabX is 11, imgWidth is 48
                    // and iter is (200+10-11-3)/48+1 = 5, giving one unclipped copy and four
                    // tiles.
                    int imgWidth = bgImg.getWidth() - 10;
                    
                    int iter = ( this.width + this.arrowLeftImage.getWidth() - tabX - 3 ) / imgWidth + 1;
                    // The first copy starts at tabX minus the arrow width, 1px inside the bar,
                    // where no arrow is drawn for a single tab.
                    g.drawImage( bgImg, tabX - this.arrowLeftImage.getWidth(), tabY, Graphics.TOP | Graphics.LEFT );
                    int clipX = g.getClipX();
                    int clipY = g.getClipY();
                    int clipW = g.getClipWidth();
                    int clipH = g.getClipHeight();
                    for( int j = 1; j < iter; j ++ ) {
                        g.setClip( tabX - this.arrowLeftImage.getWidth() + j * imgWidth, tabY, imgWidth, bgImg.getHeight() );
                        // A tile near the right end is drawn right-aligned, ending 3px short of
                        // the bar's width, instead of at its grid place.
                        if( tabX - this.arrowLeftImage.getWidth() + j * imgWidth - 5 + bgImg.getWidth() > tabX - this.arrowLeftImage.getWidth() + this.width - 3 - this.arrowRightImage.getHeight() ) {
                            g.drawImage( bgImg, tabX - this.arrowLeftImage.getWidth() + this.width - 3 - bgImg.getWidth(), tabY, Graphics.TOP | Graphics.LEFT );
                        }else {
                            g.drawImage( bgImg, tabX - this.arrowLeftImage.getWidth() + j * imgWidth - 5, tabY, Graphics.TOP | Graphics.LEFT );
                        }
                    }
                    // Clip is restored to its previous value.
                    g.setClip( clipX, clipY, clipW, clipH );
                    // The only title is left-aligned at tabX and centred vertically within
                    // tabHeight.
                    g.drawString( title, tabX, tabY + ( ( this.tabHeight - g.getFont().getHeight() ) >> 1 ), Graphics.TOP | Graphics.LEFT );
                }else {                
                    g.drawImage( img, tabX, tabY, Graphics.TOP | Graphics.LEFT );                    
                    // The title is centred in its slot: with tabWidth 58 and a 30px title it
                    // starts 14px in.
                    g.drawString(title, tabX + ((this.tabWidth - g.getFont().stringWidth(title)) >> 1), tabY + ((this.tabHeight - g.getFont().getHeight()) >> 1), Graphics.TOP | Graphics.LEFT);
                }
                // The next slot begins tabWidth plus a 2px gap further right.
                tabX += 2;
                tabX += this.tabWidth;
                
                // Stops after visibleCount tabs, or once the next slot would start past the bar's
                // right edge.
                if( i - this.firstVisible >= this.visibleCount - 1 ||	tabX > _x + this.width ) {
                    break;
                }
            }
        }else {
            // Rows layout: visibleCount tabs per row, each row as tall as the selected image plus
            // 2px, up to rowCount rows from firstVisible.
            tabY = _y;
            tabX = _x + this.arrowLeftImage.getWidth() + 3;
            tempX = tabX;
            
            g.setColor( foreColor );
            int col = 0;
            int row = 1;
            
            for( int i = this.firstVisible; i < this.tabs.size(); i ++ ) {
                Image img = this.tabImage;
                if( i == this.selectedIndex ) {
                    img = this.selectedTabImage;
                }
                
                if( this.drawTabImages ) {
                    g.drawImage( img, tabX, tabY, Graphics.TOP | Graphics.LEFT );
                }
                
                String title = (String)this.tabTitles.elementAt( i );
                
                // Titles are black except the selected one while the bar itself is selected, which
                // is white.
                if( this.selectedIndex != i || !this.isSelected() ) {
                    g.setColor( 0 );
                }else {
                    g.setColor(0xffffff);
                }
                
                g.drawString(title, tabX + ((this.tabWidth - g.getFont().stringWidth(title)) >> 1), tabY + ((this.tabHeight - g.getFont().getHeight()) >> 1), Graphics.TOP | Graphics.LEFT);
                
                // Without tab images, the focused selection is shown by a line under its title
                // instead.
                if( !this.drawTabImages && i == this.selectedIndex && this.isSelected() ) {
                    g.drawLine( tabX + ((this.tabWidth - g.getFont().stringWidth(title)) >> 1), tabY + this.tabHeight,
                            tabX + ((this.tabWidth - g.getFont().stringWidth(title)) >> 1) + g.getFont().stringWidth(title),
                            tabY + this.tabHeight );
                }
                
                tabX += 2;
                tabX += this.tabWidth;
                
                col ++;
                // A full row sends tabX back to tempX and starts a new row; drawing ends once the
                // row count passes rowCount.
                if( col >= this.visibleCount ) {
                    col = 0;
                    tabX = tempX;
                    tabY += this.selectedTabImage.getHeight() + 2;
                    row ++;
                }
                
                if( row > this.rowCount ) {
                    break;
                }
            }
        }
        
        for( int i = 0; i < this.children.size(); i ++ ) {
            Widget child = (Widget)this.children.elementAt( i );
            if( child != null ) {
                child.paint( g );
            }
        }
        
        // The selected child is painted after the other children, so it is drawn over them.
        if( this.selectedChild != null ) {
            this.selectedChild.paint( g );
        }
        
        // The arrows appear only when there are two or more tabs.
        if( this.arrowLeftImage != null && this.tabTitles.size() > 1 ) {
            g.drawImage( this.arrowLeftImage, this.x, this.y + ((this.tabHeight - this.arrowLeftImage.getHeight()) >> 1), Graphics.TOP | Graphics.LEFT);
        }
        if( this.arrowRightImage != null && this.tabTitles.size() > 1 ) {
            // Vertical centring uses the right arrow's own height.
            g.drawImage( this.arrowRightImage, this.x + this.width - this.arrowRightImage.getWidth(), this.y + ((this.tabHeight - this.arrowRightImage.getHeight()) >> 1), Graphics.TOP | Graphics.LEFT);
        }
        
        if( this.leftCommand != null ) {
            this.leftCommand.paint( g );
        }
        
        if( this.rightCommand != null ) {
            this.rightCommand.paint( g );
        }
    }
    
    /**
     * For UP, DOWN and FIRE, returns the selected child's event when it gives one. Otherwise
     * returns an event described as tab that carries this bar, the key and the selected child.
     * Those three keys need at least one tab, because selectedChild is called without a null
     * check.
     */
    public final InputEvent handleCommand( int key ) {
        if( this.rowCount < 2 ) {
            if( key == Canvas.LEFT ) {
                // If the selection is the leftmost visible tab, the strip scrolls back first:
                // selected 3 with firstVisible 3 becomes 2 and 2. At index 0, firstVisible drops
                // to -1 and the clamp below restores 0.
                if( this.selectedIndex == this.firstVisible ) {
                    this.firstVisible --;
                }
            
                if( this.selectedIndex > 0 ) {
                    this.selectedIndex --;
                }
                if( this.firstVisible < 0 ) {
                    this.firstVisible = 0;
                }
            
                // updateSelection moves selectedChild to the new index.
                this.updateSelection();
            }else if( key == Canvas.RIGHT ) {
                if( this.selectedIndex < this.tabs.size() - 1 ) {
                    this.selectedIndex ++;
                }
                // Scrolls once the selection passes the last visible slot: with visibleCount 2 and
                // firstVisible 0, moving to index 2 sets firstVisible to 1.
                if( this.selectedIndex > this.firstVisible + this.visibleCount - 1 ) {
                    this.firstVisible ++;
                }
            
                this.updateSelection();
            }else if( key == Canvas.UP || key == Canvas.DOWN ) {
                InputEvent ie;
            
                if( (ie = this.selectedChild.handleCommand( key )) != null ) {
                    return ie;
                }
            }else if( key == Canvas.FIRE ) {
                InputEvent ie;
            
                if( (ie = this.selectedChild.handleCommand( key )) != null ) {
                    return ie;
                }
            }
            
            InputEvent ie = new InputEvent();
        
            ie.setView( this );
            ie.setData( this.selectedChild );
            ie.setKeyCode( key );
            ie.setDesc( "tab" );
        
            return ie;
            
        }
        
        // Rows layout: the same steps, but the visible window holds visibleCount times rowCount
        // tabs.
        if( key == Canvas.LEFT ) {
            if( this.selectedIndex == this.firstVisible ) {
                this.firstVisible --;
            }
            
            if( this.selectedIndex > 0 ) {
                this.selectedIndex --;
            }
            if( this.firstVisible < 0 ) {
                this.firstVisible = 0;
            }
            
            this.updateSelection();
        }else if( key == Canvas.RIGHT ) {
            if( this.selectedIndex < this.tabs.size() - 1 ) {
                this.selectedIndex ++;
            }
            if( this.selectedIndex > this.firstVisible + this.visibleCount * this.rowCount - 1 ) {
                this.firstVisible ++;
            }
            
            this.updateSelection();
        }else if( key == Canvas.UP || key == Canvas.DOWN ) {
            InputEvent ie;
            
            if( (ie = this.selectedChild.handleCommand( key )) != null ) {
                return ie;
            }
        }else if( key == Canvas.FIRE ) {
            InputEvent ie;
            
            if( (ie = this.selectedChild.handleCommand( key )) != null ) {
                return ie;
            }
        }
        
        InputEvent ie = new InputEvent();
        
        ie.setView( this );
        ie.setData( this.selectedChild );
        ie.setKeyCode( key );
        ie.setDesc( "tab" );
        
        return ie;
    }
    
    public final InputEvent dispatchPointer( int x, int y, int key, int action ) {
        // The counter wraps to 0 after 9999, so odd and even still alternate: the call reaching
        // 9999 passes, and the next, reset to 0, is dropped.
        frameCounter ++;
        if (frameCounter > 9999) {
            frameCounter = 0;
        }
        
        InputEvent ie = new InputEvent();
        
        ie.setView(this);

        // only every second pointer event is passed on to the selected child
        if ((frameCounter % 2) == 0) {
            // A dropped event returns an event that names only this bar.
            return ie;
        }
        
        // With no tabs, every call returns that bare event.
        if( this.selectedChild != null ) {
            return this.selectedChild.dispatchPointer( x, y, key, action );
        }
        
        return ie;
    }
    
    public final InputEvent handlePointer( int x, int y ) {
        InputEvent ie = new InputEvent();

        // The arrow hit zones are 10px wide when there is no left arrow image.
        int w = 10;
        
        if( this.arrowLeftImage != null ) {
            w = this.arrowLeftImage.getWidth();
        }
        
        // The left zone covers the arrow plus 3px. The right zone starts the same distance in from
        // the right edge and reaches 3px past it. Taps in either zone act exactly like LEFT and
        // RIGHT keys.
        if( isInRect( x, y, this.x, this.y, w + 3, this.tabHeight ) ) {
            return this.handleCommand(Canvas.LEFT);
        }
        if( isInRect( x, y, this.x + this.width - w - 3, this.y, w + 6, this.tabHeight ) ) {
            return this.handleCommand(Canvas.RIGHT);
        }
        boolean isIn = false;
        // Hit-testing repeats paint's single-row slot positions, and each slot is as large as the
        // image it shows.
        int tempX = this.x + this.arrowLeftImage.getWidth() + 3;
        int tempY = this.y;
        for( int i = this.firstVisible; i < this.firstVisible + this.visibleCount && i <= this.tabs.size() - 1; i ++ ) {
            Image img = this.tabImage;
            if( i == this.selectedIndex ) {
                img = this.selectedTabImage;
            }
            if( isInRect( x, y, tempX, tempY, img.getWidth(), img.getHeight() ) ) {
                isIn = true;
                // A hit selects that tab without moving firstVisible and is reported with key code
                // Canvas.LEFT.
                this.selectedIndex = i;
                this.updateSelection();
                break;
            }
            tempX += 2;
            tempX += this.tabWidth;

            if( i - this.firstVisible >= this.visibleCount - 1 || tempX > this.x + this.width ) {
                break;
            }
        }
        if( isIn ) {
            ie.setKeyCode( Canvas.LEFT );
            ie.setView( this );
            return ie;
        }
        
        // Only the selected tab's child is considered. Outside its bounds, a pointer on its left
        // command maps to key -6, and one on its right command to key -7.
        for( int i = 0; i < tabs.size(); i ++ ) {
            Widget child = (Widget)tabs.elementAt( i );
            if( i == this.selectedIndex ) {
                if( child.containsPoint( x, y ) ) {
                    return child.handlePointer( x, y );
                }else if( child.getLeftCommand() != null && child.getLeftCommand().containsPoint( x, y ) ) {
                    ie.setView( child.getLeftCommand() );
                    ie.setKeyCode( -6 );
                    ie.setData( child.getLeftCommand() );

                    return ie;
                }else if( child.getRightCommand() != null && child.getRightCommand().containsPoint( x, y ) ) {
                    ie.setView( child.getRightCommand() );
                    ie.setKeyCode( -7 );
                    ie.setData( child.getRightCommand() );

                    return ie;
                }
            }
        }
        
        // Returns an event with nothing set when no zone, tab or command was hit.
        return ie;
    }
    
    /**
     * Edges count as inside, so a point at x + width is still in. Unlike handlePointer, this
     * checks the children and commands of every tab, not just the selected one.
     */
    public final boolean containsPoint( int x, int y ) {
        if( x >= this.x && y >= this.y &&
                x - this.x <= this.width &&
                y - this.y <= this.height ) {
            return true;
        }
        
        for( int i = 0; i < tabs.size(); i ++ ) {
            Widget child = (Widget)tabs.elementAt( i );
            if( child.containsPoint( x, y ) ) {
                return true;
            }else if( child.getLeftCommand() != null && child.getLeftCommand().containsPoint( x, y ) ) {
                return true;
            }else if( child.getRightCommand() != null && child.getRightCommand().containsPoint( x, y ) ) {
                return true;
            }
        }
        
        return false;
    }
    
    public final int getSelectedIndex() {
        return this.selectedIndex;
    }
    
    public final int getFirstVisible() {
        return this.firstVisible;
    }
    
    /**
     * paint and handlePointer stop their loops at the end of the list, so a value past the last
     * tab means no tabs are drawn or hit.
     */
    public final void setFirstVisible( int firstVisible ) {
        this.firstVisible = firstVisible;
        
        if( firstVisible > this.tabs.size() - 1 - this.visibleCount ) {
            firstVisible = this.tabs.size() - 1 - this.visibleCount;
        }
    }
}
