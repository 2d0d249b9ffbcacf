/*
 * Checked exception for persistence failures, carrying an optional integer error code alongside
 * the usual message and cause.
 */
package com.sap.mobile.lib.persistence;

public class PersistenceException extends Exception 
{
	private static final long serialVersionUID = -1829084403391894125L;
	/**
	 * Stays 0 unless the object is built with one of the two error-code constructors; setErrorCode
	 * is private, so the code cannot change after construction.
	 */
	private int m_iErrorCode = 0;
	
	public PersistenceException()
	{
		super();
	}
	public PersistenceException(String message) 
	{
		super(message);
	}
	public PersistenceException(String message, Throwable cause) 
	{
		super(message, cause);
	}
	public PersistenceException(Throwable cause) 
	{
		super(cause);
	}
	public PersistenceException( int iErrorCode, String message, Throwable cause ) 
	{
		super(message, cause);
		this.setErrorCode( iErrorCode );
	}
	public PersistenceException( int iErrorCode, String message) 
	{
		super(message);
		this.setErrorCode( iErrorCode );
	}
	private void setErrorCode( int iErrorCode )
	{
		this.m_iErrorCode = iErrorCode;
	}
	public int getErrorCode()
	{
		return this.m_iErrorCode;
	}
}
