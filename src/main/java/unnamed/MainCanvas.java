/*
 * A full-screen canvas that paints the previous layer, the current layer and a visible overlay, in
 * that order. It routes pointer and key input to the current layer and hands each resulting
 * InputEvent to that layer's owner. flushRepaint repaints only the listed dirty rectangles when
 * any exist, and scheduleRepaint hands a RedrawCallback to LayerManager so the repaint runs later.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends Canvas
{
  /**
   * Read and written only through the static accessors at the end, which RedrawCallback uses.
   */
  private boolean needsRedraw = true;
  // Rectangles (x, y, width, height) repainted instead of the whole screen when present.
  private static Vector dirtyRegions;
  private static Widget currentLayer, overlay;
  public static Widget previousLayer;
  private Graphics graphics;
  private int lastPointerX, lastPointerY;

  static {
    dirtyRegions = new Vector();
    new Vector();
  }

  public MainCanvas() {
    setFullScreenMode(true);
  }

  public static void setOverlay(Widget widget) {
    overlay = widget;
  }

  /**
   * Null empties the current list. Otherwise the caller's vector itself is kept, so later changes
   * to it apply.
   */
  public static void setDirtyRegions(Vector v) {
    if(v == null) {
      dirtyRegions.removeAllElements();
    }else{
      dirtyRegions = v;
    }
  }

  public final void scheduleRepaint() {
    LayerManager.schedule(new RedrawCallback(this));
  }

  /**
   * The replaced layer is remembered and painted underneath the new one.
   */
  public static void setCurrentLayer(Widget widget) {
    previousLayer = currentLayer;
    currentLayer = widget;
  }

  public static Widget getCurrentLayer() {
    return currentLayer;
  }

  protected final void pointerReleased(int x, int y) {
    InputEvent event = currentLayer.handlePointer(x, y);
    currentLayer.getOwner().handlePointerEvent(event);
  }

  protected final void pointerPressed(int x, int y) {
    lastPointerX = x;
    lastPointerY = y;
  }

  protected final void pointerDragged(int x, int y) {
    // Passes the previous and new pointer positions; the previous one starts at the press point
    // of the current gesture.
    currentLayer.dispatchPointer(lastPointerX, lastPointerY, x, y);
    lastPointerX = x;
    lastPointerY = y;
  }

  /**
   * Soft keys -6 and -7 are passed through as raw codes. Other keys become game actions.
   */
  protected final void keyPressed(int key) {
    if(key == -6 || key == -7) {
      dispatchKeyDown(key);
    }else{
      dispatchKeyDown(getGameAction(key));
    }
    flushRepaint();
  }

  /**
   * The number keys '2', '8', '4', '6' and '5' map to UP, DOWN, LEFT, RIGHT and FIRE. Soft keys
   * and -60/-61 pass through unchanged.
   */
  protected final void keyReleased(int key) {
    if(key == -6 || key == -7) {
      dispatchKeyUp(key);
      return;
    }else if(key == -61 || key == -60) {
      dispatchKeyUp(key);
      return;
    }else if(key == 50) {
      key = 1;
    }else if(key == 56) {
      key = 6;
    }else if(key == 52) {
      key = 2;
    }else if(key == 54) {
      key = 5;
    }else if(key == 53) {
      key = 8;
    }else{
      key = getGameAction(key);
    }

    dispatchKeyUp(key);
  }

  /**
   * Holding a key repeats the release handling, so the command fires again.
   */
  protected final void keyRepeated(int key) {
    keyReleased(key);
  }

  private static void dispatchKeyDown(int keycode) {
    InputEvent event;
    if(keycode == -6 || keycode == -7) {
      event = currentLayer.dispatchKey(keycode);
      currentLayer.getOwner().handleKeyEvent(event);
    }else{
      event = currentLayer.dispatchKey(keycode);
      currentLayer.getOwner().handleKeyEvent(event);
    }
  }

  private static void dispatchKeyUp(int keycode) {
    InputEvent event;
    if(keycode == -6 || keycode == -7) {
      event = currentLayer.handleCommand(keycode);
      currentLayer.getOwner().handleCommandEvent(event);
    }else{
      event = currentLayer.handleCommand(keycode);
      currentLayer.getOwner().handleCommandEvent(event);
    }
  }

  public final void flushRepaint() {
    if(dirtyRegions.size() > 0) {
      for(int i=0; i < dirtyRegions.size(); i++) {
        int[] rect = (int[])dirtyRegions.elementAt(i);
        repaint(rect[0], rect[1], rect[2], rect[3]);
      }
    }else{
      // With no dirty rectangles the whole screen is repainted.
      repaint();
    }
  }

  public final void repaint2() {
    repaint();
  }

  protected final void paint(Graphics g) {
    graphics = g;
    g.setFont(Resources.defaultFont);

    if(previousLayer != null) {
      previousLayer.paint(g);
    }
    if(currentLayer != null) {
      currentLayer.paint(g);
    }

    if(overlay != null && overlay.isVisible()){
      overlay.paint(g);
    }
  }

  /**
   * Does nothing before the first paint, since graphics is set in paint. It fills the 240×320
   * screen black.
   */
  public final void clearScreen(int c) {
    if(graphics == null) {
      return;
    }
    graphics.setClip(0, 0, 240, 320);
    graphics.setColor(0);
    graphics.fillRect(0, 0, 240, 320);
  }

  public final void hideNotify() {
    // Do nothing.
  }

  public final void showNotify() {
    // Do nothing.
  }

  static boolean isRedrawPending(MainCanvas canvas) {
    return canvas.needsRedraw;
  }

  static void setRedrawPending(MainCanvas canvas, boolean pending) {
    canvas.needsRedraw = pending;
  }
}
