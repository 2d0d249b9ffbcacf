/*
 * Represents an OData service document either as a parsed Atom/AtomPub XML tree or, when built
 * from a JsonObject, as a JSON object holding an "EntitySets" array, with isJson choosing which
 * one the methods read. Collections and workspaces found in the XML tree receive the xml:base
 * attribute as their base URL, and the schema URL is that base resolved against "$metadata". Open
 * search descriptions are kept per collection id in a lazily created map. The map is stored
 * through the line-based read/write pair, while Java externalization carries the schema, the JSON
 * flag, the map and the JSON object after the inherited state.
 */
package com.sap.mobile.lib.parser;

import com.sap.mobile.lib.persistence.PersistenceException;
import com.sap.mobile.lib.supportability.BoundedBufferedReader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.JsonArray;
import unnamed.JsonObject;

/**
 * The Service Document for an OData service.
 * 
 */
public class ODataServiceDocument extends ParserDocument 
        implements IODataServiceDocument, Externalizable {
    
    /**
     * Null until setOpenSearchDescription or read creates it; lookups treat null as no
     * descriptions.
     */
    protected Map<String, IODataOpenSearchDescription> openSearchDescriptions;
    
    protected IODataSchema schema;
    
    protected JsonObject gwServiceDocument;
    
    /**
     * True only when the JsonObject constructor was used; in that case the XML-based accessors
     * have no parsed tree behind them.
     */
    protected boolean isJson;

    public ODataServiceDocument() {
	super("service");

    }

    /**
     * Wraps a JsonObject containing the OData in JSON format.
     * @param jsonObject The service document in JSON format.
     */
    public ODataServiceDocument (JsonObject jsonObject) {
	this.gwServiceDocument = jsonObject;
	this.isJson = true;
    }
    
    public ODataServiceDocument(ParserDocument parserDocument) {
        super(parserDocument);
    }

    protected ODataServiceDocument(int[] prefixIndices, String[] values) {
        super(prefixIndices, values);
    }
    
    /**
     * This method tries to find a collection identifier in any workspace.
     * To find collection identifier it looks for collection elements and returns a wrapping "ODataCollection" instance. The base URL of the collections inside the 
     * collection instances is automatically set by this method.
     * @return Returns a list of all collections which can be found in this service document. Note: 
     * The method "getBaseUrl" is invoked by this method. Each collection in the list has it's base 
     * URL set to the one returned by "getBaseUrl".
     */
    @Override
    public List<IODataCollection> getAllCollections () {
	List<IODataCollection> collections = new ArrayList<IODataCollection> ();
	// In JSON mode each element of "EntitySets" is taken as a string collection name, and no base
	// URL is set on these collections.
	if (isJson) {
	    JsonArray entitySets = gwServiceDocument.get("EntitySets").asArray();
	    for (int i = 0; i < entitySets.size(); i++) {
		collections.add(new ODataCollection(entitySets.get(i).asString()));
	    }
	} else {	   
	    // Only collections directly inside app:workspace elements are found, using whatever prefix
	    // the document bound to the AtomPub namespace URI.
	    String appPrefix = prefixMapping.get("http://www.w3.org/2007/app");
	    
	    List<IParserDocument> documents = getDocuments(appPrefix + ":workspace", appPrefix +":collection");
	    
	    String baseUrl = getBaseUrl();
	    
	    for (IParserDocument parserDocument : documents) {
		ODataCollection collection = new ODataCollection ((ParserDocument) parserDocument);
		collection.setBaseUrl(baseUrl);
		collections.add(collection);
	    }
	}
	return collections;
    }
    
    @Override
    public String getBaseUrl() {
	return getAttribute("xml:base");
    }

    @Override
    public String getEtag() {
	return getAttribute("m:etag");
    }

    @Override
    public String getLanguage() {
        return getAttribute("xml:lang");
    }

    @Override
    public IODataOpenSearchDescription getOpenSearchDescription(String collectionId) {
        if (collectionId == null) {
            throw new IllegalArgumentException(
        	       "Argument 'collectionId' must not be null");
        }
        
        IODataOpenSearchDescription result;

        if (openSearchDescriptions == null) {
            result = null;
        } else {
            result = openSearchDescriptions.get(collectionId);
        }
        return result;
    }

    @Override
    public IODataSchema getSchema() {
	return this.schema;
    }

    @Override
    public String getSchemaUrl() {
	return resolveUrl(getBaseUrl(), "$metadata");
    }

    @Override
    public List<IODataWorkspace> getWorkspaces() {
	String appPrefix = prefixMapping.get("http://www.w3.org/2007/app");
	
	
	// Get our own workspace documents.
	List<IParserDocument> documents = getDocuments(appPrefix + ":workspace");
	
	List<IODataWorkspace> workspaces = new ArrayList<IODataWorkspace> ();
	
	// Add base URL.
	String baseUrl = getBaseUrl();
	
	for (IParserDocument parserDocument : documents) {
	    ODataWorkspace workspace = new ODataWorkspace((ParserDocument)parserDocument);
	    workspace.setBaseUrl(baseUrl);
	    
	    // Add this workspace to the result collection.
	    workspaces.add(workspace);
	}
	
	return workspaces;
    }
    
    @Override
    public void read (BufferedReader reader) throws PersistenceException {
	
	// The inherited state is read first, then the description count, then for each entry a key
	// line, a class-name line and the entry's own data, mirroring write.
	super.read(reader);
	BufferedReader br = new BoundedBufferedReader(reader);
	try {
	    // The count is a single character as written by writer.write(int), so a value of 0 or an
	    // end of stream (-1) leaves the map null.
	    int size = br.read();
	    if (size > 0) {
		this.openSearchDescriptions = new HashMap<String, IODataOpenSearchDescription>();
		IODataOpenSearchDescription openSearchDescription;
		String key;
		for (int i = 0; i < size; i++) {
		    key = br.readLine();
		    // Each description is created reflectively from the stored class name, so that class
		    // needs an accessible no-argument constructor.
		    openSearchDescription = (IODataOpenSearchDescription) Class
			    .forName(br.readLine()).newInstance();
		    openSearchDescription.read(br);
		    this.openSearchDescriptions.put(key, openSearchDescription);
		}
	    }
	} catch (Exception e) {
	    // Any failure, including a missing class or a failed instantiation, is rethrown as a
	    // PersistenceException wrapping the cause.
	    throw new PersistenceException(254008, "Reading Open Search Sescriptions for ODataServiceDcoument failed", e);
	}
    }
    

    
    @Override
    public void readExternal(ObjectInput in)  throws IOException, ClassNotFoundException {
	super.readExternal(in);
	
	// The field order here has to match writeExternal exactly: schema, isJson, description map,
	// JSON object.
	this.schema = (IODataSchema)in.readObject();	
	this.isJson = in.readBoolean();
	this.openSearchDescriptions = (Map<String, IODataOpenSearchDescription>)in.readObject();
	this.gwServiceDocument = (JsonObject)in.readObject();	
		
    }
    
    @Override
    public void setOpenSearchDescription(String collectionId,
	    IODataOpenSearchDescription openSearchDescription) {
        if (openSearchDescription == null) {
            throw new IllegalArgumentException(
        	       "Argument 'openSearchDescription' must not be null");
        }
        if (collectionId == null) {
            throw new IllegalArgumentException(
        	       "Argument 'collectionId' must not be null");
        }
        // Creates the map on first use; a later call with the same collectionId replaces the
        // earlier description.
        if (openSearchDescriptions == null) {
            openSearchDescriptions = new HashMap<String, IODataOpenSearchDescription>();
        }
        this.openSearchDescriptions.put(collectionId, openSearchDescription);
    }
    
    @Override
    public void setSchema (IODataSchema schema) {
	this.schema = schema;
    }

    @Override
    public void write (BufferedWriter writer) throws PersistenceException {
	super.write(writer);
	try {
	    if (this.openSearchDescriptions == null) {
		// The count goes out as one character, matching the single br.read() in read.
		writer.write(0);
	    } else {
		writer.write(openSearchDescriptions.size());
		String key;
		IODataOpenSearchDescription openSearchDescription;
		for (Map.Entry<String, IODataOpenSearchDescription> element : this.openSearchDescriptions
			.entrySet()) {
		    key = element.getKey();
		    writer.write(key);
		    writer.newLine();
		    openSearchDescription = element.getValue();
		    // The class name is stored so that read can recreate the same implementation before
		    // letting it read its own data.
		    writer.write(openSearchDescription.getClass().getName());
		    writer.newLine();
		    openSearchDescription.write(writer);
		}
	    }
	} catch (IOException ex) {
	    throw new PersistenceException(ex);
	}	
    }
    
    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
	super.writeExternal(out);
	
	out.writeObject(schema);
	out.writeBoolean(isJson);
	out.writeObject(openSearchDescriptions);
	out.writeObject(gwServiceDocument);
		
	out.flush();
    }
}
