package com.zallador.is.wpm.utils;

/**
 * Access to the operating system the WPM runs on.
 */
public class SystemUtils {

    private SystemUtils() {
    }

    public static boolean isWindows() {
        // If os.name is missing, the result is false. Any casing of a "windows" prefix matches.
        return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
    }

    public static Runtime getRuntime() {
        return Runtime.getRuntime();
    }
}
