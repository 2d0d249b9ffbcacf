package com.sap.mobile.lib.sdmparser;

import java.util.ArrayList;
import java.util.List;

/**
 * A complex type of a schema, whose Property children describe its structured value.
 */
public class SDMODataComplexType extends SDMParserDocument implements ISDMODataComplexType {

	private static final long serialVersionUID = 6120751455918878762L;

	/**
	 * Instantiates empty document with root element "ComplexType".
	 */
	public SDMODataComplexType() {
		super("ComplexType");
	}

	/**
	 * Instantiates document from source document. Sets root element to <code>document</code> root element.
	 * 
	 * @param document
	 *            document to set as root
	 */
	public SDMODataComplexType(SDMParserDocument document) {
		super(document);
	}

	protected SDMODataComplexType(int[] lineIndex, String[] lines) {
		super(lineIndex, lines);
	}

	public String getName() {
		return getAttribute("Name");
	}

	public List<ISDMODataProperty> getProperties() {
		List<ISDMParserDocument> docs = getDocuments("Property");
		List<ISDMODataProperty> properties = new ArrayList<>();
		for (ISDMParserDocument doc : docs) {
			properties.add(new SDMODataProperty((SDMParserDocument) doc));
		}
		return properties;
	}
}
