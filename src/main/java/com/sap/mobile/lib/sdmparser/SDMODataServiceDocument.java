/*
 * Wraps a service document that is either an Atom tree or a JSON object holding an EntitySets
 * array. It exposes the document's collections, workspaces, base URL and metadata URL. The isJson
 * flag chooses the source only in getAllCollections; the other getters read attributes of the XML
 * tree. A map from collection id to open search description is persisted by read and write after
 * the base document's data, as a count followed by, for each entry, the id, the implementing class
 * name and the description's own data.
 */
package com.sap.mobile.lib.sdmparser;

import com.sap.mobile.lib.sdmpersistence.SDMPersistenceException;
import com.sap.mobile.lib.supportability.BoundedBufferedReader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.JsonArray;
import unnamed.JsonObject;

@Deprecated
public class SDMODataServiceDocument extends SDMParserDocument implements ISDMODataServiceDocument {

	/**
	 * Created lazily by setOpenSearchDescription or read; null means no descriptions were stored.
	 */
	protected Map<String, ISDMODataOpenSearchDescription> openSearchDescriptions;

	protected ISDMODataSchema schema;
	protected boolean isJson;
	/**
	 * Set only by the JSON constructor, which also sets isJson.
	 */
	protected JsonObject gwServiceDocument;

	protected SDMODataServiceDocument(final int[] fonKeys, final String[] fonValues) {
		super(fonKeys, fonValues);
	}

	public SDMODataServiceDocument(final JsonObject gwServiceDocument) {
		this.gwServiceDocument = gwServiceDocument;
		this.isJson = true;
	}

	public SDMODataServiceDocument(final SDMParserDocument sdmDocument) {
		super(sdmDocument);
	}

	public SDMODataServiceDocument() {
		super("service");
	}

	@Override
	public List<ISDMODataCollection> getAllCollections() {
		final List<ISDMODataCollection> ret = new ArrayList<ISDMODataCollection>();
		// On the JSON path, each EntitySets element is read as a collection id string, and these
		// collections get no base URL.
		if (this.isJson) {
			final JsonArray jsonArray = this.gwServiceDocument.get("EntitySets").getAsJsonArray();

			for (int i = 0; i < jsonArray.size(); i++) {
				ret.add(new SDMODataCollection(jsonArray.get(i).asString()));
			}
		} else {
			/* Get the APP prefix */
			final String app = this.prefixMapping.get("http://www.w3.org/2007/app");
			// Collections are the app:collection children of every app:workspace, using the prefix
			// the document binds to the APP namespace URI.
			final List<ISDMParserDocument> collectionDocuments = this.getDocuments(app + ':' + "workspace", app + ':'
					+ "collection");
			final String baseUrl = this.getBaseUrl();
			for (final ISDMParserDocument collectionDocument : collectionDocuments) {
				final SDMODataCollection collection = new SDMODataCollection((SDMParserDocument) collectionDocument);
				/* Propagate base URL */
				collection.setBaseUrl(baseUrl);
				ret.add(collection);
			}
		}

		return ret;
	}

	@Override
	public String getBaseUrl() {
		return this.getAttribute("xml:base");
	}

	@Override
	public String getEtag() {
		return this.getAttribute("m:etag");
	}

	@Override
	public String getLanguage() {
		return this.getAttribute("xml:lang");
	}

	@Override
	public ISDMODataOpenSearchDescription getOpenSearchDescription(final String collectionId) {
		if (collectionId == null) {
			throw new IllegalArgumentException("Argument 'collectionId' must not be null");
		}
		return (this.openSearchDescriptions == null) ? null : this.openSearchDescriptions.get(collectionId);
	}

	@Override
	public ISDMODataSchema getSchema() {
		return this.schema;
	}

	/**
	 * Resolves "$metadata" relative to the xml:base attribute through resolveUrl.
	 */
	@Override
	public String getSchemaUrl() {
		return SDMParserDocument.resolveUrl(this.getBaseUrl(), "$metadata");
	}

