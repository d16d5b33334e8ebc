/*
 * Downloads one image from url on the calling thread, tells every listener the result
 * (onImageLoaded with the image, or onImageFailed) and registers itself with ChannelRegistry when
 * an image was obtained.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.lcdui.Image;

public final class ImageLoader
{
  private Vector listeners;
  public String url;
  public Image image;

  public ImageLoader() { url=""; listeners = new Vector(); }

  /**
   * Listeners are notified even on failure. If loadImage throws, image keeps its previous value,
   * which is then the one reported and checked.
   */
  public final boolean load() {
    System.out.println("准备下载图片: url=" + url);
    try {
      image = loadImage(url);
    }
    catch (IOException e) {
      e.printStackTrace();
    }
    catch (Exception e){
      e.printStackTrace();
    }
    System.out.println("下载图片成功准备通知监听器");
    notifyListeners(image);
    if (image != null) {
      ChannelRegistry.register(this);
      return true;
    }
    return false;
  }

  public final void addListener(PageListener listener) { this.listeners.addElement(listener); }

  /**
   * A null or empty vector is ignored. Elements are appended with no duplicate check.
   */
  public final void addListeners(Vector vector)
  {
    if ((vector == null) || (vector.size() < 1)) return;
    for (int i = 0; i < vector.size(); i++)
      this.listeners.addElement(vector.elementAt(i));
  }

  public final void removeListener(PageListener listener) { this.listeners.removeElement(listener); }

  public final void clearListeners() { this.listeners.removeAllElements(); }

  /**
   * Returns the live vector, not a copy.
   */
  public final Vector getListeners() { return this.listeners; }

  public final void notifyListeners(Image loadedImage)
  {
    System.out.println("监听器数量:" + this.listeners.size());
    for (int i = 0; i < this.listeners.size(); i++) {
      PageListener listener = (PageListener)this.listeners.elementAt(i);
      if (loadedImage != null) {
        System.out.println("准备回调图片监听者(下载成功)");
        listener.onImageLoaded(this, loadedImage); } else {
        System.out.println("准备回调图片监听者(下载失败)");
        listener.onImageFailed();
      }
    }
  }

  /**
   * The connection is closed at once if the stream can't be opened. An error from createImage is
   * printed and gives null, and both handles are closed afterwards.
   */
  private static Image loadImage(String imageUrl) throws IOException { ContentConnection connection = (ContentConnection)Connector.open(imageUrl);
    DataInputStream stream = null;
    try {
      stream = connection.openDataInputStream(); } finally {
      if (stream == null) connection.close();
    }
    Image loaded = null;
    try {
      loaded = Image.createImage(stream); } catch (Exception e) {
      System.out.println("CreateImage Err:" + e); } finally {
      if (stream != null) stream.close();
      if (connection != null) connection.close();
    }

    if (loaded == null) return null;
    return loaded;
  }
}
