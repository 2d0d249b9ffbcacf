/*
 * Drives ODataClient end to end against a StandInServer loaded from the epod.json test resource.
 * It relies on the request manager and settings that the app's start puts into the static
 * ServiceConfig. Each test loads the service metadata first, then reads a set, posts an entry,
 * uploads media or switches server, and waits in awaitLoggedIn for the answer. ServiceConfig and
 * ODataClient keep state in static fields, so the setup resets credentials, metadata and both
 * flags before every test.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.sap.mobile.lib.request.IRequest;
import com.sap.mobile.lib.request.RequestManager;
import com.vallelia.epod.beans.EpodUpdateSet;
import com.vallelia.epod.beans.EpodUpdateToDetlist;
import com.vallelia.epod.beans.Returns;
import com.vallelia.epod.parent.EpodApplication;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import standin.StandInServer;

/** The app's OData client against the stand-in service, from the app's own start. */
@RunWith(RobolectricTestRunner.class)
public class ODataClientTest {
    private StandInServer server;
    private Context context;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(StandInServer.readData(getClass().getResource("/standin/epod.json").getPath())).start();
        context = RuntimeEnvironment.getApplication();
        // The client takes its service root from ServiceConfig.clientLanguage, so that field is
        // pointed at this server's root.
        ServiceConfig.clientLanguage = server.getServiceRoot();
        ServiceConfig.userName = "driver";
        ServiceConfig.userPassword = "secret";
        // Clearing the metadata makes each test fetch it again rather than reuse what an earlier
        // test loaded.
        ServiceConfig.serviceDocument = null;
        ServiceConfig.schema = null;
        ServiceConfig.loggedIn = false;
        ODataClient.hasError = false;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Polls ServiceConfig.loggedIn, which the client sets once a request is answered, whether it
     * succeeded or failed. It checks up to 400 times, 50 ms apart, for about 20 seconds in all. It
     * then clears the flag so the next call waits for the next answer instead of returning at
     * once.
     */
    static void awaitLoggedIn() throws InterruptedException {
        for (int i = 0; i < 400 && !ServiceConfig.loggedIn; i++) {
            Thread.sleep(50);
        }
        assertTrue("no answer", ServiceConfig.loggedIn);
        ServiceConfig.loggedIn = false;
    }

    @Test
    public void startThenLoadServiceMetadataAndSet() throws Exception {
        assertNotNull(ServiceConfig.requestManager);
        new ODataClient().loadEntries(context, ServiceConfig.schemaRequestName, "");
        awaitLoggedIn();
        assertNotNull(ServiceConfig.serviceDocument);
        assertNotNull(ServiceConfig.schema);

        // The second argument names the set and the third is the request path, with the filter
        // value percent-encoded.
        new ODataClient().loadEntries(context, "ShipmentSet", "ShipmentSet?$filter=Truck%20eq%20%27KA01AB1234%27");
        awaitLoggedIn();
        assertFalse(ODataClient.hasError);
        // configJson holds the body of the last answer; entries gets one item per result.
        JSONArray results = ServiceConfig.configJson.getJSONArray("results");
        assertEquals(2, results.length());
        assertEquals("0001000103", results.getJSONObject(1).getString("Tknum"));
        assertEquals(2, ServiceConfig.entries.size());
    }

    @Test
    public void postEntryStoresItAndWrongPasswordFails() throws Exception {
        EpodUpdateToDetlist line = new EpodUpdateToDetlist();
        line.setVbeln("800001");
        line.setTknum("0001000101");
        line.setCrmDelQty("5");
        EpodUpdateSet update = new EpodUpdateSet();
        update.setILicno("LIC42");
        update.setIMobno("9990001111");
        update.setEpodUpdateToDetlSt(new ArrayList<EpodUpdateToDetlist>());
        update.getEpodUpdateToDetlSt().add(line);
        update.setEpodUpdateToLmess(new ArrayList<Returns>());
        new ODataClient().loadEntries(context, ServiceConfig.schemaRequestName, "");
        awaitLoggedIn();
        // the service answer comes back before the worker could wait for it
        ServiceConfig.requestManager = new RequestManager(ServiceConfig.logger, ServiceConfig.preferences,
                ServiceConfig.connectivityParams, 2) {
            @Override
            public void makeRequest(IRequest request) {
                super.makeRequest(request);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
            }
        };

        // The update goes out as Gson JSON with its detail line nested. The server stores the
        // header and the line in separate sets, and it answers 201 with the entity, whose message
        // list it has filled in.
        new ODataClient().postEntry(context, "EpodUpdateSet", new Gson().toJson(update), true);
        awaitLoggedIn();
        assertFalse(ODataClient.hasError);
        assertEquals(201, ODataClient.statusCode);
        assertEquals("LIC42", server.getODataService().getRows("EpodUpdateSet").getJSONObject(0).getString("ILicno"));
        assertEquals("800001", server.getODataService().getRows("EpodUpdateDetlSet").getJSONObject(0).getString("Vbeln"));
        assertEquals("LIC42", ServiceConfig.configJson.getString("ILicno"));
        // the messages for this licence, filled in by the service
        assertEquals(2, ServiceConfig.configJson.getJSONObject("EpodUpdateToLmess").getJSONArray("results").length());

        ServiceConfig.userPassword = "wrong";
        update.setILicno("LIC43");
        new ODataClient().postEntry(context, "EpodUpdateSet", new Gson().toJson(update), true);
        awaitLoggedIn();
        // With the wrong password the post fails: hasError is set, errorCode reads 4, and the
        // server still holds only the first row.
        assertTrue(ODataClient.hasError);
        assertEquals(4, ODataClient.errorCode);
        assertEquals(1, server.getODataService().getRows("EpodUpdateSet").length());
    }

    @Test
    public void postImageUploadsTheBytes() throws Exception {
        new ODataClient().loadEntries(context, ServiceConfig.schemaRequestName, "");
        awaitLoggedIn();
        byte[] image = { (byte) 0x89, 'P', 'N', 'G', 0, 1, 2, 3 };
        new ODataClient().postImage(context, "ImageSet", image, "proof-0001000101.png", "image/png");
        awaitLoggedIn();
        assertFalse(ODataClient.hasError);
        // The server must keep exactly these bytes under the given name.
        assertArrayEquals(image, server.getODataService().getMedia("ImageSet", "proof-0001000101.png"));
    }

    @Test
    public void serverSwitchRebuildsTheSettings() throws Exception {
        new ODataClient().loadEntries(context, ServiceConfig.schemaRequestName, "");
        awaitLoggedIn();
        Object before = ServiceConfig.requestManager;
        // Switching to QA changes the mode and port, drops the loaded service document and builds
        // a new request manager rather than altering the old one.
        EpodApplication.getInstance().applyServerConfig("QA");
        assertEquals("QA", ServiceConfig.serverMode);
        assertEquals(80, ServiceConfig.serverPort);
        assertNull(ServiceConfig.serviceDocument);
        assertNotSame(before, ServiceConfig.requestManager);
        // QA trusts the certificate shipped in res/raw
        assertNotNull(ServiceConfig.connectivityParams.getCertificate());
        // These settings are static, so they are switched back to PD rather than carrying QA into
        // the next test.
        EpodApplication.getInstance().applyServerConfig("PD");
    }
}
