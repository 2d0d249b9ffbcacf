/*
 * Runs OData requests through the mobile library's request manager and turns its asynchronous
 * callbacks back into ordered steps. loadEntries and postEntry each start a worker thread that,
 * for every step, sets phase, submits a request while holding lock, and waits on it. onSuccess or
 * onError then stores the outcome in ServiceConfig and the static fields here, and notifies lock
 * so the worker moves on. The phase value picks how onSuccess reads a reply: service document with
 * token and cookie headers, metadata schema, JSON data, post result, or image upload headers.
 * Because lock, phase and the captured headers are static, every instance and thread shares one
 * sequence state.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.sap.mobile.lib.configuration.Preferences;
import com.sap.mobile.lib.parser.Parser;
import com.sap.mobile.lib.request.BaseRequest;
import com.sap.mobile.lib.request.INetListener;
import com.sap.mobile.lib.request.IRequest;
import com.sap.mobile.lib.request.IRequestStateElement;
import com.sap.mobile.lib.request.IResponse;
import com.sap.mobile.lib.supportability.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

@SuppressWarnings({"unused", "unchecked"})
public class ODataClient implements INetListener {

    private Preferences preferences = null;
    private Parser parser = null;
    private Logger logger;
    private Context context;
    private String requestBody;

    // Worker threads wait on this after each request; onSuccess/onError notify it.
    public static Object lock = new Object();
    // Set by onError from the request status; hasError goes with it and is cleared again by the
    // next onSuccess.
    public static int errorCode;
    public static boolean hasError = false;

    // HTTP status of the last reply handled in the post phase; replies in other phases leave it
    // unchanged.
    public static int statusCode;
    // One of "service", "metadata", "data", "post", "serviceImagePost" or "postImage"; written by
    // the workers and by onSuccess, and compared ignoring case.
    public static String phase;
    // Holds the header name until a service reply carries an x-csrf-token header, whose value then
    // replaces it; postEntry sends whatever value it holds at that moment.
    private static String csrfToken = "X-CSRF-TOKEN";

    private String setCookie;

    public static Header[] serviceHeaders = null;
    public static Header[] postImageHeaders;
    // Both cookies are taken from service-document reply headers and sent again on post and image
    // requests.
    public static String userContextCookie = "";
    public static String sessionCookie = "";

    // Returns at once; the entries appear in ServiceConfig.entries and configJson only after the
    // worker's last step has been answered.
    public void loadEntries(final Context context, final String entitySetName, final String query) {
        try {
            ServiceConfig.initSdk(context);
            this.context = context;
            // onSuccess reads this entitySet when parsing data replies and when deciding whether a
            // metadata reply finishes a schema-only load.
            ServiceConfig.entitySet = entitySetName;

            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        phase = "data";
                        // If either value is missing, both requests run again in order, because
                        // parseODataSchema needs the service document parsed first.
                        if (ServiceConfig.serviceDocument == null || ServiceConfig.schema == null) {
                            phase = "service";
                            // The request is sent while the monitor is held, so the listener
                            // cannot notify before this thread waits.
                            synchronized (lock) {
                                sendGet(ServiceConfig.clientLanguage, ODataClient.this);
                                try {
                                    lock.wait();
                                } catch (InterruptedException ignored) {}
                            }

                            // An error in the previous step does not stop this one; hasError only
                            // shows the outcome of the latest reply. The URL is the base plus
                            // "$metadata", e.g. base "…/SRV/" gives "…/SRV/$metadata".
                            phase = "metadata";
                            synchronized (lock) {
                                sendGet(ServiceConfig.clientLanguage + "$metadata", ODataClient.this);
                                try {
                                    lock.wait();
                                } catch (InterruptedException ignored) {}
                            }
                        }

                        // For the schema-request name only service and metadata are loaded, and
                        // the metadata branch of onSuccess sets loggedIn and clears entitySet; if
                        // both are already cached, that call sends nothing at all.
                        if (!entitySetName.equalsIgnoreCase(ServiceConfig.schemaRequestName)) {
                            phase = "data";

                            synchronized (lock) {
                                sendGet(ServiceConfig.clientLanguage + query, ODataClient.this);
                                try {
                                    lock.wait();
                                } catch (InterruptedException ignored) {}
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        // Notifying after a failure wakes whatever thread is waiting on lock, so
                        // it is not left blocked by a worker that died early.
                        synchronized (ODataClient.lock) {
                            ODataClient.lock.notify();
                        }
                    }
                }
            };

            thread.start();
        } catch (Exception e) {
            e.printStackTrace();

            synchronized (ODataClient.lock) {
                ODataClient.lock.notify();
            }
        }
    }

    // Posts requestBody to the entity set in the background: a service-root request first, so
    // onSuccess can capture the CSRF token and cookies, then the post carrying them; isJson
    // chooses between JSON and Atom XML.
    public void postEntry(final Context context, final String entitySetName, String requestBody, final boolean isJson) {
        this.context = context;
        this.requestBody = requestBody;
        ServiceConfig.entitySet = entitySetName;

        try {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        phase = "";

                        // phase was just cleared, so this test always passes and the service-root
                        // request always runs before the post.
                        if (TextUtils.isEmpty(phase)) {
                            phase = "service";
                            IRequest request = new BaseRequest();
                            request.setListener(ODataClient.this);
                            request.setRequestUrl(ServiceConfig.clientLanguage);
                            request.setRequestMethod(1);
                            request.setPriority(3);
                            synchronized (lock) {
                                ServiceConfig.requestManager.makeRequest(request);
                                try {
                                    lock.wait();
                                } catch (InterruptedException ignored) {}
                            }
                        }
                    } catch (Exception e) {
                        // A failed service request is only logged; the post below still goes out
                        // with whatever token and cookies are held.
                        e.printStackTrace();
                    }

                    try {
                        ServiceConfig.initSdk(context);
                        IRequest request = new BaseRequest();
                        request.setListener(ODataClient.this);
                        request.setRequestUrl(ServiceConfig.clientLanguage + ServiceConfig.entitySet);
                        request.setRequestMethod(2);
                        // String.getBytes uses the platform default charset, which is UTF-8 on
                        // Android.
                        request.setData(ODataClient.this.requestBody.getBytes());
                        request.setPriority(3);

                        Map<String, String> headers = request.getHeaders();
                        String encodeData = Base64.encodeBase64String((ServiceConfig.userName + ":" + ServiceConfig.userPassword).getBytes());
                        headers.put("Authorization", "Basic " + encodeData);

                        if (isJson)
                            headers.put("content-type", "application/json");
                        else
                            headers.put("content-type", "application/atom+xml");

                        // The post branch of onSuccess parses the reply with JSONObject and reads
                        // its "d" member, so a JSON reply is requested whatever the body format
                        // is.
                        headers.put("Accept", "application/json");
                        headers.put("X-SMP-APPCID", ServiceConfig.userDomain);
                        headers.put("x-csrf-token", csrfToken);
                        headers.put("Cookie", userContextCookie);
                        headers.put("Cookie", sessionCookie);
                        request.setHeaders(headers);

                        // This sets the post branch even if the service reply did not carry a
                        // token, since onSuccess only switches phase to post when it finds one.
                        phase = "post";
                        synchronized (lock) {
                            ServiceConfig.requestManager.makeRequest(request);
                            try {
                                lock.wait();
                            } catch (InterruptedException ignored) {}
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        synchronized (lock) {
                            lock.notify();
                        }
                    } finally {
                        // The finally block notifies after success too, so any other thread
                        // waiting on lock wakes once this worker is done; after an exception both
                        // the catch and the finally notify.
                        synchronized (lock) {
                            lock.notify();
                        }
                    }
                }
            };

            thread.start();
        } catch (Exception e) {
            e.printStackTrace();

            synchronized (lock) {
                lock.notify();
            }
        }
    }

    // Unlike the other entry points this submits on the calling thread and does not wait; the
    // reply is handled in the postImage branch of onSuccess, which still notifies lock.
    public void postImage(Context context, String fileName, byte[] byteArray, String slug, String content) {
        this.context = context;

        phase = "postImage";

        try {
            IRequest request = new BaseRequest();
            request.setListener(this);
            request.setRequestUrl(ServiceConfig.clientLanguage + fileName);

            Map<String, String> header = new HashMap<>();
            String encodeData = Base64.encodeBase64String((ServiceConfig.userName + ":" + ServiceConfig.userPassword).getBytes());
            // The session cookie comes from an earlier service-document reply; before one has been
            // handled it is the empty string.
            header.put("Cookie", sessionCookie);
            header.put("X-SMP-APPCID", ServiceConfig.userDomain);
            header.put("Authorization", "Basic " + encodeData);
            header.put("slug", slug);
            header.put("content-type", content);

            request.setHeaders(header);
            request.setData(byteArray);

            request.setRequestMethod(2);
            request.setPriority(3);
            ServiceConfig.requestManager.makeRequest(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Errors while building or submitting are logged here and not rethrown, so they bring no
    // callback and no notify.
    public void sendGet(String url, INetListener listener) {
        try {
            IRequest request = new BaseRequest();
            request.setListener(listener);
            request.setRequestUrl(url);
            request.setRequestMethod(1);
            request.setPriority(3);

            Map<String, String> headers = request.getHeaders();
            headers.put("content-type", "application/atom+xml");
            request.setHeaders(headers);

            ServiceConfig.requestManager.makeRequest(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // loggedIn is set to true on failure as well, and entries is cleared; errorCode and hasError
    // are what tell a failure apart.
    @Override
    public void onError(IRequest iRequest, IResponse iResponse, IRequestStateElement requestStatus) {
        ServiceConfig.entries = null;
        errorCode = requestStatus.getErrorCode();
        hasError = true;
        ServiceConfig.loggedIn = true;
        synchronized (lock) {
            lock.notify();
        }
    }

    @Override
    public void onSuccess(IRequest iRequest, IResponse iResponse) {
        // entries is cleared up front, so only the data and post branches can leave a value in it.
        ServiceConfig.entries = null;
        hasError = false;

        try {
            HttpEntity entry = iResponse.getEntity();
            StringBuilder responseString = new StringBuilder();

            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(entry.getContent()));
                String line;
                // Lines are joined with no separator; a read error keeps what was read so far, and
                // that partial text is still parsed below.
                while ((line = reader.readLine()) != null) {
                    responseString.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            String result = responseString.toString();

            // A new Parser is built for each reply, from the context saved by the last call to an
            // entry point.
            logger = new Logger();
            preferences = new Preferences(context, logger);
            parser = new Parser(preferences, logger);

            if (phase.equalsIgnoreCase("service")) {
                ServiceConfig.serviceDocument = parser.parseODataServiceDocument(result);

                serviceHeaders = iResponse.getAllHeaders();

                // A header named x-csrf-token supplies the token and switches phase to post;
                // otherwise headers are matched by their value containing the user-context or
                // session-id marker.
                for (int i = 0; i < serviceHeaders.length; i++) {
                    if (serviceHeaders[i].getName().equalsIgnoreCase("x-csrf-token")) {
                        csrfToken = serviceHeaders[i].getValue().toString();
                        phase = "post";
                    } else if (serviceHeaders[i].getValue().contains("sap-usercontext")) {
                        userContextCookie = serviceHeaders[i].getValue().toString();
                    } else if (serviceHeaders[i].getValue().contains("SAP_SESSIONID")) {
                        sessionCookie = serviceHeaders[i].getValue().toString();
                        Log.e("SessioNIDCookie---", "session cookie received");
                    }
                }
            } else if (phase.equalsIgnoreCase("metadata")) {
                // Parsing needs the service document from the earlier service step; a reply that
                // fails to parse goes to the catch below.
                ServiceConfig.schema = parser.parseODataSchema(result, ServiceConfig.serviceDocument);
                if (ServiceConfig.entitySet.equalsIgnoreCase(ServiceConfig.schemaRequestName)) {
                    ServiceConfig.loggedIn = true;
                    ServiceConfig.entitySet = "";
                }
            } else if (phase.equalsIgnoreCase("data")) {
                // Data replies must be a JSON object with a "d" member, otherwise JSONException
                // sends control to the catch; configJson keeps that object and entries are parsed
                // from the same text.
                JSONObject jsnObj = new JSONObject(result);
                jsnObj = jsnObj.getJSONObject("d");
                ServiceConfig.configJson = jsnObj;
                ServiceConfig.entries = parser.parseODataEntries(result, ServiceConfig.entitySet, ServiceConfig.schema);
                ServiceConfig.loggedIn = true;
            } else if (phase.equalsIgnoreCase("post")) {
                JSONObject jsnObj = new JSONObject(result);
                jsnObj = jsnObj.getJSONObject("d");
                ServiceConfig.configJson = jsnObj;

                // A failure in parseODataEntries is ignored, leaving entries null while configJson
                // and statusCode are kept.
                statusCode = iResponse.getStatusLine().getStatusCode();
                try {
                    ServiceConfig.entries = parser.parseODataEntries(result, ServiceConfig.entitySet, ServiceConfig.schema);
                } catch (Exception ignored) {
                }
                ServiceConfig.loggedIn = true;
            } else if (phase.equalsIgnoreCase("serviceImagePost")) {
                // The service document is parsed, the token and cookies are taken by header name,
                // and ServiceConfig.headers is rebuilt with Basic credentials and an image content
                // type.
                ServiceConfig.serviceDocument = parser.parseODataServiceDocument(result);

                serviceHeaders = iResponse.getAllHeaders();

                for (int i = 0; i < serviceHeaders.length; i++) {
                    if (serviceHeaders[i].getName().equalsIgnoreCase("x-csrf-token")) {
                        csrfToken = serviceHeaders[i].getValue().toString();
                        phase = "post";
                    } else if (serviceHeaders[i].getName().contains("sap-usercontext")) {
                        userContextCookie = serviceHeaders[i].getValue().toString();
                    } else if (serviceHeaders[i].getName().contains("SAP_SESSIONID")) {
                        sessionCookie = serviceHeaders[i].getValue().toString();
                        Log.e("SessioNIDCookie---", "session cookie received");
                    } else if (serviceHeaders[0].getName().contains("Set-Cookie")) {
                        setCookie = serviceHeaders[0].getValue().toString();
                    }
                }

                iResponse.getHeaders(csrfToken);

                ServiceConfig.headers = new HashMap<String, String>();
                String encodeData = Base64.encodeBase64String((ServiceConfig.userName + ":" + ServiceConfig.userPassword).getBytes());
                ServiceConfig.headers.put("Authorization", "Basic " + encodeData);
                ServiceConfig.headers.put("content-type", "image/png");
                ServiceConfig.headers.put("X-Requested-With", "X");
                ServiceConfig.headers.put("slug", "hi@bye");


                ServiceConfig.serviceDocument = parser.parseODataServiceDocument(EntityUtils.toString(entry));
            } else if (phase.equalsIgnoreCase("postImage")) {
                // After an image reply the entity set switches to "ReturnSet", and all the reply
                // headers are kept in postImageHeaders.
                ServiceConfig.entitySet = "ReturnSet";

                postImageHeaders = iResponse.getAllHeaders();

                ServiceConfig.loggedIn = true;
            }
            // One notify per handled reply wakes the worker waiting for this step.
            synchronized (lock) {
                lock.notify();
            }
        } catch (Exception e) {
            // Any parse or read failure counts as an error: hasError is set, a schema-only load is
            // cleaned up as in the metadata branch, and lock is still notified.
            e.printStackTrace();
            ServiceConfig.loggedIn = true;
            hasError = true;
            if (ServiceConfig.entitySet.equalsIgnoreCase(ServiceConfig.schemaRequestName)) {
                ServiceConfig.loggedIn = true;
                ServiceConfig.entitySet = "";
            }
            synchronized (lock) {
                lock.notify();
            }
        }
    }
}
