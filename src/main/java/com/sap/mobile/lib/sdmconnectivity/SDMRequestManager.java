/*
 * Queues outgoing requests in two vectors: a high-priority one that is always drained first, and a
 * normal one. On first use it starts a fixed pool of connection-handler threads, built by
 * reflection from a class name held in preferences, and those threads pull work through
 * getRequest. The first makeRequest call also starts a single success thread; sendOnSuccess hands
 * each listener callback to that thread, so onSuccess runs off the caller's thread. While tracing
 * is suspended, each request gets a fresh passport and correlation header before it is queued. A
 * changed handler class name applies only to a pool started after terminate has cleared the old
 * one.
 */
package com.sap.mobile.lib.sdmconnectivity;

import android.util.Log;

import com.sap.mobile.lib.sdmconfiguration.ISDMPreferenceChangeListener;
import com.sap.mobile.lib.sdmconfiguration.ISDMPreferences;
import com.sap.mobile.lib.sdmconfiguration.SDMPreferencesException;
import com.sap.mobile.lib.supportability.ISDMLogger;
import com.sap.mobile.lib.supportability.SDMLogger;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.http.HeaderIterator;
import org.apache.http.HttpResponse;
import org.apache.http.message.BasicHeaderIterator;

import unnamed.RequestMessage;
import unnamed.Signer;
import unnamed.SignerFactory;
import unnamed.TraceSession;
import unnamed.TransactionLogWriter;
import unnamed.Uuid;
import unnamed.UuidFactory;

@Deprecated
public class SDMRequestManager implements ISDMPreferenceChangeListener, ISDMRequestManager {

	/**
	 * Normal queue. It holds both ISDMRequest and ISDMBundleRequest objects, hence the Object
	 * element type, and is read only when mHQueue is empty.
	 */
	protected Vector<Object> mQueue = new Vector<Object>();
	/**
	 * Holds only single requests whose priority is 3; getRequest always serves these before
	 * anything in mQueue.
	 */
	protected Vector<ISDMRequest> mHQueue = new Vector<ISDMRequest>();
	/**
	 * Size of the handler pool, clamped to the range 1 to MAX_THREADS by the constructor.
	 */
	private int mThreads;
	private ISDMConnectivitiyParameters mParameters	= null;
	/**
	 * Null until the first makeRequest starts the pool, and set back to null by terminate;
	 * prepareSocketHandler starts a pool only while this is null.
	 */
	protected ISDMConnectionHandler[] mMainHandler;
	protected ISDMLogger mLogger = null;
	/**
	 * Loaded by reflection, so the class needs a public constructor taking (ISDMRequestManager,
	 * ISDMLogger, ISDMPreferences) and must extend Thread, because startSocketHandler casts each
	 * instance to Thread to start it.
	 */
	protected String mMainHandlerClassName = "com.sybase.mobile.lib.client.IMOConnectionHandler";
	protected SuccessThread successNotifier	= null;
	protected boolean mPassportEnabled = false;
	private final ISDMPreferences mPreferences;
	protected static final String TAG = "SDMConnectivity";
	/**
	 * Scratch start and elapsed times for performance log lines, written only when the log level
	 * is at or below 1; every timing block, including SuccessObject.execute, shares them.
	 */
	private volatile long mPerfStart =	0;
	private volatile long mPerfValue =	0;
	public static final int MAX_THREADS = 4;
	/**
	 * Static, so the wrapper installed by setAuthenticationChallengeListener is shared by every
	 * manager instance.
	 */
	public static AuthenticationChallengeListener authenticationListener;
	int prevThreadSelected = 0;

