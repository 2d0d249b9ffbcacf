/*
 * Wraps a FunctionImport element and derives what a caller needs to invoke it: an execution URL
 * with an encoded query, the HTTP method, input and output parameter names, and a classification
 * of the return type. The execution URL resolves the Name against baseUrl, which comes from
 * setBaseUrl or read. read and write store that base URL as one line after the document content,
 * in matching order.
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

@Deprecated
public class SDMODataFunctionImport extends SDMParserDocument implements ISDMODataFunctionImport {

	private static final long serialVersionUID = -1620887895768635265L;
	/**
	 * Base against which getExecutionUrl resolves the function name.
	 */
	protected String baseUrl;

	/**
	 * Instantiates empty document with root element "FunctionImport".
	 */
	public SDMODataFunctionImport() {
		super("FunctionImport");
	}

	/**
	 * Instantiates document from source document. Sets root element to <code>document</code> root element.
	 * 
	 * @param document
	 *            document to set as root
	 */
	public SDMODataFunctionImport(SDMParserDocument document) {
		super(document);
	}

	protected SDMODataFunctionImport(int[] lineIndex, String[] lines) {
		super(lineIndex, lines);
	}

	public String getActionFor() {
		return getAttribute(prefixMapping.get("http://www.sap.com/Protocols/SAPData") + ":action-for");
	}

	/**
	 * Returns the same EntitySet attribute as getEntitySet.
	 */
	public String getCollectionId() {
		return getAttribute("EntitySet");
	}

	public String getEntitySet() {
		return getAttribute("EntitySet");
	}

	/**
	 * Each entry with a non-null key is appended as "&key=value", URL-encoded, with a null value
	 * treated as "". For example, {id: "a b"} gives "&id=a+b". If the resolved URL has no '?', the
	 * first '&' becomes '?', giving ".../GetOrders?id=a+b"; otherwise the '&' extends the existing
	 * query. An empty map returns the URL unchanged, and the parameter order follows the map's
	 * iteration order.
	 */
	public String getExecutionUrl(Map<String, String> parameterValues) {
		StringBuffer query = new StringBuffer();
		for (Map.Entry<String, String> entry : parameterValues.entrySet()) {
			String key = entry.getKey();
			if (key != null) {
				String value = entry.getValue();
				if (value == null) {
					value = "";
				}
				query.append('&');
				query.append(URLEncoder.encode(key));
				query.append('=');
				query.append(URLEncoder.encode(value));
			}
		}

		String url = resolveUrl(baseUrl, getName());
		if (!url.contains("?") && query.length() > 0) {
			query.setCharAt(0, '?');
		}
		return url + query.toString();
	}

	public String getHTTPMethod() {
		return getAttribute(prefixMapping.get("http://schemas.microsoft.com/ado/2007/08/dataservices/metadata") + ":HttpMethod");
	}

	/**
	 * A parameter counts as input unless its Mode is exactly "Out", so "InOut" and a missing mode
	 * both count; getOutputParameterNames uses the mirror rule, so "InOut" appears in both lists.
	 */
	public List<String> getInputParameterNames() {
		List<ISDMParserDocument> docs = getDocuments("Parameter");
		List<String> parameterNames = new ArrayList<>();
		for (ISDMParserDocument doc : docs) {
			ISDMODataParameter parameter = new SDMODataParameter((SDMParserDocument) doc);
			if (!"Out".equals(parameter.getMode())) {
				parameterNames.add(parameter.getName());
			}
		}
		return parameterNames;
	}

	public String getName() {
		return getAttribute("Name");
	}

	public List<String> getOutputParameterNames() {
		List<ISDMParserDocument> docs = getDocuments("Parameter");
		List<String> parameterNames = new ArrayList<>();
		for (ISDMParserDocument doc : docs) {
			ISDMODataParameter parameter = new SDMODataParameter((SDMParserDocument) doc);
			if (!"In".equals(parameter.getMode())) {
				parameterNames.add(parameter.getName());
			}
		}
		return parameterNames;
	}

	public List<ISDMODataParameter> getParameters() {
		List<ISDMParserDocument> docs = getDocuments("Parameter");
		List<ISDMODataParameter> parameters = new ArrayList<>();
		for (ISDMParserDocument doc : docs) {
			parameters.add(new SDMODataParameter((SDMParserDocument) doc));
		}
		return parameters;
	}

	public String getReturnType() {
		return getAttribute("ReturnType");
	}

	/**
	 * When EntitySet is present, a ReturnType starting with "Collection(", matched
	 * case-sensitively, gives FEED and anything else gives ENTRY. Otherwise the type is
	 * upper-cased and unwrapped from COLLECTION(...). "Collection(Edm.String)" then becomes
	 * "EDM.STRING", which gives SIMPLE_COLLECTION. A name with no EDM. prefix is checked against
	 * EDMSIMPLETYPES; "NS.Address" becomes "NS.ADDRESS", finds no constant and is classified
	 * COMPLEX.
	 */
	public ISDMODataFunctionImport.RETURNTYPE_ENUM getReturnTypeEnum() {
		boolean isCollection = false;
		ISDMODataFunctionImport.RETURNTYPE_ENUM retval;
		if (this.getEntitySet() != null) {
			retval = this.getReturnType().startsWith("Collection(")
					? ISDMODataFunctionImport.RETURNTYPE_ENUM.RETURNTYPE_FEED
					: ISDMODataFunctionImport.RETURNTYPE_ENUM.RETURNTYPE_ENTRY;
		} else {
			String type = this.getReturnType();
			if (type == null) {
				return null;
			}
			type = type.toUpperCase();
			//case collection(Edm.Xxx)
			if (type.startsWith("COLLECTION(")) {
				isCollection = true;
				// Keeps the text between the first '(' and the first ')'.
				type = type.substring(type.indexOf("(") + 1, type.indexOf(")"));
			}
			//case Edm.Xxx
			if (type.startsWith("EDM.")) {
				retval = isCollection ? ISDMODataFunctionImport.RETURNTYPE_ENUM.RETURNTYPE_SIMPLE_COLLECTION
						: ISDMODataFunctionImport.RETURNTYPE_ENUM.RETURNTYPE_SIMPLE;
			} else {
				//case SIMPLETYPE
				boolean isSimple = false;
				try {
					// valueOf throws when no constant has this exact name, and that exception is
					// the signal for the complex branch.
					ISDMParserDocument.EDMSIMPLETYPES.valueOf(type);
					isSimple = true;
				} catch (Exception e) {
					// not a simple type, treated as complex
				}
				if (isSimple) {
					retval = isCollection ? ISDMODataFunctionImport.RETURNTYPE_ENUM.RETURNTYPE_SIMPLE_COLLECTION
							: ISDMODataFunctionImport.RETURNTYPE_ENUM.RETURNTYPE_SIMPLE;
				} else {
					retval = isCollection ? ISDMODataFunctionImport.RETURNTYPE_ENUM.RETURNTYPE_COMPLEX_COLLECTION
							: ISDMODataFunctionImport.RETURNTYPE_ENUM.RETURNTYPE_COMPLEX;
				}
			}
		}
		return retval;
	}

	/**
	 * Same order as write: the document content first, then one line holding the base URL.
	 */
	public void read(BufferedReader reader) throws SDMPersistenceException {
		super.read(reader);

		BufferedReader bufferedReader = new BoundedBufferedReader(reader);

		try {
			baseUrl = bufferedReader.readLine();
		} catch (IOException e) {
			throw new SDMPersistenceException(e);
		}
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	/**
	 * The document content is written before the base URL line, which read expects in that order.
	 */
	public void write(BufferedWriter writer) throws SDMPersistenceException {
		super.write(writer);

		try {
			writer.write(baseUrl);
			writer.newLine();
		} catch (IOException e) {
			throw new SDMPersistenceException(e);
		}
	}

}
