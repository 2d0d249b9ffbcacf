package com.sap.mobile.lib.sdmconnectivity;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.cookie.Cookie;

@Deprecated
public class SDMHttpChannelListeners 
{
	@Deprecated
	public interface ISSLChallengeListener 
	{
	
		/**
		 * 
		 * This method responds to SSL Challenge by server
		 * 
		 * @param certificate - Applications need to implement logic to either accept of reject
		 *                       the set of certificates provided by server. it checks the set of
		 *                       certificates with the ones stored on client.
		 * @return  - boolean   true: Applications should return true if certificate(s) are valid
		 *                       else return false.
		 */
		boolean isServerTrusted(X509Certificate[] certificate);
	}
	
	@Deprecated
	public interface IMutualSSLChallengeListener 
	{
		
		/**
		 * Applications need to implement this method to provide the
		 * certificate that needs to be sent to server and its
		 * private key
		 * 
		 * @return  - HttpsClientCertInfo      Application should return valid certificate
		 *                                     and its private key. If this
		 *                                     can't be provided then return null
		 */
		HttpsTrustManager.HttpsClientCertInfo getClientCertificate();
		
	}
	
	/**
	 * @deprecated
	 *
	 */
	@Deprecated
	public interface ICredential
	{
		/**
		 * This method returns authorization header request to be sent 
		 * to backend server
		 * 
		 * @return  - Map<String,Object>  Applications return map of header request
		 *                                key, value pairs
		 */
		Map<String, Object> getAuthHeader();
		
	}
	
	/**
	 * 
	 * @deprecated
	 *
	 */
	@Deprecated
	public static final class BasicCredetials implements ICredential
	{
		/**
		 * The credentials belong to this instance.
		 */
		public String uName= "";
		public String passwd= "";
		
			
		public BasicCredetials(String uName,String password)
		{
			this.uName = uName;
			this.passwd = password;
		}
		@Override
		public Map<String, Object> getAuthHeader() 
		{
			Map<String, Object> header = new HashMap<String, Object>();
			try
			{
				StringBuffer buf = new StringBuffer();
				buf.append(uName).append(":").append(passwd);
				String userData = buf.toString();
				// Example: "user:pass" encoded in UTF-8 and Base64 gives "Basic dXNlcjpwYXNz".
				// NO_WRAP keeps the value on one header line.
				byte[] userBytes = userData.getBytes("UTF-8");
				userData = Base64.encodeToString(userBytes,0,userBytes.length,Base64.NO_WRAP);
				header.put("Authorization","Basic "+userData);
			}
			catch(UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			return header;
		}
		
	}
	/**
	 * @deprecated
	 *
	 */
	@Deprecated
	public static final class CookieCredetials implements ICredential
	{	
		/**
		 * The cookie belongs to this instance.
		 */
		protected Cookie cookieValue = null;
		public CookieCredetials(Cookie cookieValue)
		{	
			this.cookieValue = cookieValue;
		}
		@Override
		public Map<String, Object> getAuthHeader() 
		{
			Map<String, Object> header = new HashMap<String, Object>();			
			try
			{	
				// The value is the Cookie object itself, not a string; processChallenge casts it
				// back to Cookie.
				header.put("Cookie",cookieValue);		
				
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			return header;
		}
		
	}
	
	/**
	 * 
	 * @deprecated
	 *
	 */
   @Deprecated
	public static final class  Authenticationschema 
	{

		public  String realm;
	    public  String schemaName;
		
	    public String getRealm()
	    {
	    	return this.realm;
	    }
	    public String getSchemeName()
	    {
	    	return this.schemaName;
	    }
	    
	    public void  processChallenge(ICredential credential,ISDMRequest request)
		{
				
			Map<String, String> header = new  HashMap<String, String>();
			
			// Uses the host of the most recent request, and getRoute creates the route when none
			// exists yet.
			SUPRoute oroute = RouteManager.getRoute(SDMBaseRequest.HostURL);
			// Authorization wins when a credential supplies both keys; getAuthHeader is called
			// again for each lookup.
			if(credential.getAuthHeader().containsKey("Authorization"))
			{
				oroute.setheaders("Authorization", (String)credential.getAuthHeader().get("Authorization"));
			}
			else if(credential.getAuthHeader().containsKey("Cookie"))
			{
				// Cookie credentials go into the route's cookie jar; addHeaders later applies that
				// jar to the client.
				Cookie cookie = (Cookie) credential.getAuthHeader().get("Cookie");
				oroute.cookieJar.addCookie(cookie);
			}	
		}
	}
    /**
	 * 
	 * @deprecated
	 *
	 */
 @Deprecated
	public interface  IAuthenticationChallengeListner
	{
		ICredential OnAuthenticationFailed(Authenticationschema authscheme,HttpResponse o_response);

	}

}
