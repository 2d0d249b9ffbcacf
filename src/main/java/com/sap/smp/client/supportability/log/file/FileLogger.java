package com.sap.smp.client.supportability.log.file;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.sap.smp.client.supportability.ClientLogEntry;
import com.sap.smp.client.supportability.ClientLogLevel;
import com.sap.smp.client.supportability.log.ClientLogEntryImpl;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicLong;

/**
 * File based sessionLogs. Messages are logged asynchronously, thus keeping the dependency on i/o less.
 * <p>
 * Thread safe.
 *
 */
public final class FileLogger {

    /**
     * Creating the instance starts a handler thread that lives for the whole process.
     */
    static class SingletonHolder {
        static final FileLogger INSTANCE = new FileLogger();
    }

    /**
     * Provides ability to sort log file names by their index.
     */
    static class LogFileNameComparator implements Comparator<String> {
        @Override
        public int compare(String f1, String f2) {
            // Each file name yields an index of -1 for the base file or a non-negative number for
            // a rotated file, so the base file sorts first. An index token that is not a number
            // throws NumberFormatException. Two names with the same index count as equal, so the
            // TreeSet in getLogFiles keeps only one of them.
            return getLogFileIndex(f1) - getLogFileIndex(f2);
        }
    }

    /**
     * Writes logs asynchronously to file.
     *
     */
    class FileLoggerCallback implements Handler.Callback {
        /**
         * dot(.) by default. Separates base log file name from index portion indicating sint log sequence.
         */
        private static final String DOT = ".";

        private static final String LOG_TAG = "FILE_LOGGER_TASK";

        private File currLogFile;

        /**
         * Removes session logs which are more aged than {@link FileLogger#fileAge} current time.
         */
        private void checkForOldLogFiles() {
            List<File> logFiles = FileLogger.getInstance().getLogFiles();
            for (File logFile : logFiles) {
                // fileAge is an int of milliseconds, which caps it at about 24.8 days. The default
                // of 7 days is 604,800,000 ms.
                if ((System.currentTimeMillis() - logFile.lastModified()) > fileAge) {
                    logFile.delete();
                }
            }
        }

        /**
         * @param baseFile session log file name
         * @param index    session log index
         * @return session log file
         */
        private File createLogFile(File baseFile, long index) {
            File logFile = null;
            StringBuilder sb = new StringBuilder(fileName);
            sb.append(DOT).append(index);
            // When the directory is not writable, this returns null, but old-file cleanup still
            // runs.
            if (baseFile.canWrite()) {
                logFile = new File(baseFile, sb.toString());
                if (logFile.exists()) {
                    logFile.delete();
                }
            }
            checkForOldLogFiles();
            return logFile;
        }

        @Override
        public boolean handleMessage(final Message msg) {
            try {
                // msg.obj may be null, and serialize then writes a header-only record that cannot
                // be read back.
                log((ClientLogEntryImpl) msg.obj);
            } finally {
                // Every message frees its slot even if writing throws. Without this, log() would
                // eventually block forever.
                semaphore.release();
            }
            return false;
        }

        private void log(ClientLogEntryImpl logEntry) {
            if (currLogFile == null) {
                currLogFile = new File(root, fileName);
            }
            final byte[] bytes = FileLogSerializer.serialize(logEntry);
            // The extra 4 bytes are the int length prefix written before each record. Rotation
            // happens before the write, so a single record larger than fileSize still goes into
            // the new, empty file.
            if ((currLogFile.length() + bytes.length + 4) > fileSize) {
                switchToNewFile();
            }
            {
                FileOutputStream out = null;
                DataOutputStream dout = null;
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(currLogFile, true);
                    out = fos;
                    final int length = bytes.length;
                    dout = new DataOutputStream(fos);
                    // Each record is stored on disk as a 4-byte big-endian length followed by the
                    // serialized bytes. iterateLogEntries reads records back in exactly this
                    // layout.
                    dout.writeInt(length);
                    dout.flush();
                    fos.write(bytes);
                } catch (FileNotFoundException e) {
                    Log.e(LOG_TAG, "Failed to write log into file", e);
                } catch (IOException e) {
                    Log.e(LOG_TAG, "Failed to write log into file", e);
                } finally {
                    if (dout != null) {
                        try {
                            dout.close();
                            if (out != null) {
                                out.close();
                            }
                        } catch (IOException e) {
                            Log.e(LOG_TAG, "Failed to close stream during log writing", e);
                        }
                    }
                }
            }
        }

