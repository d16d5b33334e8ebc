/*
 * Holds an image plus offsets preset to -99 and a step of 5.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageHolder {

    Image image;

    int offsetX = -99;
    int offsetY = -99;
    int step = 5;

    public ImageHolder(final LoadingIndicator toggleButton) {
        super();
    }

}
