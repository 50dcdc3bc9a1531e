/*
 * Holds the values a flow exit carries plus a localized error code, message and arguments that are
 * set after construction.
 */
package com.wm.lang.flow;

import com.wm.util.Values;

/**
 * An exit from a flow, with the signal and the error it carries.
 */
public class FlowExit {

    /**
     * Names of the signals an exit can raise.
     */
    public static String[] signalOptions = { "SUCCESS", "FAILURE" };

    private final Values values;
    private String code;
    private String message;
    private Object[] args;

    public FlowExit(Values values) {
        this.values = values;
    }

    /**
     * Code, message and args stay null until this is called.
     */
    public void setLocalizedExceptionInfo(String code, String message, Object[] args) {
        this.code = code;
        this.message = message;
        this.args = args;
    }

    public Values getValues() {
        return values;
    }

    public String getCode() {
        return code;
    }

    public Object[] getArgs() {
        return args;
    }
}
