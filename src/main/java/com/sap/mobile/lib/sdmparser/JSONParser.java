package com.sap.mobile.lib.sdmparser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.bnl;
import unnamed.bno;
import unnamed.bnr;
import unnamed.bnt;

@Deprecated
public class JSONParser {

	/**
	 * These tags are static but not final, so assigning any of them changes parsing for every
	 * instance.
	 */
	protected static String JSON_TAG_DEFERRED = "__deferred";
	protected static String JSON_TAG_METADATA = "__metadata";
	protected static String JSON_TAG_D = "d";
	protected static String JSON_TAG_RESULTS = "results";
	protected static String JSON_TAG_DELTA = "__delta";
	protected static String JSON_TAG_URI = "uri";
	protected static String JSON_TAG_TYPE = "type";

	private void populateComplexEntry(bno aMember, SDMODataEntry aEntry, String aComplexProperty) {

		bnr o = (bnr) aMember;
		for (Map.Entry<String, bno> element : o.a()) {
			if (element.getKey().equalsIgnoreCase(JSON_TAG_METADATA)) {
				// The type is read but not kept; only the property values of the complex member
				// are stored.
				String type = element.getValue().l().b(JSON_TAG_TYPE).c();
				if (type.contains(".")) {
					type.substring(type.indexOf(".") + 1);
				}
				continue;
			} else {
				// Each member is stored under the path of the complex property name and the member
				// name.
				aEntry.putComplexPropertyValue(element.getValue().c(), aComplexProperty, element.getKey());
			}
		}
	}

	protected List<ISDMODataEntry> parseComplexEntry(String aContent, String aComplexType,
			ISDMODataSchema aSchema, String aSchemaReference) {
		List<ISDMODataEntry> oReturn = new ArrayList<ISDMODataEntry>();
		List<ISDMODataEntry> oTempHolderEntries = new ArrayList<ISDMODataEntry>();
		bnt oParser = new bnt();
		// Walks the d then results path; content without that nesting fails here before any entry
		// is built.
		bno oTree = oParser.a(aContent).l().//
				b(JSON_TAG_D).//
				l().b(JSON_TAG_RESULTS);

		// Only an array result yields entries; any other results value leaves the list empty.
		if (oTree.h()) {
			bnl oArray = oTree.m();
			for (int i = 0; i < oArray.a(); i++) {
				SDMODataEntry oEntry = new SDMODataEntry();
				bnr oComplexEntry = oArray.a(i).l();
				populateComplexEntry(oComplexEntry, oEntry, aComplexType);
				oTempHolderEntries.add(oEntry);
			}
		}

		try {
			for (ISDMODataEntry iSDMODataEntry : oTempHolderEntries) {

				SDMODataReturnTypeEntry oComplexTypeEntry = new SDMODataReturnTypeEntry(true);
				ISDMODataComplexType oSDMODataComplexType = aSchema.getComplexType(aSchemaReference);
				// The schema check sits inside the loop, so with no parsed entries an unknown
				// complex type is never reported.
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
						aComplexType));

				oReturn.add(oComplexTypeEntry);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return oReturn;
	}

	protected List<ISDMODataEntry> parseFunctionImportComplexType(String aContent, String aResultName,
			ISDMODataSchema aSchema, String aSchemaReference) {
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
		}

		return oReturn;
	}

	protected List<ISDMODataEntry> parseODataEntries(String aContent, String aCollectionId, ISDMODataSchema aSchema) {
		List<ISDMODataEntry> oReturn = new ArrayList<ISDMODataEntry>();
		bnt oParser = new bnt();
		bnr oTree = oParser.a(aContent).l().//
				b(JSON_TAG_D).//
				l();
		// A missing results array means the d object is a single entry rather than a feed.
		bnl oArray = oTree.c(JSON_TAG_RESULTS);
		if (oArray != null) {
			for (int i = 0; i < oArray.a(); i++) {
				bnr oEntry = oArray.a(i).l();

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

	protected List<ISDMODataEntry> parseODataEntry(String aContent, String aCollectionId, ISDMODataSchema aSchema) {
		List<ISDMODataEntry> oReturn = new ArrayList<ISDMODataEntry>();
		bnt oParser = new bnt();
		try {
			bno oD = oParser.a(aContent).l().//
					b(JSON_TAG_D)//
					;
			// d may be an array of entries or a single object; both produce one entry per object.
			if (oD.h()) {
				for (int i = 0; i < ((bnl) oD).a(); i++) {
					SDMODataEntry oEntry = new SDMODataEntry();
					populateODataEntry(oEntry, ((bnl) oD).a(i).l());
					oReturn.add(oEntry);
				}
			} else {
				SDMODataEntry oEntry = new SDMODataEntry();
				populateODataEntry(oEntry, oD.l());
				oReturn.add(oEntry);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return oReturn;
	}

	protected ISDMODataServiceDocument parseODataServiceDocument(String aContent) {
		bnt oParser = new bnt();

		SDMODataServiceDocument parsedData = null;
		try {
			bnr oTree = oParser.a(aContent).l().//
					b(JSON_TAG_D).//
					l();
			parsedData = new SDMODataServiceDocument(oTree);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return parsedData;
	}

	protected void populateODataEntry(SDMODataEntry aEntry, bnr o) {

		for (Map.Entry<String, bno> element : o.a()) {
			if (element.getKey().equalsIgnoreCase(JSON_TAG_METADATA)) {
				// The metadata uri becomes the entry id and the metadata type becomes the title.
				String id = element.getValue().l().b(JSON_TAG_URI).c();
				aEntry.putId(id);
				String type = element.getValue().l().b(JSON_TAG_TYPE).c();
				aEntry.setTitle(type);
				continue;
			}
			// handle non-metadata
			if (element.getValue().i()) {
				// May be complex type or may be a link to related data
				String key = element.getKey();
				bnr elementValue = element.getValue().l();
				// 1) check for __metadata
				// 2) if no __metadata then check for deferred to see if it is
				// link
				if (elementValue.a(JSON_TAG_METADATA)) {
					for (Map.Entry<String, bno> element2 : elementValue.a()) {
						if (element2.getKey().equalsIgnoreCase(JSON_TAG_METADATA)) {
							continue;
						}
						// handle real properties
						aEntry.putComplexPropertyValue(element2.getValue().c(), key, element2.getKey());
					}
				} else if (elementValue.a(JSON_TAG_DEFERRED)) {
					String url = elementValue.b(JSON_TAG_DEFERRED).l().b(JSON_TAG_URI).c();
					ISDMODataLink link = new SDMODataLink();
					link.putAttribute(url, "href");
					link.putAttribute(key, "title");
					aEntry.putDocument(link.getDocument());
				}

				continue;
			}
			// Plain values are stored as simple properties under their JSON key.
			aEntry.putPropertyValue(element.getKey(), element.getValue().c());
		}
	}
}
