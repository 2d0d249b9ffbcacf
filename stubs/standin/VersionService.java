/*
 * Stand-in for the app version service that unnamed.AppVersionChecker asks
 * (https://mobilityservices.example/AppFeedbackService.asmx/GetAppVersion, port 443). It answers the
 * posted form's appName with the version its data file holds for it (lines "appName=version").
 * main() serves it over HTTPS on 127.0.0.1:443 in a process of its own, with a key and certificate
 * made at start by keytool (SAN dns:mobilityservices.example); the handler can also be mounted on
 * any server at PATH.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class VersionService implements HttpHandler {

    public static final String PATH = "/AppFeedbackService.asmx/GetAppVersion";
    public static final String HOST = "mobilityservices.example";

    private final Properties versions = new Properties();

    public VersionService(Path dataFile) throws IOException {
        try (Reader in = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            versions.load(in);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String appName = null;
        if ("POST".equals(exchange.getRequestMethod())) {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && "appName".equals(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8))) {
                    appName = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                }
            }
        }
        String version = appName == null ? null : versions.getProperty(appName);
        int status = version == null ? 404 : 200;
        String body = version == null ? "<html><body>Unknown application</body></html>"
                : "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<string xmlns=\"http://tempuri.org/\">"
                        + version + "</string>";
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", version == null ? "text/html" : "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Arguments: the data file and a folder for the key store. Makes {folder}/version-service.p12
     * (password "changeit"), serves HTTPS on 127.0.0.1:443, prints "ready" and runs until its
     * standard input closes.
     */
    public static void main(String[] args) throws Exception {
        Path dir = Files.createDirectories(Paths.get(args[1]));
        Path keyStoreFile = dir.resolve("version-service.p12");
        Files.deleteIfExists(keyStoreFile);
        char[] password = "changeit".toCharArray();
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process keytoolRun = new ProcessBuilder(keytool, "-genkeypair", "-alias", "version-service",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=" + HOST,
                "-ext", "SAN=dns:" + HOST, "-storetype", "PKCS12", "-keystore", keyStoreFile.toString(),
                "-storepass", "changeit", "-keypass", "changeit")
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.INHERIT)
                .start();
        if (keytoolRun.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStoreFile)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(
                new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext(PATH, new VersionService(Paths.get(args[0])));
        server.start();
        System.out.println("ready");
        System.out.flush();
        while (System.in.read() != -1) {
            // runs until the starter closes standard input
        }
        server.stop(0);
    }
}
