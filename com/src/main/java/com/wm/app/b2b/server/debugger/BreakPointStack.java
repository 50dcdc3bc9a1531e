package com.wm.app.b2b.server.debugger;

import java.util.Stack;

/**
 * The breakpoints a flow is inside, innermost on top.
 */
public class BreakPointStack extends Stack<BreakPoint> {
}
