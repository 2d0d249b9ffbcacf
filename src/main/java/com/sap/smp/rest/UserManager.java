/*
 * Registers and deletes this device's connection with a server. It uses the ClientConnection's
 * default request manager when one is present, and the SDM request manager otherwise. Each public
 * operation builds a request, and performRequest hands it to the manager and blocks on lockObject
 * until an onSuccess or onError callback notifies it. The callbacks pass results back through
 * shared fields: onSuccess parses the response body into settingsMap and clears smpException,
 * while onError records an SMPException or resends a request that got a captcha challenge. After
 * waking, the caller rethrows any recorded error, and registration copies the returned connection
 * id onto the client connection and route headers.
 */
package com.sap.smp.rest;

import android.util.Log;

import com.sap.mobile.lib.configuration.PreferencesException;
import com.sap.mobile.lib.request.BaseRequest;
import com.sap.mobile.lib.request.INetListener;
import com.sap.mobile.lib.request.IRequest;
import com.sap.mobile.lib.request.IRequestStateElement;
import com.sap.mobile.lib.request.IResponse;
import com.sap.mobile.lib.request.RouteManager;
import com.sap.mobile.lib.request.SUPRoute;
import com.sap.mobile.lib.sdmconfiguration.SDMPreferencesException;
import com.sap.mobile.lib.sdmconnectivity.ISDMNetListener;
import com.sap.mobile.lib.sdmconnectivity.ISDMRequest;
import com.sap.mobile.lib.sdmconnectivity.ISDMRequestStateElement;
import com.sap.mobile.lib.sdmconnectivity.ISDMResponse;
import com.sap.mobile.lib.sdmconnectivity.SDMBaseRequest;
import com.sap.smp.rest.SMPClientListeners.ISMPCaptchaChallengeListener;
import com.sap.smp.rest.SMPClientListeners.ISMPUserRegistrationListener;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

public final class UserManager implements INetListener, ISDMNetListener {

	/**
	 * Used only by the non-blocking branch of registerUser, which hands it to a background
	 * registration thread; if it is null, that branch throws error 70004.
	 */
	private ISMPUserRegistrationListener registrationChallengeListener = null;

	/**
	 * Consulted by both onError methods when a 401 response carries a CAPTCHA challenge; if it is
	 * null, the error is recorded as 70009 instead of retrying.
	 */
	private ISMPCaptchaChallengeListener captchaChallengeListener = null;

	private final ClientConnection clientConnection;

	/**
	 * Challenge code set through setChallengeCode; registerUser sends it as the
	 * X-SMP-CHALLENGE_CODE header only when it is non-null and non-empty.
	 */
	private String otp;

	/**
	 * Monitor that performRequest waits on and the callbacks notify; it hands control back from
	 * the network callback thread to the blocked caller.
	 */
	private final Object lockObject = new Object();
	/**
	 * Set true only when a registration response yields a non-empty connection id, and reset to
	 * false by every deleteUser call, whether or not the delete failed.
	 */
	private boolean isRegistered = false;

	/**
	 * Scratch holder used when moving the recorded error out of smpException, so that smpException
	 * can be cleared before the copy is thrown.
	 */
	private SMPException tempException = null;
	/**
	 * Error left by the most recent callback: onSuccess sets it to null, onError sets it or leaves
	 * it unchanged. The blocked caller reads it after waking.
	 */
	private SMPException smpException = null;

	/**
	 * Filled by SMPParser.parseXmlFile from each non-empty success body. This class never clears
	 * it, so keys from earlier responses stay until they are overwritten.
	 */
	private final HashMap<String, String> settingsMap = new HashMap<String, String>();

	private String applicationConnectionID = "";

	public UserManager(ClientConnection clientConnection) {
		this.clientConnection = clientConnection;
	}

