/*
 * Keeps an in-memory, level-filtered list of log entries for Android code and can also pass
 * accepted entries on to android.util.Log. Every level method (d, e, i, p, v, w) funnels into
 * log(), which drops entries below mLogLevel, fills in a caller location from the stack if none
 * was given, and appends a LogEntry to the shared logData vector. Once the vector reaches 10000
 * entries, checkLogSize starts a background thread that trims the oldest 200. Queries, cleanUp,
 * toString and the write/read pair all work on that same vector. write() and read() use one fixed
 * line layout per entry, so entries written by write() can be loaded back by read().
 */
package com.sap.mobile.lib.supportability;

import android.text.format.Time;
import android.util.Log;

import com.sap.mobile.lib.persistence.IPersistable;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.Vector;

/**
 * @deprecated
 * 
 * Implementation of a logger to be used in Android applications. Logger mimics
 * {@link Log}'s API.
 * 
 * The logger acts in accordance with the set log level and, if enabled, also
 * outputs the accepted log messages to Android's logging mechanism. The logger
 * manages its own internal log of log events, filtering and cleaning them
 * according to the same rationale.
 * 
 * The Logger can write all logged events to a {@link BufferedWriter} and
 * (re-)read logged events from a {@link BufferedReader}.
 * 
 * Lastly, Logger provides a complementary view on logged events in the form of
 * a {@link LogEntry} vector or a {@link LogEntry} enumeration.
 * 
 */
@Deprecated
public final class Logger implements IPersistable, ILogger {

    /**
     * Descriptive fields printed at the top of toString(); setHeaderData fills each one, and each
     * starts as an empty string.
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
        }

        @Override
        public String toString() {
            // Prints one labelled line per field and ends with an extra newline, so a blank line
            // separates the header from the entries that Logger.toString appends after it.
            return "Operating System version: " + osVersion
                    + VOCABULARY_NEWLINE + "Application name: " + appName
                    + VOCABULARY_NEWLINE + "Application version: " + appVersion
                    + VOCABULARY_NEWLINE + "3rd-party products: " + thirdParty
                    + VOCABULARY_NEWLINE + "Hardware version: " + hwVersion
                    + VOCABULARY_NEWLINE + "User name: " + user
                    + VOCABULARY_NEWLINE + "Timezone: " + timezone
                    + VOCABULARY_NEWLINE + "Language: " + language
                    + VOCABULARY_NEWLINE + "Base URL: " + baseUrl
                    + VOCABULARY_NEWLINE + VOCABULARY_NEWLINE;
        }
    }

    /**
     * One logged event; priority uses the Android Log constants (VERBOSE 2 to ASSERT 7), plus 1
     * for PERF and ASSERT + 1 (8) for FATAL.
     */
    public final class LogEntry {
        /** in milliseconds after epoch */
        public long when = -1;
        /** log priority represented as an integer between 1 and 8 */
        public int priority = -1;
        public String tag = null;
        public String message = null;
        public String caller = null;
        public Throwable ex = null;

        public int PID = 0;

        /**
         * Leaves when and priority at -1 and the strings null; read() then fills the fields
         * through the chained setters.
         */
        public LogEntry() {

        }

        public LogEntry(final int priority, final String tag,
                final String message, final Throwable e, final String caller,
                final int pid) {
            // Stamps the entry with the current wall-clock time; each setter returns this, so the
            // calls chain.
            setWhen(System.currentTimeMillis()).setPriority(priority)
                    .setTag(tag).setMessage(message).setThrowable(e)
                    .setCaller(caller).setPID(pid);
        }

        public LogEntry setCaller(final String caller) {
            this.caller = caller;
            return this;
        }

        public LogEntry setMessage(final String message) {
            this.message = message;
            return this;
        }

        public LogEntry setPID(final int pid) {
            PID = pid;
            return this;
        }

        public LogEntry setPriority(final int priority) {
            this.priority = priority;
            return this;
        }

