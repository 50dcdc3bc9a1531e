/*
 * Mutable record of a running flow: the current step, its namespace, the last error and its info,
 * the exit taken and a done flag. Setters store values without checks, and a new state has every
 * field null and done false.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.lang.ns.Namespace;

/**
 * The state of a running flow.
 */
public class FlowState {

    private FlowElement current;
    private Namespace namespace;
    private IData lastErrorInfo;
    private Throwable error;
    private FlowExit exit;
    private boolean done;

    public FlowState() {
    }

    public FlowElement current() {
        return current;
    }

    /**
     * Accepts null, which leaves the state with no current step.
     */
    public void setCurrent(FlowElement current) {
        this.current = current;
    }

    public Namespace getNamespace() {
        return namespace;
    }

    public void setNamespace(Namespace namespace) {
        this.namespace = namespace;
    }

    public IData getLastErrorInfo() {
        return lastErrorInfo;
    }

    public void setLastErrorInfo(IData lastErrorInfo) {
        this.lastErrorInfo = lastErrorInfo;
    }

    public Throwable getError() {
        return error;
    }

    /**
     * The error and the exit are kept separately; setting one leaves the other unchanged.
     */
    public void setError(Throwable error) {
        this.error = error;
    }

    public FlowExit getExit() {
        return exit;
    }

    public void setExit(FlowExit exit) {
        this.exit = exit;
    }

    public boolean isDone() {
        return done;
    }

    /**
     * Nothing here clears the other fields when the flow is marked done.
     */
    public void setDone(boolean done) {
        this.done = done;
    }
}
