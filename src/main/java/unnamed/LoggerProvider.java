/*
 * Strategy that creates a Logger2 bound to a class; LoggerFactory holds one.
 */
package unnamed;

public abstract interface LoggerProvider
{
	public abstract Logger2 createLogger(Class clazz);
}
