/*
 * Resolves image requests by URL, first from ImageCache, then from ImageBuffer, then by joining a
 * pending loader, and otherwise queues the request. Pending loaders live in a static Hashtable
 * keyed by URL, and a static Vector holds their URLs newest-first. peekLatest reads the head of
 * that order, and remove drops a URL from both.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ImageCache2 {
	
	private static Hashtable loadTable = new Hashtable();
	private static Vector loadOrder = new Vector();
	
	
	/**
	 * load image
	 * @param loader
	 */
	public static final synchronized void load(ImageLoader loader) {
		final String url = loader.url;
		if(ImageCache.contains(url)) {
			final ImageLoader Cookieloader = (ImageLoader)ImageCache.get(url);
			final Image img = Cookieloader.image;
			
			// Moves the loader from ImageCache into ImageBuffer, so a later request for this URL
			// takes the ImageBuffer branch.
			ImageBuffer.putImageLoader(Cookieloader);
			ImageCache.remove(url);
			
			System.out.println("Cookies中有");
			loader.notifyListeners(img);
		} else if(ImageBuffer.contains(url)) {
			final ImageLoader bufferLoader = ImageBuffer.getImageLoader(url);
			final Image img = bufferLoader.image;
			
			bufferLoader.addListeners(loader.getListeners());
			System.out.println("ImageBuffer中有");
			loader.image = img;
			loader.notifyListeners(img);
		} else if(loadTable.containsKey(url)) {			
			
			System.out.println("imgLoadTable中有");

		// For a duplicate pending URL, the new loader's listeners join the queued loader, so one
		// load notifies both; the new loader is not stored.
		ImageLoader queueLoader = (ImageLoader)loadTable.get(url);
		   Vector loaderListeners = loader.getListeners();
		   Vector queueListeners = queueLoader.getListeners();
		   for (int i = 0; i < loaderListeners.size(); i++) {
			   queueListeners.addElement(loaderListeners.elementAt(i));
		   }

		} else {
			loadTable.put(loader.url, loader);
			// Index 0 always holds the newest URL.
			loadOrder.insertElementAt(loader.url, 0);
			
		} 
	}

	/**
	 * Returns the most recently added ImageLoader object.
	 */
	public static ImageLoader peekLatest(){
		if(loadTable.size() <= 0 || loadOrder.size() <= 0) {
			return null;
		} else {
			String url = (String) loadOrder.elementAt(0);
			if(!loadTable.containsKey(url)) {
				return null;
			}

			ImageLoader loader = null;
			loader = (ImageLoader) loadTable.get(url);
			return loader;
		}
	}

	/**
	 * Returns the total count of the ImageLoader objects which is not loaded.
	 */
	public static int size(){
		return loadTable.size();
	}

	public static void remove(String imgUrl){
		loadTable.remove(imgUrl);
		loadOrder.removeElement(imgUrl);
	}


}
