/*
 * Answers lookups over a parsed OData metadata tree: associations, association sets, complex
 * types, entity sets, entity types and function imports. Each lookup walks an element path that
 * starts at DataServices, under the prefix this document binds to the EDMX namespace URI, and
 * wraps the matched node in a typed view. Type and association references may be qualified as
 * Namespace.Name; then the Schema with that Namespace is found first and searched on its own,
 * while a bare name matches the first hit under any Schema. Function imports take their base URL
 * from the service document, so setServiceDocument must be called before they are listed.
 */
package com.sap.mobile.lib.sdmparser;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class SDMODataSchema extends SDMParserDocument implements ISDMODataSchema {

	private static final long serialVersionUID = 1862727521467763505L;
	/**
	 * Supplies the base URL handed to every function import; it stays null until
	 * setServiceDocument is called.
	 */
	protected ISDMODataServiceDocument serviceDocument;

	protected SDMODataSchema(final int[] fonKeys, final String[] fonValues) {
		super(fonKeys, fonValues);
	}

	public SDMODataSchema(final SDMParserDocument sdmDocument) {
		super(sdmDocument);
	}

	/**
	 * Creates an empty document whose root element is named Schema.
	 */
	public SDMODataSchema() {
		super("Schema");
	}

	/**
	 * Resolves an association reference, returning null when nothing matches. With
	 * "Model.Order_Items", the Schema whose Namespace is "Model" is found first, then its
	 * Association named "Order_Items". With plain "Order_Items", the first Association with that
	 * Name under any Schema is taken.
	 */
	@Override
	public SDMODataAssociation getAssociation(final String relationShip) {
		if (relationShip == null) {
			throw new IllegalArgumentException("Argument 'relationShip' must not be null.");
		}
		SDMODataAssociation ret;
		final int dotIndex = relationShip.lastIndexOf('.');
		// The prefix is looked up from the document's own namespace bindings, so paths work
		// whatever prefix the metadata chose for EDMX.
		final String edm = this.prefixMapping.get("http://schemas.microsoft.com/ado/2007/06/edmx");
		// A trailing dot also takes the bare-name path, so "Model." is matched whole as a Name
		// instead of being split into an empty name.
		if ((dotIndex < 0) || (dotIndex >= relationShip.length() - 1)) {
			final List<ISDMParserDocument> associationDocuments = this.getDocumentsWithAttribute("Name", relationShip,
					new String[] {	edm + ':' + "DataServices",
									"Schema",
									"Association"});
			ret = associationDocuments.isEmpty() ? null
					: new SDMODataAssociation((SDMParserDocument) associationDocuments.get(0));
		} else {
			final String namespace = relationShip.substring(0, dotIndex);
			final String associationName = relationShip.substring(dotIndex + 1);
			final List<ISDMParserDocument> schemaDocuments = this.getDocumentsWithAttribute("Namespace", namespace,
					new String[] {edm + ':' + "DataServices", "Schema"});
			if (schemaDocuments.isEmpty()) {
				ret = null;
			} else {
				// Only the first Schema with that namespace is searched, and the path is now
				// relative to that Schema element.
				final List<ISDMParserDocument> associationDocuments = schemaDocuments.get(0).getDocumentsWithAttribute(
						"Name", associationName, new String[] {"Association"});
				ret = associationDocuments.isEmpty() ? null
						: new SDMODataAssociation((SDMParserDocument) associationDocuments.get(0));
			}
		}
		return ret;
	}

	/**
	 * Matches the Association attribute of any AssociationSet exactly, with no splitting on dots,
	 * so callers must pass the name in the form the metadata holds it, usually
	 * namespace-qualified. Returns null if none matches.
	 */
	@Override
	public SDMODataAssociationSet getAssociationSet(final String associationName) {
		if (associationName == null) {
			throw new IllegalArgumentException("Argument 'associationName' must not be null");
		}
		final ISDMParserDocument associationSetDocument = this.getDocumentWithAttribute("Association", associationName,
				new String[] {	this.prefixMapping.get("http://schemas.microsoft.com/ado/2007/06/edmx") + ':' + "DataServices",
								"Schema",
								"EntityContainer",
								"AssociationSet"});
		return associationSetDocument == null ? null : new SDMODataAssociationSet((SDMParserDocument) associationSetDocument);
	}

	/**
	 * Wraps every AssociationSet under every EntityContainer in document order; the result is a
	 * fresh list, empty when there are none.
	 */
	@Override
	public List<ISDMODataAssociationSet> getAssociationSets() {
		final List<ISDMParserDocument> associationSetDocuments = this.getDocuments(this.prefixMapping
				.get("http://schemas.microsoft.com/ado/2007/06/edmx") + ':' + "DataServices", "Schema", "EntityContainer",
				"AssociationSet");
		final List<ISDMODataAssociationSet> ret = new ArrayList<ISDMODataAssociationSet>();
		for (final ISDMParserDocument associationSetDocument : associationSetDocuments) {
			ret.add(new SDMODataAssociationSet((SDMParserDocument) associationSetDocument));
		}
		return ret;
	}

	/**
	 * Wraps every Association directly under any Schema; the result is a fresh list in document
	 * order.
	 */
	@Override
	public List<ISDMODataAssociation> getAssociations() {
		final List<ISDMParserDocument> associationDocuments = this.getDocuments(this.prefixMapping
				.get("http://schemas.microsoft.com/ado/2007/06/edmx") + ':' + "DataServices", "Schema", "Association");
		final List<ISDMODataAssociation> ret = new ArrayList<ISDMODataAssociation>();
		for (final ISDMParserDocument associationDocument : associationDocuments) {
			ret.add(new SDMODataAssociation((SDMParserDocument) associationDocument));
		}
		return ret;
	}

	/**
	 * Uses the same qualified-or-bare resolution as getAssociation, applied to ComplexType
	 * elements. For example, "Model.Address" becomes ComplexType "Address" inside the Schema with
	 * Namespace "Model".
	 */
	@Override
	public SDMODataComplexType getComplexType(final String complexTypeReference) {
		if (complexTypeReference == null) {
			throw new IllegalArgumentException("Argument 'complexTypeReference' must not be null.");
		}
		SDMODataComplexType ret;
		final int dotIndex = complexTypeReference.lastIndexOf('.');
		final String edm = this.prefixMapping.get("http://schemas.microsoft.com/ado/2007/06/edmx");
		if ((dotIndex < 0) || (dotIndex >= complexTypeReference.length() - 1)) {
			final List<ISDMParserDocument> typeDocuments = this.getDocumentsWithAttribute("Name", complexTypeReference,
					new String[] {	edm + ':' + "DataServices",
									"Schema",
									"ComplexType"});
			ret = typeDocuments.isEmpty() ? null : new SDMODataComplexType((SDMParserDocument) typeDocuments.get(0));
		} else {
			final String namespace = complexTypeReference.substring(0, dotIndex);
			final String entityTypeName = complexTypeReference.substring(dotIndex + 1);
			final List<ISDMParserDocument> schemaDocuments = this.getDocumentsWithAttribute("Namespace", namespace,
					new String[] {edm + ':' + "DataServices", "Schema"});
			if (schemaDocuments.isEmpty()) {
				ret = null;
			} else {
				final List<ISDMParserDocument> typeDocuments = schemaDocuments.get(0).getDocumentsWithAttribute("Name",
						entityTypeName, new String[] {"ComplexType"});
				ret = typeDocuments.isEmpty() ? null : new SDMODataComplexType((SDMParserDocument) typeDocuments.get(0));
			}
		}
		return ret;
	}

	@Override
	public List<ISDMODataComplexType> getComplexTypes() {
		final List<ISDMParserDocument> complexTypeDocuments = this.getDocuments(this.prefixMapping
				.get("http://schemas.microsoft.com/ado/2007/06/edmx") + ':' + "DataServices", "Schema", "ComplexType");
		final List<ISDMODataComplexType> ret = new ArrayList<ISDMODataComplexType>();
		for (final ISDMParserDocument complexTypeDocument : complexTypeDocuments) {
			ret.add(new SDMODataComplexType((SDMParserDocument) complexTypeDocument));
		}
		return ret;
	}

	/**
	 * Scans every EntitySet of every EntityContainer and compares its Name attribute
	 * case-sensitively. The first match wins; otherwise the result is null.
	 */
	@Override
	public SDMODataEntitySet getEntitySet(final String collectionId) {
		final String edm = this.prefixMapping.get("http://schemas.microsoft.com/ado/2007/06/edmx");
		if (collectionId == null) {
			throw new IllegalArgumentException("Argument 'collectionId' must not be null.");
		}
		final List<ISDMParserDocument> entitySetDocuments = this
				.getDocuments(edm + ':' + "DataServices", "Schema", "EntityContainer", "EntitySet");
		for (final ISDMParserDocument entitySetDocument : entitySetDocuments) {
			if (collectionId.equals(entitySetDocument.getAttribute("Name"))) {
				return new SDMODataEntitySet((SDMParserDocument) entitySetDocument);
			}
		}
		return null;
	}

	/**
	 * Resolves like getAssociation over EntityType elements. Only a match reached through a
	 * qualified reference is linked back to this schema with setSchema; a bare-name match is
	 * returned without that link.
	 */
	@Override
	public SDMODataEntityType getEntityType(final String entityTypeReference) {
		if (entityTypeReference == null) {
			throw new IllegalArgumentException("Argument 'entityTypeReference' must not be null.");
		}
		SDMODataEntityType ret;
		final int dotIndex = entityTypeReference.lastIndexOf('.');
		final String edm = this.prefixMapping.get("http://schemas.microsoft.com/ado/2007/06/edmx");
		if ((dotIndex < 0) || (dotIndex >= entityTypeReference.length() - 1)) {
			final List<ISDMParserDocument> entityTypeDocuments = this.getDocumentsWithAttribute("Name",
					entityTypeReference, new String[] {	edm + ':' + "DataServices",
														"Schema",
														"EntityType"});
			ret = entityTypeDocuments.isEmpty() ? null
					: new SDMODataEntityType((SDMParserDocument) entityTypeDocuments.get(0));
		} else {
			final String namespace = entityTypeReference.substring(0, dotIndex);
			final String entityTypeName = entityTypeReference.substring(dotIndex + 1);
			final List<ISDMParserDocument> schemaDocuments = this.getDocumentsWithAttribute("Namespace", namespace,
					new String[] {edm + ':' + "DataServices", "Schema"});
			if (schemaDocuments.isEmpty()) {
				ret = null;
			} else {
				final List<ISDMParserDocument> entityTypeDocuments = schemaDocuments.get(0).getDocumentsWithAttribute(
						"Name", entityTypeName, new String[] {"EntityType"});
				if (entityTypeDocuments.isEmpty()) {
					ret = null;
				} else {
					ret = new SDMODataEntityType((SDMParserDocument) entityTypeDocuments.get(0));
					ret.setSchema(this);
				}
			}
		}
		return ret;
	}

	/**
	 * Does a two-step lookup: it finds the EntitySet by Name, then resolves that set's EntityType
	 * attribute (such as "Model.Order") through getEntityType. Returns null if the set, the
	 * attribute or the type is absent.
	 */
	@Override
	public SDMODataEntityType getEntityTypeForCollection(final String collectionId) {
		if (collectionId == null) {
			throw new IllegalArgumentException("Argument 'collectionId' must not be null.");
		}

		SDMODataEntityType entityType = null;
		final SDMODataEntitySet collection = this.getEntitySet(collectionId);
		if (collection != null) {
			final String entityTypeName = collection.getAttribute("EntityType");
			if (entityTypeName != null) {
				entityType = this.getEntityType(entityTypeName);
			}
		}
		return entityType;
	}

	/**
	 * Lists every FunctionImport of every EntityContainer and gives each one the service
	 * document's base URL. setServiceDocument must have been called before this.
	 */
	@Override
	public List<ISDMODataFunctionImport> getFunctionImports() {
		final List<ISDMParserDocument> functionImportDocuments = this.getDocuments(this.prefixMapping
				.get("http://schemas.microsoft.com/ado/2007/06/edmx") + ':' + "DataServices", "Schema", "EntityContainer",
				"FunctionImport");
		final List<ISDMODataFunctionImport> functionImports = new ArrayList<ISDMODataFunctionImport>();
		for (final ISDMParserDocument functionImportDocument : functionImportDocuments) {
			final SDMODataFunctionImport functionImport = new SDMODataFunctionImport(
					(SDMParserDocument) functionImportDocument);
			functionImport.setBaseUrl(this.serviceDocument.getBaseUrl());
			functionImports.add(functionImport);
		}
		return functionImports;
	}

	/**
	 * Keeps a FunctionImport when its EntitySet attribute, or its action-for attribute under the
	 * prefix bound to the SAP data namespace URI, equals the id. For example, an import with
	 * EntitySet "Orders" and another with action-for "Orders" both match "Orders". It has the same
	 * base-URL precondition as getFunctionImports.
	 */
	@Override
	public List<ISDMODataFunctionImport> getFunctionImportsForCollection(final String collectionId) {
		if (collectionId == null) {
			throw new IllegalArgumentException("Argument 'collectionId' must not be null.");
		}
		final String edm = this.prefixMapping.get("http://schemas.microsoft.com/ado/2007/06/edmx");
		final String sap = this.prefixMapping.get("http://www.sap.com/Protocols/SAPData");

		final List<ISDMParserDocument> functionImportDocuments = this
				.getDocuments(edm + ':' + "DataServices", "Schema", "EntityContainer", "FunctionImport");
		final List<ISDMODataFunctionImport> functionImports = new ArrayList<ISDMODataFunctionImport>();
		for (final ISDMParserDocument functionImportDocument : functionImportDocuments) {
			if (collectionId.equals(functionImportDocument.getAttribute("EntitySet"))
					|| collectionId.equals(functionImportDocument.getAttribute(sap + ':' + "action-for"))) {
				final SDMODataFunctionImport functionImport = new SDMODataFunctionImport(
						(SDMParserDocument) functionImportDocument);
				functionImport.setBaseUrl(this.serviceDocument.getBaseUrl());
				functionImports.add(functionImport);
			}
		}
		return functionImports;
	}

	@Override
	public ISDMODataServiceDocument getServiceDocument() {
		return this.serviceDocument;
	}

	/**
	 * Follows a navigation property from a source entity set to the entity set on its far end. The
	 * chain runs from entity set to entity type, navigation property, association, association set
	 * and finally the end named by ToRole. Any missing link along the way yields null rather than
	 * an exception.
	 */
	@Override
	public String getTargetCollectionIdForNavigationProperty(final String sourceCollectionId,
			final String navigationPropertyName) {
		if (sourceCollectionId == null) {
			throw new IllegalArgumentException("Argument 'sourceCollectionId' must not be null.");
		}
		if (navigationPropertyName == null) {
			throw new IllegalArgumentException("Argument 'navigationPropertyName' must not be null.");
		}

		String targetCollectionId = null;
		/* obtain the correct entity type, relationship and toRole */
		final ISDMODataEntityType entityType = this.getEntityTypeForCollection(sourceCollectionId);
		if (entityType != null) {
			final ISDMODataNavigationProperty navigationProperty = entityType
					.getNavigationProperty(navigationPropertyName);
			if (navigationProperty != null) {
				final String navigationTargetRole = navigationProperty.getToRole();
				if (navigationTargetRole != null) {
					/* obtain the correct Association or AssociationSet */
					String associationName = navigationProperty.getRelationship();
					if (associationName != null) {
						final String relationship = associationName;
						// The relationship is passed as written, so a namespace part in it selects
						// the Schema that is searched.
						final ISDMODataAssociation association = this.getAssociation(associationName);
						if (association != null) {
							/* the association name in the assoc relationship is relative */
							associationName = association.getName();
							/* re-add namespace */
							final int dotIndex = relationship.lastIndexOf('.');
							// Requiring dotIndex > 0 skips a leading dot. Example: relationship
							// "Model.Order_Items" with association Name "Order_Items" is rebuilt
							// as "Model.Order_Items", while a bare relationship keeps just the
							// Name.
							if (dotIndex > 0) {
								associationName = relationship.substring(0, dotIndex + 1)
										+ associationName;
							}
							/* The association name in the AssociationSet is absolute. We can use our help method. */
							final ISDMODataAssociationSet associationSet = this.getAssociationSet(associationName);
							if (associationSet != null) {
								final ISDMODataAssociation.ISDMODataAssociationEnd associationEnd = associationSet
										.getAssociationEnd(navigationTargetRole);
								// The end is chosen by role name, taken from the navigation
								// property's ToRole, and its collection id is the result.
								if (associationEnd != null) {
									targetCollectionId = associationEnd.getCollectionId();
								}
							}
						}
					}
				}
			}
		}
		return targetCollectionId;
	}

	/**
	 * Must be called before either function import method; the field keeps the given reference.
	 */
	@Override
	public void setServiceDocument(final ISDMODataServiceDocument serviceDocument) {
		this.serviceDocument = serviceDocument;
	}

}
