/*
 * Stand-in for the device's JSR-75 PIM API (the phone's contacts), which MicroEmulator 2.0.4 does
 * not ship. The phone book is the plain vCard file named by the system property pim.contacts of
 * the emulator's JVM (see ContactFile): that file is the phone's one contact list. Without the
 * property the phone has no contact list.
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
		String file = System.getProperty("pim.contacts");
		return pimListType == CONTACT_LIST && file != null ? new String[] { file } : new String[0];
	}

	public PIMList openPIMList(int pimListType, int mode, String name) throws PIMException {
		if (pimListType != CONTACT_LIST || !name.equals(System.getProperty("pim.contacts"))) {
			throw new PIMException("no list " + name);
		}
		return new ContactFile(name);
	}
}
