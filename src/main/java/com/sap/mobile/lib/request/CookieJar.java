/*
 * Cookie store whose cookies live in a static map keyed by cookie name, shared by every CookieJar
 * instance. Domain and path play no part in the key. setCookie does not touch that map: it copies
 * a given list into a fresh BasicCookieStore and installs it on an HTTP client.
 */
package com.sap.mobile.lib.request;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;

public class CookieJar implements CookieStore {
	protected static Map<String,Map> cookieArray;
	protected static transient Map<String, Cookie> httpCookieList;
	ArrayList<SUPRoute.HttpCookie> httpcookies;
	
	/**
	 * The maps are static and shared by every jar; they are created by the first jar.
	 */
	public CookieJar() {
		if (cookieArray == null) {
			cookieArray= new HashMap<String, Map>();
		}
		if (httpCookieList == null) {
			httpCookieList = new HashMap<String, Cookie>();
		}
	}
	
	public void addCookie(Cookie cookie) {
		// Cookies with an empty value are ignored. A second cookie with the same name replaces the
		// first.
		if (!"".equals(cookie.getValue())) {
		    	httpCookieList.put(cookie.getName(), cookie);
		}
		
	}

	public void clear() {
		httpCookieList.clear();		
	}

	public boolean clearExpired(Date arg0) {
		// Always reports that nothing was removed, and no cookie is actually removed.
		return false;
	}

	@Override
	public List<Cookie> getCookies() {
		List<Cookie> CookieList = new ArrayList<Cookie>();
        // Returns a new list, so changing it does not change the jar. The order follows HashMap
        // iteration.
        for (Map.Entry<String, Cookie> hiterator : httpCookieList.entrySet()) {
        	CookieList.add(hiterator.getValue());
        }
		return CookieList;
	}

    /**
    * Assigning the cookie values to the client
    */
    protected void setCookie(DefaultHttpClient httpclient,Object CookieList) {
			
		List<Cookie> cookies = new ArrayList<Cookie>();
		// A non-List argument fails this cast with a ClassCastException.
		cookies=(List<Cookie>) CookieList;
		CookieStore cookiestore = new BasicCookieStore();
    	for (int checkint = 0; checkint < cookies.size(); checkint++ ) {    		
    		cookiestore.addCookie(cookies.get(checkint));
    	}
    	
    	httpclient.setCookieStore(cookiestore);

   }
		
}// end of cookie class
