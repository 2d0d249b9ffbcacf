package com.sap.mobile.lib.parser;

import java.util.List;

/**
 * Parser class for OData Schemas.
 *
 */
public interface IODataSchema extends IParserDocument {

    /**
     * Element and attribute names used to walk the metadata document, from Edmx through
     * DataServices down to Schema.
     */
    final static String ELEMENT_EDMX = "Edmx";
    final static String ELEMENT_DATASERVICES = "DataServices";
    final static String ELEMENT_SCHEMA = "Schema";
    final static String ELEMENT_ENTITYTYPE = "EntityType";
    final static String ELEMENT_COMPLEXTYPE = "ComplexType";
    final static String ELEMENT_ENTITYSET = "EntitySet";
    final static String ELEMENT_ENTITYCONTAINER = "EntityContainer";
    /**
     * FunctionImport elements carry the action-for attribute that ties them to an entity set for
     * getFunctionImportsForCollection.
     */
    final static String ELEMENT_FUNCTIONALIMPORT = "FunctionImport";
    final static String ATTRIBUTE_NAMESPACE = "Namespace";
    final static String ATTRIBUTE_NAME = "Name";
    /**
     * EntityType and EntitySet appear both as element names and as attribute names; the two
     * constants are kept apart so each use stays clear.
     */
    final static String ATTRIBUTE_ENTITYTYPE = "EntityType";
    final static String ATTRIBUTE_ENTITYSET = "EntitySet";
    /**
     * Attribute on a FunctionImport that names the entity set the function acts on.
     */
    final static String ACTION_FOR = "action-for";

    /**
     * Return an entity type.
     *
     * @param theEntityTypeId id of the entity type in the schema file
     * @return entity type
     */
    public IODataEntityType getEntityType(String theEntityTypeId);

    /**
     * Return a complex type.
     *
     * @param theEntityTypeId id of the complex type in the schema file
     * @return complex type
     */
    public IODataComplexType getComplexType(String theEntityTypeId);

    /**
     * Return an entity type for a collection.
     *
     * @param theCollectionId id of the collection in the service document
     * @return entity type
     */
    public IODataEntityType getEntityTypeForCollection(String theCollectionId);

    /**
     * Return an entity set.
     *
     * @param theEntitySetId id of the entity set in the schema file
     * @return entity set
     */
    public IODataEntitySet getEntitySet(String theEntitySetId);

    /**
     * Return an association.
     *
     * @param theAssociationId id of the association in the schema file
     * @return association
     */
    public IODataAssociation getAssociation(String theAssociationId);

    /**
     * Return an associationSet.
     *
     * @param theAssociationSetId id of the associationSet in the schema file
     * @return associationSet
     */
    public IODataAssociationSet getAssociationSet(String theAssociationSetId);

    /**
     * Return a list of associationSets.
     *
     * @return list of associationSets
     */
    public List<IODataAssociationSet> getAssociationSets();

    /**
     * Return a list of associations.
     *
     * @return list of associations
     */
    public List<IODataAssociation> getAssociations();

    /**
     * Return a list of complexTypes.
     *
     * @return list of complexTypes
     */
    public List<IODataComplexType> getComplexTypes();

    /**
     * Return list of all functionImport objects in the schema defined by the
     * functionImport action-for
     *
     * @param theEntitySetName name of the entity set
     * @return list of function import
     */
    public List<IODataFunctionImport> getFunctionImportsForCollection(String theEntitySetName);

    /**
     * Return list of all functionImport objects in the schema
     *
     * @return list of function import
     */
    public List<IODataFunctionImport> getFunctionImports();

    /**
     * Return service document
     *
     * @return service document
     */
    public IODataServiceDocument getServiceDocument();

    /**
     * Set service document, is ignored if service document already exists
     */
    public void setServiceDocument(IODataServiceDocument serviceDocument);

    /**
     * For a navigation property, deduce the collection based on the data in the
     * schema and the entity set, in which this navigation property is declared.
     *
     * @param theEntityTypeName name of the entity type
     * @param theNavigationPropertyName name of the navigation property
     * @return id of the navigation target collection
     */
    public String getTargetCollectionIdForNavigationProperty(String theEntityTypeName, String theNavigationPropertyName);
}
