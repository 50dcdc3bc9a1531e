/*
 * Writes each journal message as one line on standard error, prefixed with the component id,
 * facility and message id, then a level word. Each public method only picks the level word and
 * turns its argument into text before handing it to write.
 */
package com.wm.util;

import java.util.Arrays;

/**
 * The server journal: one line a message on standard error, tagged with its facility and id.
 */
public class JournalLogger {

    private static final String COMPONENT_ID = "SRV";

    private JournalLogger() {
    }

    /**
     * @return the id of the component that logs under the facility
     */
    public static String getComponentId(int facility) {
        // The facility is ignored, so every facility gets the same id that write puts in each
        // line's prefix.
        return COMPONENT_ID;
    }

    public static void logDebug(int msgId, int facility, String text) {
        write("DEBUG", msgId, facility, text);
    }

    public static void logInfo(int msgId, int facility, String text) {
        write("INFO", msgId, facility, text);
    }

    public static void log(int msgId, int facility, int level, String text) {
        // Numeric levels are written as LEVEL followed by the number, for example LEVEL2.
        write("LEVEL" + level, msgId, facility, text);
    }

    /**
     * @param arg a String or an Object[] of parameters
     */
    public static void log(int msgId, int facility, int level, Object arg) {
        // An Object[] is printed element by element, nested arrays included, so {"a", 1} logs [a,
        // 1]; anything else, null included, goes through String.valueOf.
        write("LEVEL" + level, msgId, facility, arg instanceof Object[] ? Arrays.deepToString((Object[]) arg) : String.valueOf(arg));
    }

    public static void log(int msgId, int facility, String param) {
        write("INFO", msgId, facility, param);
    }

    public static void logError(int msgId, int facility, Exception ex) {
        write("ERROR", msgId, facility, String.valueOf(ex));
    }

    public static void logDebugPlus(int msgId, int facility, String text) {
        write("DEBUG", msgId, facility, text);
    }

    public static void logDebugPlus(int msgId, int facility, int level, Throwable t) {
        write("DEBUG" + level, msgId, facility, String.valueOf(t));
    }

    public static void logWarning(int msgId, int facility, String text) {
        write("WARNING", msgId, facility, text);
    }

    public static void logError(int msgId, int facility, String[] params) {
        write("ERROR", msgId, facility, Arrays.toString(params));
    }

    public static void logCritical(int msgId, int facility, String[] params) {
        write("CRITICAL", msgId, facility, Arrays.toString(params));
    }

    private static void write(String level, int msgId, int facility, String text) {
        // For facility 3 and message 12 at INFO, the line reads [SRV.3.12] INFO followed by the
        // text.
        System.err.println("[" + COMPONENT_ID + "." + facility + "." + msgId + "] " + level + " " + text);
    }
}
