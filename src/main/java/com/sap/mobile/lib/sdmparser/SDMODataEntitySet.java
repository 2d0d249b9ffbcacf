/*
 * Wraps an EntitySet element and exposes its Name and its SAP capability flags. Each flag reads as
 * true unless its attribute equals "false", ignoring case, so a missing attribute also counts as
 * true.
 */
package com.sap.mobile.lib.sdmparser;

@Deprecated
public class SDMODataEntitySet extends SDMParserDocument implements ISDMODataEntitySet {

	private static final long serialVersionUID = 8650200159751271381L;

	/**
	 * Instantiates empty document with root element "EntitySet".
	 */
	public SDMODataEntitySet() {
		super("EntitySet");
	}

	/**
	 * Instantiates document from source document. Sets root element to <code>document</code> root element.
	 * 
	 * @param document
	 *            document to set as root
	 */
	public SDMODataEntitySet(SDMParserDocument document) {
		super(document);
	}

	protected SDMODataEntitySet(int[] lineIndex, String[] lines) {
		super(lineIndex, lines);
	}

	public String getName() {
		return getAttribute("Name");
	}

	public boolean isCreatable() {
		return !Boolean.FALSE.toString().equalsIgnoreCase(
				getAttribute(prefixMapping.get("http://www.sap.com/Protocols/SAPData") + ":creatable"));
	}

	public boolean isDeletable() {
		return !Boolean.FALSE.toString().equalsIgnoreCase(
				getAttribute(prefixMapping.get("http://www.sap.com/Protocols/SAPData") + ":deletable"));
	}

	public boolean isSearchable() {
		return !Boolean.FALSE.toString().equalsIgnoreCase(
				getAttribute(prefixMapping.get("http://www.sap.com/Protocols/SAPData") + ":searchable"));
	}

	/**
	 * The argument is used directly as the attribute name instead of sap:searchable; the same
	 * false-only rule applies, and a null name is rejected.
	 */
	public boolean isSearchable(String entitySetName) {
		if (entitySetName == null) {
			throw new IllegalArgumentException("Argument 'searchAttributeName' must not be null.");
		}
		return !Boolean.FALSE.toString().equalsIgnoreCase(getAttribute(entitySetName));
	}

	public boolean isUpdatable() {
		return !Boolean.FALSE.toString().equalsIgnoreCase(
				getAttribute(prefixMapping.get("http://www.sap.com/Protocols/SAPData") + ":updatable"));
	}

}
