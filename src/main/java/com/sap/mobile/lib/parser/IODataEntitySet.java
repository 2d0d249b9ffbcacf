/*
 * Describes a parsed entity set by its name and its update, create, delete and search flags.
 */
package com.sap.mobile.lib.parser;

public interface IODataEntitySet extends IParserDocument {

    static final String ELEMENT_ENTITYSET = "EntitySet";
    static final String ATTRIBUTE_NAME = "Name";
    static final String ATTRIBUTE_UPDATABLE = "updatable";
    static final String ATTRIBUTE_CREATABLE = "creatable";
    static final String ATTRIBUTE_DELETABLE = "deletable";
    static final String ATTRIBUTE_SEARCHABLE = "searchable";

    String getName();

    boolean isUpdatable();

    boolean isCreatable();

    boolean isDeletable();

    boolean isSearchable();

    /**
     * This overload asks about searchability for one named property rather than for the whole set.
     */
    boolean isSearchable(String propertyName);

}
