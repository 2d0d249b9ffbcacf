/*
 * Stand-in for SQLCipher's net.sqlcipher.SQLException (the real library ships native code that
 * cannot load on a JVM). Only the members this project calls.
 */
package net.sqlcipher;

public class SQLException extends RuntimeException
{
	public SQLException()
	{
		super();
	}

	public SQLException(String message)
	{
		super(message);
	}
}