        /**
         * Maps a level name as written by write() back to its number; null or an unknown name
         * leaves priority as it was, which is -1 for an entry built by read().
         */
        public LogEntry setPriority(final String priority) {
            if (LEVEL_PERF.equals(priority)) {
                this.priority = PRIORITY_PERF;
            } else if (LEVEL_VERBOSE.equals(priority)) {
                this.priority = Log.VERBOSE;
            } else if (LEVEL_DEBUG.equals(priority)) {
                this.priority = Log.DEBUG;
            } else if (LEVEL_INFO.equals(priority)) {
                this.priority = Log.INFO;
            } else if (LEVEL_WARN.equals(priority)) {
                this.priority = Log.WARN;
            } else if (LEVEL_ERROR.equals(priority)) {
                this.priority = Log.ERROR;
            } else if (LEVEL_ASSERT.equals(priority)) {
                this.priority = Log.ASSERT;
            } else if (LEVEL_FATAL.equals(priority)) {
                // FATAL has no Android constant, so it is stored as one above ASSERT, i.e. 8.
                this.priority = Log.ASSERT + 1;
            }
            return this;
        }

        public LogEntry setTag(final String tag) {
            this.tag = tag;
            return this;
        }

        public LogEntry setThrowable(final Throwable e) {
            this.ex = e;
            return this;
        }

        public LogEntry setWhen(final long when) {
            this.when = when;
            return this;
        }

        @Override
        public String toString() {
            // Builds "date time.mmm | LEVEL | tag | caller | PID | message", followed by the
            // exception message and its cause's message when present.
            final StringBuilder result = new StringBuilder(512);

            // yyyy-MM-dd HH:mm:ss.SSS | LEVEL

            final Time t = new Time();
            t.set(when);
            // %F %T yields "yyyy-MM-dd HH:mm:ss" in local time and drops the milliseconds.
            final String s = t.format("%F %T");
            final Time t3339 = new Time();
            // Parsing the whole-second string back gives its epoch millis; subtracting that from
            // when leaves only the milliseconds, e.g. when ending in 12345 gives 12000 back and
            // prints ".345", and a remainder of 7 prints ".007".
            t3339.parse3339(s.replace(" ", "T"));
            result.append(s + "." + String.format("%03d", when - t3339.toMillis(true)));

            result.append(VOCABULARY_SIMPLEDELIMITER);
            // A priority outside the known values appends nothing, so the line shows two
            // delimiters back to back.
            switch (priority) {
            case PRIORITY_PERF:
                result.append(LEVEL_PERF);
                break;
            case Log.INFO:
                result.append(LEVEL_INFO);
                break;
            case Log.DEBUG:
                result.append(LEVEL_DEBUG);
                break;
            case Log.VERBOSE:
                result.append(LEVEL_VERBOSE);
                break;
            case Log.WARN:
                result.append(LEVEL_WARN);
                break;
            case Log.ERROR:
                result.append(LEVEL_ERROR);
                break;

            case Log.ASSERT:
                result.append(LEVEL_ASSERT);
                break;
            case Log.ASSERT + 1:
                result.append(LEVEL_FATAL);
                break;
            }

            result.append(VOCABULARY_SIMPLEDELIMITER);
            // StringBuilder.append prints a null tag, caller or message as the text "null".
            result.append(tag);

            result.append(VOCABULARY_SIMPLEDELIMITER);
            result.append(caller);

            result.append(VOCABULARY_SIMPLEDELIMITER);
            result.append(PID);

            result.append(VOCABULARY_SIMPLEDELIMITER);
            result.append(message);

            // Only the top exception message and one level of cause are shown; deeper causes and
            // stack traces are left out.
            if (ex != null) {
                result.append(VOCABULARY_SIMPLEDELIMITER);
                result.append(ex.getMessage());
                Throwable e = ex.getCause();
                if (e != null) {
                    result.append(VOCABULARY_SIMPLEDELIMITER);
                    result.append(e.getMessage());
                }
            }
            return result.toString();
        }
    }

    /**
     * The delimiter and level names are shared by LogEntry.toString and write();
     * setPriority(String) relies on the same names when reading them back.
     */
    private static final String VOCABULARY_SIMPLEDELIMITER = " | ";
    private static final String COLON = ":";
    private static final String SPACE = " ";
    private static final String BRACKET_OPEN = "(";
    private static final String BRACKET_CLOSE = ")";
    private static final String VOCABULARY_NEWLINE = "\n";

