package com.sap.mobile.lib.sdmparser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Document for &lt;Property&gt;
 */
@Deprecated
public class SDMODataProperty extends SDMParserDocument implements ISDMODataProperty {
	private static final long serialVersionUID = 2788236361666405931L;
	
	public SDMODataProperty() {
		super("Property");
	}
	
	public SDMODataProperty(SDMParserDocument doc) {
		super(doc);
	}
	
	protected SDMODataProperty(int[] pathNodes, String[] attributes) {
		super(pathNodes, attributes);
	}

	/**
	 * Return the child Properties of this Property.
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<ISDMODataProperty> getChildPropertiesData() {
		// Only direct Property children are wrapped; each call creates new wrapper objects.
		List<ISDMParserDocument> docs = this
				.getDocuments("Property");
		List<ISDMODataProperty> propsData = new ArrayList<ISDMODataProperty>();

		for (ISDMParserDocument property : docs) {
			propsData.add(new SDMODataProperty((SDMParserDocument)property));
		}

		return propsData;
	}
	
	/**
	 * return the child Properties that match the specified attribute.
	 * @param key - the name of the attribute that should be checked for
	 * @param expectedValue - the value that the attribute should contain
	 * @return list of found properties. Attribute names are not changed from what was in the xml.
	 */
	public List<ISDMODataProperty> getChildPropertiesDataWithAttribute(String key, String expectedValue) {
		// Delegates with stringcomparetype set to false; the meaning of that flag is defined by
		// getDocumentsWithAttribute.
		return this.getChildPropertiesDataWithAttribute(key, expectedValue, false);
	}

	@SuppressWarnings("unchecked")
	public List<ISDMODataProperty> getChildPropertiesDataWithAttribute(String key, String expectedValue, boolean stringcomparetype) {
		List<ISDMODataProperty> propsData = null;

		if(key == null) {
			throw new IllegalArgumentException("Argument 'attributeName' must not be null.");
		}

		if(expectedValue == null) {
			throw new IllegalArgumentException("Argument 'attributeValue' must not be null.");
		}
		List<ISDMParserDocument> documents = this.getDocumentsWithAttribute(key, expectedValue, stringcomparetype, new String[]{"Property"});
		propsData = new ArrayList<ISDMODataProperty>(); 
		for (ISDMParserDocument document : documents) {
			propsData.add(new SDMODataProperty((SDMParserDocument)document));                
		}

		return propsData;
	}

	/**
	 * Return the child Property that matches the specified name.
	 * @param propertyName: the name of the wanted Property. 
	 * The first occurring Property element that matches it will be returned.
	 * @return the Property that was found. Attribute names are not changed from what was in the xml. 
	 * <code>null</code> if none was found
	 */
	@SuppressWarnings("unchecked")
	public ISDMODataProperty getChildPropertyData(String propertyName) {
		if(propertyName == null) {
			throw new IllegalArgumentException("Argument 'propertyName' must not be null.");
		}

		// Only the first matching child is used when several Property elements share the same
		// Name.
		List<ISDMParserDocument> children = this.getDocumentsWithAttribute("Name", propertyName, new String[]{"Property"});
		ISDMODataProperty results = null;
		if(children != null && !children.isEmpty()) {
			results = new SDMODataProperty((SDMParserDocument)children.get(0));    		
		}
		return results;
	}

	/**
	 * @return the culture/language of the string.
	 */
	public String getCollation() {
		return this.getAttribute("Collation");
	}

	/**
	 * Return the defaultValue for the current Property
	 * @return
	 */
	public String getDefaultValue() {
		return this.getAttribute("DefaultValue");
	}

	/**
	 * Determine the order in which the attribute should appear in a detail view.
	 * @return the order value for the attribute, 0 if not available.
	 */
	public int getDetailDisplayOrder() {
		// A missing or non-numeric attribute leaves the default of 0, because every exception is
		// swallowed.
		int result = 0;
		try {
			result = Integer.parseInt(this.getAttribute(prefixMapping
					.get("http://www.sap.com/Protocols/SAPData/GenericPlayer")
					+ ":display-order"));
		} catch (Exception e) {
			// ignore
		}
		return result;
	}

	/**
	 * Returns the Label for this Property
	 * @return
	 */
	public String getLabel() {
		return this.getAttribute(prefixMapping
				.get("http://www.sap.com/Protocols/SAPData")+":label");
	}

	/**
	 * Determine the order in which the attributes should appear in a list row.
	 * @return the order value for the attribute, 0 if not available.
	 */
	public int getListDisplayOrder() {
		int result = 0;
		try {
			// Reads the same display-order attribute as getDetailDisplayOrder, so both orders are
			// always equal.
			result = Integer.parseInt(this.getAttribute(prefixMapping
					.get("http://www.sap.com/Protocols/SAPData/GenericPlayer")
					+ ":display-order"));
		} catch (Exception e) {
			//ignore
		}
		return result;
	}

	/**
	 * Return the maxLength for the current Property
	 * @return
	 */
	public int getMaxLength() {
		// A missing or unparsable MaxLength yields 0, so 0 also stands for "no limit given".
		int result = 0;
		try {
			result = Integer.parseInt(this.getAttribute("MaxLength"));
		} catch (Exception e) {
			// ignore
		}
		return result;
	}

	/**
	 * The name of the Property
	 */
	public String getName() {
		return this.getAttribute("Name");
	}

	/**
	 * Return precision
	 * @return - if exists, return Precision otherwise null
	 */
	public String getPrecision() {
		return this.getAttribute("Precision");
	}
	
	/**
	 * Return scale
	 * @return - if exists, return Scale otherwise null
	 */
	public String getScale() {
		return this.getAttribute("Scale");
	}
	
