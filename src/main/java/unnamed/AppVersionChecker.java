/*
 * Asks a remote service for an app's version by posting the app name and a platform flag as form
 * data with HTTP Basic authentication, then returns the reply with its HTML markup removed.
 * createHttpClient builds the HttpClient, whose https scheme uses LenientSslSocketFactory.
 * fetchAppVersion reads the reply line by line, strips it through stripHtml, and swallows every
 * error.
 */
package unnamed;

import android.app.Activity;
import android.text.Html;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class AppVersionChecker {
    /**
     * Html.fromHtml parses the markup and toString keeps only the text, e.g. "<b>1.2</b>" yields
     * "1.2".
     */
    public static String stripHtml(String html) {
        return Html.fromHtml(html).toString();
    }



    public static HttpClient createHttpClient() {
        HttpClient client;

        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // A null stream and password give an empty keystore for the superclass constructor;
            // the sockets come from LenientSslSocketFactory's own context, which checks against
            // the platform CAs.
            trustStore.load(null, null);

            SSLSocketFactory socketFactory = new LenientSslSocketFactory(trustStore);
            // LenientSslSocketFactory runs getHostnameVerifier on each layered socket, so this
            // browser-compatible verifier, which accepts wildcard names, decides the host check.
            socketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", socketFactory, 443));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, schemeRegistry);

            client = new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            // Any failure setting up the keystore or TLS context falls back to a client with the
            // library's default socket factories.
            client = new DefaultHttpClient();
        }

        return client;
    }

    public String fetchAppVersion(Activity activity, String appName) {
        String responseData = "";
        StringBuilder stringBuilder = null;

        try {
            HttpClient httpClient = createHttpClient();
            HttpPost httpPost = new HttpPost("https://mobilityservices.example/AppFeedbackService.asmx/GetAppVersion");

            String username = "<USERNAME>";
            String pwd = "<PASSWORD>";
            String auth = username + ":" + pwd;
            // NO_WRAP keeps the encoded credentials on one line; the default flags add a newline
            // inside the header value.
            httpPost.addHeader("Authorization", "Basic " + Base64.encodeToString( auth.getBytes() , Base64.NO_WRAP));

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("appName", appName));
            nameValuePairs.add(new BasicNameValuePair("platform", "A"));

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            //Execute and get the response.
            HttpResponse response = httpClient.execute(httpPost);

            BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

            stringBuilder = new StringBuilder();
            String line;
            String LineSeperator = "\n";
            try {
                while ((line = rd.readLine()) != null) {
                    // readLine drops line terminators, so each line, the last included, gets "\n"
                    // back.
                    stringBuilder.append(line + LineSeperator);
                }
            } catch (IOException ex) {
                // Rethrowing hands the failure to the outer catch, which keeps the partly filled
                // stringBuilder.
                throw new RuntimeException(ex);
            }
        } catch (Exception e) {
            e.printStackTrace();


        }

        // Whatever was read so far is returned, also after a failed read.
        try {
            // If the request failed before the builder existed, this logs "null" and the next line
            // throws, so the empty responseData is returned.
            Log.d("RES", "" + stringBuilder);

            return stripHtml(stringBuilder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return responseData;
    }
}
