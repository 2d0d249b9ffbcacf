/*
 * Checks that a POST made while the server cannot be reached is stored in a local table, not
 * answered, and sent once the server is back and PendingRequestProcessor starts; and that a route
 * serializes to the same size twice. It reuses the manager, request and Recorder helpers of
 * RequestManagerTest. The after-method resets the static isOffline flag through reflection and
 * stops any server, so later tests start online.
 */
package com.sap.mobile.lib.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sap.mobile.lib.persistence.EncryptionKeyManager;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie2;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import standin.StandInServer;

/** A write made while the server is down is kept and sent once it is up; routes are kept too. */
@RunWith(RobolectricTestRunner.class)
public class OfflineQueueTest {
    /**
     * Set only when the server is started again, so the after-method stops it.
     */
    private StandInServer server;

    @After
    public void leaveOfflineMode() throws Exception {
        // offline mode is process-wide and nothing in the library turns it off
        Field offline = RequestManager.class.getDeclaredField("isOffline");
        offline.setAccessible(true);
        offline.set(null, false);
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void postWhileDownIsKeptAndReplayed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        EncryptionKeyManager.resetEncryptionKey(context);
        JSONObject data = StandInServer.readData(getClass().getResource("/standin/epod.json").getPath());
        data.put("csrf", false);
        // The server is started only to learn a free port and service root, then stopped, so the
        // request is refused.
        StandInServer down = new StandInServer(data).start();
        int port = down.getPort();
        String root = down.getServiceRoot();
        down.stop();

        RequestManagerTest.Recorder recorder = new RequestManagerTest.Recorder();
        RequestManager manager = RequestManagerTest.manager("secret");
        manager.setListener(recorder);
        manager.makeRequest(RequestManagerTest.request(2, root + "ShipmentSet", "{\"Tknum\":\"0001000109\"}", null));
        List<String> tables = null;
        // Polls up to 200 times 50 ms, about ten seconds, until the queued request's table
        // appears.
        for (int i = 0; i < 200 && (tables == null || tables.isEmpty()); i++) {
            Thread.sleep(50);
            tables = DBWrapper.getTables(manager.getLogger(), context);
        }
        assertEquals(1, tables.size());
        // A further half-second wait lets any late callback arrive before the recorder is checked.
        Thread.sleep(500);
        // the refused send ends without a callback and keeps the row
        assertTrue(recorder.answers.isEmpty());

        // The new server listens on the same port, so the stored URL reaches it.
        server = new StandInServer(data, port, null).start();
        new PendingRequestProcessor(context).start();
        // The replayed POST is answered with 201 and the row exists on the server.
        assertEquals(201, recorder.next().status());
        assertTrue(server.getODataService().getRows("ShipmentSet").toString().contains("0001000109"));
    }

    /** A route that is persisted again keeps each cookie once. */
    @Test
    public void aRoutePersistedTwiceDoesNotGrow() throws Exception {
        SUPRoute route = new SUPRoute();
        route.storeCookie(List.<Cookie>of(new BasicClientCookie2("SAP_SESSIONID", "abc")));
        // Two writes of the same route must give equal byte counts, showing that writing it does
        // not add to it.
        assertEquals(serialized(route), serialized(route));
    }

    private static int serialized(SUPRoute route) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(route);
        return bytes.size();
    }
}