    private static final String LEVEL_DEBUG = "DEBUG";
    private static final String LEVEL_FATAL = "FATAL";
    private static final String LEVEL_ASSERT = "ASSERT";
    private static final String LEVEL_ERROR = "ERROR";
    private static final String LEVEL_INFO = "INFO";
    private static final String LEVEL_PERF = "PERF";
    private static final String LEVEL_VERBOSE = "VERBOSE";
    private static final String LEVEL_WARN = "WARN";
    /**
     * Size at which checkLogSize starts trimming, and the number of oldest entries each trim
     * removes.
     */
    private static final int LOGSIZE_THRESHOLD = 10000;
    private static final int LOGSIZE_ROTATE = 200;

    /** Priority used for performance log entries. */
    private static final int PRIORITY_PERF = 1;

    public static int passportTraceLevel = 2697;
    public static int e2eStep = 0;

    private boolean logToAndroid = false, logFullLocation = true;
    /**
     * Minimum priority that log() accepts; 6 is Log.ERROR, so by default only ERROR (6), ASSERT
     * (7) and FATAL (8) entries are kept.
     */
    private int mLogLevel = 6;
    /**
     * Used by both write() and read(); the SSS part keeps milliseconds, so a timestamp survives a
     * round trip as long as the default time zone is unchanged.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * Shared store of all entries; the methods that scan it by index hold its monitor for the
     * whole scan.
     */
    private volatile Vector<LogEntry> logData = new Vector<LogEntry>();

    private final LogHeader header = new LogHeader();

    {
        // Instance initializer that pins the formatter to the device's default time zone when the
        // logger is created.
        dateFormat.setTimeZone(TimeZone.getDefault());
    }

    /**
     * Limit the number of elements in the log. If exceeding the maximum allowed
     * number of messages, the oldest LOGSIZE_ROTATE entries will be removed in
     * a separate thread.
     **/
    private void checkLogSize() {
        // The size check runs under the vector's lock, but the trim itself runs later on its own
        // low-priority thread, so log() returns without waiting for it.
        synchronized (logData) {
            if (logData.size() >= LOGSIZE_THRESHOLD) {
                final Thread t = new Thread() {
                    @Override
                    public void run() {
                        // Removes indices 199 down to 0, i.e. the 200 oldest entries. Going from
                        // high to low index means earlier removals never shift the elements still
                        // to be removed. If fewer than 200 remain, the IndexOutOfBoundsException
                        // at the first missing index ends the loop.
                        int index = LOGSIZE_ROTATE - 1;
                        do {
                            try {
                                logData.remove(index);
                            } catch (final IndexOutOfBoundsException e) {
                                break;
                            }
                            index--;
                        } while (index >= 0);
                    }
                };
                t.setName("Logger logRotate thread");
                t.setPriority(Thread.MIN_PRIORITY);
                t.start();
            }
        }
    }

    @Override
    public boolean canLog() {
        // log() and cleanUp() check this first and do nothing when the store is null.
        return logData != null;
    }

    /**
     * Deletes every entry whose priority is strictly below the given one, e.g. cleanUp(5) removes
     * PERF, VERBOSE, DEBUG and INFO and keeps WARN and above.
     */
    public void cleanUp(final int priority) {
        if (canLog()) {
            // Iterates over a copy so that entries added or removed by other threads during the
            // scan cannot disturb the iteration; the matches are removed in one removeAll call
            // afterwards.
            final Iterator<LogEntry> n = new Vector<LogEntry>(logData).iterator();
            final Vector<LogEntry> toBeDeleted = new Vector<LogEntry>();
            while (n.hasNext()) {
                final LogEntry l = n.next();
                if (l.priority < priority) {
                    toBeDeleted.add(l);
                }
            }
            if (!toBeDeleted.isEmpty()) {
                logData.removeAll(toBeDeleted);
            }
        }
    }

    @Override
    public void d(final String tag, final String message) {
        log(Log.DEBUG, tag, message, null, null);
    }

    @Override
    public void d(final String tag, final String message, final String caller) {
        log(Log.DEBUG, tag, message, null, caller);
    }

    @Override
    public void d(final String tag, final String message, final Throwable e) {
        log(Log.DEBUG, tag, message, e, null);
    }

    @Override
    public void d(final String tag, final String message, final Throwable e,
            final String caller) {
        log(Log.DEBUG, tag, message, e, caller);
    }

    @Override
    public void e(final String tag, final String message) {
        log(Log.ERROR, tag, message, null, null);
    }

