/*
 * Turns OData JSON payloads, whose content sits under a top-level "d" member, into the library's
 * entry, feed, service-document and error objects. Each method parses the payload text with
 * JsonDocumentParser and reads "d". Entries are then built from their JSON object directly or, on
 * the single-entry path, copied member by member through populateODataEntry. The two complex-type
 * methods first build plain entries and then wrap each one in an ODataReturnTypeEntry whose schema
 * is looked up by return type name. Nothing is kept between calls except the shared tag constants.
 */
package com.sap.mobile.lib.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.JsonArray;
import unnamed.JsonDocumentParser;
import unnamed.JsonObject;
import unnamed.JsonValue;

public class JSONParser {

	/**
	 * Member names of the OData JSON format; payload keys are compared against them, and the
	 * __metadata key is matched without regard to letter case.
	 */
	protected static String JSON_TAG_D = "d";
	protected static String JSON_TAG_RESULTS = "results";
	protected static String JSON_TAG_DELTA = "__delta";
	protected static String JSON_TAG_DEFERRED = "__deferred";
	protected static String JSON_TAG_URI = "uri";
	protected static String JSON_TAG_TYPE = "type";
	protected static String JSON_TAG_METADATA = "__metadata";
	protected static String JSON_TAG_ERROR = "error";
	protected static String JSON_TAG_CODE = "code";
	protected static String JSON_TAG_MESSAGE = "message";
	protected static String JSON_TAG_LANGUAGE = "lang";

	/**
	 * Copies each non-metadata member of one result object into entry as a complex property value,
	 * grouped under entryId with the member name as field name; jValue must be a JsonObject or the
	 * cast fails.
	 */
	private void populateComplexEntry(JsonValue jValue, ODataEntry entry,
			String entryId) {

		JsonObject jProperties = (JsonObject) jValue;
		Set<Map.Entry<String, JsonValue>> jEntries = jProperties.entrySet();
		for (Map.Entry<String, JsonValue> jEntry : jEntries) {
			if (jEntry.getKey().equalsIgnoreCase(JSON_TAG_METADATA)) {
				JsonObject jEntryValue = jEntry.getValue().asObject();
				String typeFqn = jEntryValue.get(JSON_TAG_TYPE).asString();
				String entryTitle = typeFqn;
				if (typeFqn.contains(".")) {
					entryTitle = typeFqn.substring(typeFqn.indexOf(".") + 1);
				}
			} else {
				entry.putComplexPropertyValue(jEntry.getValue().asString(),
						entryId, jEntry.getKey());
			}
		}
	}