	/**
	 * Chooses the route of the same request stack that the rest of the class uses, based on
	 * whether a default request manager exists. It strips the connection id, authorization and
	 * cookie state from that route so that later requests no longer identify the deleted
	 * connection.
	 */
	private void cleanLocalRegistration() {
		if (clientConnection.getDefaultRequestManager() != null) {
			final SUPRoute route = RouteManager.getRoute(clientConnection
					.getServerHost());

			route.removeHeader("Authorization");
			route.removeHeader("X-SUP-APPCID");
			route.removeHeader("Cookie");
			route.cookieJar.clear();
		} else {
			final com.sap.mobile.lib.sdmconnectivity.SUPRoute route = com.sap.mobile.lib.sdmconnectivity.RouteManager
					.getRoute(clientConnection.getServerHost());

			route.removeHeader("Authorization");
			route.removeHeader("X-SUP-APPCID");
			route.removeHeader("Cookie");
			route.cookieJar.clear();
		}

		// Clears both the local copy and the client connection's copy, so
		// getApplicationConnectionId returns null afterwards.
		this.applicationConnectionID = null;
		clientConnection.setAppConnID(null);
	}

	private void performRequest(final IRequest request) {
		request.setListener(this);
		try {
			// Method code 1 is the only one left as a non-core-service request; every other method
			// code is flagged as a core service request.
			if (request.getRequestMethod() != 1) {
				request.setCoreServiceRequest(true);
			}

			// The handler class preference is set again before every request. If the preference
			// cannot be written, the exception is only printed and the request is still sent.
			final String preferenceClass = "com.sap.mobile.lib.request.SocketConnectionHandler";
			clientConnection.getDefaultRequestManager().getPreferences()
					.setStringPreference("CONNECTIVITY_HANDLER_CLASS_NAME",
							preferenceClass);
		} catch (final PreferencesException e1) {
			e1.printStackTrace();
		}

		// makeRequest runs while holding lockObject, and the callbacks must take the same lock
		// before notify. A callback on another thread therefore cannot notify before wait has
		// released the lock.
		synchronized (lockObject) {
			try {
				clientConnection.getDefaultRequestManager().makeRequest(request);
				// Blocks until onSuccess, or an onError that did not retry, calls notify. An
				// interrupt ends the wait silently, and the caller then reads whatever
				// smpException holds.
				lockObject.wait();
			} catch (final InterruptedException e) {
			}
		}
	}

	/**
	 * SDM counterpart of the method above, with the same locking order. It has no core-service
	 * flag step.
	 */
	private void performRequest(final ISDMRequest request) {
		request.setListener(this);
		try {
			final String preferenceClass = "com.sap.mobile.lib.sdmconnectivity.SocketConnectionHandler";
			clientConnection.getRequestManager().getPreferences()
					.setStringPreference("SDM_CONNECTIVITY_HANDLER_CLASS_NAME",
							preferenceClass);
		} catch (final SDMPreferencesException e1) {
			e1.printStackTrace();
		}

		synchronized (lockObject) {
			try {
				clientConnection.getRequestManager().makeRequest(request);
				lockObject.wait();
			} catch (final InterruptedException e) {
			}
		}
	}

	/**
	 * Synchronized on this, like the blocking branch of registerUser, so only one request at a
	 * time waits on lockObject through these methods.
	 */
	public synchronized void deleteUser() throws SMPException {
		if (clientConnection.getDefaultRequestManager() != null) {
			clientConnection.getDefaultLogger().v("SMP_REST",
					"Inside deleteUser()");
			// With server host H, application A and connection C, the URL becomes
			// H/odata/applications/v1/A/Connections('C').
			final String url = clientConnection.getServerHost()
					+ "/odata/applications/v1/" + clientConnection.getApplicationID()
					+ "/Connections('" + clientConnection.getAppConnID() + "')";
			final BaseRequest request = new BaseRequest();
			request.setRequestUrl(url);
			request.setRequestMethod(4);
			final Map<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/atom+xml");
			request.setHeaders(headers);

			this.performRequest(request);
		} else {
			clientConnection.getLogger().v("SMP_REST", "Inside deleteUser()");
			final String url = clientConnection.getServerHost()
					+ "/odata/applications/v1/" + clientConnection.getApplicationID()
					+ "/Connections('" + clientConnection.getAppConnID() + "')";
			final com.sap.mobile.lib.sdmconnectivity.SDMBaseRequest request = new com.sap.mobile.lib.sdmconnectivity.SDMBaseRequest();
			request.setRequestUrl(url);
			request.setRequestMethod(4);
			final Map<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/atom+xml");
			request.setHeaders(headers);

			this.performRequest(request);
		}

		// Local registration state is removed before the error check. A failed delete therefore
		// still leaves the client unregistered locally.
		cleanLocalRegistration();

		isRegistered = false;
		// The recorded error is cleared before throwing, so the next operation does not see a
		// stale failure; the thrown exception copies its code and message.
		if (this.getSmpException() != null) {
			tempException = this.getSmpException();
			this.setSmpException(null);
			throw new SMPException(tempException.getErrorCode(),
					tempException.getMessage());
		}
	}

