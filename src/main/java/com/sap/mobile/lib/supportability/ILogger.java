/*
 * Declares one family of overloads per level, d, e, i, v and w. Each takes a tag and a message,
 * optionally with a throwable, a caller or both; w alone also accepts a throwable with no message.
 * Alongside them sit switches for whether logging can happen, the current level, whether the full
 * location is logged, and the header data.
 */
package com.sap.mobile.lib.supportability;

/**
 * The logging calls of the mobile libraries; {@link Logger} implements it. Levels follow
 * {@link android.util.Log}, and p() logs performance lines.
 */
public interface ILogger {

    boolean canLog();

    int getLogLevel();

    void setLogLevel(int level);

    void logFullLocation(boolean log);

    boolean logsFullLocation();

    /**
     * Nine strings describe the device, application, user, time zone, language and server, all
     * passed in one call.
     */
    void setHeaderData(String osVersion, String appName, String appVersion, String thirdParty,
        String hwVersion, String currentUser, String timezone, String language, String baseUrl);

    void d(String tag, String message);

    void d(String tag, String message, String caller);

    void d(String tag, String message, Throwable e);

    void d(String tag, String message, Throwable e, String caller);

    void e(String tag, String message);

    void e(String tag, String message, String caller);

    void e(String tag, String message, Throwable e);

    void e(String tag, String message, Throwable e, String caller);

    void i(String tag, String message);

    void i(String tag, String message, String caller);

    void i(String tag, String message, Throwable e);

    void i(String tag, String message, Throwable e, String caller);

    void v(String tag, String message);

    void v(String tag, String message, String caller);

    void v(String tag, String message, Throwable e);

    void v(String tag, String message, Throwable e, String caller);

    void w(String tag, String message);

    void w(String tag, String message, String caller);

    void w(String tag, String message, Throwable e);

    void w(String tag, String message, Throwable e, String caller);

    /**
     * The only overloads without a message text; d, e, i and v have no such form.
     */
    void w(String tag, Throwable e);

    void w(String tag, Throwable e, String caller);

    void p(String tag, String message);

    void p(String tag, String message, String caller);
}
