package com.sap.mobile.lib.request;

import android.annotation.TargetApi;
import android.net.SSLCertificateSocketFactory;
import android.os.Build;
import android.util.AndroidRuntimeException;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpParams;

/**
 * <p/>
 * This class wraps an SSLCertificateSocketFactory. It implements the LayeredSocketFactory interface
 * which extends the SocketFactory interface provided by the apache HttpCommons project.
 * <p/>
 * On the fly, InternalTlsSocketFactory sets the hostname on the socket, if the device supports it, forcefully sets the
 * enabled supported TLS protocols, sets the handshake timeout specified at
 * the time of object creation and performs a handshake during {@code createSocket} call. Lastly it creates the
 * TrustManager and KeyManager through HttpsTrustManager and applies it to the delegated
 * instance of SSLSocketFactory.
 */

@TargetApi(19)
final class InternalTlsSocketFactory implements LayeredSocketFactory {

    private static final int minApi = 14;
    private static final int maxApi = 19;

    private static final String className = InternalTlsSocketFactory.class
            .getSimpleName();
    private static final String TAG = className;

    private static final int buildApi = Build.VERSION.SDK_INT;

    private final int handshakeTimeoutMillis;
    private final boolean strictSNI;
    private final boolean forceTLS;
    private String[] supportedTlsProtocols;
    private Method sslSocketSetHandshakeTimeoutMethod;
    private boolean sslSocketSetHandshakeTimeoutDisabled;
    private Method sslSocketSetHostnameMethod;
    private boolean sslSocketSetHostnameDisabled;

    private final SSLCertificateSocketFactory factory;
    private SSLSocketFactory factoryWithReflection;

    /**
     * Constructor for InternalTlsSocketFactory, instantiates an object of InternalTlsSocketFactory with
     * values - 0, true and true for handshakeTimeoutMillis, strictSNI and forceTLS
     *
     * @param parameters
     *            An instance of {@link com.sap.mobile.lib.request.IRequestManager}, can't be NULL
     *
     * @throws GeneralSecurityException
     * @see {@link com.sap.mobile.lib.request.InternalTlsSocketFactory#InternalTlsSocketFactory(IRequestManager, int, boolean, boolean)}
     *
     */
    public InternalTlsSocketFactory(IRequestManager parameters)
            throws GeneralSecurityException {
        this(parameters, 0, true, true);
    }

    /**
     * InternalTlsSocketFactory 's constructor takes in a {@link com.sap.mobile.lib.request.IRequestManager}
     * object, whose connectivity parameters provide the trust managers. In addition, it also takes
     * handshakeTimeoutMillis, strictSNI and forceTLS as arguments.
     * The constructor creates the trust manager and
     * key manager and applies it to the SSL socket factory instance.
     *
     * @param parameters
     *          An instance of {@link com.sap.mobile.lib.request.IRequestManager}, can't be NULL
     * @param handshakeTimeoutMillis
     *            Timeout value in milli seconds to be applied to all the sockets created through the factory
     * @param strictSNI
     *            If true, throws an exception when the hostname can't be set on the Socket for SNI so that the Remote
     *            server can return back the correct certificate associated with the server hostname.
     * @param forceTLS
     *            If true, forcefully enables TLS protocol by filtering out all the enabled protocols and setting up only
     *            TLS protocols for any socket connections created through the factory.
     * @throws GeneralSecurityException
     */

    public InternalTlsSocketFactory(IRequestManager parameters, int handshakeTimeoutMillis,
            boolean strictSNI, boolean forceTLS) throws GeneralSecurityException {

        // Only API levels 14 through 19 are accepted; on any other level the constructor throws
        // AndroidRuntimeException before any field is set.
        if (buildApi <= maxApi && buildApi >= minApi) {

            this.handshakeTimeoutMillis = handshakeTimeoutMillis;
            this.strictSNI = strictSNI;
            this.forceTLS = forceTLS;



            // The handshake timeout passed here is the same value later applied per socket; the
            // null second argument means no SSL session cache is used by this factory.
            this.factory = (SSLCertificateSocketFactory) SSLCertificateSocketFactory
                    .getDefault(handshakeTimeoutMillis, null);

            TrustManager[] parametersTrustManager = parameters
                    .getConnectivityParameters().getTrustManagers();

            // One HttpsTrustManager instance serves as both trust manager and key manager,
            // wrapping the trust managers taken from the connectivity parameters.
            HttpsTrustManager advancedManager = new HttpsTrustManager(parametersTrustManager);

            this.factory
                    .setTrustManagers(new X509TrustManager[] { advancedManager });
            this.factory
                    .setKeyManagers(new X509KeyManager[] { advancedManager });

            // Extract the delegate SSLSocketFactory from
            // SSLCertificateSocketFactory through reflection and install
            // the key manager on its SSL parameters.

            try {
                // getDelegate and the sslParameters and keyManager fields are private members of
                // the platform classes, so each lookup needs setAccessible and may fail on a given
                // build.
                Method getDelegate = this.factory.getClass().getDeclaredMethod(
                        "getDelegate");
                getDelegate.setAccessible(true);
                this.factoryWithReflection = (SSLSocketFactory) getDelegate
                        .invoke(this.factory);

                Field sslParameters = this.factoryWithReflection.getClass()
                        .getDeclaredField("sslParameters");
                sslParameters.setAccessible(true);
                Object sslContextJarObject = sslParameters
                        .get(this.factoryWithReflection);

                Field keyManager = sslContextJarObject.getClass()
                        .getDeclaredField("keyManager");
                keyManager.setAccessible(true);
                // Writing advancedManager into the delegate's SSL parameters makes tunneled
                // sockets, which go through factoryWithReflection, use the same key manager as
                // direct ones.
                keyManager.set(sslContextJarObject, advancedManager);
            } catch (Exception e) {
                // Reflection failures are only logged, so construction still succeeds;
                // factoryWithReflection then stays null and a later tunneled createSocket fails
                // with SSLException.
                Log.w(TAG, e);
            }


        } else {
            // The message has no space between the class name and "is", so it reads as one joined
            // word.
            throw new AndroidRuntimeException(className + "is not supported with API Level "
                    + buildApi);
        }
    }

