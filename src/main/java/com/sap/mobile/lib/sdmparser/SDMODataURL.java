/*
 * Represents a link element whose text is a URL, optionally with a template attribute holding
 * placeholders in braces. Placeholders are found by regular expressions: {name} is mandatory and
 * {name?} is optional. getUrl resolves the element text against baseUrl, which a parent sets
 * through setBaseUrl and which read and write persist as one line after the base document's data.
 */
package com.sap.mobile.lib.sdmparser;

import com.sap.mobile.lib.sdmpersistence.SDMPersistenceException;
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

@Deprecated
public class SDMODataURL extends SDMParserDocument implements ISDMODataURL {

	private static final long serialVersionUID = -2546156721880780858L;
	/**
	 * Null means unset. It is written as an empty line, so after a round trip read returns an
	 * empty string rather than null.
	 */
	protected String baseUrl;

	protected SDMODataURL(final int[] fonKeys, final String[] fonValues) {
		super(fonKeys, fonValues);
	}

	public SDMODataURL(final SDMParserDocument sdmDocument) {
		super(sdmDocument);
	}

	public SDMODataURL() {
		super("Url");
	}

	@Override
	public List<String> getMandatoryTemplateParameters() {
		return this.getMandatoryTemplateParameters(this.getTemplate());
	}

	/**
	 * Returns matches with their braces. For example, "a/{id}/{lang?}" gives ["{id}"]; the
	 * optional form does not match because the pattern allows no question mark.
	 */
	protected List<String> getMandatoryTemplateParameters(final String urlTemplate) {
		final List<String> parameters = new ArrayList<String>(1);
		if (urlTemplate != null) {
			final Pattern templateParameterPattern = Pattern.compile("\\{\\w+\\}");
			final Matcher templateParameterMatcher = templateParameterPattern.matcher(urlTemplate);
			boolean find = templateParameterMatcher.find();
			while (find) {
				parameters.add(templateParameterMatcher.group());
				find = templateParameterMatcher.find();
			}
		}
		return parameters;
	}

	@Override
	public List<String> getOptionalTemplateParameters() {
		return this.getOptionalTemplateParameters(this.getTemplate());
	}

	/**
	 * Also keeps braces and the marker: "a/{id}/{lang?}" gives ["{lang?}"].
	 */
	protected List<String> getOptionalTemplateParameters(final String urlTemplate) {
		final List<String> parameters = new ArrayList<String>(1);
		if (urlTemplate != null) {
			final Pattern templateParameterPattern = Pattern.compile("\\{\\w+\\?\\}");
			final Matcher templateParameterMatcher = templateParameterPattern.matcher(urlTemplate);
			boolean find = templateParameterMatcher.find();
			while (find) {
				parameters.add(templateParameterMatcher.group());
				find = templateParameterMatcher.find();
			}
		}
		return parameters;
	}

	@Override
	public String getTemplate() {
		return this.getAttribute("template");
	}

	/**
	 * Returns bare names, mandatory and optional together in template order: "a/{id}/{lang?}"
	 * gives ["id", "lang"].
	 */
	@Override
	public List<String> getTemplateParameters() {
		final String urlTemplate = this.getTemplate();

		final List<String> parameters = new ArrayList<String>(1);
		if (urlTemplate != null) {
			final Pattern templateParameterPattern = Pattern.compile("\\{\\w+\\??\\}");
			final Matcher templateParameterMatcher = templateParameterPattern.matcher(urlTemplate);
			boolean find = templateParameterMatcher.find();
			int length;
			while (find) {
				final char[] matchedArray = templateParameterMatcher.group().toCharArray();
				length = matchedArray.length;
				// A match is at least three chars, like {x}, so length - 2 is a valid index.
				// Example: "{lang?}" has length 7 with '?' at index 5, giving 4 chars from index
				// 1, which is "lang".
				if (matchedArray[length - 2] == '?') {
					length = length - 3;
				} else {
					length = length - 2;
					/* omit enclosing braces */
				}
				parameters.add(new String(matchedArray, 1, length));
				find = templateParameterMatcher.find();
			}
		}
		return parameters;
	}

	@Override
	public String getType() {
		return this.getAttribute("type");
	}

	@Override
	public String getUrl() {
		final String url = this.getValue();
		return SDMParserDocument.resolveUrl(this.baseUrl, url);
	}

	/**
	 * Fills both {key} and {key?} with the encoded value, rejects the result if a mandatory
	 * placeholder remains, then drops leftover optional ones. Example: template "a/{id}/{lang?}"
	 * with id=7 gives "a/7/". Without a template it returns null before checking parameters, and
	 * entries with null values are ignored.
	 */
	@Override
	public String getUrlFromTemplate(final Map<String, String> parameters) {
		String urlString = this.getTemplate();
		if (urlString == null) {
			return null;
		}
		if (parameters == null) {
			throw new IllegalArgumentException("Argument 'parameter' must not be null");
		}
		String parameterValue;
		for (final Map.Entry<String, String> parameter : parameters.entrySet()) {
			parameterValue = parameter.getValue();
			if (parameterValue != null) {
				/* URL encode parameter value */
				parameterValue = URLEncoder.encode(parameterValue);
				urlString = urlString.replace("{" + parameter.getKey() + "}", parameterValue).replace(
						"{" + parameter.getKey() + "?}", parameterValue);
			}
		}
		// The check runs on the filled string, so only placeholders without a supplied value can
		// remain.
		final List<String> mandatoryParameters = this.getMandatoryTemplateParameters(urlString);
		if (!mandatoryParameters.isEmpty()) {
			throw new IllegalArgumentException(
					"Mandatory parameters missing; Check mandatory parameters before using this method.");
		}
		// Leftover optional placeholders are removed outright, leaving any surrounding separators
		// in place.
		for (final String optionalParameter : this.getOptionalTemplateParameters(urlString)) {
			urlString = urlString.replace(optionalParameter, "");
		}
		return urlString;
	}

	@Override
	public void read(BufferedReader reader) throws SDMPersistenceException {
		super.read(reader);
		reader = new BoundedBufferedReader(reader);
		try {
			// Restores the base URL line that write stored after the base document's data.
			this.baseUrl = reader.readLine();
		} catch (final IOException e) {
			throw new SDMPersistenceException(e);
		}
	}

	/**
	 * @param baseUrl
	 *            the baseUrl to set
	 */
	protected void setBaseUrl(final String baseUrl) {
		this.baseUrl = baseUrl;
	}

	@Override
	public void write(final BufferedWriter writer) throws SDMPersistenceException {
		super.write(writer);
		try {
			writer.write(this.baseUrl != null ? this.baseUrl : "");
			writer.newLine();
		} catch (final IOException e) {
			throw new SDMPersistenceException(e);
		}
	}

}
