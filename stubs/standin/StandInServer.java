/*
 * Stand-in for the outside servers the app talks to (first of all the OData V2 service, see
 * ODataService). A loopback HTTP(S) server on the JDK's com.sun.net.httpserver, started from a JSON
 * data file; every answer is computed from that data and the request. Other routes (registration,
 * NTLM, ...) are mounted with addHandler. Command line:
 *   java -cp <classes>:<android-all.jar> standin.StandInServer <data.json> [port] [--tls <p12> <password>]
 * It prints "STANDIN <port>" once it listens and runs until the process is stopped.
 * Data file (JSON): {"root": "/odata/X_SRV/", "namespace": "X_SRV", "system": "SID", "client": "100",
 *   "users": {"user": "password"}, "csrf": true,
 *   "sets": {"ASet": {"type": "A", "key": ["Id"], "properties": {"Id": "Edm.String"},
 *     "navigation": {"ToB": {"target": "BSet", "match": {"BProp": "AProp"}}}, "rows": [{...}]}}}
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Base64;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class StandInServer
{
	private final JSONObject	data;
	private final HttpServer	server;
	private final ODataService	odata;

	/** Binds 127.0.0.1 on the given port (0 = ephemeral), with TLS when tls is not null. */
	public StandInServer(JSONObject data, int port, SSLContext tls) throws IOException, JSONException
	{
		this.data = data;
		InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
		if (tls == null)
		{
			server = HttpServer.create(address, 0);
		}
		else
		{
			HttpsServer https = HttpsServer.create(address, 0);
			https.setHttpsConfigurator(new HttpsConfigurator(tls));
			server = https;
		}
		server.setExecutor(Executors.newCachedThreadPool());
		odata = new ODataService(this);
		addHandler(odata.getRoot(), odata);
	}

	public StandInServer(JSONObject data) throws IOException, JSONException
	{
		this(data, 0, null);
	}

	public static JSONObject readData(String path) throws Exception
	{
		return new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
	}

	/** Mounts a handler for every path that starts with pathPrefix. */
	public HttpContext addHandler(String pathPrefix, HttpHandler handler)
	{
		return server.createContext(pathPrefix, handler);
	}

	public StandInServer start()
	{
		server.start();
		return this;
	}

	public void stop()
	{
		server.stop(0);
		((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	/** The OData service root, e.g. http://127.0.0.1:P/odata/EPOD_SRV/ */
	public String getServiceRoot()
	{
		String scheme = (server instanceof HttpsServer) ? "https" : "http";
		return scheme + "://127.0.0.1:" + getPort() + odata.getRoot();
	}

	public JSONObject getData()
	{
		return data;
	}

	public ODataService getODataService()
	{
		return odata;
	}

	/**
	 * Checks Basic credentials against "users" of the data; when they are missing or wrong, answers
	 * 401 with a Basic challenge and returns false. Without "users" everyone passes.
	 */
	public boolean authorize(HttpExchange exchange) throws IOException
	{
		JSONObject users = data.optJSONObject("users");
		if (users == null)
		{
			return true;
		}
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		if (auth != null && auth.regionMatches(true, 0, "Basic ", 0, 6))
		{
			String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
			int colon = pair.indexOf(':');
			if (colon > 0 && pair.substring(colon + 1).equals(users.optString(pair.substring(0, colon), null)))
			{
				return true;
			}
		}
		exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"standin\"");
		send(exchange, 401, "application/json", "{\"error\":{\"code\":\"401\",\"message\":{\"lang\":\"en\",\"value\":\"User or password not accepted\"}}}".getBytes(StandardCharsets.UTF_8));
		return false;
	}

	public static byte[] readBody(HttpExchange exchange) throws IOException
	{
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;)
		{
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** Sends the body in one go with its exact length; a null or empty body is sent as none. */
	public static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException
	{
		if (contentType != null && body != null && body.length > 0)
		{
			exchange.getResponseHeaders().set("Content-Type", contentType);
		}
		if (body == null || body.length == 0)
		{
			exchange.sendResponseHeaders(code, -1);
		}
		else
		{
			exchange.sendResponseHeaders(code, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
		}
		exchange.close();
	}

	public static void main(String[] args) throws Exception
	{
		int port = args.length > 1 && !args[1].startsWith("--") ? Integer.parseInt(args[1]) : 0;
		SSLContext tls = null;
		for (int i = 1; i < args.length; i++)
		{
			if (args[i].equals("--tls"))
			{
				char[] password = args[i + 2].toCharArray();
				KeyStore keyStore = KeyStore.getInstance("PKCS12");
				try (InputStream in = new FileInputStream(args[i + 1]))
				{
					keyStore.load(in, password);
				}
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(keyStore, password);
				tls = SSLContext.getInstance("TLS");
				tls.init(kmf.getKeyManagers(), null, null);
			}
		}
		StandInServer server = new StandInServer(readData(args[0]), port, tls).start();
		System.out.println("STANDIN " + server.getPort());
		System.out.flush();
	}
}
