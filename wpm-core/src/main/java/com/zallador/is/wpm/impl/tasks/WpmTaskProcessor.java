/*
 * Keeps one shared set of tasks, grouped by type, and runs them all against an operation state.
 */
package com.zallador.is.wpm.impl.tasks;

import com.zallador.is.wpm.api.WpmException;
import com.zallador.is.wpm.repo.OperationState;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

public class WpmTaskProcessor {

	// Private data

	private static WpmTaskProcessor me = null;

	/**
	 * A type's list is created on its first lookup, even from unregisterTask or runTasks, so a
	 * type with no tasks gets an empty list.
	 */
	private EnumMap<OrderedTaskTypes, List<BaseWpmTask>> tasksMap = new EnumMap<>(OrderedTaskTypes.class);

	// Constructors

	private WpmTaskProcessor() {
	}

	// Accessors

	public static synchronized WpmTaskProcessor instance() {
		if (me == null)
			me = new WpmTaskProcessor();
		return me;
	}

	// Private methods

	private List<BaseWpmTask> getTasksByType(OrderedTaskTypes type) {
		if (type == null)
			throw new IllegalArgumentException("'type' is a required parameter");
		return tasksMap.computeIfAbsent(type, (k) -> new ArrayList<>());
	}

	// Public methods

	public void registerTask(BaseWpmTask task) {

		if (task == null)
			throw new IllegalArgumentException("'task' is a required parameter");

		// A task is registered once per name and type, the identity that unregisterTask uses.
		List<BaseWpmTask> tasks = getTasksByType(task.getTaskType());
		// A second task whose name already exists in the same type group is ignored; the first
		// registration stays.
		if (tasks.stream().noneMatch(e -> e.getName().equals(task.getName())))
			tasks.add(task);
	}

	public void unregisterTask(BaseWpmTask task) {

		if (task == null)
			throw new IllegalArgumentException("'task' is a required parameter");

		List<BaseWpmTask> tasks = getTasksByType(task.getTaskType());
		// Removing a name that is not registered leaves the list unchanged.
		tasks.removeIf(e -> e.getName().equals(task.getName()) && e.getTaskType() == task.getTaskType());
	}

	public void runTasks(OperationState opState) throws WpmException {

		OrderedTaskTypes[] types = OrderedTaskTypes.values();

		// Groups run in OrderedTaskTypes order (UPDATE, VALIDATE, CUSTOM, then LOG), and tasks
		// within a group run in registration order; the first exception stops the whole run.
		for (int idx = 0; idx < types.length; idx++) {

			List<BaseWpmTask> tasks = getTasksByType(types[idx]);

			// The size is read on each pass, so a task added to this group while the group runs is
			// executed as well.
			for (int jdx = 0; jdx < tasks.size(); jdx++) {

				BaseWpmTask task = tasks.get(jdx);
				task.execute(opState);
			}
		}
	}
}
