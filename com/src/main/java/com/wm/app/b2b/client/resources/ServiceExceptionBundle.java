package com.wm.app.b2b.client.resources;

import java.util.ListResourceBundle;

/**
 * Service client error messages.
 */
public class ServiceExceptionBundle extends ListResourceBundle {

    /** The server cannot be reached. */
    public static final int SVC_SVR_UNREACHABLE = 1;

    /** The session has expired. */
    public static final int SVC_SESSION_EXPIRED = 2;

    /** No server is connected. */
    public static final int SVC_NOT_CONNECTED = 3;

    /**
     * Keys are the int constants written as decimal strings. For example, SVC_SESSION_EXPIRED is
     * looked up as "2".
     */
    static final Object[][] contents = {
            { Integer.toString(SVC_SVR_UNREACHABLE), "The server cannot be reached." },
            { Integer.toString(SVC_SESSION_EXPIRED), "The session has expired." },
            { Integer.toString(SVC_NOT_CONNECTED), "Not connected to a server." },
    };

    @Override
    protected Object[][] getContents() {
        return contents;
    }
}
