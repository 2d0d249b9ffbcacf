package com.sap.smp.rest;

/**
 * Interfaces for client side callbacks
 */
public interface SMPClientListeners {
	/**
	 * Interface with callback used to notify about the status of user registration such as user registration failure or successful registration.
	 */
	public static interface ISMPUserRegistrationListener  {
		
		/**
		 * Defined state to {@link ISMPUserRegistrationListener#onAsyncRegistrationResult} method in 
		 * {@link ISMPUserRegistrationListener#onAsyncRegistrationResult} method to show the registration state.
		 *
		 */
		public enum State {
			/**
			 * The only two states passed to onAsyncRegistrationResult.
			 */
			SUCCESS, FAILURE
		};
		/**
		 * The onAsyncRegistrationResult is an abstract method implemented in user application and it is called for 
		 * specifying user registration state as success or whether registraion is failed due to invalid registration data.
		 *
		 * @param state   			- Represent one of the states defined in {@link State}.
		 * @param connection - Represent client connection object.
		 * @param errorCode 			- Represent integer value that uniquily identify the error.
		 * @param response 			- Represent response (failure or exception) in string format.
		 */
		void onAsyncRegistrationResult(State state, ClientConnection connection, int errorCode, String response);
	        }
	
	
	/**
	 * Interface used to notify about captcha challenge.
	 */
	public static interface ISMPCaptchaChallengeListener {
		/**
		 * The validateCaptcha is an abstract method implemented in user application and it is called to validate captcha generated on server.
		 * After captcha is generated is is passed to user callback and user application calls setCaptcha method.
		 * 
		 * @param captchaResponse 		- Represent captcha challenge response in string format.
		 * @return 		- Represent captcha validate response in string format.
		 */
		public String validateCaptcha(String captchaResponse);
	}
	
}
