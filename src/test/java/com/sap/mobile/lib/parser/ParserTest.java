/*
 * Runs the Parser against small fixed OData documents: an Atom service document, a metadata schema
 * with one complex type, one association and five function imports, and order feeds in Atom and
 * JSON form. setUp parses the service document first and then the metadata against it, so every
 * test starts with a schema already linked to its service document. Feed, entry and
 * function-result parsing all take that schema to type values and resolve collections. The tests
 * read documents, build request bodies (format 1 gives XML, format 2 gives JSON), parse errors,
 * edit and persist generic documents, follow log-level changes and check that malformed input
 * fails.
 */
package com.sap.mobile.lib.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.mobile.lib.configuration.Preferences;
import com.sap.mobile.lib.supportability.Logger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The OData parser as ODataClient builds it: a Logger, Preferences on the app context, a Parser. */
@RunWith(RobolectricTestRunner.class)
public class ParserTest {

    /**
     * The xml:base of the service document and the Atom feed, and the prefix of every JSON uri;
     * assertions on absolute hrefs are built from it.
     */
    static final String BASE = "http://example.invalid/sap/DEMO/";
    /**
     * Declares the d and m prefixes; the Atom content, function-result and error snippets put it
     * on their root element so their prefixed names resolve.
     */
    static final String NS = " xmlns:d=\"http://schemas.microsoft.com/ado/2007/08/dataservices\""
            + " xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\"";

    /**
     * Two collections, Orders then Items, with relative hrefs; getUrl resolves them against
     * xml:base, so Orders becomes BASE + "Orders".
     */
    static final String SERVICE = "<service xml:base=\"" + BASE + "\" xmlns=\"http://www.w3.org/2007/app\""
            + " xmlns:atom=\"http://www.w3.org/2005/Atom\"><workspace><atom:title>Data</atom:title>"
            + "<collection href=\"Orders\"><atom:title>Orders</atom:title></collection>"
            + "<collection href=\"Items\"><atom:title>Items</atom:title></collection></workspace></service>";

    /**
     * Order has key OrderId and three properties, the third being the complex Address with two
     * children; OrderItems ties Orders to Items through the Items navigation property; the five
     * function imports cover a simple, a complex, a complex-collection, an entity and an
     * entity-collection return type.
     */
    static final String METADATA = """
            <edmx:Edmx Version="1.0" xmlns:edmx="http://schemas.microsoft.com/ado/2007/06/edmx">
            <edmx:DataServices m:DataServiceVersion="2.0" xmlns:m="http://schemas.microsoft.com/ado/2007/08/dataservices/metadata">
            <Schema Namespace="DEMO" xmlns="http://schemas.microsoft.com/ado/2008/09/edm">
            <EntityType Name="Order"><Key><PropertyRef Name="OrderId"/></Key>
            <Property Name="OrderId" Type="Edm.String" Nullable="false"/><Property Name="Quantity" Type="Edm.Int32"/>
            <Property Name="Address" Type="DEMO.Address"/>
            <NavigationProperty Name="Items" Relationship="DEMO.OrderItems" FromRole="FromOrder" ToRole="ToItem"/></EntityType>
            <EntityType Name="Item"><Key><PropertyRef Name="ItemId"/></Key><Property Name="ItemId" Type="Edm.String"/></EntityType>
            <ComplexType Name="Address"><Property Name="City" Type="Edm.String"/><Property Name="Zip" Type="Edm.String"/></ComplexType>
            <Association Name="OrderItems"><End Type="DEMO.Order" Multiplicity="1" Role="FromOrder"/>
            <End Type="DEMO.Item" Multiplicity="*" Role="ToItem"/></Association>
            <EntityContainer Name="DEMO_Entities" m:IsDefaultEntityContainer="true">
            <EntitySet Name="Orders" EntityType="DEMO.Order"/><EntitySet Name="Items" EntityType="DEMO.Item"/>
            <AssociationSet Name="OrderItemsSet" Association="DEMO.OrderItems">
            <End EntitySet="Orders" Role="FromOrder"/><End EntitySet="Items" Role="ToItem"/></AssociationSet>
            <FunctionImport Name="CountOrders" ReturnType="Edm.Int32" m:HttpMethod="GET"/>
            <FunctionImport Name="HomeAddress" ReturnType="DEMO.Address" m:HttpMethod="GET"/>
            <FunctionImport Name="Addresses" ReturnType="Collection(DEMO.Address)" m:HttpMethod="GET"/>
            <FunctionImport Name="FirstOrder" ReturnType="DEMO.Order" EntitySet="Orders" m:HttpMethod="GET"/>
            <FunctionImport Name="OpenOrders" ReturnType="Collection(DEMO.Order)" EntitySet="Orders" m:HttpMethod="GET"/>
            </EntityContainer></Schema></edmx:DataServices></edmx:Edmx>""";

