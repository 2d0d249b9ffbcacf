/*
 * Drives the SDMParser through an app-prefixed Atom service document, metadata where Item has a
 * two-part key, and a two-order feed given as Atom and as JSON; both feed forms must give the same
 * collection, key, quantity and city per entry. It also builds entries back to XML and JSON, fills
 * an OpenSearch URL template, follows SDM_LOG_LEVEL changes and rejects documents of the wrong
 * kind or malformed input. setUp creates only the parser, so each test parses its own service
 * document and schema.
 */
package com.sap.mobile.lib.sdmparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.mobile.lib.sdmconfiguration.SDMPreferences;
import com.sap.mobile.lib.supportability.SDMLogger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SDM parser on a service document, metadata and a feed. */
@RunWith(RobolectricTestRunner.class)
public class SDMParserTest {

    static final String BASE = "http://example.invalid/sap/DEMO/";
    static final String NS = " xmlns:d=\"http://schemas.microsoft.com/ado/2007/08/dataservices\""
            + " xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\"";

    /**
     * Unlike the plain service document used with the other parser, every element here carries the
     * app prefix.
     */
    static final String SERVICE = "<app:service xml:base=\"" + BASE + "\" xmlns:app=\"http://www.w3.org/2007/app\""
            + " xmlns:atom=\"http://www.w3.org/2005/Atom\"><app:workspace><atom:title>Data</atom:title>"
            + "<app:collection href=\"Orders\"><atom:title>Orders</atom:title></app:collection>"
            + "<app:collection href=\"Items\"><atom:title>Items</atom:title></app:collection></app:workspace></app:service>";

    /**
     * Item's key is ItemId then Line, in PropertyRef order; there are no function imports, so the
     * tests build them by hand.
     */
    static final String METADATA = """
            <edmx:Edmx Version="1.0" xmlns:edmx="http://schemas.microsoft.com/ado/2007/06/edmx">
            <edmx:DataServices m:DataServiceVersion="2.0" xmlns:m="http://schemas.microsoft.com/ado/2007/08/dataservices/metadata">
            <Schema Namespace="DEMO" xmlns="http://schemas.microsoft.com/ado/2008/09/edm">
            <EntityType Name="Order"><Key><PropertyRef Name="OrderId"/></Key>
            <Property Name="OrderId" Type="Edm.String" Nullable="false"/><Property Name="Quantity" Type="Edm.Int32"/>
            <Property Name="Address" Type="DEMO.Address"/>
            <NavigationProperty Name="Items" Relationship="DEMO.OrderItems" FromRole="FromOrder" ToRole="ToItem"/></EntityType>
            <EntityType Name="Item"><Key><PropertyRef Name="ItemId"/><PropertyRef Name="Line"/></Key>
            <Property Name="ItemId" Type="Edm.String"/><Property Name="Line" Type="Edm.String"/></EntityType>
            <ComplexType Name="Address"><Property Name="City" Type="Edm.String"/><Property Name="Zip" Type="Edm.String"/></ComplexType>
            <Association Name="OrderItems"><End Type="DEMO.Order" Multiplicity="1" Role="FromOrder"/>
            <End Type="DEMO.Item" Multiplicity="*" Role="ToItem"/></Association>
            <EntityContainer Name="DEMO_Entities" m:IsDefaultEntityContainer="true">
            <EntitySet Name="Orders" EntityType="DEMO.Order"/><EntitySet Name="Items" EntityType="DEMO.Item"/>
            <AssociationSet Name="OrderItemsSet" Association="DEMO.OrderItems">
            <End EntitySet="Orders" Role="FromOrder"/><End EntitySet="Items" Role="ToItem"/></AssociationSet>
            </EntityContainer></Schema></edmx:DataServices></edmx:Edmx>""";

    /**
     * The same two orders as ATOM_FEED, so both give equal rows.
     */
    static final String JSON_FEED = """
            {"d":{"results":[
            {"__metadata":{"uri":"%1$sOrders('1')","type":"DEMO.Order"},"OrderId":"1","Quantity":5,
             "Address":{"__metadata":{"type":"DEMO.Address"},"City":"Berlin","Zip":"10115"},
             "Items":{"__deferred":{"uri":"%1$sOrders('1')/Items"}}},
            {"__metadata":{"uri":"%1$sOrders('2')","type":"DEMO.Order"},"OrderId":"2","Quantity":7,
             "Address":{"__metadata":{"type":"DEMO.Address"},"City":"Paris","Zip":"75001"},
             "Items":{"__deferred":{"uri":"%1$sOrders('2')/Items"}}}]}}""".formatted(BASE);

