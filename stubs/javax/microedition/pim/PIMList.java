/*
 * Stand-in for the device's JSR-75 PIM API (the phone's contacts): a list of items.
 */
package javax.microedition.pim;

import java.util.Enumeration;

public interface PIMList {
	Enumeration items() throws PIMException;

	boolean isSupportedField(int field);

	void close() throws PIMException;
}
