package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * fetchAppVersion asks the version service at its fixed https URL. The stand-in
 * (standin.VersionService) runs in its own process on 127.0.0.1:443; surefire starts this JVM with
 * -Djdk.net.hosts.file naming that address for the host, and the certificate the stand-in made is
 * trusted through the javax.net.ssl.trustStore properties.
 */
@RunWith(RobolectricTestRunner.class)
public class AppVersionCheckerTest {

    private static Process service;

    @BeforeClass
    public static void startVersionService() throws Exception {
        // The java of the running JVM, not one found on PATH.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Runs from target/classes, so the main classes must be compiled before this test.
        service = new ProcessBuilder(java, "-cp", "target/classes", "standin.VersionService",
                "src/test/resources/standin/versions.properties", "target/version-service")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(service.getInputStream()));
        // Blocks until the service prints its first line. Anything other than "ready" fails the
        // whole class.
        assertEquals("ready", out.readLine());
        // Set only after "ready", so the store file the service writes under
        // target/version-service exists.
        System.setProperty("javax.net.ssl.trustStore", "target/version-service/version-service.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    @AfterClass
    public static void stopVersionService() throws Exception {
        // Closing the child's standard input tells it to stop, and waitFor blocks until it has
        // exited.
        service.getOutputStream().close();
        service.waitFor();
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        System.clearProperty("javax.net.ssl.trustStoreType");
    }

    @Test
    public void returnsTheVersionTheServiceHoldsForTheApp() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).get();
        // trim drops surrounding whitespace, such as a trailing newline in the answer.
        assertEquals("2.4.1", new AppVersionChecker().fetchAppVersion(activity, "EPOD").trim());
    }
}