	/**
	 * Reads from clientConnection rather than the local field, so it reflects the value set by
	 * registerUser or cleared by deleteUser.
	 */
	public String getApplicationConnectionId() {
		return clientConnection.getAppConnID();
	}

	protected SMPException getSmpException() {
		return smpException;
	}

	@Deprecated
	public boolean isUserRegistered() {
		return isRegistered;
	}

	@Override
	public void onError(final IRequest request, final IResponse response,
			final IRequestStateElement requeststateelement) {

		// Set only when the captcha retry is sent. It stops the finally block from waking the
		// caller, which instead keeps waiting for the retried request's callback.
		boolean retried = false;
		try {
			if (response != null) {

				String responseString = "";
				if (response.getEntity() != null) {
					// The body is read before the status is checked, so it can be passed to the
					// captcha listener or appended to the error message.
					responseString = EntityUtils.toString(response.getEntity());
				}

				// Only a 401 that carries a WWW-Authenticate header is treated as a challenge; any
				// other error status falls to the generic branch below.
				if (response.getStatusLine().getStatusCode() == 401
						&& response.getFirstHeader("WWW-Authenticate") != null) {
					// If the challengeString is a Captcha challenge
					final Header authenticationHeader = response
							.getFirstHeader("WWW-Authenticate");
					if (authenticationHeader.getValue().equalsIgnoreCase(
							"CAPTCHA")) {
						// If the challengeListener is implemented
						if (captchaChallengeListener != null) {
							final String captchaText = captchaChallengeListener
									.validateCaptcha(responseString);
							// If we get a text which satisfies the listener
							if (captchaText != null) {
								final Map<String, String> headers = request
										.getHeaders();
								// The request's own header map gets the captcha header added, and
								// the same request object is resent.
								headers.put("X-SUP-CAPTCHA-TEXT",
										captchaText);
								request.setHeaders(headers);
								// The retry is sent without blocking this callback thread. The
								// original caller keeps waiting and is woken by the retried
								// request's own callback.
								clientConnection.getDefaultRequestManager().makeRequest(request);
								retried = true;
							}
						}
						// If no listener is set
						else {
							this.setSmpException(new SMPException(
									70009,
									"Captcha listener is null"));
						}
					}
					// Unknown challenge: recorded as an error
					else {
						this.setSmpException(new SMPException(response
								.getStatusLine().getStatusCode(), response
								.getStatusLine().getReasonPhrase()
								+ ": "
								+ responseString));
					}
				} else {
					this.setSmpException(new SMPException(response
							.getStatusLine().getStatusCode(), response
							.getStatusLine().getReasonPhrase()
							+ ": "
							+ responseString));
				}
			}
			// Network error
			else if (requeststateelement != null) {
				// Without a response, the request state's error code is shifted into the 80000
				// range, so a state error code of 5 is reported as 80005.
				this.setSmpException(new SMPException(
						requeststateelement.getErrorCode()
								+ 80000,
						requeststateelement.getException().getMessage()));
			}
		} catch (final Exception e) {
			e.printStackTrace();
			// Any failure while reading or handling the response, including a null listener result
			// or header, is recorded so that the waiting caller still gets an error.
			this.setSmpException(new SMPException(e.getMessage()));

		} finally {
			if (!retried) {
				// Wakes the caller blocked in performRequest. This runs even when an exception was
				// caught, so the caller is not left waiting on a failed callback.
				synchronized (lockObject) {
					lockObject.notify();
				}
			}
		}
	}