	/**
	 * Return the value of attribute semantics (in the SAPData namespace).<br/>
	 * Returns <code>null</code> if semantics is not present.
	 */
	public String getSemantics() {
		return getAttribute(prefixMapping
			.get("http://www.sap.com/Protocols/SAPData")+":semantics");
	}

	/**
	 * Returns the Type for this Property
	 * @return
	 */
	public String getType() {
		return this.getAttribute("Type");
	}

	/**
	 * Return the value of the current Property
	 */
	public String getValue() {
		return super.getValue();
	}

	/**
	 * Gets FixedLength attribute; if undefined, returns the default value <code>false</code>
	 * @return
	 */
	public boolean hasFixedLength() {
		// Only a case-insensitive "true" gives true; a missing attribute or any other text gives
		// false.
		return Boolean.TRUE.toString().equalsIgnoreCase(getAttribute("FixedLength"));
	}

	/**
	 * Returns true, if this property is a complex type, false otherwise
	 * @return
	 */
	public boolean isComplex() {
		boolean retVal = false;
		
		// Throws NullPointerException when the Type attribute is absent.
		String type = getAttribute("Type").toUpperCase();
		// A type that is neither prefixed with "EDM." nor an EDMSIMPLETYPES constant name is
		// treated as complex.
		if (!type.startsWith("EDM.")) {
			try {
				EDMSIMPLETYPES.valueOf(type);
			} catch (IllegalArgumentException e) {
				// if error occurs, it mean that type is Complex Type
				retVal = true;
			}
		}
		
		return retVal;
	}

	/**
	 * Return the value of attribute creatable (in the SAPData namespace).<br/>
	 * Returns <code>true</code> if creatable is either not present (default) or it is true.
	 */
	public boolean isCreatable() {
		// These flags default to true: only a case-insensitive "false" turns them off, so missing
		// or other values count as true.
		return !Boolean.FALSE.toString().equalsIgnoreCase(
				getAttribute(prefixMapping
						.get("http://www.sap.com/Protocols/SAPData") +
						":creatable")
		);
	}

	/**
	 * Return the value of attribute deletable (in the SAPData namespace).<br/>
	 * Returns <code>true</code> if deletable is either not present (default) or it is true.
	 */
	public boolean isDeletable() {
		return !Boolean.FALSE.toString().equalsIgnoreCase(
				getAttribute(prefixMapping
						.get("http://www.sap.com/Protocols/SAPData") +
						":deletable")
		);
	}

	/**
	 * Return the value of attribute filterable (in the SAPData namespace).<br/>
	 * Returns <code>true</code> if filterable is either not present (default) or it is true.
	 */
	public boolean isFilterable() {
		return !Boolean.FALSE.toString().equalsIgnoreCase(
				getAttribute(prefixMapping
						.get("http://www.sap.com/Protocols/SAPData") +
						":filterable")
		);
	}

	/**
	 * Gets Nullable attribute; if undefined, returns the default value <code>true</code>
	 * @return
	 */
	public boolean isNullable() {
		return !Boolean.FALSE.toString().equalsIgnoreCase(getAttribute("Nullable"));
	}

	/**
	 * Return the value of attribute searchable (in the SAPData namespace).<br/>
	 * Returns <code>true</code> if searchable is either not present (default) or it is true.
	 */
	public boolean isSearchable() {
		return !Boolean.FALSE.toString().equalsIgnoreCase(
				getAttribute(prefixMapping
						.get("http://www.sap.com/Protocols/SAPData") +
						":searchable")
		);
	}

	/**
	 * Gets Unicode attribute; if undefined, returns the default value <code>false</code>
	 * @return
	 */
	public boolean isUnicode() {
		return Boolean.TRUE.toString().equalsIgnoreCase(getAttribute("Unicode"));
	}

	/**
	 * Return the value of attribute updatable (in the SAPData namespace).<br/>
	 * Returns <code>true</code> if updatable is either not present (default) or it is true.
	 */
	public boolean isUpdatable() {
		return !Boolean.FALSE.toString().equalsIgnoreCase(
				getAttribute(prefixMapping
						.get("http://www.sap.com/Protocols/SAPData") +
						":updatable")
		);
	}
	
	/**
	 * Sets a value for the top most Property element.
	 * @param value: the new value of the wanted Property.
	 */
	public void setValue(String value) {
		// Null values are ignored, so an existing value can't be cleared this way.
		if (value != null) {
			super.putValue(value);
		}
	}

	/**
	 * Adds a childProperty.
	 * @param childProperty 
	 */
	public void putChildPropertyData(ISDMODataProperty childProperty) {
		this.putDocument(childProperty);
	}
	
	public class DetailDisplayOrderComparator implements Comparator<ISDMODataProperty>{

		public int compare(ISDMODataProperty object1, ISDMODataProperty object2) {
			// Null elements sort after non-null ones. When both are null this returns -1, which is
			// inconsistent for a comparator.
			if(object2 == null){
				return -1;
			}
			if(object1 == null){
				return 1;
			}
			// Plain subtraction; it is safe while orders stay small, but extreme values could
			// overflow the int.
			return object1.getDetailDisplayOrder() - object2.getDetailDisplayOrder();
		}
		
	}
	
	public class ListDisplayOrderComparator implements Comparator<ISDMODataProperty>{

		public int compare(ISDMODataProperty object1, ISDMODataProperty object2) {
			if(object2 == null){
				return -1;
			}
			if(object1 == null){
				return 1;
			}
			return object1.getListDisplayOrder() - object2.getListDisplayOrder();
		}
		
	}
}