	/*
	 * Constructor
	 */
	public	SDMRequestManager(ISDMLogger logger, ISDMPreferences preferences, ISDMConnectivitiyParameters params, int	threads) {

		// Save and verify	logger argument
		if (logger == null) {
			// The logger is checked first because the null-preferences branch below logs through
			// it.
			throw new IllegalArgumentException("Argument 'logger' must not be null.");
		}
		else {
			mLogger = logger;
		}

		// params may be null; it is only stored, returned and printed.
		mParameters	= params;
		mPreferences =	preferences;

		// Safety	check
		if (mPreferences ==	null) {
			mLogger.wtf(TAG, "Preferences can not be null!!! SDMRequestManager will not work.");
			throw new IllegalArgumentException("Preferences can not be null!!! SDMRequestManager will not work.");
		}

		// Register for preference changes
		mPreferences.registerPreferenceChangeListener("SDM_LOG_LEVEL", this);
		// These registrations let onPreferenceChanged update the handler class name later; the log
		// level key is registered but onPreferenceChanged does nothing with it.
		mPreferences.registerPreferenceChangeListener("SDM_CONNECTIVITY_HANDLER_CLASS_NAME", this);
		mPreferences.registerPreferenceChangeListener("SAPPASSPORT_ENABLED", this);

		// threads has to be between 1 & MAX_THREADS
		if (threads	> MAX_THREADS) {
			// For example, threads=10 becomes 4, and threads=0 or a negative value becomes 1
			// through the next check.
			mThreads = MAX_THREADS;
		}
		else {
			mThreads = threads;
		}

		if (mThreads < 1) {
			mThreads = 1;
		}


		// load	settings
		try	{
			// If reading fails, the exception is logged and construction still completes; a field
			// not yet assigned keeps its initializer value.
			mMainHandlerClassName =	preferences.getStringPreference("SDM_CONNECTIVITY_HANDLER_CLASS_NAME");
			mPassportEnabled = preferences.getBooleanPreference("SAPPASSPORT_ENABLED");
		}
		catch (SDMPreferencesException e) {
			mLogger.e(TAG, "SDMPreferences error!",	e);
		}

		// Log settings
		if (mLogger.getLogLevel() <= Log.DEBUG) {
			// The settings string is built only at debug level, so the toString calls cost nothing
			// otherwise.
			StringBuilder sb = new	StringBuilder()
			.append("Starting SDMRequestManager with")
			.append(" Logger:").append(logger.getClass().getName())
			.append(" Preferences:").append(preferences == null	? "null!" :	preferences.toString())
			.append(" ConnectivityParameters:")	.append(params == null ? "null!" : params.toString());
			mLogger.d(TAG, sb.toString());
		}
	}



	/**
	 * Resolves the handler constructor once, then creates and starts mThreads instances that share
	 * this manager, the logger and the preferences. A missing class, or an inaccessible or absent
	 * constructor, raises InvalidHandlerClassException before any thread starts. If creating one
	 * instance fails, that failure is only logged and the slot stays null, which terminate
	 * tolerates.
	 */
	private void startSocketHandler(boolean	cleanupOnError,	boolean	letThreadTimeOut) throws InvalidHandlerClassException {

		if (mLogger.getLogLevel() <= 1) {
			mPerfStart = System.currentTimeMillis();
		}


		mLogger.d(TAG, "Connection handler is '" +	mMainHandlerClassName +	"' threads=" +	mThreads);

		mMainHandler = new ISDMConnectionHandler[mThreads];

		@SuppressWarnings("rawtypes")
		Class paramTypes[] = new Class[]{ISDMRequestManager.class, ISDMLogger.class, ISDMPreferences.class};
		Object params[] = new Object[] {this, mLogger, mPreferences};

		Constructor ctor = null;

		try {
			ctor = Class.forName(mMainHandlerClassName).getConstructor(paramTypes);
		}
		catch (ClassNotFoundException e) {
			mLogger.e(getClass().getName(), "Can't find class: " + mMainHandlerClassName, e);
			throw new InvalidHandlerClassException("Handler class can not be found: " + mMainHandlerClassName, e);
		}
		catch (SecurityException e) {
			mLogger.e(getClass().getName(), "Can't find access class or constructor: " + mMainHandlerClassName, e);
			throw new InvalidHandlerClassException("Handler class or constructor can not be accessed", e);
		}
		catch (NoSuchMethodException e) {
			mLogger.e(getClass().getName(), "Can't find cunstuctor: " + mMainHandlerClassName, e);
			throw new InvalidHandlerClassException("No valid constructor can be found for Handler class:  "  + mMainHandlerClassName, e);
		}

		for (int i = 0; i <	mMainHandler.length; i++) {
			try {
				// Each handler receives this manager, which is how its thread reaches getRequest
				// and sendOnSuccess.
				mMainHandler[i]	= (ISDMConnectionHandler) ctor.newInstance(params);
				mMainHandler[i].setCleanupRequestsOnError(cleanupOnError);
				// Only SocketConnectionHandler takes the timeout switch; for other handler classes
				// letThreadTimeOut has no effect.
				if (mMainHandler[i] instanceof SocketConnectionHandler) {
					((SocketConnectionHandler)mMainHandler[i]).setLetThreadTimeOut(letThreadTimeOut);
				}
				((Thread) mMainHandler[i]).start();
			}
			catch (Exception e) {
				mLogger.e(getClass().getName(), "Error calling ctor of "	+ mMainHandlerClassName, e);
			}
		}

		if (mLogger.getLogLevel() <= 1) {
			mPerfValue = System.currentTimeMillis()	- mPerfStart;
			mLogger.p(TAG,	"SDMRequestManager.startSocketHandler() was done in " +	mPerfValue + "ms");
		}
	}

