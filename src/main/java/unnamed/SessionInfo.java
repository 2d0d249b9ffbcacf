/*
 * Holds one trace session's name, version, id, start time and label, read back through
 * ScriptEvent. Until they are set, the id is built from a string of sixteen zeros and the start
 * time is the moment the object was created.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class SessionInfo implements ScriptEvent
{
	private String		name;
	private int			version;
	private Uuid		sessionUuid		= UuidFactory.fromString("0000000000000000");
	private long		startTime		= System.currentTimeMillis();
	private long		endTime			= 0L;
	private int			stepCount		= 0;
	private int			errorCode		= -1;
	private HashMap		properties		= new HashMap();
	private int			status			= 0;
	private int			resultCode		= 0;
	private ArrayList	steps			= new ArrayList();
	private File		logFile			= null;
	private File		dumpFile		= null;
	private ArrayList	attachments		= new ArrayList();
	private String label = "Mobile SDK Client";

	public String getName()
	{
		return name;
	}

	public void setVersion(int version)
	{
		this.version = version;
	}

	public void setStartTime(long startTime)
	{
		this.startTime = startTime;
	}

	public void setSessionUuid(Uuid sessionUuid)
	{
		this.sessionUuid = sessionUuid;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public Uuid getId()
	{
		return sessionUuid;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public long getTimestamp()
	{
		return startTime;
	}

	/**
	 * Returns the label from setLabel, which replaces the fixed default.
	 */
	public String getHost()
	{
		return label;
	}

	/**
	 * Maps resultCode through ResultCodes; nothing here changes it from 0, so the text is
	 * "RESULT_UNDEFINED".
	 */
	public String toString()
	{
		return ResultCodes.getResultName(resultCode);
	}
}
