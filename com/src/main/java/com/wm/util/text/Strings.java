package com.wm.util.text;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Text of errors.
 */
public class Strings {

    private Strings() {
    }

    /**
     * @return the exception and its causes on one line, then the stack trace when withStack
     */
    public static String getErrorText(Throwable t, boolean withStack) {
        StringBuilder text = new StringBuilder(String.valueOf(t));
        // The loop stops at a cause that returns itself from getCause.
        for (Throwable cause = t.getCause(); cause != null && cause != cause.getCause(); cause = cause.getCause()) {
            text.append("; caused by: ").append(cause);
        }
        if (withStack) {
            StringWriter trace = new StringWriter();
            // The printed trace already lists the causes, so with withStack they appear twice.
            t.printStackTrace(new PrintWriter(trace));
            text.append(System.lineSeparator()).append(trace);
        }
        return text.toString();
    }
}
