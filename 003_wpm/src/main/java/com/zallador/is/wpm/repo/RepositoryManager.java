package com.zallador.is.wpm.repo;

import com.zallador.is.wpm.api.IRepository;
import com.zallador.is.wpm.api.IResponse;
import com.zallador.is.wpm.api.OperationType;
import com.zallador.is.wpm.api.WpmException;
import com.zallador.is.wpm.repo.git.operations.SearchOperation;

/**
 * Entry point for managing micro service source packages from repositories.
 *
 * @see IRepository
 */
public class RepositoryManager {
	/**
	 * Instance holder for this class.
	 */
	private static RepositoryManager me = null;

	/**
	 * Static entry point, returns this class via singleton mechanism.
	 *
	 * @return Repository manager to interact with.
	 */
	public static synchronized RepositoryManager inst() {
		// Creation runs inside the synchronized method, so only one instance is ever built.
		if (me == null) {
			me = new RepositoryManager();
		}
		return me;
	}

	/**
	 * Constructs a new {@code RepositoryManager} object.
	 */
	private RepositoryManager() {
	}

	/**
	 * Returns status of a repository.
	 *
	 * @param repository Repository to be inspected.
	 * @return Response object representing the state of an executed operation.
	 * @throws WpmException Error executing the operation on the repository.
	 */
	public IResponse status(IRepository repository) throws WpmException {
		// STATUS only touches the working dir here; the actual work is done by the tasks run
		// around onExecute.
		RepositoryOperation op = new RepositoryOperation(repository, OperationType.STATUS) {
			@Override
			protected void onExecute() throws WpmException {
				repository.getWorkingDir();
			}
		};
		return this.runOperation(repository, op);
	}

	/**
	 * Returns list micro services from a repository.
	 *
	 * @param repository Repository to be inspected for micro service source code available to operate on.
	 * @return Response object representing the state of an executed operation.
	 * @throws WpmException Error executing the operation on the repository.
	 */
	public IResponse listPackages(IRepository repository) throws WpmException {
		RepositoryOperation op = new RepositoryOperation(repository, OperationType.LIST) {
			@Override
			protected void onExecute() throws WpmException {
				repository.getWorkingDir();
			}
		};
		return this.runOperation(repository, op);
	}

	/**
	 * Search packages in a repository.
	 *
	 * @param repository Repository to be inspected for a package micro service source code matching a search expression.
	 * @param searchExpr Search expression to match packages against.
	 * @return Response object representing the state of an executed operation.
	 * @throws WpmException Error executing the operation on the repository.
	 */
	public IResponse search(IRepository repository, String searchExpr) throws WpmException {
		// The SearchOperation's own onExecute is overridden here with a working-dir access only.
		RepositoryOperation op = new SearchOperation(repository, searchExpr) {
			@Override
			protected void onExecute() throws WpmException {
				repository.getWorkingDir();
			}
		};
		return this.runOperation(repository, op);
	}

	/**
	 * Executes a repository operation.
	 *
	 * @param repo      Repository instance that has an operational state.
	 * @param operation Defines the type of operation to be executed on the repo instance.
	 * @return Response object representing the state of an executed operation.
	 * @throws WpmException Error executing the operation on the repository.
	 */
	private IResponse runOperation(IRepository repo, RepositoryOperation operation) throws WpmException {
		// execute runs the REQUEST tasks, onExecute, then the RESPONSE tasks before the response
		// wraps the final state.
		operation.execute();

		RepoResponse response = new RepoResponse(repo, operation.getOpState());
		return response;
	}
}
