/*
 * Complex type definition read from a ComplexType document: its Name attribute and its Property
 * children, each wrapped as an ODataProperty.
 */
package com.sap.mobile.lib.parser;

import java.util.ArrayList;
import java.util.List;

public class ODataComplexType extends ParserDocument implements
    IODataComplexType {

    private static final long serialVersionUID = 6120751455918878762L;

    public ODataComplexType() {
        super("ComplexType");
    }

    public ODataComplexType(ParserDocument document) {
        super(document);
    }

    protected ODataComplexType(int[] mapIds, String[] valueList) {
        super(mapIds, valueList);
    }

    @Override
    public String getName() {
        return getAttribute("Name");
    }

    /**
     * Builds a new list of fresh wrappers on every call, in the order getDocuments returns the
     * Property children.
     */
    @Override
    public List<IODataProperty> getProperties() {
        List<IParserDocument> documents = getDocuments("Property");
        List<IODataProperty> properties = new ArrayList<IODataProperty>();
        for (IParserDocument doc : documents) {
            properties.add(new ODataProperty((ParserDocument) doc));
        }
        return properties;
    }
}
