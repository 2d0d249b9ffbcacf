package com.sap.mobile.lib.sdmconnectivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Stores HTTP cookies by name.
 * 
 *
 */
@Deprecated
public class CookieJar implements CookieStore {
    
    /** Definition of HTTP cookies of a HTTP server */
    protected static Map<String, Map> cookieArray = null;

    protected static Map<String, Cookie> httpCookieList = null;

    /**
     * Constructs a CookieJar
     */
    public CookieJar() {
    	
    	// The maps are static and shared by every jar; they are created by the first jar.
    	if (cookieArray == null) {
    		cookieArray =  new HashMap<String, Map>();
    	}
    	if (httpCookieList == null) {
    		httpCookieList = new HashMap<String, Cookie>();
    	}
        
    }
    
    
    /**
     * Adds an HTTP cookie, replacing any existing cookie of the same name.
     * Cookies with an empty value are ignored.
     * 
     * @param cookie the {@link Cookie cookie} to be added
     *
     */
    public void addCookie(Cookie cookie) {
    	
    	String cookie_value = cookie.getValue();
        // Cookies are keyed by name only, ignoring domain and path. An empty value neither stores
        // the cookie nor removes an existing one, while a null value is stored.
        if (!"".equals(cookie_value)) {
           httpCookieList.put(cookie.getName(), cookie);
        }
   }

    /**
     * Removes all cookies.
     *
     */
    public void clear() {
    	httpCookieList.clear();
    }

    /**
     * Expired cookies are not tracked, so nothing is removed.
     * 
     * @param date The {@link Date} to compare against.
     * 
     * @return always false.
     */
    public boolean clearExpired(Date date)
	{
		return false;
	}

    @Override
    public List<Cookie> getCookies()
	{
		// A new list is returned, so later changes to the jar do not affect it.
		List<Cookie> list = new ArrayList<Cookie>();
    	
    	for (Map.Entry<String, Cookie> entry : httpCookieList.entrySet()) { 
    		list.add(entry.getValue());
    	}

		return list;
	}
	
	/**
	 * Set the cookies
	 * 
	 * @param client http  client
	 * @param cookies cookies
	 */
	protected void setCookie(DefaultHttpClient client, Object cookies) {
		// cookies must be a List of Cookie. The client gets a fresh BasicCookieStore, not this
		// jar.
		List<Cookie> cookieList = new ArrayList<Cookie>();
		cookieList = (List<Cookie>)cookies;
		  
		CookieStore cookieStore = new BasicCookieStore();
		  
		for (Cookie cookie : cookieList) {
			cookieStore.addCookie(cookie);
		}

		client.setCookieStore(cookieStore);
	}
}
