package com.sap.mobile.lib.sdmconnectivity;

/**
 * Exception raised in case any connectivity issue occurs
 * 
 * @deprecated
 * 
 */
@Deprecated
public final class SDMConnectivityException extends Exception
{
	/**
	 * Fixed serial UID keeps serialized instances compatible while the fields stay unchanged.
	 */
	private static final long serialVersionUID = 7149406586293143746L;

	/**
	 * Default Constructor
	 */
	public SDMConnectivityException()
	{
		// No message or cause; getMessage returns null.
		super();
	}

	/**
	 * Creates the SDMConnectivityException object with a message
	 * 
	 * @param detailMessage
	 */
	public SDMConnectivityException(final String detailMessage)
	{
		super(detailMessage);
	}

	/**
	 * Creates the SDMConnectivityException object with a message and throwable
	 * 
	 * @param detailMessage
	 * @param throwable
	 */
	public SDMConnectivityException(final String detailMessage, final Throwable throwable)
	{
		// Keeps the cause so the original stack trace is preserved in the chain.
		super(detailMessage, throwable);
	}

	/**
	 * Creates the SDMConnectivityException object with a throwable
	 * 
	 * @param throwable
	 */
	public SDMConnectivityException(final Throwable throwable)
	{
		// Message comes from the cause's toString when it is not null.
		super(throwable);
	}
}