	/*
	 * Create and add SAP Passport and correlation ID	to	the	request	headers
	 */
	public void addPassport(ISDMRequest request) {
		// getNetPassport also overwrites the request's transaction ID with the newly generated
		// one.
		PassportAndCorrId cid =	getNetPassport(request);

		// create & add passport
		Map<String, String> m =	request.getHeaders();
		// A request without a header map gets a new one, which setHeaders below stores back on the
		// request.
		if (m == null) {
			m =	new HashMap<String,	String>();
		}
		m.put("SAP-PASSPORT",	cid.passport);
		// Format is session ID, current e2e step, then "-1"; for example, session "abc" at step 3
		// gives "abc-3-1".
		m.put("X-CorrelationID", TraceSession.getInstance().getSessionId().getText() + "-" + SDMLogger.e2eStep	+	"-1");

		request.setPassport(cid.passport);
		request.setHeaders(m);

		mLogger.d(TAG, "Added Correlation ID and SAP Passport: "	+ cid.corrId + ", " + cid.passport);

	}

	@Override
	public synchronized	Vector<ISDMRequest>	getAllRequests() {
		Vector<ISDMRequest> all = new Vector<ISDMRequest>();
		all.addAll(mHQueue);
		for (int i = 0; i < mQueue.size(); i++) {
			Object queued = mQueue.elementAt(i);
			if (queued instanceof ISDMRequest) {
				all.add((ISDMRequest) queued);
			}
			else if (queued instanceof ISDMBundleRequest) {
				ISDMRequest[] bundled = ((ISDMBundleRequest) queued).getRequests();
				if (bundled != null) {
					for (ISDMRequest r : bundled) {
						all.add(r);
					}
				}
			}
		}
		return all;
	}

	@Override
	public ISDMConnectivitiyParameters getConnectivityParameters() {
		return mParameters;
	}

	public ISDMLogger getLogger() {
		return mLogger;
	}


	/**
	 * Fills a fresh signer with a new transaction UUID as key ID, the trace session ID as IV and
	 * the session version, then signs to get the passport string. The returned pair carries the
	 * session ID text as the correlation ID.
	 */
	public synchronized PassportAndCorrId getNetPassport(ISDMRequest request) {

		if (mLogger.getLogLevel() <= 1) {
			mPerfStart = System.currentTimeMillis();
		}

		// Get a fresh signer
		Signer signer =	SignerFactory.create();

		// create a new transaction ID
		Uuid t = UuidFactory.newUuid();

		// fill the signer
		signer.setKeyId(t);					// transaction ID
		signer.setIv(TraceSession.getInstance().getSessionId());  // correlation ID
		signer.setVersion(TraceSession.getInstance().getSessionVersion()); // and version

		// build the passport string
		String p = signer.sign();

		// save	this	ID for tracing
		String corrId =	TraceSession.getInstance().getSessionId().getText();

		request.setTransId(t.getText());

		if (mLogger.getLogLevel() <= 1) {
			mPerfValue = System.currentTimeMillis()	- mPerfStart;
			mLogger.p(TAG, "getNetPassPort() was done in " + mPerfValue	+ "ms");
		}

		PassportAndCorrId result = new PassportAndCorrId(p, corrId);


		if (mLogger.getLogLevel() <= Log.DEBUG) {
			mLogger.d(TAG, "Returning passport '" + result.passport	+ "' with correlation ID '" + result.corrId + "'");
		}


		return result;

	}


