/*
 * Keeps a static url-keyed cache of ImageHolder objects that no listener is using, counting
 * entries and total pixel area. addHolder stores a holder and updates both counters, and evicts
 * two entries once either counter passes two thirds of its limit. ImageBuffer moves holders in
 * here when their last listener leaves. ImageLoaderManager takes them back out through
 * getImageHolder and removeHolderByUrl.
 */
package com.image;

import java.util.Enumeration;
import java.util.Hashtable;

public class Cookies {

	public static Hashtable imgCookies = new Hashtable();// 保存img

	public static final int MAXIMAGENUM = 20;// 缓存中可以保存的图片个数
	public static final int MAXIMAGESIZE = 102400;// 图片总大小上限,单位：pix

	public static int currentNum = 0;// 当前容量
	public static int currentSize = 0;// 当前尺寸

	public static void addHolder(String url, ImageHolder holder) {

		// 判断该项目是否是存在的
		if (containKey(url)) {
			return;
		}

		if (url == null || url.trim().length() < 1) {
			return;
		}

		if (holder.img == null) {
			return;
		}

		imgCookies.put(url, holder);
		currentNum++;
		currentSize += holder.img.getWidth() * holder.img.getHeight();

		// With integer division the limits are 13 entries and 68266 pixels. So adding a 14th
		// entry, or a single 300x240 image (72000 pixels), evicts two entries.
		if ((currentNum > MAXIMAGENUM * 2 / 3) || currentSize > MAXIMAGESIZE * 2 / 3) {// 超出警戒水位要删除
			System.out.println("超出警戒水位");
			removeAImageHolder();
			removeAImageHolder();
		}

	}

	/**
	 * 是否包含这项内容
	 * 
	 * @param url
	 */
	public static boolean containKey(String url) {
		if (url == null) {
			return false;
		}
		return imgCookies.containsKey(url);
	}

	public static ImageHolder getImageHolder(String url) {
		if (!containKey(url)) {
			return null;
		} else {
			return (ImageHolder) imgCookies.get(url);
		}
	}

	/**
	 * 删除缓存中的一张图片
	 */
	public static void removeAImageHolder() {
		if (imgCookies.size() > 0) {
			// Hashtable enumerates keys in hash order, not insertion order, so the evicted entry
			// is whichever key comes first.
			Enumeration enu = imgCookies.keys();
			while (enu.hasMoreElements()) {
				String url = (String) enu.nextElement();
				if (url != null) {
					Object obj = imgCookies.get(url);
					imgCookies.remove(url);

					ImageHolder ihl = (ImageHolder) obj;
					// uncount must run before img is cleared, because it reads the image's width
					// and height to lower currentSize.
					uncount(ihl);
					ihl.img = null;
					ihl.url = null;
					ihl.removeAllListenner();
					obj = null;
					break;
				}
			}
		}
	}

	/**
	 * 删除一张图片
	 * 
	 * @param url
	 */
	public static void removeHolderByUrl(String url) {
		// Unlike removeAImageHolder, this leaves the holder intact, because ImageLoaderManager
		// hands it back to ImageBuffer.
		Object obj = imgCookies.remove(url);
		if (obj != null) {
			uncount((ImageHolder) obj);
		}
	}

	private static void uncount(ImageHolder ihl) {
		currentNum--;
		if (ihl.img != null) {
			currentSize -= ihl.img.getWidth() * ihl.img.getHeight();
		}
	}
	
}
