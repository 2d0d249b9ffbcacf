/*
 * Records a traced session of messages and exchanges and writes it out when the session ends.
 * startSession resets state, pauses the log writer and builds a SessionInfo. Each addMessage adds
 * a message and a matching TraceStep at the same list index, and setCorrelationId and
 * recordExchange store data under that index. endSession resumes the writer, writes each step with
 * its exchange in order, then resets. getInstance creates the instance on first use and returns
 * the same one afterwards.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class TraceSession
{
	private static TraceSession			instance		= null;
	private String						body;
	private SessionInfo					sessionInfo		= null;
	private int							stepCounter		= 1;
	private ArrayList<IdentifiedEvent>	messages		= null;
	private ArrayList<TraceStep>		steps			= null;
	private HashMap<Integer, String>	correlationIds	= null;
	private HashMap<Integer, ExchangeResult>	exchanges		= null;
	private Uuid						sessionId		= null;
	/**
	 * reset does not clear this, so a value set once stays for later sessions; it becomes each
	 * step's step number and the session's version.
	 */
	private int							sessionVersion	= 2697;
	private String						applicationName	= "";
	private String encoding = "";
	private String contentType = "text/plain";

	private TraceSession()
	{
		messages = new ArrayList();
		steps = new ArrayList();
		exchanges = new HashMap();
		correlationIds = new HashMap();
	}

	public static TraceSession getInstance()
	{
		if (instance == null)
		{
			instance = new TraceSession();
		}

		return instance;
	}

	/**
	 * Linear scan by equals with no break, so the last match wins: a message added twice maps to
	 * its later index, and an absent one gives -1.
	 */
	private int indexOfMessage(IdentifiedEvent message)
	{
		int found = -1;
		for (int i = 0; i < messages.size(); i++)
		{
			if (messages.get(i).equals(message))
			{
				found = i;
			}
		}

		return found;
	}

	private void sendReport()
	{
		TransactionLogWriter output = TransactionLogWriter.getInstance();
		output.startScript(sessionInfo, "Mobile");
		// Steps and exchanges share indexes, so step i is written with the exchange stored under
		// key i, or null if none was recorded.
		for (int i = 0; i < steps.size(); i++)
		{
			TraceStep step = (TraceStep) steps.get(i);
			output.beginTransactionStep(step);
			output.writeMessage(exchanges.get(i));
			output.endTransactionStep(step);
		}

		output.endScript(sessionInfo);
	}

	private void reset()
	{
		sessionInfo = null;
		sessionId = null;
		// Encoding becomes null here rather than "", so exchanges in later sessions carry a null
		// encoding.
		encoding = null;
		stepCounter = 1;
		messages = new ArrayList();
		steps = new ArrayList();
		exchanges = new HashMap();
		correlationIds = new HashMap();
	}

	public void setSessionVersion(int version)
	{
		sessionVersion = version;
	}

	public void addMessage(IdentifiedEvent message)
	{
		// The label number and stepCounter both equal the new list position plus one; for example,
		// the third message gets "Step-3" and index 3.
		TraceStep step = new TraceStep(sessionInfo);

		step.setLabel("Step-" + (messages.size() + 1));
		step.setIndex(stepCounter);
		step.setStartTime(System.currentTimeMillis());
		step.setStepNumber(sessionVersion);

		messages.add(message);
		steps.add(step);
		stepCounter++;
	}

	public void recordExchange(IdentifiedEvent message, CountedEvent response, long startTime, long endTime)
	{
		ExchangeResult result = new ExchangeResult();
		result.setRequestId(new UuidValue((String) correlationIds.get(indexOfMessage(message))));

		int index = indexOfMessage(message);

		result.setCode(1);
		// Numbered by the current message count, not by this message's own index.
		result.setEndpoint("Mesage-" + messages.size());
		result.setRemoteHost(message.getId());
		result.setReceiveTime(startTime);
		result.setDuration(endTime - startTime);
		result.setStartTime(startTime);
		result.setEndTime(endTime);

		String header = message.getName();
		// Adds a correlation header only when the request text lacks one; for the second message
		// it ends in "-2-1".
		if (!message.getName().contains("X-CorrelationID"))
		{
			header = header + "X-CorrelationID: " + buildCorrelationId(message) + "\r\n";
		}

		result.setLocalHost(header);
		result.setConnectTime(message.getTimestamp());
		result.setContent(this.encoding, this.contentType, this.body);
		// With a response, its count, label and duration go into retryCount, userAgent and
		// sendTime.
		if (response != null)
		{
			result.setRetryCount(response.getCount());
			result.setUserAgent(response.getLabel());
			result.setSendTime(response.getDuration());
		}

		// A later exchange for the same message replaces this one.
		exchanges.put(index, result);
	}

	public void setCorrelationId(IdentifiedEvent message, String correlationId)
	{
		correlationIds.put(indexOfMessage(message), correlationId);
	}

	public void setApplicationName(String applicationName)
	{
		this.applicationName = applicationName;
	}

	public int getSessionVersion()
	{
		return sessionVersion;
	}

	/**
	 * Joins the session id text, the message's one-based position and a fixed 1. getSessionId is
	 * null before startSession and after endSession, so this needs a started session.
	 */
	public String buildCorrelationId(IdentifiedEvent message)
	{
		return getSessionId().getText() + "-" + (indexOfMessage(message) + 1) + "-" + 1;
	}

	public void startSession(String name)
	{
		reset();

		if ((name == null) || (name.equals("")))
		{
			name = "Sybase Mobile SDK Android Client";
		}

		sessionId = UuidFactory.newUuid();

		TransactionLogWriter output = TransactionLogWriter.getInstance();
		output.suspend();

		sessionInfo = new SessionInfo();
		sessionInfo.setName(name);
		sessionInfo.setSessionUuid(sessionId);
		sessionInfo.setStartTime(System.currentTimeMillis());
		sessionInfo.setVersion(sessionVersion);
		sessionInfo.setLabel(applicationName);
	}

	public void endSession()
	{
		TransactionLogWriter transactionLog = TransactionLogWriter.getInstance();
		transactionLog.resume();
		sendReport();
		reset();
	}

	public Uuid getSessionId()
	{
		return sessionId;
	}
}
