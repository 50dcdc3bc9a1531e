package com.zallador.is.wpm.repo;

import com.zallador.is.wpm.CoreManager;
import com.zallador.is.wpm.api.IAuthStrategy;
import com.zallador.is.wpm.api.IRepository;
import com.zallador.is.wpm.api.RepositoryException;
import com.zallador.is.wpm.api.WpmException;
import com.zallador.is.wpm.config.BaseRepoConfig;
import com.zallador.is.wpm.security.AuthStrategyNone;
import com.zallador.is.wpm.utils.WpmUtils;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * This class represents an operational repository type.
 *
 * @see IRepository
 */
public abstract class Repository implements IRepository {
	/**
	 * Unique name of the repository holding WPM, micro services source and metadata.
	 */
	private String name = null;

	/**
	 * Repository working dir of on disk WPM representation to add/update/delete.
	 */
	private File workingDir = null;

	/**
	 * Authentication strategy to be used whilst interacting with the repo.
	 *
	 * @see IAuthStrategy
	 */
	private IAuthStrategy authStrategy = null;

	/**
	 * Actual repository location.
	 */
	private String location = null;

	private boolean ignoreStructure = false;

	protected boolean open = false;

	/**
	 * Constructs a new {@code Repository} object.
	 */
	protected Repository() {
	}

	/**
	 * Constructs a new {@code Repository} object.
	 *
	 * @param name Name of the local repository to be given at runtime.
	 */
	protected Repository(String name) {
		// Rejects both null and the empty string, while setName only rejects null.
		if (StringUtils.isEmpty(name)) {
			throw new IllegalArgumentException("'name' is a required parameter");
		}
		this.name = name;
	}

	/**
	 * Returns the unique name of the repository.
	 *
	 * @return Unique name of the repository.
	 */
	@Override
	public String getName() {
		return this.name;
	}

	/**
	 * Sets the name of the local repository.
	 */
	public void setName(String name) {
		if (name == null) {
			throw new IllegalArgumentException("'name' is a required parameter");
		}
		this.name = name;
	}

	@Override
	public boolean isOpen() {
		return this.open;
	}

	/**
	 * Returns the configured actual repository location.
	 *
	 * @return Actual repo location configured for this repository instance.
	 */
	@Override
	public String getLocation() {
		return this.location;
	}

	/**
	 * Sets the actual repository location for this repository instance.
	 */
	public void setLocation(String location) {
		if (location == null) {
			throw new IllegalArgumentException("'location' is required");
		}
		this.location = location;
	}

	/**
	 * Returns the local dir (on disk) to hold WPM and micro services source code while
	 * interacting with the repository represented by this instance.
	 *
	 * @return Local dir to place WPM and micro service source code to.
	 */
	@Override
	public File getWorkingDir() throws WpmException {
		if (this.workingDir == null) {
			try {
				// Working dir is created lazily on first access if none was set, and the result is
				// cached.
				this.workingDir = WpmUtils.createDefaultWorkingDir();
			} catch (Exception e) {
				// Any failure is rethrown as WpmException, keeping only the cause's message.
				throw new WpmException(String.format("Unable to create default working directory. Details: %s", e.getMessage()));
			}
		}
		return this.workingDir;
	}

	/**
	 * Sets the local dir (on disk) to hold WPM and micro services source code while
	 * interacting with the repository represented by this instance.
	 */
	@Override
	public void setWorkingDir(File workingDir) {
		if (workingDir == null) {
			throw new IllegalArgumentException("'workingDir' is a required parameter");
		}
		this.workingDir = workingDir;
	}

	public void setIgnoreStructure(boolean ignoreStructure) {
		this.ignoreStructure = ignoreStructure;
	}

	@Override
	public boolean getIgnoreStructure() {
		return this.ignoreStructure;
	}

	/**
	 * Checks whether the working dir exists on disk.
	 *
	 * @return True if the working dir exists, false otherwise.
	 */
	@Override
	public boolean isWorkingDirExists() {
		// Unlike getWorkingDir, this never creates a default directory; an unset dir counts as
		// missing.
		return (this.workingDir != null && this.workingDir.exists());
	}

	/**
	 * The location is used as an alias to look up repository configuration; a configured working
	 * dir overrides the current one.
	 */
	protected void init(String location) throws WpmException {

		if (StringUtils.isEmpty(location)) {
			throw new IllegalArgumentException("target repository location is a required parameter");
		}

		//
		// use the alias to get the repository configuration and if it exists, then set the working dir from the configuration.
		//
		BaseRepoConfig repoConfig = CoreManager.instance().getCoreConfig().getRepoConfigByAlias(location);

		// With no config or an empty path, the previously set working dir is kept.
		if (repoConfig != null) {
			String workingDirPath = repoConfig.getWorkingDir();
			if (StringUtils.isNotEmpty(workingDirPath)) {
				this.setWorkingDir(new File(workingDirPath));
			}
		}

		//
		// If the working dir doesn't exist on disk, create it and fail if it cannot be created; an
		// unset one falls back to the default working dir.
		this.getWorkingDir();
		if (!isWorkingDirExists() && !workingDir.mkdirs()) {
			// Reached only when the directory is absent and mkdirs fails.
			throw new RepositoryException(String.format("Cannot create local directory to contain repository in %s:", this.workingDir.getAbsolutePath()));
		}
	}

	/**
	 * Removes/cleans out the repository from local system by deleting its working directory.
	 *
	 * @throws RepositoryException Unable to delete the local repository representation.
	 */
	@Override
	public void destroy() throws WpmException {
		// An open repository must be closed before its working dir can be deleted.
		if (this.isOpen()) {
			throw new RepositoryException("Cannot delete an open repository");
		}
		try {
			// getWorkingDir may create a default dir here just so it can be deleted.
			FileUtils.deleteDirectory(this.getWorkingDir());
			System.out.println("destory is called, local repo " + this.getWorkingDir() + " is deleted");
		} catch (Exception e) {
			throw new RepositoryException(String.format("Cannot delete local repository directory '%s'. Details: %s", this.getWorkingDir(), e.getMessage()));
		}
	}

	/**
	 * Returns the authentication strategy for this repository representation.
	 *
	 * @return Authentication strategy for this repository representation.
	 */
	@Override
	public IAuthStrategy getAuthStrategy() {
		if (this.authStrategy == null) {
			// The no-auth default is cached, so later calls return the same instance.
			this.authStrategy = new AuthStrategyNone(); // defaults to no authentication
		}
		return this.authStrategy;
	}

	/**
	 * Sets the authentication strategy for this repository representation.
	 */
	public void setAuthStrategy(IAuthStrategy authStrategy) {
		this.authStrategy = authStrategy;
	}
}
