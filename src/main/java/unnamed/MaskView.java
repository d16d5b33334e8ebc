/*
 * Dimming overlay: its bounds are a 184x130 box centred on a 240x320 screen, while paint, whenever
 * the view is visible, tiles the cached "mask" image across the whole screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MaskView extends Widget
{

	private Image maskImage;

	public MaskView()
	{
		super();
		elementId = "maskBg";
		width = 184;
		height = 130;
		x = (240 - width) >> 1;
		y = (320 - height) >> 1;
		maskImage = (Image) Resources.imageCache.get("mask");
	}

	public final void paint(final Graphics graphics)
	{
    	if(!isVisible())
    	{
    		return;
    	}
    	int xPos = 0;
		int yPos = 0;
		// 平铺遮罩图覆盖整个屏幕
    	while(true)
    	{
    		while(true)
    		{
    			// With a 16-pixel image, tiles go at x = 0, 16 … 240, and rows repeat until y
    			// passes 320.
    			if(xPos > 240)
    			{
    				xPos = 0;
    				yPos = yPos + maskImage.getHeight();
    				break;
    			}
    			graphics.drawImage(maskImage, xPos, yPos, Graphics.TOP|Graphics.LEFT);
    			xPos = xPos + maskImage.getWidth();
    		}
    	    if(yPos > 320)
			{
    	    	break;
			}
    	}
	}

}
