package com.zallador.is.wpm.repo.git;

import com.zallador.is.wpm.api.RepositoryType;
import com.zallador.is.wpm.api.WpmException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.eclipse.jgit.api.CheckoutCommand;
import org.eclipse.jgit.api.CheckoutResult;
import org.eclipse.jgit.api.CreateBranchCommand;
import org.eclipse.jgit.api.ListBranchCommand;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.revwalk.RevCommit;

/**
 * This class wraps a locally cloned remote repository exposing functionality on the local git repository.
 *
 * @see GitLocalRepository
 */
public class GitRemoteRepository extends GitRepository {
	/**
	 * Constructs a new {@code GitRemoteRepository} object.
	 *
	 * @param name Name for this repository.
	 */
	public GitRemoteRepository(String name) {
		super(name);
	}

	/**
	 * @return Returns the repository type.
	 * @see RepositoryType
	 */
	@Override
	public RepositoryType getType() {
		return RepositoryType.GIT;
	}

	/**
	 * Returns a reference to a version tag from this repository.
	 *
	 * @param version Version number to locate in tags within this repository.
	 * @return Reference to a version tag from this repository.
	 * @throws WpmException Error listing tags for pattern matching against search expression.
	 */
	private Ref scanTags(String version) throws WpmException {
		try {
			Collection<Ref> refs = this.getGit().tagList().call();
			return refs.stream()
					.filter(ref -> ref.getName().endsWith("/" + version))
					.findFirst()
					.orElse(null);
		} catch (Exception e) {
			throw new WpmException(String.format("There was an error while listing tags in the repository. Details: %s", e.getMessage()));
		}
	}

	/**
	 * Returns a branch from this repository.
	 *
	 * @param version Version to scan.
	 * @return Branch from this repository.
	 * @throws WpmException Error listing branches.
	 */
	private Ref scanBranches(String version) throws WpmException {
		try {
			Collection<Ref> refs = this.getGit().branchList().setListMode(ListBranchCommand.ListMode.ALL).call();
			return refs.stream()
					.filter(ref -> ref.getName().endsWith("/" + version))
					.findFirst()
					.orElse(null);
		} catch (Exception e) {
			throw new WpmException(String.format("There was an error while listing tags in the repository. Details: %s", e.getMessage()));
		}
	}

	/**
	 * Checks the existence of version tags and branches from this repository.
	 *
	 * @param version      Version to check existence for.
	 * @param scanTags     Indicates whether tags should scanned for version numbers.
	 * @param scanBranches Indicates whether branches should scanned for version numbers.
	 * @return True if there is a match for a version either from tags or branch references for this repository.
	 */
	@Override
	public boolean versionExists(String version, boolean scanTags, boolean scanBranches) throws WpmException {
		return getVersionReference(version, scanTags, scanBranches) != null;
	}

	/**
	 * Returns all versions of the repository.
	 *
	 * @param scanTags     Indicates whether tags should scanned for version numbers.
	 * @param scanBranches Indicates whether branches should scanned for version numbers.
	 * @return All versions of the repository.
	 */
	@Override
	public List<String> getAllVersionNumbers(boolean scanTags, boolean scanBranches) throws WpmException {
		try {
			List<String> allVersions = new ArrayList<>();
			if (scanTags) {
				allVersions.addAll(this.getGit().tagList().call().stream()
						.map(Ref::getName)
						.map(s -> s.substring(s.lastIndexOf('/') + 1))
						.collect(Collectors.toList()));
			}
			if (scanBranches) {
				allVersions.addAll(this.getGit().branchList().setListMode(ListBranchCommand.ListMode.ALL).call().stream()
						.map(Ref::getName)
						.map(s -> s.substring(s.lastIndexOf('/') + 1))
						.collect(Collectors.toList())
				);
			}

			return allVersions;
		} catch (GitAPIException e) {
			throw new WpmException(String.format("There was an error getting version numbers from the repository. Details: %s", e.getMessage()));
		}
	}