	public ISDMPreferences getPreferences()	{
		return mPreferences;
	}

	@Override
	public int getQueueSize() {
		// Counts queue entries, so a bundle counts as one here, although getAllRequests expands
		// it.
		return mQueue.size() + mHQueue.size();
	}



	@Override
	public synchronized Object getRequest()	{

		mLogger.p(TAG, "Entering SDMREquestManager.getRequest()");

		Object request = null;

		try	{
			if (mHQueue.size() > 0)	{
				request	= mHQueue.firstElement();
				mHQueue.removeElementAt(0);
			}
			else {
				request	= mQueue.firstElement();
				mQueue.removeElementAt(0);
			}
		}
		catch (NoSuchElementException e) { /* No pending requests */	}

		mLogger.p(TAG,	"Exiting SDMREquestManager.getRequest()"	+ " with " + (request == null ?	"null." : "a request."));

    
		return request;
	}

	@Override
	public synchronized	boolean	hasRequests() {

		return (mHQueue.size() > 0 ||	mQueue.size()	> 0);

	}

	@Override
	public void makeRequest(final ISDMBundleRequest request) {
		if (request	== null) {
			return;
		}

		final ISDMRequest[]	requests = request.getRequests();

		if (requests ==	null) {
			return;
		}

		if (requests.length	== 0) {
			return;
		}

		// The bundle is cleared and its members re-added in the same order, each now carrying a
		// new e2e message and passport.
		if (TransactionLogWriter.getInstance().isSuspended()) {
			request.clearRequests();
			for	(int i = 0;	i <	requests.length; i++) {
				ISDMRequest request1 = requests[i];

				request1.setE2eRequest(new RequestMessage());
				addPassport(request1);
				request.addRequest(request1);
			}
		}

		try	{
			// The first call starts the pool and the success thread. Handlers created here clean
			// up requests on error and get letThreadTimeOut set to false.
			prepareSocketHandler(true, false);
		}
		catch (final InvalidHandlerClassException e) {
			// Failure is reported on a new thread, so the caller returns before any listener runs.
			// Each non-null member that has a listener gets onError with error code 5 and the
			// exception, and the bundle is not queued.
			new Thread(new Runnable() {
						   @Override
						   public void run() {
							   SDMRequestStateElement state	= new SDMRequestStateElement(5, e);
							   for (ISDMRequest req:requests) {
								   if (req !=	null) {
									   ISDMNetListener listener = req.getListener();
									   if (listener	!= null) {
										   listener.onError(req, null, state);
									   }
								   }
							   }
						   }
					   }).start();
			return;
		}

		// Bundles always go to the normal queue, whatever the priorities of their members.
		mQueue.add(request);
	}

	@Override
	public void makeRequest(final ISDMRequest request) {

		if (request ==	null) {
			return;
		}

		if (TransactionLogWriter.getInstance().isSuspended()) {
			request.setE2eRequest(new RequestMessage());
			addPassport(request);
		}


		try	{
			prepareSocketHandler(true, false);
		}
		catch (final InvalidHandlerClassException e) {
			new Thread(new Runnable() {
						   @Override
						   public void run() {
							   SDMRequestStateElement state	= new SDMRequestStateElement(5, e);
							   ISDMNetListener listener	= request.getListener();
							   if (listener	!= null) {
								   listener.onError(request, null, state);
							   }
						   }
					   }).start();
			return;
		}


		// High priority requests go to their own queue
		if (request.getPriority() == 3) {
			mHQueue.add(request);
		}
		else {
			mQueue.add(request);
		}

		if (mLogger.getLogLevel() <= Log.DEBUG)	{
			StringBuilder sb = new	StringBuilder().append("A ");
			if (request.getPriority() == 3)	{
				sb.append("high priority ");
			}
			sb.append("request has been added to the queue.");
			mLogger.d(TAG, sb.toString());
		}
	}

