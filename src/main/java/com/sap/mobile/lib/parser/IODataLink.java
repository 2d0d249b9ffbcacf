package com.sap.mobile.lib.parser;

import java.util.List;
import java.util.Map;

/**
 * Parser class for OData Links.
 *
 */
public interface IODataLink extends IParserDocument {

    /**
     * Element and attribute names the link is read by; they are matched as written, so changing a
     * value changes which XML nodes are found.
     */
    final static String ELEMENT_LINK = "link";
    final static String ELEMENT_INLINE = "inline";
    final static String ATTRIBUTE_REL = "rel";
    final static String ATTRIBUTE_HREF = "href";
    final static String ATTRIBUTE_TITLE = "title";
    final static String ATTRIBUTE_SEMANTICS = "semantics";
    /**
     * Values of the rel attribute that mark a link pointing to the entry itself or to its editable
     * location.
     */
    final static String ATTRIBUTE_REL_VALUE_SELF = "self";
    final static String ATTRIBUTE_REL_VALUE_EDIT = "edit";
    /**
     * Parameter element name
     */
    final static String ELEMENT_PARAMETERSET = "ParameterSet";
    /**
     * Name of one parameter element, nested under ELEMENT_PARAMETERSET.
     */
    final static String ELEMENT_PARAMETER = "Parameter";

    /**
     * Related value prefix
     */
    final static String ATTRIBUTE_VALUEPART_RELATED = "/related/";
    /**
     * Suffix of a rel value that marks a subscription link; it is compared against the end of the
     * value, not the whole value.
     */
    final static String ATTRIBUTE_VALUESUFFIX_SUBSCRIPTION = "rel#subscribe";
    /**
     * Fragment of a rel value that marks a delta link.
     */
    final static String ATTRIBUTE_VALUEPART_DELTA = "delta";

    /**
     * Return the rel attribute of the link
     *
     * @return rel attribute
     */
    public String getRel();

    /**
     * Return the target collection id
     *
     * @return id of the target collection
     */
    public String getTargetCollectionId();

    /**
     * Return the href of the link
     *
     * @return href part of the link element or null if it cannot be found
     */
    public String getHref();

    /**
     * Get the OData schema object
     *
     * @return IODataSchema
     */
    public IODataSchema getSchema();

    /**
     * Set the OData schema object
     */
    public void setSchema(IODataSchema schema);

    /**
     * Return the url of the link definition. Basically the url requires to be
     * converted with the configured application context url.
     *
     * @return application relative url
     */
    public String getUrl();

    /**
     * Return url with input parameters applied
     *
     * @param inputParameters input parameters
     * @return application relative url
     */
    public String getUrlWithParameters(Map<String, String> inputParameters);

    /**
     * Get parameter list
     *
     * @return List
     */
    public List<String> getInputParameterNames();

    /**
     * Get parameter list
     *
     * @return List
     */
    public List<String> getOutputParameterNames();

    /**
     * Get parameter list
     *
     * @return List
     */
    public List<IODataParameter> getParameters();

    /**
     * Set the target collection id
     */
    public void setTargetCollectionId(String targetCollectionId);

    /**
     * Return the title of the link
     *
     * @return title part of the link element or null if it cannot be found
     */
    public String getTitle();

    /**
     * Return the semantics of the link
     *
     * @return return the semantics of a property or null, if none can be found
     */
    public String getSemantics();

    /**
     * Return the entries embedded in the link's inline element, when the server expanded the link
     * in the same response.
     */
    public List<IODataEntry> getInlineEntries();

}
