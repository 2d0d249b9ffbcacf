/*
 * SAX handler that flattens an XML document into two parallel lists: routes, a sequence of int
 * markers, and values, the strings those markers refer to. Opening an element pushes its name id
 * and closing it pushes the negated id. Each attribute pushes its id, the marker 2 and its negated
 * id, and each non-blank text run pushes the marker 1; the matching strings go into values in the
 * same order. Names are qualified through the shared static SDMParserDocument.prefixMapping, which
 * startPrefixMapping fills. startDocument must run before any other callback, and getDocument
 * packs the result into an SDMParserDocument.
 */
package com.sap.mobile.lib.sdmparser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

@Deprecated
public class SDMParserHandler extends DefaultHandler {

    /**
     * Collects text between tags; null means no text has been seen since the last flush.
     */
    protected StringBuffer   buffer;

    protected List<Integer> routes;

    protected List<String>  values;

    protected void addValue() {
        String value = buffer.toString().trim();
        // Whitespace-only runs, such as indentation between tags, add nothing to routes or values.
        if (value.length() > 0) {
            routes.add(1);
            values.add(value);
        }
        // Resetting to null lets characters start a fresh buffer for the next text run.
        buffer = null;
    }

    public void characters(char[] ch, int start, int length) {
        if (buffer == null) {
            buffer = new StringBuffer();
        }
        buffer.append(ch, start, length);
    }

    public void endElement(String uri, String localName, String qName) {
        if (buffer != null) {
            // There is some text content for the current element...
            addValue();
        }
        // Example: for <a x="v">t</a> with ids a=5 and x=7, routes become 5, 7, 2, -7, 1, -5 and
        // values become v, t.
        routes.add(SDMParserDocument.getNameId(resolveName(uri, localName, qName), false, true) * -1);
    }

    public SDMParserDocument getDocument() {
        int[] arrRoutes = new int[routes.size()];
        int iCount = 0;
        Iterator<Integer> iter;
        for (iter = routes.iterator(); iter.hasNext(); iCount++) {
            arrRoutes[iCount] = iter.next();
        }
        return new SDMParserDocument(arrRoutes, values.toArray(new String[0]));
    }

    protected String resolveAttributeName(Attributes attributes, int i) {
        String r, prefix = SDMParserDocument.prefixMapping.get(attributes.getURI(i));
        if (prefix == null) {
            r = attributes.getQName(i);
        }
        else {
            r = new StringBuffer(prefix).append(':').append(attributes.getLocalName(i)).toString();
        }
        return r;
    }

    protected String resolveName(String uri, String localName, String qName) {
        String r, prefix = SDMParserDocument.prefixMapping.get(uri);
        if (prefix != null) {
            // Namespace prefix is well known...
            r = new StringBuffer(prefix).append(':').append(localName).toString();
        }
        else {
            // Namespace prefix is unknown...
            r = qName;
        }
        return r;
    }

    public void startDocument() throws SAXException {
        super.startDocument();
        routes = new ArrayList<Integer>();
        values = new ArrayList<String>();
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if (buffer != null) {
            // There is some text content for the parent element...
            addValue();
        }

        int nameId = SDMParserDocument.getNameId(resolveName(uri, localName, qName), false, true);
        routes.add(nameId);

        int count = attributes.getLength(), attributeNameId, i = 0;
        while (i < count) {
            attributeNameId = SDMParserDocument.getNameId(resolveAttributeName(attributes, i), false, true);
            routes.add(attributeNameId);
            routes.add(2);
            values.add(attributes.getValue(i));

            // ...close the attribute in the route...
            routes.add(attributeNameId * -1);
            i++;
        }
    }

    public void startPrefixMapping(String prefix, String uri) {
        // Only the first non-empty prefix seen for a URI is kept, and because the map is static it
        // carries over to later parses; default-namespace declarations are skipped, so those
        // elements keep their qName.
        if ((!SDMParserDocument.prefixMapping.containsKey(uri)) && ((!"".equals(prefix)))) {
            SDMParserDocument.prefixMapping.put(uri, prefix);
        }
    }
}