    @Override
    public void e(final String tag, final String message, final String caller) {
        log(Log.ERROR, tag, message, null, caller);
    }

    @Override
    public void e(final String tag, final String message, final Throwable e) {
        log(Log.ERROR, tag, message, e, null);
    }

    @Override
    public void e(final String tag, final String message, final Throwable e,
            final String caller) {
        log(Log.ERROR, tag, message, e, caller);
    }

    /**
     * Returns the vector's live enumeration rather than a snapshot, so it reflects entries added
     * or trimmed while it is being walked.
     */
    public Enumeration<LogEntry> getLogElements() {
        return logData.elements();
    }

    /**
     * Keeps entries at or above logLevel, in stored order, without holding the vector's lock
     * across the loop.
     */
    public Vector<LogEntry> getLogElements(final int logLevel) {
        final Vector<LogEntry> results = new Vector<Logger.LogEntry>();
        for (int i = 0; i < logData.size(); i++) {
            LogEntry entry = logData.get(i);
            if (entry.priority >= logLevel) {
                results.add(entry);
            }
        }
        return results;
    }

    /**
     * Returns null for a null or empty id; otherwise returns every entry whose message contains
     * the id as a substring, so an id can also match inside a longer token.
     */
    public Vector<LogEntry> getLogElementsByCorrelationId(final String correlationId) {
        Vector<LogEntry> logElements = null;

        if ((correlationId != null) && !correlationId.equals("")) {
            logElements = new Vector<LogEntry>();
            LogEntry entry = null;
            String msg = null;
            synchronized (logData) {
                final int size = logData.size();

                for (int i = 0; i < size; i++) {
                    entry = logData.get(i);
                    msg = entry.message;
                    if (msg != null) {
                        if (msg.contains(correlationId)) {
                            logElements.add(entry);
                        }
                    }
                }
            }
        }

        return logElements;
    }

    public Vector<LogEntry> getLogElementsByPID(final long PID) {
        Vector<LogEntry> logElements = null;

        // Only positive PIDs are searched; 0 or negative returns null, not an empty vector.
        if ((PID != 0) && (PID >= 0)) {
            logElements = new Vector<LogEntry>();

            synchronized (logData) {
                final int size = logData.size();
                LogEntry entry = null;
                long id = 0;
                // Entries created by log() carry android.os.Process.myPid(), so searching by the
                // current process id returns those entries.
                for (int i = 0; i < size; i++) {
                    entry = logData.get(i);
                    id = entry.PID;
                    if (id == PID) {
                        logElements.add(entry);
                    }
                }
            }
        }

        return logElements;
    }

    public Vector<LogEntry> getLogElementsByTag(final String aTag) {
        Vector<LogEntry> logElements = null;

        // A null or empty tag returns null; otherwise the match is exact and case-sensitive, and
        // entries with a null tag never match.
        if ((aTag != null) && !aTag.equals("")) {
            logElements = new Vector<LogEntry>();

            synchronized (logData) {
                final int size = logData.size();
                LogEntry entry = null;
                String tag = "";
                for (int i = 0; i < size; i++) {
                    entry = logData.get(i);
                    tag = entry.tag;
                    if ((tag != null) && tag.equals(aTag)) {
                        logElements.add(entry);
                    }
                }
            }
        }

        return logElements;
    }

    /**
     * Returns a vector of all log elements that happened within the provided
     * time period, or null if the period is invalid.
     */
    public Vector<LogEntry> getLogElementsByTimeStamp(final long start, final long end) {
        Vector<LogEntry> logElements = null;

        // Both bounds are inclusive, e.g. start 1000 and end 1000 returns the entries stamped
        // exactly at 1000; end below start, or end below 1, returns null.
        if ((end >= start) && (end >= 1)) {
            logElements = new Vector<LogEntry>();

            synchronized (logData) {
                final int size = logData.size();
                LogEntry entry = null;
                long when = 0;
                for (int i = 0; i < size; i++) {
                    entry = logData.get(i);
                    when = entry.when;
                    if ((when >= start) && (when <= end)) {
                        logElements.add(entry);
                    }
                }
            }
        }

        return logElements;
    }

    @Override
    public final int getLogLevel() {
        return mLogLevel;
    }

    @Override
    public void i(final String tag, final String message) {
        log(Log.INFO, tag, message, null, null);
    }

