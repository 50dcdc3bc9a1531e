package com.zallador.is.wpm.repo;

import com.zallador.is.wpm.api.IPackage;
import com.zallador.is.wpm.api.IRepository;
import com.zallador.is.wpm.api.IResponse;
import com.zallador.is.wpm.api.MessageType;
import com.zallador.is.wpm.api.OperationType;
import com.zallador.is.wpm.api.RepositoryException;
import com.zallador.is.wpm.api.Status;
import com.zallador.is.wpm.api.WpmException;
import com.zallador.is.wpm.impl.Messages;
import com.zallador.is.wpm.repo.git.GitRepository;
import com.zallador.is.wpm.repo.git.operations.SearchOperation;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.jgit.api.errors.GitAPIException;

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
		// STATUS reports each change of the working copy as "<kind> <path>", or that it is clean.
		RepositoryOperation op = new RepositoryOperation(repository, OperationType.STATUS) {
			@Override
			protected void onExecute() throws WpmException {
				org.eclipse.jgit.api.Status status;
				try {
					status = ((GitRepository) repository).getGit().status().call();
				} catch (GitAPIException e) {
					throw new RepositoryException(String.format("Could not read the status of repository %s. Details: %s", repository.getName(), e.getMessage()), e);
				}
				Map<String, Set<String>> changes = new LinkedHashMap<>();
				changes.put("added", status.getAdded());
				changes.put("changed", status.getChanged());
				changes.put("modified", status.getModified());
				changes.put("removed", status.getRemoved());
				changes.put("missing", status.getMissing());
				changes.put("untracked", status.getUntracked());
				changes.put("conflicting", status.getConflicting());
				Messages result = new Messages(MessageType.OUT);
				changes.forEach((kind, paths) -> new TreeSet<>(paths).forEach(path -> result.addText(kind + " " + path)));
				if (result.getText().isEmpty()) {
					result.addText(String.format("Working copy %s is clean.", repository.getWorkingDir()));
				}
				opState.addMessage(result);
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
				Messages versions = new Messages(MessageType.OUT);
				repository.getAllVersionNumbers(true, true).forEach(versions::addText);
				opState.addMessage(versions);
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
		RepositoryOperation op = new SearchOperation(repository, searchExpr);
		return this.runOperation(repository, op);
	}

	/**
	 * Validates that packages are held by a repository.
	 *
	 * @param repository Repository whose working dir is checked for each package.
	 * @param packages   Packages to look for.
	 * @return Response object representing the state of an executed operation.
	 * @throws WpmException Error executing the operation on the repository.
	 */
	public IResponse validate(IRepository repository, Set<IPackage> packages) throws WpmException {
		// A package is held as <Pkg>/manifest.v3 or, in the repository named after it, as a root manifest.v3.
		RepositoryOperation op = new RepositoryOperation(repository, OperationType.VALIDATE, packages) {
			@Override
			protected void onExecute() throws WpmException {
				File workingDir = repository.getWorkingDir();
				for (IPackage pkg : opState.getPackages()) {
					boolean held = new File(workingDir, pkg.getName() + "/manifest.v3").exists()
						|| (pkg.getName().equals(repository.getName()) && new File(workingDir, "manifest.v3").exists());
					opState.addMessage(new Messages(held ? MessageType.OUT : MessageType.ERR, String.format("Package %s %s in repository %s.",
							pkg.getName(), held ? "is" : "is not", repository.getName())));
				}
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
		if (!repo.isOpen()) {
			throw new RepositoryException(String.format("Repository %s has not been opened.", repo.getName()));
		}
		// execute runs the REQUEST tasks, onExecute, then the RESPONSE tasks before the response
		// wraps the final state; one ERR message makes it a failure.
		operation.execute();
		operation.getOpState().setStatus(operation.getOpState().getMessages().stream()
				.anyMatch(message -> MessageType.ERR.equals(message.getType())) ? Status.FAILURE : Status.SUCCESS);

		return new RepoResponse(repo, operation.getOpState());
	}
}
