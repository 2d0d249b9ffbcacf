package com.sap.mobile.lib.sdmconnectivity;

import com.sap.mobile.lib.supportability.ISDMLogger;
import com.sap.mobile.lib.supportability.SDMLogger;

import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

/**
 * @deprecated
 */
@Deprecated
public class HttpsTrustManager implements X509KeyManager, X509TrustManager
{

    /**
     * Application callback to provide client certificate
     */
    protected static ClientCertListener     c_oAppListener        = null;

    /**
     * Application callback to accept the server certificate chain
     */
    protected static TrustManagerListener   s_oAppListener        = null;

    /**
     * Last loaded client certificate credentials. It can be use by the request for which certificate was chosen
     */
    protected static HttpsClientCertInfo    s_oLastClientCertInfo = null;

    /**
     * Alias for which the last client certificate credentials were loaded.
     */
    private static String                   s_sLastClientCertAlias = null;

    /**
     * Default trust manager. Preloaded and validate default server certificates.
     */
    private X509TrustManager                m_oDefaultTrustManager;

    /**
     * Default key manager. Preloaded and validate default client certificate
     */
    private X509KeyManager                  m_oDefaultKeyManager;

    /**
     * log tag             
     */
    protected static final String           TAG                  =  "SDMConnectivity";

    private final ISDMLogger mLogger = new SDMLogger();

        
	/**
	 * Creates an instance of the {@link HttpsTrustManager}. 
	 * 
	 * @param  custom    Trust managers (Optional). If null, the default device trust store is used.
	 * @throws GeneralSecurityException 
	 */
	public HttpsTrustManager(final TrustManager[] custom) throws GeneralSecurityException 
	{
		
		// Initialize default trust manager
		final TrustManagerFactory trustmanagerfactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		
		// A null KeyStore makes the factory use the platform's default trust store, so the loop
		// below finds the device trust manager.
		trustmanagerfactory.init((KeyStore) null);
		
		m_oDefaultTrustManager = null;
		
		// A non-null array means the first element alone becomes the trust manager for every chain
		// check; later elements are not consulted.
		if(custom != null)
		{
			// SSL keystore was provided by developer, use it here
			m_oDefaultTrustManager = (X509TrustManager)custom[0];
		
		}
		else
		{
			// Load default x509 trust manager
			for (final TrustManager trustManager : trustmanagerfactory.getTrustManagers())
			{
				// If the factory returns more than one X509TrustManager, the last one found is
				// kept.
				if (trustManager instanceof X509TrustManager)
				{
					m_oDefaultTrustManager = (X509TrustManager)trustManager;
					mLogger.i( TAG, "Loaded default device trust store");
				}
			}
			
			// Only reached when no custom managers were given; without a device manager every
			// later checkServerTrusted call would have nothing to delegate to.
			if(m_oDefaultTrustManager == null)
			{
				final GeneralSecurityException e = new GeneralSecurityException("No default trust manager found");
				throw e;
				
			}

		}
  	
		final KeyManagerFactory keymanagerfactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		m_oDefaultKeyManager = null;

		// Null key store and password give an empty key manager; it only serves the alias lookups
		// that are forwarded to it below.
		keymanagerfactory.init(null, null);

		// Load default x509 key manager
		for (final KeyManager keyManager :  keymanagerfactory.getKeyManagers())
		{
			if (keyManager instanceof X509KeyManager)
			{
				m_oDefaultKeyManager = (X509KeyManager)keyManager;
			}
		}
		

		// Construction fails outright here, so an instance always holds both a trust manager and a
		// key manager.
		if (m_oDefaultKeyManager == null)
		{
			final GeneralSecurityException e = new GeneralSecurityException("No default key manager found");
			throw e;
		}
	}
	
	
	/**
	 * Calls application listener to provide client certificate.
	 */
	private void callAppClientCertificateListener(String arg0)
	{
		// Reset client cert info before asking the application again
		s_oLastClientCertInfo = null;
		s_sLastClientCertAlias = arg0;

		// With no listener registered, the stored cert info stays null after the reset above.
		if(c_oAppListener != null)
		{
			try
			{
				s_oLastClientCertInfo = c_oAppListener.getClientCertificate(arg0);
			}
			catch (Exception e)
			{
				// Returns with the cert info still null, so callers see the same state as "no
				// certificate".
				return;
			}
			
			// Log if application returned no client cert info
			if (s_oLastClientCertInfo == null)
			{
				// A null result is stored as is; getClientPrivatekey will then dereference it and
				// throw, which getPrivateKey catches.
				mLogger.i( TAG, "ClientCertificates: Application callback return null.");
			}
		}
	}
	
	/**
	 * Retrieves the private key for client certificate. If callback wasn't called it will be.
	 */
	private PrivateKey getClientPrivatekey(String arg0)
	{
		// The listener is asked only when nothing is cached for this alias, so one answer is
		// reused across handshakes for the same alias.
		// Throws NullPointerException when no listener is set or the listener returned null or
		// failed; callers catch it.
		return getClientCertInfo(arg0).PrivateKey;
	}