    @Override
    public void i(final String tag, final String message, final String caller) {
        log(Log.INFO, tag, message, null, caller);
    }

    @Override
    public void i(final String tag, final String message, final Throwable e) {
        log(Log.INFO, tag, message, e, null);
    }

    @Override
    public void i(final String tag, final String message, final Throwable e,
            final String caller) {
        log(Log.INFO, tag, message, e, caller);
    }

    /**
     * Creates and stores a log entry in the internal log for the given
     * parameters. It does not continue in case the current log level is higher
     * then the log level of the given log entry. If logging to Android is
     * enabled, it also logs the information via the Android logging mechanism.
     */
    public void log(final int priority, final String tag, String message,
            final Throwable e, final String caller) {

        // A lower number is a less severe level, so an entry passes only if its priority is at
        // least mLogLevel. Rejected entries are neither stored nor sent to Android.
        if (!canLog() || (mLogLevel > priority)) {
            return;
        }

        String myCaller = caller;

        // Only when no caller is supplied: a new Throwable captures the current stack and is
        // formatted as " (Class:method:line)".
        if (logFullLocation && ((caller == null) || caller.equals(""))) {
            final StringBuffer b = new StringBuffer(SPACE + BRACKET_OPEN);
            final Throwable stackTraceT = new Throwable().fillInStackTrace();
            final StackTraceElement[] st = stackTraceT.getStackTrace();
            // Frame 0 is log() itself and frame 1 is the wrapper that called it, such as d() or
            // e(), so frame 2 is the code that called the wrapper; on a stack of two frames or
            // fewer, frame 1 is used.
            StackTraceElement e0 = st[st.length <= 2 ? 1 : 2];
            b.append(e0.getClassName());
            b.append(COLON);
            b.append(e0.getMethodName());
            b.append(COLON);
            b.append(e0.getLineNumber());
            b.append(BRACKET_CLOSE);
            myCaller = b.toString();
        }

        // Adding to internal log
        logData.add(new LogEntry(priority, tag, message, e, myCaller, android.os.Process.myPid()));
        checkLogSize();

        if (logToAndroid) {

            // PERF goes to Log.i, and FATAL (ASSERT + 1) goes to Log.wtf. ASSERT goes through
            // println, which takes no Throwable, so its exception is not passed to Android. Any
            // other priority is stored but not forwarded.
            switch (priority) {

            case PRIORITY_PERF:
                android.util.Log.i(tag, message, e);
                break;
            case Log.ASSERT:
                android.util.Log.println(Log.ASSERT, tag, message);
                break;
            case Log.DEBUG:
                android.util.Log.d(tag, message, e);
                break;
            case Log.ERROR:
                android.util.Log.e(tag, message, e);
                break;
            case Log.INFO:
                android.util.Log.i(tag, message, e);
                break;
            case Log.VERBOSE:
                android.util.Log.v(tag, message, e);
                break;
            case Log.WARN:
                android.util.Log.w(tag, message, e);
                break;
            case Log.ASSERT + 1:
                android.util.Log.wtf(tag, message, e);
                break;
            }
        }
    }

    @Override
    public void logFullLocation(final boolean log) {
        logFullLocation = log;
    }

    /**
     * Activates or deactivates forwarding of log output to Android's
     * {@link Log}. The configured log level always supersedes the activation
     * of Android logging. In other words, if the configured log level is higher
     * than the log level of the statement to be logged, the log statement is
     * ignored in all cases.
     */
    public void logToAndroid(final boolean log) {
        // Only changes forwarding; entries already stored are not sent to Android afterwards.
        this.logToAndroid = log;
    }

    @Override
    public boolean logsFullLocation() {
        return logFullLocation;
    }

    public boolean logsToAndroid() {
        return logToAndroid;
    }

    @Override
    public void p(final String tag, final String message) {
        // PERF entries pass the level check only after setLogLevel has been set to 1 or lower.
        log(PRIORITY_PERF, tag, message, null, null);
    }

    @Override
    public void p(final String tag, final String message, final String caller) {
        log(PRIORITY_PERF, tag, message, null, caller);
    }

