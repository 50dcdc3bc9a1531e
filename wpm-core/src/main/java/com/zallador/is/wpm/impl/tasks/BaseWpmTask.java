/*
 * Base for named tasks that WpmTaskProcessor groups by getTaskType; execute is final and only
 * forwards to the subclass's onTaskExecute.
 */
package com.zallador.is.wpm.impl.tasks;

import com.zallador.is.wpm.api.IPackage;
import com.zallador.is.wpm.api.WpmException;
import com.zallador.is.wpm.repo.OperationState;

import java.util.HashSet;
import java.util.Set;

public abstract class BaseWpmTask {

	// Private data

	private String name = null;

	private Set<IPackage> packages = null;

	// Constructors

	protected BaseWpmTask(String name) {

		super();

		// A null name is refused because the processor matches tasks by name when registering and
		// removing them.
		if (name == null)
			throw new IllegalArgumentException("'name' is a required parameter");

		this.packages = new HashSet<IPackage>();
		this.name = name;
	}

	// Abstract methods

	protected abstract void onTaskExecute(OperationState opState) throws WpmTaskException;

	public abstract OrderedTaskTypes getTaskType();

	// Accessors

	public String getName() {
		return name;
	}

	// Accessors

	public void addPackage(IPackage pkg) {
		// Null packages are skipped, and the set drops a package equal to one already added.
		if (pkg != null)
			this.packages.add(pkg);
	}

	// Public methods

	public final void execute(OperationState opState) throws WpmException {
		onTaskExecute(opState);
	}
}
