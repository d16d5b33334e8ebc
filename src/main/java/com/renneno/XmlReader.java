package com.renneno;

import java.io.IOException;
import java.io.Reader;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Pull reader over one XML document; the parsing itself is kXML2's. Event codes are those of
 * XmlPullParser.
 */
public class XmlReader {
	public static final int START_DOCUMENT = 0;
	public static final int END_DOCUMENT = 1;
	public static final int START_TAG = 2;
	public static final int END_TAG = 3;
	public static final int TEXT = 4;

	private final KXmlParser parser = new KXmlParser();

	public XmlReader(Reader reader) {
		try {
			parser.setInput(reader);
		} catch (XmlPullParserException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	/**
	 * Moves to the next start tag, end tag, text or the end of the document and returns its code.
	 */
	public int next() throws IOException {
		try {
			return parser.next();
		} catch (XmlPullParserException e) {
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Throws unless the current event is of the given type and, when name is not null, of that
	 * name.
	 */
	public void require(int type, String name) throws IOException {
		try {
			parser.require(type, null, name);
		} catch (XmlPullParserException e) {
			throw new IOException(e.getMessage());
		}
	}

	/** The tag's name; null on text and at the end of the document. */
	public String getName() {
		return parser.getName();
	}

	/** The text; null on start and end tags. */
	public String getText() {
		return parser.getText();
	}

	public int getAttributeCount() {
		return parser.getAttributeCount();
	}

	public String getAttributeValue(int index) {
		return parser.getAttributeValue(index);
	}

	/**
	 * On text, returns it and moves to the event after it; elsewhere returns null and stays.
	 */
	public String readText() throws IOException {
		String text = parser.getText();
		if (text != null) {
			next();
		}
		return text;
	}
}
