/*
 * Stand-in for the device's JSR-75 PIM API (the phone's contacts): one contact. Field codes are
 * the standard's.
 */
package javax.microedition.pim;

public interface Contact {
	int FORMATTED_NAME = 105;
	int NAME = 106;
	int NICKNAME = 107;
	int TEL = 115;

	String getString(int field, int index);

	String[] getStringArray(int field, int index);

	PIMList getPIMList();

	int countValues(int field);
}
