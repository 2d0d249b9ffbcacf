/*
 * Keeps one SUPRoute per server origin in a shared static map. addHeaders builds the key from the
 * request's scheme, host and explicit port, and getRoute derives the same key from a URL string.
 */
package com.sap.mobile.lib.sdmconnectivity;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

/** 
 * @deprecated
 */
@Deprecated
public class RouteManager {

	static HashMap<String, SUPRoute> routeManager = new HashMap<String, SUPRoute>();

	public static void addHeaders(final HttpUriRequest oRequest, final DefaultHttpClient httpclient ) 
	{
		String hostURL = oRequest.getURI().getScheme() + "://" + oRequest.getURI().getHost();
		   // URI reports -1 when the URL has no explicit port, so the key is then left without
		   // one.
		   if (oRequest.getURI().getPort() != -1)
		   {
			   hostURL += (":" + oRequest.getURI().getPort());
		   }
		SDMBaseRequest.HostURL = hostURL;
		   
		SUPRoute oroute = routeManager.get(hostURL);
    	if(oroute != null)
    	{
	    	for(Map.Entry<String, Object> header :oroute.supRoute.entrySet())
	    	{
	    		if("Cookie".equals(header.getKey()))
	    		{
	    			oroute.cookieJar.setCookie(httpclient, header.getValue());
	    		}
	    		else
	    		{
	    			oRequest.addHeader(header.getKey(), header.getValue().toString());
	    		}
		    }	
    	}  	
	}
	
	public static SUPRoute getRoute(String url){
		String result[]=url.split("/", 4);	
        String key = result[0] +"//"+ result[2];
        SUPRoute oroute = routeManager.get(key);
		if(oroute == null){
			oroute = new SUPRoute();
		}
        routeManager.put(key, oroute);
		return oroute;
	}
}
