package com.sap.mobile.lib.sdmparser;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class SDMODataAssociation.
 */
@Deprecated
public class SDMODataAssociation extends SDMParserDocument implements ISDMODataAssociation {

	/**
	 * Instantiates a new SDMOData association.
	 */
	public SDMODataAssociation() {
		super("Association");
	}

	/**
	 * Instantiates a new SDMOData association.
	 * 
	 * @param aDocument
	 *            the document
	 */
	public SDMODataAssociation(SDMParserDocument aDocument) {
		super(aDocument);
	}

	/**
	 * Instantiates a new SDMOData association.
	 * 
	 * @param aXMLElement
	 *            the XML element
	 */
	protected SDMODataAssociation(String aXMLElement) {
		super(aXMLElement);
	}

	/**
	 * Instantiates a new SDMOData association.
	 * 
	 * @param prefixcounts
	 *            the prefix counts
	 * @param prefix
	 *            the prefix
	 */
	protected SDMODataAssociation(int[] prefixcounts, String[] prefix) {
		super(prefixcounts, prefix);
	}

	@Override
	public ISDMODataAssociationEnd getAssociationEnd(String aRole) {
		// Null is rejected because the comparison below calls equals on the role.
		if (aRole == null) {
			throw new IllegalArgumentException("Argument 'role' must not be null.");
		}

		for (ISDMODataAssociationEnd oAssociationEnd : getAssociationEnds()) {
			if (aRole.equals(oAssociationEnd.getRole())) {
				return oAssociationEnd;
			}
		}
		// Null when no end has a matching role; the match is case sensitive.
		return null;
	}

	@Override
	public List<ISDMODataAssociationEnd> getAssociationEnds() {
		// New wrapper objects are built on every call, one per End child document.
		List<ISDMParserDocument> oDocumentEnds = getDocuments("End");
		List<ISDMODataAssociationEnd> oReturn = new ArrayList<ISDMODataAssociation.ISDMODataAssociationEnd>();
		for (ISDMParserDocument isdmParserDocument : oDocumentEnds) {
			oReturn.add(new SDMODataAssociationEnd((SDMParserDocument) isdmParserDocument));
		}
		return oReturn;
	}

	@Override
	public String getName() {
		return getAttribute("Name");
	}

	/**
	 * The Class SDMODataAssociationEnd.
	 */
	@Deprecated
	public static class SDMODataAssociationEnd extends SDMParserDocument implements ISDMODataAssociationEnd {

		/**
		 * Instantiates a new SDMOData association end.
		 */

		public SDMODataAssociationEnd() {
			super("End");
		}

		/**
		 * Instantiates a new SDMOData association end.
		 * 
		 * @param aDocument
		 *            the document
		 */
		public SDMODataAssociationEnd(SDMParserDocument aDocument) {
			super(aDocument);
		}

		/**
		 * Instantiates a new SDMOData association end.
		 * 
		 * @param prefixcounts
		 *            the prefix counts
		 * @param prefix
		 *            the prefix
		 */
		protected SDMODataAssociationEnd(int[] prefixcounts, String[] prefix) {
			super(prefixcounts, prefix);
		}

		@Override
		public String getCollectionId() {
			// The collection identifier of an end is its EntitySet attribute.
			return getEntitySet();
		}

		@Override
		public String getEntitySet() {
			return getAttribute("EntitySet");
		}

		@Override
		public String getMultiplicity() {
			return getAttribute("Multiplicity");
		}

		@Override
		public String getRole() {
			return getAttribute("Role");
		}

		@Override
		public String getType() {
			return getAttribute("Type");
		}
	}
}
