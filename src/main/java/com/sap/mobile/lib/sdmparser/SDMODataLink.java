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

/**
 * Document for &lt;atom:link&gt;
 */
@Deprecated
public class SDMODataLink extends SDMParserDocument implements ISDMODataLink {
	/**
	 * Fixed serialization id; changing it makes previously serialized links unreadable.
	 */
	private static final long serialVersionUID = -6630272059964503635L;
	
	protected String baseUrl;
	protected ISDMODataSchema schema;
	protected String targetCollectionId;

	public SDMODataLink() {
		// The element name uses whatever prefix is mapped to the Atom namespace, so it matches the
		// parsed document's own prefix.
		super(prefixMapping.get("http://www.w3.org/2005/Atom")+":link");
	}
	
	public SDMODataLink(SDMParserDocument doc) {
		super(doc);
	}
	
	protected SDMODataLink(int[] pathNodes, String[] attributes) {
		super(pathNodes, attributes);
	}

	/**
	 * Return the value of the {@code href} attribute. This is the last part of
	 * the URL for this content. Full URL can be computed via {@link #getUrl()}
	 * 
	 * @return the value of the {@code href} attribute
	 */
	public String getHref() {
		return getAttribute("href");
	}

	/**
	 * Return a List of ISDMODataEntry that are inlined in this document.
	 * 
	 * @return a List of ISDMODataEntry that exists on this doc
	 */
	public List<ISDMODataEntry> getInlineEntries() {
		// Prefixes are looked up from this document rather than assumed, because the same
		// namespace may be bound to different prefixes.
		String metadataPrefix = getPrefix("http://schemas.microsoft.com/ado/2007/08/dataservices/metadata");
		String atomPrefix = getPrefix("http://www.w3.org/2005/Atom");

		ISDMParserDocument inlineDoc = getDocument(metadataPrefix + ":inline");
		List<ISDMODataEntry> result = new ArrayList<ISDMODataEntry>();

		if (inlineDoc != null) {
			/*
			 * Usually there is a feed inside inline tag, but entries may
			 * also be directly below the inline tag.
			 */
			ISDMParserDocument feedDoc = inlineDoc.getDocument(atomPrefix
					+ ":feed");

			// Entries may sit inside an inline feed or directly under the inline element; both
			// shapes end up in this one list.
			List<ISDMParserDocument> entryDocs = null;

			if (feedDoc == null) {
				// no feed inside inline tag, just directly entry tags
				entryDocs = inlineDoc.getDocuments(atomPrefix + ":entry");
			} else {
				entryDocs = feedDoc.getDocuments(atomPrefix + ":entry");
			}

			// Every inline entry inherits this link's schema and target collection id, so both
			// should be set before this method is called.
			for (ISDMParserDocument entryDoc : entryDocs) {
				SDMODataEntry entry = new SDMODataEntry(
						(SDMParserDocument) entryDoc);
				entry.setSchema(this.schema);
				entry.setCollectionId(this.targetCollectionId);
				result.add((ISDMODataEntry) entry);
			}
		}
		return result;
	}

	/**
	 * Return a List of Strings containing the input parameter names
	 */
	public List<String> getInputParameterNames() {
		// Parameters with no Mode attribute (null) count as input, since only the exact value
		// "Out" is excluded.
		List<ISDMParserDocument> documentList = getDocuments(
				"ParameterSet", "Parameter");
		List<String> result = new ArrayList<String>();
		ISDMODataParameter sdmParamDoc;
		String curParamMode;
		for (ISDMParserDocument curParamDoc : documentList) {
			sdmParamDoc = new SDMODataParameter((SDMParserDocument) curParamDoc);
			curParamMode = sdmParamDoc.getMode();
			// "InOut" parameters appear in both the input and the output name lists.
			if (!"Out".equals(curParamMode)) {
				result.add(sdmParamDoc.getName());
			}
		}
		return result;
	}

	/**
	 * Return a List of Strings containing the output parameter names
	 */
	public List<String> getOutputParameterNames() {
		List<ISDMParserDocument> documentList = getDocuments(
				"ParameterSet", "Parameter");
		List<String> result = new ArrayList<String>();
		ISDMODataParameter sdmParamDoc;
		String curParamMode;
		for (ISDMParserDocument curParamDoc : documentList) {
			sdmParamDoc = new SDMODataParameter((SDMParserDocument) curParamDoc);
			curParamMode = sdmParamDoc.getMode();
			// Parameters with no Mode attribute (null) also count as output, since only the exact
			// value "In" is excluded.
			if (!"In".equals(curParamMode)) {
				result.add(sdmParamDoc.getName());
			}
		}
		return result;
	}

