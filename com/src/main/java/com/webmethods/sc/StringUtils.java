/*
 * Null-tolerant emptiness tests: null and zero-length strings are empty, whitespace-only strings
 * are not.
 */
package com.webmethods.sc;

/**
 * Null-safe string checks.
 */
public class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }
}
