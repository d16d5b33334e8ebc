/*
 * Callback contract for an ImageLoader to deliver a loaded image and to signal completion.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public abstract interface ResultListener
{
    public abstract void onImageLoaded(ImageLoader loader, Image image);

    public abstract void onComplete();
}