    @Override
    public void read(final BufferedReader reader) {
        // read data from file and assign
        synchronized (logData) {
            try {
                // The caller's reader is wrapped once and all following reads go through the
                // wrapper, so the caller's reader should not be read directly in between.
                final BufferedReader bReader = new BoundedBufferedReader(reader);
                String timestampString = "";
                // the entry count is stored as a single character
                final int nums = bReader.read();

                Date date = new Date();
                for (int i = 0; i < nums; i++) {
                    final LogEntry l = new LogEntry();
                    /*
                     * The most accurate assumption we can make here.
                     */
                    date = new Date();

                    timestampString = bReader.readLine();
                    try {
                        date = dateFormat.parse(timestampString);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }


                    // The fields are read in exactly the order write() emits them: timestamp,
                    // level, tag, message, caller, PID, then the exception and cause lines.
                    // Changing one side without the other misaligns every later entry.
                    l.setWhen(date.getTime())
                     .setPriority(bReader.readLine())
                     .setTag(bReader.readLine())
                     .setMessage(bReader.readLine())
                     .setCaller(bReader.readLine())
                     .setPID(Integer.parseInt(bReader.readLine()))
                     ;

                    final String exString = bReader.readLine();
                    final String causeString = bReader.readLine();
                    // An empty exception line means the entry had no exception or one without a
                    // message, and no Throwable is rebuilt. An empty cause line rebuilds a
                    // Throwable without a cause; any other cause line becomes a Throwable nested
                    // as its cause.
                    if ((exString != null) && (!exString.equals(""))) {
                        Throwable ex;
                        if ((causeString != null) && (causeString.equals(""))) {
                            ex = new Throwable(exString);
                        } else {
                            Throwable cause = new Throwable(causeString);
                            ex = new Throwable(exString, cause);
                        }
                        l.setThrowable(ex);
                    }
                    // Entries are appended after whatever the logger already holds, and this path
                    // does not call checkLogSize.
                    logData.add(l);
                }
            } catch (final IOException e) {
                // The IOException is logged through this logger itself, so it is stored only if
                // ERROR passes the current level.
                e("Logger", "Error in reading myself!", e);
            }
        }
    }

    @Override
    public void setHeaderData(final String osVersion, final String appName, final String appVersion,
        final String thirdParty, final String hwVersion, final String currentUser, final String timezone,
        final String language, final String baseUrl) {

        // Each field is set only while it is still empty, so the first non-null value wins and
        // later calls cannot overwrite it. Passing an empty string leaves the field open for a
        // later value.
        if ((osVersion != null) && header.osVersion.equals("")) {
            header.osVersion = osVersion;
        }

        if ((appName != null) && header.appName.equals("")) {
            header.appName = appName;
        }

        if ((appVersion != null) && header.appVersion.equals("")) {
            header.appVersion = appVersion;
        }

        if ((thirdParty != null) && header.thirdParty.equals("")) {
            header.thirdParty = thirdParty;
        }

        if ((hwVersion != null) && header.hwVersion.equals("")) {
            header.hwVersion = hwVersion;
        }

        if ((currentUser != null) && header.user.equals("")) {
            header.user = currentUser;
        }

        if ((timezone != null) && header.timezone.equals("")) {
            header.timezone = timezone;
        }

        if ((language != null) && header.language.equals("")) {
            header.language = language;
        }

        if ((baseUrl != null) && header.baseUrl.equals("")) {
            header.baseUrl = baseUrl;
        }

    }

    @Override
    public void setLogLevel(final int level) {
        // Takes effect for later log() calls only; entries already stored stay until cleanUp
        // removes them.
        mLogLevel = level;
    }

    public void terminate() {
        // Empties the store but keeps the vector, so canLog() stays true and logging can continue
        // afterwards.
        logData.clear();
    }

    @Override
    public synchronized String toString() {
        final StringBuffer s = new StringBuffer();
        s.append(header.toString());
        synchronized (logData) {
            final int size = logData.size();
            for (int i = 0; i < size; i++) {
                LogEntry l = logData.elementAt(i);
                s.append(l.toString());
                s.append(VOCABULARY_NEWLINE);
            }
        }
        return s.toString();
    }

    @Override
    public void v(final String tag, final String message) {
        log(Log.VERBOSE, tag, message, null, null);
    }

    @Override
    public void v(final String tag, final String message, final String caller) {
        log(Log.VERBOSE, tag, message, null, caller);
    }

    @Override
    public void v(final String tag, final String message, final Throwable e) {
        log(Log.VERBOSE, tag, message, e, null);
    }

