package com.sap.mobile.lib.sdmparser;

import java.util.List;

/**
 * Parsed service metadata ($metadata): entity types, complex types, sets, associations and function imports.
 */
@Deprecated
public interface ISDMODataSchema extends ISDMParserDocument {

	/**
	 * Takes a type reference as used in the metadata, usually namespace-qualified.
	 */
	ISDMODataEntityType getEntityType(String entityTypeReference);

	ISDMODataComplexType getComplexType(String complexTypeReference);

	ISDMODataEntityType getEntityTypeForCollection(String collectionId);

	ISDMODataEntitySet getEntitySet(String collectionId);

	/**
	 * Takes the Relationship of a navigation property; getAssociationSet takes an association name
	 * instead.
	 */
	ISDMODataAssociation getAssociation(String relationship);

	ISDMODataAssociationSet getAssociationSet(String associationName);

	List<ISDMODataAssociationSet> getAssociationSets();

	List<ISDMODataAssociation> getAssociations();

	List<ISDMODataComplexType> getComplexTypes();

	/**
	 * Only the function imports tied to that collection; getFunctionImports returns all of them.
	 */
	List<ISDMODataFunctionImport> getFunctionImportsForCollection(String collectionId);

	List<ISDMODataFunctionImport> getFunctionImports();

	ISDMODataServiceDocument getServiceDocument();

	void setServiceDocument(ISDMODataServiceDocument serviceDocument);

	/**
	 * The collection that the navigation property of the source collection leads to.
	 */
	String getTargetCollectionIdForNavigationProperty(String sourceCollectionId, String navigationProperty);
}
