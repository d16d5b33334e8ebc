/*
 * Stand-in for the device's JSR-75 PIM API (the phone's contacts). This plain form holds no
 * contact list.
 */
package javax.microedition.pim;

public class PIM {
	public static final int CONTACT_LIST = 1;
	public static final int READ_ONLY = 1;

	private static PIM instance;

	public static PIM getInstance() {
		if (instance == null) {
			instance = new PIM();
		}
		return instance;
	}

	public String[] listPIMLists(int pimListType) {
		return new String[0];
	}

	public PIMList openPIMList(int pimListType, int mode, String name) throws PIMException {
		throw new PIMException("no list " + name);
	}
}