        /**
         * Switches file when current file reaches maximum size.
         */
        private synchronized void switchToNewFile() {
            if (currLogFile != null) {
                final long index = getNextLogFileIndex();
                // Renames the live file into the numbered slot. createLogFile first deletes any
                // existing file with that index, so the oldest rotated file is overwritten. If the
                // directory cannot be written, createLogFile returns null.
                currLogFile.renameTo(createLogFile(root, index));
                // Writing always continues in the unindexed base file. Only rotated files get an
                // index suffix.
                currLogFile = new File(root, fileName);
            }
        }
    }

    /**
     * Logs {@link ClientLogEntry} to file.
     */
    private final Handler logHandler;

    /**
     * Handler callback writing log entries to file.
     */
    private final FileLoggerCallback fileLoggerCallback;

    private static final String LOG_TAG = "FILE_LOGGER";

    /**
     * file prefix e.g. myapp default name
     */
    public final static String FILE_NAME_DEF = "application.log";

    /**
     * file size in bytes e.g 100kb default size
     */
    public final static int FILE_SIZE_MAX_DEF = 100 * 1024;

    /**
     * maxim file count in a sessionLogs directory e.g. 10 files
     */
    public final static int FILE_COUNT_MAX_DEF = 10;

    /**
     * max allowable file age in msec. Default is 7 days in msec.
     */
    public final static int FILE_AGE_MAX_DEF = 7 * 24 * 60 * 60 * 1000;

    /**
     * sap-supportability.properties key for log file name
     */
    private final static String K_LOG_FILE_NAME = "file_name";

    /**
     * sap-supportability.properties key for log file size
     */
    private final static String K_LOG_FILE_SIZE = "file_size";

    /**
     * sap-supportability.properties key for log file count
     */
    private final static String K_LOG_FILE_COUNT = "file_count";

    /**
     * sap-supportability.properties key for log file age
     */
    private final static String K_LOG_FILE_AGE = "file_age";

    /**
     * At most 250 entries can be waiting for the writer thread. Beyond that, log() blocks the
     * caller until a write finishes.
     */
    private static final int MAX_LOG_QUEUE_SIZE = 250;

    private final Semaphore semaphore = new Semaphore(MAX_LOG_QUEUE_SIZE);

    /**
     * Name of configuration file needs to be packaged in client application assets folder
     */
    private static final String PROPERTY_FILE = "sap-supportability.properties";

    /**
     * Log file name as provided in supportability config file {@link FileLogger#PROPERTY_FILE}. Default session log
     * file is {@link FileLogger#FILE_NAME_DEF}
     */
    private static String fileName = FILE_NAME_DEF;

    /**
     * log file size as provided in supportability config file {@link FileLogger#PROPERTY_FILE}. Default session log
     * file size is {@link FileLogger#FILE_SIZE_MAX_DEF}
     */
    private static int fileSize = FILE_SIZE_MAX_DEF;

    /**
     * log file count as provided in supportability config file {@link FileLogger#PROPERTY_FILE}. Default session log
     * file count is {@link FileLogger#FILE_COUNT_MAX_DEF}
     */
    private static int fileCount = FILE_COUNT_MAX_DEF;

    /**
     * log file max time to live as provided in supportability config file {@link FileLogger#PROPERTY_FILE}. Default
     * session log file age is {@link FileLogger#FILE_AGE_MAX_DEF}
     */
    private static int fileAge = FILE_AGE_MAX_DEF;

    private final Properties logProps = new Properties();

    /**
     * log root directory name. By default it is one provided by {@link Context#getFilesDir()}
     */
    private volatile File root;

    /**
     * Dot(.) separates base log file name from index portion indicating sint log sequence.
     */
    private static final String DOT = ".";

    /**
     * Log file running index. {@link FileLogger#getNextLogFileIndex()} increments index prior to log file creation.
     * Hence initial value is -1.
     */
    private final AtomicLong fileIndex = new AtomicLong(-1);

    /**
     * List of uploaded files.
     * <p>
     * Const file age is used to recycle the files.
     */
    private final List<File> uploaded = new ArrayList<File>();

    /**
     * Returns the third dot-separated token as the index. For "application.log.3" the tokens are
     * application, log and 3, giving 3. A base name with a different number of dots shifts which
     * token is read.
     */
    private static int getLogFileIndex(String logFileName) {
        int fIndex = -1;
        List<String> tokens = new ArrayList<String>();
        StringTokenizer tokenizer = new StringTokenizer(logFileName, DOT);
        while (tokenizer.hasMoreElements()) {
            tokens.add(tokenizer.nextToken());
        }
        if (tokens.size() > 2) {
            fIndex = Integer.valueOf(tokens.get(2));
        }
        return fIndex;
    }

    private long getNextLogFileIndex() {
        // Wraps the index into 0..fileCount-1. With fileCount 10 the indexes run 0 to 9 and then 0
        // again, which is what caps the number of rotated files. A fileCount of 0 throws
        // ArithmeticException.
        return fileIndex.incrementAndGet() % fileCount;
    }

    private FileLogger() {
        final HandlerThread handlerThread = new HandlerThread("SAP-FileLoggerHandler");
        handlerThread.start();
        fileLoggerCallback = new FileLoggerCallback();
        logHandler = new Handler(handlerThread.getLooper(), fileLoggerCallback);
    }

    /**
     * @return session log files
     */
    public List<File> getLogFiles() {
        // The TreeSet orders files by index, with the base file first, and drops names that share
        // an index.
        Set<String> logFileNames = new TreeSet<String>(new LogFileNameComparator());

        //load file names
        List<File> sessionLogFiles = new ArrayList<File>();
        FilenameFilter FILE_FILTER = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                // Matches by prefix, so any file whose name starts with fileName is picked up,
                // including the live base file.
                return filename.startsWith(fileName);
            }
        };
        // root is null until setContext runs, so calling this earlier throws NullPointerException.
        // A failed list() call returns null, which the loop below does not handle.
        String[] fileNames = root.list(FILE_FILTER);
        for (String fileName : fileNames) {
            logFileNames.add(fileName);
        }

        //order logs by index
        for (String sessionFileName : logFileNames) {
            sessionLogFiles.add(new File(root, sessionFileName));
        }
        return sessionLogFiles;
    }

    /**
     * Collects persisted session log entries into a list.
     * <p>
     * Implementation Notes: Current implementation loads all matching log entries into memory.
     *
     * @param sourceName log source name. Can be <code>null</code> in which case log entries of all sources are collected.
     * @param logLevel   log level. Can be <code>null</code> is which case log entries of all levels are collected.
     * @return filtered session log entries (subset of persisted sessionLogs)
     */
    public synchronized List<ClientLogEntry> getLogEntries(String sourceName, ClientLogLevel logLevel) {
        List<ClientLogEntry> logEntries = new ArrayList<ClientLogEntry>();
        for (Iterator<ClientLogEntry> iterator = iterateLogEntries(sourceName, logLevel); iterator.hasNext(); ) {
            logEntries.add(iterator.next());
        }
        return logEntries;
    }

    /**
     * Provides ability to iterate over persisted session sessionLogs.
     * <p>
     * Log entries are read lazily from the log files.
     *
     * @param sourceName log source name. Can be <code>null</code> in which case log entries of all sources are iterated.
     * @param logLevel   log level. Can be <code>null</code> is which case log entries of all levels are iterated.
     * @return filtered session log entries (subset of persisted sessionLogs)
     */
    public Iterator<ClientLogEntry> iterateLogEntries(String sourceName, ClientLogLevel logLevel) {
        // A null level becomes ALL. Entries pass when their grade is at or below the requested
        // grade.
        final ClientLogLevel retLevel = (logLevel == null) ? ClientLogLevel.ALL : logLevel;
        final List<File> retLogFiles = getLogFiles();
        return new Iterator<ClientLogEntry>() {
            private final Iterator<File> itLogFiles = retLogFiles.iterator();
            private DataInputStream din;
            private ClientLogEntry next;
            private File currentFile;

            {
                jumpToNext();
            }

            private void jumpToNext() {
                next = null;
                // Keeps reading until an entry passes the filter or every file is used up. Files
                // that have disappeared since listing are skipped.
                while (next == null && (itLogFiles.hasNext() || din != null)) {
                    try {

                        if (din == null) {
                            File logFile = null;
                            boolean locateNext = false;
                            while ((!locateNext) && itLogFiles.hasNext()) {
                                logFile = itLogFiles.next();
                                locateNext = logFile.exists();
                            }
                            if (locateNext) {
                                din = new DataInputStream(new FileInputStream(logFile));
                                currentFile = logFile;
                            }
                        }
                        if (din != null) {
                            // available() is used as the end-of-file test. An entry that fails the
                            // filter leaves next null, so the loop reads the following record.
                            if (din.available() > 0) {
                                final int length = din.readInt();
                                final byte[] recordBytes = new byte[length];
                                // A single read() call may return fewer bytes than requested, and
                                // that is treated here as corruption.
                                final int read = din.read(recordBytes);
                                if (read != length) {
                                    throw new IllegalStateException("Unexpected number of bytes read when deserializing log entry. Expected: " + length + ", Actual: " + read);
                                }
                                ClientLogEntry clientLog = FileLogSerializer.deserialize(recordBytes);
                                //return results if passing filter
                                if (clientLog != null) {
                                    if (sourceName == null || sourceName.equals(clientLog.getSourceName())) {
                                        if (retLevel == ClientLogLevel.ALL || clientLog.getLogLevel().getGrade() <= retLevel.getGrade()) {
                                            next = clientLog;
                                        }
                                    }
                                }
                            } else {
                                try {
                                    din.close();
                                } catch (IOException e) {
                                    Log.w(LOG_TAG, "Failed to close input stream during getting log entries. Continuing as this error is recoverable.", e);
                                } finally {
                                    din = null;
                                }
                            }
                        }
                    } catch (FileNotFoundException e) {
                        Log.w(LOG_TAG, "Failed to get log entries from file: " + currentFile, e);
                    } catch (IOException e) {
                        throw new IllegalStateException("Failed to get log entries", e);
                    }
                }
            }

            @Override
            protected void finalize() throws IOException {
                if (din != null) {
                    din.close();
                }
            }

            @Override
            public boolean hasNext() {
                return next != null;
            }

            @Override
            public ClientLogEntry next() {
                try {
                    return next;
                } finally {
                    jumpToNext();
                }
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

    public static FileLogger getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Log client sessionLogs using local persisted store.
     *
     * @param clientLog {@link ClientLogEntry} to be persisted
     */
    public void log(ClientLogEntryImpl clientLog) {
        try {
            // Applies backpressure: log() blocks while 250 entries are already queued. An
            // interrupt during the wait is rethrown as IllegalStateException and the entry is
            // dropped.
            semaphore.acquire();
        } catch (InterruptedException logError) {
            throw new IllegalStateException(logError);
        }
        final Message msg = logHandler.obtainMessage();
        msg.obj = clientLog;
        logHandler.sendMessage(msg);
    }

    /**
     * Supply context to logger. This context is normally provided thru application implementation of {@link Application#onCreate()} or
     * first {@link Activity#onCreate(Bundle)}.
     *
     * @param context MAF {@link Context}
     */
    public void setContext(Context context) {
        // Must be called before any logging or listing, because root is null until then. Missing
        // or unreadable properties leave every setting at its default.
        root = context.getFilesDir();

        //open property file
        {
            InputStream instream;
            try {
                instream = context.getAssets().open(PROPERTY_FILE);
            } catch (IOException e) {
                //use defaults
                return;
            }
            try {
                logProps.load(instream);
            } catch (IOException e) {
                //use defaults
                return;
            }
        }
        // These are static fields, and changing them while files exist alters which files the
        // prefix filter and index parsing recognise.
        fileName = logProps.getProperty(K_LOG_FILE_NAME, FILE_NAME_DEF);
        try {
            // A value that is not a number keeps the previous setting and logs a warning instead
            // of failing.
            fileSize = Integer.valueOf(logProps.getProperty(K_LOG_FILE_SIZE, String.valueOf(FILE_SIZE_MAX_DEF)));
        } catch (NumberFormatException e) {
            Log.w(LOG_TAG, "Failed to set file size from configuration", e);
        }
        try {
            fileCount = Integer.valueOf(logProps.getProperty(K_LOG_FILE_COUNT, String.valueOf(FILE_COUNT_MAX_DEF)));
        } catch (NumberFormatException e) {
            Log.w(LOG_TAG, "Failed to set file count from configuration", e);
        }
        try {
            fileAge = Integer.valueOf(logProps.getProperty(K_LOG_FILE_AGE, String.valueOf(FILE_AGE_MAX_DEF)));
        } catch (NumberFormatException e) {
            Log.w(LOG_TAG, "Failed to set file age from configuration", e);
        }
    }
    
    /**
     * Initialises uploading session logs to a remote location. 
     * <p> 
     * Moves the current log file to an indexed log file and adds all indexed log files into internal uploaded list for later processing in {@link FileLogger#uploadFinished(boolean)}. 
     * Any new log entries enter following, newly created, log file.
     */
    public synchronized void uploadClientLogs() {
        //mark current log file used as saved 
        fileLoggerCallback.switchToNewFile();

        final FilenameFilter FILE_FILTER = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.startsWith(fileName);
            }
        };
        String[] fileNames = root.list(FILE_FILTER);
        for (String fileName : fileNames) {
            // FileLogger.fileName refers to the static field, not to the loop variable that
            // shadows it.
            if (!fileName.equals(FileLogger.fileName)) {
                File f = new File(root, fileName);
                uploaded.add(f);
            }
        }
    }

    /**
     * Finishes upload operation initiated with {@link FileLogger#uploadClientLogs()}. 
     * <p>
     * If <code>deleteUploadedSessionLogs</code> is <code>false</code>, uploaded session logs i.e. {@link FileLogger#uploaded} 
     * are only removed from list. If <code>deleteUploadedSessionLogs</code> is <code>true</code>, uploaded session log 
     * files are first {@link File#delete()}. 
     * 
     * @param deleteUploadedSessionLogs either to delete uploaded log files or not
     */
    public synchronized void uploadFinished(boolean deleteUploadedSessionLogs) {
        if (deleteUploadedSessionLogs) {
            for (File uploadedLogFile : uploaded) {
                uploadedLogFile.delete();
            }
        }
        // The list is cleared either way. The files stay on disk unless deletion was requested,
        // and age-based cleanup can remove them later.
        uploaded.clear();
    }
}
