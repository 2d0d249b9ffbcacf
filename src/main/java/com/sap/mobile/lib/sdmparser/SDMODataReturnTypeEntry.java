/*
 * Wraps a function-import response as an entry whose schema is built from the import's return type
 * rather than taken from a service collection. The constructor validates its inputs and builds an
 * SDMODataReturnSchema holding one reference property and, for complex returns, the complex type,
 * then stores the request document inside the entry. The putPropertyValue overloads add a schema
 * property for each new name before storing the value. write emits the entry and then the schema,
 * and read consumes them in the same order. The collection id and schema are set through super,
 * because this class's own setters ignore their arguments.
 */
package com.sap.mobile.lib.sdmparser;

import com.sap.mobile.lib.sdmpersistence.SDMPersistenceException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Collection Entry representing a Function Import that returns Simple / Complex Type.
 */
@Deprecated
public class SDMODataReturnTypeEntry extends SDMODataEntry implements ISDMODataEntry {
	/**
	 * The double quotes are part of the stored value, so the collection id is the quoted text, not
	 * the bare name.
	 */
	protected static final String SDM_RETURNTYPE_COLLECTION = "\""+ "SDM_RETURN_TYPE_COLLECTION" + "\"";

	public SDMODataReturnTypeEntry(SDMParserDocument functionReqDoc,
			ISDMODataFunctionImport functionImport, ISDMODataSchema schema, boolean hasStream) {

		// Delegating first fixes the collection id before any argument check runs, so a failing
		// check still leaves that id set on the partly built object.
		this(hasStream);

		if (functionReqDoc == null) {
			throw new IllegalArgumentException(
					"Argument 'document' must not be null");
		}

		if (functionImport == null) {
			throw new IllegalArgumentException(
					"Argument 'functionImport' must not be null");
		}

		if (schema == null) {
			throw new IllegalArgumentException(
					"Argument 'schema' must not be null");
		}

		String retType = functionImport.getReturnType();

		if (retType == null) {
			throw new IllegalArgumentException(
					"Argument 'functionImport' must contain the valid Return Type description");
		}

		ISDMODataFunctionImport.RETURNTYPE_ENUM retTypeEnum = functionImport.getReturnTypeEnum();

		// The prefix test ignores case. For example, "Collection(NS.Addr)" keeps the text between
		// the first "(" and the first ")", giving "NS.Addr", which is then used for the complex
		// type lookup and as the property Type.
		if (retType.toUpperCase().startsWith("COLLECTION(")) {
			// obtain name of the Complex Type in this case
			retType = retType.substring(retType.indexOf("(") + 1, retType
					.indexOf(")"));
		}

		// For complex returns, the single reference property is named after the complex type
		// itself and typed with the unwrapped return type. The schema keeps that complex type, so
		// its getComplexType returns it for any name.
		if (retTypeEnum == ISDMODataFunctionImport.RETURNTYPE_ENUM.RETURNTYPE_COMPLEX
				|| retTypeEnum == ISDMODataFunctionImport.RETURNTYPE_ENUM.RETURNTYPE_COMPLEX_COLLECTION) {
			// Complex type, find appropriate Complex Type Entity
			ISDMODataComplexType complexType = schema.getComplexType(retType);
			if (complexType == null) {
				throw new IllegalArgumentException(
						"Argument 'schema' must contain the valid Complex Type description for the return Complex Type");
			}
			String complexTypeName = complexType.getName();
			if (complexTypeName == null) {
				throw new IllegalArgumentException(
						"Argument 'schema' must contain the valid Complex Type description for the return Complex Type");
			}
			List<ISDMODataProperty> properties = new ArrayList<ISDMODataProperty>();
			SDMODataProperty property = new SDMODataProperty();
			property.putAttribute(complexTypeName, "Name");
			property.putAttribute(retType, "Type");
			properties.add(property);
			// super.setSchema is needed because this class overrides setSchema to do nothing.
			super.setSchema(new SDMODataReturnSchema(properties,
					(SDMODataComplexType) complexType));
		} else if (retTypeEnum == ISDMODataFunctionImport.RETURNTYPE_ENUM.RETURNTYPE_SIMPLE) {
			// Simple type, there will be only one Property in the Entity
			// element
			List<ISDMODataProperty> properties = new ArrayList<ISDMODataProperty>();
			ISDMODataProperty property = new SDMODataProperty();
			// For simple returns, the property takes the element name of the request document, so
			// values stored under that name match the schema.
			property.putAttribute(functionReqDoc.getElementName(), "Name");
			property.putAttribute(retType, "Type");
			properties.add(property);
			super.setSchema(new SDMODataReturnSchema(properties));
		} else {
			throw new IllegalArgumentException(
					"SDMODataReturnTypeEntry should be used for Simple or Compley return type only.");
		}

		String atom_ns = (String) prefixMapping
				.get("http://www.w3.org/2005/Atom");
		String meta_ns = (String) prefixMapping
				.get("http://schemas.microsoft.com/ado/2007/08/dataservices/metadata");

		// put request document inside entry
		super.putDocument(functionReqDoc);      
	}

