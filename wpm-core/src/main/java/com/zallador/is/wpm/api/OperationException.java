/*
 * Signals a failed operation; each constructor hands its arguments unchanged to WpmException,
 * which resolves bundle keys through LogUtils.
 */
package com.zallador.is.wpm.api;

/**
 * Exception type thrown when an Operation execution fails.
 */
public class OperationException extends WpmException {

    public OperationException(final int bundleKey, final Object... subs) {
        super(bundleKey, subs);
    }

    public OperationException(final int bundleKey, final Throwable t, final Object... subs) {
        super(bundleKey, t, subs);
    }

    public OperationException(final String msg) {
        super(msg);
    }

    /**
     * The cause's stack trace ends up in the message text.
     */
    public OperationException(final String msg, Throwable t) {
        super(msg, t);
    }

}
