package com.sap.mobile.lib.sdmconnectivity;

import java.security.KeyStoreException;
import java.security.cert.Certificate;

import javax.net.ssl.TrustManager;

/**
 * Connection settings of an SDM backend: base URL, language, user, password, trusted server certificates, redirects and XSRF.
 */
@Deprecated
public interface ISDMConnectivitiyParameters {

	String getBaseUrl();

	void setBaseUrl(String baseUrl);

	String getLanguage();

	void setLanguage(String language);

	String getUserName();

	void setUserName(String userName);

	String getUserPassword();

	void setUserPassword(String userPassword);

	TrustManager[] getTrustManagers();

	void setServerCertificate(Certificate cert);

	/**
	 * Takes a whole chain. Putting it into a key store can throw KeyStoreException.
	 */
	void setServerCertificate(Certificate[] certChain) throws KeyStoreException;

	boolean isAutoRedirectEnabled();

	void setAutoRedirectEnabled(boolean autoredirect);

	/**
	 * Boxed flag, unlike setAutoRedirectEnabled; it matches enableXsrf in IConnectivityParameters.
	 */
	void enableXsrf(Boolean flag);
}
