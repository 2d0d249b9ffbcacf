/*
 * Describes a parsed icon by its URL and integer height and width, naming their attributes.
 */
package com.sap.mobile.lib.parser;

public interface IODataIcon extends IParserDocument {

    static final String ATTRIBUTE_HEIGHT = "height";
    static final String ATTRIBUTE_WIDTH = "width";
    static final String ELEMENT_ICON = "icon";

    String getUrl();

    int getHeight();

    int getWidth();
}
