package com.sap.mobile.lib.sdmparser;

import java.util.List;
import java.util.Map;

/**
 * Parsed URL element of an OpenSearch description, possibly a template with parameters.
 */
@Deprecated
public interface ISDMODataURL extends ISDMParserDocument {

	String getType();

	String getUrl();

	String getTemplate();

	List<String> getTemplateParameters();

	/**
	 * The template with its parameters replaced by the given values.
	 */
	String getUrlFromTemplate(Map<String, String> parameters);

	/**
	 * In an OpenSearch template an optional parameter ends with "?", for example {startIndex?}.
	 */
	List<String> getOptionalTemplateParameters();

	List<String> getMandatoryTemplateParameters();
}
