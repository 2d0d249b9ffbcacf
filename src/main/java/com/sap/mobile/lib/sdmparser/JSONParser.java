/*
 * Turns verbose OData JSON payloads, which wrap their data in a top-level "d" member, into
 * SDMODataEntry objects and service documents. Each parse method creates its own
 * JsonDocumentParser, unwraps "d" and, where present, "results". It then fills entries either
 * through the SDMODataEntry JSON constructor or through populateODataEntry. That method maps
 * __metadata to id and title, nested objects to complex properties or deferred links, and all
 * other members to plain property values. The function-import and complex-type methods wrap the
 * parsed entries in SDMODataReturnTypeEntry objects. Each such entry carries a one-property schema
 * naming the complex type looked up in the given schema.
 */
package com.sap.mobile.lib.sdmparser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.JsonArray;
import unnamed.JsonValue;
import unnamed.JsonObject;
import unnamed.JsonDocumentParser;

@Deprecated
public class JSONParser {

	/**
	 * These tag names are static but not final, so reassigning one changes parsing for every
	 * instance.
	 */
	protected static String JSON_TAG_DEFERRED = "__deferred";
	protected static String JSON_TAG_METADATA = "__metadata";
	protected static String JSON_TAG_D = "d";
	protected static String JSON_TAG_RESULTS = "results";
	protected static String JSON_TAG_DELTA = "__delta";
	protected static String JSON_TAG_URI = "uri";
	protected static String JSON_TAG_TYPE = "type";

	/**
	 * Copies each non-metadata member into aEntry under the path (aComplexProperty, memberName).
	 * For example, {"__metadata":{...},"City":"X"} with aComplexProperty "Address" stores "X" at
	 * Address/City. The __metadata key is matched case-insensitively and then skipped. The cast
	 * requires aMember to be a JSON object.
	 */
	private void populateComplexEntry(JsonValue aMember, SDMODataEntry aEntry, String aComplexProperty) {

		JsonObject o = (JsonObject) aMember;
		for (Map.Entry<String, JsonValue> element : o.entrySet()) {
			if (element.getKey().equalsIgnoreCase(JSON_TAG_METADATA)) {
				String type = element.getValue().asObject().get(JSON_TAG_TYPE).asString();
				if (type.contains(".")) {
					type.substring(type.indexOf(".") + 1);
				}
				continue;
			} else {
				aEntry.putComplexPropertyValue(element.getValue().asString(), aComplexProperty, element.getKey());
			}
		}
	}

