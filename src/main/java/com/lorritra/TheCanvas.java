/*
 * Routes pointer and key input from a full-screen canvas to the current View, and passes each
 * resulting ViewEvent to that view's scene. It paints up to three views stacked in order: the
 * previous view, the current view, then a floating view. The current, previous and floating views
 * and the list of repaint rectangles are static, so they are shared across instances. Repainting
 * is either requested by a task that startCanvas registers with ThreadManager or triggered
 * directly after each key press.
 */
package com.lorritra;

import com.lorritra.view.View;
import com.lorritra.view.until.ViewEvent;
import com.zalroren.Res;
import com.bravotix.PlayerScene;
import com.thread.ThreadImpl;
import com.thread.ThreadManager;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class TheCanvas extends Canvas {
	/**
	 * 软健
	 */
	public static final int SOFTKEY_LEFT = -6;
	public static final int SOFTKEY_RIGHT = -7;

	/** 显示的前景色 */
	public static final int UICOLOR = 0xeeeeff;
	public static final int FONTCOLOR = 0x111111;

	public static View view;// 用来保存要显示的view
	public static View lastView;// 用来保存上一个view
	public static View flashView;

	// 设置浮动显示的view
	public static void setFlashView(View view) {
		flashView = view;
	}

	public static void clearFlashView() {
		flashView = null;
	}

	private boolean needRepaint;

	/**
	 * Each element is an int[] of {x, y, width, height}; when the vector is empty, the whole
	 * canvas is repainted.
	 */
	private static Vector vect_repaint = new Vector();

	/**
	 * Null empties whatever vector is currently held, which may be one a caller passed in earlier.
	 * A non-null argument is stored by reference, so the caller's later changes affect repaints.
	 */
	public static void setRepaintRect(Vector vect) {
		if (vect == null) {
			vect_repaint.removeAllElements();
		} else {
			vect_repaint = vect;
		}
	}

	public TheCanvas() {
		needRepaint = true;

		setFullScreenMode(true);
	}

	/**
	 * The task reads and writes needRepaint through getActionResult and setActionResult, and its
	 * action repaints.
	 */
	public void startCanvas() {
		ThreadManager.addTask(new ThreadImpl() {
			public boolean getActionResult() {
				return needRepaint;
			}

			public void setActionResult(boolean result) {
				needRepaint = result;
			}

			public void threadAction() {
				repaintCanvas();
			}
		});
	}

	/**
	 * 设置当前视图，并保存之前的视图
	 * 
	 * @param view
	 */
	public static void setCurrentView(View view) {
		// The replaced view is kept as lastView so that paint still draws it underneath the new
		// one.
		lastView = TheCanvas.view;
		TheCanvas.view = view;
	}

	public static View getCurrentView() {
		return view;
	}

	private int lastX;
	private int lastY;

	/**
	 * Assumes a current view with a scene has been set; otherwise this dereferences null.
	 */
	protected void pointerReleased(int x, int y) {
		ViewEvent obj = getCurrentView().pointerReleased(x, y);
		getCurrentView().getScene().ActionPointReleased(obj);
	}

	protected void pointerPressed(int x, int y) {
		lastX = x;
		lastY = y;
	}

	protected void pointerDragged(int x, int y) {
		// lastX and lastY are set on press and while dragging, so the first drag is measured from
		// the point where the pointer went down.
		getCurrentView().pointerDragged(lastX, lastY, x, y);
		lastX = x;
		lastY = y;
	}

	/**
	 * Soft keys are passed through unchanged, and every other key is mapped to its game action
	 * first.
	 */
	protected void keyPressed(int keyCode) {
		if (keyCode == SOFTKEY_LEFT || keyCode == SOFTKEY_RIGHT) {
			keyPressedAction(keyCode);
		} else {
			int keyAction = getGameAction(keyCode);
			keyPressedAction(keyAction);
		}
		repaintCanvas();
	}

	protected void keyReleased(int keyCode) {
		if (keyCode == SOFTKEY_LEFT || keyCode == SOFTKEY_RIGHT) {
			keyReleasedAction(keyCode);
		} else {
			int keyAction = 0;
			// Number keys are mapped explicitly before falling back to getGameAction, so KEY_NUM5
			// always gives FIRE. Unlike key presses, releases trigger no repaint.
			switch (keyCode) {
			case Canvas.KEY_NUM2:
				keyAction = Canvas.UP;
				break;
			case Canvas.KEY_NUM8:
				keyAction = Canvas.DOWN;
				break;
			case Canvas.KEY_NUM4:
				keyAction = Canvas.LEFT;
				break;
			case Canvas.KEY_NUM6:
				keyAction = Canvas.RIGHT;
				break;
			case Canvas.KEY_NUM5:
				keyAction = Canvas.FIRE;
				break;
			default:
				keyAction = getGameAction(keyCode);
				break;
			}
			keyReleasedAction(keyAction);
		}
	}

	/**
	 * A held key is reported again as a release, not as a press.
	 */
	protected void keyRepeated(int keyCode) {
		this.keyReleased(keyCode);
	}

	public void keyPressedAction(int keyCode) {
		if (keyCode == SOFTKEY_LEFT || keyCode == SOFTKEY_RIGHT) {
			ViewEvent obj = getCurrentView().keyPressedAction(keyCode);
			getCurrentView().getScene().ActionkeyPressed(obj);
		} else {
			ViewEvent obj = getCurrentView().keyPressedAction(keyCode);
			getCurrentView().getScene().ActionkeyPressed(obj);
		}

	}

	public void keyReleasedAction(int keyCode) {
		if (keyCode == SOFTKEY_LEFT || keyCode == SOFTKEY_RIGHT) {
			ViewEvent obj = getCurrentView().keyReleasedAction(keyCode);
			getCurrentView().getScene().ActionKeyReleased(obj);
		} else {
			ViewEvent obj = getCurrentView().keyReleasedAction(keyCode);
			getCurrentView().getScene().ActionKeyReleased(obj);
		}
	}

	public void repaintCanvas() {
		if (vect_repaint.size() > 0) {
			int[] array = null;
			Object obj = null;
			// For example, a single entry {0, 0, 240, 40} repaints only the top 40 rows.
			for (int i = 0; i < vect_repaint.size(); i++) {
				obj = vect_repaint.elementAt(i);
				array = (int[]) obj;
				repaint(array[0], array[1], array[2], array[3]);
			}
		} else {
			repaint();
		}
	}

	Graphics g;

	/**
	 * 显示view
	 */
	protected void paint(Graphics g) {
		// Kept so that flushFullScreen can draw outside paint. It stays null until the first
		// paint.
		this.g = g;
		g.setFont(Res.UIFONT);
		
		if (lastView != null) {
			lastView.paint(g);
		}

		if (view != null) {
			view.paint(g);
		}

		// Drawn last, so it appears on top, and only while it reports itself visible.
		if (flashView != null && flashView.isVisible()) {
			flashView.paint(g);
		}
	}

	/**
	 * 根据所给的颜色，用该颜色填充全屏
	 * 
	 * @param rgb
	 */
	public void flushFullScreen(int rgb) {
		if (g == null) {
			return;
		}
		// The fill always covers a fixed 240x320 area, whatever the canvas's actual size.
		g.setClip(0, 0, 240, 320);
		g.setColor(rgb);
		g.fillRect(0, 0, 240, 320);
	}

	public static Vector testinfo = new Vector();

	/**
	 * 增加测试信息
	 * 
	 * @param info
	 */
	public static void addTestInfo(String info) {
	}

	public static PlayerScene player;

	public void hideNotify() {
	}

	public void showNotify() {
	}
}
