/*
 * Static, process-wide connection settings for an SAP mobile SDK client. selectServerByMode sets
 * host, port and HTTP/HTTPS from serverMode. initSdk builds the logger, preferences, connectivity
 * parameters and RequestManager from the current static values. initSdk reads serverPort, so
 * selectServerByMode must run first for the chosen mode's port to be used. Other fields hold
 * session, schema, entry and request state for callers to share.
 */
package unnamed;

import android.content.Context;

import com.vallelia.epod.R;
import com.sap.mobile.lib.configuration.Preferences;
import com.sap.mobile.lib.configuration.PreferencesException;
import com.sap.mobile.lib.parser.IODataEntry;
import com.sap.mobile.lib.parser.IODataSchema;
import com.sap.mobile.lib.parser.IODataServiceDocument;
import com.sap.mobile.lib.request.ConnectivityParameters;
import com.sap.mobile.lib.request.RequestManager;
import com.sap.mobile.lib.supportability.Logger;

import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ServiceConfig {
	public static ConnectivityParameters connectivityParams;
	public static boolean initialized = false;
	public static JSONObject configJson = null;
    /**
     * Mode codes "DV", "QA" and "PD" are compared case-insensitively by both methods below.
     */
    public static String serverMode = "PD";

	public static String serverHost = "";
	public static int serverPort = 80;
	public static String clientId = "";
	public static String sessionId = "";
	public static Boolean useHttp = true;
	public static String serviceRoot = "";
	public static String serviceName = "";
	public static String collectionName = "";
	/**
	 * Evaluates to "V".
	 */
	public static String apiVersion = ""+new StringBuilder("").append("V");
	public static String xsrfToken = "";
	public static String authToken = "";

	public static String appId = "YOUR_APP_ID";
	public static final String defaultAppId = appId;
	/**
	 * The int 2 is appended as text, and the value is fixed when the class loads, so later changes
	 * to appId do not affect defaultAppId or secureAppId.
	 */
	public static final String secureAppId = appId + 2;
	public static boolean offlineMode = false;
	public static String userName = "";
	public static String userPassword = "";
	public static String userDomain = "";
	public static String clientLanguage = "";
	public static String authScheme = "NGPAuth";
	public static String authRealm = "";

	public static boolean loggedIn = false;

	public static Logger logger;
	public static RequestManager requestManager;
	public static Preferences preferences;

	public static IODataServiceDocument serviceDocument = null;
	public static List<IODataEntry> entries;
	public static IODataSchema schema  = null;

	public static String entitySet = null;
	public static String entityName = "";
	public static String schemaRequestName = "GetSchema";
	public static String requestPath = "";
	public static ArrayList<String> pendingPaths = new ArrayList<String>();

	public static Map<String, String> headers = null;
	public static String lastError = "";
	public static String lastResponse = "";

	/**
	 * pick server settings by selected mode, whether on DEV,QA or PRODUCTION
	 */
	public static void selectServerByMode() {
		// An unknown mode matches no branch and leaves the previous host, port and protocol.
		if (serverMode.equalsIgnoreCase("DV")) {
			serverHost = "dev.backend.example";
			serverPort = 80;
			useHttp = true;
		} else if (serverMode.equalsIgnoreCase("QA")) {
			serverHost = "qa.backend.example";
			serverPort = 80;
			useHttp = true;
		} else if (serverMode.equalsIgnoreCase("PD")) {
			serverHost = "prod.backend.example";
			serverPort = 443;
			useHttp = false;
		}
	}
	/**
	 * initialize all objects required by the SDK
	 */
	public static void initSdk(Context context) {
		try {
			logger = new Logger();
			logger.logToAndroid(true);
			logger.setLogLevel(4);
			preferences = new Preferences(context, logger);
			connectivityParams = new ConnectivityParameters();
			// The current userName and userPassword are passed in here. Changing those fields
			// later needs another initSdk call.
			connectivityParams.setUserName(userName);
			connectivityParams.setUserPassword(userPassword);
			connectivityParams.enableXsrf(true);

			// DEV and QA servers use the certificate bundled in res/raw
			if (serverMode.equalsIgnoreCase("DV")
					|| serverMode.equalsIgnoreCase("QA")) {
				// Only DV and QA load the certificate from res/raw. PD sets no server certificate
				// here.
				InputStream inputStream = context.getResources()
						.openRawResource(R.raw.cert);
				CertificateFactory certificateFactory;
				try {
					certificateFactory = CertificateFactory
							.getInstance("X509");
					java.security.cert.Certificate certificate = certificateFactory
							.generateCertificate(inputStream);
					connectivityParams.setServerCertificate(certificate);
				} catch (CertificateException e) {
					e.printStackTrace();
				}
			}
			preferences.setBooleanPreference(
					"PERSISTENCE_SECUREMODE", false);
			preferences.setBooleanPreference(
					"SAPPASSPORT_ENABLED", true);
			preferences.setStringPreference(
					"SAP_APPLICATIONID_HEADER_VALUE", appId);
			preferences.setStringPreference(
					"CONNECTIVITY_HANDLER_CLASS_NAME",
					"com.sap.mobile.lib.request.SocketConnectionHandler");

			// connection and socket timeouts of 20 minutes
			preferences.setIntPreference("CONNECTIVITY_CONNECTION_TIMEOUT", 20*60000);
			// 20 * 60000 ms is 1,200,000 ms.
			preferences.setIntPreference("CONNECTIVITY_SOCKET_CONNECTION_TIMEOUT", 20*60000);
			// The port comes from serverPort, so it reflects whatever selectServerByMode last set.
			preferences
					.setIntPreference("CONNECTIVITY_HTTP_PORT",serverPort);
			requestManager = new RequestManager(logger, preferences,
					connectivityParams,
					2);
		} catch (PreferencesException e) {
			e.printStackTrace();
		}
	}
}
