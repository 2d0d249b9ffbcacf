/*
 * Wraps the metadata document of an OData feed and answers lookups for associations, association
 * sets, complex types, entity sets, entity types and function imports by walking the element path
 * edmx:DataServices / Schema / … inherited from ParserDocument. The prefix bound to the EDMX
 * namespace URI is read from prefixMapping on each call, so element paths follow whatever prefix
 * the parsed document declared. Names qualified as "Namespace.Local" are split at the last dot so
 * that the match is sought only in the Schema section with that Namespace. Function-import lookups
 * read the base URL from the attached service document, so setServiceDocument must be called
 * before them. Externalization writes the inherited state and then the service document, and reads
 * them back in the same order.
 */
package com.sap.mobile.lib.parser;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper class for the schema information provided in the metadata document of an OData feed.
 * 
 */
public class ODataSchema extends ParserDocument implements IODataSchema,
	Externalizable {

    private static final long serialVersionUID = 1L;

    /**
     * Set through setServiceDocument and used for the base URL given to each function import; it
     * is also carried through externalization.
     */
    protected IODataServiceDocument serviceDocument;

    public ODataSchema() {
	super("Schema");
    }

    public ODataSchema(ParserDocument parserDocument) {
	super(parserDocument);
    }

    protected ODataSchema(int[] prefixIndices, String[] values) {
	super(prefixIndices, values);
    }

    /**
     * Resolves an association by its relationship name, qualified or not; returns null when
     * nothing matches, and only the first match is wrapped.
     */
    @Override
    public ODataAssociation getAssociation(String relationShip) {
	if (relationShip == null) {
	    throw new IllegalArgumentException(
		    "Argument 'relationShip' must not be null.");
	}
	// Split point for the namespace: for "Ns.Assoc" the index is 2, giving namespace "Ns" and
	// local name "Assoc".
	int index = relationShip.lastIndexOf('.');
	String edmx = prefixMapping.get("http://schemas.microsoft.com/ado/2007/06/edmx");
	List<IParserDocument> dataServicesSection;
	ODataAssociation result;
	// No dot, or a dot as the last character (for example "Ns."), means no usable local name, so
	// the whole string is matched against Name in every Schema section.
	if (index < 0 || index >= relationShip.length() - 1) {
	    // No namespace information in relation name
	    dataServicesSection = getDocumentsWithAttribute("Name", relationShip, 
		    new String[] {edmx + ":DataServices", "Schema", "Association"});
	    
	    if (dataServicesSection.isEmpty()) {
		result = null;
	    } else {
		result = new ODataAssociation((ParserDocument) dataServicesSection.get(0));
	    }
	} else {
	    // Namespace information available to search the correct schema section
	    String namespace = relationShip.substring(0, index);
	    String localName = relationShip.substring(index + 1);
	    
	    // Selects the first Schema whose Namespace attribute equals the prefix, then looks for the
	    // association only inside that section, so equal local names in other schemas are not
	    // picked up.
	    dataServicesSection = getDocumentsWithAttribute("Namespace", namespace, new String[] {edmx + ":DataServices", "Schema"});
	    if (dataServicesSection.isEmpty()) {
		result = null;
	    } else {
		List<IParserDocument> associations = dataServicesSection.get(0).getDocumentsWithAttribute("Name", localName, new String[] {"Association"});
		if (associations.isEmpty()) {
		    result = null;
		}  else {
		    result = new ODataAssociation((ParserDocument) associations.get(0));
		}
	    }
	}
	
	return result;

    }

    /**
     * Finds the AssociationSet whose Association attribute equals the given name, so callers pass
     * the namespace-qualified association name, as getTargetCollectionIdForNavigationProperty
     * does; returns null if none matches.
     */
    @Override
    public ODataAssociationSet getAssociationSet(String name) {
	if (name == null) {
	    throw new IllegalArgumentException(
		       "Argument 'associationName' must not be null");
	}
	ParserDocument associationSet = (ParserDocument) getDocumentWithAttribute(
	        "Association", name, new String[] {
		prefixMapping.get("http://schemas.microsoft.com/ado/2007/06/edmx")
			+ ":DataServices", "Schema", "EntityContainer",
			"AssociationSet" });
	return associationSet == null ? null : new ODataAssociationSet(associationSet);
    }
    
    /**
     * Wraps every AssociationSet of every EntityContainer; the list is newly built on each call
     * and is empty when there are none.
     */
    @Override
    public List<IODataAssociationSet> getAssociationSets() {
	String edmx = prefixMapping.get("http://schemas.microsoft.com/ado/2007/06/edmx");
	
	List<IParserDocument> assoctiationSets = getDocuments(edmx + ":DataServices", "Schema", "EntityContainer", "AssociationSet");
	List<IODataAssociationSet> result = new ArrayList<IODataAssociationSet> ();
	for (IParserDocument aSet : assoctiationSets) {
	    result.add(new ODataAssociationSet ((ParserDocument)aSet));
	}
	return result;
    }

    /**
     * Wraps every Association of every Schema section in document order; the list is empty when
     * there are none.
     */
    @Override
    public List<IODataAssociation> getAssociations() {
	String edmx = prefixMapping.get("http://schemas.microsoft.com/ado/2007/06/edmx");
	
	List<IParserDocument> associations = getDocuments(edmx + ":DataServices", "Schema", "Association");
	List<IODataAssociation> result = new ArrayList<IODataAssociation> ();
	
	for (IParserDocument associationDocument : associations) {
	    result.add(new ODataAssociation ((ParserDocument)associationDocument));
	}
	return result;
    }

    /**
     * Resolves a complex type in the same two ways as getAssociation: the whole name is matched
     * against Name when it has no usable namespace; otherwise the Schema with that Namespace is
     * searched. Returns null if nothing matches.
     */
    @Override
    public ODataComplexType getComplexType(String complexTypeReference) {
	if (complexTypeReference == null) {
	    throw new IllegalArgumentException(
		    "Argument 'complexTypeReference' must not be null.");
	}
	int index = complexTypeReference.lastIndexOf('.');
	String edmx = prefixMapping.get("http://schemas.microsoft.com/ado/2007/06/edmx");
	List<IParserDocument> dataServicesSection;
	ODataComplexType result;
	if (index < 0 || index >= complexTypeReference.length() - 1) {
	    // No namespace information in type name
	    dataServicesSection = getDocumentsWithAttribute("Name", complexTypeReference, new String[] {edmx + ":DataServices", "Schema", "ComplexType"});
	    
	    if (dataServicesSection.isEmpty()) {
		result = null;
	    } else {
		result = new ODataComplexType((ParserDocument) dataServicesSection.get(0));
	    }
	} else {
	    // Namespace information available to search the correct schema section
	    String namespace = complexTypeReference.substring(0, index);
	    String localName = complexTypeReference.substring(index + 1);
	    
	    dataServicesSection = getDocumentsWithAttribute("Namespace", namespace, new String[] {edmx + ":DataServices", "Schema"});
	    if (dataServicesSection.isEmpty()) {
		result = null;
	    } else {
		List<IParserDocument> complexTypes = dataServicesSection.get(0).getDocumentsWithAttribute("Name", localName, new String[] {"ComplexType"});
		if (complexTypes.isEmpty()) {
		    result = null;
		}  else {
		    result = new ODataComplexType((ParserDocument) complexTypes.get(0));
		}
	    }
	}
	return result;
    }

    /**
     * Collects all ComplexType elements of all Schema sections as new wrappers; the list is empty
     * when there are none.
     */
    @Override
    public List<IODataComplexType> getComplexTypes() {
	String edmx = prefixMapping.get("http://schemas.microsoft.com/ado/2007/06/edmx");
	
	List<IParserDocument> complexTypes = getDocuments(edmx + ":DataServices", "Schema", "ComplexType");
	List<IODataComplexType> result = new ArrayList<IODataComplexType> ();
	
	for (IParserDocument complexType : complexTypes) {
	    result.add(new ODataComplexType ((ParserDocument)complexType));
	}
	return result;
    }

    /**
     * Scans entity sets in document order and returns the first whose Name equals collectionId
     * exactly (case-sensitive), or null.
     */
    @Override
    public ODataEntitySet getEntitySet(String collectionId) {
	String edmName = prefixMapping
		.get("http://schemas.microsoft.com/ado/2007/06/edmx");
	ODataEntitySet entitySet = null;
	if (collectionId == null) {
	    throw new IllegalArgumentException(
		    "Argument 'collectionId' must not be null.");
	}
	List<IParserDocument> entitySets = getDocuments(edmName + ":DataServices", "Schema", "EntityContainer", "EntitySet");
	for (IParserDocument eSet : entitySets) {
	    if (collectionId.equals(eSet.getAttribute("Name")))  {
		entitySet = new ODataEntitySet((ParserDocument) eSet);
		break;
	    }
	}
	return entitySet;
	
    }

    /**
     * Resolves an entity type with the same qualified-name rule as getComplexType; in the
     * namespace branch the wrapper is also linked back to this schema through setSchema.
     */
    @Override
    public ODataEntityType getEntityType(String entityTypeName) {
	if (entityTypeName == null) {
	    throw new IllegalArgumentException("Argument 'entityTypeReference' must not be null.");
	}
	int index = entityTypeName.lastIndexOf('.');
	String edmx = prefixMapping.get("http://schemas.microsoft.com/ado/2007/06/edmx");
	List<IParserDocument> dataServicesSection;
	ODataEntityType result;
	if (index < 0 || index >= entityTypeName.length() - 1) {
	    // No namespace information in type name
	    dataServicesSection = getDocumentsWithAttribute("Name", entityTypeName, new String[] {edmx + ":DataServices", "Schema", "EntityType"});
	    
	    if (dataServicesSection.isEmpty()) {
		result = null;
	    } else {
		result = new ODataEntityType((ParserDocument) dataServicesSection.get(0));
	    }
	} else {
	    // Namespace information available to search the correct schema section
	    String namespace = entityTypeName.substring(0, index);
	    String localName = entityTypeName.substring(index + 1);
	    
	    dataServicesSection = getDocumentsWithAttribute("Namespace", namespace, new String[] {edmx + ":DataServices", "Schema"});
	    if (dataServicesSection.isEmpty()) {
		result = null;
	    } else {
		List<IParserDocument> entityTypes = dataServicesSection.get(0).getDocumentsWithAttribute("Name", localName, new String[] {"EntityType"});
		if (entityTypes.isEmpty()) {
		    result = null;
		} else {
		    result = new ODataEntityType((ParserDocument) entityTypes.get(0));
		    result.setSchema(this);
		}
	    }
	}
	
	return result;
    }

    /**
     * Maps a collection to its entity type by reading the EntitySet's EntityType attribute (for
     * example "Ns.Customer") and resolving it through getEntityType; null if either step finds
     * nothing.
     */
    @Override
    public ODataEntityType getEntityTypeForCollection(String collectionId) {
	if (collectionId == null) {
	    throw new IllegalArgumentException(
		    "Argument 'collectionId' must not be null.");
	}
	ODataEntitySet eSet = getEntitySet(collectionId);
	ODataEntityType eType = null;
	if (eSet != null) {
	    String type = eSet.getAttribute("EntityType");
	    if (type != null) {
		eType = getEntityType(type);
	    }
	}
	return eType;
    }
    
    /**
     * Returns all function imports.
     * @return A list with all function imports; may be empty.
     */
    @Override
    public List<IODataFunctionImport> getFunctionImports () {
	// Dereferences serviceDocument for each import, so at least one FunctionImport with no service
	// document set ends in a NullPointerException.
	String edmx = prefixMapping.get("http://schemas.microsoft.com/ado/2007/06/edmx");
	
	// Get all function imports for the entity container.
	List<IParserDocument> parserDocuments = getDocuments(edmx + ":DataServices", "Schema", "EntityContainer", "FunctionImport");
	
	List<IODataFunctionImport> functionImports = new ArrayList<IODataFunctionImport> ();
	
	for (IParserDocument parserDoc : parserDocuments) {
	    ODataFunctionImport functionImport = new ODataFunctionImport((ParserDocument) parserDoc);
	    functionImport.setBaseUrl(serviceDocument.getBaseUrl());
	    functionImports.add(functionImport);
	}
	return functionImports;
    }
    
    /**
     * Returns function imports for a given collection name.
     * @param collectionId The collection whose entity set or action-for attribute the function imports refer to.
     * @return The matching function imports; may be empty.
     */
    @Override
    public List<IODataFunctionImport> getFunctionImportsForCollection(String collectionId) {
	if (collectionId == null) {
	    throw new IllegalArgumentException(
		    "Argument 'collectionId' must not be null.");
	}
		
	String edmx = prefixMapping.get("http://schemas.microsoft.com/ado/2007/06/edmx");
	String sap = prefixMapping.get("http://www.sap.com/Protocols/SAPData");
	
	
	// Get all function imports for the entity container.
	List<IParserDocument> parserDocuments = getDocuments(edmx + ":DataServices", "Schema", "EntityContainer", "FunctionImport");
	
	List<IODataFunctionImport> functionImports = new ArrayList<IODataFunctionImport> ();
	
	for (IParserDocument parserDoc : parserDocuments) {
	    // An import matches when the collection is either the entity set it returns or the one
	    // named by the action-for attribute under the prefix bound to the SAPData namespace URI;
	    // one import is added at most once even if both match.
	    String returnEntitySet = parserDoc.getAttribute("EntitySet");
	    String actionFor = parserDoc.getAttribute(sap + ":action-for");
	    if (collectionId.equals(returnEntitySet) || collectionId.equals(actionFor)) {
		ODataFunctionImport functionImport = new ODataFunctionImport((ParserDocument) parserDoc);
		functionImport.setBaseUrl(serviceDocument.getBaseUrl());
		functionImports.add(functionImport);
		
	    }
	}
	return functionImports;
    }

    @Override
    public IODataServiceDocument getServiceDocument() {
	return this.serviceDocument;
    }
    
    /**
     * Returns the target collection id for a relation.
     * @param sourceCollectionName The name of the collection from which to start traversal of the relation.
     * @param navigationPropertyName The name of the navigation property.
     * @return The collection name to which the relation is pointing.
     */
    @Override
    public String getTargetCollectionIdForNavigationProperty (String sourceCollectionName, String navigationPropertyName) {
	if (sourceCollectionName == null) {
	    throw new IllegalArgumentException(
		    "Argument 'sourceCollectionId' must not be null.");
	}
	if (navigationPropertyName == null) {
	    throw new IllegalArgumentException(
		    "Argument 'navigationPropertyName' must not be null.");	    
	}
	
	// Walks the chain collection → entity type → navigation property → association → association
	// set → association end; any null link ends the walk and the method returns null.
	IODataEntityType eType = getEntityTypeForCollection(sourceCollectionName);
	String result = null;
	
	if (eType != null) {
	    IODataNavigationProperty navigationProperty = eType.getNavigationProperty(navigationPropertyName);
	    if (navigationProperty != null) {
		// Transition to target collection requires the destination role identifier
		String toRole = navigationProperty.getToRole();
		if (toRole != null) {
		    // Fully resolved name of the association from which the relevant affiliate can be taken.
		    String associationRef = navigationProperty.getRelationship();
		    if (associationRef != null) {
			IODataAssociation association = getAssociation(associationRef);
			if (association != null) {
			    String associationSetName = association.getName();
			    // Fully resolved name required to search for AssociationSet
			    int nameIndex = associationRef.lastIndexOf('.');
		
			    // For missing namespace prepending namespace information can result in 
			    // unresolved association set name
			    if (nameIndex > 0) {
				associationSetName = associationRef.substring(0, ++nameIndex) 
					+ associationSetName;
			    }
		
			    // Get the AssociationSet matching the navigation property
			    IODataAssociationSet associationSet = getAssociationSet(associationSetName);
			    if (associationSet != null) {
				// The end whose Role equals the property's ToRole names the entity set of the
				// target, which is returned as the collection id.
				IODataAssociation.IODataAssociationEnd associationEnd = 
					associationSet.getAssociationEnd(toRole);
				if (associationEnd != null) {
				    result = associationEnd.getCollectionId();
				}
			    }
			}
		    }
		}
	    }
	}
	return result;
    }
    
    /**
     * Must read in the order writeExternal writes: the inherited state first, then the service
     * document object.
     */
    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
	super.readExternal(in);
	this.serviceDocument = (IODataServiceDocument)in.readObject();
    }
    
    @Override
    public void setServiceDocument (IODataServiceDocument serviceDocument) {
	this.serviceDocument = serviceDocument;
    }
    
    /**
     * The service document is written as a full object, so the referenced service document, with
     * its own state, travels with the schema.
     */
    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
	super.writeExternal (out);
	out.writeObject(serviceDocument);
	out.flush();
    }
    
}
