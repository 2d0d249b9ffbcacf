/*
 * Entity set definition from an EntitySet document, exposing its Name and the sap: capability
 * flags. Each flag counts as true unless its attribute equals "false" in any letter case.
 */
package com.sap.mobile.lib.parser;

public class ODataEntitySet extends ParserDocument implements IODataEntitySet {

    private static final long serialVersionUID = 8650200159751271381L;

    public ODataEntitySet() {
        super("EntitySet");
    }

    public ODataEntitySet(ParserDocument document) {
        super(document);
    }

    protected ODataEntitySet(int[] mapIds, String[] valueList) {
        super(mapIds, valueList);
    }

    @Override
    public String getName() {
        return getAttribute("Name");
    }

    @Override
    public boolean isCreatable() {
        return (!Boolean.FALSE.toString().equalsIgnoreCase(
            getAttribute(prefixMapping.get("http://www.sap.com/Protocols/SAPData")
                + ":creatable")));
    }

    @Override
    public boolean isDeletable() {
        return (!Boolean.FALSE.toString().equalsIgnoreCase(
            getAttribute(prefixMapping.get("http://www.sap.com/Protocols/SAPData")
                + ":deletable")));
    }

    @Override
    public boolean isSearchable() {
        return (!Boolean.FALSE.toString().equalsIgnoreCase(
            getAttribute(prefixMapping.get("http://www.sap.com/Protocols/SAPData")
                + ":searchable")));
    }

    /**
     * key is the full attribute name and is used as given, with no prefix added; as with the other
     * flags, an absent attribute or any value other than "false" gives true. Passing the prefixed
     * ":searchable" name gives the same result as isSearchable().
     */
    @Override
    public boolean isSearchable(String key) {
        if (key == null) {
            throw new IllegalArgumentException(
                "Argument 'searchAttributeName' must not be null.");
        }
        return (!Boolean.FALSE.toString().equalsIgnoreCase(getAttribute(key)));
    }

    @Override
    public boolean isUpdatable() {
        return (!Boolean.FALSE.toString().equalsIgnoreCase(
            getAttribute(prefixMapping.get("http://www.sap.com/Protocols/SAPData")
                + ":updatable")));
    }
}
