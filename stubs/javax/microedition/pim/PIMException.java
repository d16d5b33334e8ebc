/*
 * Stand-in for the device's JSR-75 PIM API (the phone's contacts), which MicroEmulator 2.0.4 does
 * not ship.
 */
package javax.microedition.pim;

public class PIMException extends Exception {
	public PIMException(String message) {
		super(message);
	}
}
