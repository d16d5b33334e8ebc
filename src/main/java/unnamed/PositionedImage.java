/*
 * Pairs an image with a point and draws it centred on that point; x and y start at -99 until set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PositionedImage {

    Image image;
    
    private final SpinnerView owner;

    int x;
    int y;

    int anchor;
    
    public PositionedImage(SpinnerView owner) {
        this.owner = owner;
        x = -99;
        y = -99;
        anchor = 5;

    }

    public void draw(Graphics g) {
        g.drawImage(image, x, y, Graphics.HCENTER | Graphics.VCENTER);
    }

}
