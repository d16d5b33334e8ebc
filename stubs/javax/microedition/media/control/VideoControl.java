/*
 * Stand-in for the device's JSR-135 VideoControl, which MicroEmulator 2.0.4 does not ship: the
 * members the program calls, as the standard declares them.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {
	int USE_DIRECT_VIDEO = 1;

	Object initDisplayMode(int mode, Object arg);

	int getSourceWidth();

	int getSourceHeight();

	void setDisplaySize(int width, int height) throws MediaException;

	void setDisplayLocation(int x, int y);

	void setVisible(boolean visible);
}
