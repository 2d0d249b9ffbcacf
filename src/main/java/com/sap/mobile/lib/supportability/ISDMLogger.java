package com.sap.mobile.lib.supportability;

/**
 * Logging of the SDM library: one method family per level (v, d, i, w, e, wtf and p for
 * performance), each with an optional throwable and caller. An entry is kept only if its level is
 * at least the log level.
 */
@Deprecated
public interface ISDMLogger {

    boolean canLog();

    /**
     * An entry is kept only at or above this level. With Log.WARN (5), the v, d and i calls are
     * dropped and w, e and wtf are kept.
     */
    int getLogLevel();

    void setLogLevel(int logLevel);

    void logFullLocation(boolean enable);

    boolean logsFullLocation();

    /**
     * The fields come in this fixed order. Swapping two strings still compiles but mislabels them.
     */
    void setHeaderData(String osVersion, String appName, String appVersion, String thirdParty, String hwVersion, String user,
            String timezone, String language, String baseUrl);

    void v(String tag, String message);

    void v(String tag, String message, String caller);

    void v(String tag, String message, Throwable e);

    void v(String tag, String message, Throwable e, String caller);

    void d(String tag, String message);

    void d(String tag, String message, String caller);

    void d(String tag, String message, Throwable e);

    void d(String tag, String message, Throwable e, String caller);

    void i(String tag, String message);

    void i(String tag, String message, String caller);

    void i(String tag, String message, Throwable e);

    void i(String tag, String message, Throwable e, String caller);

    void w(String tag, String message);

    void w(String tag, String message, String caller);

    void w(String tag, String message, Throwable e);

    void w(String tag, String message, Throwable e, String caller);

    void w(String tag, Throwable e);

    void w(String tag, Throwable e, String caller);

    void e(String tag, String message);

    void e(String tag, String message, String caller);

    void e(String tag, String message, Throwable e);

    void e(String tag, String message, Throwable e, String caller);

    /**
     * As in android.util.Log, wtf is for conditions that should never happen.
     */
    void wtf(String tag, String message);

    void wtf(String tag, String message, String caller);

    void wtf(String tag, String message, Throwable e);

    void wtf(String tag, String message, Throwable e, String caller);

    void wtf(String tag, Throwable e);

    void wtf(String tag, Throwable e, String caller);

    /**
     * Performance lines, logged apart from the level methods.
     */
    void p(String tag, String message);

    void p(String tag, String message, String caller);
}
