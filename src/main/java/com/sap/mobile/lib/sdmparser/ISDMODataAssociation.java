package com.sap.mobile.lib.sdmparser;

import java.util.List;

/**
 * Parsed Association element; its ends are End elements, each identified by its Role.
 */
@Deprecated
public interface ISDMODataAssociation extends ISDMParserDocument {

	/**
	 * The ends of the association. getAssociationEnd picks one of them by role.
	 */
	List<ISDMODataAssociationEnd> getAssociationEnds();

	/**
	 * Looks up the end whose Role attribute matches the given role.
	 */
	ISDMODataAssociationEnd getAssociationEnd(String role);

	String getName();

	/**
	 * One End of an association, with its type, multiplicity, role and entity set.
	 */
	interface ISDMODataAssociationEnd {

		String getCollectionId();

		String getType();

		/**
		 * Multiplicity as written in the metadata, for example "1", "0..1" or "*".
		 */
		String getMultiplicity();

		String getEntitySet();

		String getRole();
	}
}