	@Override
	public void	onPreferenceChanged(String preferenceKey, Object preferenceValue) {
		if (preferenceKey == null || preferenceValue == null) {
			return;
		}
		mLogger.d(TAG, "Got preference change notification: '"	+ preferenceKey	+ "' to value '" + preferenceValue	+ "'");
		if ("SDM_CONNECTIVITY_HANDLER_CLASS_NAME".equals(preferenceKey)) {
			mLogger.d(TAG, "Changing main handler by preference from '" +	mMainHandlerClassName + "' to '" + preferenceValue + "'");
			mMainHandlerClassName =	(String) preferenceValue;
		}

		if ("SAPPASSPORT_ENABLED".equals(preferenceKey)) {
			mPassportEnabled = (Boolean) preferenceValue;
		}

	}

	public void	sendLog(String url)	{

		// The body is the logger's toString in UTF-8, sent with request method code 2. It goes
		// straight onto the normal queue without starting handlers, so it is sent only once a pool
		// exists.
		ISDMRequest request	= new SDMBaseRequest();
		request.setRequestMethod(2);
		request.setRequestUrl(url);
		try {
			request.setData(mLogger.toString().getBytes("UTF-8"));
		}
		catch (UnsupportedEncodingException uee) {
			//will never happen
		}

		// Queue the log request.
		mQueue.add(request);
	}


	@Override
	public void	sendOnSuccess(ISDMNetListener listener,	ISDMRequest	request, ISDMResponse response) {
		if (listener != null) {
			try {
				if (true ==	SDMConnectivityParameters.isXcsrfEnabled) {
					if (request.getRequestMethod() == 1 && response.containsHeader("x-csrf-token")) {
						SDMBaseRequest.xsrfToken = response.getHeaders("x-csrf-token")[0].getValue();
						if (mMainHandlerClassName.equalsIgnoreCase("com.sybase.mobile.lib.client.IMOConnectionHandler")) {
							HeaderIterator it1 =	new BasicHeaderIterator(response.getAllHeaders(), "set-cookie");
							if (SDMBaseRequest.setCookie.size()	!= 0) {
								while (!SDMBaseRequest.setCookie.isEmpty()) {
									SDMBaseRequest.setCookie.remove(0);
								}
							}
							while (it1.hasNext()) {
								SDMBaseRequest.setCookie.add(it1.nextHeader().getValue());
							}
						}
					}
				}
			}
			catch (Exception e) {
				// Any failure while capturing the token or cookies is only logged, and the success
				// notification still goes out.
				mLogger.d(TAG, "either xsrf or set-cookie not obtained from server");
			}


			SuccessObject	successObject =	new SuccessObject(listener, request, response);
			// successNotifier is created by prepareSocketHandler, so this relies on makeRequest
			// having run at least once.
			successNotifier.notify(successObject);
			if (mLogger.getLogLevel() <= Log.DEBUG)	{
				mLogger.d(TAG, "Sending success notification to " + listener.toString());
			}
		}

	}

	/**
	 * Each part is started only while its field is null, so once both exist, further calls do
	 * nothing.
	 */
	private void prepareSocketHandler(boolean cleanupOnError,	boolean	letThreadTimeOut) throws InvalidHandlerClassException {

		if (mMainHandler ==	null) {

			mLogger.d(TAG, "Starting connection handler instance(s).");

			startSocketHandler(cleanupOnError,	letThreadTimeOut);
		}

		if (successNotifier	== null) {
			if (mLogger.getLogLevel() <= 1) {
				mPerfStart = System.currentTimeMillis();
			}
			successNotifier	= new SuccessThread();
			successNotifier.start();
			if (mLogger.getLogLevel() <= 1) {
				mPerfValue = System.currentTimeMillis()	- mPerfStart;
				mLogger.p(TAG,	"SuccessThread started in " + mPerfValue + "ms");
			}
		}
	}



	/**
	 * Pair returned by getNetPassport: the signed passport and the session ID it was built from.
	 */
	public class PassportAndCorrId {
		public String passport = null;
		public String  corrId = null;

		public PassportAndCorrId(String p, String c) {
			passport = p;
			corrId = c;
		}
	}