    @Override //LayeredSocketFactory
    public Socket connectSocket(Socket socket, String host, int port,
            InetAddress localAddress, int localPort, HttpParams params)
            {
        // Sockets are only produced through the layered createSocket, which both connects and
        // handshakes, so this entry point is not supported.
        throw new UnsupportedOperationException();
    }

    @Override //SocketFactory
    public Socket createSocket() {
        throw new UnsupportedOperationException();
    }

    @Override //LayeredSocketFactory
    public Socket createSocket(Socket socket, String host, int port,
            boolean autoClose) throws IOException {

        SSLSocket sslSocket;
        // A connected plain socket is wrapped through the delegate, as for a proxy tunnel; a null
        // or unconnected socket is ignored and a fresh direct connection is opened instead.
        if (socket != null && socket.isConnected()) {
            sslSocket = createSocketThroughTunnel(socket, host, port,
                    autoClose);
        } else {
            sslSocket = createDirectSocket(host, port);
        }

        // Protocols, hostname and timeout must all be set before startHandshake, because they take
        // effect only for the handshake that follows.
        if (forceTLS) {
            sslSocketForceTls(sslSocket);
        }

        sslSocketSetHostname(sslSocket, host);

        sslSocketSetHandshakeTimeout(sslSocket, handshakeTimeoutMillis);
        try {
            // Non-SSL IO failures during the handshake are rethrown as SSLException, so callers
            // see a single exception type for every TLS setup failure.
            sslSocket.startHandshake();
        } catch (SSLException e) {
            throw e;
        } catch (IOException e) {
            throw new SSLException("Unable to start handshake ", e);
        }

        return sslSocket;
    }

    /**
     * Creates a direct connection to host at the given port. The connected socket does not require further use of
     * {@code connectSocket}.
     *
     * @param host
     *            hostname in string format to be used in creation of InetAddress
     * @param port
     *            port at which to create the socket
     * @return An SSLSocket with socket factory and socket connected to the host
     * @throws SSLException
     */
    private SSLSocket createDirectSocket(String host, int port) throws SSLException {
        try {
            // InetAddress.getByName resolves the host here, so a DNS failure surfaces as an
            // SSLException that wraps the lookup error.
            return (SSLSocket) factory.createSocket(
                    InetAddress.getByName(host), port);
        } catch (SSLException e) {
            throw e;
        } catch (Exception e) {
            throw new SSLException("Unable to create direct TLS socket to "
                    + host + ":" + port, e);
        }
    }

    /**
     * Creates a new SSL connected socket over an existing socket. The connected socket does not require further use of
     * {@code connectSocket}.
     *
     * @param socket
     *            A connected, non-SSL {@link Socket}
     * @param host
     *            The intended hostname for the server certificate verification and SNI.
     * @param port
     *            A port number
     * @param autoClose
     *            Should we "autoClose" the underlying "wrapping" non-SSL socket when the SSL socket is closed?
     * @return An SSLSocket with socket factory and socket connected to the host
     * @throws SSLException
     */
    private SSLSocket createSocketThroughTunnel(Socket socket, String host,
            int port, boolean autoClose) throws SSLException {

        try {
            // The host is passed through so the delegate can use it for the wrapped connection;
            // autoClose decides whether closing the TLS socket also closes the underlying socket.
            return (SSLSocket) factoryWithReflection.createSocket(socket, host,
                    port, autoClose);
        } catch (Exception e) {
            throw new SSLException("Unable to create tunneled TLS socket to "
                    + host + ":" + port, e);
        }
    }

