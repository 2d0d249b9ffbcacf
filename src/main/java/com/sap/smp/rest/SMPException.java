package com.sap.smp.rest;

/**
* The SMPException used to return SMP exceptions related to SMP requests
**/

public class SMPException extends Exception {
	
	/**
	 * Error codes in the 70000 to 73999 range come from client-side checks and parsing; codes
	 * 80001 to 80004 cover HTTP, parse, network and authentication failures.
	 */
	public static final int ANY_INPUT_FIELD_NULL =70000; 
	public static final int APPLICATION_ID_NULL = 71001;
	public static final int APPLICATION_USER_ALREADY_REGISTERED = 70001;
	public static final int APPLICATION_USER_NOT_REGISTERED = 70002;
	public static final int AUTHENTICATION_ERROR = 80004;
	public static final int BTX_UPLOAD_ERROR = 70012;
	public static final int CAPTCHA_LISTENER_NULL = 70009;
	public static final int CLASS_INITIALIZATION_FAILED = 70010;
	public static final int E2E_NOT_STARTED = 70011;
	public static final int EMPTY_RESPONSE_FROM_SERVER = 70006;
	public static final int HTTP_ERROR = 80001;
	public static final int INVALID_MODULE_ID = 73004;
	public static final int JSON_PARSING_FAILED = 71002;
	public static final int NETWORK_ERROR = 80003;
	public static final int PARSE_ERROR = 80002;
	public static final int REGISTRATION_FAILED_UNKNOWN_ERROR = 70003;
	public static final int REGISTRATION_LISTENER_NULL = 70004;
	public static final int SINGLETON_INITIALIZATION_FAILED = 70007;
	public static final int SUP_INTERNAL_PARSING_ERROR = 70005;
	public static final int UPDATE_SETTINGS_CONTAINS_READONLY_FIELDS = 70008;
	
	private int errorCode = 0;
	
	/**
	 * This constructor set the error code with cause of error            
	 * @param errorCode it content the errorcode which causes error 
	 */
	public SMPException(int errorCode){
		super();
		this.errorCode = errorCode;
	}
	
	/**
	 * This constructor set the error code and exception message.
	 * @param errorCode it content the errorcode which causes error 
	 * @param mMessage it contain the exception string message
	 */
	public SMPException(int errorCode, String mMessage) {
		super(mMessage);
		this.errorCode = errorCode;
	}
	
	/**
	 * This constructor set the exception message 
	 * @param message it holds the exception message 
	 */
	public SMPException(String message) {
		// Constructors that take no code leave errorCode at 0, so 0 means no code was given.
		super(message);
	}
	
	/**
	 * This constructor set the exception message with casue of exception 
	 * @param message it holds the exception message
	 * @param cause it holds the cause of the error 
	 */
	public SMPException(String message, Throwable cause){
		super(message, cause);
	}
	
	/**
	 * This method returns the error code occurred  while making http/https request  
	 * @return error code occured while making http/https request 
	 */
	public int getErrorCode(){
		return errorCode;
	};
	
	@Override
	public String toString() {
		StringBuilder strBuild = new StringBuilder("Error: ");
		strBuild.append(errorCode);
		// The message part is left out only when the message is exactly empty; a null message is
		// still appended as "null". For code 70012 and message "x" the result is "Error: 70012
		// Message: x".
		if(!"".equals(getMessage())) {
			strBuild.append(" Message: ");
			strBuild.append(getMessage());
		}
		return strBuild.toString();
	}

}