	@Override
	public List<ISDMODataWorkspace> getWorkspaces() {
		/* Get the APP prefix */
		final List<ISDMParserDocument> workspaceDocuments = this.getDocuments(this.prefixMapping
				.get("http://www.w3.org/2007/app") + ':' + "workspace");
		final List<ISDMODataWorkspace> ret = new ArrayList<ISDMODataWorkspace>();
		final String baseUrl = this.getBaseUrl();
		for (final ISDMParserDocument workspaceDocument : workspaceDocuments) {
			final SDMODataWorkspace workspace = new SDMODataWorkspace((SDMParserDocument) workspaceDocument);
			/* Propagate base URL */
			workspace.setBaseUrl(baseUrl);
			ret.add(workspace);
		}
		return ret;
	}

	/**
	 * Reads the base document first, then the open search descriptions in the layout write
	 * produces. Each class named in the stream is loaded through this class's loader, must
	 * implement ISDMODataOpenSearchDescription, and is built with its no-argument constructor. Any
	 * failure is wrapped in SDMPersistenceException with its own code.
	 */
	@Override
	public void read(BufferedReader reader) throws SDMPersistenceException {
		super.read(reader);
		// The reader is wrapped only after super.read, so just the trailing fields pass through
		// the bounded reader.
		reader = new BoundedBufferedReader(reader);
		try {
			// read() returns a single char, so the count is stored as one character code; -1 at
			// end of stream skips the loop just as 0 does.
			final int openSearchDescriptionCount = reader.read();
			if (openSearchDescriptionCount > 0) {
				this.openSearchDescriptions = new HashMap<String, ISDMODataOpenSearchDescription>();
				for (int i = 0; i < openSearchDescriptionCount; ++i) {
					final String collectionId = reader.readLine();
					final ISDMODataOpenSearchDescription openSearchDescription = Class
							.forName(reader.readLine(), false, SDMODataServiceDocument.class.getClassLoader())
							.asSubclass(ISDMODataOpenSearchDescription.class).newInstance();
					openSearchDescription.read(reader);
					this.openSearchDescriptions.put(collectionId, openSearchDescription);
				}
			}
		} catch (final Exception e) {
			throw new SDMPersistenceException(254008, "Reading Open Search Sescriptions for SDMODataServiceDcoument failed", e);
		}
	}

	/**
	 * Replaces any description already stored for the same collection id.
	 */
	@Override
	public void setOpenSearchDescription(final String collectionId, final ISDMODataOpenSearchDescription openSearchDescription) {
		if (openSearchDescription == null) {
			throw new IllegalArgumentException("Argument 'openSearchDescription' must not be null");
		}
		if (collectionId == null) {
			throw new IllegalArgumentException("Argument 'collectionId' must not be null");
		}
		if (this.openSearchDescriptions == null) {
			this.openSearchDescriptions = new HashMap<String, ISDMODataOpenSearchDescription>();
		}
		this.openSearchDescriptions.put(collectionId, openSearchDescription);
	}

	@Override
	public void setSchema(final ISDMODataSchema sdmoDataSchema) {
		this.schema = sdmoDataSchema;
	}

	/**
	 * Writes the description map after the base data, in the layout read expects; HashMap
	 * iteration order decides the entry order, and read does not rely on it.
	 */
	@Override
	public void write(final BufferedWriter writer) throws SDMPersistenceException {
		super.write(writer);
		try {
			if (this.openSearchDescriptions == null) {
				// write(int) emits one char, matching the single-char read of the count; 0 marks
				// an absent map.
				writer.write(0);
			} else {
				writer.write(this.openSearchDescriptions.size());
				ISDMODataOpenSearchDescription openSearchDescription;
				for (final Map.Entry<String, ISDMODataOpenSearchDescription> entry : this.openSearchDescriptions.entrySet()) {
					writer.write(entry.getKey());
					writer.newLine();
					openSearchDescription = entry.getValue();
					writer.write(openSearchDescription.getClass().getName());
					writer.newLine();
					openSearchDescription.write(writer);
				}
			}
		} catch (final IOException e) {
			throw new SDMPersistenceException(e);
		}
	}

}
