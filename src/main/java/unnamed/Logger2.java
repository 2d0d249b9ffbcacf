/*
 * Logging contract: a priority entry that takes a throwable, plus info and debug shortcuts.
 */
package unnamed;

public abstract interface Logger2
{
	public abstract void log(int priority, String tag, String message, Throwable t);

	public abstract void info(String tag, String message);

	public abstract void debug(String tag, String message);
}
