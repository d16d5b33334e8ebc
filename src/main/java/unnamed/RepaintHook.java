/*
 * Adapter that GameCanvas.registerListener hands to DisplayManager, forwarding the enabled flag to
 * its canvas and repainting either the whole canvas or each rectangle in the shared dirty list.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

final class RepaintHook implements Repaintable {
	private GameCanvas canvas;

	RepaintHook(GameCanvas canvas) {
		this.canvas = canvas;
	}

	@Override
	public final boolean isEnabled() {
		return GameCanvas.isEnabled(canvas);
	}

	@Override
	public final void setEnabled(final boolean b) {
		GameCanvas.setEnabled(canvas, b);
	}

	@Override
	public final void repaintDirty() {
		if (GameCanvas.getDirtyRects().size() <= 0) {
			((Canvas) this.canvas).repaint();
			return;
		}
		for (int i = 0; i < GameCanvas.getDirtyRects().size(); ++i) {
			final int[] array = (int[]) GameCanvas.getDirtyRects().elementAt(i);
			((Canvas) this.canvas).repaint(array[0], array[1], array[2], array[3]);
		}
	}
}
