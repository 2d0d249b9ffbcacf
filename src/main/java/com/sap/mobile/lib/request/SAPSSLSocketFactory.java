package com.sap.mobile.lib.request;

import com.sap.mobile.lib.supportability.ILogger;
import com.sap.mobile.lib.supportability.Logger;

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
 * SAP custom SSLSocketFactory implementation. This class uses the custom HTTPS trust manager.
 * 
 * @deprecated
 */
@Deprecated
final class SAPSSLSocketFactory extends SSLSocketFactory {
    
    /**
     * The context is created at construction and shared by every socket this factory makes; the
     * constructor must initialize it before any createSocket call.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");
    private static HttpsTrustManager s_oInstance = null;
    private ILogger mLogger = new Logger();
    
    /*
     * Initializes the SSL context with the HTTPS trust manager as key and trust manager
     */
    public SAPSSLSocketFactory(KeyStore truststore, TrustManager[] trustManagers) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        
        super(truststore);
        
        // If the trust manager cannot be built, the error is rethrown and the context is not
        // initialized.
        try{
        	s_oInstance = new HttpsTrustManager(trustManagers);
        }
        catch(GeneralSecurityException oException){
            oException.printStackTrace();
            throw new KeyManagementException(oException);
        }

    // The same HttpsTrustManager serves as both key manager and trust manager, so client
    // certificate selection and server validation go through one object.
    sslContext.init(new X509KeyManager[]{s_oInstance}, new X509TrustManager[]{s_oInstance}, new SecureRandom());
    mLogger.i("Connectivity","SSL Contect initialized with HttpsTrustManager");
}

    @Override
    public Socket createSocket() throws IOException {
    	return sslContext.getSocketFactory().createSocket();
    	}

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
    	// Layers TLS over an existing socket, for example one already connected through a proxy;
    	// autoClose decides whether closing the TLS socket closes the underlying one.
    	SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    	// Verification runs after the socket is created and before it is returned, so a host
    	// mismatch throws here and the caller never receives the socket.
    	getHostnameVerifier().verify(host, sslSocket);
    	return sslSocket;
    	}
}
