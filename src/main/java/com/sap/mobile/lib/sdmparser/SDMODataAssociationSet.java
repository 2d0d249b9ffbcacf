package com.sap.mobile.lib.sdmparser;

@Deprecated
public class SDMODataAssociationSet extends SDMODataAssociation implements ISDMODataAssociationSet {

	/**
	 * Instantiates empty document with root element "AssociationSet".
	 */
	public SDMODataAssociationSet() {
		super("AssociationSet");
	}

	/**
	 * Instantiates document from source document. Sets root element to <code>document</code> root element.
	 * 
	 * @param document
	 *            document to set as root
	 */
	public SDMODataAssociationSet(SDMParserDocument document) {
		super(document);
	}

	/**
	 * Used for documents parsed from the line-based persisted form, sharing the caller's index and
	 * line arrays.
	 */
	protected SDMODataAssociationSet(int[] lineIndex, String[] lines) {
		super(lineIndex, lines);
	}

	/**
	 * Returns the qualified name of the association this set refers to.
	 */
	public String getAssociation() {
		return getAttribute("Association");
	}

}