	@Deprecated
	public static class SuccessThread extends Thread {

		private boolean run	= true;
		private final ConcurrentLinkedQueue<SuccessObject> queue =	new	ConcurrentLinkedQueue<SuccessObject>();

		private SuccessThread()	{
			this.setName("SDMSuccessThread");
		}

		/**
		 * Pending callbacks are discarded, and the loop stops after the callback in progress, if
		 * any, completes.
		 */
		public void	die() {
			queue.clear();
			run = false;
			synchronized (this)	{
				notify();
			}
		}

		/**
		 * Overloads Object.notify; the inner no-argument call is the monitor notify that wakes
		 * run.
		 */
		public void	notify(SuccessObject o)	{
			queue.add(o);
			synchronized (this)	{
				notify();
			}
		}

		@Override
		public void	run() {
			while (run) {
				SuccessObject o	= queue.poll();
				if (o	!= null) {
					o.execute();
				}
				else {
					try	{
						synchronized (this)	{
							if (queue.isEmpty()) {
								// InterruptedException is ignored, and the loop goes back to
								// checking run and polling.
								wait();
							}
						}
					}
					catch (InterruptedException	e) {
					}
				}
			}
		}
	}

	/**
	 * Inner class, so it reads the manager's logger and timing fields. At debug level the listener
	 * must be non-null because toString is called on it; a null request is logged as a push.
	 */
	public class SuccessObject {


		private final ISDMNetListener listener;
		private final ISDMRequest request;
		private final ISDMResponse response;

		SuccessObject(ISDMNetListener	listener,	ISDMRequest	request, ISDMResponse response)	{

			this.listener =	listener;
			this.request = request;
			this.response =	response;

			if (mLogger.getLogLevel() <= Log.DEBUG)	{
				StringBuilder sb = new StringBuilder()
				.append("A SuccessObject has born")
				.append(" Listener:").append(listener.toString())
				.append(" Request:").append(request	== null ? "null (push)"	: request.toString())
				.append(" Response:").append(response == null ? "null" :	response.toString());
				mLogger.d(TAG, sb.toString());
			}
		}

		/**
		 * Exceptions thrown by the listener are caught and logged, so one failing callback does
		 * not stop the success thread.
		 */
		public void	execute() {

			try	{

				if (mLogger.getLogLevel() <= Log.DEBUG)	{
					StringBuilder sb = new StringBuilder().append("Notifying ")
					.append(listener.toString())
					.append(" with response:")
					.append(response == null ? "null!"	: response.toString());
					mLogger.d(TAG, sb.toString());
				}

				if (mLogger.getLogLevel() <= 1) {
					mPerfStart = System.currentTimeMillis();
				}

				listener.onSuccess(request,	response);

				if (mLogger.getLogLevel() <= 1) {
					mPerfValue = System.currentTimeMillis()	- mPerfStart;
					mLogger.p(TAG, "Listener notification was done in " + mPerfValue +	"ms");
				}
			}
			catch (Exception e)	{
				mLogger.e(TAG, "Error during calling OnSuccess()!", e);
			}

		}

	}

	@Override
	public final void setMainHandlerClassName(String mainHandlerClassName) {
		if (mLogger.getLogLevel() <= Log.DEBUG)	{
			mLogger.d(TAG,	"mainHandlerClassName value old:"	+ mMainHandlerClassName + " new:" +	mainHandlerClassName);
		}
		mMainHandlerClassName =	mainHandlerClassName;
	}

	@Deprecated
	static final class InvalidHandlerClassException	extends	Exception {

		private static final long serialVersionUID = 17593987L;

		public InvalidHandlerClassException()	{
			super();
		}
		public InvalidHandlerClassException(String message)	{
			super(message);
		}
		public InvalidHandlerClassException(String message,	Throwable cause) {
			super(message, cause);
		}
		public InvalidHandlerClassException(Throwable cause) {
			super(cause);
		}
	}

	@Deprecated
	public static final	class AuthenticationChallengeListener implements SDMHttpChannelListeners.IAuthenticationChallengeListner {
		private SDMHttpChannelListeners.IAuthenticationChallengeListner httpauthentication_Listener = null;

