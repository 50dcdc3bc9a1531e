/*
 * Task in the UPDATE group, so runTasks runs it before tasks of the other types; it walks the
 * operation's packages and writes each package name to standard error.
 */
package com.zallador.is.wpm.impl.tasks;

import com.zallador.is.wpm.api.IPackage;
import com.zallador.is.wpm.repo.OperationState;

public class CopyResourcesTask extends BaseWpmTask {

	// Constructors

	public CopyResourcesTask(String name) {
		super(name);
	}

	// Protected methods

	@Override
	protected void onTaskExecute(OperationState opState) throws WpmTaskException {

		for (IPackage pkg : opState.getPackages()) {

			StringBuilder sb = new StringBuilder();

			sb.append("%n%n========= P R E ===============");
			sb.append(String.format("\t( %s : %s )%n", getTaskType(), getName()));
			sb.append(String.format("%s%n", opState.getPackages()));
			sb.append(String.format("%s%n", opState.getOpType()));
			sb.append(String.format("%s%n", opState.getContext()));
			sb.append(String.format("%s%n", opState.getMessages()));
			sb.append("========================%n%n");

			// One line per package, in the iteration order of opState.getPackages().
			System.err.println(pkg.getName());

		}

	}

	@Override
	public OrderedTaskTypes getTaskType() {
		return OrderedTaskTypes.UPDATE;
	}
}
