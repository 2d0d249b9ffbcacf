/*
 * Gives HttpClient TLS sockets from its own SSLContext, whose one trust manager checks the leaf
 * certificate's dates, then passes chain checking to the platform's default X509 trust manager.
 * The constructor builds that context; both createSocket overrides draw from it, and the layered
 * one also runs the inherited hostname verifier.
 */
package unnamed;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class LenientSslSocketFactory extends SSLSocketFactory {

    /**
     * Field initializers run after super(truststore) returns, so this context exists before the
     * constructor body initializes it.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");

    public LenientSslSocketFactory(KeyStore truststore)
            throws NoSuchAlgorithmException, KeyManagementException,
            KeyStoreException, UnrecoverableKeyException {

        super(truststore);

        // Server chains are verified against the platform's trusted CAs.
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null keystore makes the factory use the system's default CA set.
        trustManagerFactory.init((KeyStore) null);
        X509TrustManager platformTrustManager = null;
        // The first X509TrustManager is kept; if none is found, defaultTrustManager stays null and
        // every server check fails.
        for (TrustManager candidate : trustManagerFactory.getTrustManagers()) {
            if (candidate instanceof X509TrustManager) {
                platformTrustManager = (X509TrustManager) candidate;
                break;
            }
        }
        final X509TrustManager defaultTrustManager = platformTrustManager;

        TrustManager tm = new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain,
                                           String authType) {

            }

            public void checkServerTrusted(X509Certificate[] chain,
                                           String authType) throws CertificateException {
                try {
                    // Expired or not-yet-valid leaf certificates fail here; an empty chain also
                    // fails, by index error.
                    chain[0].checkValidity();
                    if (defaultTrustManager == null) {
                        throw new CertificateException("No default trust manager");
                    }
                    defaultTrustManager.checkServerTrusted(chain, authType);
                } catch (Exception e) {
                    throw new CertificateException("Certificate not valid or trusted");
                }
            }

            public X509Certificate[] getAcceptedIssuers() {
                return null;
            }
        };

        sslContext.init(null, new TrustManager[] { tm }, null);
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }


    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        // verify throws on a hostname mismatch, so the socket is not returned.
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }
}
