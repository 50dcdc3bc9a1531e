package com.zallador.is.wpm.repo;

import com.zallador.is.wpm.api.IMessage;
import com.zallador.is.wpm.api.IPackage;
import com.zallador.is.wpm.api.IRepository;
import com.zallador.is.wpm.api.OperationContext;
import com.zallador.is.wpm.api.OperationType;
import com.zallador.is.wpm.api.WpmException;
import com.zallador.is.wpm.impl.tasks.CopyResourcesTask;
import com.zallador.is.wpm.impl.tasks.WpmTaskProcessor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * An operation applicable against a repository.
 *
 * @see Repository
 */
public abstract class RepositoryOperation {
	/**
	 * Repository representation for a physical repository against which this operation will be executed against.
	 */
	IRepository repo;

	/**
	 * Operation state for an on going operation on a repository.
	 *
	 * @see OperationState
	 */
	OperationState opState;

	/**
	 * Creates a new {@code RepositoryOperation} object.
	 *
	 * @param repo   Repository representation for a physical repository against which this operation will be executed against.
	 * @param opType Operation to be executed on a repository given as an argument.
	 */
	protected RepositoryOperation(IRepository repo, OperationType opType) {
		// Delegates with null packages, which the full constructor turns into an empty set.
		this(repo, opType, null);
	}

	protected RepositoryOperation(IRepository repo, OperationType opType, Set<IPackage> packages) {
		if (repo == null) {
			throw new IllegalArgumentException("'repo' is required");
		}
		this.repo = repo;

		if (opType == null) {
			throw new IllegalArgumentException("'opType' is required");
		}

		if (packages == null) {
			packages = new HashSet<IPackage>();
		}

		// A fresh mutable list is required because OperationState stores the list and appends to
		// it.
		this.opState = new OperationState(opType, new ArrayList<IMessage>());
		// Every new operation starts in REQUEST context; execute switches it to RESPONSE.
		this.opState.setContext(OperationContext.REQUEST);
		this.opState.setPackages(packages);

		// Each construction registers the task; the processor keeps one per name and type.
		WpmTaskProcessor.instance().registerTask(new CopyResourcesTask("CopyResourcesTask"));
	}

	/**
	 * Returns the state of an operation on a repository instance.
	 *
	 * @return State of an operation on a repository instance.
	 * @see OperationState
	 */
	public OperationState getOpState() {
		return this.opState;
	}

	/**
	 * Returns the repository instance where the operation in progress is executing on.
	 *
	 * @return Repository instance where the operation is in progress or was executed against.
	 * @see IRepository
	 */
	public IRepository getRepository() {
		return this.repo;
	}

	/**
	 * Runs repository tasks before and after executing on an operation.
	 *
	 * @throws WpmException Error executing the operation on the repository.
	 */
	public final void execute() throws WpmException {

		// The same state is passed to both task runs; only its context differs, REQUEST then
		// RESPONSE.
		WpmTaskProcessor.instance().runTasks(this.opState);

		this.onExecute(); // op implementation specific.

		// Skipped if onExecute throws, so the post-run tasks do not run on failure.
		this.opState.setContext(OperationContext.RESPONSE);

		WpmTaskProcessor.instance().runTasks(this.opState);
	}

	/**
	 * Performs operation specific tasks on a repository and the operational state of its context.
	 *
	 * @throws WpmException Error executing the operation on the repository.
	 */
	protected abstract void onExecute() throws WpmException;
}
