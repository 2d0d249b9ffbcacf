package com.sap.mobile.lib.parser;

import java.util.List;
import java.util.Map;

/**
 * Parsed FunctionImport element: its parameters, return type and HTTP method.
 */
public interface IODataFunctionImport extends IParserDocument {

    static final String ELEMENT_FUNCTIONALIMPORT = "FunctionImport";
    static final String ELEMENT_PARAMETER = "Parameter";
    static final String ATTRIBUTE_NAME = "Name";
    static final String ATTRIBUTE_RETURNTYPE = "ReturnType";
    static final String ATTRIBUTE_HTTPMETHOD = "HttpMethod";
    static final String ATTRIBUTE_ENTITYSET = "EntitySet";
    static final String ATTRIBUTE_ACTION_FOR = "action-for";

    // returns the URL for the given set of parameters
    String getExecutionUrl(Map<String, String> parameters);

    // Returns the list of parameters for this functionimport
    List<IODataParameter> getParameters();

    List<String> getInputParameterNames();

    List<String> getOutputParameterNames();

    // Returns the return type of this functionimport
    String getReturnType();

    /**
     * The return type sorted into the kinds listed in RETURNTYPE_ENUM.
     */
    RETURNTYPE_ENUM getReturnTypeEnum();

    String getCollectionId();

    String getHTTPMethod();

    String getEntitySet();

    String getName();

    String getActionFor();

    /**
     * Kinds of return type of a function import.
     */
    enum RETURNTYPE_ENUM {

        RETURNTYPE_SIMPLE,
        RETURNTYPE_COMPLEX,
        RETURNTYPE_ENTRY,
        RETURNTYPE_FEED,
        RETURNTYPE_SIMPLE_COLLECTION,
        RETURNTYPE_COMPLEX_COLLECTION
    }
}