	/**
	 * Returns the cached client cert info for the alias, asking the application if needed.
	 */
	private HttpsClientCertInfo getClientCertInfo(String arg0)
	{
		synchronized (HttpsTrustManager.class)
		{
			if (s_oLastClientCertInfo == null
					|| (arg0 == null ? s_sLastClientCertAlias != null : !arg0.equals(s_sLastClientCertAlias)))
			{
				// Client Certificate may have been not been requested yet for this alias
				callAppClientCertificateListener(arg0);
			}
			return s_oLastClientCertInfo;
		}
	}
	
	/**
	 * Retrieves the client certificate to be used by the https connection channel. 
	 */
	private X509Certificate getClientX509Certificate(String arg0)
	{
		// Throws NullPointerException when no client certificate info is available
		return getClientCertInfo(arg0).X509Certificate;
	}

	/**
	 * Sets the c_oAppListener
	 */
	public static synchronized void setClientCertificateListener(ClientCertListener clientCertListener)
	{
		// Static, so the listener is shared by every instance and every socket factory.
		HttpsTrustManager.c_oAppListener = clientCertListener;
	}


	/**
	 * Sets the s_oAppListener
	 */
	public static synchronized void setTrustManagerListener(TrustManagerListener certListener)
	{
		// Static; one listener decides for all connections made through this class.
		HttpsTrustManager.s_oAppListener = certListener;
	}
	

	@Override
	public void checkClientTrusted(X509Certificate[] arg0, String arg1) throws CertificateException 
	{
		try
		{
			// Only the device or custom trust manager decides; there is no application fallback
			// for client chains.
			this.m_oDefaultTrustManager.checkClientTrusted(arg0, arg1);
		}
		catch (final CertificateException e)
		{
			final CertificateException certificateException = new CertificateException("Connection could not be extablished: Client certificate was not trusted\n"+e.getMessage());

			throw certificateException;
		}
	}
	
