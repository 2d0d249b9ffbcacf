/*
 * Keeps request headers and cookies in two transient live objects, the supRoute map and cookieJar,
 * and gives them custom Java serialization. On write, prepareSerializableHeaders flattens supRoute
 * into httpHeaders (string values) and httpCookies (HttpCookie copies of each Cookie), and
 * writeObject writes those two fields. On read, readObject restores them in the same order, and
 * populateFromSerializedHeaders rebuilds BasicClientCookie2 objects into a fresh jar and re-adds
 * the headers. The "Cookie" key of supRoute is shared by both paths: storeCookie fills it with the
 * jar's cookies, and prepareSerializableHeaders reads it back as a List of Cookie.
 */
package com.sap.mobile.lib.request;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie2;

public class SUPRoute implements Serializable
{
	private static final long serialVersionUID = -7801269297856436628L;
	private ArrayList<HttpCookie> httpCookies = null;
	private HashMap<String,String> httpHeaders = null;
	/**
	 * Being transient, this map and the jar are not written by default serialization, and their
	 * initializers do not run on deserialization, so readObject relies on
	 * populateFromSerializedHeaders to recreate both.
	 */
	public transient Map<String, Object> supRoute = new HashMap<String, Object>();
	public transient CookieJar cookieJar = new CookieJar();
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		// The reads must stay in the order writeObject uses, cookies first and then headers, or
		// the unchecked casts fail.
		httpCookies = (ArrayList<HttpCookie>) in.readObject();
		httpHeaders = (HashMap<String,String>) in.readObject();
		
