/*
 * Stand-in for the device's JSR-75 PIM API (the phone's contacts): the phone book read from a
 * plain vCard file (UTF-8, one property per line: FN, N, NICKNAME, TEL; other lines, also outside
 * BEGIN:VCARD ... END:VCARD, are skipped).
 */
package javax.microedition.pim;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

final class ContactFile implements ContactList {
	private final Vector<Contact> contacts = new Vector<Contact>();

	ContactFile(String file) throws PIMException {
		List<String> lines;
		try {
			lines = Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new PIMException(e.toString());
		}
		Card card = null;
		for (String line : lines) {
			int colon = line.indexOf(':');
			String key = colon < 0 ? "" : line.substring(0, colon).split(";")[0].trim().toUpperCase();
			String value = colon < 0 ? "" : line.substring(colon + 1).trim();
			if (key.equals("BEGIN")) {
				card = new Card();
			} else if (key.equals("END") && card != null) {
				contacts.addElement(card);
				card = null;
			} else if (card != null && field(key) != 0) {
				List<Object> values = card.values.computeIfAbsent(field(key), f -> new ArrayList<Object>());
				values.add(key.equals("N") ? value.split(";", -1) : value);
			}
		}
	}

	private static int field(String key) {
		return key.equals("FN") ? Contact.FORMATTED_NAME : key.equals("N") ? Contact.NAME
				: key.equals("NICKNAME") ? Contact.NICKNAME : key.equals("TEL") ? Contact.TEL : 0;
	}

	public Enumeration items() {
		return contacts.elements();
	}

	public boolean isSupportedField(int field) {
		return field == Contact.FORMATTED_NAME || field == Contact.NAME || field == Contact.NICKNAME
				|| field == Contact.TEL;
	}

	public void close() {
	}

	/** One contact; a value index past the contact's values throws, as the standard says. */
	final class Card implements Contact {
		final Map<Integer, List<Object>> values = new HashMap<Integer, List<Object>>();

		public String getString(int field, int index) {
			return (String) values(field).get(index);
		}

		public String[] getStringArray(int field, int index) {
			return (String[]) values(field).get(index);
		}

		public PIMList getPIMList() {
			return ContactFile.this;
		}

		public int countValues(int field) {
			return values(field).size();
		}

		private List<Object> values(int field) {
			return values.containsKey(field) ? values.get(field) : new ArrayList<Object>();
		}
	}
}
