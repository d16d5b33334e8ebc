/*
 * Covers the screen with the "mask" image, tiled over a 240x320 area. The view's own 184x130
 * bounds are centred at (28, 95) but are not used when painting.
 */
package com.lorritra.view.item;

import com.lorritra.view.View;
import com.zalroren.Res;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 遮罩背景
 * 
 */
public class MaskBGView extends View {

	Image bg;

	public MaskBGView() {
		this.id = "maskBg";
		this.width = 184;
		this.height = 130;
		x = (240 - width) >> 1;
		y = (320 - height) >> 1;
		bg = (Image) Res.imageTable.get("mask");
	}

	public void paint(Graphics g) {
		if (!isVisible()) {
			return;
		}
		int tmpx = 0;
		int tmpy = 0;
		// 用遮罩图平铺满整个屏幕
		while (tmpy <= 320) {
			while (tmpx <= 240) {
				g.drawImage(bg, tmpx, tmpy, 20);
				tmpx += bg.getWidth();
			}
			tmpx = 0;
			tmpy += bg.getHeight();
		}
	}
}
