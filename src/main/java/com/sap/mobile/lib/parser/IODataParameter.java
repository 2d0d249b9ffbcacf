package com.sap.mobile.lib.parser;

/**
 * Parser class for OData Parameters.
 *
 */
public interface IODataParameter extends IParserDocument {

    /**
     * Names used to read a Parameter element of a function import.
     */
    final static String ELEMENT_PARAMETER = "Parameter";
    final static String ATTRIBUTE_NAME = "Name";
    final static String ATTRIBUTE_TYPE = "Type";
    final static String ATTRIBUTE_MODE = "Mode";
    /**
     * Possible values of the Mode attribute, used to split input parameters from output
     * parameters.
     */
    final static String VALUE_MODE_IN = "In";
    final static String VALUE_MODE_OUT = "Out";

    /**
     * Return the name of the parameter
     *
     * @return name
     */
    public String getName();

    /**
     * Return mode the parameter
     *
     * @return mode
     */
    public String getMode();

    /**
     * Return the type of the parameter
     *
     * @return type
     */
    public String getType();
}
