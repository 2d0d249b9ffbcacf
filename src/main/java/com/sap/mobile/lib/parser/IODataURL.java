package com.sap.mobile.lib.parser;

import java.util.List;
import java.util.Map;

/**
 * Parser class for OData URL elements.
 * <p>
 * This class does currently not support the full URL template feature.
 *
 */
public interface IODataURL extends IParserDocument {

    /**
     * URL related element and attribute names.
     */
    final static String ELEMENT_URL = "Url";
    /**
     * Attributes of a Url element; the template holds placeholders that are filled in by
     * getUrlFromTemplate.
     */
    final static String ATTRIBUTE_TYPE = "type";
    final static String ATTRIBUTE_TEMPLATE = "template";

    /**
     * Get the type of the Url element
     * @return type of the Url element
     */
    public String getType();

    /**
     * Get the URL attribute
     * @return URL attribute
     */
    public String getUrl();

    /**
     * Get the template attribute
     * @return template attribute
     */
    public String getTemplate();


    /**
     * Get template parameters
     * @return template parameters
     */
    public List<String> getTemplateParameters();

    /**
     * Build the URL by putting the given values into the template's placeholders.
     */
    public String getUrlFromTemplate(Map<String, String> templateParameters);

    /**
     * The template parameters, split into optional ones and mandatory ones. Values for the
     * mandatory parameters must be given to getUrlFromTemplate.
     */
    public List<String> getOptionalTemplateParameters();

    public List<String> getMandatoryTemplateParameters();

}
