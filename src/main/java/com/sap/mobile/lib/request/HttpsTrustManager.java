/*
 * Acts as both key manager and trust manager for TLS connections. A server check first matches the
 * leaf certificate against the thread's connectionHost value, then runs the supplied or platform
 * X509TrustManager. When that rejects a chain whose last certificate is self-signed, the chain is
 * checked again against a store holding only that certificate, and it is accepted only if the
 * registered TrustManagerListener also agrees. Client certificates come from the static
 * ClientCertListener: getPrivateKey stores the returned HttpsClientCertInfo in
 * s_oLastClientCertInfo, and getCertificateChain reads it back, so a chain is only returned after
 * a key request has stored one.
 */
package com.sap.mobile.lib.request;

import com.sap.mobile.lib.supportability.ILogger;
import com.sap.mobile.lib.supportability.Logger;

import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;

/**
 * Key and trust manager that validates server certificates and supplies
 * client certificates from the registered application listeners.
 * 
 */
public class HttpsTrustManager implements X509KeyManager, X509TrustManager {
	/**
	 * Pairs a client certificate with its private key; the public fields are named after their
	 * types.
	 */
	public static class HttpsClientCertInfo {
		
		public HttpsClientCertInfo(X509Certificate pubKey, PrivateKey prvKey) {
			X509Certificate = pubKey;
			PrivateKey = prvKey;
		}
		
		public X509Certificate X509Certificate;
		
		public PrivateKey PrivateKey;
		
	}

	public interface TrustManagerListener {
		boolean checkServerTrusted(X509Certificate[] pCerts);
	}
	
	public interface ClientCertListener {
		HttpsClientCertInfo getClientCertificate(String pAlgorithm);
	}
	
	/**
	 * Static and shared by every instance; when it is null, a self-signed chain that failed the
	 * default check is always rejected.
	 */
	protected static TrustManagerListener s_oAppListener = null;
	
	protected static ClientCertListener c_oAppListener = null;

	protected static final String TAG = "Connectivity";

	private X509TrustManager m_oDefaultTrustManager = null;

	private X509KeyManager m_oDefaultKeyManager = null;
	
	/**
	 * Static, so one handshake's result is visible to every instance and thread; volatile makes a
	 * write on one thread visible to the next read.
	 */
	protected static volatile HttpsClientCertInfo s_oLastClientCertInfo = null;
	
	private final ILogger mLogger = new Logger();

	/**
	 * Passes pAlgorithm on to the listener, and stores the result in the cache even when it is
	 * null, which clears an earlier entry.
	 */
	private PrivateKey getClientPrivatekey(String pAlgorithm) {
		PrivateKey oClientPrivateKey = null;

		// The cache is set once, so a concurrent handshake never reads it half reset.
		HttpsClientCertInfo oClientCertInfo = null;
		
		if (c_oAppListener != null) {
			oClientCertInfo = c_oAppListener.getClientCertificate(pAlgorithm);
			if (oClientCertInfo != null) {
				oClientPrivateKey = oClientCertInfo.PrivateKey;
			}
			else 
				mLogger.w(TAG, "Application callback returned null certificate info!");
		}
		else 
			mLogger.w(TAG, "No certificate listener is registered!");
		
		s_oLastClientCertInfo = oClientCertInfo;
		
		return oClientPrivateKey;
	}
	
	/**
	 * pAlgorithm is ignored; with nothing cached this throws NullPointerException, which
	 * getCertificateChain catches.
	 */
	private X509Certificate getClientX509Certificate(String pAlgorithm) {
		return s_oLastClientCertInfo.X509Certificate;
	}

