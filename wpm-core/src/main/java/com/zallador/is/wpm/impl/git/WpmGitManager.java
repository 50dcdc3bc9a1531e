/*
 * Clones a remote Git repository into a local working directory through JGit, choosing the
 * transport callback from the repository's authentication strategy. One shared instance comes from
 * instance(), and clone asks getTransportConfigCallback for the matching callback before cloning
 * every branch.
 */
package com.zallador.is.wpm.impl.git;

import com.zallador.is.wpm.api.AuthStrategyType;
import com.zallador.is.wpm.api.IRepository;
import com.zallador.is.wpm.api.RepositoryException;
import com.zallador.is.wpm.api.WpmException;
import com.zallador.is.wpm.repo.git.GitRepository;
import com.zallador.is.wpm.security.WpmAuthException;
import com.zallador.is.wpm.security.git.GitAuthStrategyBasic;
import com.zallador.is.wpm.security.git.GitAuthStrategySsh;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.TransportConfigCallback;

public class WpmGitManager {

	// Private data

	private static WpmGitManager me = null;

	// Constructors

	private WpmGitManager() {
	}

	// Accessors

	public static synchronized WpmGitManager instance() {
		// Created lazily on the first call; the synchronized method keeps two threads from
		// building separate instances.
		if (me == null)
			me = new WpmGitManager();
		return me;
	}

	// Private methods

	private TransportConfigCallback getTransportConfigCallback(IRepository repository) throws WpmException {

		TransportConfigCallback tccb = null;
		AuthStrategyType type = repository.getAuthStrategy().getType();

		// The strategy's reported type decides the cast below, so a strategy whose type does not
		// match its class fails with ClassCastException; any type besides BASIC_AUTH and SSH_KEY
		// raises WpmAuthException.
		switch (type) {

		case BASIC_AUTH:

			GitAuthStrategyBasic gbs = (GitAuthStrategyBasic) repository.getAuthStrategy();
			tccb = gbs.getTransportConfigCallback();
			break;

		case SSH_KEY:

			GitAuthStrategySsh gas = (GitAuthStrategySsh) repository.getAuthStrategy();
			tccb = gas.getTransportConfigCallback();

			break;

		default:
			throw new WpmAuthException("Unsupported auth type: " + type);

		}

		return tccb;
	}

	// Public methods

	public void pull(IRepository repository) throws RepositoryException {

	}

	public void push(IRepository repository) throws RepositoryException {

	}

	public void commit(IRepository repository) throws RepositoryException {

	}

	public void clone(GitRepository repository) throws WpmException {

		Git git = null;
		try {

			// The callback is resolved inside the try, so an unsupported auth type also reaches
			// the caller as a RepositoryException naming the location and working directory.
			git = Git.cloneRepository().setTransportConfigCallback(getTransportConfigCallback(repository))
					.setURI(repository.getLocation()).setDirectory(repository.getWorkingDir()).setCloneAllBranches(true)
					.call();

		} catch (Exception e) {
			throw new RepositoryException(String.format("Error cloning %s into %s. Details: %s", repository.getLocation(),
					repository.getWorkingDir().getAbsolutePath(), e.getMessage()), e);
		} finally {
			// The Git handle is closed after a successful clone too; a failed clone leaves it
			// null, with nothing to close.
			if (git != null)
				git.close();
		}
	}

}
