/*
 * Carries the connection settings as a bean: the base url and language, user name and password,
 * whether redirects are followed, whether XSRF is used, and one server certificate or a chain of
 * them.
 */
package com.sap.mobile.lib.request;

import java.io.Serializable;
import java.security.KeyStoreException;
import java.security.cert.Certificate;

import javax.net.ssl.TrustManager;

/**
 * Base url, language, credentials and server trust used by the connection handlers.
 */
public interface IConnectivityParameters extends Serializable {

	/**
	 * Takes a boxed Boolean, so callers may pass null.
	 */
	public void enableXsrf(Boolean isXcsrf);

	public boolean isAutoRedirectEnabled();

	public void setAutoRedirectEnabled(boolean flag);

	public String getBaseUrl();

	public void setBaseUrl(String baseUrl);

	public String getLanguage();

	public void setLanguage(String language);

	public String getUserName();

	public void setUserName(String userName);

	public String getUserPassword();

	public void setUserPassword(String userPassword);

	public TrustManager[] getTrustManagers();

	public void setServerCertificate(Certificate certificate);

	public void setServerCertificate(Certificate[] certificate) throws KeyStoreException;
}
