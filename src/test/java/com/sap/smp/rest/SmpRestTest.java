/*
 * Runs ClientConnection, UserManager and AppSettings against a local StandInServer loaded from
 * registration.json, with RegistrationRoutes mounted at /reg to keep registered connections, their
 * settings and uploaded traces. requestConnection builds the connection on RequestManager with a
 * URL profile; sdmConnection builds it on SDMRequestManager with a host, port and path profile, so
 * registration is covered through both request layers. Server refusals come back as SMPException,
 * whose code errorCode captures. Each test has a 60-second timeout, so a call that never returns
 * fails instead of hanging.
 */
package com.sap.smp.rest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.sap.mobile.lib.configuration.Preferences;
import com.sap.mobile.lib.request.ConnectivityParameters;
import com.sap.mobile.lib.request.RequestManager;
import com.sap.mobile.lib.sdmconfiguration.SDMPreferences;
import com.sap.mobile.lib.sdmconnectivity.SDMConnectivityParameters;
import com.sap.mobile.lib.sdmconnectivity.SDMRequestManager;
import com.sap.mobile.lib.supportability.Logger;
import com.sap.mobile.lib.supportability.SDMLogger;
import com.sybase.persistence.DataVault;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import standin.RegistrationRoutes;
import standin.StandInServer;