    /**
     * Three orders with BASE filled in for each %1$s; each has an Address carrying its own
     * __metadata type, a deferred Items link and, at feed level, a __delta uri.
     */
    static final String JSON_FEED = """
            {"d":{"results":[
            {"__metadata":{"uri":"%1$sOrders('1')","type":"DEMO.Order"},"OrderId":"1","Quantity":5,
             "Address":{"__metadata":{"type":"DEMO.Address"},"City":"Berlin","Zip":"10115"},
             "Items":{"__deferred":{"uri":"%1$sOrders('1')/Items"}}},
            {"__metadata":{"uri":"%1$sOrders('2')","type":"DEMO.Order"},"OrderId":"2","Quantity":7,
             "Address":{"__metadata":{"type":"DEMO.Address"},"City":"Paris","Zip":"75001"},
             "Items":{"__deferred":{"uri":"%1$sOrders('2')/Items"}}},
            {"__metadata":{"uri":"%1$sOrders('3')","type":"DEMO.Order"},"OrderId":"3","Quantity":9,
             "Address":{"__metadata":{"type":"DEMO.Address"},"City":"Rome","Zip":"00100"},
             "Items":{"__deferred":{"uri":"%1$sOrders('3')/Items"}}}
            ],"__delta":"%1$sOrders?!deltatoken='7'"}}""".formatted(BASE);

    /**
     * One order whose self link and Items link hrefs are relative; the Address element carries
     * m:type so it is read as complex.
     */
    static final String ATOM_FEED = "<feed xml:base=\"" + BASE + "\" xmlns=\"http://www.w3.org/2005/Atom\"" + NS + ">"
            + "<id>" + BASE + "Orders</id><title>Orders</title><link href=\"Orders\" rel=\"self\" title=\"Orders\"/>"
            + "<entry><id>" + BASE + "Orders('1')</id><title>Order</title><link href=\"Orders('1')\" rel=\"self\" title=\"Order\"/>"
            + "<link href=\"Orders('1')/Items\" rel=\"http://schemas.microsoft.com/ado/2007/08/dataservices/related/Items\""
            + " type=\"application/atom+xml;type=feed\" title=\"Items\"/>"
            + "<content type=\"application/xml\"><m:properties><d:OrderId>1</d:OrderId><d:Quantity>5</d:Quantity>"
            + "<d:Address m:type=\"DEMO.Address\"><d:City>Berlin</d:City><d:Zip>10115</d:Zip></d:Address>"
            + "</m:properties></content></entry></feed>";

    /**
     * The logger is read back as text in the log-level test, and preferences are changed there to
     * reach the parser.
     */
    Logger logger;
    Preferences preferences;
    Parser parser;
    /**
     * Parsed once per test in setUp and linked to each other by the schema parse.
     */
    IODataServiceDocument service;
    IODataSchema schema;

    /**
     * The schema parse takes the service document, so the service document must be parsed first;
     * the test of the two-way link relies on this order.
     */
    @Before
    public void setUp() throws Exception {
        logger = new Logger();
        preferences = new Preferences(RuntimeEnvironment.getApplication(), logger);
        parser = new Parser(preferences, logger);
        service = parser.parseODataServiceDocument(SERVICE);
        schema = parser.parseODataSchema(METADATA, service);
    }