    /**
     * Forces enabled protocols to be TLS only
     *
     * @param sslSocket
     */
    private void sslSocketForceTls(SSLSocket sslSocket) {
        // The filtered list is computed once, from the first socket's enabled protocols, and
        // reused for every later socket from this factory.
        if (this.supportedTlsProtocols == null) {
            String[] supportedProtocols = sslSocket.getEnabledProtocols();
            Log.i(TAG, "Protocols available for secure sockets: "
                    + Arrays.toString(supportedProtocols));
            List<String> supportedProtocolList = new ArrayList<String>(
                    Arrays.asList(supportedProtocols));

            for (Iterator<String> it = supportedProtocolList.iterator(); it
                    .hasNext();) {
                String protocol = it.next().toUpperCase();
                // Matching is case-insensitive, so for example {"SSLv3","TLSv1"} becomes
                // {"TLSv1"}. If nothing starts with TLS, the array is empty and is still applied.
                if (!protocol.startsWith("TLS")) {
                    it.remove();
                    Log.i(TAG, protocol + " was disabled for secure sockets.");
                }
            }

            this.supportedTlsProtocols = supportedProtocolList
                    .toArray(new String[supportedProtocolList.size()]);
            Log.i(TAG, "Enforced protocol set: "
                    + Arrays.toString(this.supportedTlsProtocols));
        }

        // Sockets created through the tunnel and the direct path both receive the same cached
        // array.
        sslSocket.setEnabledProtocols(this.supportedTlsProtocols);
    }

    /**
     * Sets handshake timeout on the socket
     *
     * @param sslSocket
     * @param handshakeTimeoutMillis
     * @throws SSLException
     */
    private void sslSocketSetHandshakeTimeout(SSLSocket sslSocket,
            int handshakeTimeoutMillis) throws SSLException {
        try {
            // The reflective method is looked up once and cached. Once the disabled flag is set
            // the method is still invoked and may be null, so that call throws and is reported as
            // SSLException again.
            if (this.sslSocketSetHandshakeTimeoutDisabled
                    || this.sslSocketSetHandshakeTimeoutMethod != null) {
                this.sslSocketSetHandshakeTimeoutMethod.invoke(sslSocket,
                        handshakeTimeoutMillis);
                return;
            }

            this.sslSocketSetHandshakeTimeoutMethod = sslSocket.getClass()
                    .getMethod("setHandshakeTimeout", int.class);
            this.sslSocketSetHandshakeTimeoutMethod.invoke(sslSocket,
                    handshakeTimeoutMillis);
        } catch (Exception e) {
            Log.w(TAG, "sslSocketSetHandshakeTimeoutMethod is disabled", e);
            // Any failure marks the method disabled and aborts socket creation, since the timeout
            // is not optional here.
            this.sslSocketSetHandshakeTimeoutDisabled = true;
            throw new SSLException("Unable to set handshake timeout on socket",
                    e);
        }
    }

    /**
     * Sets the hostname on the socket for SNI,
     *
     * @param sslSocket
     * @param hostname
     * @throws SSLException
     */
    private void sslSocketSetHostname(SSLSocket sslSocket, String hostname)
            throws SSLException {

        Log.i(TAG, "Hostname: " + hostname);

        // API 17+ lets the factory set the hostname directly.
        if (Build.VERSION.SDK_INT >= 17) {
            Log.i(TAG, "Setting hostname on sslSocket for SNI");
            // On API 17 and above the public factory method sets SNI, and strictSNI is never
            // consulted on this path.
            this.factory.setHostname(sslSocket, hostname);

        } else {

            // Otherwise try setting it through reflection.
            try {
                // After an earlier failure, strict mode refuses every later socket; non-strict
                // mode skips SNI without retrying.
                if (this.sslSocketSetHostnameDisabled && this.strictSNI) {
                    throw new SSLException("Unable to set hostname on socket");
                }

                if (!this.sslSocketSetHostnameDisabled
                        && this.sslSocketSetHostnameMethod == null) {
                    this.sslSocketSetHostnameMethod = sslSocket.getClass()
                            .getMethod("setHostname", (new Class[] { String.class }));
                }

                if (this.sslSocketSetHostnameMethod != null) {
                    Log.i(TAG, "Trying to set hostname for SNI through reflection.");
                    this.sslSocketSetHostnameMethod.invoke(sslSocket,
                            (new Object[] { hostname }));
                }
            } catch (Exception e) {
                Log.w(TAG, "sslSocketSetHostnameMethod disabled", e);
                // The lookup is never retried once this flag is set, so SNI stays off for the rest
                // of this factory's life.
                this.sslSocketSetHostnameDisabled = true;
                if (this.strictSNI) {
                    throw new SSLException("Unable to set hostname on socket",
                            e);
                }
            }
        }
    }

    @Override //LayeredSocketFactory
    public boolean isSecure(Socket socket) {
        // Reports secure only for a connected SSLSocket; a null or plain socket returns false.
        if (socket == null || !(socket instanceof SSLSocket)) {
            return false;
        } else {
            return socket.isConnected();
        }
    }
}
