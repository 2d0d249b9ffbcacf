package com.sap.mobile.lib.sdmconfiguration;

/**
 * Exception class for SDM Preferences access
 * 
 * @deprecated
 */
@Deprecated
public class SDMPreferencesException extends Exception
{

	private static final long	serialVersionUID	= 4819702624057276200L;
	/**
	 * Stays 0 when a constructor without an error code is used.
	 */
	private int					m_iErrorCode		= 0;

	/** Default Constructor */
	public SDMPreferencesException()
	{
		super();
	}

	/**
	 * Exception with a error code and short error message
	 * @param errorCode
	 * @param message
	 */
	public SDMPreferencesException(int errorCode, String message)
	{
		super(message);
		this.m_iErrorCode = errorCode;
	}

	/**
	 * Exception with a error message, underlying cause and short error code
	 * @param errorCode
	 * @param message
	 * @param cause
	 */
	public SDMPreferencesException(int errorCode, String message, Throwable cause)
	{
		super(message, cause);
		this.m_iErrorCode = errorCode;

	}

	public SDMPreferencesException(String message)
	{
		super(message);
	}

	public SDMPreferencesException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public SDMPreferencesException(Throwable cause)
	{
		super(cause);
	}

	/**
	 * Private, so the error code can only be set through the constructors.
	 */
	private void setErrorCode(int errorCode)
	{
		this.m_iErrorCode = errorCode;
	}

	/**
	 * Returns 0 unless the exception was built with an explicit error code.
	 */
	public int getErrorCode()
	{
		return this.m_iErrorCode;
	}
}
