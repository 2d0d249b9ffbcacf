/*
 * Stand-in for the mobile platform server's registration routes that com.sap.smp.rest calls
 * (ClientConnection, UserManager, AppSettings). Mount it on any path prefix of an HttpServer; that
 * prefix plus host and port is the client's server host. From its data (JSON: "applications" ->
 * app id -> "settings" (name -> value), "editable" (names the client may write) and "bundles"
 * (file name -> text)) it registers connections (POST .../odata/applications/v1/{app}/Connections),
 * answers a connection's settings as an Atom entry (GET .../Connections('{id}')), writes editable
 * ones (MERGE or PUT, refusing the others with 400), deletes connections, serves bundle files
 * (GET .../bundles/{app}/{file}) and keeps the btx.xml of trace uploads (POST .../btx/{app}/).
 * Requests on a connection must carry its id in X-SUP-APPCID. The query string is ignored.
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class RegistrationRoutes implements HttpHandler
{
	private static final String		DATA_NS		= "http://schemas.microsoft.com/ado/2007/08/dataservices";
	private static final String		META_NS		= "http://schemas.microsoft.com/ado/2007/08/dataservices/metadata";
	private static final Pattern	CONNECTIONS	= Pattern.compile(".*/odata/applications/v1/([^/]+)/Connections");
	private static final Pattern	CONNECTION	= Pattern.compile(".*/odata/applications/v1/([^/]+)/Connections\\('([^']*)'\\)");
	private static final Pattern	BUNDLE		= Pattern.compile(".*/bundles/([^/]+)/([^/]+)");
	private static final Pattern	BTX			= Pattern.compile(".*/btx/([^/]+)/?");

	/** A registered connection: its settings and the profile headers it was registered with. */
	public static class Connection
	{
		public final String					app;
		public final String					domain;
		public final String					securityConfig;
		public final Map<String, String>	settings	= Collections.synchronizedMap(new LinkedHashMap<String, String>());

		Connection(String app, String domain, String securityConfig)
		{
			this.app = app;
			this.domain = domain;
			this.securityConfig = securityConfig;
		}
	}

	/** A trace upload: the btx.xml part and the profile headers that came with it. */
	public static class Upload
	{
		public final String	app;
		public final String	domain;
		public final String	securityConfig;
		public final String	btx;

		Upload(String app, String domain, String securityConfig, String btx)
		{
			this.app = app;
			this.domain = domain;
			this.securityConfig = securityConfig;
			this.btx = btx;
		}
	}

	private final JSONObject				applications;
	private final Map<String, Connection>	connections	= new ConcurrentHashMap<String, Connection>();
	private final List<Upload>				uploads		= Collections.synchronizedList(new ArrayList<Upload>());

	public RegistrationRoutes(JSONObject data)
	{
		this.applications = data.optJSONObject("applications") == null ? new JSONObject() : data.optJSONObject("applications");
	}

	/** The registered connections by id. */
	public Map<String, Connection> getConnections()
	{
		return connections;
	}

	/** The trace uploads in the order they came. */
	public List<Upload> getUploads()
	{
		return uploads;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		try
		{
			String path = exchange.getRequestURI().getPath();
			String method = exchange.getRequestMethod().toUpperCase();
			String override = exchange.getRequestHeaders().getFirst("X-HTTP-METHOD");
			if (method.equals("POST") && override != null)
			{
				method = override.toUpperCase();
			}
			byte[] body = exchange.getRequestBody().readAllBytes();
			Matcher m;
			if ((m = CONNECTIONS.matcher(path)).matches() && method.equals("POST"))
			{
				register(exchange, m.group(1), body);
			}
			else if ((m = CONNECTION.matcher(path)).matches())
			{
				onConnection(exchange, method, m.group(1), m.group(2), body);
			}
			else if ((m = BUNDLE.matcher(path)).matches() && method.equals("GET"))
			{
				JSONObject bundles = application(m.group(1)) == null ? null : application(m.group(1)).optJSONObject("bundles");
				if (bundles == null || !bundles.has(m.group(2)))
				{
					send(exchange, 404, "text/plain", "No bundle " + m.group(2));
				}
				else
				{
					send(exchange, 200, "application/octet-stream", bundles.getString(m.group(2)));
				}
			}
			else if ((m = BTX.matcher(path)).matches() && method.equals("POST"))
			{
				upload(exchange, m.group(1), body);
			}
			else
			{
				send(exchange, 404, "text/plain", "No route for " + method + " " + path);
			}
		}
		catch (Exception e)
		{
			send(exchange, 500, "text/plain", "Stand-in fault: " + e);
		}
	}

	private JSONObject application(String app)
	{
		return applications.optJSONObject(app);
	}

	/**
	 * The Authorization header is never read here, so any caller can register, whereas the
	 * platform server authenticates a registration against the application's security
	 * configuration, which the X-SUP-SC header names.
	 */
	private void register(HttpExchange exchange, String app, byte[] body) throws Exception
	{
		JSONObject application = application(app);
		if (application == null)
		{
			send(exchange, 404, "text/plain", "No application " + app);
			return;
		}
		Map<String, String> given = properties(body);
		String refused = refused(application, given);
		if (refused != null)
		{
			send(exchange, 400, "text/plain", "Property " + refused + " cannot be set");
			return;
		}
		Connection connection = new Connection(app, exchange.getRequestHeaders().getFirst("X-SUP-Domain"),
				exchange.getRequestHeaders().getFirst("X-SUP-SC"));
		String id = UUID.randomUUID().toString();
		connection.settings.put("ApplicationConnectionId", id);
		JSONObject settings = application.optJSONObject("settings");
		for (Iterator<String> names = settings == null ? null : settings.keys(); names != null && names.hasNext();)
		{
			String name = names.next();
			connection.settings.put(name, settings.getString(name));
		}
		connection.settings.putAll(given);
		connections.put(id, connection);
		exchange.getResponseHeaders().set("Location", "Connections('" + id + "')");
		send(exchange, 201, "application/atom+xml", entry(connection));
	}

	private void onConnection(HttpExchange exchange, String method, String app, String id, byte[] body) throws Exception
	{
		Connection connection = connections.get(id);
		if (connection == null || !connection.app.equals(app))
		{
			send(exchange, 404, "text/plain", "No connection " + id);
			return;
		}
		if (!id.equals(exchange.getRequestHeaders().getFirst("X-SUP-APPCID")))
		{
			send(exchange, 403, "text/plain", "X-SUP-APPCID does not name connection " + id);
			return;
		}
		if (method.equals("GET"))
		{
			send(exchange, 200, "application/atom+xml", entry(connection));
		}
		else if (method.equals("MERGE") || method.equals("PUT"))
		{
			Map<String, String> given = properties(body);
			String refused = refused(application(app), given);
			if (refused != null)
			{
				send(exchange, 400, "text/plain", "Property " + refused + " is not editable");
				return;
			}
			connection.settings.putAll(given);
			send(exchange, 204, null, null);
		}
		else if (method.equals("DELETE"))
		{
			connections.remove(id);
			send(exchange, 204, null, null);
		}
		else
		{
			send(exchange, 405, "text/plain", "Method " + method + " not allowed");
		}
	}

	/** The first given property that the application does not let the client write, or null. */
	private static String refused(JSONObject application, Map<String, String> given)
	{
		JSONArray editable = application.optJSONArray("editable");
		Set<String> names = new HashSet<String>();
		for (int i = 0; editable != null && i < editable.length(); i++)
		{
			names.add(editable.optString(i));
		}
		for (String name : given.keySet())
		{
			if (!names.contains(name))
			{
				return name;
			}
		}
		return null;
	}

	/** The data-service properties of a posted Atom entry, by local name. */
	private static Map<String, String> properties(byte[] body) throws Exception
	{
		Map<String, String> properties = new LinkedHashMap<String, String>();
		if (body.length == 0)
		{
			return properties;
		}
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		NodeList nodes = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body))
				.getElementsByTagNameNS(DATA_NS, "*");
		for (int i = 0; i < nodes.getLength(); i++)
		{
			Element element = (Element) nodes.item(i);
			properties.put(element.getLocalName(), element.getTextContent());
		}
		return properties;
	}

	private static String entry(Connection connection)
	{
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n")
				.append("<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:d=\"").append(DATA_NS)
				.append("\" xmlns:m=\"").append(META_NS).append("\">\n")
				.append("<id>Connections('").append(escape(connection.settings.get("ApplicationConnectionId")))
				.append("')</id>\n<title type=\"text\"/>\n<author><name/></author>\n")
				.append("<category term=\"applications.Connection\" scheme=\"http://schemas.microsoft.com/ado/2007/08/dataservices/scheme\"/>\n")
				.append("<content type=\"application/xml\">\n<m:properties>\n");
		synchronized (connection.settings)
		{
			for (Map.Entry<String, String> setting : connection.settings.entrySet())
			{
				xml.append("<d:").append(setting.getKey()).append('>').append(escape(setting.getValue()))
						.append("</d:").append(setting.getKey()).append(">\n");
			}
		}
		return xml.append("</m:properties>\n</content>\n</entry>\n").toString();
	}

	private static String escape(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Keeps the btx.xml part of a multipart/form-data upload. */
	private void upload(HttpExchange exchange, String app, byte[] body) throws IOException
	{
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		int at = type == null ? -1 : type.indexOf("boundary=");
		String btx = null;
		if (at >= 0)
		{
			String delimiter = "--" + type.substring(at + 9).replace("\"", "").trim();
			for (String part : new String(body, StandardCharsets.UTF_8).split(Pattern.quote(delimiter)))
			{
				int headersEnd = part.indexOf("\r\n\r\n");
				if (headersEnd > 0 && part.substring(0, headersEnd).contains("filename=\"btx.xml\""))
				{
					btx = part.substring(headersEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
				}
			}
		}
		if (btx == null)
		{
			send(exchange, 400, "text/plain", "No btx.xml part in the upload");
			return;
		}
		uploads.add(new Upload(app, exchange.getRequestHeaders().getFirst("X-SUP-Domain"),
				exchange.getRequestHeaders().getFirst("X-SUP-SC"), btx));
		send(exchange, 201, "text/plain", "Trace of " + btx.length() + " characters kept");
	}

	/** Sends the body in one go with its exact length; a null body is sent as none. */
	private static void send(HttpExchange exchange, int code, String contentType, String text) throws IOException
	{
		byte[] body = text == null ? null : text.getBytes(StandardCharsets.UTF_8);
		if (body == null)
		{
			exchange.sendResponseHeaders(code, -1);
		}
		else
		{
			exchange.getResponseHeaders().set("Content-Type", contentType);
			exchange.sendResponseHeaders(code, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
		}
		exchange.close();
	}
}