	/**
	 * Reads d.results and turns each array element into one return-type entry for the complex type
	 * returnTypeName; if results is not an array the list comes back empty. Failures while parsing
	 * or reading d.results happen before the try block, so they are not wrapped in
	 * ParserException.
	 */
	protected List<IODataEntry> parseComplexEntry(String payload,
			String entryId, IODataSchema schema, String returnTypeName) throws ParserException {
		List<IODataEntry> entries = new ArrayList<IODataEntry>();
		List<IODataEntry> returnTypeEntries = new ArrayList<IODataEntry>();
		JsonDocumentParser parser = new JsonDocumentParser();
		JsonObject jn = parser.parse(payload).asObject();
		JsonValue jCollection = jn.get(JSON_TAG_D).asObject()
				.get(JSON_TAG_RESULTS);

		if (jCollection.isArray()) {
			JsonArray jEntries = jCollection.asArray();
			for (int i = 0; i < jEntries.size(); i++) {
				ODataEntry entry = new ODataEntry();
				populateComplexEntry(jEntries.get(i).asObject(), entry, entryId);
				returnTypeEntries.add(entry);
			}
		}

		try {
			for (IODataEntry entry : returnTypeEntries) {
				ODataReturnTypeEntry rtEntry = new ODataReturnTypeEntry(true);

				// The lookup is repeated for every entry; a missing complex type, or one with no
				// Name, throws IllegalArgumentException, which the catch below rethrows as a
				// ParserException.
				IODataComplexType ct = schema
						.getComplexType(returnTypeName);
				if (ct == null) {
					throw new IllegalArgumentException(
							"Argument 'schema' must contain the valid Complex Type description for the return Complex Type");
				}
				String ctName = ct.getName();
				if (ctName != null) {
					List<IODataProperty> properties = new ArrayList<IODataProperty>();
					ODataProperty schemaProp = new ODataProperty();
					schemaProp.putAttribute(ctName, "Name");
					schemaProp.putAttribute(returnTypeName, "Type");
					properties.add(schemaProp);
					// The schema is one synthetic property with Name set to the type's name and
					// Type set to returnTypeName; a type named "Address" with return type
					// "NS.Address" gives Name="Address", Type="NS.Address".
					rtEntry.setSchema(new ODataReturnTypeEntry.ODataReturnSchema(
							properties, (ODataComplexType) ct));
				} else {
					throw new IllegalArgumentException(
							"Argument 'schema' must contain the valid Complex Type description for the return Complex Type");
				}
				// The values that populateComplexEntry stored under entryId are fetched back as
				// one document and attached to the return-type entry.
				rtEntry.putDocument(entry.getPropertiesDocument().getDocument(
						entryId));
				entries.add(rtEntry);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new ParserException(e.getMessage(), e);
		}

		return entries;
	}

	/**
	 * Does the same wrapping as parseComplexEntry, but reads the payload as a single OData entry
	 * through parseODataEntry, with no collection id and no schema, and keeps only its first
	 * entry, so the result has exactly one element unless an exception is thrown.
	 */
	protected List<IODataEntry> parseFunctionImportComplexType(String payload,
			String entryId, IODataSchema schema, String returnTypeName) throws ParserException {
		List<IODataEntry> entries = new ArrayList<IODataEntry>();
		List<IODataEntry> returnTypeEntries = new ArrayList<IODataEntry>();

		try {
			// get(0) throws on an empty parse result; the catch rethrows it as a ParserException.
			IODataEntry entry = (IODataEntry) parseODataEntry(payload, null,
					null).get(0);
			returnTypeEntries.add(entry);
			for (IODataEntry ce : returnTypeEntries) {
				ODataReturnTypeEntry rtEntry = new ODataReturnTypeEntry(true);

				IODataComplexType ct = schema
						.getComplexType(returnTypeName);
				if (ct == null) {
					throw new IllegalArgumentException(
							"Argument 'schema' must contain the valid Complex Type description for the return Complex Type");
				}
				String ctName = ct.getName();
				if (ctName != null) {
					List<IODataProperty> properties = new ArrayList<IODataProperty>();
					ODataProperty schemaProp = new ODataProperty();
					schemaProp.putAttribute(ctName, "Name");
					schemaProp.putAttribute(returnTypeName, "Type");
					properties.add(schemaProp);
					rtEntry.setSchema(new ODataReturnTypeEntry.ODataReturnSchema(
							properties, (ODataComplexType) ct));
				} else {
					throw new IllegalArgumentException(
							"Argument 'schema' must contain the valid Complex Type description for the return Complex Type");
				}
				rtEntry.putDocument(ce.getPropertiesDocument().getDocument(
						entryId));
				entries.add(rtEntry);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new ParserException(e.getMessage(), e);
		}
		return entries;
	}

	/**
	 * Builds entries from d: when d.results is an array each element becomes one entry, otherwise
	 * d itself is the single entry. Every entry gets entryId as collection id and the given
	 * schema.
	 */
	protected List<IODataEntry> parseODataEntries(String payload,
			String entryId, IODataSchema schema, JsonObject oPayload) {
		JsonDocumentParser parser = new JsonDocumentParser();
		List<IODataEntry> entries = new ArrayList<IODataEntry>();

		JsonObject jn = null;
		// A caller that has already parsed the payload passes the result as oPayload, and payload
		// is then not read at all.
		if (oPayload == null) {
			jn = parser.parse(payload).asObject();
		} else {
			jn = oPayload;
		}
		JsonValue jCollection = jn.get(JSON_TAG_D).asObject();

		// A null from getArray is taken to mean there is no results array, which leads to the
		// single-entry case below.
		JsonArray jEntries = jCollection.asObject().getArray(JSON_TAG_RESULTS);
		if (jEntries != null) {
			for (int i = 0; i < jEntries.size(); i++) {
				JsonObject oEntryNode = jEntries.get(i).asObject();
				ODataEntry entry = new ODataEntry(oEntryNode);
				entry.setCollectionId(entryId);
				entry.setSchema(schema);
				entries.add(entry);
			}
		} else {
			ODataEntry entry = new ODataEntry(jCollection.asObject());
			entry.setCollectionId(entryId);
			entry.setSchema(schema);
			entries.add(entry);
		}

		return entries;
	}

	/**
	 * Accepts "d" as either an array of entries or one entry object; any failure is printed and
	 * rethrown as a ParserException.
	 */
	protected List<IODataEntry> parseODataEntry(String payload,
			String entryId, IODataSchema schema) throws ParserException {
		List<IODataEntry> entries = new ArrayList<IODataEntry>();
		JsonDocumentParser parser = new JsonDocumentParser();
		try {
			JsonObject jn = parser.parse(payload).asObject();
			JsonValue jCollection = jn.get(JSON_TAG_D);

			// Unlike parseODataEntries, d itself may be the array here, and each element is copied
			// field by field through populateODataEntry instead of being handed to the ODataEntry
			// constructor.
			if (jCollection.isArray()) {
				JsonArray jEntries = (JsonArray) jCollection;
				for (int i = 0; i < jEntries.size(); i++) {
					ODataEntry entry = new ODataEntry();
					populateODataEntry(entry, jEntries.get(i).asObject());
					entry.setCollectionId(entryId);
					entry.setSchema(schema);
					entries.add(entry);
				}
			} else {
				ODataEntry entry = new ODataEntry();
				populateODataEntry(entry, jCollection.asObject());
				entry.setCollectionId(entryId);
				entry.setSchema(schema);
				entries.add(entry);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new ParserException(e.getMessage(), e);
		}
		return entries;
	}

	/**
	 * Builds a feed from the entries of d plus a delta link taken from d.__delta; unlike
	 * parseODataServiceDocument, parse failures are not caught here and reach the caller.
	 */
	protected IODataFeed parseODataFeed(String payload, String entryId,
			IODataSchema schema) {
		ODataFeed feed = new ODataFeed();
		JsonDocumentParser parser = new JsonDocumentParser();
		JsonObject jn = parser.parse(payload).asObject();

		List<IODataEntry> entries = new ArrayList<IODataEntry>();
		// Passing the already parsed jn lets parseODataEntries skip its own parse of payload.
		entries = parseODataEntries(payload, entryId, schema, jn);
		String deltaLink = "";
		JsonObject jCollection = jn.get(JSON_TAG_D).asObject();
		if (jCollection.has(JSON_TAG_DELTA)) {
			deltaLink = jCollection.get(JSON_TAG_DELTA).asString();
		}

		if (deltaLink != null) {
			IODataLink delta = new ODataLink();
			delta.putAttribute(deltaLink, "href");
			delta.putAttribute("delta", "rel");
			feed.setDeltaLink(delta);
		}

		feed.setEntries(entries);
		feed.setSchema(schema);
		return feed;
	}

	/**
	 * Wraps the "d" object in an ODataServiceDocument; any failure is only printed, so callers get
	 * null instead of an exception.
	 */
	protected IODataServiceDocument parseODataServiceDocument(String payload) {
		JsonDocumentParser parser = new JsonDocumentParser();
		ODataServiceDocument serviceDoc = null;
		try {
			JsonObject jn = parser.parse(payload).asObject();
			JsonValue jCollection = jn.get(JSON_TAG_D);
			serviceDoc = new ODataServiceDocument(jCollection.asObject());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return serviceDoc;
	}

	/**
	 * Returns null when the top-level object has no "error" member; otherwise code, message and
	 * lang are each copied only when present and are left unset when absent. Parse failures are
	 * not caught.
	 */
	protected ODataError parseOdataError(String str) {
		JsonDocumentParser jdp = new JsonDocumentParser();
		ODataError oError = null;
		JsonObject jNode = jdp.parse(str).asObject();
		if (jNode.has(JSON_TAG_ERROR)) {
			oError = new ODataError(jNode);
			JsonObject oErrorNode = jNode.get(JSON_TAG_ERROR).asObject();
			if (oErrorNode.has(JSON_TAG_CODE)) {
				oError.setCode(oErrorNode.get(JSON_TAG_CODE).asString());
			}
			if (oErrorNode.has(JSON_TAG_MESSAGE)) {
				oError.setMessage(oErrorNode.get(JSON_TAG_MESSAGE).asString());
			}
			if (oErrorNode.has(JSON_TAG_LANGUAGE)) {
				oError.setLang(oErrorNode.get(JSON_TAG_LANGUAGE).asString());
			}
		}
		return oError;
	}

	/**
	 * Copies one JSON entry object into entry, member by member: __metadata supplies the id and
	 * title, nested objects carrying __metadata become complex properties, objects carrying
	 * __deferred become link documents, other objects are skipped, and every remaining value is
	 * stored as a plain property string.
	 */
	protected void populateODataEntry(ODataEntry entry, JsonObject jProperties) {
		Set<Map.Entry<String, JsonValue>> jEntries = jProperties.entrySet();
		for (Map.Entry<String, JsonValue> jEntry : jEntries) {
			// The id is the metadata uri and the title is the full type name, for example
			// "NS.Product", with no prefix removed; both uri and type must be present.
			if (jEntry.getKey().equalsIgnoreCase(JSON_TAG_METADATA)) {
				JsonObject jEntryValue = jEntry.getValue().asObject();
				String uri = jEntryValue.get(JSON_TAG_URI).asString();
				String id = uri;
				entry.putId(id);

				String typeFqn = jEntryValue.get(JSON_TAG_TYPE).asString();
				String entryTitle = typeFqn;
				entry.setTitle(entryTitle);
			} else {
				if (jEntry.getValue().isObject()) {
					String propName = jEntry.getKey();
					JsonObject jObject = jEntry.getValue().asObject();
					// For {"Address":{"__metadata":{...},"City":"Paris"}} this stores "Paris" as
					// field City of complex property Address and skips the nested __metadata.
					if (jObject.has(JSON_TAG_METADATA)) {
						Set<Map.Entry<String, JsonValue>> jNestedEntries = jObject
								.entrySet();
						for (Map.Entry<String, JsonValue> jNestedEntry : jNestedEntries) {
							if (!jNestedEntry.getKey().equalsIgnoreCase(
									JSON_TAG_METADATA)) {
								entry.putComplexPropertyValue(jNestedEntry
										.getValue().asString(), propName,
										jNestedEntry.getKey());
							}
						}
					} else if (jObject.has(JSON_TAG_DEFERRED)) {
						// A deferred navigation property becomes a link document whose href is the
						// deferred uri and whose title is the property name.
						JsonObject jDeferred = jObject.get(JSON_TAG_DEFERRED)
								.asObject();
						String urlStr = jDeferred.get(JSON_TAG_URI).asString();
						IODataLink link = new ODataLink();
						link.putAttribute(urlStr, "href");
						link.putAttribute(propName, "title");
						entry.putDocument(link.getDocument());
					}
				} else {
					entry.putPropertyValue(jEntry.getKey(), jEntry.getValue()
							.asString());
				}
			}
		}
	}
}
