/*
 * Full-screen MIDP canvas that sends pointer and key input to the Widget last passed to setScreen,
 * and paints that widget over the one it replaced, plus an optional visible overlay. Screen,
 * overlay, dirty list and log are static, so every instance shares them. After key events it
 * repaints either the whole canvas or only the listed dirty rectangles, and registerListener gives
 * the same repaint logic to DisplayManager.
 */
package unnamed;

import com.WonHot;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {
	private boolean enabled;
	public GameCanvas() {
		this.enabled = true;
		this.setFullScreenMode(true);
	}

	private static Widget current;
	public static Widget previous;
	private static Widget overlay;
	private static Vector dirtyRects;
	private int lastX;
	private int lastY;

	public static void setOverlay(Widget overlay) {
		GameCanvas.overlay = overlay;
	}

	private Graphics graphics;
	private static Vector logLines;

	static {
		GameCanvas.dirtyRects = new Vector();
		GameCanvas.logLines = new Vector();
	}

	/**
	 * A null argument empties the shared list in place, while a non-null one replaces the
	 * reference, so the caller's later changes to that Vector affect repainting.
	 */
	public static void setDirtyRects(Vector dirtyRects) {
		if (dirtyRects == null) {
			GameCanvas.dirtyRects.removeAllElements();
		} else {
			GameCanvas.dirtyRects = dirtyRects;
		}
	}

	public final void registerListener() {
		DisplayManager.setRepaintHook(new RepaintHook(this));
	}

	public static void setScreen(Widget screen) {
		GameCanvas.previous = GameCanvas.current;
		GameCanvas.current = screen;
	}

	protected final void pointerReleased(final int x, final int y) {
		final MessageEvent event = GameCanvas.current.pointerEvent(x, y);
		GameCanvas.current.getHandler().onPointerReleased(event);
	}

	protected final void pointerPressed(int x, int y) {
		lastX = x;
		lastY = y;
	}

	protected final void pointerDragged(int x, int y) {
		GameCanvas.current.drag(lastX, lastY, x, y);
		lastX = x;
		lastY = y;
	}

	/**
	 * Codes -6 and -7 are dispatched unchanged; any other code becomes a game action first, so
	 * handlers see either those two raw codes or action values.
	 */
	protected final void keyPressed(final int keyCode) {
		if (keyCode == -6 || keyCode == -7) {
			fireKeyPressed(keyCode);
		} else {
			fireKeyPressed(this.getGameAction(keyCode));
		}
		this.repaintDirty();
	}

	/**
	 * Keys 0 and 1 (codes 48 and 49) drive the in-memory log: 0 shows every line in an Alert with
	 * no timeout and returns without dispatching or repainting, while 1 empties the log and still
	 * dispatches.
	 */
	protected final void keyReleased(final int keyCode) {
		if (keyCode == 48) {
			final Alert alert = new Alert("Log");
			alert.setTimeout(Alert.FOREVER);
			final StringBuffer sb = new StringBuffer();
			for (int i = 0; i < GameCanvas.logLines.size(); ++i) {
				sb.append(GameCanvas.logLines.elementAt(i).toString());
				sb.append(".\n");
			}
			alert.setString(sb.toString());

			WonHot.setScreen(alert);
			this.setFullScreenMode(true);
			return;
		}
		if (keyCode == 49) {
			GameCanvas.logLines.removeAllElements();
		}
		if (keyCode == -6 || keyCode == -7) {
			fireKeyReleased(keyCode);
		} else {
			// number keys 2, 8, 4, 6 and 5 act as up, down, left, right and fire
			int action;
			if (keyCode == 50) {
				action = 1;
			} else if (keyCode == 56) {
				action = 6;
			} else if (keyCode == 52) {
				action = 2;
			} else if (keyCode == 54) {
				action = 5;
			} else if (keyCode == 53) {
				action = 8;
			} else {
				action = this.getGameAction(keyCode);
			}
			fireKeyReleased(action);
		}
		this.repaintDirty();
	}

	/**
	 * Repeats count as releases, so holding a key resends release events, and holding 0 reopens
	 * the log.
	 */
	protected final void keyRepeated(final int i) {
		this.keyReleased(i);
	}

	private static void fireKeyPressed(final int keyCode) {
		if (keyCode == -6 || keyCode == -7) {
			final MessageEvent event = GameCanvas.current.keyPressEvent(keyCode);
			GameCanvas.current.getHandler().onKeyPressed(event);
		} else {
			final MessageEvent event = GameCanvas.current.keyPressEvent(keyCode);
			GameCanvas.current.getHandler().onKeyPressed(event);
		}
	}

	private static void fireKeyReleased(final int keyCode) {
		if (keyCode == -6 || keyCode == -7) {
			final MessageEvent event = GameCanvas.current.keyReleaseEvent(keyCode);
			GameCanvas.current.getHandler().onKeyReleased(event);
		} else {
			final MessageEvent event = GameCanvas.current.keyReleaseEvent(keyCode);
			GameCanvas.current.getHandler().onKeyReleased(event);
		}
	}

	/**
	 * The dirty list is not cleared here, so the same rectangles are repainted after each key
	 * event until setDirtyRects changes them.
	 */
	private void repaintDirty() {
		if (GameCanvas.dirtyRects.size() <= 0) {
			this.repaint();
			return;
		}
		for (int i = 0; i < GameCanvas.dirtyRects.size(); ++i) {
			final int[] array = (int[]) GameCanvas.dirtyRects.elementAt(i);
			this.repaint(array[0], array[1], array[2], array[3]);
		}
	}

	/**
	 * Keeps the Graphics for clearScreen, then draws back to front: previous screen, current
	 * screen, then the overlay only if it reports itself visible.
	 */
	protected final void paint(final Graphics graphics) {
		this.graphics = graphics;
        graphics.setFont(Fonts.defaultFont);
		if (GameCanvas.previous != null) {
			GameCanvas.previous.draw(graphics);
		}
		if (GameCanvas.current != null) {
			GameCanvas.current.draw(graphics);
		}
		
		if (GameCanvas.overlay != null && GameCanvas.overlay.isVisible()) {
			GameCanvas.overlay.draw(graphics);
		}
	}
	
	/**
	 * Does nothing until paint has run once, since only paint supplies the Graphics; it then fills
	 * the 240 by 320 area with color 0 and requests a full repaint.
	 */
	public final void clearScreen(final int color) {
		if (graphics == null) {
			return;
		}
		graphics.setClip(0, 0, 240, 320);
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 320);
		this.repaint();

    }
	
	public final void showNotify() {
		if (connectPanel != null) {
			clearScreen(0);
		}
	}
	
	public final void hideNotify() {
	}
	
	public static VideoPlayerScreen connectPanel;
	
	public static void log(final String s) {
		logLines.addElement(s);
	}

	/**
	 * These static accessors let RepaintHook, in the same package, reach the private flag.
	 */
	static boolean isEnabled(GameCanvas canvas) {
		return canvas.enabled;
	}

	static void setEnabled(GameCanvas canvas, boolean enabled) {
		canvas.enabled = enabled;
	}

	static Vector getDirtyRects() {
		return dirtyRects;
	}
}
