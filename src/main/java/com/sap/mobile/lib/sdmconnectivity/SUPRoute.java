/*
 * Holds per-route header values and cookies in one map; after each storeCookie call, the cookie
 * jar's current contents are stored under the "Cookie" key.
 */
package com.sap.mobile.lib.sdmconnectivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;

/**
 * Stores header values and cookies for a backend route.
 * 
 */
@Deprecated
public class SUPRoute
{
	public Map<String, Object>  supRoute = new HashMap<String, Object>();
    public CookieJar cookieJar    = new CookieJar();
    
    public void removeHeader(String _key)
    {
    	supRoute.remove(_key);    	
    }
    
    public void setheaders(String _key, String _value) 
    {
        // Null and empty values are ignored, which leaves any earlier value for the key in place.
        if( !"".equals(_value) && _value != null )
        	this.supRoute.put( _key, _value );
    }
    
    public void storeCookie( List <Cookie> _cookies )
    {
        for( final Cookie cookie : _cookies ) 
        {
            cookieJar.addCookie( cookie );
        }
        this.supRoute.put( "Cookie", cookieJar.getCookies() );
    }
}
