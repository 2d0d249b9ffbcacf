/*
 * Builds an Apache HttpClient SSL socket factory whose sockets come from a TLS SSLContext set up
 * with an HttpsTrustManager that wraps the trust managers configured on the request manager. The
 * constructor does all the setup and stores the context's socket factory. Each createSocket
 * overload and both cipher-suite getters then pass straight through to that stored factory. Only
 * the layered overload, which takes an existing socket, also runs hostname verification, using the
 * browser-compatible verifier set at the end of the constructor.
 */
package com.sap.mobile.lib.sdmconnectivity;

import com.sap.mobile.lib.sdmconfiguration.ISDMPreferences;
import com.sap.mobile.lib.supportability.ISDMLogger;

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

@Deprecated
public class TrustSAPSSLSocketFactory extends SSLSocketFactory {

	public static final String TLS_SSL_CONTEXT = "TLS";
	ISDMLogger mLogger = null;
	ISDMPreferences mPreferences = null;
	private javax.net.ssl.SSLSocketFactory factory;

	/**
	 * The two casts below run before any type check, so requestManager must be an
	 * SDMRequestManager or the constructor throws ClassCastException.
	 */
	public TrustSAPSSLSocketFactory(KeyStore truststore, String password, ISDMRequestManager requestManager)
			throws GeneralSecurityException {
		super(truststore, password);
		mLogger = ((SDMRequestManager) requestManager).getLogger();
		mPreferences = ((SDMRequestManager) requestManager).getPreferences();

		SSLContext sslContext = SSLContext.getInstance(TLS_SSL_CONTEXT);

		TrustManager[] trustedMgrs = null;
		if (requestManager instanceof SDMRequestManager) {
			trustedMgrs = ((SDMRequestManager) requestManager).getConnectivityParameters()
					.getTrustManagers();
		}
		TrustManager tm = new HttpsTrustManager(trustedMgrs);
		// A null key manager array tells SSLContext.init to fall back to default key managers. The
		// cast below requires HttpsTrustManager to implement X509KeyManager.
		KeyManager[] manager = null;
		// the trust manager also acts as key manager when an application listener is registered
		if (HttpsTrustManager.c_oAppListener != null) {
			manager = new X509KeyManager[] {(X509KeyManager) tm};
		}
		// The same HttpsTrustManager instance serves as the trust manager and, when set, the key
		// manager. A null SecureRandom makes the context use its default source.
		sslContext.init(manager, new X509TrustManager[] {(X509TrustManager) tm}, null);
		factory = sslContext.getSocketFactory();
		setHostnameVerifier(BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
	}

	/**
	 * Returns null when keyStore is null. Otherwise it uses the platform's default
	 * KeyManagerFactory algorithm, and a null password is passed to init as a null char array.
	 */
	private static KeyManager[] createKeyManagers(final KeyStore keyStore, final String keyStorePassword)
			throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
		KeyManagerFactory kmFactory = null;
		char[] pwdCharArray = null;
		KeyManager[] kManager = null;
		if (keyStore != null) {
			kmFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			if (keyStorePassword != null) {
				pwdCharArray = keyStorePassword.toCharArray();
			}
			kmFactory.init(keyStore, pwdCharArray);
			kManager = kmFactory.getKeyManagers();
		}
		return kManager;
	}

	@Override
	public Socket createSocket() throws IOException {
		return factory.createSocket();
	}

	public Socket createSocket(String host, int port) throws IOException {
		return factory.createSocket(host, port);
	}

	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return factory.createSocket(host, port, localHost, localPort);
	}

	public Socket createSocket(InetAddress host, int port) throws IOException {
		return factory.createSocket(host, port);
	}

	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
			throws IOException {
		return factory.createSocket(address, port, localAddress, localPort);
	}

	/**
	 * Hostname verification runs after the layered socket is created. If verify throws, the
	 * IOException propagates and the socket is not returned to the caller.
	 */
	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		SSLSocket sslSocket = (SSLSocket) factory.createSocket(socket, host, port, autoClose);
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	}

	public String[] getDefaultCipherSuites() {
		return factory.getDefaultCipherSuites();
	}

	public String[] getSupportedCipherSuites() {
		return factory.getSupportedCipherSuites();
	}
}