    @Override
    public void v(final String tag, final String message, final Throwable e,
            final String caller) {
        log(Log.VERBOSE, tag, message, e, caller);
    }

    @Override
    public void w(final String tag, final String message) {
        log(Log.WARN, tag, message, null, null);
    }

    @Override
    public void w(final String tag, final String message, final String caller) {
        log(Log.WARN, tag, message, null, caller);
    }

    @Override
    public void w(final String tag, final String message, final Throwable e) {
        log(Log.WARN, tag, message, e, null);
    }

    @Override
    public void w(final String tag, final String message, final Throwable e,
            final String caller) {
        log(Log.WARN, tag, message, e, caller);
    }

    @Override
    public void w(final String tag, final Throwable e) {
        // Passes a null message, which toString shows as "null" and write() stores as an empty
        // line.
        log(Log.WARN, tag, null, e, null);
    }

    @Override
    public void w(final String tag, final Throwable exception, final String caller) {
        log(Log.WARN, tag, null, exception, caller);
    }

    @Override
    public void write(final BufferedWriter writer) {
        // write data to file
        synchronized (logData) {
            final int size = logData.size();
            try {
                // the entry count is written as a single character
                writer.write(size);

                for (int i = 0; i < size; i++) {
                    LogEntry l = logData.elementAt(i);

                    // Each entry takes eight lines: timestamp, level, tag, message, caller, PID,
                    // exception message and cause message.
                    writer.write(dateFormat.format(new Date(l.when)));
                    writer.newLine();

                    // A priority outside the known values writes an empty level line, and read()
                    // then leaves the priority at -1.
                    String level = "";
                    switch (l.priority) {
                    case PRIORITY_PERF:
                        level = LEVEL_PERF;
                        break;
                    case Log.INFO:
                        level = LEVEL_INFO;
                        break;
                    case Log.DEBUG:
                        level = LEVEL_DEBUG;
                        break;
                    case Log.VERBOSE:
                        level = LEVEL_VERBOSE;
                        break;
                    case Log.WARN:
                        level = LEVEL_WARN;
                        break;
                    case Log.ERROR:
                        level = LEVEL_ERROR;
                        break;

                    case Log.ASSERT:
                        level = LEVEL_ASSERT;
                        break;
                    case Log.ASSERT + 1:
                        level = LEVEL_FATAL;
                        break;
                    }
                    writer.write(level);
                    writer.newLine();

                    // Null tag, message and caller are written as empty lines. After read() they
                    // come back as empty strings, not null. A line break inside a field is
                    // written as a space, so each field stays on its own line.
                    writer.write((l.tag == null) ? "" : oneLine(l.tag));
                    writer.newLine();

                    writer.write((l.message == null) ? "" : oneLine(l.message));
                    writer.newLine();

                    writer.write((l.caller == null) ? "" : oneLine(l.caller));
                    writer.newLine();

                    writer.write(Integer.toString(l.PID));
                    writer.newLine();

                    // Only the exception message and its direct cause's message are written, so
                    // the stack trace and exception type are lost on a round trip.
                    final Throwable e = l.ex;
                    String excpMsg = null;
                    String causeMsg = null;
                    if (e != null) {
                        excpMsg = e.getMessage();
                        final Throwable c = e.getCause();
                        if (c != null) {
                            causeMsg = c.getMessage();
                        }
                    }

                    // A missing exception and an exception with a null message both become an
                    // empty line, and read() treats both as having no exception.
                    if (excpMsg == null) {
                        excpMsg = "";
                    }
                    writer.write(oneLine(excpMsg));
                    writer.newLine();

                    if (causeMsg == null) {
                        causeMsg = "";
                    }
                    writer.write(oneLine(causeMsg));
                    writer.newLine();

                }

            } catch (final IOException e) {
                // Errors during writing are recorded as an ERROR entry; this appends to logData
                // while its lock is held, which Java's reentrant locks allow.
                e("Logger", "Error in writing myself!", e);
            }
        }
    }

    /**
     * Turns each line break into a single space: CRLF as a pair, and a lone CR or LF each on its
     * own, e.g. "a\r\nb" becomes "a b" and "a\n\nb" becomes "a  b".
     */
    private static String oneLine(final String text) {
        return text.replaceAll("\r\n|[\r\n]", " ");
    }

}