		private void setAuthenticationChallenge(SDMHttpChannelListeners.IAuthenticationChallengeListner httpauthentication_Listener) {
			this.httpauthentication_Listener = httpauthentication_Listener;
		}

		@Override
		public SDMHttpChannelListeners.ICredential OnAuthenticationFailed(SDMHttpChannelListeners.Authenticationschema authenticationschema, HttpResponse response) {
			return  httpauthentication_Listener.OnAuthenticationFailed(authenticationschema, response);
		}
	}

	public static void setAuthenticationChallengeListener(SDMHttpChannelListeners.IAuthenticationChallengeListner authenticationChallengeListnerinstance) {

		try {
			// A new wrapper replaces the static one on each call, which affects every manager
			// instance.
			SDMRequestManager.authenticationListener = new AuthenticationChallengeListener();
			authenticationListener.setAuthenticationChallenge(authenticationChallengeListnerinstance);

		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Deprecated
	public static final	class SSLChallengeListener implements HttpsTrustManager.TrustManagerListener {
		private SDMHttpChannelListeners.ISSLChallengeListener sslchallenge_Listener = null;

		private void setsslChallenge(SDMHttpChannelListeners.ISSLChallengeListener sslchallenge_Listener) {
			this.sslchallenge_Listener = sslchallenge_Listener;
		}

		@Override
		public boolean checkServerTrusted(X509Certificate[] chain)	{
			return sslchallenge_Listener.isServerTrusted(chain);
		}
	}

	SSLChallengeListener sslListener;
	public void	setSSLChallengeListener(SDMHttpChannelListeners.ISSLChallengeListener sslChallengeListenerInstance) {
		try	{
			this.sslListener = new SSLChallengeListener();
			sslListener.setsslChallenge(sslChallengeListenerInstance);
			// Registers the adapter statically with HttpsTrustManager, so the last registration
			// from any instance is the one in place.
			HttpsTrustManager.setTrustManagerListener(sslListener);
		}
		catch (Exception e)	{
			e.printStackTrace();
		}
	}

	MutualSSLChallengeListener msslListener;

	@Deprecated
	public static final	class MutualSSLChallengeListener implements HttpsTrustManager.ClientCertListener {
		private SDMHttpChannelListeners.IMutualSSLChallengeListener msslchallenge_Listener = null;

		private void setmSSLChallenge(SDMHttpChannelListeners.IMutualSSLChallengeListener msslchallenge_Listener) {
			this.msslchallenge_Listener = msslchallenge_Listener;
		}

		@Override
		public HttpsTrustManager.HttpsClientCertInfo getClientCertificate(String keyType) {
			// keyType is not passed on; the application supplies one certificate whatever key type
			// is asked for.
			return msslchallenge_Listener.getClientCertificate();
		}
	}
	/*
      * 	Public method to allow user application register for the client certificate.
     *
     */
	public void	setMutualSSLChallengeListener(SDMHttpChannelListeners.IMutualSSLChallengeListener msslChallengeListenerInstance) {
		try	{
			// A null argument is turned into an exception so it takes the logged error path, and
			// no listener is registered.
			if(null!=msslChallengeListenerInstance)	{
				msslListener = new MutualSSLChallengeListener();
				msslListener.setmSSLChallenge(msslChallengeListenerInstance);
				HttpsTrustManager.setClientCertificateListener(msslListener);
				mLogger.i("SDMConnectivity",	"Setting application Client Certificate Listener");
			}
			else {
				throw new Exception();
			}
		}
		catch (Exception e)	{
			mLogger.e("SDMConnectivity", "Error eetting application Client Certificate Listener");
			e.printStackTrace();
		}
	}

	@Override
	public synchronized void terminate() {
		mQueue.removeAllElements();
		mHQueue.removeAllElements();
		mLogger.d(TAG,	"RequestManager terminated!");

		if (successNotifier	!= null){
		}

		if (mMainHandler !=	null){
			for	(int i = 0; i <	mMainHandler.length; i++) {
				if (mMainHandler[i]	!= null)
				mMainHandler[i].terminate();
			}
			mMainHandler = null;
		}
	}
}