    /**
     * Builds one Atom entry from string values; atomEntry("2", "7", "Paris", "75001") gives
     * Orders('2') with Quantity 7 and City Paris.
     */
    static String atomEntry(String id, String quantity, String city, String zip) {
        return "<entry><id>" + BASE + "Orders('" + id + "')</id><title>Order</title>"
                + "<link href=\"Orders('" + id + "')\" rel=\"self\" title=\"Order\"/>"
                + "<link href=\"Orders('" + id + "')/Items\" rel=\"http://schemas.microsoft.com/ado/2007/08/dataservices/related/Items\""
                + " type=\"application/atom+xml;type=feed\" title=\"Items\"/>"
                + "<content type=\"application/xml\"><m:properties><d:OrderId>" + id + "</d:OrderId>"
                + "<d:Quantity>" + quantity + "</d:Quantity><d:Address m:type=\"DEMO.Address\"><d:City>" + city
                + "</d:City><d:Zip>" + zip + "</d:Zip></d:Address></m:properties></content></entry>";
    }

    /**
     * Two entries in order, matching JSON_FEED.
     */
    static final String ATOM_FEED = "<feed xml:base=\"" + BASE + "\" xmlns=\"http://www.w3.org/2005/Atom\"" + NS + ">"
            + "<id>" + BASE + "Orders</id><title>Orders</title>" + atomEntry("1", "5", "Berlin", "10115")
            + atomEntry("2", "7", "Paris", "75001") + "</feed>";

    SDMPreferences preferences;
    SDMParser parser;

    @Before
    public void setUp() throws Exception {
        SDMLogger logger = new SDMLogger();
        preferences = new SDMPreferences(RuntimeEnvironment.getApplication(), logger);
        parser = new SDMParser(preferences, logger);
    }

    /** Collection, key, quantity and city of each entry, or of the service document. */
    static List<String> rows(List<ISDMODataEntry> entries) {
        List<String> rows = new ArrayList<String>();
        for (ISDMODataEntry e : entries) {
            // The key map prints in its own toString form, giving for example "Orders {OrderId=1}
            // 5 Berlin".
            rows.add(e.getCollectionId() + " " + e.getKeyPropertyValues() + " " + e.getPropertyValue("Quantity")
                    + " " + e.getPropertyValue("Address", "City"));
        }
        return rows;
    }

    static List<String> hrefs(ISDMODataServiceDocument service) {
        List<String> hrefs = new ArrayList<String>();
        for (ISDMODataCollection collection : service.getAllCollections()) {
            // getHref is reached through the SDMODataCollection class, so the cast assumes that
            // class.
            hrefs.add(((SDMODataCollection) collection).getHref());
        }
        return hrefs;
    }

