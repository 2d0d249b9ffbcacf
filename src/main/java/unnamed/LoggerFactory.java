/*
 * Hands out loggers through a static provider that builds a new ClassLogger for the given class on
 * each call.
 */
package unnamed;

public class LoggerFactory
{
	private static LoggerProvider	provider	= new LoggerProvider()
													{
														public Logger2 createLogger(Class clazz)
														{
															return new ClassLogger(clazz);
														}
													};

	public static Logger2 getLogger(Class source)
	{
		return provider.createLogger(source);
	}
}