	/**
	 * Returns a branch for the locally cloned repository for a given version.
	 *
	 * @param version      A version of the repository to be looked for in the local Git repository.
	 * @param scanTags     Scans all tags for a matching version (we check for endsWith("/" + version)).
	 * @param scanBranches Scans all branches for a matching version (we check for endsWith("/" + version)).
	 * @return Reference to the version branch if found, otherwise the 'main' or 'master' branch, or null.
	 * @throws WpmException Error listing tags or branches of the repository.
	 */
	@Override
	public Ref getVersionReference(String version, boolean scanTags, boolean scanBranches) throws WpmException {
		try {
			Ref versionReference = null;
			if (scanTags) {
				versionReference = scanTags(version);
			}
			if (scanBranches && versionReference == null) {
				versionReference = scanBranches(version);
			}
			if (versionReference == null) {
				// if no specific version tag or branch is found, then lets assume 'master or main' as the version reference...
				Collection<Ref> refs = this.getGit().branchList().setListMode(ListBranchCommand.ListMode.ALL).call();
				versionReference = refs.stream()
						.filter(ref -> ref != null) // Ensure the reference is not null
						.filter(ref -> {
							String refFullName = ref.getName();
							String refName;
							// Compares only the last segment, so refs/remotes/origin/main matches.
							if (refFullName.lastIndexOf("/") != -1) {
								refName = refFullName.substring(refFullName.lastIndexOf("/") + 1);
							} else {
								refName = refFullName;
							}
							return "main".equalsIgnoreCase(refName) || "master".equalsIgnoreCase(refName);
						}).findFirst()
						.orElse(null);
			}

			return versionReference; // it might be null!

		} catch (Exception e) {
			throw new WpmException(String.format("There was an error getting a branch for version %s. Details: %s", version, e.getMessage()));
		}
	}

	/**
	 * Cleans out the repository from the file system.
	 *
	 * @throws WpmException Unable to clean out the entire repository from disk.
	 */
	@Override
	public void destroy() throws WpmException {
		try {
			// Git and its repository are closed first so that no open files are left inside the
			// directory before it is deleted.
			this.getGit().close();

			this.getGit().getRepository().close();

			FileUtils.deleteDirectory(this.getWorkingDir());

			System.out.println("GitRemoteRepository destory is called, local repo " + this.getWorkingDir() + " is deleted");
		} catch (Exception e) {
			throw new WpmException(String.format("There was an error while cleaning out the repository. Details: %s", e.getMessage()));
		}
	}

	/**
	 * Checks out a version branch from this local repository.
	 *
	 * @param versionBranch Reference to the repository branch matching a version number.
	 * @throws WpmException Error during branch checkout.
	 */
	@Override
	public void checkout(Ref versionBranch) throws WpmException {
		if (versionBranch == null) {
			throw new IllegalArgumentException("versionBranch is a required parameter");
		}

		try {
			// Reads HEAD's newest commit; if it already equals the target ref's object, the
			// checkout is skipped.
			RevCommit lastCommit = this.getGit().log().setMaxCount(1).call().iterator().next();
			if (lastCommit.getId().equals(versionBranch.getObjectId())) {
				return;
			}

			Collection<Ref> localRefs = this.getGit().branchList().call();
			// A local branch counts as present when it points at the same commit, whatever its
			// name.
			Optional<ObjectId> objId = localRefs.stream().map(Ref::getObjectId).filter(objectId -> objectId.equals(versionBranch.getObjectId())).findFirst();

			CheckoutCommand checkoutCommand = this.getGit().checkout()
					.setCreateBranch(!objId.isPresent())
					.setName(versionBranch.getName())
					.setUpstreamMode(CreateBranchCommand.SetupUpstreamMode.SET_UPSTREAM)
					.setStartPoint(versionBranch.getName())
					.setForceRefUpdate(true);

			checkoutCommand.call();
			// call() can finish without throwing yet leave a non-OK result, so the status is
			// checked explicitly.
			if (!checkoutCommand.getResult().getStatus().equals(CheckoutResult.Status.OK)) {
				throw new WpmException(String.format("There was an error while checking out the branch %s. Details: %s", versionBranch.getName(), checkoutCommand.getResult().getStatus()));
			}

			// Closed only on success; on failure the exception path leaves git open.
			this.getGit().getRepository().close();
			this.getGit().close();
		} catch (Exception e) {
			throw new WpmException(String.format("There was an error while checking out the branch %s. Details: %s", versionBranch.getName(), e.getMessage()));
		}
	}
}
