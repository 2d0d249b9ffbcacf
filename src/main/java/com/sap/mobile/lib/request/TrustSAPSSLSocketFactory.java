/*
 * Hands out SSL sockets from a TLS context whose trust manager is an HttpsTrustManager wrapping
 * the trust managers in the request manager's connectivity parameters. The constructor builds that
 * context, keeps its socket factory, and sets the browser-compatible hostname verifier. Every
 * createSocket and cipher-suite method delegates to that kept factory rather than to the
 * superclass's own context. The layered createSocket additionally checks the host name with the
 * verifier.
 */
package com.sap.mobile.lib.request;

import com.sap.mobile.lib.configuration.IPreferences;
import com.sap.mobile.lib.supportability.ILogger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * SAP custom SSLSocketFactory implementation. This class uses the custom HTTPS trust manager.
 */
final class TrustSAPSSLSocketFactory extends SSLSocketFactory {

	final static public String TLS_SSL_CONTEXT = "TLS";
	ILogger mLogger =  null;
	IPreferences mPreferences = null;
	/**
	 * Socket factory of the context built in the constructor; every socket and cipher-suite method
	 * below delegates to it.
	 */
	private javax.net.ssl.SSLSocketFactory factory;

	public TrustSAPSSLSocketFactory(KeyStore truststore, String algorithm, IRequestManager algoManager) throws GeneralSecurityException {
		// The superclass is set up from the same two arguments, but the sockets returned by this
		// class come from factory instead.
		super(truststore,algorithm);
		// algoManager must be a RequestManager; otherwise this cast throws ClassCastException
		// before any context is built.
		RequestManager requestManager = (RequestManager) algoManager;
		mLogger = requestManager.getLogger();
		mPreferences = requestManager.getPreferences();
		SSLContext trustedContext = SSLContext.getInstance(TLS_SSL_CONTEXT);
		TrustManager[] trustManagers = null;
		
		if (algoManager instanceof RequestManager)
			trustManagers =  ((RequestManager) algoManager).getConnectivityParameters().getTrustManagers();

		HttpsTrustManager trustingHttpsTrustManager = new HttpsTrustManager(trustManagers);
		
		KeyManager[] keyManagers = null;
		
		// The trust manager also acts as key manager only when an app listener is registered
		if(HttpsTrustManager.c_oAppListener != null)
			keyManagers = new X509KeyManager[]{trustingHttpsTrustManager};
		
		// Null key managers and a null SecureRandom let the JSSE provider fall back to its own
		// defaults.
		trustedContext.init(keyManagers, new X509TrustManager[] { trustingHttpsTrustManager }, null);
		factory = trustedContext.getSocketFactory();
		
		// The layered createSocket below calls this verifier after building the socket.
		super.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		
	}

	/**
	 * Builds key managers from the keystore using the platform's default KeyManagerFactory
	 * algorithm; it returns null for a null keystore and passes a null password through as a null
	 * char array.
	 */
	private static KeyManager[] createKeyManagers(KeyStore keyStore, String keystorePassword) throws KeyStoreException,
			NoSuchAlgorithmException, UnrecoverableKeyException {
		KeyManager[] keyManagers = null;
		if (keyStore != null) {
			KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagerFactory.init(keyStore, keystorePassword != null ? keystorePassword.toCharArray() : null);
			keyManagers = keyManagerFactory.getKeyManagers();
		}
		return keyManagers;
	}

	@Override
	public Socket createSocket() throws IOException {
		// Returns an unconnected socket from the trusted context, to be connected later by the
		// caller.
		return factory.createSocket();
	}

	public Socket createSocket(String host, int port) throws IOException {
		return factory.createSocket(host, port);
	}
	
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
			throws IOException {
		return factory.createSocket(host, port, localHost, localPort);
	}

	public Socket createSocket(InetAddress host, int port) throws IOException {
		return factory.createSocket(host, port);
	}

	public Socket createSocket(InetAddress host, int port, InetAddress localHost, int localPort)
			throws IOException {
		return factory.createSocket(host, port, localHost, localPort);
	}

	/**
	 * This is the only socket method here that runs the hostname verifier; a name mismatch
	 * surfaces as an IOException from verify.
	 */
	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		SSLSocket sslSocket = (SSLSocket) factory.createSocket(socket, host, port, autoClose);
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	}

	/**
	 * Both cipher-suite lists come from the trusted context's factory, so they match the sockets
	 * this class actually creates.
	 */
	public String[] getDefaultCipherSuites() {
		return factory.getDefaultCipherSuites();
	}

	public String[] getSupportedCipherSuites() {
		return factory.getSupportedCipherSuites();
	}
}
