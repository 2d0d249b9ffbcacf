package com.sap.mobile.lib.parser;

import java.util.List;

/**
 * Parser class for OData Propertys.
 *
 */
public interface IODataProperty extends IParserDocument {

    /**
     * Attribute names read from a Property element. The names in lower case and with hyphens are
     * annotations on the property, not core schema attributes.
     */
    final static String ELEMENT_PROPERTY = "Property";
    final static String ATTRIBUTE_NAME = "Name";
    final static String ATTRIBUTE_TYPE = "Type";
    final static String ATTRIBUTE_NULLABLE = "Nullable";
    final static String ATTRIBUTE_MAXLENGTH = "MaxLength";
    final static String ATTRIBUTE_PRECISION = "Precision";
    final static String ATTRIBUTE_SCALE = "Scale";
    final static String ATTRIBUTE_SEMANTICS = "semantics";
    final static String ATTRIBUTE_DEFAULTVALUE = "DefaultValue";
    /**
     * Flags in this group decide how the property may be searched, edited and shown.
     */
    final static String ATTRIBUTE_LABEL = "label";
    final static String ATTRIBUTE_SEARCHABLE = "searchable";
    final static String ATTRIBUTE_USEINSEARCH = "use-in-search";
    final static String ATTRIBUTE_CREATABLE = "creatable";
    final static String ATTRIBUTE_UPDATABLE = "updatable";
    final static String ATTRIBUTE_DELETABLE = "deletable";
    final static String ATTRIBUTE_FILTERABLE = "filterable";
    final static String ATTRIBUTE_VISIBLEINLIST = "visible-in-list";
    final static String ATTRIBUTE_VISIBLEINDETAIL = "visible-in-detail";
    /**
     * The list and detail display orders share one attribute name, so both read the same value
     * unless the namespace tells them apart.
     */
    final static String ATTRIBUTE_LIST_DISPLAYORDER = "display-order";
    final static String ATTRIBUTE_DETAIL_DISPLAYORDER = "display-order";
    /**
     * Facets that apply only to some EDM types; for other types they are usually absent.
     */
    final static String ATTRIBUTE_COLLATION = "Collation";
    final static String ATTRIBUTE_FIXEDLENGTH = "FixedLength";
    final static String ATTRIBUTE_UNICODE = "Unicode";

    /**
     * Return the value of the property
     *
     * @return value or null if it cannot be found
     */
    public String getValue();

    /**
     * Position of the property in a list view, taken from the display-order attribute.
     */
    public int getListDisplayOrder();

    /**
     * Position of the property in a detail view; it reads the same attribute name as the list
     * order.
     */
    public int getDetailDisplayOrder();

    /**
     * Set the value of the property
     *
     * @param theValue new value
     */
    public void setValue(String theValue);

    /**
     * Return the name of the property
     *
     * @return name
     */
    public String getName();

    /**
     * Return the type of the property
     *
     * @return type
     */
    public String getType();

    /**
     * Return the nullable flag of the property
     *
     * @return nullable (true, false)
     */
    public boolean isNullable();

    /**
     * @return maximum length
     */
    
    public int getMaxLength();

    /**
     * Return the precision of the property
     *
     * @return precision
     */
    public String getPrecision();

    /**
     * Return the scale of the property
     *
     * @return scale
     */
    public String getScale();

    /**
     * Return the semantics of the property
     *
     * @return semantics
     */
    public String getSemantics();

    /**
     * Return the default value of a property
     *
     * @return return the default value of a property or null, if none can be
     * found
     */
    public String getDefaultValue();

    /**
     * Return the label of a property
     *
     * @return return the label of the property or null, if none can be found
     */
    public String getLabel();

    /**
     * Return true if the property is searchable. If no attribute is not
     * contained, false is returned as default.
     *
     * @return searchable attribute or false
     */
    public boolean isSearchable();

    /**
     * Return true if the property is creatable. If the attribute is not
     * contained, true is returned as default.
     *
     * @return creatable attribute or true
     */
    public boolean isCreatable();

    /**
     * Return true if the property is updatable. If the attribute is not
     * contained, true is returned as default.
     *
     * @return updatable attribute or true
     */
    public boolean isUpdatable();

    /**
     * Return true if the property is deletable. If the attribute is not
     * contained, true is returned as default.
     *
     * @return deletable attribute or true
     */
    public boolean isDeletable();

    /**
     * Return true if the property is filterable. If the attribute is not
     * contained, true is returned as default.
     *
     * @return filterable attribute or true
     */
    public boolean isFilterable();

    /**
     * Return true if the property is complex.
     *
     * @return return true if the property is complex
     */
    public boolean isComplex();

    /**
     * Put a child property into this property
     *
     * @param theChild child after updating
     */
    public void putChildPropertyData(IODataProperty theChild);

    /**
     * Return collation
     * <p>
     * only applicable for edm.string types
     *
     * @return collation
     */
    public String getCollation();

    /**
     * has fixed length
     * <p>
     * only applicable for binary and string types, indicates that the entry
     * type is fixed or variable length
     *
     * @return true of false
     */
    
    public boolean hasFixedLength();

    /**
     * Return unicode
     * <p>
     * indicates if a string type can contain unicode characters
     *
     * @return true or false
     */
    public boolean isUnicode();

    /**
     * Return list of all child propertys
     *
     * @return return list of all of the child propertys
     */
    public List<IODataProperty> getChildPropertiesData();

    /**
     * Return list of all child propertys with attributes
     *
     * @param theName name of attribute
     * @param theValue value of attribute
     * @return return list of all of the child propertys with attributes
     */
    public List<IODataProperty> getChildPropertiesDataWithAttribute(String theName, String theValue);

    /**
     * Return list of all child propertys with attributes
     *
     * @param theName name of attribute
     * @param theValue value of attribute
     * @param deep if it should search in deep or only in direct children
     * @return return list of all of the child propertys with attributes
     */
    public List<IODataProperty> getChildPropertiesDataWithAttribute(String theName, String theValue, boolean deep);

    /**
     * Return child value for a property
     *
     * @param theName name of child
     * @return return the child value for property with name theName
     */
    public IODataProperty getChildPropertyData(String theName);
}
