package com.wm.app.b2b.server.debugger.command;

/**
 * A command of a debugger client.
 */
public class DebuggerCommand {
}
