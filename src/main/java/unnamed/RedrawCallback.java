/*
 * Exposes a canvas's redraw flag through isOn/setOn and repaints its dirty regions when
 * LayerManager calls reset.
 */
package unnamed;

final class RedrawCallback implements Task {
  private MainCanvas owner;
  RedrawCallback(MainCanvas canvas) { this.owner = canvas; }

  public final boolean isOn() {
    return MainCanvas.isRedrawPending(this.owner);
  }

  public final void setOn(boolean on) {
    MainCanvas.setRedrawPending(this.owner, on);
  }

  public final void reset() { this.owner.flushRepaint(); }
}
