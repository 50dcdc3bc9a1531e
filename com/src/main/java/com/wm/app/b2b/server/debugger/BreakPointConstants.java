/*
 * Shared names and numbers for the breakpoint debugger: command words, breakpoint status codes,
 * names beginning with $, and the configuration keys and minute values that BreakPointManager
 * reads to sweep and expire sessions.
 */
package com.wm.app.b2b.server.debugger;

public interface BreakPointConstants {
    
    /**
     * Interface fields are implicitly public, static and final, so these command strings are
     * constants just like the fields declared with those modifiers below.
     */
    public String RUN_COMMAND_STR = "run";
    
    public String STEP_INTO_COMMAND_STR = "stepin"; 
    
    public String STEP_OVER_COMMAND_STR = "stepover";
    
    public String STEP_OUT_COMMAND_STR = "stepout";
    
    /**
     * BreakPointSessionImpl gives 1 through insertEnabledBreakPoints and 2 through a plain
     * insertBreakPoint. It gives 3 when a breakpoint whose holder still has a pipeline is removed.
     */
    public static final int STATUS_BREAK_POINT_ENABLED    = 1;
    
    public static final int STATUS_BREAK_POINT_DISABLED   = 2;
    
    public static final int STATUS_BREAK_POINT_IMPLICIT  = 3;
    
    public static final String DEBUG_OBJECT_ID_VAR = "$debugoid";
    
    public static final String DEBUG_COMMAND_VAR = "$debugCommand";
    
    public static final String DEBUG_BREAK_POINTS_VAR = "$breakpoints";
    
    public static final String DEBUG_BREAK_POINT_VAR = "$breakpoint";
    
    public static final String DEBUG_IGNORE_BREAK_POINTS_VAR = "$isIgnoreBreakPoints";
    
    public static final String TRIGGERED_BREAK_POINT_VAR = "$triggeredBreakPoint";
    
    public static final String HOST_NAME_VAR = "$hostName";
    
    public static final String HOST_PORT_VAR = "$hostPort";
    
    public static final String IS_END_OF_MAP_VAR = "$isEndOfMap";
    
    public static final String IS_END_OF_FLOW_VAR = "$isEndOfFlow";
    
    public static final String IS_END_OF_SESSION_VAR = "$isEndOfSession";
    
    public static final String CAN_STEP_IN_VAR = "$canStepIn";
    
    public static final String CAN_STEP_OUT_VAR = "$canStepOut";
    
    public static final String CALL_STACK_VAR = "$callStack";
    
    public static final String STOP_AT_START_VAR = "$stopAtStart";
    
    public static final String POPPED_BREAK_POINT = "$poppedBreakPoint";
    
    public static final String POPPED_FOREACH_BREAK_POINT = "$poppedForEachBreakPoint";
    
    /**
     * BreakPointManager multiplies the value read for this key by 60000 to get the sweep period,
     * so 15 gives 900000 ms.
     */
    public static final String EXPIRED_BP_SESSION_REMOVAL_INTERVAL_KEY = "watt.server.breakpoint.session.sweeperInterval";
    
    public static final int EXPIRED_BP_SESSION_REMOVAL_INTERVAL = 15;
    
    /**
     * Expiry is in minutes and is compared with whole elapsed minutes, so with 30 a session idle
     * for 30 min 59 s is still live.
     */
    public static final String BP_SESSION_EXPIRY_KEY = "watt.server.breakpoint.session.expiryTime";
    
    public static final int BP_SESSION_EXPIRY_TIME = 30;

}
