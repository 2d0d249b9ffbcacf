/*
 * Wraps a collection element in the AtomPub namespace, or a JSON collection known only by its
 * name, and exposes its href, title, icons, links and SAP capability flags. URL and link getters
 * resolve against baseUrl, which comes either from setBaseUrl or from read. read and write store
 * the base URL as one extra line after the document content, so the two must keep the same order.
 * setEntitySet copies an entity set's capability flags into attributes that the is... methods then
 * read back.
 */
package com.sap.mobile.lib.sdmparser;

import com.sap.mobile.lib.sdmpersistence.SDMPersistenceException;
import com.sap.mobile.lib.supportability.BoundedBufferedReader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public class SDMODataCollection extends SDMParserDocument implements ISDMODataCollection {

	private static final long serialVersionUID = -8196002621053814850L;
	/**
	 * Base against which getUrl and the links from getLinks, getSearchLink and getSubscriptionLink
	 * resolve relative hrefs; it stays null until setBaseUrl or read assigns it.
	 */
	protected String baseUrl;
	/**
	 * Set to true only by the name constructor; it makes getHref return collectionName instead of
	 * the href attribute.
	 */
	protected boolean isJson;
	protected String collectionName;

	/**
	 * Instantiates empty document with root element "collection" of the AtomPub namespace.
	 */
	public SDMODataCollection() {
		// The element name is qualified with whatever prefix prefixMapping holds for the AtomPub
		// namespace.
		super(prefixMapping.get("http://www.w3.org/2007/app") + ":collection");
	}

	/**
	 * Instantiates document from source document. Sets root element to <code>document</code> root element.
	 * 
	 * @param document
	 *            document to set as root
	 */
	public SDMODataCollection(SDMParserDocument document) {
		super(document);
	}

	/**
	 * JSON form: it sets no root element here, and getHref, getId and getUrl all work from the
	 * given name.
	 */
	public SDMODataCollection(String collectionName) {
		this.collectionName = collectionName;
		this.isJson = true;
	}

	protected SDMODataCollection(int[] lineIndex, String[] lines) {
		super(lineIndex, lines);
	}

	/**
	 * Any failure to parse the attribute gives 0, including parseInt(null) when the attribute is
	 * missing. For example, "3" gives 3 and "abc" gives 0.
	 */
	public int getDisplayOrder() {
		int d;
		try {
			d = Integer.parseInt(getAttribute(prefixMapping.get("http://www.sap.com/Protocols/SAPData/GenericPlayer") + ":display-order"));
		} catch (Exception e) {
			d = 0;
		}
		return d;
	}

	public String getHref() {
		return isJson ? collectionName : getAttribute("href");
	}

	public List<ISDMODataIcon> getIcons() {
		List<ISDMParserDocument> docs = getDocuments(prefixMapping.get("http://www.sap.com/Protocols/SAPData") + ":icon");
		List<ISDMODataIcon> icons = new ArrayList<>();
		for (ISDMParserDocument doc : docs) {
			icons.add(new SDMODataIcon((SDMParserDocument) doc));
		}
		return icons;
	}

	public String getId() {
		String id = getHref();
		if (id.contains("://")) {
			int index = id.lastIndexOf('/');
			if (index > -1 && index < id.length() - 1) {
				id = id.substring(index + 1);
			}
		}
		return id;
	}

	/**
	 * Each call builds new link wrappers and gives each one this collection's baseUrl, so the
	 * links resolve their URLs the same way getUrl does.
	 */
	public List<ISDMODataLink> getLinks() {
		List<ISDMParserDocument> docs = getDocuments(prefixMapping.get("http://www.w3.org/2005/Atom") + ":link");
		List<ISDMODataLink> links = new ArrayList<>();
		for (ISDMParserDocument doc : docs) {
			ISDMODataLink link = new SDMODataLink((SDMParserDocument) doc);
			((SDMODataLink) link).setBaseUrl(baseUrl);
			links.add(link);
		}
		return links;
	}

	public String getMemberTitle() {
		return getValue(prefixMapping.get("http://www.sap.com/Protocols/SAPData") + ":member-title");
	}

	/**
	 * Returns the first link whose rel is exactly "search", with the base URL attached, or null if
	 * there is none.
	 */
	public ISDMODataLink getSearchLink() {
		List<ISDMParserDocument> docs = getDocuments(prefixMapping.get("http://www.w3.org/2005/Atom") + ":link");
		for (ISDMParserDocument doc : docs) {
			ISDMODataLink link = new SDMODataLink((SDMParserDocument) doc);
			String s = link.getRel();
			if (s != null) {
				if ("search".equals(s)) {
					((SDMODataLink) link).setBaseUrl(baseUrl);
					return link;
				}
			}
		}
		return null;
	}

	public String getSemantics() {
		return getAttribute(prefixMapping.get("http://www.sap.com/Protocols/SAPData") + ":semantics");
	}

	/**
	 * Matches on the suffix "rel#subscribe", so any rel URI ending that way qualifies; the first
	 * match wins, or null if none.
	 */
	public ISDMODataLink getSubscriptionLink() {
		List<ISDMParserDocument> docs = getDocuments(prefixMapping.get("http://www.w3.org/2005/Atom") + ":link");
		for (ISDMParserDocument doc : docs) {
			ISDMODataLink link = new SDMODataLink((SDMParserDocument) doc);
			String s = link.getRel();
			if (s != null) {
				if (s.endsWith("rel#subscribe")) {
					((SDMODataLink) link).setBaseUrl(baseUrl);
					return link;
				}
			}
		}
		return null;
	}

	public String getTitle() {
		return getValue(prefixMapping.get("http://www.w3.org/2005/Atom") + ":title");
	}

	public String getUrl() {
		return SDMParserDocument.resolveUrl(baseUrl, getHref());
	}

	/**
	 * Capability flags default to true: only an explicit "false", in any case, disables them, and
	 * a null attribute fails equalsIgnoreCase and so counts as true.
	 */
	public boolean isCreatable() {
		return !Boolean.FALSE.toString().equalsIgnoreCase(getAttribute(prefixMapping.get("http://www.sap.com/Protocols/SAPData") + ":creatable"));
	}

	public boolean isDeletable() {
		return !Boolean.FALSE.toString().equalsIgnoreCase(getAttribute(prefixMapping.get("http://www.sap.com/Protocols/SAPData") + ":deletable"));
	}

	public boolean isFilterable() {
		return !Boolean.FALSE.toString().equalsIgnoreCase(getAttribute(prefixMapping.get("http://www.sap.com/Protocols/SAPData") + ":filterable"));
	}

	public boolean isSearchable() {
		return !Boolean.FALSE.toString().equalsIgnoreCase(getAttribute(prefixMapping.get("http://www.sap.com/Protocols/SAPData") + ":searchable"));
	}

	public boolean isUpdatable() {
		return !Boolean.FALSE.toString().equalsIgnoreCase(getAttribute(prefixMapping.get("http://www.sap.com/Protocols/SAPData") + ":updatable"));
	}

	/**
	 * Reads document content from reader, followed by the base URL.
	 *
	 * @param reader
	 *            the reader to read document content from
	 * @throws SDMPersistenceException
	 *             if reading fails
	 */
	public void read(BufferedReader reader) throws SDMPersistenceException {
		// Document content comes first and the base URL second; this order must match write.
		super.read(reader);

		BufferedReader bufferedReader = new BoundedBufferedReader(reader);

		try {
			// The base URL is the next line after what super.read consumed.
			baseUrl = bufferedReader.readLine();
		} catch (IOException e) {
			throw new SDMPersistenceException(e);
		}
	}

	protected void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	/**
	 * Only the searchable, deletable, updatable and creatable flags are copied, written as "true"
	 * or "false"; filterable is left as it was.
	 */
	public void setEntitySet(ISDMODataEntitySet entitySet) {
		if (entitySet == null) {
			throw new IllegalArgumentException("Argument 'entitySet' must not be null");
		}

		putAttribute(Boolean.toString(entitySet.isSearchable()),
				prefixMapping.get("http://www.sap.com/Protocols/SAPData") + ":searchable");
		putAttribute(Boolean.toString(entitySet.isDeletable()),
				prefixMapping.get("http://www.sap.com/Protocols/SAPData") + ":deletable");
		putAttribute(Boolean.toString(entitySet.isUpdatable()),
				prefixMapping.get("http://www.sap.com/Protocols/SAPData") + ":updatable");
		putAttribute(Boolean.toString(entitySet.isCreatable()),
				prefixMapping.get("http://www.sap.com/Protocols/SAPData") + ":creatable");
	}

	/**
	 * Writes document content to writer, followed by the base URL.
	 *
	 * @param writer
	 *            the writer to write document content to
	 * @throws SDMPersistenceException
	 *             if writing fails
	 */
	public void write(BufferedWriter writer) throws SDMPersistenceException {
		super.write(writer);

		try {
			// A null base URL is written as an empty line, so after a round trip through read,
			// baseUrl becomes "" rather than null.
			writer.write(baseUrl != null ? baseUrl : "");
			writer.newLine();
		} catch (IOException e) {
			throw new SDMPersistenceException(e);
		}
	}

}
