/*
 * Keeps one static map from scheme-plus-host strings to SUPRoute objects for the whole process,
 * and applies a stored route's cookie and headers to outgoing requests.
 */
package com.sap.mobile.lib.request;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

/*
 * Implementation of Session Route Persistence Management.
 * Keeps the route (headers and cookies) per protocol and host.
 */
public class RouteManager implements Serializable {

	private static final long serialVersionUID = -8346773558749019005L;
	static HashMap<String, SUPRoute> routeManager = new HashMap<String, SUPRoute>();

	public static void addRoute(SUPRoute routeDetails, String URL) {
		String[] url = URL.split("/", 4);
		String protocolWithHost = url[0] + "//" + url[2]; 
	
		if(routeDetails== null){
			routeDetails = new SUPRoute();
		}
		routeManager.put(protocolWithHost, routeDetails);
	}

	/**
	 * Never returns null: a missing entry is created empty and stored, so a lookup also registers
	 * the host.
	 */
	public static SUPRoute getRoute(String URL) {
		String[] url = URL.split("/", 4);
		String protocolWithHost = url[0] + "//" + url[2];
		SUPRoute rd = routeManager.get(protocolWithHost);
		if(rd == null){
			rd =  new SUPRoute();
		}
		
		routeManager.put(protocolWithHost, rd);
		return rd;
	}
	
	public static void addHeaders(HttpUriRequest request, DefaultHttpClient httpClient){
		       
        String hostURL = request.getURI().getScheme() + "://" + request.getURI().getHost();
        // getPort is -1 when the URI names no port, and then no ":port" suffix is added to the
        // key.
        if (request.getURI().getPort() != -1) {
            hostURL += ":" + request.getURI().getPort();
        }
        BaseRequest.HostURL = hostURL;
        
        SUPRoute rd= routeManager.get(hostURL);
               
        if(rd!= null){ 
     
        	Iterator<Map.Entry<String,Object>> iter = rd.supRoute.entrySet().iterator();
        	while (iter.hasNext()) {
        		Map.Entry<String,Object> entry = iter.next();
        	
        		// The Cookie entry goes into the client through the route's cookie jar, not into a
        		// request header.
        		if("Cookie".equals(entry.getKey())){
        			(rd.cookieJar).setCookie(httpClient, entry.getValue());
        		}else{
        			// Headers already present on the request are not overwritten.
        			Header[] reqheaders = request.getHeaders(entry.getKey());
    				if (reqheaders == null || reqheaders.length == 0) {
    					request.addHeader(entry.getKey(), entry.getValue().toString());
    				}
        		}
        	}
        }
		
	}
	
	public static HashMap<String,SUPRoute> getAllRoutes(){
		// Returns the live static map, so callers can change the stored routes directly.
		return routeManager;
	}

}
