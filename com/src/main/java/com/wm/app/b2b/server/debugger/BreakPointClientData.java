package com.wm.app.b2b.server.debugger;

/**
 * What a debugger client tells about itself.
 */
public class BreakPointClientData {

    /**
     * Holds no state, so any two instances carry the same information.
     */
    public BreakPointClientData() {
    }
}
