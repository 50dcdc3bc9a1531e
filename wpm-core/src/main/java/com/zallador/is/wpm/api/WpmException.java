package com.zallador.is.wpm.api;

import com.zallador.is.wpm.utils.LogUtils;
import com.zallador.is.wpm.utils.WpmUtils;

/**
 * Exception type thrown when an error occurs during the WPM operation that may be either recoverable or
 * non-recoverable during the WPM operation.
 * <p>
 * This is the main checked exception generated during the WPM operation.<br>
 * For operation execution exception see {@link RepositoryException}, {@link OperationException}
 * 
 */
public class WpmException extends Exception {

    /**
     * The message is resolved from the log resource bundle by bundleKey, with subs as format
     * arguments.
     */
    public WpmException(final int bundleKey, final Object... subs) {
        super(LogUtils.getString(bundleKey, subs));
    }

    /**
     * Same lookup, but t is chained as the cause.
     */
    public WpmException(final int bundleKey, final Throwable t, final Object... subs) {
        super(LogUtils.getString(bundleKey, subs), t);
    }

    /**
     * Uses msg as the message, unchanged.
     */
    public WpmException(final String msg) {
        super(msg);
    }

    public WpmException(final String msg, Throwable t) {
        // Here t is not chained as the cause; its stack trace text is written into the message
        // instead, so getCause() returns null.
        super(String.format("msg: %s  %s", msg, WpmUtils.stackTraceToString(t)));
    }

}
