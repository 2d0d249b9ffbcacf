/*
 * Drives RequestManager against an in-process StandInServer that is started before each test and
 * stopped after it. A Recorder turns every listener callback into an Answer on a blocking queue,
 * and each test waits on Recorder.next for it. Coverage: every request method code, the error
 * codes of failures, a $batch with a query and a change set, 202 and 307 replies from extra
 * handlers, a bundle of reads, and a traced write. For the traced write, the passport header and
 * XML trace are checked against Signer and TransactionLogWriter.
 */
package com.sap.mobile.lib.request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sap.mobile.lib.configuration.Preferences;
import com.sap.mobile.lib.supportability.Logger;

import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import standin.StandInServer;
import unnamed.Codec;
import unnamed.Constants;
import unnamed.Signer;
import unnamed.SignerFactory;
import unnamed.TraceSession;
import unnamed.TransactionLogWriter;
import unnamed.Uuid;
import unnamed.UuidFactory;

/** The request layer against the stand-in service. */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {
    /** What a listener was told: the request, the response, and the error (null on success). */
    static class Answer {
        IRequest request;
        IResponse response;
        IRequestStateElement error;
        String body;

        /**
         * Asserts first that no error was recorded, putting the error's code, HTTP status and
         * exception into the message, then returns the HTTP status.
         */
        int status() {
            assertNull("error " + (error == null ? "" : error.getErrorCode() + " " + error.getHttpStatusCode() + " " + error.getException()), error);
            return response.getStatusLine().getStatusCode();
        }
    }

    static class Recorder implements INetListener {
        /**
         * A blocking queue, since callbacks may come on another thread; answers are taken in
         * arrival order.
         */
        final LinkedBlockingQueue<Answer> answers = new LinkedBlockingQueue<Answer>();

        public void onSuccess(IRequest request, IResponse response) {
            add(request, response, null);
        }

        public void onError(IRequest request, IResponse response, IRequestStateElement error) {
            add(request, response, error);
        }

        private void add(IRequest request, IResponse response, IRequestStateElement error) {
            Answer answer = new Answer();
            answer.request = request;
            answer.response = response;
            answer.error = error;
            try {
                // The body is read into a string here so later assertions need no entity. A read
                // failure is stored as the exception's text instead of escaping the callback.
                answer.body = response == null || response.getEntity() == null ? null : EntityUtils.toString(response.getEntity());
            } catch (Exception e) {
                answer.body = String.valueOf(e);
            }
            answers.add(answer);
        }

        Answer next() throws InterruptedException {
            // Waits at most 20 seconds, so a request that never answers fails with "no answer"
            // instead of hanging.
            Answer answer = answers.poll(20, TimeUnit.SECONDS);
            assertNotNull("no answer", answer);
            return answer;
        }
    }

    private StandInServer server;
    private String root;
    private final Recorder recorder = new Recorder();

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(StandInServer.readData(getClass().getResource("/standin/epod.json").getPath())).start();
        root = server.getServiceRoot();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Every manager uses the same user with XSRF on; only the password varies, which lets one test
     * get a refusal with "wrong".
     */
    static RequestManager manager(String password) throws Exception {
        Logger logger = new Logger();
        ConnectivityParameters parameters = new ConnectivityParameters();
        parameters.setUserName("driver");
        parameters.setUserPassword(password);
        parameters.enableXsrf(true);
        return new RequestManager(logger, new Preferences(RuntimeEnvironment.getApplication(), logger), parameters, 1);
    }

    /**
     * Every request has priority 3. A body, when given, is sent as bytes with a JSON Content-Type;
     * a null body sets no data.
     */
    static BaseRequest request(int method, String url, String body, INetListener listener) {
        BaseRequest request = new BaseRequest();
        request.setRequestMethod(method);
        request.setRequestUrl(url);
        request.setListener(listener);
        request.setPriority(3);
        if (body != null) {
            request.setData(body.getBytes());
            request.getHeaders().put("Content-Type", "application/json");
        }
        return request;
    }

    /**
     * Sends one request and takes the next answer, so it expects only one request in flight.
     */
    private Answer send(RequestManager manager, int method, String path, String body) throws Exception {
        manager.makeRequest(request(method, root + path, body, recorder));
        return recorder.next();
    }

    /**
     * The rows of a reply sit under d.results.
     */
    static JSONArray results(String body) throws Exception {
        return new JSONObject(body).getJSONObject("d").getJSONArray("results");
    }

    @Test
    public void everyVerbThroughTheListener() throws Exception {
        RequestManager manager = manager("secret");
        // Basic challenge answered by the client; token and session cookie kept for the writes
        assertEquals(200, send(manager, 1, "", null).status());
        // The method codes 2, 3, 5 and 4 each touch a different row, so the final read can check
        // each change. Row 0 has truck KA02, row 1 has route R99, and the created 0001000104 comes
        // third, while the count stays 3.
        assertEquals(201, send(manager, 2, "ShipmentSet", "{\"Tknum\":\"0001000104\",\"Truck\":\"KA09\"}").status());
        assertEquals(204, send(manager, 3, "ShipmentSet('0001000101')", "{\"Truck\":\"KA02\"}").status());
        assertEquals(204, send(manager, 5, "ShipmentSet('0001000102')", "{\"Route\":\"R99\"}").status());
        assertEquals(204, send(manager, 4, "ShipmentSet('0001000103')", null).status());
        Answer read = send(manager, 1, "ShipmentSet", null);
        JSONArray rows = results(read.body);
        assertEquals(3, rows.length());
        assertEquals("KA02", rows.getJSONObject(0).getString("Truck"));
        assertEquals("R99", rows.getJSONObject(1).getString("Route"));
        assertEquals("0001000104", rows.getJSONObject(2).getString("Tknum"));
    }

    @Test
    public void failuresReachOnErrorWithTheirCodes() throws Exception {
        RequestManager manager = manager("secret");
        assertEquals(200, send(manager, 1, "", null).status());
        // An unknown entity set reaches onError with code 1 and HTTP status 404. An update on the
        // set URL with no key gives code 5.
        Answer missing = send(manager, 1, "NoSuchSet", null);
        assertEquals(1, missing.error.getErrorCode());
        assertEquals(404, missing.error.getHttpStatusCode());
        Answer badKey = send(manager, 3, "ShipmentSet", "{}");
        assertEquals(5, badKey.error.getErrorCode());

        // A separate manager with the wrong password gets code 4.
        Answer refused = send(manager("wrong"), 1, "ShipmentSet", null);
        assertEquals(4, refused.error.getErrorCode());
    }

    @Test
    public void batchIsAnsweredPartByPartInOrder() throws Exception {
        RequestManager manager = manager("secret");
        assertEquals(200, send(manager, 1, "", null).status());
        // The parts use paths relative to the root and have no listener; only the batch reports to
        // the recorder.
        BatchRequest batch = new BatchRequest(root + "$batch");
        batch.setListener(recorder);
        batch.setPriority(3);
        // This query part must later return exactly one row.
        batch.addRetrieveRequestToBatch(request(1, "ShipmentSet?$filter=Route%20eq%20'R11'", null, null));
        batch.addRequestToChangeset(request(2, "ShipmentSet", "{\"Tknum\":\"0001000105\",\"Route\":\"R11\"}", null));
        manager.makeRequest(batch);
        Answer answer = recorder.next();
        assertEquals(202, answer.status());
        // The 202 reply is split into one response per part, in the order added: the query, then
        // the create. The server's row count confirms the create was stored.
        ArrayList<IResponse> parts = ((ResponseImpl) answer.response).getBatchResponse();
        assertEquals(2, parts.size());
        assertEquals(200, parts.get(0).getStatusLine().getStatusCode());
        assertEquals(1, results(EntityUtils.toString(parts.get(0).getEntity())).length());
        assertEquals(201, parts.get(1).getStatusLine().getStatusCode());
        assertEquals(4, server.getODataService().getRows("ShipmentSet").length());
    }

    @Test
    public void acceptedAndRedirectedRequestsSucceed() throws Exception {
        // Extra handlers on the running server: /accepted answers 202 with a small body, and
        // /moved/ reads the body, then answers 307 pointing at the entity set.
        String host = "http://127.0.0.1:" + server.getPort();
        server.addHandler("/accepted", exchange -> StandInServer.send(exchange, 202, "application/json", "{\"queued\":true}".getBytes()));
        server.addHandler("/moved/", exchange -> {
            StandInServer.readBody(exchange);
            exchange.getResponseHeaders().set("Location", root + "ShipmentSet");
            StandInServer.send(exchange, 307, null, null);
        });
        RequestManager manager = manager("secret");
        manager.makeRequest(request(1, host + "/accepted", null, recorder));
        Answer accepted = recorder.next();
        assertEquals(202, accepted.status());
        // A 202 counts as success, and its body reaches the listener unchanged.
        assertEquals("{\"queued\":true}", accepted.body);

        assertEquals(200, send(manager, 1, "", null).status());
        // a POST is not redirected by the HTTP client itself
        manager.makeRequest(request(2, host + "/moved/ShipmentSet", "{\"Tknum\":\"0001000107\"}", recorder));
        // The 201 and the stored fourth row show that the body reached ShipmentSet through the
        // 307's Location.
        assertEquals(201, recorder.next().status());
        assertEquals("0001000107", server.getODataService().getRows("ShipmentSet").getJSONObject(3).getString("Tknum"));
    }

    @Test
    public void bundleSendsAllItsRequests() throws Exception {
        RequestManager manager = manager("secret");
        BundleRequest bundle = new BundleRequest();
        Set<String> sent = new HashSet<String>();
        // Each request carries the recorder, so three separate answers arrive.
        for (String key : new String[] { "0001000101", "0001000102", "0001000103" }) {
            bundle.addRequest(request(1, root + "ShipmentSet('" + key + "')", null, recorder));
            sent.add(key);
        }
        manager.makeRequest(bundle);
        // Compared as sets, so the test does not depend on the order of the answers.
        Set<String> answered = new HashSet<String>();
        for (int i = 0; i < 3; i++) {
            Answer answer = recorder.next();
            assertEquals(200, answer.status());
            answered.add(new JSONObject(answer.body).getJSONObject("d").getString("Tknum"));
        }
        assertEquals(sent, answered);
    }

    @Test
    public void tracedRequestGivesTraceXmlAndPassport() throws Exception {
        // A new id is 16 bytes and survives a round trip through its text form.
        Uuid id = UuidFactory.newUuid();
        assertEquals(16, id.getBytes().length);
        assertArrayEquals(id.getBytes(), UuidFactory.fromString(id.getText()).getBytes());

        RequestManager manager = manager("secret");
        assertEquals(200, send(manager, 1, "", null).status());
        TraceSession.getInstance().startSession("Epod");
        Answer answer = send(manager, 2, "ShipmentSet", "{\"Tknum\":\"0001000106\"}");
        assertEquals(201, answer.status());
        assertEquals("0001000106", new JSONObject(answer.body).getJSONObject("d").getString("Tknum"));
        // Recomputes the passport from the request's transaction id as key id, the session id as
        // iv and the session version; it must equal the header that was sent. The passport text
        // begins with MAGIC in hex, as Codec.toText writes it.
        Signer signer = SignerFactory.create();
        signer.setKeyId(UuidFactory.fromString(answer.request.getTransId()));
        signer.setIv(TraceSession.getInstance().getSessionId());
        signer.setVersion(TraceSession.getInstance().getSessionVersion());
        assertEquals(signer.sign(), answer.request.getHeaders().get("SAP-PASSPORT"));
        assertTrue(answer.request.getPassport().startsWith(Codec.toText(Constants.MAGIC)));
        TraceSession.getInstance().endSession();

        // After endSession, the writer holds XML rooted at BusinessTransaction, whose first
        // Message names the request's transaction id and the 201.
        byte[] xml = TransactionLogWriter.getInstance().getData();
        Document trace = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
        assertEquals("BusinessTransaction", trace.getDocumentElement().getTagName());
        Element message = (Element) trace.getElementsByTagName("Message").item(0);
        assertEquals(answer.request.getTransId(), message.getAttribute("dsrGuid"));
        assertEquals("201", message.getElementsByTagName("returnCode").item(0).getTextContent());
        // 22 is the byte length of the body sent, {"Tknum":"0001000106"}.
        assertEquals("22", message.getElementsByTagName("sent").item(0).getTextContent());
        String stored = server.getODataService().getRows("ShipmentSet").getJSONObject(3).toString();
        // The reply nests the stored row under d, so the bytes received exceed the row's own JSON
        // text.
        assertTrue(Integer.parseInt(message.getElementsByTagName("rcvd").item(0).getTextContent()) > stored.length());
    }
}