	/**
	 * SDM counterpart of onError with the same challenge, retry and notify rules. Its retry goes
	 * through getRequestManager instead of the default request manager.
	 */
	@Override
	public void onError(final ISDMRequest request,
			final ISDMResponse response,
			final ISDMRequestStateElement requeststateelement) {
		boolean retried = false;
		try {
			if (response != null) {
				String responseString = "";
				if (response.getEntity() != null) {
					responseString = EntityUtils.toString(response.getEntity());
				}

				if (response.getStatusLine().getStatusCode() == 401
						&& response.getFirstHeader("WWW-Authenticate") != null) {
					// If the challengeString is a Captcha challenge
					final Header authenticationHeader = response
							.getFirstHeader("WWW-Authenticate");
					if (authenticationHeader.getValue().equalsIgnoreCase(
							"CAPTCHA")) {
						// If the challengeListener is implemented
						if (captchaChallengeListener != null) {
							final String captchaText = captchaChallengeListener
									.validateCaptcha(responseString);
							// If we get a text which satisfies the listener
							if (captchaText != null) {
								final Map<String, String> headers = request
										.getHeaders();
								headers.put("X-SUP-CAPTCHA-TEXT",
										captchaText);
								request.setHeaders(headers);
								clientConnection.getRequestManager().makeRequest(request);
								retried = true;
							}
						}
						// If no listener is set
						else {
							this.setSmpException(new SMPException(
									70009,
									"Captcha listener is null"));
						}
					}
					// Unknown challenge: recorded as an error
					else {
						this.setSmpException(new SMPException(response
								.getStatusLine().getStatusCode(), response
								.getStatusLine().getReasonPhrase()
								+ ": "
								+ responseString));
					}
				} else {
					this.setSmpException(new SMPException(response
							.getStatusLine().getStatusCode(), response
							.getStatusLine().getReasonPhrase()
							+ ": "
							+ responseString));
				}

			}
			// Network error
			else if (requeststateelement != null) {
				this.setSmpException(new SMPException(
						requeststateelement.getErrorCode()
								+ 80000,
						requeststateelement.getException().getMessage()));
			}
		} catch (final Exception e) {
			e.printStackTrace();
			this.setSmpException(new SMPException(e.getMessage()));

		} finally {
			if (!retried) {
				synchronized (lockObject) {
					lockObject.notify();
				}
			}
		}

	}

