package com.wm.lang.ns;

/**
 * A value or name that does not fit its namespace type.
 */
public class NSException extends Exception {

    /**
     * Only a message is kept; there is no cause.
     */
    public NSException(String message) {
        super(message);
    }
}
