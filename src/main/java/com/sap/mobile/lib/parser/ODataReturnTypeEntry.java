/*
 * Presents a function import result of complex or simple return type as an entry backed by a small
 * return schema. The constructor turns the return type into reference properties held by
 * ODataReturnSchema. Every entity type that schema hands out exposes that same list, so names
 * added later by putPropertyValue appear in it. Collection id and schema are set through the
 * superclass only, and persistence writes the entry before its schema.
 */
package com.sap.mobile.lib.parser;

import com.sap.mobile.lib.persistence.PersistenceException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ODataReturnTypeEntry extends ODataEntry implements IODataEntry {

	public static class ODataReturnSchema extends ODataSchema implements ILocalSchema {
	    
	    /**
	     * Reports the shared reference list as its properties, so later additions show up in it.
	     */
	    @SuppressWarnings("synthetic-access")
        public static class ODataReturnEntityType extends ODataEntityType {

	        protected List<IODataProperty> referenceProperties;

	        public ODataReturnEntityType(List<IODataProperty> referenceProperties) {
                super();
                this.referenceProperties = referenceProperties;
            }

            @Override
            public List<IODataProperty> getProperties() {
                return referenceProperties;
            }
	        
	    }
    
	    protected ODataComplexType complexType;
	    
	    protected List<IODataProperty> referenceProperties;
	    
		/**
		 * Starts with an empty list and complex type for read to fill.
		 */
		public ODataReturnSchema() {
			super();
			this.referenceProperties = new ArrayList<IODataProperty>();
			this.complexType = new ODataComplexType();
		}
		
		public ODataReturnSchema(List<IODataProperty> referenceProperties) {
            this(referenceProperties, new ODataComplexType());
        }

		/**
		 * Keeps the given list object itself, so addProperty also grows the caller's list.
		 */
		public ODataReturnSchema(List<IODataProperty> referenceProperties, ODataComplexType complexType) {
            super();
            this.referenceProperties = referenceProperties;
            this.complexType = complexType;
        }

        public void addProperty(IODataProperty property) {
            this.referenceProperties.add(property);
        }

        public ODataComplexType getComplexType(String name) {
	        // The name is ignored, and the single stored complex type is returned.
	        return this.complexType;
	    }

        public ODataEntityType getEntityTypeForCollection(String collectionName) {
	        return new ODataReturnEntityType(this.referenceProperties);
	    }

		@Override
		public void read(BufferedReader br) throws PersistenceException {
			try {
				// The count is one character, and -1 at end of stream skips the loop. Properties
				// are read before the complex type, mirroring write.
				int size = br.read();
				for(int index = 0 ; index < size ; ++index) {
					ODataProperty property = new ODataProperty();
					property.read(br);
					this.referenceProperties.add(property);
				}
				this.complexType.read(br);
			}
			catch(IOException ioException) {
				throw new PersistenceException(ioException);
			}
		}

		@Override
		public void write(BufferedWriter bw) throws PersistenceException {
			try {
				// Writes the count as one character, then each property, then the complex type, in
				// the order read expects.
				bw.write(this.referenceProperties.size());
				for(IODataProperty property : this.referenceProperties) {
					property.write(bw);
				}
				this.complexType.write(bw);
			}
			catch(IOException ioException) {
				throw new PersistenceException(ioException);
			}
		}
		
	}

	/**
	 * The quote characters are part of the id value.
	 */
	protected static final String _RETURNTYPE_COLLECTION = "\"_RETURN_TYPE_COLLECTION\"";

    public ODataReturnTypeEntry(boolean updatable) {
        super(updatable);
	    // Calls the superclass directly, because this class's override ignores all calls.
	    super.setCollectionId(_RETURNTYPE_COLLECTION);
    }
	
	public ODataReturnTypeEntry(ParserDocument entry, IODataFunctionImport functionImport, IODataSchema schema, boolean updatable) {
	    this(updatable);
		if (entry == null) throw new IllegalArgumentException("Argument 'document' must not be null");
		if (functionImport == null) throw new IllegalArgumentException("Argument 'functionImport' must not be null");
		if (schema == null) throw new IllegalArgumentException("Argument 'schema' must not be null");
		String returnType = functionImport.getReturnType();
		if (returnType == null) throw new IllegalArgumentException("Argument 'functionImport' must contain the valid Return Type description");
		IODataFunctionImport.RETURNTYPE_ENUM returnTypeEnum = functionImport.getReturnTypeEnum();
		// Strips a Collection wrapper by keeping the text between the first ( and the first ), so
		// Collection(NS.Address) becomes NS.Address.
		if (returnType.toUpperCase().startsWith("COLLECTION(")) {
		    returnType = returnType.substring(returnType.indexOf("(") + 1, returnType.indexOf(")"));
		}
		// A complex result gets one reference property named after the complex type and typed with
		// the stripped return type. The cast requires the schema to return an ODataComplexType.
		if (returnTypeEnum == IODataFunctionImport.RETURNTYPE_ENUM.RETURNTYPE_COMPLEX || returnTypeEnum == IODataFunctionImport.RETURNTYPE_ENUM.RETURNTYPE_COMPLEX_COLLECTION) {
			IODataComplexType returnCT = schema.getComplexType(returnType);
			if (returnCT == null) throw new IllegalArgumentException("Argument 'schema' must contain the valid Complex Type description for the return Complex Type");
			String name = returnCT.getName();
			if (name == null) throw new IllegalArgumentException("Argument 'schema' must contain the valid Complex Type description for the return Complex Type");
			List<IODataProperty> referenceProperties = new ArrayList<IODataProperty>();
			IODataProperty property = new ODataProperty();
			// Each putAttribute call here passes the value first and the attribute name second.
			property.putAttribute(name, "Name");
			property.putAttribute(returnType, "Type");
			referenceProperties.add(property);
	        super.setSchema(new ODataReturnSchema(referenceProperties, (ODataComplexType)returnCT));
		}
		else if (returnTypeEnum == IODataFunctionImport.RETURNTYPE_ENUM.RETURNTYPE_SIMPLE) {
			List<IODataProperty> referenceProperties = new ArrayList<IODataProperty>();
			IODataProperty property = new ODataProperty();
			property.putAttribute(entry.getElementName(), "Name");
			property.putAttribute(returnType, "Type");
			referenceProperties.add(property);
	        super.setSchema(new ODataReturnSchema(referenceProperties));
		}
		else {
			throw new IllegalArgumentException("ODataReturnTypeEntry should be used for Simple or Compley return type only.");
		}
		final String NAMESPACE_ATOM = (String)prefixMapping.get("http://www.w3.org/2005/Atom");
		final String NAMESPACE_M = (String)prefixMapping.get("http://schemas.microsoft.com/ado/2007/08/dataservices/metadata");
		// Attaches the parsed entry as a child document.
		putDocument(entry);
	}

	@Override
	public void putPropertyValue(String propertyName, String propertyValue) {
		putPropertyValue(propertyName, propertyValue, true);
	}

	@Override
	public void putPropertyValue(String propertyName, String propertyValue, boolean appendNamespace) {
	    Map<?, ?> map = getPropertyValues();
	    if (propertyName != null) {
	        boolean exist = true;
	        // A bare name is checked under the dataservices prefix, so Street becomes p:Street for
	        // a prefix p. A name that already has a colon, or any name when appendNamespace is
	        // false, is checked as given.
	        if (appendNamespace && propertyName.indexOf(":") < 0) {
	            exist = map.containsKey(getPrefix("http://schemas.microsoft.com/ado/2007/08/dataservices") + ":" + propertyName);
	        }
	        else {
	            exist = map.containsKey(propertyName);
	        }
            // A new name is added to the schema under its raw name and then stored by the
            // superclass. An existing key returns early, leaving its value unchanged, and a null
            // name goes straight to the superclass.
            if (!exist) {
	            IODataProperty property = new ODataProperty();
	            property.putAttribute(propertyName, "Name");
	            ((ODataReturnSchema)this.getSchema()).addProperty(property);
            }
            else {
                return;
            }
	    }
	    super.putPropertyValue(propertyName, propertyValue, appendNamespace);
	}

	@Override
	public void read(BufferedReader br) throws PersistenceException {
		super.read(br);
		// The schema follows the entry in the stream; the read schema is attached to this entry.
		final ODataReturnSchema schema = new ODataReturnSchema();
		schema.read(br);
		super.setSchema(schema);
	}

	// The collection id is fixed by the constructor.
	@Override
	public void setCollectionId(String collectionId) {
	}

	// The schema is fixed by the constructor.
	@Override
	public void setSchema(IODataSchema schema) {
	}
	
	@Override
	public void write(BufferedWriter bw) throws PersistenceException {
		super.write(bw);
		this.getSchema().write(bw);
		
	}

}
