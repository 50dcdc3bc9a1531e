package com.zallador.is.dynamicvariables;

/**
 * Writes processor messages to standard output, one line a message.
 */
public class DynamicVariablesLogger {

    private DynamicVariablesLogger() {
    }

    public static void logInfo(int code, Object... args) {
        System.out.println("[INFO] " + DynamicVariablesHelper.getMessage(code, args));
    }

    public static void logError(int code, Object... args) {
        // Errors also go to standard output, so they stay in order with info lines.
        System.out.println("[ERROR] " + DynamicVariablesHelper.getMessage(code, args));
    }
}