	/**
	 * Expects {"d":{"results":[...]}}. If results is not an array, the method returns an empty
	 * list. The schema is looked up inside the per-entry loop, so zero results return an empty
	 * list without validating aSchemaReference.
	 */
	protected List<ISDMODataEntry> parseComplexEntry(String aContent, String aComplexType,
			ISDMODataSchema aSchema, String aSchemaReference) throws SDMParserException {
		List<ISDMODataEntry> oReturn = new ArrayList<ISDMODataEntry>();
		List<ISDMODataEntry> oTempHolderEntries = new ArrayList<ISDMODataEntry>();
		JsonDocumentParser oParser = new JsonDocumentParser();
		// This parse runs outside the try, so a failure here is not wrapped in SDMParserException.
		JsonValue oTree = oParser.parse(aContent).asObject().//
				get(JSON_TAG_D).//
				asObject().get(JSON_TAG_RESULTS);

		if (oTree.isArray()) {
			JsonArray oArray = oTree.asArray();
			for (int i = 0; i < oArray.size(); i++) {
				SDMODataEntry oEntry = new SDMODataEntry();
				JsonObject oComplexEntry = oArray.get(i).asObject();
				populateComplexEntry(oComplexEntry, oEntry, aComplexType);
				oTempHolderEntries.add(oEntry);
			}
		}

		try {
			for (ISDMODataEntry iSDMODataEntry : oTempHolderEntries) {

				SDMODataReturnTypeEntry oComplexTypeEntry = new SDMODataReturnTypeEntry(true);
				ISDMODataComplexType oSDMODataComplexType = aSchema.getComplexType(aSchemaReference);
				if (oSDMODataComplexType == null) {
					throw new IllegalArgumentException(
							"Argument 'schema' must contain the valid Complex Type description for the return Complex Type");
				}
				String schemaComplexTypeName = oSDMODataComplexType.getName();
				if (schemaComplexTypeName == null) {
					throw new IllegalArgumentException(
							"Argument 'schema' must contain the valid Complex Type description for the return Complex Type");
				}

				List<ISDMODataProperty> propData = new ArrayList<ISDMODataProperty>();
				ISDMODataProperty property = new SDMODataProperty();
				// putAttribute takes the value first and the attribute name second. The single
				// property gets Name set to the schema's complex type name and Type set to
				// aSchemaReference.
				property.putAttribute(schemaComplexTypeName, "Name");
				property.putAttribute(aSchemaReference, "Type");
				propData.add(property);

				oComplexTypeEntry
						.setSchema(new SDMODataReturnTypeEntry.SDMODataReturnSchema(propData,
								(SDMODataComplexType) oSDMODataComplexType));

				// Adds the sub-document named aComplexType, taken from the temporary entry's
				// properties document, to the return entry.
				oComplexTypeEntry.putDocument(iSDMODataEntry.getPropertiesDocument().getDocument(
						aComplexType));

				oReturn.add(oComplexTypeEntry);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new SDMParserException(e.getMessage(), e);
		}

		return oReturn;
	}

	/**
	 * Parses aContent with no collection or schema and keeps only the first entry. If parsing
	 * yields no entries, get(0) throws, and the catch turns that into SDMParserException.
	 */
	protected List<ISDMODataEntry> parseFunctionImportComplexType(String aContent, String aResultName,
			ISDMODataSchema aSchema, String aSchemaReference) throws SDMParserException {
		List<ISDMODataEntry> oReturn = new ArrayList<ISDMODataEntry>();
		try {

			// only the first parsed entry holds the function import result
			ISDMODataEntry iSDMODataEntry = parseODataEntry(aContent, null, null).get(0);

			SDMODataReturnTypeEntry oComplexTypeEntry = new SDMODataReturnTypeEntry(true);
			ISDMODataComplexType oSDMODataComplexType = aSchema.getComplexType(aSchemaReference);
			if (oSDMODataComplexType == null) {
				throw new IllegalArgumentException(
						"Argument 'schema' must contain the valid Complex Type description for the return Complex Type");
			}
			String schemaComplexTypeName = oSDMODataComplexType.getName();
			if (schemaComplexTypeName == null) {
				throw new IllegalArgumentException(
						"Argument 'schema' must contain the valid Complex Type description for the return Complex Type");
			}

			List<ISDMODataProperty> propData = new ArrayList<ISDMODataProperty>();
			ISDMODataProperty property = new SDMODataProperty();
			property.putAttribute(schemaComplexTypeName, "Name");
			property.putAttribute(aSchemaReference, "Type");
			propData.add(property);

			oComplexTypeEntry
					.setSchema(new SDMODataReturnTypeEntry.SDMODataReturnSchema(propData,
							(SDMODataComplexType) oSDMODataComplexType));

			oComplexTypeEntry.putDocument(iSDMODataEntry.getPropertiesDocument().getDocument(
					aResultName));

			oReturn.add(oComplexTypeEntry);
		} catch (Exception e) {
			e.printStackTrace();
			throw new SDMParserException(e.getMessage(), e);
		}

		return oReturn;
	}

	/**
	 * When "d" has a results array, each element becomes an entry. When getArray returns null, "d"
	 * itself is treated as one entry. Every entry gets aCollectionId and aSchema. Failures here
	 * are not converted to SDMParserException.
	 */
	protected List<ISDMODataEntry> parseODataEntries(String aContent, String aCollectionId, ISDMODataSchema aSchema) {
		List<ISDMODataEntry> oReturn = new ArrayList<ISDMODataEntry>();
		JsonDocumentParser oParser = new JsonDocumentParser();
		JsonObject oTree = oParser.parse(aContent).asObject().//
				get(JSON_TAG_D).//
				asObject();
		JsonArray oArray = oTree.getArray(JSON_TAG_RESULTS);
		if (oArray != null) {
			for (int i = 0; i < oArray.size(); i++) {
				JsonObject oEntry = oArray.get(i).asObject();

				SDMODataEntry oPersistenceDocument = new SDMODataEntry(oEntry);

				oPersistenceDocument.setCollectionId(aCollectionId);

				oPersistenceDocument.setSchema(aSchema);

				oReturn.add(oPersistenceDocument);
			}
		} else {

			SDMODataEntry oPersistenceDocument = new SDMODataEntry(oTree);

			oPersistenceDocument.setCollectionId(aCollectionId);

			oPersistenceDocument.setSchema(aSchema);

			oReturn.add(oPersistenceDocument);
		}
		return oReturn;
	}

	/**
	 * "d" may be an array, where each element becomes one entry, or an object, which becomes a
	 * single entry. Entries are filled by populateODataEntry rather than the JSON constructor.
	 */
	protected List<ISDMODataEntry> parseODataEntry(String aContent, String aCollectionId, ISDMODataSchema aSchema) throws SDMParserException {
		List<ISDMODataEntry> oReturn = new ArrayList<ISDMODataEntry>();
		JsonDocumentParser oParser = new JsonDocumentParser();
		try {
			JsonValue oD = oParser.parse(aContent).asObject().//
					get(JSON_TAG_D)//
					;
			if (oD.isArray()) {
				for (int i = 0; i < ((JsonArray) oD).size(); i++) {
					SDMODataEntry oEntry = new SDMODataEntry();
					populateODataEntry(oEntry, ((JsonArray) oD).get(i).asObject());
					oReturn.add(oEntry);
				}
			} else {
				SDMODataEntry oEntry = new SDMODataEntry();
				populateODataEntry(oEntry, oD.asObject());
				oReturn.add(oEntry);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new SDMParserException(e.getMessage(), e);
		}
		return oReturn;
	}

	/**
	 * Returns null if parsing or construction fails, after printing the stack trace, so callers
	 * must handle null.
	 */
	protected ISDMODataServiceDocument parseODataServiceDocument(String aContent) {
		JsonDocumentParser oParser = new JsonDocumentParser();

		SDMODataServiceDocument parsedData = null;
		try {
			JsonObject oTree = oParser.parse(aContent).asObject().//
					get(JSON_TAG_D).//
					asObject();
			parsedData = new SDMODataServiceDocument(oTree);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return parsedData;
	}

	/**
	 * Example:
	 * {"__metadata":{"uri":"U","type":"T"},"Name":"A","Addr":{"__metadata":{},"City":"B"},"Orders":{"__deferred":{"uri":"L"}}}
	 * gives id U and title T. It also sets property Name=A, complex value Addr/City=B, and a link
	 * with href L and title Orders.
	 */
	protected void populateODataEntry(SDMODataEntry aEntry, JsonObject o) {

		for (Map.Entry<String, JsonValue> element : o.entrySet()) {
			if (element.getKey().equalsIgnoreCase(JSON_TAG_METADATA)) {
				String id = element.getValue().asObject().get(JSON_TAG_URI).asString();
				aEntry.putId(id);
				String type = element.getValue().asObject().get(JSON_TAG_TYPE).asString();
				aEntry.setTitle(type);
				continue;
			}
			// handle non-metadata
			if (element.getValue().isObject()) {
				// May be complex type or may be a link to related data
				String key = element.getKey();
				JsonObject elementValue = element.getValue().asObject();
				// 1) check for __metadata
				// 2) if no __metadata then check for deferred to see if it is
				// link
				if (elementValue.has(JSON_TAG_METADATA)) {
					for (Map.Entry<String, JsonValue> element2 : elementValue.entrySet()) {
						if (element2.getKey().equalsIgnoreCase(JSON_TAG_METADATA)) {
							continue;
						}
						// handle real properties
						aEntry.putComplexPropertyValue(element2.getValue().asString(), key, element2.getKey());
					}
				} else if (elementValue.has(JSON_TAG_DEFERRED)) {
					String url = elementValue.get(JSON_TAG_DEFERRED).asObject().get(JSON_TAG_URI).asString();
					ISDMODataLink link = new SDMODataLink();
					link.putAttribute(url, "href");
					link.putAttribute(key, "title");
					aEntry.putDocument(link.getDocument());
				}

				// Object members with neither __metadata nor __deferred are skipped without adding
				// anything.
				continue;
			}
			// Only objects are filtered out above, so array values also reach this plain-property
			// path.
			aEntry.putPropertyValue(element.getKey(), element.getValue().asString());
		}
	}
}
