package com.wm.app.b2b.server.debugger;

/**
 * A debugger client with no session.
 */
public class BreakPointSessionNotFoundException extends Exception {

    public BreakPointSessionNotFoundException(String clientId) {
        // The client id goes into the message as given, so null prints as "null".
        super("No debugger session for client " + clientId);
    }
}
