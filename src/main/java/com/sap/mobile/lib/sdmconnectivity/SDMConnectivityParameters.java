package com.sap.mobile.lib.sdmconnectivity;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
* SDM IP Parameters; Encapsulates all IP configuration parameters
* A new set is created if new backend connection is created 
* 
*	@deprecated
*
*/
@Deprecated
public class SDMConnectivityParameters implements ISDMConnectivitiyParameters
{
    private String baseUrl;
    private String language = "en";
    private String userName;
    private String userPassword;
    private TrustManager[] trustManagers = null;
   
    /**
     * Static: the redirect setting applies to every parameters instance, not just this one.
     */
    public static Boolean autoredirectenabled = true;
	/**
	 * Static and read directly by SDMBaseRequest.getHeaders, so enabling it on one instance
	 * affects all requests.
	 */
	public static Boolean isXcsrfEnabled = false;  

	/**
	 * Enables  CSRF handling by Server
	 * <pre><b>Default value:</b> false</pre>
	 *  @param flag
	 */
	@Override
	public void enableXsrf(Boolean flag){
		// A null flag makes the comparison in getHeaders throw NullPointerException on unboxing.
		isXcsrfEnabled = flag;
	}
	
	/**
	 * Retrieves the url of the backend connection instance
	 */
	@Override
	public String getBaseUrl()
	{
		return baseUrl;
	}

	/**
	 * Retrieves the language	of logged in user
	 */
	@Override
	public String getLanguage()
	{
		return language;
	}

	/**
	 * Returns array of trustmanagers created from the server certificates provided by application
	 * 
	 * @return trust managers, or null if none were set
	 */
	@Override
	public final TrustManager[] getTrustManagers()
	{
		return trustManagers;
	}	
	
	/**
	 * Retrieves the user name provided by the application user
	 */
	@Override
	public String getUserName()
	{
		return userName;
	}
	
	/**
	 * Retrieves the user password provided by the application user
	 */
	@Override
	public String getUserPassword()
	{
		return userPassword;
	}

	@Override
	public boolean isAutoRedirectEnabled() 
	{	
		// Unboxes the static Boolean; if it is null this throws NullPointerException.
		return autoredirectenabled;

	}
	
	/**
	 * Enables  AutoRedirect handling by Server 
	 * <pre><b>Default value:</b> true</pre>
	 * @param autoredirect 
	 */
	@Override
	public void setAutoRedirectEnabled(boolean autoredirect){
		autoredirectenabled = autoredirect;
	}
	
	/**
	 * Sets the url of the back-end connection instance
	 */
	@Override
	public void setBaseUrl(String baseUrl)
	{
		this.baseUrl = baseUrl;
	}

	/**
	 * Sets the application language with which the server has to be contacted
	 */
	@Override
	public void setLanguage(String language)
	{
		this.language = language;
	}
	
	/**
	 * Method to set the backend server certificate chain
	 * 
	 * @param    cert  Certificate of backend
	 */
	@Override
	public void setServerCertificate(Certificate cert)
	{
		// Wraps a single certificate as a one-element chain.
		Certificate[] certChain = new Certificate[1];
		certChain[0] = cert;
		
		try
		{
			setServerCertificate(certChain);
		}
		catch(KeyStoreException eKSE)
		{
			// A keystore failure is only printed; the trust managers keep their earlier value.
			eKSE.printStackTrace();
		}
	}
	
	@Override
	public void setServerCertificate(Certificate[] certChain)
	throws KeyStoreException
	{
		// Create an in memory keystore to load server certificate chain
		if(certChain != null)
		{
			try
			{
				// Create keystore with a fixed password string
				String storePassword = "abcd1234";
				// The password protects only this in-memory keystore, which is never written out.
				char[] password = storePassword.toCharArray();

				// Retrieve BKS keystore builder instance
		        KeyStore.Builder storebuilder = KeyStore.Builder.newInstance("BKS", null, new KeyStore.PasswordProtection(password));

		        // Retrieve keystore at runtime
		        KeyStore keyStore = storebuilder.getKeyStore();

		        // Aliases are "serverc0", "serverc1" and so on; every certificate in the chain
		        // becomes a trust anchor.
		        for(int i = 0; i < certChain.length; i++)
		        {
		        	// Set certificate tied to alias serverci
		        	keyStore.setCertificateEntry("serverc" + String.valueOf(i), certChain[i]);
		        }
		
				TrustManagerFactory tmf = null;
		       
				// On success this replaces any earlier trust managers; a null chain leaves them
				// unchanged.
				tmf = TrustManagerFactory.getInstance("X509");
		       
				// Pass the in memory keystore to the trust manager factory
				tmf.init(keyStore);
		       
				// Assign to the trust manager factory created trust manager through the keystore
				this.trustManagers = tmf.getTrustManagers();
			}
			catch(NoSuchAlgorithmException e)
			{
				// "X509" algorithm not available; trust managers stay unchanged
			}
		}
	}

	/**
	 * Sets the user name with reference to the backend for application user
	 */
	@Override
	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	/**
	 * Sets the user password with reference to the backend for application user
	 */
	@Override
	public void setUserPassword(String userPassword)
	{
		this.userPassword = userPassword;
	}

}
