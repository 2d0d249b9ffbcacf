/*
 * Wraps a parsed app:workspace node and gives its Atom title, its SAP semantics attribute and its
 * app:collection children as ODataCollection objects. Every name is built from the prefix that
 * ParserDocument.prefixMapping holds for the namespace URI, so lookups match the names
 * ParserHandler stored. The workspace's base URL is handed to each collection when getCollections
 * runs.
 */
package com.sap.mobile.lib.parser;

import java.util.ArrayList;
import java.util.List;

public class ODataWorkspace extends ParserDocument implements IODataWorkspace
{
	/**
	 * Base URL passed on to every collection that getCollections creates.
	 */
	protected String baseUrl;

	public ODataWorkspace()
	{
		// The element name uses the prefix registered for the app namespace, not a fixed literal,
		// so it matches names ParserHandler rewrote.
		super((String)ParserDocument.prefixMapping.get("http://www.w3.org/2007/app")+
				":workspace");
	}

	public ODataWorkspace(ParserDocument parserDocument)
	{
		super(parserDocument);
	}

	protected ODataWorkspace(int[] oRoutes, String[] oValues)
	{
		super(oRoutes, oValues);
	}

	@Override
	public List<IODataCollection> getCollections()
	{
		List<IODataCollection> lstCollections = new ArrayList<IODataCollection>();

		List<IParserDocument> lstNodes =
				super.getDocuments((String)ParserDocument.prefixMapping.get("http://www.w3.org/2007/app")+
						":collection");

		for (IParserDocument node : lstNodes)
		{
			ODataCollection collection = new ODataCollection((ParserDocument)node);
			// Each collection copies the current baseUrl, so setBaseUrl must run before
			// getCollections; a later call does not reach collections already returned.
			collection.setBaseUrl(this.baseUrl);

			lstCollections.add(collection);
		}
		return lstCollections;
	}

	@Override
	public String getSemantics()
	{
		return super.getAttribute((String)ParserDocument.prefixMapping.get("http://www.sap.com/Protocols/SAPData")+
				":semantics");
	}

	@Override
	public String getTitle()
	{
		return super.getValue((String)ParserDocument.prefixMapping.get("http://www.w3.org/2005/Atom")+
				":title");
	}

	protected void setBaseUrl(String baseUrl)
	{
		this.baseUrl = baseUrl;
	}
}
