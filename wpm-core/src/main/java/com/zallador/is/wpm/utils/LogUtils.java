/*
 * Turns numbered message codes into text from a resource bundle and writes the results to standard
 * error when their severity passes a threshold. Each public log method builds its text through
 * getString, which looks up the code in a bundle created on first use and fills placeholders with
 * MessageFormat, then passes the text to logImpl. The threshold comes from the logLevel system
 * property, read once and cached. Lower enum ordinals mean more severe levels, so a message prints
 * when its ordinal is at or below the threshold.
 */
package com.zallador.is.wpm.utils;

import com.zallador.is.wpm.impl.WpmMsgBundle;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class LogUtils {
    private LogUtils() {}

    public static enum LogLevel {
        CRITICAL, ERROR, WARN, INFO, DEBUG, TRACE
    }

    private static ResourceBundle msgBundle = null;
    private static int wpmLogLevel = -1;

    public static void logException(int code, LogLevel logLevel, Throwable thrown, Object... subst) {
        logImpl(getString(code, subst), code, logLevel, thrown);
    }

    public static void logException(int code, LogLevel logLevel, Throwable thrown) {
        // The throwable's message is put into the text, and since logImpl gets null here, no stack
        // trace is printed.
        logImpl(getString(code, thrown.getMessage()), code, logLevel, null);
    }

    public static void logException(int code, LogLevel logLevel, String msg) {
        // The text is printed as given, with no bundle lookup.
        logImpl(msg, code, logLevel, null);
    }

    public static void logWarning(int code, Object... subst) {
        logImpl(getString(code, subst), code, LogUtils.LogLevel.WARN, null);
    }

    public static void logInfo(int code) {
        logImpl(getString(code), code, LogUtils.LogLevel.INFO, null);
    }

    public static void logInfo(int code, Object... subst) {
        logImpl(getString(code, subst), code, LogUtils.LogLevel.INFO, null);
    }

    public static void logDebug(int code) {
        logImpl(getString(code), code, LogUtils.LogLevel.DEBUG, null);
    }

    public static void logDebug(int code, Object... subst) {
        logImpl(getString(code, subst), code, LogUtils.LogLevel.DEBUG, null);
    }

    public static void logTrace(int code) {
        logImpl(getString(code), code, LogUtils.LogLevel.TRACE, null);
    }

    public static void logTrace(int code, Object... subst) {
        logImpl(getString(code, subst), code, LogUtils.LogLevel.TRACE, null);
    }

    public static void logMessage(int code, LogLevel logLevel, Object... subst) {
        logImpl(getString(code, subst), code, logLevel, null);
    }

    public static void logMessage(int code, LogLevel logLevel) {
        Object[] subst = {};
        logImpl(getString(code, subst), code, logLevel, null);
    }

    public static void logMessage(int code, LogLevel logLevel, String subParameter) {
        Object[] subst = {subParameter};
        logImpl(getString(code, subst), code, logLevel, null);
    }

    public static String getString(int code, Object[] subst) {
        String msg = null;
        try {
            // The code's decimal string is the bundle key, so code 42 looks up "42".
            msg = getMsgBundle().getString(Integer.toString(code));
            MessageFormat mf = new MessageFormat(msg);
            mf.applyPattern(msg);
            msg = mf.format(subst);
        } catch (Exception e) {
            // A missing key or a bad pattern gives the code plus the exception message instead of
            // throwing to the caller.
            msg = String.format("%s, Exception msg: %s", code, e.getMessage());
        } finally {
            if (msg == null) {
                // Fallback so that callers never receive null.
                msg = "" + code;
            }
        }
        return msg;
    }

    public static String getString(int code, String param) {
        return getString(code, new Object[] {param});
    }

    public static String getString(int code) {
        Object[] subst = {};
        return getString(code, subst);
    }

    public static int getLogLevel() {
        // retrieve property for log level
        if (wpmLogLevel == -1) {
            // Read only on the first call, while the cache still holds -1, so later property
            // changes are not seen. For example, -DlogLevel=warn matches WARN case-insensitively
            // and gives ordinal 2, so CRITICAL, ERROR and WARN print.
            String level = System.getProperties().getProperty("logLevel");
            if (level != null) {
                LogLevel[] lvs = LogLevel.values();
                for (LogLevel lv : lvs) {
                    if (lv.name().equalsIgnoreCase(level)) {
                        wpmLogLevel = lv.ordinal();
                        return wpmLogLevel;
                    }
                }
            }
            // No value, or one that names no level, gives INFO.
            wpmLogLevel = LogLevel.INFO.ordinal();
        }
        return wpmLogLevel;
    }

    private static void logImpl(String message, int code, LogLevel logLevel, Throwable thrown) {
        try {
            // Check the error level and print
            if (logLevel.ordinal() <= getLogLevel()) {
                System.err.println(String.format("(wpm) code: %s severity: %s, message: %s", code, logLevel, message));
            }
            // The stack trace prints even when the level check above filtered out the message
            // line.
            if (thrown != null) {
                thrown.printStackTrace(System.err);
            }
        } catch (Exception e) {
            // logging should never throw errors
            String cause = e.getMessage();
            // Uses the class name when the exception has no message.
            if (cause == null) {
                cause = e.getClass().getName();
            }
            String errMsg = String.format("Error logging message: %s", cause);
            System.err.println(errMsg);
            e.printStackTrace(System.err);
        }
    }

    private static ResourceBundle getMsgBundle() {
        // Created on the first lookup and reused after that.
        if (msgBundle == null) {
            msgBundle = new WpmMsgBundle();
        }
        return msgBundle;
    }
}