	@Override
	public void read(BufferedReader reader) throws SDMPersistenceException {
	    // The entry's own data must be read before the schema record, in the order write produces
	    // them.
	    super.read(reader);
    
	    // Consumes the schema record from the stream and keeps it as this entry's schema.
	    SDMODataReturnSchema returnSchema = new SDMODataReturnSchema();
	    returnSchema.read(reader);
	    super.setSchema(returnSchema);
	}

	/**
	 * Constructs an empty SDMODataReturnTypeEntry and sets whether it has a stream.
	 * @param hasStream tells whether this is media resource.
	 */
	public SDMODataReturnTypeEntry(boolean hasStream) {
		super(hasStream);
		super.setCollectionId(SDM_RETURNTYPE_COLLECTION);
	}

	/**
	 * Does nothing; the collection identifier is fixed by the constructor. 
	 */
	@Override
	public void setCollectionId(String collectionId) {		
	}
	
	
	/**
	 * Calls putPropertyValue(name, value, true)
	 */
	public void putPropertyValue(String name, String value) {
		this.putPropertyValue(name, value, true);
	}
	
	/**
	 * Adds a schema property for a new name and puts the property value
	 */
	public void putPropertyValue(String name, String value,
			boolean isNeedPrefix) {

		// When isNeedPrefix is true and the name has no colon, the lookup key gets the
		// dataservices prefix. For example, "City" with prefix "d" is looked up as "d:City". A key
		// that is already present returns early, so neither the schema nor the value is touched.
		Map<?, ?> properties = getPropertyValues();

		if(name != null) {
			String keyForSearch = (isNeedPrefix && name.indexOf(":") < 0) ? 
				getPrefix("http://schemas.microsoft.com/ado/2007/08/dataservices") + ":" + name
				: name;

			if(properties.containsKey(keyForSearch)) {
				return;
			}
			ISDMODataProperty property = new SDMODataProperty();
			property.putAttribute(name, "Name");
			((SDMODataReturnSchema)getSchema()).addProperty(property);

		}
		// A null name skips the schema update but is still passed on to the superclass.
		super.putPropertyValue(name, value, isNeedPrefix);
	}

	/**
	 * Does nothing; the schema is set by the constructor.
	 */
	@Override
	public void setSchema(ISDMODataSchema schema) {
		// do nothing
	}

	/**
	 * The schema is written after the entry, which is the order read expects.
	 */
	@Override
	public void write(BufferedWriter writer)
			throws SDMPersistenceException {
		super.write(writer);

		// now write ReturnTypeSchema
		getSchema().write(writer);
	}


	@Deprecated
	public static class SDMODataReturnSchema extends SDMODataSchema implements ISDMLocalSchema {
		protected List<ISDMODataProperty> referenceProperties;
		protected SDMODataComplexType complexType;

		public SDMODataReturnSchema() {
			referenceProperties = new ArrayList<ISDMODataProperty>();
			complexType = new SDMODataComplexType();
		}

		public SDMODataReturnSchema(List<ISDMODataProperty> referenceProperties) {
			this(referenceProperties, new SDMODataComplexType());
		}

		public SDMODataReturnSchema(List<ISDMODataProperty> referenceProperties,
				SDMODataComplexType complexType) {
			super();
			this.referenceProperties = referenceProperties;
			this.complexType = complexType;
		}

		/**
		 * The argument is ignored: the single held complex type, or an empty one, is returned for
		 * every name.
		 */
		@Override
		public SDMODataComplexType getComplexType(String type) {
			return complexType;
		}

		@Override
		public SDMODataEntityType getEntityTypeForCollection(String collection) {
			// Each call builds a new entity type but shares this schema's list, so properties
			// added later through addProperty show up in it.
			return new SDMODataReturnEntityType(referenceProperties);
		}

		public void addProperty(ISDMODataProperty property) {
			referenceProperties.add(property);
		}

		public void read(BufferedReader reader) throws SDMPersistenceException {
			try {
				SDMODataProperty property;
				// The count is read as a single character, matching writer.write(int) in write. A
				// stream already at its end returns -1, and the loop then runs zero times.
				int numOfComplexTypes = reader.read();
				
				for (int i=0; i < numOfComplexTypes; i++) {
					property = new SDMODataProperty();
					property.read(reader);
					referenceProperties.add(property);
				}
				complexType.read(reader);
			} catch (IOException e) {
				throw new SDMPersistenceException(e);
			}
		}

		public void write(BufferedWriter writer)
						throws SDMPersistenceException {
			try {
				ISDMODataProperty property;
				Iterator<ISDMODataProperty> propertyIte = referenceProperties.iterator();
				// write(int) writes only the low 16 bits as one character, so a list of 65536
				// properties would be read back as a count of 0.
				writer.write(referenceProperties.size());
				
				while (propertyIte.hasNext()) {
					property = propertyIte.next();
					property.write(writer);
				}

				complexType.write(writer);
			} catch (IOException e) {
				throw new SDMPersistenceException(e);
			}
		}

		@Deprecated
		public static class SDMODataReturnEntityType extends SDMODataEntityType {
			protected List<ISDMODataProperty> referenceProperties;

			public SDMODataReturnEntityType(
					List<ISDMODataProperty> referenceProperties) {
				super();
				this.referenceProperties = referenceProperties;
			}

			@Override
			public List<ISDMODataProperty> getProperties() {
				// The returned list is the one the schema holds, so changes made through either
				// are seen by both.
				return referenceProperties;
			}
		}
	}


}
