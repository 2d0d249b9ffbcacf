package com.sap.mobile.lib.parser;

/**
 * Describes a Parser error. The methods {@linkplain #getMessage getMessage} returns
 * error description and {@linkplain #getErrorCode getErrorCode} returns error code.
 */
public class ParserException extends Exception
{
	/**
	 * Keep this value fixed so serialized instances stay compatible.
	 */
	private static final long	serialVersionUID	= 8254299006336080451L;
	/**
	 * Stays 0 unless a constructor that takes an error code is used.
	 */
	private int m_iErrorCode = 0;
	
	/**
	 * Leaves both the message and the error code unset.
	 */
	public ParserException() {}
	
	/**
	 * Constructs a new Parser exception with the specified error code.
	 * @param errCode the error code
	 * @param detailMessage the error message
	 */
	public ParserException(int errCode, String detailMessage)
	{
		super(detailMessage);
		setErrorCode(errCode);
	}
	
	/**
	 * Constructs a new Parser exception with the specified error code and throwable. 
	 * @param errCode the error code
	 * @param detailMessage the error message
	 * @param throwable the parent throwable
	 */
	public ParserException(int errCode, String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
		setErrorCode(errCode);
	}
	
	/**
	 * Constructs a new Parser exception with the specified detail message.
	 * @param detailMessage the error message
	 */
	public ParserException(String detailMessage)
	{
		super(detailMessage);
	}
	
	/**
	 * Constructs a new Parser exception with the specified detail message and throwable.
	 * @param detailMessage the error message
	 * @param throwable the parent throwable
	 */
	public ParserException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}
	
	/**
	 * Constructs a new Parser exception with the specified parent throwable.
	 * @param throwable the parent throwable
	 */
	public ParserException(Throwable throwable)
	{
		super(throwable);
	}
	
	/**
	 * Private, so the error code can only be set at construction time.
	 */
	private void setErrorCode(int errCode)
	{
		m_iErrorCode = errCode;
	}
	
	/**
	 * Returns error code.
	 * @return the error code
	 */
	public int getErrorCode()
	{
		return m_iErrorCode;
	}
}
