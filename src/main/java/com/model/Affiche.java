/*
 * Data for one announcement: an image url and its text.
 */
package com.model;

public class Affiche {
	public String afficheImgUrl="";//图片地址
	public String txt = "";//文字公告
}
