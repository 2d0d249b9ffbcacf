/*
 * Runs StandInServer over TLS in a child JVM, using a self-signed certificate made fresh by the
 * JDK's keytool. The same read is then sent through two RequestManagers. The one with default
 * trust must report error code 3. The one given the certificate through its ConnectivityParameters
 * must get status 200 and three rows. The child process is destroyed after the test.
 */
package com.sap.mobile.lib.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

/** HTTPS to the stand-in (TLS, in its own process) trusting the certificate given to the parameters. */
@RunWith(RobolectricTestRunner.class)
public class HttpsTest {
    private Process server;

    @After
    public void stopServer() {
        if (server != null) {
            server.destroy();
        }
    }

    /**
     * Runs a command to completion with stderr merged into stdout. A failing keytool call then
     * shows its whole output as the assertion message.
     */
    private static void run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(output, 0, process.waitFor());
    }

    @Test
    public void getOverHttpsWithTheServerCertificate() throws Exception {
        File dir = Files.createTempDirectory("standin-tls").toFile();
        String keytool = System.getProperty("java.home") + "/bin/keytool";
        File keys = new File(dir, "server.p12");
        File pem = new File(dir, "server.pem");
        run(keytool, "-genkeypair", "-keystore", keys.getPath(), "-storetype", "PKCS12", "-storepass", "standin",
                "-alias", "server", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-validity", "2");
        run(keytool, "-exportcert", "-rfc", "-keystore", keys.getPath(), "-storepass", "standin", "-alias", "server", "-file", pem.getPath());

        String data = new File(getClass().getResource("/standin/epod.json").toURI()).getPath();
        // The child runs on the test's own class path. It is given port 0, and the port it
        // actually uses is read back from its first output line.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                "standin.StandInServer", data, "0", "--tls", keys.getPath(), "standin").redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String ready = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        assertTrue(ready, ready.startsWith("STANDIN "));
        String root = "https://127.0.0.1:" + ready.substring(8).trim() + "/odata/EPOD_SRV/";

        Certificate certificate;
        try (InputStream in = new FileInputStream(pem)) {
            certificate = CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
        RequestManagerTest.Recorder recorder = new RequestManagerTest.Recorder();
        // This manager never receives the certificate, and its read must end in onError with code
        // 3.
        RequestManager untrusting = RequestManagerTest.manager("secret");
        untrusting.makeRequest(RequestManagerTest.request(1, root + "ShipmentSet", null, recorder));
        assertEquals(3, recorder.next().error.getErrorCode());

        RequestManager manager = RequestManagerTest.manager("secret");
        ((ConnectivityParameters) manager.getConnectivityParameters()).setServerCertificate(certificate);
        manager.makeRequest(RequestManagerTest.request(1, root + "ShipmentSet", null, recorder));
        RequestManagerTest.Answer answer = recorder.next();
        assertEquals(200, answer.status());
        assertEquals(3, RequestManagerTest.results(answer.body).length());
    }
}