	/**
	 * This function is for handling all the positive responses. This function
	 * handles for :
	 *
	 * 1. Unregister : 2. Registration.
	 */
	@Override
	public void onSuccess(final IRequest request, final IResponse response) {
		// Used for successfully parsing user registration and session ids.
		if (response != null) {
			// If reading the body fails, the exception is only printed and the body stays empty,
			// so nothing is parsed but the call still counts as a success.
			String responseString = "";
			if (response.getEntity() != null) {
				try {
					responseString = EntityUtils.toString(response.getEntity());
				} catch (final ParseException e) {
					e.printStackTrace();
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}

			final SMPParser parser = new SMPParser();
			if (responseString != null && !responseString.equals("")) {
				// Parsed results accumulate in settingsMap, where registerUser later reads the
				// d:ApplicationConnectionId key.
				parser.parseXmlFile(responseString, settingsMap);
			}
		}
		// A success always clears any earlier error, including one recorded before a captcha retry
		// succeeded.
		this.setSmpException(null);
		synchronized (lockObject) {
			lockObject.notify();
		}
	}

	/**
	 * SDM counterpart of onSuccess: it parses the body into the same settingsMap, clears the error
	 * and wakes the caller.
	 */
	@Override
	public void onSuccess(final ISDMRequest request, final ISDMResponse response) {

		// Used for successfully parsing user registration and session ids.
		if (response != null) {
			String responseString = "";
			if (response.getEntity() != null) {
				try {
					responseString = EntityUtils.toString(response.getEntity());
				} catch (final ParseException e) {
					e.printStackTrace();
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}

			final SMPParser parser = new SMPParser();
			if (responseString != null && !responseString.equals("")) {
				parser.parseXmlFile(responseString, settingsMap);
			}
		}
		this.setSmpException(null);
		synchronized (lockObject) {
			lockObject.notify();
		}

	}

	/**
	 * When async is true, the request is sent and awaited on the calling thread and the result is
	 * returned. When async is false, a background thread is started that calls this method with
	 * true, and the method returns true at once, whatever the later outcome.
	 */
	public boolean registerUser(final String captchaText, final boolean async)
			throws SMPException {
		boolean userRegistered = true;
		try {
			if (async) {
				// Synchronized on this, the same monitor as deleteUser, which serializes the
				// blocking requests that share lockObject and smpException.
				synchronized (this) {
				final String offlinePath = clientConnection.getServerHost()
						+ "/odata/applications/v1/"
						+ clientConnection.getApplicationID() + "/Connections";

				if (clientConnection.getDefaultRequestManager() != null) {
					final BaseRequest request = new BaseRequest();
					// Atom entry asking the server to create a connection with the device type set
					// to Android; the body is encoded as UTF-8 bytes.
					request.setData(
							"<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<entry xmlns=\"http://www.w3.org/2005/Atom\"\nxmlns:d=\"http://schemas.microsoft.com/ado/2007/08/dataservices\"\nxmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\">\n<title type=\"text\"/>\n<updated></updated>\n<author><name/></author>\n<category term=\"applications.Connection\" scheme=\"http://schemas.microsoft.com/ado/2007/08/dataservices/scheme\"/>\n<content type=\"application/xml\">\n<m:properties><d:DeviceType>Android</d:DeviceType>\n</m:properties>\n</content>\n</entry>"
									.getBytes(Charset.forName("UTF-8")));
					request.setRequestUrl(offlinePath);
					request.setRequestMethod(2);
					Map<String, String> headers = new HashMap<String, String>();

					headers.put("Content-Type",
							"application/atom+xml;charset=utf-8");

					// The captcha header is added only for a non-empty text, so
					// registerUser(async) with a null text sends no captcha.
					if (captchaText != null && captchaText.length() > 0) {
						headers.put("X-SUP-CAPTCHA-TEXT",
								captchaText);
					}

					if (otp != null && otp.length() > 0) {
						headers.put("X-SMP-CHALLENGE_CODE", otp);
					}

					headers.put("Accept", "application/xml,application/atom+xml");
					request.setHeaders(headers);

					this.performRequest(request);
					if (this.getSmpException() != null) {
						tempException = this.getSmpException();
						this.setSmpException(null);
						throw new SMPException(tempException.getErrorCode(),
								tempException.getMessage());
					}

					// A missing key gives null and an empty value gives "". In both cases the
					// connection id is not applied, and isRegistered keeps its previous value.
					applicationConnectionID = settingsMap
							.get("d:ApplicationConnectionId");
					if (!"".equals(applicationConnectionID)
							&& applicationConnectionID != null) {
						clientConnection
								.setAppConnID(applicationConnectionID);
						// Setting X-SUP-APPCID on the route makes later requests to this host
						// carry the new connection id; cleanLocalRegistration removes it again.
						RouteManager.getRoute(clientConnection.getServerHost())
								.setheaders("X-SUP-APPCID", applicationConnectionID);
						this.isRegistered = true;
					}
				} else {
					// SDM counterpart of the branch above: same body, headers and result handling,
					// but through the SDM request and route classes.
					final com.sap.mobile.lib.sdmconnectivity.SDMBaseRequest request = new com.sap.mobile.lib.sdmconnectivity.SDMBaseRequest();
					request.setData(
							"<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<entry xmlns=\"http://www.w3.org/2005/Atom\"\nxmlns:d=\"http://schemas.microsoft.com/ado/2007/08/dataservices\"\nxmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\">\n<title type=\"text\"/>\n<updated></updated>\n<author><name/></author>\n<category term=\"applications.Connection\" scheme=\"http://schemas.microsoft.com/ado/2007/08/dataservices/scheme\"/>\n<content type=\"application/xml\">\n<m:properties><d:DeviceType>Android</d:DeviceType>\n</m:properties>\n</content>\n</entry>"
									.getBytes(Charset.forName("UTF-8")));
					request.setRequestUrl(offlinePath);
					request.setRequestMethod(2);
					Map<String, String> headers = new HashMap<String, String>();

					headers.put("Content-Type",
							"application/atom+xml;charset=utf-8");

					if (captchaText != null && captchaText.length() > 0) {
						headers.put("X-SUP-CAPTCHA-TEXT",
								captchaText);
					}

					if (otp != null && otp.length() > 0) {
						headers.put("X-SMP-CHALLENGE_CODE", otp);
					}

					headers.put("Accept", "application/xml,application/atom+xml");
					request.setHeaders(headers);

					this.performRequest(request);
					if (this.getSmpException() != null) {
						tempException = this.getSmpException();
						this.setSmpException(null);
						throw new SMPException(tempException.getErrorCode(),
								tempException.getMessage());
					}

					applicationConnectionID = settingsMap
							.get("d:ApplicationConnectionId");
					if (!"".equals(applicationConnectionID)
							&& applicationConnectionID != null) {
						clientConnection
								.setAppConnID(applicationConnectionID);
						com.sap.mobile.lib.sdmconnectivity.RouteManager.getRoute(clientConnection.getServerHost())
								.setheaders("X-SUP-APPCID", applicationConnectionID);
						this.isRegistered = true;
					}
				}
				// Returns the isRegistered flag, so it can be true from an earlier registration
				// even if this response held no connection id.
				userRegistered = this.isUserRegistered();
				return userRegistered;
				}
			} else {
				// The background thread reports its outcome only through this listener, so a
				// missing listener is rejected before any thread starts.
				if (registrationChallengeListener != null) {
					new asyncUserRegistration(registrationChallengeListener,
							captchaText).start();
				} else {
					Log.e(null, "Registration Listener is null");
					throw new SMPException(
							70004,
							"Registration Listener is null");
				}
				return true;
			}
		} catch (final SMPException e) {
			e.printStackTrace();
			// Rethrows a new SMPException with the same code and message after printing the caught
			// one.
			throw new SMPException(e.getErrorCode(), e.getMessage());
		}
	}

	/**
	 * Registers without captcha text; the meaning of async is the same as in the two-argument
	 * form.
	 */
	public boolean registerUser(final boolean async) throws SMPException {
		return registerUser(null, async);
	}

	public void setCaptchaChallengeListener(
			final ISMPCaptchaChallengeListener captchaChallengeListener) {
		this.captchaChallengeListener = captchaChallengeListener;
	}

	public void setChallengeCode(final String code) {
		otp = code;
	}

	protected void setSmpException(final SMPException smpexception) {
		this.smpException = smpexception;
	}

	public void setUserRegistrationListener(
			final ISMPUserRegistrationListener registrationChallengeListener) {
		this.registrationChallengeListener = registrationChallengeListener;
	}

	/*
	 * Handles Registration of Users
	 */
	final class asyncUserRegistration extends Thread {
		/**
		 * Receives the outcome of the registration run on this thread.
		 */
		private ISMPUserRegistrationListener iodpUserRegistrationListener = null;
		private final String captchaText;

		private asyncUserRegistration(
				final ISMPUserRegistrationListener iodpUserRegistrationListener,
				final String captchaText) {
			this.captchaText = captchaText;
			this.iodpUserRegistrationListener = iodpUserRegistrationListener;
		}

		@Override
		public void run() {
			try {
				// Runs the blocking registration path on this background thread, so the caller of
				// the non-blocking path is not blocked.
				registerUser(captchaText, true);
				if (iodpUserRegistrationListener != null) {
					if (isUserRegistered()) {
						// Success is reported with error code 0 and an empty message. A run that
						// ends unregistered without throwing is reported as failure code 70003.
						iodpUserRegistrationListener.onAsyncRegistrationResult(
								ISMPUserRegistrationListener.State.SUCCESS,
								clientConnection, 0, "");
					} else {
						iodpUserRegistrationListener.onAsyncRegistrationResult(
								ISMPUserRegistrationListener.State.FAILURE,
								clientConnection,
								70003,
								"Error in registering");
					}
				} else {
					Log.e(null, "iodpUserRegistrationListener is null");
				}
			} catch (final SMPException e) {
				if (iodpUserRegistrationListener != null) {
					// A thrown SMPException is passed to the listener with its own code and
					// message. If the listener is null, the exception is dropped without being
					// logged.
					iodpUserRegistrationListener
							.onAsyncRegistrationResult(
									ISMPUserRegistrationListener.State.FAILURE,
									clientConnection, e.getErrorCode(),
									e.getMessage());
				}
			}
		}

	}

}
