package com.sap.mobile.lib.parser;

/**
 * Parsed error body holding a code, a message and a language.
 */
public interface IODataError extends IParserDocument {

    static final String ELEMENT_ERROR = "error";
    static final String ELEMENT_ERRORCODE = "code";
    static final String ELEMENT_MESSAGE = "message";
    /**
     * The language comes from the xml:lang attribute, not from a child element.
     */
    static final String ATTRIBUTE_LANGUAGE = "xml:lang";

    // gets the <code> from the error body
    String getErrorCode();

    // gets the <message> from the error body
    String getMessage();

    // gets the xml language from the error body
    String getLang();
}
