/*
 * Keeps image loads waiting to run, keyed by URL, and merges duplicate requests for the same URL.
 * loadImage serves the image from CookieCache or IconFetcher when either has it; otherwise it adds
 * the callbacks to a pending loader for that URL, or queues the new loader. imageTable and
 * imageOrder hold the same URLs, with the newest first in imageOrder, and removeImageLoad drops a
 * URL from both.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class ImageCache {
	public static Hashtable imageTable = new Hashtable();

	public static Vector imageOrder = new Vector();

	/**
	 * Only this method is synchronized; the getters and removeImageLoad take no lock.
	 */
	public static final synchronized void loadImage(IconLoader load) {
		String url = load.url;
		IconLoader il = null;
		Image img = null;
		// A CookieCache hit is used once: the entry is released and removed before the caller is
		// notified.
		if (CookieCache.contains(url)) {// 在cookie中存在
			il = CookieCache.get(url);
			img = il.image;
			IconFetcher.release(il);
			CookieCache.remove(url);
			System.out.println("Cookies中有");

			// 执行回调函数
			load.notifyImage(img);
			return;

		} else if (IconFetcher.contains(url)) {// 在imageBuffer中存在
			il = IconFetcher.get(url);
			img = il.image;
			Vector sp = load.getCallbacks();
			// The caller's callbacks are also attached to the buffered loader.
			il.addCallbacks(sp);
			System.out.println("ImageBuffer中有");
			load.image = img;
			load.notifyImage(img);
			return;

		} else if (ImageCache.imageTable.containsKey(url)) {// 在预显载入列表中存在
			System.out.println("imgLoadTable中有");
			il = (IconLoader) ImageCache.imageTable.get(url);
			Vector p1 = load.getCallbacks();
			Vector p2 = il.getCallbacks();
			int n = p1.size();
			// The callbacks join the loader already queued, so one load serves every waiting
			// caller; the new loader itself is not stored.
			for (int i = 0; i < n; i++) {
				Object obj = p1.elementAt(i);
				p2.addElement(obj);
			}
			return;

		} else {// 在系统缓存中不存在，添加该图片到预显载入列表
			ImageCache.imageTable.put(load.url, load);
			// Inserting at index 0 makes getFirstImageLoad return the most recently requested URL.
			ImageCache.imageOrder.insertElementAt(load.url, 0);
		}
	}

	public static IconLoader getImageLoad(String url) {
		if (false == imageTable.containsKey(url)) {
			return null;
		}
		return (IconLoader) imageTable.get(url);
	}

	public static IconLoader getFirstImageLoad() {
		IconLoader loader = null;
		if (ImageCache.getCount() > 0) {
			int count = imageOrder.size();
			if (count > 0) {
				String key = (String) imageOrder.elementAt(0);
				loader = ImageCache.getImageLoad(key);
			}
		}
		return loader;
	}

	public static int getCount() {
		return imageTable.size();
	}

	public static void removeImageLoad(String url) {
		imageTable.remove(url);
		imageOrder.removeElement(url);
	}

}
