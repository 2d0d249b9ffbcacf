/*
 * Holds the connection settings that request code reads: language, user name and password, base
 * URL, server certificates and the trust managers built from those certificates. Certificates
 * become trust managers by loading them into a new in-memory BKS key store and initialising an
 * X509 TrustManagerFactory with it. This happens in setServerCertificate and again in every
 * getTrustManagers call while certificates are set. The XSRF and auto-redirect flags are static,
 * so every instance reads and writes one shared value. ConnectionFactory.getHttpClient registers
 * its own SSL socket factory when getTrustManagers returns non-null.
 */
package com.sap.mobile.lib.request;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Implementation of IConnectivityParameters
 */
public class ConnectivityParameters implements IConnectivityParameters { 
    
    /** The serial version UID of this class. Needed for serialization.*/
    private static final long serialVersionUID = 1L;
	
	
	private String language = "en";

	/**
	 * Null until certificates are set. Marked transient, so it is left out if the object is
	 * serialized; getTrustManagers rebuilds it from the certificate array.
	 */
	private transient TrustManager[] trustManagers = null;
	
	/**
	 * Set by both setServerCertificate overloads and by setCertificate. While it is non-null,
	 * getTrustManagers rebuilds the trust managers from it.
	 */
	Certificate[] certificate = null;
	
	// xcsrf Id is enabled or disabled
	public static Boolean isXcsrfEnabled = false;
	
	@Override
	public void enableXsrf(Boolean isXcsrf) {
		// This writes a static field, so the change applies to every ConnectivityParameters
		// instance.
		ConnectivityParameters.isXcsrfEnabled = isXcsrf;
	}
	
	/**
	 * Shared by all instances. When it is false, ConnectionFactory.getHttpClient turns off
	 * redirect following on the client it builds.
	 */
	public static boolean autoredirectenabled = true;				 
	/**
	 * @see com.sap.mobile.lib.request.IConnectivityParameters#isAutoRedirectEnabled()
	 */
	@Override
	public boolean isAutoRedirectEnabled() {		
		return ConnectivityParameters.autoredirectenabled;
	}
	/**
	 * @see com.sap.mobile.lib.request.IConnectivityParameters#setAutoRedirectEnabled(boolean)
	 */
	@Override
	public void setAutoRedirectEnabled(boolean flag) {
		ConnectivityParameters.autoredirectenabled = flag;	
	}
	
	/**
	 * A name of the user.	 
	 */
	private String userName;
	/**
	 * A password of the user.	 
	 */
	private String userPassword;
    
	/**
	 * the base URL of the Server
	 */
	private String baseUrl;
	
	
	@Override
	public String getBaseUrl() {
		return baseUrl;
	}
	/**
	 * @see com.sap.mobile.lib.request.IConnectivityParameters#getLanguage()
	 */
	@Override
	public String getLanguage() {
		return language;
	}

		
	 //@return the trustManager
	@Override
	public final TrustManager[] getTrustManagers() {
		// The trust managers are rebuilt on every call while certificates are set. This lets
		// certificates stored through setCertificate take effect too. With no certificates, the
		// last stored value is returned, which starts as null.
		if(certificate!=null){
			KeyStore truststore=null;
			try {
				char[] trustStorePassword = (new String("abcd1234")).toCharArray();
				KeyStore.ProtectionParameter protection = new KeyStore.PasswordProtection(trustStorePassword);
				truststore  = KeyStore.Builder.newInstance("BKS", null, protection).getKeyStore();
				for( int i=0;i<certificate.length;i++){
					// Aliases follow the array index; three certificates give serverc0, serverc1
					// and serverc2.
					truststore.setCertificateEntry("serverc"+String.valueOf(i), certificate[i]);
				}
						
				TrustManagerFactory tmFactory = TrustManagerFactory.getInstance("X509"); //x509 TrustManagerFactory
				tmFactory.init(truststore);
				trustManagers = tmFactory.getTrustManagers();
			} catch (NoSuchAlgorithmException  e) {
			} catch (KeyStoreException e) {
				// On a KeyStoreException the trace is printed, and the previously stored trust
				// managers are returned unchanged.
				e.printStackTrace();
			}
			
		}
		return trustManagers;
	}
	
	
	
	/**
	 * Sets User's Name
	 * @param userName
	 */
	@Override
	public void setUserName(String userName){
		this.userName = userName;
	}
	
	/**
	 * Sets User's Password
	 * @param userPassword
	 */
	@Override
	public void setUserPassword(String userPassword){
		this.userPassword = userPassword;
	}
	
	/**
	 * gets User's Name
	 * @return name
	 */
	@Override
	public String getUserName(){
		return this.userName;
	}
	

	/**
	 * Gets User's Password
	 * @return password
	 */
	@Override
	public String getUserPassword(){
		return this.userPassword;
	}

	

	/**
	 * @see com.sap.mobile.lib.request.IConnectivityParameters#setLanguage(String)
	 */
	@Override
	public void setLanguage(String language) {
		this.language = language;
	}
	
	/**
	 * @see com.sap.mobile.lib.request.IConnectivityParameters#setServerCertificate(Certificate)
	 */
	@Override
	public void setServerCertificate(Certificate certificate) {
		// Wraps the single certificate in a one-element array so that the array overload does all
		// the work.
		Certificate cert[] = new Certificate[1];
		cert[0] = certificate;	
		try {			
			setServerCertificate(cert);
		} catch (KeyStoreException e) {
			// A KeyStoreException from the array overload is printed here and not passed to the
			// caller.
			e.printStackTrace();
		}				
	}

	/**
	 * @see com.sap.mobile.lib.request.IConnectivityParameters#setServerCertificate(Certificate)
	 */
	@Override
	public void setServerCertificate(Certificate[] certificate) throws KeyStoreException {
		// A null array leaves both the stored certificates and the trust managers unchanged.
		if(certificate!=null){
			this.certificate = certificate;
			try {
				char[] trustStorePassword = (new String("abcd1234")).toCharArray();
				KeyStore.ProtectionParameter protection = new KeyStore.PasswordProtection(trustStorePassword);
				KeyStore truststore  = KeyStore.Builder.newInstance("BKS", null, protection).getKeyStore();
				for( int i=0;i<certificate.length;i++){
					truststore.setCertificateEntry("serverc"+String.valueOf(i), certificate[i]);
				}
						
				TrustManagerFactory tmFactory = TrustManagerFactory.getInstance("X509"); //x509 TrustManagerFactory
				tmFactory.init(truststore);
				trustManagers = tmFactory.getTrustManagers();
			} catch (NoSuchAlgorithmException  e) {
			}
		}		
	}

	/**
	 * @see com.sap.mobile.lib.request.IConnectivityParameters#setBaseUrl(String)
	 */
	@Override
	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;		
	}
	
	 /**
     * returns the certificate array
     * @return the certificate array
     */
    public Certificate[] getCertificate() {
 	return certificate;
     }

	/**
	 * Stores the array without building trust managers; they are built at the next
	 * getTrustManagers call.
	 */
	public void setCertificate(Certificate[] certificate) {
		this.certificate = certificate;
	}

	    
}