		populateFromSerializedHeaders();
	}
	
	private void writeObject(ObjectOutputStream out) throws IOException
	{
		// Builds the serializable snapshot from the live map first, so the stream reflects
		// supRoute at the moment of writing.
		prepareSerializableHeaders();
		
		out.writeObject(httpCookies);
		out.writeObject(httpHeaders);
	}
	
	public void populateFromSerializedHeaders()
	{
		// Starts a fresh header map; the jar's cookie maps are shared, so restored cookies are added
		// to those already held.
		supRoute = new HashMap<String, Object>();
		cookieJar = new CookieJar();
		ArrayList<Cookie> cookieList = new ArrayList<Cookie>();
		// Even an empty list reaches storeCookie, which still puts a "Cookie" entry into supRoute.
		if(httpCookies != null)
		{
			for(HttpCookie cook:httpCookies)
			{
				String domain, comment, commentUrl, name, value, path;
				int version;
				Date exDate;
				int[] ports;
				
				domain = cook.getDomain();
				name = cook.getName();
				value = cook.getValue();
				path = cook.getPath();
				comment = cook.getComment();
				commentUrl = cook.getCommentUrl();
				exDate = cook.getExpiryDate();
				version = cook.getVersion();
				ports = cook.getPorts();
				BasicClientCookie2 cookie = new BasicClientCookie2(name, value);
				cookie.setComment(comment);
				cookie.setDomain(domain);
				cookie.setExpiryDate(exDate);
				cookie.setPath(path);
				cookie.setVersion(version);
				cookie.setCommentURL(commentUrl);
				cookie.setPorts(ports);
				cookieList.add(cookie);
			}
			storeCookie(cookieList);
		}
		
		if(httpHeaders != null)
		{	
			for (Map.Entry<String, String> entry : httpHeaders.entrySet()) 
			{
				// Goes through setheaders, so a header stored with an empty string value, such as
				// "Accept" mapped to "", is not put back into supRoute.
				this.setheaders(entry.getKey(), entry.getValue());
			}
		} 
	}
	
	public void prepareSerializableHeaders()
	{
		List<Cookie> cookies = null;
		
		// The cookie list is rebuilt from the live cookies each time; headers are put into the
		// existing map.
		httpCookies = new ArrayList<HttpCookie>();
		
		if(httpHeaders == null)
			httpHeaders = new HashMap<String, String>();
		
		if(supRoute != null && supRoute.entrySet() != null)
		{	
			// Every entry except "Cookie" is stored as its toString form; values added through
			// setheaders are already non-null strings.
			for(Map.Entry<String , Object> entry : supRoute.entrySet())
			{
				if(entry.getKey() == "Cookie")
				{
					cookies =  (List<Cookie>) entry.getValue();
				}
				else
					httpHeaders.put(entry.getKey(), entry.getValue().toString());
			}
			
			if(cookies != null)
			{
				Iterator<Cookie> itr = cookies.iterator();
				while(itr.hasNext())
				{
					Cookie cook = itr.next();
					String domain, comment, commentUrl, name, value, path;
					int version;
					Date exDate;
					int[] ports;
					
					name = cook.getName();
					value = cook.getValue();
					// Domain, path, comment, comment URL and expiry date are copied only when
					// non-null; version and ports are always copied.
					HttpCookie httpCookie = new HttpCookie(name, value);
					
					domain = cook.getDomain();
					if(domain != null)
						httpCookie.setDomain(domain);
					
					path = cook.getPath();
					if(path != null)
						httpCookie.setPath(path);
					
					comment = cook.getComment();
					if(comment != null)
						httpCookie.setComment(comment);
					
					commentUrl = cook.getCommentURL();
					if(commentUrl != null)
						httpCookie.setCommentUrl(commentUrl);
					
					version = cook.getVersion();
					httpCookie.setVersion(version);
					
					ports = cook.getPorts();
					httpCookie.setPorts(ports);
					
					exDate = cook.getExpiryDate();
					if(exDate != null)
						httpCookie.setExpiryDate(exDate);
					
					httpCookies.add(httpCookie);			
				}
			}
		}
	}
	
	/**
	 * Removing "Cookie" here drops the cookie list, so the next prepareSerializableHeaders writes
	 * an empty httpCookies list.
	 */
	public void removeHeader(String key)
	{
		supRoute.remove(key);
	}
	
	/**
	 * Null and empty values are ignored, so the existing entry for the key is kept; any other
	 * value replaces it.
	 */
	public void setheaders(String key, String value)
	{
		if(!"".equals(value) && value != null)
		{	
			supRoute.put(key, value);
			
		}
	}
	
	/**
	 * Each cookie goes into the jar first, then the "Cookie" entry is replaced with whatever the
	 * jar's getCookies returns, so earlier jar contents are included too.
	 */
	public void storeCookie(List<Cookie> cookies)
	{
		for(Cookie cookie:cookies)
		{
			cookieJar.addCookie(cookie);
		}
		supRoute.put("Cookie", cookieJar.getCookies());	
	}
	
	/**
	 * Holds the fields copied to and from an Apache Cookie, so cookies can be written as plain
	 * serializable values.
	 */
	static class HttpCookie implements Serializable
	{
		private static final long serialVersionUID = 1157258822307101200L;
		private String comment;
		private String commentUrl;
		private String domain;
		private Date expiryDate;
		private String name;
		private String path;
		private int[] ports;
		private String value;
		private int version;
		
		/**
		 * The remaining fields start as null, or 0 for version, until the setters are called.
		 */
		public HttpCookie(String name, String value)
		{
			super();
			this.name = name;
			this.value = value;
		}
		
		public String getComment()
		{
			return comment;
		}
		public void setComment(String comment)
		{
			this.comment = comment;
		}
		public String getCommentUrl()
		{
			return commentUrl;
		}
		public void setCommentUrl(String commentUrl)
		{
			this.commentUrl = commentUrl;
		}
		public String getDomain()
		{
			return domain;
		}
		public void setDomain(String domain)
		{
			this.domain = domain;
		}
		public Date getExpiryDate()
		{
			return expiryDate;
		}
		public void setExpiryDate(Date expiryDate)
		{
			this.expiryDate = expiryDate;
		}
		public String getName()
		{
			return name;
		}
		public void setName(String name)
		{
			this.name = name;
		}
		public String getPath()
		{
			return path;
		}
		public void setPath(String path)
		{
			this.path = path;
		}
		public int[] getPorts()
		{
			return ports;
		}
		
		public void setPorts(int[] ports)
		{
			this.ports = ports;
		}
		public String getValue()
		{
			return value;
		}
		
		public void setValue(String value)
		{
			this.value = value;
		}
		public int getVersion()
		{
			return version;
		}
		
		public void setVersion(int version)
		{
			this.version = version;
		}
		
		
	}
}