/** com.sap.smp.rest: registration, settings and traces against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SmpRestTest {
    /**
     * Used as the application id and checked as the name of the uploaded trace.
     */
    private static final String APP = "com.vallelia.epod";

    private final Context context = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private RegistrationRoutes routes;

    @Before
    public void startServer() throws Exception {
        // The JSON file on the test classpath seeds the server's data.
        server = new StandInServer(StandInServer.readData(getClass().getResource("/standin/registration.json").getPath())).start();
        // The routes work on the server's own data, so registrations and settings they store are
        // what the assertions read.
        routes = new RegistrationRoutes(server.getData());
        server.addHandler("/reg", routes);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private ClientConnection requestConnection() throws Exception {
        Logger logger = new Logger();
        ConnectivityParameters parameters = new ConnectivityParameters();
        parameters.setUserName("driver");
        parameters.setUserPassword("secret");
        RequestManager manager = new RequestManager(logger, new Preferences(context, logger), parameters, 1);
        // "default" and "SSO" are the domain and security configuration checked later on the
        // server side and in the trace upload.
        ClientConnection connection = new ClientConnection(context, APP, "default", "SSO", manager);
        connection.setConnectionProfile("http://127.0.0.1:" + server.getPort() + "/reg");
        return connection;
    }

    private ClientConnection sdmConnection() throws Exception {
        SDMLogger logger = new SDMLogger();
        SDMConnectivityParameters parameters = new SDMConnectivityParameters();
        parameters.setUserName("driver");
        parameters.setUserPassword("secret");
        SDMRequestManager manager = new SDMRequestManager(logger, new SDMPreferences(context, logger), parameters, 1);
        ClientConnection connection = new ClientConnection(context, APP, "default", "SSO", manager);
        // Reaches the same /reg routes through the host, port and path form of the profile.
        connection.setConnectionProfile(true, "127.0.0.1", String.valueOf(server.getPort()), "reg", "0");
        return connection;
    }

    /**
     * fail throws an AssertionError, which the catch does not take; the return after it only
     * satisfies the compiler.
     */
    private static int errorCode(ThrowingCall call) {
        try {
            call.run();
            fail("expected SMPException");
            return 0;
        } catch (SMPException e) {
            return e.getErrorCode();
        }
    }

    interface ThrowingCall {
        void run() throws SMPException;
    }

    @Test(timeout = 60000)
    public void registersAndDeletesThroughRequestLayer() throws Exception {
        UserManager users = new UserManager(requestConnection());
        // true means the registration succeeded; the server then holds one connection under the
        // returned id.
        assertTrue(users.registerUser(true));

        String id = users.getApplicationConnectionId();
        assertTrue(users.isUserRegistered());
        // DeviceType "Android" is filled in by the client during registration.
        assertEquals("Android", routes.getConnections().get(id).settings.get("DeviceType"));
        assertEquals("SSO", routes.getConnections().get(id).securityConfig);

        // Deletion clears both the server's record and the local id.
        users.deleteUser();
        assertTrue(routes.getConnections().isEmpty());
        assertNull(users.getApplicationConnectionId());
        assertFalse(users.isUserRegistered());
    }

    /** As a new user: register through the SDM layer, set one setting, read it back, delete. */
    @Test(timeout = 60000)
    public void registersSetsReadsAndDeletesThroughSdm() throws Exception {
        ClientConnection connection = sdmConnection();
        UserManager users = new UserManager(connection);
        assertTrue(users.registerUser(true));
        String id = users.getApplicationConnectionId();
        assertEquals("default", routes.getConnections().get(id).domain);

        AppSettings settings = new AppSettings(connection);
        HashMap<String, String> update = new HashMap<String, String>();
        update.put("d:CustomCustom1", "night shift");
        settings.setConfigProperty(update);
        // A new AppSettings has no state of its own, so the value has to come back from the
        // server.
        assertEquals("night shift", new AppSettings(connection).getConfigProperty("d:CustomCustom1"));

        users.deleteUser();
        assertTrue(routes.getConnections().isEmpty());
        assertFalse(users.isUserRegistered());
        // Deletion also clears the connection id kept in the SDM layer's route for this host.
        assertNull(com.sap.mobile.lib.sdmconnectivity.RouteManager.getRoute(connection.getServerHost()).supRoute.get("X-SUP-APPCID"));
    }

    @Test(timeout = 60000)
    public void readsWritesAndFetchesSettings() throws Exception {
        ClientConnection connection = requestConnection();
        UserManager users = new UserManager(connection);
        users.registerUser(true);
        String id = users.getApplicationConnectionId();

        AppSettings settings = new AppSettings(connection);
        // Settings keys carry a "d:" prefix on the client but are stored without it on the server,
        // as the checks below show.
        assertEquals(id, settings.getConfigPropertyMap().get("d:ApplicationConnectionId"));
        assertEquals("http://127.0.0.1/push/epod/" + id + "/", settings.getPushEndPoint());
        // The policy fields are built from the settings the server returns.
        DataVault.DVPasswordPolicy policy = settings.getPasswordPolicy();
        assertEquals(8, policy.getMinLength());
        assertEquals(5, policy.getRetryLimit());
        assertTrue(policy.getHasDigits());

        HashMap<String, String> update = new HashMap<String, String>();
        update.put("d:DeviceModel", "TC52");
        // "&" and "<" test that the value is escaped on the way out and reaches the server
        // unchanged.
        update.put("d:CustomCustom1", "Smith & Sons <Depot 2>");
        settings.setConfigProperty(update);
        assertEquals("TC52", routes.getConnections().get(id).settings.get("DeviceModel"));
        assertEquals("Smith & Sons <Depot 2>", routes.getConnections().get(id).settings.get("CustomCustom1"));

        final HashMap<String, String> readOnly = new HashMap<String, String>();
        readOnly.put("d:ProxyPushEndpoint", "http://elsewhere/");
        // A read-only key makes the whole update fail with this code, and the server value below
        // stays as it was.
        assertEquals(SMPException.UPDATE_SETTINGS_CONTAINS_READONLY_FIELDS, errorCode(() -> settings.setConfigProperty(readOnly)));
        assertEquals("http://127.0.0.1/push/epod", routes.getConnections().get(id).settings.get("ProxyPushEndpoint"));

        // The bundle comes back as the exact bytes of the server's file.
        assertArrayEquals("<branding><color>#0a6ed1</color></branding>".getBytes(StandardCharsets.UTF_8),
                settings.getCustomizationResourceBundle("branding.xml"));
    }

    /** A server that asks for a captcha gets the listener's text; the thread that took the challenge is let go. */
    @Test(timeout = 60000)
    public void registersAfterAnsweringACaptcha() throws Exception {
        // Without the captcha header the handler answers 401 with a CAPTCHA challenge and an image
        // body; with the header it passes the request on to the registration routes.
        server.addHandler("/captcha", exchange -> {
            if (exchange.getRequestHeaders().getFirst("X-SUP-CAPTCHA-TEXT") == null) {
                StandInServer.readBody(exchange);
                exchange.getResponseHeaders().set("WWW-Authenticate", "CAPTCHA");
                StandInServer.send(exchange, 401, "text/plain", "captcha-image".getBytes(StandardCharsets.UTF_8));
            } else {
                routes.handle(exchange);
            }
        });
        ClientConnection connection = requestConnection();
        connection.setConnectionProfile("http://127.0.0.1:" + server.getPort() + "/captcha");
        UserManager users = new UserManager(connection);
        // The listener's answer is what the client must send back in X-SUP-CAPTCHA-TEXT.
        users.setCaptchaChallengeListener(challenge -> "x7k2");
        assertTrue(users.registerUser(true));
        // Exactly one connection, so the challenge and the retry produced a single registration.
        assertEquals(1, routes.getConnections().size());
        // Waits up to two seconds for the thread that took the challenge to leave
        // UserManager.onError.
        for (long end = System.currentTimeMillis() + 2000; inCaptchaCallback() && System.currentTimeMillis() < end;) {
            Thread.sleep(50);
        }
        assertFalse(inCaptchaCallback());
    }

    /**
     * Scans the stacks of all live threads for a frame in UserManager.onError.
     */
    private static boolean inCaptchaCallback() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals(UserManager.class.getName()) && frame.getMethodName().equals("onError")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Errors reach the caller as SMPException with the server's status, and the caller wakes. */
    @Test(timeout = 60000)
    public void serverRefusalsComeBackAsExceptions() throws Exception {
        ClientConnection connection = requestConnection();
        final AppSettings settings = new AppSettings(connection);
        // A missing file surfaces as the server's 404.
        assertEquals(404, errorCode(() -> settings.getCustomizationResourceBundle("missing.xml")));

        new UserManager(connection).registerUser(true);
        final HashMap<String, String> notOnServer = new HashMap<String, String>();
        notOnServer.put("d:DeviceSubType", "rugged");
        // A setting the server doesn't hold is refused with 400.
        assertEquals(400, errorCode(() -> settings.setConfigProperty(notOnServer)));
        // An unknown property ends in EMPTY_RESPONSE_FROM_SERVER.
        assertEquals(SMPException.EMPTY_RESPONSE_FROM_SERVER, errorCode(() -> settings.getConfigProperty("d:Unknown")));

        // no connection profile: the relative URL fails in the request layer with no exception attached
        final AppSettings unset = new AppSettings(new ClientConnection(context, APP, null, null, connection.getDefaultRequestManager()));
        assertEquals(80005, errorCode(() -> unset.getCustomizationResourceBundle("branding.xml")));
    }

    @Test(timeout = 60000)
    public void profileHeadersAndUploadedTraceReachTheServer() throws Exception {
        ClientConnection connection = requestConnection();
        // Only steps taken between startTrace and stopTrace are recorded; here that covers the
        // registration.
        connection.setTraceLevel(PropertyID.TrcLvl_HIGH);
        connection.startTrace();
        new UserManager(connection).registerUser(true);
        connection.stopTrace();
        connection.uploadTrace();

        // One upload, carrying the connection's domain and security configuration and the trace as
        // XML.
        assertEquals(1, routes.getUploads().size());
        RegistrationRoutes.Upload upload = routes.getUploads().get(0);
        assertEquals("default", upload.domain);
        assertEquals("SSO", upload.securityConfig);
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(upload.btx.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        assertEquals("BusinessTransaction", root.getTagName());
        assertEquals(APP, root.getAttribute("name"));
        // Exactly one TransactionStep was recorded while tracing.
        assertEquals(1, root.getElementsByTagName("TransactionStep").getLength());

        // With the server down, the upload fails with NETWORK_ERROR instead of hanging.
        server.stop();
        assertEquals(SMPException.NETWORK_ERROR, errorCode(connection::uploadTrace));
    }
}
