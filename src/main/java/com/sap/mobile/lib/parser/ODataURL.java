package com.sap.mobile.lib.parser;

import com.sap.mobile.lib.persistence.PersistenceException;
import com.sap.mobile.lib.supportability.BoundedBufferedReader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ODataURL extends ParserDocument implements IODataURL {

    private static final long serialVersionUID = -2546156721880780858L;
    protected String baseUrl;

    public ODataURL() {
	super("Url");
    }

    public ODataURL(ParserDocument parserDocument) {
	super(parserDocument);
    }

    protected ODataURL(int[] prefixIndices, String[] values) {
	super(prefixIndices, values);
    }

    @Override
    public List<String> getMandatoryTemplateParameters() {
	return getMandatoryTemplateParameters(getTemplate());
    }

    /**
     * 
     * @param template
     *		The template to analyze; May be <code>null</code>.
     * @return All mandatory template parameters of the given template as a list; May be empty.
     */
    protected List<String> getMandatoryTemplateParameters(
	    String template) {
	List<String> mandatoryTemplateParameters = new ArrayList<String>();
	if (template != null) {
	    // Names must be word characters only. Matches are returned with their braces, for example
	    // "{id}", not "id".
	    Pattern templateParametersPattern = Pattern
		    .compile("\\{\\w+\\}");
	    Matcher m = templateParametersPattern.matcher(template);
	    String parameter;

	    for (boolean found = m.find(); found; found = m.find()) {
		parameter = m.group();
		mandatoryTemplateParameters.add(parameter);
	    }
	}
	return mandatoryTemplateParameters;
    }

    @Override
    public List<String> getOptionalTemplateParameters() {
	return getOptionalTemplateParameters(getTemplate());
    }

    /**
     * 
     * @param template
     *		The template to analyze; May be <code>null</code>.
     * @return All optional template parameters of the given template as a list; May be empty.
     */
    protected List<String> getOptionalTemplateParameters(
	    String template) {
	List<String> optionalTemplateParameters = new ArrayList<String>();
	if (template != null) {
	    Pattern templateParametersPattern = Pattern
		    .compile("\\{\\w+\\?\\}");
	    Matcher m = templateParametersPattern.matcher(template);
	    String parameter;
	    for (boolean found = m.find(); found; found = m.find()) {
		parameter = m.group();
		optionalTemplateParameters.add(parameter);
	    }
	}
	return optionalTemplateParameters;
    }

    @Override
    public String getTemplate() {
	return getAttribute("template");
    }

    @Override
    public List<String> getTemplateParameters() {
	String templateString = getTemplate();

	// Parse the parameter names.
	// Use regular expressions to parse template parameter names.

	List<String> templateParameters = new ArrayList<String>();
	if (templateString != null) {
	    Pattern templateParametersPattern = Pattern
		    .compile("\\{\\w+\\??\\}");
	    Matcher m = templateParametersPattern.matcher(templateString);
	    char[] rawChars;
	    String parameter;
	    int length;
	    for (boolean found = m.find(); found; found = m.find()) {
		parameter = m.group();
		rawChars = parameter.toCharArray();
		length = rawChars.length;

		// The match is "{name}" or "{name?}", and the second-to-last character tells them apart.
		// For example, "{id?}" has length 5, and 5 - 3 = 2 gives "id". "{id}" has length 4, and 4
		// - 2 = 2 also gives "id".
		if (rawChars[length - 2] == '?') {
		    // Optional parameter.
		    length -= 3; // "{" and "?}".
		} else {
		    // Mandatory parameter.
		    length -= 2; // "{" and "}".
		}
		parameter = new String(rawChars, 1, length);
		templateParameters.add(parameter);
	    }
	}
	return templateParameters;
    }

    @Override
    public String getType() {
	return getAttribute("type");
    }

    @Override
    public String getUrl() {
	String url = getValue();
	// The element value is resolved against the base URL set by the owning document.
	return resolveUrl(baseUrl, url);
    }

    @Override
    public String getUrlFromTemplate(
	    Map<String, String> parameter) {
	String urlFromTemplate = getTemplate();

	// With no template the result is null, and the parameter map is not checked.
	if (urlFromTemplate != null) {
	    if (parameter == null) {
		throw new IllegalArgumentException(
			"Argument 'parameter' must not be null");
	    }
	    // Replace template parameters with their value.
	    String parameterName;
	    String parameterValue;
	    for (Map.Entry<String, String> entry : parameter
		    .entrySet()) {
		parameterValue = entry.getValue();
		if (parameterValue != null) {
		    // The one-argument encode uses the platform default charset and form encoding, so a
		    // space becomes "+".
		    parameterValue = URLEncoder.encode(parameterValue);
		    parameterName = entry.getKey();
		    // Replace both the mandatory and the optional form of the parameter.
		    urlFromTemplate = urlFromTemplate.replace(
			    "{" + parameterName + "}", parameterValue).
			    replace("{" + parameterName + "?}",
				    parameterValue);
		}
	    }

	    // Rescans after substitution. Any "{name}" still present means its key was absent or
	    // mapped to null.
	    List<String> mandatoryTemplateParameters = getMandatoryTemplateParameters(urlFromTemplate);
	    if (mandatoryTemplateParameters.isEmpty() == false) {
		// There are mandatory template parameters left that
		// haven't been replaced; Can't use this template.
		throw new IllegalArgumentException(
			"Mandatory parameters missing; Check mandatory parameters before using this method.");
	    }

	    // All remaining template parameters are optional; Simply
	    // remove them.
	    List<String> optionalParameters = getOptionalTemplateParameters(urlFromTemplate);

	    // Leftover optional placeholders are dropped. For example, "/a?x={x?}" becomes "/a?x=".
	    for (String parameterString : optionalParameters) {
		// The matched parameter already includes its braces and "?".
		urlFromTemplate = urlFromTemplate.replace(
			parameterString, "");
	    }
	}
	return urlFromTemplate;
    }

    @Override
    public void read(BufferedReader r)
	    throws PersistenceException {
	super.read(r);
	BufferedReader reader = new BoundedBufferedReader(r);
	try {
	    this.baseUrl = reader.readLine();
	} catch (IOException e) {
	    throw new PersistenceException(e);
	}
    }

    protected void setBaseUrl(String baseUrl) {
	this.baseUrl = baseUrl;
    }

    @Override
    public void write(BufferedWriter w) throws PersistenceException {
	super.write(w);
	try {
	    // baseUrl is written after the superclass data as one line, which read restores with
	    // readLine in the same position.
	    w.write(this.baseUrl != null ? this.baseUrl : "");
	    w.newLine();
	} catch (IOException e) {
	    throw new PersistenceException(e);
	}
    }
}
