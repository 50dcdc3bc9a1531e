package com.wm.app.b2b.server.debugger;

/**
 * A debugger request that failed.
 */
public class BreakPointException extends Exception {

    /**
     * Checked, so callers must handle or declare it.
     */
    public BreakPointException(String message) {
        super(message);
    }
}
