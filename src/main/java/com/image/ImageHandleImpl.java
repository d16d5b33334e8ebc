/*
 * Callbacks that ImageHolder makes after a download: ImageAction with the image, or
 * ImageLoadError.
 */
package com.image;

import javax.microedition.lcdui.Image;

public interface ImageHandleImpl {

	public void ImageAction(ImageHolder holder,Image img);
	
	public void ImageLoadError(String id,String errMessage);
	
}
