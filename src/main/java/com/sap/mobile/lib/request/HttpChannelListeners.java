/*
 * Groups the callback interfaces and credential types used for HTTP authentication and certificate
 * checks. An IAuthenticationChallengeListner gets an Authenticationschema and the failed
 * HttpResponse and returns an ICredential. Authenticationschema.processChallenge reads a
 * credential's header map and copies it onto the route for BaseRequest.HostURL. BasicCredetials
 * yields an "Authorization" entry, and CookieCredetials a "Cookie" entry that holds the Cookie
 * object itself.
 */
package com.sap.mobile.lib.request;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.cookie.Cookie;

public class HttpChannelListeners {
	/**
	 * The SSLChallengeListener interface, which contains the callbacks to allow client to verify whether to trust a server's certificate or not
	 *
	 */
	public interface ISSLChallengeListener
	{

		public boolean isServerTrusted(X509Certificate[] chain);
	}
/**
 * Public fields with getters; nothing in this class assigns them.
 */
public static final class  Authenticationschema
	{
		public String schemaName;
		
		public String realm;
		
		public   String getRealm()
		{
			return  realm;
		}
		
		/**
		 * 
		 * @return schemeName
		 */
		public String getSchemeName()
		{
			return schemaName;
		}
		
		/**	 
		 * @param pCredential credentials required for the schema
		 * @param pRequest Request object which require to attach with the authentication header.
		 */
		public void  processChallenge(ICredential pCredential, IRequest pRequest){
		
			// "Authorization" is checked first, so a credential carrying both keys only sets that
			// header; with neither key the route is left unchanged.
			HashMap<String, Object> hashmap = new HashMap<String, Object>();
			SUPRoute route = RouteManager.getRoute(BaseRequest.HostURL);
			if(pCredential.getAuthHeader().containsKey("Authorization"))
			{
				route.setheaders("Authorization", (String)pCredential.getAuthHeader().get("Authorization"));
				
			}
			
			else if(pCredential.getAuthHeader().containsKey("Cookie"))
				{
				// The cookie joins the route's cookie jar, and the jar's full cookie list is then
				// stored under "Cookie" in supRoute.
				Cookie cook = (Cookie)pCredential.getAuthHeader().get("Cookie");
				route.cookieJar.addCookie(cook);
				route.supRoute.put("Cookie", route.cookieJar.getCookies());
				
				}
		}
	}
	
	
	public static final class BasicCredetials implements ICredential{
		

		/**
		 * The credentials belong to this instance.
		 */
		private String uName ="";
		
		private String passwd="";
		
		public BasicCredetials(String u,String p)
		{
			
			uName = u;
			passwd = p;
		}

		public Map<String,Object> getAuthHeader()  {

			Map<String, Object> authHeaderValue = new HashMap<String, Object>();


			try {

				// For "user" and "pw", the UTF-8 bytes of "user:pw" encode to "Basic
				// dXNlcjpwdw=="; NO_WRAP keeps line breaks out of the header value.
				StringBuffer combined = new StringBuffer().append(uName).append(":").append(passwd);
				byte[] combinedBytes = combined.toString().getBytes("UTF-8");
				String encoded =  android.util.Base64.encodeToString(combinedBytes, 0, combinedBytes.length, android.util.Base64.NO_WRAP);
				authHeaderValue.put("Authorization", "Basic "+encoded);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return authHeaderValue;
		}
	
	}
	
	public static   final class CookieCredetials  implements ICredential{
		
		/**
		 * The cookie belongs to this instance.
		 */
		protected Cookie cookieValue;
		
		public CookieCredetials(Cookie credential)
		{
			
			cookieValue = credential;
		}
		public Map<String,Object> getAuthHeader() {
			Map<String, Object> authHeaderValue = new HashMap<String, Object>();
			try {

				// The value is the Cookie object, not text, which is why the map holds Object
				// values and processChallenge casts it back.
				authHeaderValue.put("Cookie", cookieValue);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return authHeaderValue;
		}
		

		 
	
	}

	/**
	 * The map keys processChallenge reads are "Authorization" and "Cookie".
	 */
	public interface ICredential{
		
		public Map<String, Object> getAuthHeader();
	}
	public interface IAuthenticationChallengeListner{
		public ICredential OnAuthenticationFailed(Authenticationschema pSchema, HttpResponse pResponse);
	}
	public interface  IMutualSSLChallengeListener 
	{
		public HttpsTrustManager.HttpsClientCertInfo getClientCertificate();
	}

}