	/**
	 * Return a List of SDMODataParameter containing all parameters
	 */
	public List<ISDMODataParameter> getParameters() {
		List<ISDMParserDocument> documentList = getDocuments(
				"ParameterSet", "Parameter");
		List<ISDMODataParameter> result = new ArrayList<ISDMODataParameter>();
		ISDMODataParameter sdmParamDoc;
		for (ISDMParserDocument curParamDoc : documentList) {
			sdmParamDoc = new SDMODataParameter((SDMParserDocument) curParamDoc);
			result.add(sdmParamDoc);
		}
		return result;
	}

	/**
	 * Return attribute rel
	 * 
	 * @return
	 */
	public String getRel() {
		return getAttribute("rel");
	}

	/**
	 * Return ISDMODataSchema of this doc
	 * 
	 * @return
	 */
	public ISDMODataSchema getSchema() {
		return this.schema;
	}

	/**
	 * Return attribute semantics
	 * 
	 * @return
	 */
	public String getSemantics() {
		return getAttribute(prefixMapping.get("http://www.sap.com/Protocols/SAPData")
				+ ":semantics");
	}

	/**
	 * Get expected target collection
	 * @return
	 */
	public String getTargetCollectionId(){
		return this.targetCollectionId;
	}

	/**
	 * Return attribute title
	 * 
	 * @return
	 */
	public String getTitle() {
		return getAttribute("title");
	}

	/**
	 * Resolve the relative link to full URL, based on the base URL
	 * 
	 * @return
	 */
	public String getUrl() {
		String local = getHref();

		// When baseUrl was never set or read back, the result depends on how resolveUrl handles a
		// null base.
		return resolveUrl(baseUrl, local);
	}

	/**
	 * Get URL, where the input parameter values are appended
	 * @param in
	 * @return
	 */
	public String getUrlWithParameters(Map<String, String> in) {
		String retVal = null;

		retVal = getUrl();
		if (retVal != null) {
			// The null check only runs when a URL exists, so a link without a URL returns null
			// even for a null map.
			if (in == null) {
				throw new IllegalArgumentException("Argument 'parameter' must not be null");
			}
			// Starts with "&" when the URL already has a query string, otherwise with "?"; after
			// the first value appended, it is always "&".
			String separator = retVal.indexOf('?') > -1 ? "&" : "?";
			List<String> inputParams = getInputParameterNames();
			// Values are appended in the order of getInputParameterNames(), each as the parameter
			// name, "=" and the encoded value. For example, a URL "a/b" with values x and y for
			// parameters p and q becomes "a/b?p=x&q=y".
			for (String name : inputParams) {
				String value = in.get(name);
				// Input parameters that have no entry in the map are skipped without adding a
				// separator.
				if (value != null) {
					retVal = retVal+separator+URLEncoder.encode(name)+"="+URLEncoder.encode(value);
					if(separator.equals("?")){
						separator = "&";
					}
				}
			}
		}

		return retVal;
	}

	/**
	 * Set the baseUrl (namely the Url of the WS, where this doc has been read from).
	 * This will be used by method getUrl(), to resolve the relative URL
	 * 
	 * @param url
	 */
	protected void setBaseUrl(String url) {
		this.baseUrl = url;
	}

	/**
	 * Put the associated ISDMODataSchema of this doc
	 * 
	 * @param schema
	 */
	public void setSchema(ISDMODataSchema schema) {
		this.schema = schema;
	}
	
	/**
	 * Set expected target collection
	 * @param collectionId
	 */
	public void setTargetCollectionId(String collectionId){
		this.targetCollectionId = collectionId;
	}

	/**
	 * The parent's data must be read first; the base URL is the single line that write() stores
	 * after the parent's data.
	 */
	public void read(BufferedReader reader) throws SDMPersistenceException {
		super.read(reader);

		/* read own data */
		BufferedReader children = new BoundedBufferedReader(reader);
		try {
			// When the stream ends here, readLine returns null and baseUrl becomes null.
			this.baseUrl = children.readLine();
		} catch (IOException e) {
			throw new SDMPersistenceException(e);
		}
	}

	public void write(BufferedWriter writer)
			throws SDMPersistenceException {
		super.write(writer);

                /* write own data */
		try {                
			// The order must match read(): the parent's data comes first, then baseUrl on its own
			// line.
			writer.write(this.baseUrl != null ? this.baseUrl : "");
			writer.newLine();
		} catch (IOException e) {
			throw new SDMPersistenceException(e);
		}
	}
}