	/**
	 *
	 * Server side certification verification, responding whether the server can be trusted or not (to protect against man in the middle attack). 
	 * throws an exception is server can not be trusted.
	 */
	@Override
	public void checkServerTrusted(X509Certificate[] arg0, String arg1) throws CertificateException 
	{
		// The whole chain is checked against the default trust manager.
		// If it is not trusted, the application listener decides whether the chain is accepted.
		try
		{
			// The application listener is consulted only when this delegate throws; a chain it
			// accepts never reaches the listener.
			this.m_oDefaultTrustManager.checkServerTrusted(arg0, arg1);
		}
		catch (final CertificateException certificateException)
		{
			// Chain could not be validated with device trust store, need to make callback for user to accept the server certificate
			mLogger.i( TAG, "Device doesnt contain the necessary CA certificate, call back to app made for the user to accept");
			
			if (s_oAppListener != null)
			{
				// Receives the full chain as presented by the server; a true result ends the
				// method normally and the handshake continues.
				boolean trusted = s_oAppListener.checkServerTrusted(arg0);
				
				if (!trusted)
				{
					mLogger.e( TAG, "Server certificate not accepted by the user on call back");
					CertificateException e = new CertificateException("Connection could not be extablished: Server certificate was not trusted\n"+certificateException.getMessage());

					throw e;
				}
				
				// Certificate validated by user so continue with execution
			}
			else
			{
				// Without a listener, an untrusted chain is always rejected.
				mLogger.e( TAG, "Server certificate not accepted by the user on call back");
				final CertificateException e = new CertificateException("Connection could not be extablished: Server certificate was not trusted\n"+certificateException.getMessage());

				throw e;
			}	
		}
	}
	
	
	/**
	 * 
	 * Call back for transport layer to send client certificates.
	 * Builds the alias from the names of the accepted X500 issuers, separated by "|".
	 * 
	 * @param arg0 key types
	 * @param arg1 accepted issuers
	 * 
	 * @return the alias, or "Unknown" if no issuers are given 
	 */
	@Override
	public String chooseClientAlias(String[] arg0, final Principal[] arg1, Socket arg2)
	{
		mLogger.i( TAG, "Call back from transport layer for client certificate");
		
		// Each X500 issuer name is appended with a trailing "|", e.g. issuers "CN=A" and "CN=B"
		// give "CN=A|CN=B|". An empty issuer array, or one with no X500 names, yields "".
		String clientCertname = "";
		
		// The result is passed back as the alias argument to getCertificateChain and
		// getPrivateKey, which forward it to the application listener.
		if (arg1 == null)
		{
			clientCertname = "Unknown";
		}
		else
		{
			for(int i = 0 ; i < arg1.length; i++)
			{
				if(arg1[i] instanceof X500Principal)
				{
			    	 clientCertname += ((X500Principal)arg1[i]).getName()+"|";
				}
			}
	       
		}
		return clientCertname;
	}
	
	
	/**
	 * 
	 * Bunch of wrapper methods basically to call the default implementation
	 */
	@Override
	public String chooseServerAlias(String arg0, Principal[] arg1, Socket arg2)
	{
		// Server-side alias methods go to the default key manager, which was built from an empty
		// store.
		return this.m_oDefaultKeyManager.chooseServerAlias(arg0, arg1, arg2);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers()
	{
		// Reports the issuers of the device or custom trust manager, not anything the application
		// listener accepts.
		return this.m_oDefaultTrustManager.getAcceptedIssuers();
	}

	@Override
	public X509Certificate[] getCertificateChain(String arg0)
	{
		mLogger.i( TAG, "Call back to return client certificate to the transport layer");
		
		// Null is returned when no certificate is available, which tells the transport layer no
		// client certificate is sent.
		X509Certificate[] retCerts= null;
		
		try
		{
			// Uses the cache for this alias or asks the application; if no info is available
			// the resulting exception is caught and logged below.
			X509Certificate cert =  getClientX509Certificate(arg0);
			
			if(cert != null)
			{
				mLogger.i( TAG, "Received a client certificate from the application");
				retCerts = new X509Certificate[1];
				retCerts[0] = cert;
				
			}
		}
       
		catch(Exception e)
		{
			mLogger.e( TAG, "ClientCertificates: Exception thrown retrieving client certificate:" + e);
		}
		
		return retCerts;
	}

	/**
	 * Forwarded to the default key manager; the client certificate itself comes from the
	 * application listener instead.
	 */
	@Override
	public String[] getClientAliases(String arg0, Principal[] arg1)
	{
		 return this.m_oDefaultKeyManager.getClientAliases(arg0, arg1);
	}

	@Override
	public PrivateKey getPrivateKey(String arg0)
	{
		mLogger.i( TAG, "Call back to return client certificate to the transport layer");
		
		PrivateKey privateKey = null;
		
		try
		{
			
			// May call the application listener if nothing is cached yet.
			privateKey = getClientPrivatekey(arg0);
		}
		catch (final Exception e)
		{
			// Any failure results in a null key returned to the transport layer; the printed
			// message is only diagnostic.
			try
			{
				throw new Exception("Client certificate error: No or invalid client certificate provided.");
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}
		}
		
		return privateKey;
	}

	@Override
	public String[] getServerAliases(String arg0, Principal[] arg1)
	{
		return this.m_oDefaultKeyManager.getServerAliases(arg0, arg1);
	}

	/**
	 * Internal Class; necessary wrapper; used to 
	 * encapsulate client certificate information. 
	 * 
	 * @deprecated
	 */
	@Deprecated
	public static class HttpsClientCertInfo
	{
		/**
		 * Field names match their types, so inside this class the names refer to the fields.
		 */
		protected X509Certificate X509Certificate   = null;
		protected PrivateKey      PrivateKey        = null;
		
		public HttpsClientCertInfo(X509Certificate X509Certificate, PrivateKey PrivateKey)
		{
			this.X509Certificate = X509Certificate;
			this.PrivateKey = PrivateKey;
		}
	}
	
	/**
	 * Interface must be implemented in client application and set on 
	 * <code>{@link HttpsTrustManager}</code> in order to retrieve the client certificate 
	 * and its private key which will be used for the https mutual authentication.
	 * 
	 * @deprecated
	 */
	@Deprecated
	public interface ClientCertListener
	{
		/**
		 * Returns the client certificate and private key to be used on https mutual authentication.
		 * Exceptions raised will be caught by the connection framework. 
		 * 
		 * @param  arg0       Alias
		 * @return Client certificate to be used on mutual authentication.
		 */
		public HttpsClientCertInfo getClientCertificate(String arg0);
	}	
	
	/**
	 * Interface must be implemented in client application and set on 
	 * <code>{@link HttpsTrustManager}</code> in order to give user
	 * chance to accept server certificate chain. This gives developer a chance 
	 * to authenticate well known server certificates.
	 * 
	 * @deprecated
	 */
	@Deprecated
	public interface TrustManagerListener
	{
		/**
		 * This callback gives application user chance to accept server certificate
		 * chain 
		 * 
		 * @param oCertificates
		 * @return true if user accepts; else false.
		 */
		boolean checkServerTrusted(X509Certificate[] oCertificates); 
	}
	
	/**
	 * SSL Hostname verification implementation. This implementation delegates to the platform default verifier.
	 * 
	 */
	static class HttpsHostnameVerifier implements HostnameVerifier 
	{
		/**
		 * Private constructor: instances can only be created from within the enclosing class.
		 */
		private HttpsHostnameVerifier()
		{
		}

		@Override
		public boolean verify(final String servername, final SSLSession session)
		{
			// The hostname check is done by the platform default verifier.
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(servername, session);
		}
	}
	
}
