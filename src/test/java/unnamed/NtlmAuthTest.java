/*
 * Tests NTLMv2 login through Apache HttpClient with NtlmAuthSchemeFactory against an NtlmRoute
 * served by the JDK HttpServer on the loopback address. Each test starts a fresh server before it
 * runs and stops it afterwards. Each request uses a new client, so no authentication state carries
 * from one request to the next.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Paths;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.NtlmRoute;

/** NTLMv2 login through NtlmAuthSchemeFactory against the NTLM stand-in route. */
public class NtlmAuthTest {

    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which get reads back from getAddress.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/secure", new NtlmRoute(Paths.get("src/test/resources/standin/ntlm-users.properties")));
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private HttpResponse get(String password) throws Exception {
        return get(password, "alice");
    }

    private HttpResponse get(String password, String user) throws Exception {
        DefaultHttpClient client = new DefaultHttpClient();
        // Registering the factory under "ntlm" makes the client answer the server's NTLM challenge
        // with this scheme.
        client.getAuthSchemes().register("ntlm", new NtlmAuthSchemeFactory());
        // AuthScope.ANY offers these credentials to any host and realm; the workstation and domain
        // are fixed for every request.
        client.getCredentialsProvider().setCredentials(AuthScope.ANY,
                new NTCredentials(user, password, "PHONE1", "EXAMPLE"));
        InetSocketAddress address = server.getAddress();
        HttpResponse response = client.execute(new HttpGet("http://"
                + address.getAddress().getHostAddress() + ":" + address.getPort() + "/secure"));
        // Consuming the body releases the connection; the status line can still be read
        // afterwards.
        EntityUtils.consume(response.getEntity());
        return response;
    }

    @Test
    public void userWithRightPasswordGetsThePage() throws Exception {
        assertEquals(200, get("Secret-42").getStatusLine().getStatusCode());
    }

    @Test
    public void wrongPasswordIsRefusedAndANonAsciiPasswordIsTakenByItsCharacters() throws Exception {
        // Only the case of the first letter differs, and the server refuses it with 401.
        assertEquals(401, get("secret-42").getStatusLine().getStatusCode());
        // The password with ü succeeds for bert, so the non-ASCII character is sent as that
        // character.
        assertEquals(200, get("Grün-Tor-7", "bert").getStatusLine().getStatusCode());
    }
}
