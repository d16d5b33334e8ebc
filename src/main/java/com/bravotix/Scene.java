/*
 * Defines what every screen must provide: showing itself and reacting to key and pointer events.
 */
package com.bravotix;

import com.lorritra.view.until.ViewEvent;

/**
 * 场景接口，结合ViewEvent传递行为
 */
public interface Scene {
	//打开当前场景的接口，把之前的场景隐藏，显示当前场景
	public void show();
	//按键响应
	public void ActionKeyReleased(ViewEvent e);
	public void ActionkeyPressed(ViewEvent e);
	public void ActionPointReleased(ViewEvent e);
	
}
