/*
 * Pairs a breakpoint with an integer status and the pipeline captured there; status and pipeline
 * can both be replaced after construction.
 */
package com.wm.app.b2b.server.debugger;

import com.wm.data.IData;

/**
 * A breakpoint's status and the pipeline captured there.
 */
public class BreakPointHolder {

    private final BreakPoint breakPoint;
    private int status;
    private IData pipeline;

    public BreakPointHolder(BreakPoint breakPoint, int status) {
        // The pipeline starts null until setPipeline is called.
        this(breakPoint, status, null);
    }

    public BreakPointHolder(BreakPoint breakPoint, int status, IData pipeline) {
        this.breakPoint = breakPoint;
        this.status = status;
        this.pipeline = pipeline;
    }

    public IData getPipeline() {
        return pipeline;
    }

    public void setPipeline(IData pipeline) {
        this.pipeline = pipeline;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
