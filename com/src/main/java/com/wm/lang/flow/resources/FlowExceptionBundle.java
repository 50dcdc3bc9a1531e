package com.wm.lang.flow.resources;

import java.util.ListResourceBundle;

/**
 * Flow error messages.
 */
public class FlowExceptionBundle extends ListResourceBundle {

    /** A global variable that a flow refers to is not set. */
    public static final String GLOBAL_VARIABLE_DOES_NOT_EXIST = "GLOBAL_VARIABLE_DOES_NOT_EXIST";

    /**
     * Each row pairs a key with its message; {0} takes the first argument given when the message
     * is formatted.
     */
    static final Object[][] contents = {
            { GLOBAL_VARIABLE_DOES_NOT_EXIST, "Global variable {0} does not exist" },
    };

    @Override
    protected Object[][] getContents() {
        return contents;
    }
}
