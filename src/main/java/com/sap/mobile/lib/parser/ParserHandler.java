/*
 * Turns SAX callbacks into the flat route and value arrays that a ParserDocument is built from.
 * Each element or attribute name becomes an id from ParserDocument.getNameId. An opening pushes
 * the id and a closing pushes its negation; the marker 1 comes before a text value and 2 before an
 * attribute value, and values holds the strings in that same order. startDocument must run first
 * to create the lists, and getDocument is read after parsing ends. Namespace prefixes go through
 * the static ParserDocument.prefixMapping, which every parse shares.
 */
package com.sap.mobile.lib.parser;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * ParserHandler enables SAX-parser to build the structure of ParserDocument.
 */
public class ParserHandler extends DefaultHandler
{
	protected StringBuffer buffer;
	protected List<Integer> routes;
	protected List<String> values;

	/**
	 * Flushes buffered text and drops text that is only whitespace. It clears the buffer so the
	 * next text run starts empty.
	 */
	protected void addValue()
	{
		String sValue = buffer.toString().trim();
		if (sValue.length() > 0) {
			// route marker for a text value
			routes.add(1);
			values.add(sValue);
		}

		buffer = null;
	}

	@Override
	public void characters(char[] carBuf, int iStart, int iLength)
	{
		// SAX may split one text run over several calls, so pieces are appended until the next
		// start or end tag flushes them.
		if (buffer == null)
			buffer = new StringBuffer();

		buffer.append(carBuf, iStart, iLength);
	}

	@Override
	public void endElement(String sURI, String sLocalName, String sQName)
	{
		// Text before a closing tag must be recorded before that tag's closing route. Example with
		// ids a=10 and x=11: <a x="v">t</a> gives routes 10, 11, 2, -11, 1, -10 and values v, t.
		if (buffer != null)
			addValue();

		// closing routes are stored as negated name ids
		routes.add(ParserDocument.getNameId(resolveName(sURI, sLocalName, sQName), false, true) *
				-1);
	}

	public ParserDocument getDocument()
	{
		// Unboxes the route list into the int array that the ParserDocument constructor takes.
		int[] aRoutes = new int[routes.size()];
		int i = 0;
		for (int iRoute : routes)
			aRoutes[i++] = iRoute;

		return new ParserDocument(aRoutes, values.toArray(new String[] {}));
	}

	protected String resolveAttributeName(Attributes attributes, int iIndex)
	{
		// An attribute whose namespace URI has no registered prefix keeps its qualified name as
		// written. A mapped one is rewritten to the registered prefix, so two source prefixes for
		// one URI yield the same name.
		String sPrefix = (String)ParserDocument.prefixMapping.get(attributes.getURI(iIndex));
		if (sPrefix == null)
			return attributes.getQName(iIndex);

		return new StringBuffer(sPrefix)
			.append(':')
			.append(attributes.getLocalName(iIndex))
			.toString();
	}

	protected String resolveName(String sURI, String sLocalName, String sQName)
	{
		// Same rule as for attributes: a mapped URI yields registered prefix plus local name;
		// otherwise the qualified name is kept.
		String sPrefix = (String)ParserDocument.prefixMapping.get(sURI);
		return (sPrefix == null) ?
			sQName :
			new StringBuffer(sPrefix).append(':').append(sLocalName).toString();
	}

	@Override
	public void startDocument() throws SAXException
	{
		super.startDocument();
		// Fresh lists for each parse. Routes and values from an earlier document are not carried
		// over.
		routes = new ArrayList<Integer>();
		values = new ArrayList<String>();
	}

	@Override
	public void startElement(String sURI, String sLocalName, String sQName, Attributes attributes)
	{
		if (buffer != null)
			addValue();

		int iId = ParserDocument.getNameId(
				resolveName(sURI,sLocalName, sQName), false, true);
		routes.add(iId);

		int iAttributes = attributes.getLength();
		for (int i = 0; i < iAttributes; i++) {
			int iAttributeId = ParserDocument.getNameId(resolveAttributeName(attributes, i), false, true);
			routes.add(iAttributeId);
			// route marker for an attribute value
			routes.add(2);
			values.add(attributes.getValue(i));
			routes.add(iAttributeId * -1);
		}

	}

	@Override
	public void startPrefixMapping(String sPrefix, String sURI)
	{
		// The first prefix seen for a URI wins and stays for all later parses. Default-namespace
		// declarations (empty prefix) are not recorded, so their elements keep their plain
		// qualified name.
		if (!ParserDocument.prefixMapping.containsKey(sURI) && !"".equals(sPrefix))
			ParserDocument.prefixMapping.put(sURI, sPrefix);
	}
}