	/**
	 * The constructor receives the X509TrustManager set up by
	 * APIs
	 * 
	 * @param pTrustManagers
	 */
	public HttpsTrustManager(TrustManager[] pTrustManagers)
			throws GeneralSecurityException {
		// Initialising with a null KeyStore gives the platform's default trust anchors; the
		// factory is built even when managers are supplied.
		TrustManagerFactory factory = TrustManagerFactory
				.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init((KeyStore) null);
		this.m_oDefaultTrustManager = null;

		if (pTrustManagers != null) {
			// Only the first supplied manager is used and it must be an X509TrustManager; the
			// platform default is then not consulted.
			m_oDefaultTrustManager = (X509TrustManager) pTrustManagers[0];

		} else {

			// If the factory offers several X509TrustManagers, the last one is kept.
			for (TrustManager mTrustmanager : factory.getTrustManagers()) {
				if (mTrustmanager instanceof X509TrustManager) {
					m_oDefaultTrustManager = (X509TrustManager) mTrustmanager;
					mLogger.i(TAG, "Loaded default device trust store");
				}
			}
			if (m_oDefaultTrustManager == null) {
				throw new GeneralSecurityException(
						"No default trust manager found");
			}
		}

		KeyManagerFactory aKeyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory
				.getDefaultAlgorithm());
		this.m_oDefaultKeyManager = null;
		// The key manager only serves the server-alias methods; client certificates come from the
		// listener instead.
		aKeyManagerFactory.init(null, null);
		for (KeyManager mKeyManager : aKeyManagerFactory.getKeyManagers()) {
			if (mKeyManager instanceof X509KeyManager) {
				m_oDefaultKeyManager = (X509KeyManager) mKeyManager;
			}
		}
		if (m_oDefaultKeyManager == null) {
			throw new GeneralSecurityException("No default key manager found");
		}

	}


	public static synchronized  void setClientCertificateListener(ClientCertListener pAppListener) {
		c_oAppListener = pAppListener;
	}
	
	public static synchronized void setTrustManagerListener(TrustManagerListener pAppListener) {
		s_oAppListener = pAppListener;
	}
	
	/**
	 * Delegates to the default manager and rethrows with a longer message, keeping the original as
	 * cause.
	 */
	public void checkClientTrusted(X509Certificate[] certs, String authType)
			throws CertificateException {
		// Checks whether the client is present in the trusted CA list
		try {
			m_oDefaultTrustManager.checkClientTrusted(certs, authType);
		} catch (CertificateException cex) {
			throw new CertificateException("Connection could not be extablished: Client certificate was not trusted\n" + cex.getMessage(), cex);
		}
	}

	/**
	 * Per thread: it must be set to the host being connected to before the handshake, which runs
	 * on the same thread. Until then, the hostname check runs against "sample".
	 */
	protected static final ThreadLocal<String> connectionHost = new ThreadLocal<String>() {
		@Override
		protected String initialValue() {
			return "sample";
		}
	};
	
	/**
	 * Order matters: a host-name mismatch fails at once, before any chain validation or
	 * self-signed fallback.
	 */
	public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
		
		BrowserCompatHostnameVerifier  verifier = new BrowserCompatHostnameVerifier();
		try {		
		// Only certs[0], the leaf, is compared with the host name set on this thread.
		verifier.verify(connectionHost.get(), certs[0]); 
		} catch(SSLException ssle)
		{
			mLogger.e(TAG, "Connection could not be extablished: Server certificate contained a different Hostname\n");
			throw new CertificateException("Connection could not be extablished: Server certificate contained a different Hostname\n", ssle);
		}
		
		// Index of the last certificate; a three-certificate chain gives 2.
		int cntCerts = certs.length - 1;
		
		try {
			// Checks whether the server is present in the trusted CA list
			m_oDefaultTrustManager.checkServerTrusted(certs, authType);
		} catch (CertificateException cex) {
			mLogger.e(TAG, "Default certificate chain validation failed");
			// If default check fails, checks whether server certificate is self signed
			X509Certificate lastCert = certs[cntCerts];
			// Self-signed is judged only by equal issuer and subject names.
			if (lastCert.getIssuerX500Principal().equals(lastCert.getSubjectX500Principal()) == false) {
				mLogger.i(TAG, "the last cert is not self-signed");
				throw cex;
			} else {
				mLogger.i(TAG, "the last cert is self-signed");
				X509TrustManager oTrustManager;
				try {
					TrustManagerFactory tmf = TrustManagerFactory
							.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				
					// load(null) creates an empty in-memory store, which then holds just the last
					// certificate under "temporary CA".
					KeyStore oTrustStore = KeyStore.getInstance(KeyStore.getDefaultType());
					oTrustStore.load(null);
					oTrustStore.setEntry("temporary CA",
							new KeyStore.TrustedCertificateEntry(certs[cntCerts]),
							null);
				
					tmf.init(oTrustStore);

					oTrustManager = null;
					// Required to get corresponding local trust managers
					for (TrustManager mTrustmanager : tmf.getTrustManagers()) {
						if (mTrustmanager instanceof X509TrustManager) {
							oTrustManager = (X509TrustManager)mTrustmanager;
							break;
						}
					}

				} catch (Exception e) {
					mLogger.i(TAG, "Couldn't create a temporary X509TrustManager", e);
					// finally, the original exception is rethrown
					throw cex;
				}

				if (oTrustManager == null) {
					mLogger.i(TAG, "Couldn't create a temporary X509TrustManager");
					throw cex;
				}

				// If the chain fails even against this store, that new CertificateException
				// propagates instead of cex.
				oTrustManager.checkServerTrusted(certs, authType);

				// Call back the per application trust manager listener
				if (s_oAppListener != null) {
					mLogger.i(TAG, "Call back to TrustManagerListener from client");
					if (s_oAppListener.checkServerTrusted(certs) == false) {
						mLogger.e(TAG, 
								"Server certificate is refused by the TrustManagerListener from client");
						throw cex;
					} else {
						mLogger.i(TAG, 
								"Server certificate is accepted by the TrustManagerListener from client");
					}
				} else {
					throw cex;
				}
			}
		}
	}

	/**
	 * Returns "Unknown" for null issuers, otherwise the X.500 names each followed by "|", so
	 * "CN=A" and "CN=B" give "CN=A|CN=B|" and an empty array gives "". It never returns null, the
	 * value X509KeyManager uses for "no client key".
	 */
	public String chooseClientAlias(String[] keyType, Principal[] issuers,
			Socket socket) {
		mLogger.i(TAG, "Call back from transport layer for client certificate");

		String oAlias = null;
		if (issuers == null) {
			oAlias = "Unknown";
		}
		else {
			oAlias = "";
			for (int i=0; i < issuers.length; i++) {
				Principal oPrincipal = issuers[i];
				if (oPrincipal instanceof X500Principal) {
					X500Principal xPrincipal = (X500Principal)oPrincipal;
					oAlias += xPrincipal.getName() + "|";
				}
			}
		}
		
		return oAlias;
	}

	public String chooseServerAlias(String keyType, Principal[] issuers,
			Socket socket) {
		return m_oDefaultKeyManager.chooseServerAlias(keyType, issuers, socket);
	}

	public X509Certificate[] getAcceptedIssuers() {
		return m_oDefaultTrustManager.getAcceptedIssuers();
	}

	/**
	 * alias is ignored; the result is a one-element array or null when no certificate is cached.
	 */
	public X509Certificate[] getCertificateChain(String alias) {
		X509Certificate[] oCertificates = null;
		mLogger.i(TAG, "Call back to return client certificate to the transport layer");
		try {
			X509Certificate oClientCertificate = getClientX509Certificate(alias);
			if (oClientCertificate != null) {
				mLogger.i(TAG, "Received a client certificate from the application");
				oCertificates = new X509Certificate[1];
				oCertificates[0] = oClientCertificate;
			}
		} catch (Exception e) {
			mLogger.e(TAG, "ClientCertificates: Exception thrown retrieving client certificate:" + e);
		}

		return oCertificates;
	}

	public String[] getClientAliases(String keyType, Principal[] issuers) {
		return m_oDefaultKeyManager.getClientAliases(keyType, issuers);
	}

	/**
	 * keyType is passed to the listener as its algorithm argument; any exception leads to a
	 * printed stack trace and a null key.
	 */
	public PrivateKey getPrivateKey(String keyType) {
		PrivateKey oPrivateKey = null;
		mLogger.i(TAG, "Call back to return client certificate to the transport layer");
		try {
			oPrivateKey = getClientPrivatekey(keyType);
		} catch (Exception e) {
			try {
				throw new Exception("Client certificate error: No or invalid client certificate provided.");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return oPrivateKey;
	}

	public String[] getServerAliases(String keyType, Principal[] issuers) {
		return m_oDefaultKeyManager.getServerAliases(keyType, issuers);
	}

	/**
	 * The private constructor lets only HttpsTrustManager create instances.
	 */
	static class HttpsHostnameVerifier
			implements
				HostnameVerifier {

		private HttpsHostnameVerifier() {
		}

		@Override
		public boolean verify(String hostName, SSLSession session) {
			// Matches the host name of the connection against the server certificate of the session
			return new BrowserCompatHostnameVerifier().verify(hostName, session);
		}
	}

}
