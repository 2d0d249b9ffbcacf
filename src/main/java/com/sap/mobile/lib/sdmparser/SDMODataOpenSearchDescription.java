package com.sap.mobile.lib.sdmparser;

import com.sap.mobile.lib.sdmpersistence.SDMPersistenceException;
import com.sap.mobile.lib.supportability.BoundedBufferedReader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Document for &lt;OpenSearchDescription&gt;
 */
@Deprecated
public class SDMODataOpenSearchDescription extends SDMParserDocument implements ISDMODataOpenSearchDescription {
	/**
	 * Serialization id; changing it breaks reading of previously serialized objects.
	 */
	private static final long serialVersionUID = 1L;
	
	protected String baseUrl;
	
	public SDMODataOpenSearchDescription() {
		super("OpenSearchDescription");
	}
	
	public SDMODataOpenSearchDescription(SDMParserDocument doc) {
		super(doc);
	}
	
	protected SDMODataOpenSearchDescription(int[] pathNodes, String[] attributes) {
		super(pathNodes, attributes);
	}
	
	/**
	 * returns the value of the Description element
	 * @return
	 */
	public String getDescription() {
		return this.getValue("Description");
	}
	
	/**
	 * returns the value of the ShortName element
	 * @return
	 */
	public String getShortName() {
		return this.getValue("ShortName");
	}
	
	/**
	 * returns a List of SDMODataURL objects created from the URL elements under OpenSearchDescription element.
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<ISDMODataURL> getUrls() {
		// Each Url child is wrapped in a new object on every call, carrying the base URL that is
		// current at that moment.
		List<ISDMParserDocument> docs = getDocuments("Url");
		List<ISDMODataURL> urls = new ArrayList<ISDMODataURL>();
		
		for (ISDMParserDocument doc : docs) {
			SDMODataURL url = new SDMODataURL((SDMParserDocument)doc);
			// Passing the base URL on lets each SDMODataURL resolve its own relative template.
			url.setBaseUrl(baseUrl);
			urls.add(url);
		}
		
		return urls;
	}
	
	/**
	 * Set the base URL that is passed on to the created SDMODataURL objects.
	 * @param url
	 */
	protected void setBaseUrl(String url) {
		this.baseUrl = url;
	}
	
	/**
	 * Reads the parent's data first, then one line for the base URL, mirroring write().
	 */
	public void read(BufferedReader reader) throws SDMPersistenceException {
		super.read(reader);
		
		BufferedReader children = new BoundedBufferedReader(reader);
		try {
		this.baseUrl = children.readLine();
		} catch (IOException e) {
			throw new SDMPersistenceException(e);
		}
	}
	
	@SuppressWarnings("unchecked")
	public void write(BufferedWriter writer)
					throws SDMPersistenceException {
                super.write(writer);
		try {
			// The base URL is written after the parent's data; read() expects exactly this order.
			writer.write(this.baseUrl != null ? this.baseUrl : "");
			writer.newLine();
		} catch (IOException e) {
			throw new SDMPersistenceException(e);
		}
	}

}
