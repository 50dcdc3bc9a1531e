/*
 * Supplies core exception texts as a ListResourceBundle keyed by message id; getContents hands
 * back the shared table itself.
 */
package com.wm.resources;

import java.util.ListResourceBundle;

/**
 * Core exception messages.
 */
public class CoreExcpMsgs extends ListResourceBundle {

    /**
     * Each row pairs a dotted message id with its text.
     */
    static final Object[][] contents = {
            { "BAC.0002.0000", "Database access error" },
    };

    @Override
    protected Object[][] getContents() {
        return contents;
    }
}
