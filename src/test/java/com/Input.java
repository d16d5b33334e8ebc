package com;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.microemu.device.ui.CommandUI;

import com.lorritra.TheCanvas;
import com.lorritra.view.View;
import com.lorritra.view.item.TabView;

/** Typing into the phone's TextBox, and finding the views of the scene on the canvas. */
final class Input {
	private Input() {
	}

	/** Waits for the TextBox an input field opened, types the text and presses its 确定. */
	static void type(String text) throws InterruptedException {
		Phone.waitFor("the TextBox", () -> Phone.display().getCurrent() instanceof TextBox);
		TextBox box = (TextBox) Phone.display().getCurrent();
		box.setString(text);
		Command ok = ((CommandUI) Phone.display().getCurrentUI().getCommandsUI().elementAt(0)).getCommand();
		Phone.display().commandAction(ok, box);
		Phone.waitFor("the canvas", () -> Phone.display().getCurrent() instanceof Canvas);
	}

	/** The view with this id on the canvas: among its items, their items, and the shown tab's. */
	static View item(String id) {
		return find((View) TheCanvas.getCurrentView(), id);
	}

	private static View find(View parent, String id) {
		for (int i = 0; i < parent.items.size(); i++) {
			View v = (View) parent.items.elementAt(i);
			View found = id.equals(v.getId()) ? v : find(v, id);
			if (found != null) {
				return found;
			}
		}
		return parent instanceof TabView ? find(parent.getCurrentSub(), id) : null;
	}
}
