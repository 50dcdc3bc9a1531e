/*
 * Holds one debugger session's state in plain maps. Each breakpoint maps to a holder with a status
 * and an optional pipeline, flow states map by id, and a stack records the breakpoints entered.
 * Removing a breakpoint whose holder still has a pipeline only marks it implicit, and popping the
 * stack clears that pipeline, so a later removal drops the holder entirely.
 */
package com.wm.app.b2b.server.debugger;

import com.wm.app.b2b.server.debugger.command.DebuggerCommand;
import com.wm.data.IData;
import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BreakPointSessionImpl implements BreakPointSession
{
	private static final long	serialVersionUID	= 1L;
	private String				_id;
	/**
	 * Keys are BreakPoint objects, so lookups depend on BreakPoint equality and hashing.
	 */
	private Map<BreakPoint, BreakPointHolder>	_holders;
	private Map<String, FlowState>	_flowStates;
	private BreakPointStack		_callStack;
	private BreakPointClientData _clientData;
	private FlowElement _flowElement;
	private long _lifeCycleHandlerID;
	private long lastAccessed; 
	
	public BreakPointSessionImpl(String id, BreakPointClientData clientData)
	{
		lastAccessed = -1;
		// Stays -1 until setCurrentLifecycleHandlerID is called.
		_lifeCycleHandlerID = -1;
		_id = id;
		_holders = new HashMap<>();
		_callStack = new BreakPointStack();
		_clientData = clientData;
		_flowStates = new HashMap<String, FlowState>();
		lastAccessed = System.currentTimeMillis();
	}
	
	public BreakPointClientData getBreakPointClientData()
	{
		return _clientData;
	}

	public void breakPointActivated(BreakPoint breakPoint)
	{
	}

	/**
	 * A unique identifier for the session.
	 * 
	 * @return the session id for this debugger session
	 */
	public String getSessionId()
	{
		return _id;
	}

	/**
	 * A null breakpoint and an unknown one both end in BreakPointNotFoundException, which
	 * getPipeline, getStatus, setStatus and hasBreakPoint rely on.
	 */
	private BreakPointHolder getBreakPointHolder(BreakPoint breakPoint) throws BreakPointNotFoundException
	{
		if (breakPoint == null)
			throw new BreakPointNotFoundException(null);

		BreakPointHolder holder = _holders.get(breakPoint);

		if (holder == null)
		{
			throw new BreakPointNotFoundException(breakPoint);
		}

		return holder;
	}

	public DebuggerCommand execute(DebuggerCommand command) throws BreakPointNotFoundException, BreakPointException
	{
		return command;
	}

	public IData getPipeline(BreakPoint breakPoint) throws BreakPointNotFoundException
	{
		BreakPointHolder holder = getBreakPointHolder(breakPoint);

		return holder.getPipeline();
	}

	/**
	 * A holder created here gets status 0, which matches none of the STATUS_BREAK_POINT_* values
	 * (1 to 3) until insertBreakPoint or setStatus changes it. A later insertBreakPoint keeps the
	 * pipeline set here.
	 */
	public void setPipeline(BreakPoint breakPoint, IData pipeline)
	{
		BreakPointHolder holder = _holders.get(breakPoint);

		if (holder == null)
		{
			// setPipeline may be called before insertBreakPoint
			holder = new BreakPointHolder(breakPoint, 0, pipeline);
			_holders.put(breakPoint, holder);
		}

		holder.setPipeline(pipeline);
	}

	public int getStatus(BreakPoint breakPoint) throws BreakPointNotFoundException
	{
		BreakPointHolder holder = getBreakPointHolder(breakPoint);

		return holder.getStatus();
	}

	public void setStatus(BreakPoint breakPoint, int status) throws BreakPointNotFoundException
	{
		BreakPointHolder holder = getBreakPointHolder(breakPoint);

		holder.setStatus(status);
	}

	public boolean hasBreakPoint(BreakPoint breakPoint)
	{
		boolean found = true;

		try
		{
			// confirm the breakpoint exists
			getBreakPointHolder(breakPoint);

		} catch (BreakPointNotFoundException ex)
		{
			found = false;
		}

		return found;
	}

	/**
	 * An existing holder keeps its pipeline and only takes the new status, so inserting the same
	 * breakpoint twice leaves one entry.
	 */
	public void insertBreakPoint(BreakPoint breakPoint, int status)
	{
		if (hasBreakPoint(breakPoint))
		{
			try
			{
				setStatus(breakPoint, status);
			} catch (BreakPointNotFoundException e)
			{
				// Only possible if the breakpoint disappears between the
				// hasBreakPoint() call above and our setStatus() call;
				// there is no additional work to do in that case.
			}
		}
		else
		{
			BreakPointHolder holder = new BreakPointHolder(breakPoint, status);
			_holders.put(breakPoint, holder);
		}
	}
	
	public void insertBreakPoint(BreakPoint breakPoint)
	{
		insertBreakPoint(breakPoint, BreakPointConstants.STATUS_BREAK_POINT_DISABLED);
	}

	public void insertEnabledBreakPoints(List<BreakPoint> breakpoints, boolean clear)
	{
		insertBreakPoints(breakpoints, BreakPointConstants.STATUS_BREAK_POINT_ENABLED, clear);
	}

	/**
	 * With clear set, holders that still have a pipeline survive as implicit and then take the new
	 * status if the list names them again. A null or empty list inserts nothing.
	 */
	public void insertBreakPoints(List<BreakPoint> breakpoints, int status, boolean clear)
	{
		if (clear)
			removeAllBreakPoints();

		if (breakpoints != null && !breakpoints.isEmpty())
		{
			int size = breakpoints.size();

			for (int i = 0; i < size; i++)
			{
				BreakPoint bp = breakpoints.get(i);
				insertBreakPoint(bp, status);
			}
		}
	}

	/**
	 * Unlike the interface signature, this never throws: a null or unknown breakpoint is ignored,
	 * and the argument is returned either way.
	 */
	public BreakPoint removeBreakPoint(BreakPoint breakPoint)
	{
		try {
			// A holder with a pipeline is kept with status 3, so getPipeline still returns its
			// pipeline; a holder without one is deleted.
			if (getPipeline(breakPoint) != null) {
				setStatus(breakPoint, BreakPointConstants.STATUS_BREAK_POINT_IMPLICIT);
			} else {
				_holders.remove(breakPoint);
			}
		} catch (BreakPointNotFoundException ex) {
			//dont worry if not found
		}

		return breakPoint;
	}

	public void removeBreakPoints(List<BreakPoint> breakPoints)
	{
		Iterator<BreakPoint> iter = breakPoints.iterator();
		while (iter.hasNext())
		{
			BreakPoint bp = iter.next();
			removeBreakPoint(bp);
		}
	}

	/**
	 * Keys are gathered first and removed after the loop, because removing from a HashMap while
	 * iterating its key set would throw ConcurrentModificationException.
	 */
	public void removeAllBreakPoints()
	{
		Iterator<BreakPoint> iter = _holders.keySet().iterator();
		List<BreakPoint> listOfKeysToRemove = new ArrayList<>();
		while (iter.hasNext())
		{
			BreakPoint bp = iter.next();
			BreakPointHolder holder = _holders.get(bp);
			if (holder != null && holder.getPipeline() == null) {
				listOfKeysToRemove.add(bp);
			}else if (holder != null) {
				holder.setStatus(BreakPointConstants.STATUS_BREAK_POINT_IMPLICIT);
			}
		}
		
		for (BreakPoint bp : listOfKeysToRemove) {
			_holders.remove(bp);
		}
	}

	/**
	 * Clears the holders, including those with pipelines, and the stack; flow states, client data
	 * and the flow element are left as they are.
	 */
	public void close()
	{
		if (_holders != null)
			_holders.clear();

		if (_callStack != null)
			_callStack.clear();
	}
	
	public void close(boolean cleanup)
	{
		close();
	}

	public BreakPointStack getCallStack()
	{
		return _callStack;
	}

	public void push(BreakPoint breakPoint)
	{
		_callStack.push(breakPoint);
	}

	/**
	 * Clearing the popped breakpoint's pipeline lets a later removeBreakPoint delete its holder
	 * instead of marking it implicit. An empty stack yields null.
	 */
	public BreakPoint pop()
	{
		if (!_callStack.isEmpty())
		{
			BreakPoint bp = _callStack.pop();

			if (bp != null)
			{
				BreakPointHolder holder = _holders.get(bp);
				if (holder != null)
					holder.setPipeline(null);
			}

			return bp;
		}

		return null;
	}

	/**
	 * Looks only at the top of the stack, so a map breakpoint deeper down does not count.
	 */
	public boolean isInMap()
	{
		if (!_callStack.isEmpty())
		{
			BreakPoint bp = _callStack.peek();

			return bp.isMap();
		}

		return false;
	}

	public FlowElement getCurrentFlowElement() {
		return this._flowElement;
	}
	
	public void setCurrentFlowElement(FlowElement element) {
		this._flowElement = element;
	}
	
	public long getCurrentLifecycleHandlerID() {
		return _lifeCycleHandlerID;
	}
	
	public void setCurrentLifecycleHandlerID(long id) {
		_lifeCycleHandlerID = id;
	}
	
	/**
	 * Returns null for an unknown id; insertFlowState with an existing id replaces the stored
	 * state.
	 */
	public FlowState getFlowState(String flowStateId) {
		return _flowStates.get(flowStateId);
	}

	public void insertFlowState(String  flowStateId, FlowState flowState) {
		_flowStates.put(flowStateId, flowState);
	}

	public FlowState removeFlowState(String flowStateId) {
		return _flowStates.remove(flowStateId);
	}

	/**
	 * BreakPointManager compares this with the clock to decide whether the session has expired;
	 * the constructor sets it to the creation time.
	 */
	public long getLastAccesed() {
		return lastAccessed;
	}

	@Override
	public void updateLastAccesed(long currentTime) {
		lastAccessed = System.currentTimeMillis();
	}

}
