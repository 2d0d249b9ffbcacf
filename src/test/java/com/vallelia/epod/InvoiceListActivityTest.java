/*
 * Tests InvoiceListActivity against a StandInServer through StartApp's helpers. The first test
 * checks that delivery lines are grouped under their customer and that tapping a line opens that
 * customer's details screen. It then checks that a service answering only with an error leaves the
 * list empty. The second test runs StartApp's start command on data whose intent names a shipment
 * with no lines, and passes if it returns without throwing.
 */
package com.vallelia.epod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;
import unnamed.ODataClient;

@RunWith(RobolectricTestRunner.class)
public class InvoiceListActivityTest {

    @Test
    public void listShowsTheLinesByCustomerAndATapOpensTheCustomer() throws Exception {
        StandInServer server = new StandInServer(StandInServer.readData(StartApp.SAMPLE)).start();
        try {
            ExpandableListView list = StartApp.open(server);
            // Each customer row is followed by its lines, indented by two spaces, with their
            // fields joined by " | ".
            assertEquals(Arrays.asList("Asha Traders", "  INV-501 | LR7001 | 12 KG", "  INV-502 | - | 3 BOX",
                    "Kiran Stores", "  INV-503 | LR7002 | -"), StartApp.rows(list));

            // Index 4 is the fifth laid-out row, the only line under Kiran Stores, so tapping it
            // opens the details screen for that customer.
            assertEquals("InvoiceDetailsActivity: Kiran Stores", StartApp.tap(list, 4));
        } finally {
            server.stop();
        }

        // a service without the delivery/shipment set answers an error: no rows, not the last answer's
        server = new StandInServer(new JSONObject("{\"root\":\"/odata/EPOD_SRV/\",\"intent\":{},\"sets\":{\"ReturnSet\":"
                + "{\"rows\":[{\"Msgid\":\"ZEPOD\"}]}}}")).start();
        try {
            ExpandableListView list = StartApp.open(server);
            // The client's static error flag is set, and the list shows nothing, not the rows of
            // the previous server's answer.
            assertTrue(ODataClient.hasError);
            assertEquals(0, StartApp.rows(list).size());
        } finally {
            server.stop();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void startCommandEndsNormallyOnAShipmentWithNoLines() throws Exception {
        JSONObject data = StandInServer.readData(StartApp.SAMPLE);
        // Changing ITknum leaves no delivery line matching the intent, so start takes its "list is
        // empty" branch instead of tapping a row.
        data.getJSONObject("intent").put("ITknum", "0009999999");
        File file = File.createTempFile("shipment", ".json");
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        // start reads the data file and the screenshot path from these properties. Clearing them
        // in finally lets later runs in the same JVM fall back to the defaults.
        System.setProperty("data", file.getPath());
        System.setProperty("png", file.getPath() + ".png");
        try {
            new StartApp().start();
        } finally {
            System.clearProperty("data");
            System.clearProperty("png");
        }
    }
}
