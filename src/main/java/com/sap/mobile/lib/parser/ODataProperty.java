/*
 * Gives a parsed Property element a typed OData property view. Plain attributes such as Type and
 * MaxLength are read by name, while namespaced ones take their prefix from prefixMapping by
 * namespace URI, so any prefix bound to that URI works. Nested Property documents are found
 * through the inherited document search, and each one is wrapped in a new ODataProperty. Numeric
 * getters fall back to 0, and two inner comparators sort properties by display order.
 */
package com.sap.mobile.lib.parser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ODataProperty extends ParserDocument implements IODataProperty {

	private static final long serialVersionUID = 2788236361666405931L;
	private static final String ATTRIBUTE_DISPLAY_ORDER = "display-order";

	/**
	 * Non-static inner class, so it is created through an existing property, as in property.new
	 * DetailDisplayOrderComparator(). It sorts ascending: orders 3 and 5 give 3 - 5 = -2, so 3
	 * comes first.
	 */
	public class DetailDisplayOrderComparator implements Comparator<IODataProperty> {
		@Override
		public int compare(IODataProperty property1, IODataProperty property2) {
			// A null first argument against a non-null second returns 1, and a null second returns
			// -1, which moves nulls toward the end.
			if (property2 != null) {
				if (property1 != null) {
					return property1.getDetailDisplayOrder() - property2.getDetailDisplayOrder();
				}
				else {
					return 1;
				}
			}
			else {
				return -1;
			}
		}
	}

	/**
	 * Uses the same null handling as the detail comparator, applied to list display order values.
	 */
	public class ListDisplayOrderComparator implements Comparator<IODataProperty> {
		@Override
		public int compare(IODataProperty property1, IODataProperty property2) {
			if (property2 != null) {
				if (property1 != null) {
					return property1.getListDisplayOrder() - property2.getListDisplayOrder();
				}
				else {
					return 1;
				}
			}
			else {
				return -1;
			}
		}
	}

	public ODataProperty() {
		super("Property");
	}

	public ODataProperty(ParserDocument document) {
		super(document);
	}

	protected ODataProperty(int[] properties, String[] values) {
		super(properties, values);
	}

	/**
	 * Returns a fresh list holding a new ODataProperty wrapper for each document that getDocuments
	 * finds under the name Property.
	 */
	public List<IODataProperty> getChildPropertiesData() {
		List<IParserDocument> list = super.getDocuments("Property");
        List<IODataProperty> listODataProperty = new ArrayList<IODataProperty>();
        for (IParserDocument parserDocument : list) {
            ODataProperty test = new ODataProperty((ParserDocument)parserDocument);
            listODataProperty.add(test);
        }
        
        return listODataProperty;
	}

	public List<IODataProperty> getChildPropertiesDataWithAttribute(String attributeName, String attributeValue) {
		// Passes caseSensitive as false.
		return getChildPropertiesDataWithAttribute(attributeName, attributeValue, false);
	}

	public List<IODataProperty> getChildPropertiesDataWithAttribute(String attributeName, String attributeValue, boolean caseSensitive) {
		if (attributeName == null) throw new IllegalArgumentException("Argument 'attributeName' must not be null.");
		if (attributeValue == null) throw new IllegalArgumentException("Argument 'attributeValue' must not be null.");
		List<IODataProperty> result = new ArrayList<IODataProperty>();
		// The search is limited to documents named Property, and each match is wrapped in the
		// typed view.
		List<IParserDocument> childrenDocuments = getDocumentsWithAttribute(attributeName, attributeValue, caseSensitive, new String[] { "Property" });
		for (IParserDocument childDocument : childrenDocuments) {
			result.add(new ODataProperty((ParserDocument)childDocument));
		}
		return result;
	}

	public IODataProperty getChildPropertyData(String propertyName) {
		if (propertyName == null) throw new IllegalArgumentException("Argument 'propertyName' must not be null.");
		// Matches on the Name attribute and keeps only the first hit, so later duplicates are
		// ignored and no match gives null.
		List<IParserDocument> candidates = getDocumentsWithAttribute("Name", propertyName, new String[] { "Property" });
		return (candidates == null || candidates.isEmpty() ? null : new ODataProperty((ParserDocument)candidates.get(0)));
	}

	public String getCollation() {
		return getAttribute("Collation");
	}

	public String getDefaultValue() {
		return getAttribute("DefaultValue");
	}

	public int getDetailDisplayOrder() {
		int detailDisplayOrder = 0;
		try {
			// The qualified name is the prefix mapped to the GenericPlayer URI plus
			// :display-order, so a prefix gp reads gp:display-order. A missing or non-numeric
			// value throws inside parseInt, and the catch turns that into 0.
			detailDisplayOrder = Integer.parseInt(getAttribute((String)prefixMapping.get("http://www.sap.com/Protocols/SAPData/GenericPlayer") + ":" + ATTRIBUTE_DISPLAY_ORDER));
		}
		catch (Exception e) {
		}
		return detailDisplayOrder;
	}

	public String getLabel() {
		return getAttribute((String)prefixMapping.get("http://www.sap.com/Protocols/SAPData") + ":label");
	}

	public int getListDisplayOrder() {
		int detailDisplayOrder = 0;
		try {
			detailDisplayOrder = Integer.parseInt(getAttribute((String)prefixMapping.get("http://www.sap.com/Protocols/SAPData/GenericPlayer") + ":" + ATTRIBUTE_DISPLAY_ORDER));
		}
		catch (Exception e) {
		}
		return detailDisplayOrder;
	}

	public int getMaxLength() {
		int maxLength = 0;
		try {
			// Any parse failure, such as an absent or non-numeric MaxLength, leaves the result at
			// 0.
			maxLength = Integer.parseInt(getAttribute("MaxLength"));
		}
		catch (Exception e) {
		}
		return maxLength;
	}

	public String getName() {
		return getAttribute("Name");
	}

	public String getPrecision() {
		return getAttribute("Precision");
	}

	public String getScale() {
		return getAttribute("Scale");
	}

	public String getSemantics() {
		return getAttribute((String)prefixMapping.get("http://www.sap.com/Protocols/SAPData") + ":semantics");
	}

	public String getType() {
		return getAttribute("Type");
	}

	public String getValue() {
		return super.getValue();
	}

	public boolean hasFixedLength() {
		// Returns true only for a case-insensitive "true". An absent value gives false, because
		// equalsIgnoreCase(null) is false.
		return Boolean.TRUE.toString().equalsIgnoreCase(getAttribute("FixedLength"));
	}

	public boolean isComplex() {
		// The type counts as simple when its upper-cased form starts with EDM. or names an
		// EDMSIMPLETYPES constant. For example, Edm.String becomes EDM.STRING and is simple, while
		// MyNs.Address becomes MYNS.ADDRESS, valueOf throws, and it is complex.
		String type = getAttribute("Type").toUpperCase();

		boolean ok = type.startsWith("EDM.");

		if (!ok) {
			try {
				IParserDocument.EDMSIMPLETYPES.valueOf(type);
				ok = true;
			}
			catch (IllegalArgumentException e) {
			}
		}

		return !ok;
	}

	public boolean isCreatable() {
		// Only an explicit case-insensitive "false" yields false, so an absent attribute means
		// creatable. The deletable, filterable, Nullable, searchable and updatable checks below
		// follow the same rule.
		return !Boolean.FALSE.toString().equalsIgnoreCase(getAttribute((String)prefixMapping.get("http://www.sap.com/Protocols/SAPData") + ":creatable"));
	}

	public boolean isDeletable() {
		return !Boolean.FALSE.toString().equalsIgnoreCase(getAttribute((String)prefixMapping.get("http://www.sap.com/Protocols/SAPData") + ":deletable"));
	}

	public boolean isFilterable() {
		return !Boolean.FALSE.toString().equalsIgnoreCase(getAttribute((String)prefixMapping.get("http://www.sap.com/Protocols/SAPData") + ":filterable"));
	}

	public boolean isNullable() {
		return !Boolean.FALSE.toString().equalsIgnoreCase(getAttribute("Nullable"));
	}

	public boolean isSearchable() {
		return !Boolean.FALSE.toString().equalsIgnoreCase(getAttribute((String)prefixMapping.get("http://www.sap.com/Protocols/SAPData") + ":searchable"));
	}

	public boolean isUnicode() {
		return Boolean.TRUE.toString().equalsIgnoreCase(getAttribute("Unicode"));
	}

	public boolean isUpdatable() {
		return !Boolean.FALSE.toString().equalsIgnoreCase(getAttribute((String)prefixMapping.get("http://www.sap.com/Protocols/SAPData") + ":updatable"));
	}

	public void putChildPropertyData(IODataProperty property) {
		putDocument(property);
	}

	public void setValue(String value) {
		// A null value is ignored, so any stored value stays.
		if (value != null) super.putValue(value);
	}

}
