/*
 * Formats log lines as the class name, a tag and a message, and writes them to standard error; the
 * throwable form also prints the stack trace after the line. Each method passes its priority to
 * the enabled check, and that check accepts every priority.
 */
package unnamed;

public class ClassLogger implements Logger2
{
	private final String	name;

	public ClassLogger(Class clazz)
	{
		name = clazz.getName();
	}

	private void print(int priority, String message)
	{
		System.err.println(message);
	}

	private void printWithStack(int priority, String message, Throwable t)
	{
		System.err.println(message);
		t.printStackTrace(System.err);
	}

	private boolean isEnabled(int priority)
	{
		return true;
	}

	/**
	 * Example: for class a.B, tag "net" and message "up" the result is "a.B - net: up".
	 */
	private String format(String tag, String message)
	{
		StringBuffer buffer = new StringBuffer(name);
		buffer.append(" - ").append(tag).append(": ").append(message);
		return buffer.toString();
	}

	public void log(int priority, String tag, String message, Throwable t)
	{
		if (isEnabled(priority))
		{
			printWithStack(priority, format(tag, message), t);
		}
	}

	public void info(String tag, String message)
	{
		if (isEnabled(300))
		{
			print(300, format(tag, message));
		}
	}

	public void debug(String tag, String message)
	{
		if (isEnabled(400))
		{
			print(400, format(tag, message));
		}
	}
}
