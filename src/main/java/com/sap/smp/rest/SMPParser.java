package com.sap.smp.rest;

import java.io.StringReader;
import java.util.HashMap;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the server's Atom entry of a connection into a map: the text of every "d:" property is put
 * under its qualified name (e.g. d:ApplicationConnectionId), replacing an older value.
 */
public class SMPParser {

	public SMPParser() {
	}

	/**
	 * Parses the entry into settingsMap. A document that cannot be parsed is printed and leaves the
	 * properties read before the fault in the map, so the callbacks that call this still wake their
	 * caller.
	 */
	public void parseXmlFile(final String xml, final HashMap<String, String> settingsMap) {
		// A new factory on every call; nothing is shared between parses.
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// do not resolve external entities
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// feature not supported by this parser implementation
		}
		try {
			factory.newSAXParser().parse(
					new InputSource(new StringReader(xml)), new DefaultHandler() {
						private final StringBuilder text = new StringBuilder();
						// Set at every start and cleared at every end. A parent ends after its
						// child has cleared the flag, so only elements with no child elements are
						// stored.
						private boolean leaf = false;

						@Override
						public void startElement(final String uri, final String localName,
								final String qName, final Attributes attributes) {
							// The buffer is cleared at each start, so a parent's earlier text
							// never joins a child's value.
							text.setLength(0);
							leaf = true;
						}

						@Override
						public void characters(final char[] ch, final int start, final int length) {
							// SAX may deliver one text in several chunks, so chunks are appended.
							text.append(ch, start, length);
						}

						@Override
						public void endElement(final String uri, final String localName,
								final String qName) {
							// Matches the prefix as written, for example
							// d:ApplicationConnectionId; the namespace itself is not checked.
							if (leaf && qName.startsWith("d:")) {
								// An empty element such as <d:X/> stores an empty string.
								settingsMap.put(qName, text.toString());
							}
							leaf = false;
						}
					});
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
}