    @Test
    public void readsServiceMetadataAndFeedsAndBuildsAnEntry() throws Exception {
        ISDMODataServiceDocument service = parser.parseSDMODataServiceDocumentXML(SERVICE);
        assertEquals(List.of("Orders", "Items"), hrefs(service));
        // The base URL is taken from the service document's xml:base.
        assertEquals(BASE, service.getBaseUrl());

        ISDMODataSchema schema = parser.parseSDMODataSchemaXML(METADATA, service);
        assertEquals(List.of("OrderId"), schema.getEntityTypeForCollection("Orders").getKeyPropertyNames());
        assertEquals("Items", schema.getTargetCollectionIdForNavigationProperty("Orders", "Items"));
        // Both key names come back in PropertyRef order.
        assertEquals(List.of("ItemId", "Line"), schema.getEntityTypeForCollection("Items").getKeyPropertyNames());
        ISDMODataEntry item = parser.parseSDMODataEntriesXML("{\"d\":{\"results\":[{\"__metadata\":{\"uri\":\"" + BASE
                + "Items('A')\",\"type\":\"DEMO.Item\"},\"ItemId\":\"A\",\"Line\":\"2\"}]}}", "Items", schema).get(0);
        // A two-part key gives a map with both values.
        assertEquals(Map.of("ItemId", "A", "Line", "2"), item.getKeyPropertyValues());
        TimeZone zone = TimeZone.getDefault();
        // /Date(86400000)/ is 86,400,000 ms, one day after the epoch; with the default zone set to
        // UTC+5:30 it must still read 1970-01-02T00:00:00, so the conversion does not follow the
        // default zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            ISDMODataEntry dated = parser.parseSDMODataEntriesXML(
                    "{\"d\":{\"results\":[{\"ItemId\":\"B\",\"Line\":\"/Date(86400000)/\"}]}}", "Items", schema).get(0);
            assertEquals("1970-01-02T00:00:00", dated.getPropertyValue("Line"));
        } finally {
            // Restores the zone so no later test runs under the changed default.
            TimeZone.setDefault(zone);
        }

        List<String> expected = List.of("Orders {OrderId=1} 5 Berlin", "Orders {OrderId=2} 7 Paris");
        List<ISDMODataEntry> atom = parser.parseSDMODataEntriesXML(ATOM_FEED, "Orders", schema);
        assertEquals(expected, rows(atom));
        atom.get(0).setIsLocal(true);
        // Marking one entry local leaves the other unmarked.
        assertFalse(atom.get(1).getIsLocal());
        assertEquals(expected, rows(parser.parseSDMODataEntriesXML(JSON_FEED, "Orders", schema)));

        String xml = parser.buildSDMODataEntryXML(atom.get(1));
        // The XML body writes each value as a d: element, the complex one nested.
        assertTrue(xml, xml.contains("<d:Quantity>7</d:Quantity>") && xml.contains("<d:City>Paris</d:City>"));
        String json = parser.buildSDMODataEntryJson(atom.get(1), "Orders", schema);
        // The JSON body writes Quantity as the string "7".
        assertTrue(json, json.contains("\"Quantity\":\"7\"") && json.contains("\"City\":\"Paris\""));

        // The JSON service document lists entity set names; each becomes a collection with that
        // href and id.
        ISDMODataServiceDocument jsonService = parser.parseSDMODataServiceDocumentXML("{\"d\":{\"EntitySets\":[\"Orders\",\"Items\"]}}");
        assertEquals(List.of("Orders", "Items"), hrefs(jsonService));
        assertEquals("Items", ((SDMODataCollection) jsonService.getAllCollections().get(1)).getId());
    }

    @Test
    public void fillsAnOpenSearchUrlTemplate() {
        SDMODataURL url = new SDMODataURL();
        url.putAttribute("Orders?$top={count?}&q={searchTerms}", "template");
        // Parameter names come in template order, with the optional marker ? removed.
        assertEquals(List.of("count", "searchTerms"), url.getTemplateParameters());
        // The missing optional count becomes empty, and the space in "a b" is encoded as +.
        assertEquals("Orders?$top=&q=a+b", url.getUrlFromTemplate(Map.of("searchTerms", "a b")));
    }

    @Test
    public void followsTheLogLevelAndRejectsOtherDocuments() throws Exception {
        preferences.setIntPreference("SDM_LOG_LEVEL", 3);
        // The preference change reaches the parser's logLevel field directly.
        assertEquals(3, parser.logLevel);
        try {
            // Metadata given as a service document is rejected with a message naming the expected
            // kind.
            parser.parseSDMODataServiceDocumentXML(METADATA);
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().contains("not a valid Service Document"));
        }
        ISDMODataServiceDocument service = parser.parseSDMODataServiceDocumentXML(SERVICE);
        try {
            // Likewise a service document given as a schema.
            parser.parseSDMODataSchemaXML(SERVICE, service);
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().contains("not a valid Schema"));
        }
        // The return type names a complex type the schema lacks, so parsing fails with a message
        // naming Complex Type.
        SDMODataFunctionImport ghosts = new SDMODataFunctionImport();
        ghosts.putAttribute("Ghosts", "Name");
        ghosts.putAttribute("Collection(DEMO.Ghost)", "ReturnType");
        try {
            parser.parseFunctionImportResultXML("{\"d\":{\"results\":[{\"City\":\"Oslo\"}]}}", ghosts,
                    parser.parseSDMODataSchemaXML(METADATA, service));
            fail();
        } catch (SDMParserException e) {
            assertTrue(e.getMessage().contains("Complex Type"));
        }
        SDMODataFunctionImport first = new SDMODataFunctionImport();
        first.putAttribute("FirstOrder", "Name");
        first.putAttribute("DEMO.Order", "ReturnType");
        first.putAttribute("Orders", "EntitySet");
        try {
            // A bare number where an entity is expected must fail with SDMParserException.
            parser.parseFunctionImportResultXML("{\"d\":5}", first, parser.parseSDMODataSchemaXML(METADATA, service));
            fail("a function result that is no entry must not give an empty list");
        } catch (SDMParserException e) {
        }
        try {
            parser.parseXML("<a><b></a>");
            fail();
        } catch (SDMParserException e) {
            // not well-formed
        }
        SDMParserDocument doc = (SDMParserDocument) parser.parseXML("<stops><stop>Depot</stop></stops>");
        // A null extension must survive write and read as the empty string.
        doc.putExtension("note", null);
        StringWriter out = new StringWriter();
        BufferedWriter writer = new BufferedWriter(out);
        doc.write(writer);
        writer.flush();
        SDMParserDocument back = new SDMParserDocument("empty");
        back.read(new BufferedReader(new StringReader(out.toString())));
        assertEquals("", back.getExtension("note"));
    }
}
