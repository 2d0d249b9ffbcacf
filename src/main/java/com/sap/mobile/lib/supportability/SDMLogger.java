package com.sap.mobile.lib.supportability;

import android.text.format.Time;
import android.util.Log;

import com.sap.mobile.lib.sdmpersistence.ISDMPersistable;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * In-memory logger that keeps its entries in a list and can persist them.
 */
@Deprecated
public final class SDMLogger implements ISDMPersistable, ISDMLogger {

    /**
     * Once the list holds this many entries, checkLogSize starts a background thread that drops
     * the oldest LOGSIZE_ROTATE of them. With 10000 entries it trims to about 9800. Logging does
     * not wait for the trim, so the size can go past the threshold for a moment.
     */
    private static final int LOGSIZE_THRESHOLD = 10000;
    private static final int LOGSIZE_ROTATE = 200;

    private static final String LEVEL_ASSERT = "ASSERT";
    private static final String LEVEL_DEBUG = "DEBUG";
    private static final String LEVEL_ERROR = "ERROR";
    private static final String LEVEL_FATAL = "FATAL";
    private static final String LEVEL_INFO = "INFO";
    private static final String LEVEL_PERF = "PERF";
    private static final String LEVEL_VERBOSE = "VERBOSE";
    private static final String LEVEL_WARN = "WARN";

    private final static String BRACKET_OPEN = "(";
    private final static String BRACKET_CLOSE = ")";
    private final static String COLON = ":";
    private final static String SPACE = " ";

    /**
     * Inner class representing the header of a logging file.
     */
    class LogHeader {
        public String osVersion = "";
        public String appName = "";
        public String appVersion = "";
        public String thirdParty = "";
        public String hwVersion = "";
        public String user = "";
        public String timezone = "";
        public String language = "";
        public String baseUrl = "";

        private LogHeader() {
            // nothing to do
        }

        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();

            sb.append("Operating System version: " + osVersion + "\n");
            sb.append("Application name: " + appName + "\n");
            sb.append("Application version: " + appVersion + "\n");
            sb.append("3rd-party products: " + thirdParty + "\n");
            sb.append("Hardware version: " + hwVersion + "\n");
            sb.append("User name: " + user + "\n");
            sb.append("Timezone: " + timezone + "\n");
            sb.append("Language: " + language + "\n");
            sb.append("Base URL: " + baseUrl + "\n\n");

