/*
 * Models a subscription as an OData entry whose delivery address, collection, filter and select
 * values are stored as named entry properties through getPropertyValue and putPropertyValue. Every
 * setter refuses null, and the full constructor sets only the arguments that are non-null, so any
 * of them can be left out at construction. Title and author name are applied through the inherited
 * entry setters.
 */
package com.sap.mobile.lib.parser;

public class ODataSubscriptionEntry extends ODataEntry implements IODataSubscriptionEntry {

    public ODataSubscriptionEntry() {
        super();
    }

    public ODataSubscriptionEntry(ParserDocument parserDocument) {
        super(parserDocument);
    }

    /**
     * Leaves filter, select, title and author unset by passing null for each of them.
     */
    public ODataSubscriptionEntry(String deliveryAddress, String collection) {
        this(deliveryAddress, collection, null, null, null, null);
    }

    /**
     * Null checks come before each setter because those setters throw IllegalArgumentException on
     * null; a null argument simply leaves that property absent.
     */
    public ODataSubscriptionEntry(String deliveryAddress, String collection, 
	    String filterString, String selectString, 
	    String title, String authorName) {
	
	if (deliveryAddress != null) {
	    setDeliveryAddress(deliveryAddress);
	}
		
	if (collection != null) {
	    setCollection(collection);
	}
	
	if (filterString != null) {
	    setFilter(filterString);
	}
	
	if (selectString != null) {
	    setSelect(selectString);
	}
	
	if (title != null) {
	    setTitle(title);
	}
	
	if (authorName != null) {
	    setAuthorName(authorName);
	}
    }

    protected ODataSubscriptionEntry(int[] prefixIndices, String[] values) {
        super(prefixIndices, values);
    }

    /**
     * Returns whatever is stored under the "collection" property, which is absent until a
     * constructor or setCollection stores it.
     */
    @Override
    public String getCollection() {
        return getPropertyValue("collection");
    }

    @Override
    public String getDeliveryAddress() {
        return getPropertyValue("deliveryAddress");
    }

    @Override
    public String getFilter() {
        return getPropertyValue("filter");    }

    @Override
    public String getSelect() {
        return getPropertyValue("select");    }

    /**
     * Stores the value under the "collection" property; null is rejected instead of clearing the
     * property.
     */
    @Override
    public void setCollection(String collection) {
        if (collection == null) {
            throw new IllegalArgumentException(
        	    "Argument 'collection' must not be null");
        }
        putPropertyValue("collection", collection);
    }

    @Override
    public void setDeliveryAddress(String deliveryAddress) {
        if (deliveryAddress == null) {
            throw new IllegalArgumentException(
        	"Argument 'deliveryAddress' must not be null");
        }
        putPropertyValue("deliveryAddress", deliveryAddress);
    }

    @Override
    public void setFilter(String filterString) {
        if (filterString == null) {
            throw new IllegalArgumentException(
        	"Argument 'filterString' must not be null");
        }
        putPropertyValue("filter", filterString);
    }

    @Override
    public void setSelect(String selectString) {
        if (selectString == null) {
            throw new IllegalArgumentException(
        	"Argument 'selectString' must not be null");
        }
        putPropertyValue("select", selectString);
    }

}
