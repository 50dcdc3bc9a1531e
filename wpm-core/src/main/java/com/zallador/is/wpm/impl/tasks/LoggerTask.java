/*
 * Task in the LOG group, the last group runTasks visits; the no-argument constructor names it
 * WpmLogger.
 */
package com.zallador.is.wpm.impl.tasks;

import com.zallador.is.wpm.repo.OperationState;

public class LoggerTask extends BaseWpmTask {

	// Constants

	private static final String LOGGER_NAME = "WpmLogger";

	// Constructors

	public LoggerTask() {
		this(LOGGER_NAME);
	}

	public LoggerTask(String name) {
		super(name);
	}

	// Protected methods

	@Override
	protected void onTaskExecute(OperationState opState) throws WpmTaskException {
	}

	// Public methods

	@Override
	public OrderedTaskTypes getTaskType() {
		return OrderedTaskTypes.LOG;
	}
}
