package com.sap.mobile.lib.configuration;

/**
 * Checked exception for preference access. The error code stays 0 unless one of the code-taking
 * constructors set it.
 */
public class PreferencesException extends Exception {
	private static final long serialVersionUID = 4819702624057276200L;
	private int errorCode = 0;

	public PreferencesException() {
	}

	/**
	 * Private, so the code is fixed once the exception is built.
	 */
	private void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	// ** Create a new exception based on the specified error message and error
	// code */
	public PreferencesException(int errorCode, String message) {
		super(message);
		setErrorCode(errorCode);
	}

	// ** Create a new exception based on the specified error message, error
	// code, and causing exception. */
	public PreferencesException(int errorCode, String message, Throwable cause) {
		super(message, cause);
		setErrorCode(errorCode);
	}

	public PreferencesException(String message) {
		super(message);
	}

	public PreferencesException(String message, Throwable cause) {
		super(message, cause);
	}

	public PreferencesException(Throwable cause) {
		super(cause);
	}

}