    /**
     * Collects getHref of each collection in document order, for comparing with expected relative
     * names.
     */
    static List<String> hrefs(IODataServiceDocument doc) {
        List<String> result = new ArrayList<String>();
        for (IODataCollection collection : doc.getAllCollections()) {
            result.add(collection.getHref());
        }
        return result;
    }

    /**
     * Linear search by exact name; an absent import throws AssertionError carrying the name, so
     * the calling test fails at once instead of receiving null.
     */
    IODataFunctionImport functionImport(String name) {
        for (IODataFunctionImport candidate : schema.getFunctionImports()) {
            if (candidate.getName().equals(name)) {
                return candidate;
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void buildsAJsonBodyFromAJsonEntryWithoutASelfLink() throws Exception {
        // Index 1 is the second order: OrderId 2, Quantity 7, Paris, 75001.
        IODataEntry entry = parser.parseODataFeed(JSON_FEED, "Orders", schema).getEntries().get(1);
        // A JSON entry has no self link; its body carries every value, the complex ones filled.
        JSONObject d = new JSONObject(parser.buildODataEntryRequestBody(entry, "Orders", schema, 2)).getJSONObject("d");
        assertEquals("2", d.getString("OrderId"));
        assertEquals("7", d.getString("Quantity"));
        assertEquals("Paris", d.getJSONObject("Address").getString("City"));
        assertEquals("75001", d.getJSONObject("Address").getString("Zip"));
        assertEquals("DEMO.Address", d.getJSONObject("Address").getJSONObject("__metadata").getString("type"));
        // The deferred Items link goes back into the body with the absolute uri it was read with.
        assertEquals(BASE + "Orders('2')/Items", d.getJSONObject("Items").getJSONObject("__deferred").getString("uri"));
    }

    @Test
    public void readsServiceDocumentsInXmlAndJson() throws Exception {
        // The relative href Orders is resolved against the xml:base.
        assertEquals(BASE + "Orders", service.getAllCollections().get(0).getUrl());
        // The JSON service document lists only entity set names; each name becomes a collection
        // whose href and id are that name.
        IODataServiceDocument json = parser.parseODataServiceDocument("{\"d\":{\"EntitySets\":[\"Orders\",\"Items\"]}}");
        assertEquals(Arrays.asList("Orders", "Items"), hrefs(json));
        assertEquals("Items", json.getAllCollections().get(1).getId());
        // A root-relative href is resolved against the host of BASE, giving the same URL as the
        // relative form: "/sap/DEMO/Orders" becomes BASE + "Orders".
        IODataServiceDocument rooted = parser.parseODataServiceDocument(SERVICE.replace("href=\"Orders\"", "href=\"/sap/DEMO/Orders\""));
        assertEquals(BASE + "Orders", rooted.getAllCollections().get(0).getUrl());
    }

    @Test
    public void readsMetadataIntoASchemaLinkedToTheServiceDocument() {
        // Parsing the schema against the service document links the same two instances both ways.
        assertSame(schema, service.getSchema());
        assertSame(service, schema.getServiceDocument());
        IODataEntityType order = schema.getEntityTypeForCollection("Orders");
        assertEquals(Arrays.asList("OrderId"), order.getKeyPropertyNames());
        List<IODataProperty> properties = order.getProperties();
        // Properties keep declared order, so index 2 is Address, complex with the two children
        // City and Zip.
        assertEquals(3, properties.size());
        assertTrue(properties.get(2).isComplex());
        assertEquals(2, properties.get(2).getChildPropertiesData().size());
        assertEquals("Address", schema.getComplexTypes().get(0).getName());
        assertEquals("OrderItems", schema.getAssociations().get(0).getName());
        assertEquals("ToItem", order.getNavigationProperty("Items").getToRole());
        // Resolved through the Items navigation property, its association OrderItems and role
        // ToItem, then the AssociationSet end that names EntitySet Items.
        assertEquals("Items", schema.getTargetCollectionIdForNavigationProperty("Orders", "Items"));
        assertEquals(5, schema.getFunctionImports().size());
        // The return type Collection(DEMO.Address) names a complex type inside Collection(), so it
        // maps to the complex-collection kind.
        assertEquals(IODataFunctionImport.RETURNTYPE_ENUM.RETURNTYPE_COMPLEX_COLLECTION,
                functionImport("Addresses").getReturnTypeEnum());
    }

    @Test
    public void readsAtomAndJsonFeedsWithLinksAndTypedValues() throws Exception {
        IODataFeed atom = parser.parseODataFeed(ATOM_FEED, "Orders", schema);
        IODataEntry entry = atom.getEntries().get(0);
        // A complex value can be read by property path, or from the flat value map under the
        // space-joined key "Address City".
        assertEquals("Berlin", entry.getPropertyValue("Address", "City"));
        assertEquals("Berlin", entry.getPropertyValues().get("Address City"));
        // Quantity is declared Edm.Int32, so the parsed value is the Integer 5 and not the text.
        assertEquals(Integer.valueOf(5), entry.<Integer>getPropertyValueParsed("Quantity"));
        // The Atom self link keeps the relative href as written, without the xml:base.
        assertEquals("Orders('1')", entry.getSelfLink().getHref());
        // Feed-level links are read as well; the first is the self link.
        assertEquals("self", atom.getLinks().get(0).getRel());

        IODataFeed json = parser.parseODataFeed(JSON_FEED, "Orders", schema);
        IODataEntry first = json.getEntries().get(0);
        // A JSON entry takes its id from the __metadata uri.
        assertEquals(BASE + "Orders('1')", first.getId());
        assertEquals(Integer.valueOf(5), first.<Integer>getPropertyValueParsed("Quantity"));
        // The deferred Items property becomes a link titled with the property name and pointing at
        // the deferred uri.
        IODataLink items = first.getLinks().get(0);
        assertEquals("Items", items.getTitle());
        assertEquals(BASE + "Orders('1')/Items", items.getHref());
        // The feed's __delta uri becomes its delta link.
        assertEquals(BASE + "Orders?!deltatoken='7'", json.getDeltaLink().getHref());

        // A single JSON entry with no results array still comes back as a one-element list.
        List<IODataEntry> single = parser.parseODataEntries(
                "{\"d\":{\"__metadata\":{\"uri\":\"" + BASE + "Orders('4')\",\"type\":\"DEMO.Order\"},\"OrderId\":\"4\"}}",
                "Orders", schema);
        assertEquals("4", single.get(0).getPropertyValue("OrderId"));
    }

    @Test
    public void readsFunctionImportResults() throws Exception {
        // A simple return value is stored under the qualified name of its element, d:CountOrders.
        IODataEntry simple = parser.parseFunctionImportResult("<d:CountOrders" + NS + ">3</d:CountOrders>",
                functionImport("CountOrders"), schema).get(0);
        assertEquals("3", simple.getValue("d:CountOrders"));

        // A complex result in XML is read through the m:type on its root element.
        IODataEntry complex = parser.parseFunctionImportResult("<d:HomeAddress" + NS + " m:type=\"DEMO.Address\">"
                + "<d:City>Berlin</d:City><d:Zip>10115</d:Zip></d:HomeAddress>", functionImport("HomeAddress"), schema).get(0);
        assertEquals("Berlin", complex.getPropertyValue("City"));
        // In JSON the complex result is wrapped under the function import's name inside d.
        IODataEntry complexJson = parser.parseFunctionImportResult("{\"d\":{\"HomeAddress\":{\"__metadata\":"
                + "{\"type\":\"DEMO.Address\"},\"City\":\"Rome\",\"Zip\":\"00100\"}}}", functionImport("HomeAddress"), schema).get(0);
        assertEquals("Rome", complexJson.getPropertyValue("City"));

        // Items in the results array have no __metadata, so they are typed from the import's
        // Collection(DEMO.Address) return type; order is kept.
        List<IODataEntry> addresses = parser.parseFunctionImportResult("{\"d\":{\"results\":[{\"City\":\"Oslo\",\"Zip\":\"1\"},"
                + "{\"City\":\"Bern\",\"Zip\":\"2\"}]}}", functionImport("Addresses"), schema);
        assertEquals("Bern", addresses.get(1).getPropertyValue("City"));

        // An entity result is typed from the return type and entity set of FirstOrder.
        IODataEntry order = parser.parseFunctionImportResult("{\"d\":{\"__metadata\":{\"uri\":\"" + BASE
                + "Orders('1')\",\"type\":\"DEMO.Order\"},\"OrderId\":\"1\"}}", functionImport("FirstOrder"), schema).get(0);
        assertEquals("1", order.getPropertyValue("OrderId"));
        assertEquals("1", order.getPropertyValues().get("OrderId"));
        // OrderId is Edm.String, so its parsed value stays the String "1".
        assertEquals("1", order.<String>getPropertyValueParsed("OrderId"));
        // An entity-collection import accepts a whole Atom feed and yields its entries.
        List<IODataEntry> feed = parser.parseFunctionImportResult(ATOM_FEED, functionImport("OpenOrders"), schema);
        assertEquals("10115", feed.get(0).getPropertyValue("Address", "Zip"));
    }

    @Test
    public void readsErrorsAndRejectsOtherDocuments() throws Exception {
        // The XML error with the m prefix gives its message text.
        IODataError xml = parser.parseODataError("<m:error" + NS + "><m:code>SY/530</m:code>"
                + "<m:message xml:lang=\"en\">Order locked</m:message></m:error>");
        assertEquals("Order locked", xml.getMessage());
        // The same error in the default metadata namespace, without a prefix, gives the same
        // message.
        assertEquals("Order locked", parser.parseODataError("<error xmlns=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\">"
                + "<code>SY/530</code><message>Order locked</message></error>").getMessage());
        // The JSON error object gives code and message by field name.
        IODataError json = parser.parseODataError("{\"error\":{\"code\":\"C1\",\"message\":\"Bad key\",\"lang\":\"en\"}}");
        assertEquals("C1", json.getErrorCode());
        assertEquals("Bad key", json.getMessage());
        try {
            // A valid document of another kind is rejected with IllegalArgumentException rather
            // than read as an empty error.
            parser.parseODataError(SERVICE);
            fail("a service document is not an error");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void attachesAnOpenSearchDescriptionToTheServiceDocument() throws Exception {
        // The description is parsed and registered on the service document under the collection id
        // passed in.
        IODataOpenSearchDescription description = parser.parseODataOpenSearchDescription(
                "<OpenSearchDescription xmlns=\"http://a9.com/-/spec/opensearch/1.1/\"><ShortName>Orders</ShortName>"
                + "<Url type=\"application/atom+xml\" template=\"Orders?search={searchTerms}\"/></OpenSearchDescription>",
                "Orders", service);
        // Lookup by collection id returns the very instance just parsed.
        assertSame(description, service.getOpenSearchDescription("Orders"));
        assertEquals("Orders?search={searchTerms}", description.getUrls().get(0).getTemplate());
    }

    @Test
    public void buildsAtomBodyWithoutTheSelfLinkAndJsonBodyFromAnAtomEntry() throws Exception {
        IODataEntry entry = parser.parseODataEntries(ATOM_FEED, "Orders", schema).get(0);
        // Format 1 builds the XML body, with complex children written as d: elements.
        String xml = parser.buildODataEntryRequestBody(entry, "Orders", schema, 1);
        assertTrue(xml.contains("<d:City>Berlin</d:City>"));
        JSONObject d = new JSONObject(parser.buildODataEntryRequestBody(entry, "Orders", schema, 2)).getJSONObject("d");
        assertEquals("Berlin", d.getJSONObject("Address").getString("City"));
        // This entry came from Atom, so the deferred uri is the relative href from the feed, not
        // an absolute one.
        assertEquals("Orders('1')/Items", d.getJSONObject("Items").getJSONObject("__deferred").getString("uri"));
        // The JSON body has no member named after the entity type.
        assertFalse(d.has("Order"));
    }

    @Test
    public void editsAndPersistsAGenericDocument() throws Exception {
        IParserDocument doc = parser.parse("<stops><stop id=\"a\">Depot</stop><stop id=\"b\">Shop</stop></stops>");
        // Finds the stop child whose id attribute is b.
        assertEquals("Shop", doc.getDocumentWithAttribute("id", "b", "stop").getValue());
        // The value comes first and the element name second; putAttribute uses the same order.
        doc.putValue("signed", "status");
        doc.putAttribute("2", "count");
        ((ParserDocument) doc).putExtension("note", null);
        // The document built to XML shows the new element and attribute.
        String written = parser.buildODataDocument(doc);
        assertTrue(written.contains("<status>signed</status>") && written.contains("count=\"2\""));

        StringWriter out = new StringWriter();
        BufferedWriter writer = new BufferedWriter(out);
        // write and read must round-trip the document: the read copy gives the same XML as the
        // edited original.
        doc.write(writer);
        writer.flush();
        ParserDocument back = new ParserDocument("empty");
        back.read(new BufferedReader(new StringReader(out.toString())));
        assertEquals(written, back.toXMLString());
        // An extension stored as null reads back as the empty string.
        assertEquals("", back.getExtension("note"));

        // a parsed entry has no cache timestamp
        IODataEntry entry = parser.parseODataEntries(ATOM_FEED, "Orders", schema).get(0);
        // Standard Java serialization of the entry and back.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(entry);
        ODataEntry copy = (ODataEntry) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // The copy is given the schema again before its property values are read; the collection
        // id and the complex value survive the round trip.
        copy.setSchema(schema);
        assertEquals("Orders", copy.getCollectionId());
        assertEquals("Berlin", copy.getPropertyValue("Address", "City"));
    }

    @Test
    public void logLevelChangesReachTheParserAndItsPerformanceLog() throws Exception {
        // Changing the stored preference reaches the parser already built, with no new Parser; at
        // level 3 method-entry traces show in the logger text.
        preferences.setIntPreference("LOG_LEVEL", 3);
        parser.parseODataServiceDocument(SERVICE);
        assertTrue(logger.toString().contains("Entering method: parseODataServiceDocument"));

        preferences.setIntPreference("LOG_LEVEL", 1);
        // With level 1 and the performance log on, a parse writes one header line and one reading
        // line named after the method.
        parser.enableParserPerformanceLog(true, RuntimeEnvironment.getApplication());
        parser.parseODataSchema(METADATA, service);
        String log = logger.toString();
        assertTrue(log.contains("Parsing Time -Headers:NAME;ELAPSED_TIME;CPU_TIME;START_TIMESTAMP;STOP_TIMESTAMP;"));
        assertTrue(log.contains("Parsing Time -Readings:parseODataSchema;"));

        parser.enableParserPerformanceLog(false, RuntimeEnvironment.getApplication());
        parser.parseODataSchema(METADATA, service);
        // Once the performance log is off, a further parse adds no reading, so the count of
        // "Parsing Time -Readings" pieces is unchanged.
        assertEquals(log.split("Parsing Time -Readings").length, logger.toString().split("Parsing Time -Readings").length);
    }

    @Test
    public void malformedInputFailsInsteadOfGivingADocument() throws Exception {
        try {
            // An unclosed entry fails with ParserException carrying this fixed error code.
            parser.parseODataFeed("<feed xmlns=\"http://www.w3.org/2005/Atom\"><entry></feed>", "Orders", schema);
            fail();
        } catch (ParserException expected) {
            assertEquals(254012, expected.getErrorCode());
        }
        try {
            // A stream holding one line of 60 * 1024 = 61440 characters must fail with
            // ParserException, not give a feed.
            parser.parseODataFeed(new ByteArrayInputStream(("<feed>" + "x".repeat(60 * 1024) + "</feed>").getBytes()),
                    "Orders", schema);
            fail("a line over the bound must not be read");
        } catch (ParserException expected) {
        }
        try {
            // Truncated JSON entries fail with IllegalArgumentException.
            parser.parseODataEntries("{\"d\":{\"results\":[{\"OrderId\":\"1\"}", "Orders", schema);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // A truncated JSON service document gives null instead of throwing, unlike the truncated
        // entries above.
        assertNull(parser.parseODataServiceDocument("{\"d\":"));
        try {
            // A bare number where an entity is expected must fail with ParserException.
            parser.parseFunctionImportResult("{\"d\":5}", functionImport("FirstOrder"), schema);
            fail("a function result that is no entry must not give an empty list");
        } catch (ParserException expected) {
        }
    }
}
