/*
 * Queues image downloads by url. add first looks in the Cookies cache, then in ImageBuffer, then
 * among pending downloads. Only when all three miss does it queue the holder. Hits are served at
 * once, or the listeners are attached to the holder that is already queued. keys orders the
 * pending urls, and imgLoadTable maps each url to its holder.
 */
package com.image;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * 图片加载队列管理
 * 
 * 
 */
public class ImageLoaderManager {

	public static Hashtable imgLoadTable = new Hashtable();// 所有等待下载的图片
	public static Vector keys = new Vector();

	/**
	 * 加入一个对象
	 * 
	 * @param holder
	 */
	public static final synchronized void add(ImageHolder holder) {

		String url = holder.url;

		// 依次检查缓存、缓冲和等待下载队列中是否已有这张图片
		if (Cookies.containKey(url)) {
			ImageHolder tmp = Cookies.getImageHolder(url);
			Image img = tmp.img;
			// A cached holder goes back to ImageBuffer and leaves Cookies, which lowers the
			// Cookies counters. Only the requesting holder's listeners are notified.
			ImageBuffer.addHolder(tmp);
			Cookies.removeHolderByUrl(url);
			System.out.println("Cookies中有");
			// 通知该监听器
			holder.noticeListenners(img);
			return;
		} else if (ImageBuffer.containsHolder(url)) {
			ImageHolder tmp = ImageBuffer.getHolderByUrl(url);
			Image img = tmp.img;
			// The listeners are appended to the in-use holder, and the requester also gets the
			// image and calls its own listeners immediately.
			tmp.addListenners(holder.getListenners());
			System.out.println("ImageBuffer中有");
			holder.img = img;
			holder.noticeListenners(img);
			return;
		} else if (imgLoadTable.containsKey(url)) {
			System.out.println("imgLoadTable中有");
			ImageHolder hd = (ImageHolder) imgLoadTable.get(url);
			Vector vect = holder.getListenners();
			Vector target = hd.getListenners();
			// Listeners that join a queued holder are called when that holder's download finishes.
			for (int c = 0; c < vect.size(); c++) {
				target.addElement(vect.elementAt(c));
			}
			return;
		} else {
			imgLoadTable.put(holder.url, holder);
			// Inserting at index 0 keeps keys newest-first, so get() returns the most recently
			// requested url first.
			keys.insertElementAt(holder.url, 0);
		}

	}

	/**
	 * 获取一个ImageHolder对象
	 * 
	 * @param url
	 */
	public static ImageHolder get(String url) {
		if (!imgLoadTable.containsKey(url)) {
			return null;
		} else {
			return (ImageHolder) imgLoadTable.get(url);
		}
	}

	/**
	 * 获取一个ImageHolder对象
	 */
	public static ImageHolder get() {
		if (size() <= 0) {
			return null;
		}
		if (keys.size() > 0) {
			String url = (String) keys.elementAt(0);
			// The entry is not removed here. Callers must call remove(url) after loading, or this
			// same holder comes back on the next call.
			return get(url);
		} else {
			return null;
		}
	}

	/**
	 * 大小
	 */
	public static int size() {
		return imgLoadTable.size();
	}

	/**
	 * 移除一项
	 * 
	 */
	public static void remove(String url) {
		imgLoadTable.remove(url);
		keys.removeElement(url);
	}
}
