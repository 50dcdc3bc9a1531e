/*
 * Declares the state a breakpoint debugger session exposes: breakpoints with a status and a saved
 * pipeline, a call stack of breakpoints, the current flow element and lifecycle handler id, flow
 * states keyed by id, and a last-access time.
 */
package com.wm.app.b2b.server.debugger;

import com.wm.app.b2b.server.debugger.command.DebuggerCommand;
import com.wm.data.IData;
import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowState;

import java.util.List;

/**
 * BreakPointManager stores implementations by client id and relies only on getLastAccesed and
 * updateLastAccesed to decide expiry.
 */
public interface BreakPointSession  {

    public void breakPointActivated(BreakPoint breakPoint);


    /**
     * A unique identifier for the session.
     *
     * @return the session id for this debugger session
     */
    public java.lang.String getSessionId();

    public DebuggerCommand execute(DebuggerCommand command) throws BreakPointNotFoundException,BreakPointException;

    public int getStatus(BreakPoint breakPoint) throws BreakPointNotFoundException;

    /**
     * Callers in this document pass one of the STATUS_BREAK_POINT_* constants from
     * BreakPointConstants.
     */
    public void setStatus(BreakPoint breakPoint, int status) throws BreakPointNotFoundException;

    public IData getPipeline(BreakPoint breakPoint) throws com.wm.app.b2b.server.debugger.BreakPointNotFoundException;

    public void setPipeline(BreakPoint breakPoint, IData pipeline);

    public boolean hasBreakPoint(BreakPoint breakPoint);

    public void insertBreakPoint(BreakPoint breakPoint, int status);

    public void insertBreakPoint(BreakPoint breakPoint);

    public void insertEnabledBreakPoints(List<BreakPoint> breakPoints,boolean clear);

    public void insertBreakPoints(List<BreakPoint> breakPoints,int status,boolean clear);

    public BreakPoint removeBreakPoint(BreakPoint breakPoint) throws BreakPointNotFoundException;

    public void removeBreakPoints(List<BreakPoint> breakPoints);

    public void removeAllBreakPoints();

    public void close();

    public void close(boolean cleanup);

    public BreakPointStack getCallStack();

    public void push(BreakPoint breakPoint);

    public BreakPoint pop();

    public boolean isInMap();

    public BreakPointClientData getBreakPointClientData();

    public FlowElement getCurrentFlowElement();

    public void setCurrentFlowElement(FlowElement element);

    public long getCurrentLifecycleHandlerID();

    public void setCurrentLifecycleHandlerID(long id);

    public FlowState getFlowState(String pipelineActivationID);

    public void insertFlowState(String pipelineActivationID, FlowState state);

    public FlowState removeFlowState(String pipelineActivationID);

	/**
	 * BreakPointManager subtracts this from System.currentTimeMillis and compares the whole
	 * minutes with the configured expiry.
	 */
	public long getLastAccesed();

	/**
	 * BreakPointManager calls this on every successful getSession lookup, which keeps an active
	 * session from being swept.
	 */
	public void updateLastAccesed(long currentTimeMillis);

}
