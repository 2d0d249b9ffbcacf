/*
 * Describes one step of a trace session, with an index, start time, label and step number, and an
 * id derived from the owning session.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TraceStep implements TransactionStepInfo
{
	private int							stepNumber;
	private String						uniqueId;
	private int							index;
	private long						startTime	= 0L;
	private long						sentTime	= 0L;
	private long						readTime	= 0L;
	private long						connectTime	= 0L;
	private long						waitTime	= 0L;
	private long						processTime	= 0L;
	private int							retries		= 0;
	private int							type		= 0;
	private File						logFile		= null;
	private List						messages	= new ArrayList();
	private String						label		= null;
	private int							count		= 0;
	private ArrayList					attachments	= new ArrayList();
	private String						scheme		= "http";
	
	private final ScriptEvent			session;

	public TraceStep(ScriptEvent session)
	{
		this.session = session;
	}

	public final long getTimestamp()
	{
		return startTime;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}

	public void setStartTime(long time)
	{
		startTime = time;
	}

	public void setLabel(String value)
	{
		label = value;
	}

	/**
	 * Built once as "<session id text>-<index>" and cached, so a setIndex call after the first
	 * read does not change it.
	 */
	public final String getId()
	{
		if (uniqueId == null)
		{
			uniqueId = getSession().getId().getText() + "-" + getIndex();
		}
		return uniqueId;
	}

	public void setStepNumber(int number)
	{
		stepNumber = number;
	}

	/**
	 * Gives stepNumber as lowercase hex padded to four characters; for example, 2697 becomes
	 * "0a89", and Integer.MIN_VALUE gives "". A value with more than four hex digits, which
	 * includes any negative number, starts the copy at a negative offset and throws.
	 */
	public String getTraceFlags()
	{
		String flags = null;
		if (stepNumber == Integer.MIN_VALUE)
		{
			flags = "";
		}
		else
		{
			byte[] buffer = Integer.toHexString(stepNumber).getBytes();
			byte[] tempBuffer = { '0', '0', '0', '0' };
			System.arraycopy(buffer, 0, tempBuffer, 4 - buffer.length, buffer.length);

			flags = new String(tempBuffer);
		}
		return flags;
	}

	public String getName()
	{
		return label;
	}

	@Override
	public String getRequestType()
	{
		return scheme;
	}

	public ScriptEvent getSession()
	{
		return session;
	}

	public int getIndex()
	{
		return index;
	}

	/**
	 * type stays 0, so this gives "RESULT_UNDEFINED".
	 */
	@Override
	public String toString()
	{
		return ResultCodes.getResultName(type);
	}
}
