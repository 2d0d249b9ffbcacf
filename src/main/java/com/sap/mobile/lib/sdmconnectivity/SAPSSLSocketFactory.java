/*
 * Adapts the Apache HttpClient SSL socket factory so that both createSocket overrides take their
 * sockets from a TLS context whose key manager and trust manager are one HttpsTrustManager. The
 * constructor builds that manager from the given trust managers and then initialises the context,
 * so the context is ready before any socket is requested.
 */
package com.sap.mobile.lib.sdmconnectivity;

import com.sap.mobile.lib.supportability.ISDMLogger;
import com.sap.mobile.lib.supportability.SDMLogger;

import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * 
 * @deprecated
 *
 */
@Deprecated
public class SAPSSLSocketFactory extends SSLSocketFactory {

	/**
	 * Created with each instance; getInstance may throw NoSuchAlgorithmException, which the
	 * constructor declares.
	 */
	SSLContext sslContext = SSLContext.getInstance("TLS");
	private ISDMLogger mLogger= new SDMLogger();

	/**
	 * Static, so each newly built factory replaces the manager held here.
	 */
	private static HttpsTrustManager s_oInstance = null;
	
	/**
	 * Custom SSL Factory to assign the instance of <code>{@link HttpsTrustManager}</code> which will 
	 * intercept the network layer for Client and Server authentication
	 * 
	 * @param keystore
	 * @param eTrustManagers
	 * 
	 * @throws KeyManagementException
	 * @throws KeyStoreException
	 * @throws NoSuchAlgorithmException
	 * @throws UnrecoverableKeyException
	 */
	public SAPSSLSocketFactory(final KeyStore keystore,final TrustManager[] eTrustManagers) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException
	{
		super(keystore);
		
		try
		{
			
			// Create instance of HttpsTrustManager to implement TrustManager abstract methods
			s_oInstance = new HttpsTrustManager(eTrustManagers);
		}
		catch (final GeneralSecurityException generalsecurityexception)
		{
			generalsecurityexception.printStackTrace();
			// The cause is wrapped so that callers see one of the exception types the constructor
			// declares.
			throw new KeyManagementException("HttpsTrustManager could not be created", generalsecurityexception);
		}

		// The same object acts as key manager, answering client certificate requests, and as trust
		// manager, checking the server chain.
		sslContext.init(new X509KeyManager[] { s_oInstance }, new X509TrustManager[] { s_oInstance }, new SecureRandom());	
			
		mLogger.i( "SDMConnectivity", "SSL Contect initialized with HttpsTrustManager");

	}
	
	@Override
	public Socket createSocket() throws IOException 
	{
		return this.sslContext.getSocketFactory().createSocket();
	}

	@Override
	public Socket createSocket(final Socket socket, final String host, final int port, final boolean autoClose) throws IOException 
	{
		SSLSocket sslSocket = (SSLSocket) this.sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		// Apache's verify on an SSLSocket throws an IOException when the host does not match, so a
		// socket for the wrong host is not returned.
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	}
}
