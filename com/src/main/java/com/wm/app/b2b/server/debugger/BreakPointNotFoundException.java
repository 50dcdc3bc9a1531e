package com.wm.app.b2b.server.debugger;

/**
 * A breakpoint the session does not hold.
 */
public class BreakPointNotFoundException extends BreakPointException {

    public BreakPointNotFoundException(BreakPoint breakPoint) {
        // A null breakpoint gives the text "Breakpoint null not found" instead of failing.
        super("Breakpoint " + (breakPoint == null ? null : breakPoint.getId()) + " not found");
    }
}
