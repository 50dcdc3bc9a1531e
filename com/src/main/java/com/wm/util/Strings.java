/*
 * Null-safe checks: isEmpty for null or "", isBlank also for text that trims to nothing.
 */
package com.wm.util;

/**
 * String checks.
 */
public class Strings {

    private Strings() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