            return sb.toString();
        }
    }

    /**
     * These are bit flags that are ORed together. They are public and static, so every instance
     * shares one value.
     */
    public static int passportTraceLevel = 0x1 | 0x8 | 0x80 | 0x200 | 0x800;
    
    public static int e2eStep = 0;
    
    /**
     * Inner class representing a log informations. Represents a log line.
     */
    public final class LogEntry {

        /**
         * Time when the message was provided to the logger. <code>-1</code> if a
         * default <code>LogEntry</code>. Time will be anygiven manually and may
         * not be ascending in the <code>logData</code> array.
         */
        public long	when = -1;
        /**
         * The priority is a number between 1 and 8 and specifies the minimum
         * LogLevel that is required to log this LogEntry.
         */
        public int	priority = -1;
        /**
         * Additional information like the class name.
         */
        public String	tag = null;
        /**
         * The actual log message.
         */
        public String	message	= null;
        /**
         * The fully qualified method name of the function that provided the
         * message.
         */
        public String	caller = null;
        /**
         * An exception object or <code>null</code>.
         */
        public Throwable ex	= null;
        /**
         * The PID of the process that provided the message.
         */
        public int	PID	= 0;

        /**
         * Initial constructor, just for convenience.
         */
        public LogEntry() {
            // nothing to do
        }

        /**
         * Initial constructor, just for convenience.
         */
        public LogEntry(int priority, String tag, String message, Throwable ex, String caller, int PID) {
            // The time is taken when the entry is built. The no-argument constructor keeps when at
            // -1 until setWhen is called.
            setWhen(System.currentTimeMillis()).setPriority(priority).setTag(tag).setMessage(message).setThrowable(ex)
                    .setCaller(caller).setPID(PID);
        }

        public LogEntry setCaller(String caller) {
            this.caller = caller;
            return this;
        }

        public LogEntry setMessage(String message) {
            this.message = message;
            return this;
        }

        public LogEntry setPID(int PID) {
            this.PID = PID;
            return this;
        }

        public LogEntry setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public LogEntry setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public LogEntry setThrowable(Throwable ex) {
            this.ex = ex;
            return this;
        }

        public LogEntry setWhen(long when) {
            this.when = when;
            return this;
        }

        /**
         * Creates a printable representation of the <code>LogEntry</code>.
         * @return A <code>String</code> of the form 'date | loglevel | tag | caller |
         *         PID | message | exception message | exception cause message'
         *         (exception message and exception cause message being optional).
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(512);
            Time t = new Time();

            // 1. date
            t.set(when);
            String tm = t.format("%F %T");	// %F = %Y-%m-%d, %T = %H:%M:%S
            Time t2 = new Time();
            t2.parse3339(tm.replace(SPACE, "T"));
            // Time only has second resolution. Parsing the formatted text back gives the start of
            // that second, and the difference from when is the millisecond part. For example, when
            // = ...123456 gives "... .456". The round trip relies on parse3339 reading the text in
            // the same local zone that format wrote it in.
            tm += "." + String.format("%03d", when - t2.toMillis(true));
            sb.append(tm);
            sb.append(" | ");
            // 2. level
            switch (priority) {
                // Any priority outside 1 to 8 adds no level text, so the line shows two separators
                // next to each other.
                case 2:
                    sb.append(LEVEL_VERBOSE);
                    break;
                case 3:
                    sb.append(LEVEL_DEBUG);
                    break;
                case 4:
                    sb.append(LEVEL_INFO);
                    break;
                case 5:
                    sb.append(LEVEL_WARN);
                    break;
                case 6:
                    sb.append(LEVEL_ERROR);
                    break;
                case 7:
                    sb.append(LEVEL_ASSERT);
                    break;
                case 1:
                    sb.append(LEVEL_PERF);
                    break;
                case 8:
                    sb.append(LEVEL_FATAL);
                    break;
            }
            sb.append(" | ");
            // 3. Tag
            sb.append(tag);
            sb.append(" | ");
            // 4. Caller
            sb.append(caller);
            sb.append(" | ");
            // 5. PID
            sb.append(PID);
            sb.append(" | ");
            // 6. Message
            sb.append(message);
            // 7. Exceptions
            if(ex != null) {
                sb.append(" | ");
                sb.append(ex.getMessage());
                Throwable throwable = ex.getCause();
                if(throwable != null) {
                    sb.append(" | ");
                    sb.append(throwable.getMessage());
                }
            }
            return sb.toString();
        }
    }

    /**
     * Boolean field if messages in this Logger object should also be
     * passed to the Android logging features. <br>
     * Default value is <code>false</code>.
     */
    private boolean logToAndroid = false;

    /**
     * Boolean value if the Method signature will be logged as well.<br> 
     * Defaultvalues is <code>true</code>.
     */
    private boolean logFullLocation = true;

    /**
     * Minimum priority an entry needs to be logged.<br>
     * Default value is <code>6</code> (ERROR).
     */
    private int mLogLevel = 6;

    /**
     * The log containing all the entries this object holds.
     * Entries are arranged according from older (low index) to newer (high index)
     */
    private volatile Vector<LogEntry> logData = new Vector<SDMLogger.LogEntry>();

    /**
     * The header for every written file for this log object.
     */
    private final LogHeader header = new LogHeader();

    /**
     * If <code>logData</code> >= <code>LOGSIZE_THRESHOLD</code> then <code>logData</code> will be reduced by 
     * <code>LOGSIZE_ROTATE</code> entries. Entries will be removed form the beginning of <code>logData</code>.
     */
    private void checkLogSize() {
        // Each call made while at or above the threshold starts its own rotator. Several quick
        // logs can therefore remove several batches of 200.
        synchronized (logData) {
            if(logData.size() >= LOGSIZE_THRESHOLD) {
                // Removal happens on a separate thread after the synchronized block has been
                // released. So other threads can add or remove entries at the same time, and this
                // thread may drop entries other than the oldest 200. If the list has shrunk,
                // remove throws IndexOutOfBoundsException and the loop stops.
                Thread logRotator = new Thread() {
                    @Override
                    public void run() {
                        // log rotation
                        for(int i = LOGSIZE_ROTATE - 1; i >= 0; --i) {
                            try {
                                logData.remove(i);
                            } catch (IndexOutOfBoundsException e) {
                                break;	// maybe the log was altered, stop rotating
                            }
                        }
                    }
                };
                logRotator.setName("SDMLogger logRotate thread");
                logRotator.setPriority(Thread.MIN_PRIORITY);
                logRotator.start();
            }
        }
    }

    /**
     * @see SDMLogger
     * @see ISDMLogger
     */
    @Override
    public boolean canLog() {
        // logData is created when the object is built and is never set to null in this class, so
        // this returns true.
        return (logData != null);
    }

    /**
     * Delete all log entries which have a priority below the given one.
     *
     * @param priority - the priority number that is the lower border for the
     *            entries to stay in the log
     */
    public void cleanUp(int priority) {
    	// Entries are gathered first and then removed with removeAll, so the list is not changed
    	// while the iterator is walking it. The iteration walks a copy of the list.
    	if(canLog()) {
        	Iterator<LogEntry> iter = new Vector<LogEntry>(this.logData).iterator();
        	Vector<LogEntry> tmpLog = new Vector<LogEntry>();
        	while(iter.hasNext()) {
        		LogEntry entry = iter.next();
        		// Only entries strictly below priority are removed. cleanUp(6), for example, keeps
        		// ERROR and above.
        		if (entry.priority < priority) {
        			tmpLog.add(entry);
        		}
        	}
        	if(!tmpLog.isEmpty()) {
        		this.logData.removeAll(tmpLog);
        	}
    	}
    }

    @Override
    public void d(String tag, String message) {
        log(Log.DEBUG, tag, message, null, null);
    }

    @Override
    public void d(String tag, String message, String caller) {
        log(Log.DEBUG, tag, message, null, caller);
    }

    @Override
    public void d(String tag, String message, Throwable e) {
        log(Log.DEBUG, tag, message, e, null);
    }

    @Override
    public void d(String tag, String message, Throwable e, String caller) {
        log(Log.DEBUG, tag, message, e, caller);
    }

    @Override
    public void e(String tag, String message) {
        log(Log.ERROR, tag, message, null, null);
    }

    @Override
    public void e(String tag, String message, String caller) {
        log(Log.ERROR, tag, message, null, caller);
    }

    @Override
    public void e(String tag, String message, Throwable e) {
        log(Log.ERROR, tag, message, e, null);
    }

    @Override
    public void e(String tag, String message, Throwable e, String caller) {
        log(Log.ERROR, tag, message, e, caller);
    }

    /**
     * Provide access to this logger's log file's elements in a read only
     * style.
     * @return An Enumeration of <code>LogEntry</code> objects in this logger's
     *         log file.
     */
    public Enumeration<LogEntry> getLogElements() {
        // The Enumeration comes straight from the live Vector, so it sees changes made while it is
        // being walked.
        return this.logData.elements();
    }

    /**
     * Provide access to this logger's log file's elements in a read only
     * style.
     * @param level The loglevel which means that return only items with a priority equals or higher than @code{level}.
     * @return An Enumeration of <code>LogEntry</code> objects in this logger's
     *         log file with respect to the given priority (=level)
     */
    public Vector<LogEntry> getLogElements(int level) {
        Vector<LogEntry> returnValue = new Vector<LogEntry>();

        // size() is read on every pass without holding the lock, so a rotation running at the same
        // time can make get(i) go out of range.
        for (int i = 0; i < this.logData.size(); ++i) {
            LogEntry le = this.logData.get(i);
            if(le.priority >= level) {
                returnValue.add(le);
            }
        }
        return returnValue;
    }

    /**
     * Provide access to this logger's log file's elements in a read only
     * style.
     * @param correlationId All <code>LogEntry</code> that contain this String in the <code>message</code> attribute will be returned.
     * @return An Enumeration of <code>LogEntry</code> objects in this logger's
     *         log file that contain the requested string in the
     *         <code>message</code> attribute.
     */
    public Vector<LogEntry> getLogElementsByCorrelationId(String correlationId) {
        // Returns null, not an empty Vector, for a null or empty correlationId. Callers have to
        // check for this.
        Vector<LogEntry> returnValue = null;
        int size = 0;

        // check arguments
        if(null != correlationId && !"".equals(correlationId)) {
            returnValue = new Vector<LogEntry>();
            synchronized (this.logData) {
                size = this.logData.size();
                for (int i = 0; i < size; ++i) {
                        LogEntry le = this.logData.get(i);
                        if (le.message != null && le.message.contains(correlationId)) {
                            returnValue.add(le);
                        }
                    }
            }
        }
        return returnValue;
    }

    /**
     * Provide access to this logger's log file's elements in a read only
     * style. Only those will be returned that match the given process id.
     * If the caller wants to filter even more, please use <code>getLogElementsByTimeStamp()</code>
     * @return An Enumeration of <code>LogEntry</code> objects in this logger's
     * log file that match the given process id, or <code>null</code> if it is not positive.
     * @see SDMLogger#getLogElementsByTimeStamp(long, long)
     */
    public Vector<LogEntry> getLogElementsByPID(long PID) {
        Vector<LogEntry> returnValue = null;
        int size = 0;

        // check arguments
        if(PID != 0 && PID >= 0) {
            returnValue = new Vector<LogEntry>();

            synchronized (this.logData) {
                size = this.logData.size();
                for (int i = 0; i < size; ++i) {
                    LogEntry le = this.logData.get(i);
                    if (le.PID == PID) {
                        returnValue.add(le);
                    }
                }
            }
        }
        return returnValue;
    }

    /**
     * Provide access to this logger's log file's elements in a read only
     * style.
     * @param tag A <code>String</code> as the tag to look for.
     * @return An Enumeration of <code>LogEntry</code> objects in this logger's
     *         log file whose <code>tag</code> is equal to the given
     *         <code>tag</code>.
     * @see SDMLogger#getLogElements()
     */
    public Vector<LogEntry> getLogElementsByTag(String tag) {
        Vector<LogEntry> returnValue = null;
        int size = 0;

        // check arguments
        if(null != tag && !"".equals(tag)) {
            returnValue = new Vector<LogEntry>();
            synchronized (this.logData) {
                size = this.logData.size();
                for (int i = 0; i < size; ++i) {
                        LogEntry le = this.logData.get(i);
                        if (le.tag != null && le.tag.equals(tag)) {
                            returnValue.add(le);
                        }
                    }
            }
        }
        return returnValue;
    }

    /**
     * Provide access to this logger's log file's elements in a read only
     * style.
     * @param start A <code>long</code> for the earliest timestamp allowed.
     * @param end A <code>long</code> for the latest timestamp allowed.
     * @return An Enumeration of <code>LogEntry</code> objects in this logger's
     *         log file whose <code>when</code> is greater than or equal to start
     *         and less than or equal to end.
     * @see SDMLogger#getLogElements()
     */
    public Vector<LogEntry> getLogElementsByTimeStamp(long start, long end) {
        Vector<LogEntry> returnValue = null;

        // check arguments
        // 0. end >= 1
        // 1. start <= end
        if(1 > end || end < start) {
            return returnValue;
        }

        int size = 0;
        returnValue = new Vector<LogEntry>();
        synchronized (this.logData) {
            size = this.logData.size();
            for (int i = 0; i < size; ++i) {
                LogEntry le = this.logData.get(i);
                if (le.when >= start && le.when <= end) {
                    returnValue.add(le);
                }
            }
        }

        return returnValue;
    }

    /**
     * @see SDMLogger
     * @see ISDMLogger
     */
    @Override
    public final int getLogLevel() {
        return mLogLevel;
    }

    @Override
    public void i(String tag, String message) {
        log(Log.INFO, tag, message, null, null);
    }

    @Override
    public void i(String tag, String message, String caller) {
        log(Log.INFO, tag, message, null, caller);
    }

    @Override
    public void i(String tag, String message, Throwable e) {
        log(Log.INFO, tag, message, e, null);
    }

    @Override
    public void i(String tag, String message, Throwable e, String caller) {
        log(Log.INFO, tag, message, e, caller);
    }

    /**
     * @param priority Log level for this message, 1 (PERF) to 8 (FATAL).
     * @param tag Tag to enable filtering.
     * @param message Actual information to be stored.
     * @param e A <code>Throwable</code> in case there was an exception.
     *            <code>null</code> if not appliable.
     * @param caller method signature of the caller
     */
    public void log(int priority, String tag, String message, Throwable e, String caller) {
        if(canLog()) {
            // An entry is stored only when its priority is at or above the current level, so with
            // the default level of 6 only ERROR, ASSERT (7) and FATAL (8) are kept. Forwarding to
            // Android below does not depend on this check.
            if(getLogLevel() <= priority) {
                if(logsFullLocation() && (null == caller || "".equals(caller))) {
                    StringBuffer sb = new StringBuffer(SPACE + BRACKET_OPEN);
                    // A new Throwable records the stack at this point. Index 0 is log(), index 1
                    // is its direct caller, and index 2 is the frame above that, which is usually
                    // the user's code when it comes in through d/e/i/w/v/p/wtf. With only two
                    // frames the direct caller at index 1 is used instead.
                    StackTraceElement[] trace = new Throwable().fillInStackTrace().getStackTrace();
                    StackTraceElement stackElement = trace.length <= 2 ? trace[1] : trace[2];
                    sb.append(stackElement.getClassName());
                    sb.append(COLON);
                    sb.append(stackElement.getMethodName());
                    sb.append(COLON);
                    sb.append(stackElement.getLineNumber());
                    sb.append(BRACKET_CLOSE);
                    // The stored caller starts with the space before the bracket.
                    caller = sb.toString();
                }
                logData.add(new LogEntry(priority, tag, message, e, caller, android.os.Process.myPid()));
                checkLogSize();
            }
        }
        // This runs even when the entry was filtered out above, so with logToAndroid on, messages
        // below mLogLevel still reach the Android log.
        if (logsToAndroid()) {
            switch (priority) {
                // Priority 1 is PERF. It has no Android level of its own, so it goes out as INFO.
                case 1:
                    Log.i(tag, message, e);
                    break;
                case (Log.VERBOSE):
                    Log.v(tag, message, e);
                    break;
                case (Log.DEBUG):
                    Log.d(tag, message, e);
                    break;
                case (Log.INFO):
                    Log.i(tag, message, e);
                    break;
                case (Log.WARN):
                    Log.w(tag, message, e);
                    break;
                case (Log.ERROR):
                    Log.e(tag, message, e);
                    break;
                case (Log.ASSERT):
                    // Log.println takes no Throwable, so any exception passed in with ASSERT is
                    // dropped here.
                    Log.println(Log.ASSERT, tag, message);
                    break;
                case 8:
                    Log.wtf(tag, message, e);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * @param enablePerf Enable full location logging for method logs.
     */
    @Override
    public void logFullLocation(boolean enablePerf) {
        this.logFullLocation = enablePerf;
    }

    /**
     * Enable logging to Android as well as to this object.
     *
     * @param log2Android Log to Android aswell as to this object.
     */
    public void logToAndroid(boolean log2Android) {
        this.logToAndroid = log2Android;
    }

    /**
     * @see SDMLogger#logsFullLocation()
     * @return <code>true</code> if full location will be logged as well, else <code>false</code>.
     */
    @Override
    public boolean logsFullLocation() {
        return this.logFullLocation;
    }

    /**
     * @see SDMLogger#logToAndroid
     * @return true if logging Android, else false
     */
    public boolean logsToAndroid() {
        return this.logToAndroid;
    }

    @Override
    public void p(String tag, String message) {
        log(1, tag, message, null, null);
    }

    @Override
    public void p(String tag, String message, String caller) {
        log(1, tag, message, null, caller);
    }

    @Override
    public void read(BufferedReader in) {
        BoundedBufferedReader r = new BoundedBufferedReader(in);
        int size = 0;

        synchronized (this.logData) {
            try {
                // The count and each priority are read back as a single character, matching how
                // write() stores them with write(int). The count is written through write(int),
                // which keeps only the low 16 bits, so a saved size above 65535 reads back as a
                // smaller number.
                size = r.read();
                for(int i = 0; i < size; ++i) {	//read every line to a LogEntry
                    LogEntry le = new LogEntry();
                    // The field order has to match write() exactly: when, priority char, tag,
                    // message, caller, PID, exception text, cause text. Priority has no line break
                    // after it, so it is the first char of the tag line (readLine reads ahead, so
                    // read() can't take it).
                    le.setWhen(new Long(r.readLine()));
                    String tagLine = r.readLine();
                    le.setPriority(tagLine.charAt(0))
                            .setTag(tagLine.substring(1))
                            .setMessage(r.readLine())
                            .setCaller(r.readLine())
                            .setPID(Integer.parseInt(r.readLine()));

                    // These two lines are always present, even if empty, because write() emits
                    // both for every entry.
                    String messageBuffer = r.readLine();
                    String messageBuffer2 = r.readLine();
                    // add exception if available
                    if(null != messageBuffer && !"".equals(messageBuffer)) {
                        Throwable e = null;
                        // An empty cause line means there was no cause. A null cause line (end of
                        // stream) still builds a cause whose message is null.
                        if(null != messageBuffer2 && messageBuffer2.equals("")) {
                            e = new Throwable(messageBuffer);
                        } else {
                            Throwable cause = new Throwable(messageBuffer2);
                            e = new Throwable(messageBuffer, cause);
                        }
                        le.setThrowable(e);
                    }
                    // Entries read back are appended to whatever is already in memory, and
                    // checkLogSize is not called here.
                    this.logData.add(le);
                }
            } catch (IOException ex) {
                // The error is logged through this logger while the monitor on logData is still
                // held. Vector's own lock is re-entrant, so this does not deadlock.
                this.e("SDMLogger", "Error in reading myself!", ex);
            }
        }
    }

    /**
     * Here run-time data about the current used OS is provided
     * to the Logger. Will be used as initial field values for this
     * Logger's <code>LogHeader</code>; fields already set are kept.
     * @param osVersion
     * @param appName
     * @param appVersion
     * @param thirdParty
     * @param hwVersion
     * @param user
     * @param timezone
     * @param language
     * @param baseUrl 
     */
    @Override
    public void setHeaderData(String osVersion, String appName,
            String appVersion, String thirdParty, String hwVersion, String user,
            String timezone, String language, String baseUrl) {

        // A field is set only while it is still empty, so the first value that isn't null wins and
        // later calls cannot overwrite it.
        if(null != osVersion && this.header.osVersion.equals("")) {
            this.header.osVersion = osVersion;
        }
        if(null != appName && this.header.appName.equals("")) {
            this.header.appName = appName;
        }
        if(null != appVersion && this.header.appVersion.equals("")) {
            this.header.appVersion = appVersion;
        }
        if(null != thirdParty && this.header.thirdParty.equals("")) {
            this.header.thirdParty = thirdParty;
        }
        if(null != hwVersion && this.header.hwVersion.equals("")) {
            this.header.hwVersion = hwVersion;
        }
        if(null != user && this.header.user.equals("")) {
            this.header.user = user;
        }
        if(null != timezone && this.header.timezone.equals("")) {
            this.header.timezone = timezone;
        }
        if(null != language && this.header.language.equals("")) {
            this.header.language = language;
        }
        if(null != baseUrl && this.header.baseUrl.equals("")) {
            this.header.baseUrl = baseUrl;
        }
    }

    @Override
    public void setLogLevel(int loglevel) {
        this.mLogLevel = loglevel;
    }

    /**
     * Removes all log entries.
     */
    public void terminate() {
    	// Entries are cleared but the header is kept. logData stays non-null, so logging keeps
    	// working afterwards.
    	logData.clear();
    }

    @Override
    public synchronized String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append(this.header.toString());

        synchronized (logData) {
            int size = logData.size();
            for (int i = 0; i < size; ++i) {
                LogEntry h = logData.elementAt(i);
                sb.append(h.toString());
                sb.append("\n");
            }
        }
        return sb.toString();
    }

    @Override
    public void v(String tag, String message) {
        log(Log.VERBOSE, tag, message, null, null);
    }

    @Override
    public void v(String tag, String message, String caller) {
        log(Log.VERBOSE, tag, message, null, caller);
    }

    @Override
    public void v(String tag, String message, Throwable e) {
        log(Log.VERBOSE, tag, message, e, null);
    }

    @Override
    public void v(String tag, String message, Throwable e, String caller) {
        log(Log.VERBOSE, tag, message, e, caller);
    }

    @Override
    public void w(String tag, String message) {
        log(Log.WARN, tag, message, null, null);
    }

    @Override
    public void w(String tag, String message, String caller) {
        log(Log.WARN, tag, message, null, caller);
    }

    @Override
    public void w(String tag, String message, Throwable e) {
        log(Log.WARN, tag, message, e, null);
    }

    @Override
    public void w(String tag, String message, Throwable e, String caller) {
        log(Log.WARN, tag, message, e, caller);
    }

    @Override
    public void w(String tag, Throwable e) {
        log(Log.WARN, tag, null, e, null);
    }

    @Override
    public void w(String tag, Throwable e, String caller) {
        log(Log.WARN, tag, null, e, caller);
    }

    @Override
    public void write(BufferedWriter bw) {
        synchronized (this.logData) {
            int size = logData.size();
            try {
                // write(int) writes one character, not digits. read() expects exactly this format.
                bw.write(size);

                for (int i = 0; i < size; ++i) {
                    LogEntry h = logData.elementAt(i);

                    bw.write(new Long(h.when).toString());
                    bw.newLine();

                    // The priority goes out as one raw character. read() takes it as the first char
                    // of the tag line, so no line break is needed.
                    bw.write(h.priority);	//no newLine because it is just an int

                    // A null tag or message is written as an empty line. w() and wtf() without a
                    // message pass a null message. A line break inside a field is written as a
                    // space, so each field stays on its own line.
                    bw.write((h.tag == null) ? "" : oneLine(h.tag));
                    bw.newLine();

                    bw.write((h.message == null) ? "" : oneLine(h.message));
                    bw.newLine();

                    bw.write((h.caller == null) ? "" : oneLine(h.caller));
                    bw.newLine();

                    bw.write(Integer.toString(h.PID));
                    bw.newLine();

                    String exeptionText = null;
                    String exeptionCauseText = null;
                    Throwable ex = h.ex;
                    if(null != ex) {
                        exeptionText = ex.getMessage();
                        Throwable cause = ex.getCause();
                        if (null != cause) {
                            exeptionCauseText = cause.getMessage();
                        }
                    }
                    // Both lines are written even when they are empty, so every record has a fixed
                    // count of lines.
                    bw.write((null == exeptionText ? "" : oneLine(exeptionText)));
                    bw.newLine();

                    bw.write((null == exeptionCauseText ? "" : oneLine(exeptionCauseText)));
                    bw.newLine();
                }

            } catch (IOException ex) {
                // Logging the error adds an entry to logData while the write is still holding its
                // lock. The size was already taken, so the new entry is not written.
                this.e("SDMLogger", "Error in writing myself!", ex);
            }
        }
    }

    private static String oneLine(String text) {
        return text.replaceAll("\r\n|[\r\n]", " ");
    }

    @Override
    public void wtf(String tag, String message) {
        log(8, tag, message, null, null);
    }

    @Override
    public void wtf(String tag, String message, String caller) {
        log(8, tag, message, null, caller);
    }

    @Override
    public void wtf(String tag, String message, Throwable e) {
        log(8, tag, message, e, null);
    }

    @Override
    public void wtf(String tag, String message, Throwable e, String caller) {
        log(8, tag, message, e, caller);
    }

    @Override
    public void wtf(String tag, Throwable e) {
        log(8, tag, null, e, null);
    }

    @Override
    public void wtf(String tag, Throwable e, String caller) {
        log(8, tag, null, e, caller);
    }
}
