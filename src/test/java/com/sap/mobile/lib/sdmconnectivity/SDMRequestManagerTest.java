/*
 * Sends GET, POST and PUT requests through SDMRequestManager to a local OData service on
 * StandInServer and checks what reaches the request's listener. setUp seeds one OrderSet row from
 * a JSON description and points the connectivity parameters at the service root. The listener runs
 * on the manager's side, so Recorder queues each callback and the test thread blocks in next()
 * until one arrives. The connection handler is picked by class name from
 * SDM_CONNECTIVITY_HANDLER_CLASS_NAME before the first request; the last test leaves the default
 * and expects an error. tearDown terminates the manager before the server is stopped.
 */
package com.sap.mobile.lib.sdmconnectivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sap.mobile.lib.sdmconfiguration.SDMPreferences;
import com.sap.mobile.lib.supportability.SDMLogger;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The SDM request manager with its SocketConnectionHandler against the stand-in service. */
@RunWith(RobolectricTestRunner.class)
public class SDMRequestManagerTest {

    /** What the listener was told: status and body of the response, the error (null on success), the response. */
    static class Recorder implements ISDMNetListener {
        /**
         * Callbacks arrive on another thread; a blocking queue hands them to the test thread in
         * order.
         */
        final LinkedBlockingQueue<Object[]> answers = new LinkedBlockingQueue<Object[]>();

        /**
         * Success and error share one record shape, with a null state meaning success.
         */
        public void onSuccess(ISDMRequest request, ISDMResponse response) {
            onError(request, response, null);
        }

        public void onError(ISDMRequest request, ISDMResponse response, ISDMRequestStateElement state) {
            try {
                // Each record holds status code, body text, state element and the response itself;
                // a null response gives nulls for the first two.
                answers.add(new Object[] { response == null ? null : response.getStatusLine().getStatusCode(),
                        response == null ? null : EntityUtils.toString(response.getEntity()), state, response });
            } catch (Exception e) {
                // If the body can't be read, the record holds only the exception.
                answers.add(new Object[] { e });
            }
        }

        Object[] next() throws InterruptedException {
            // Waits up to 20 seconds; null means no callback came, and the assertion then fails
            // with "no answer".
            Object[] answer = answers.poll(20, TimeUnit.SECONDS);
            assertNotNull("no answer", answer);
            return answer;
        }
    }

    private StandInServer server;
    private SDMPreferences preferences;
    private SDMRequestManager manager;
    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() throws Exception {
        // org.json accepts the single-quoted strings used here.
        server = new StandInServer(new JSONObject("{'root':'/odata/SDM_SRV/','namespace':'SDM_SRV','csrf':false,'sets':{'OrderSet':"
                + "{'type':'Order','key':['OrderId'],'properties':{'OrderId':'Edm.String','City':'Edm.String'},"
                + "'rows':[{'OrderId':'1','City':'Zürich'}]}}}")).start();
        SDMLogger logger = new SDMLogger();
        preferences = new SDMPreferences(RuntimeEnvironment.getApplication(), logger);
        SDMConnectivityParameters parameters = new SDMConnectivityParameters();
        parameters.setBaseUrl(server.getServiceRoot());
        manager = new SDMRequestManager(logger, preferences, parameters, 1);
    }

    @After
    public void tearDown() {
        manager.terminate();
        server.stop();
    }

    /**
     * The method codes as these tests use them: 1 for GET, 2 for POST, 3 for PUT. A body is
     * encoded as UTF-8 and set only when given, so a GET carries no data.
     */
    private SDMBaseRequest request(int method, String path, String body) {
        SDMBaseRequest request = new SDMBaseRequest();
        request.setRequestMethod(method);
        request.setRequestUrl(server.getServiceRoot() + path);
        request.setListener(recorder);
        if (body != null) {
            request.setData(body.getBytes(StandardCharsets.UTF_8));
        }
        return request;
    }

    @Test
    public void sendsGetAndPostAndReportsErrors() throws Exception {
        // The handler must be chosen before the request; without this the default class is used,
        // as in the last test.
        preferences.setStringPreference("SDM_CONNECTIVITY_HANDLER_CLASS_NAME", "com.sap.mobile.lib.sdmconnectivity.SocketConnectionHandler");

        manager.makeRequest(request(1, "OrderSet", null));
        Object[] answer = recorder.next();
        assertNull(answer[2]);
        assertEquals(200, answer[0]);
        // Zürich checks that the non-ASCII text survives decoding; the body is the assertion
        // message so a failure shows it.
        assertTrue((String) answer[1], ((String) answer[1]).contains("\"City\":\"Zürich\""));
        // The body was already read into answer[1], so this second read shows the entity can be
        // consumed twice with the same text.
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        ((ISDMResponse) answer[3]).getEntity().writeTo(written);
        assertEquals(answer[1], written.toString("UTF-8"));

        manager.makeRequest(request(2, "OrderSet", "{\"OrderId\":\"2\",\"City\":\"Paris\"}"));
        answer = recorder.next();
        assertNull(answer[2]);
        assertEquals(201, answer[0]);
        // Row 0 is the seeded order, so the POSTed one is at index 1.
        assertEquals("Paris", server.getODataService().getRows("OrderSet").getJSONObject(1).getString("City"));

        manager.makeRequest(request(1, "NoSuchSet", null));
        answer = recorder.next();
        assertEquals(404, answer[0]);
        // Error responses still reach the listener with their status, plus a state element
        // carrying the manager's error code, here 1 for the 404 and 5 for the 400 below.
        assertEquals(1, ((ISDMRequestStateElement) answer[2]).getErrorCode());

        // a PUT without a key is a bad request
        manager.makeRequest(request(3, "OrderSet", "{\"City\":\"Rome\"}"));
        answer = recorder.next();
        assertEquals(400, answer[0]);
        assertEquals(5, ((ISDMRequestStateElement) answer[2]).getErrorCode());
    }

    @Test
    public void followsATemporaryRedirect() throws Exception {
        preferences.setStringPreference("SDM_CONNECTIVITY_HANDLER_CLASS_NAME", "com.sap.mobile.lib.sdmconnectivity.SocketConnectionHandler");
        // the old address answers 307 with a host-relative Location; the POST must go there once
        server.addHandler("/old/", exchange -> {
            // The POST body is read before the 307 is sent.
            StandInServer.readBody(exchange);
            exchange.getResponseHeaders().set("Location", "/odata/SDM_SRV/OrderSet");
            StandInServer.send(exchange, 307, null, null);
        });
        SDMBaseRequest moved = request(2, "OrderSet", "{\"OrderId\":\"3\",\"City\":\"Oslo\"}");
        // This URL lies outside the service root; only the Location header leads to OrderSet.
        moved.setRequestUrl("http://127.0.0.1:" + server.getPort() + "/old/OrderSet");
        manager.makeRequest(moved);
        Object[] answer = recorder.next();
        assertNull(answer[2]);
        assertEquals(201, answer[0]);
        // The row can only appear if the POST body was sent again to the resolved Location.
        assertEquals("Oslo", server.getODataService().getRows("OrderSet").getJSONObject(1).getString("City"));
    }

    @Test
    public void reportsAMissingHandlerClass() throws Exception {
        // the default handler class names a client that this library doesn't ship
        manager.makeRequest(request(1, "OrderSet", null));
        // The state element is at index 2 of the record; the status and body are not checked here.
        ISDMRequestStateElement state = (ISDMRequestStateElement) recorder.next()[2];
        assertEquals(5, state.getErrorCode());
    }
}
