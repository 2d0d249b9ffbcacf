package unnamed;

/**
 * Logging calls that take a tag plus a message.
 */
public abstract interface Logger2
{
	public abstract void log(int paramInt, String paramString1, String paramString2, Throwable paramThrowable);

	public abstract void info(String paramString1, String paramString2);

	public abstract void debug(String paramString1, String paramString2);
}
