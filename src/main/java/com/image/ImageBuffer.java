/*
 * Holds the ImageHolder objects whose images are in use, keyed by url. A holder leaves this table
 * for the Cookies cache when removeHolderListenner takes away its last listener.
 * ImageHolder.createImage and ImageLoaderManager put holders in.
 */
package com.image;

import java.util.Hashtable;

public class ImageBuffer {

	//缓存中的图片
	public static Hashtable buffer = new Hashtable();
	
	/**
	 * 添加一个ImageHolder对象
	 * @param hd
	 */
	public static void addHolder(ImageHolder hd){
		if(containsHolder(hd.url)){
			ImageHolder target = getHolderByUrl(hd.url);
			// The incoming holder is discarded, and only its listeners are appended to the stored
			// one, duplicates included.
			target.addListenners(hd.getListenners());
			return;
		}
		else{
			buffer.put(hd.url, hd);
		}
	}
	
	/**
	 * 移除一个ImageHolder对象
	 * @param hd
	 */
	public static void removeHolder(ImageHolder hd){
		if(buffer.containsKey(hd.url)){
			buffer.remove(hd.url);
		}
	}
	
	/**
	 * 根据url来获取ImageHolder
	 * @param url url
	 */
	public static ImageHolder getHolderByUrl(String url){
		if(buffer.containsKey(url)){
			return (ImageHolder) buffer.get(url);
		}
		else{
			return null;
		}
	}
	
	/**
	 * 是否包含某项
	 * @param url
	 */
	public static boolean containsHolder(String url){
		return buffer.containsKey(url);
	}

	/**
	 * 移除某一监听器
	 * @param url
	 */
	public static void removeHolderListenner(String url,ImageHandleImpl listenner){
		if(listenner==null){
			return ;
		}
		if(url==null||url.trim().length()<1){
			return ;
		}
		if(buffer.containsKey(url)){
			ImageHolder hd = getHolderByUrl(url);
			if(hd!=null){
				hd.removeListenner(listenner);
				//如果监听器的个数等于0，则把它从缓冲中移除并放入缓存
				if(hd.getListenners().size()<=0){
					// The holder is removed before Cookies.addHolder is called. If its image is
					// null or the url is already cached, Cookies ignores it and the holder ends up
					// in neither table.
					buffer.remove(url);
					Cookies.addHolder(url, hd);
				}
			}
		}
	}
	
}
