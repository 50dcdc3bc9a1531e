package com.zallador.is.wpm.repo.git;

import com.zallador.is.wpm.api.RepositoryType;
import com.zallador.is.wpm.api.WpmException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jgit.api.CheckoutCommand;
import org.eclipse.jgit.api.CreateBranchCommand;
import org.eclipse.jgit.api.ListBranchCommand;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.Ref;

/**
 * This class wraps a local git repository exposing functionality on the local git repository.
 *
 * @see GitRepository
 */
public class GitLocalRepository extends GitRepository {
	/**
	 * Physical location of this local repository.
	 */
	File repoLocation = null;

	/**
	 * Constructs a new {@code GitLocalRepository} object.
	 * @param name Name for this local repository.
	 */
	public GitLocalRepository(String name) {
		super(name);
	}

	/**
	 * Returns the physical location of this local repository.
	 * @return Physical location of this local repository.
	 */
	public File getRepoLocation() {
		return this.repoLocation;
	}

	/**
	 * Returns the type of repository.
	 * @return Type of repository.
	 * @see RepositoryType
	 */
	@Override
	public RepositoryType getType() {
		return RepositoryType.LOCAL;
	}

	/**
	 * Returns all versions of the repository.
	 * @param scanTags Indicates whether tags should scanned for version numbers.
	 * @param scanBranches Indicates whether branches should scanned for version numbers.
	 * @return All versions of the repository.
	 */
	@Override
	public List<String> getAllVersionNumbers(boolean scanTags, boolean scanBranches) throws WpmException {
		try {
			List<String> allVersions = new ArrayList<>();
			if (scanTags) {
				// Scan the repository for tags and collect them into the allVersions list
	 			allVersions.addAll(this.getGit().tagList().call().stream().map(ref -> org.eclipse.jgit.lib.Repository.shortenRefName(ref.getName())).collect(Collectors.toList()));
			}
			if (scanBranches) {
				// ALL lists both local and remote-tracking branches; names like refs/heads/1.0 and
				// refs/remotes/origin/1.0 become 1.0.
				allVersions.addAll(this.getGit().branchList().setListMode(ListBranchCommand.ListMode.ALL).call().stream()
						.map(ref -> org.eclipse.jgit.lib.Repository.shortenRefName(ref.getName()))
						// strip everything up to and including "origin/"
						.map(s -> s.lastIndexOf("origin/") == -1 ? s : s.substring(s.lastIndexOf("origin/") + "origin/".length()))
						.collect(Collectors.toList())
				);
			}

			return allVersions;
		} catch (GitAPIException e) {
			throw new WpmException(String.format("There was an error getting version numbers from the repository. Details: %s", e.getMessage()));
		}
	}

	/**
	 * Returns a reference to a version tag from this repository.
	 * @param version Version number to locate in tags within this repository.
	 * @return Reference to a version tag from this repository.
	 * @throws WpmException Error listing tags for pattern matching against search expression.
	 */
	private Ref scanTags(String version) throws WpmException {
		try {
			Collection<Ref> refs = this.getGit().tagList().call();
			// The version is the whole last part of the name, so "1.0" does not match "11.0".
			return refs.stream()
					.filter(ref -> ref.getName().endsWith("/" + version))
					.findFirst()
					.orElse(null);
		} catch (Exception e) {
			throw new WpmException(String.format("There was an error while listing tags in the repository. Details: %s", e.getMessage()));
		}
	}

	/**
	 * Returns branches from this repository.
	 * @param version Version is used for checking for a similar branch.
	 * @return Reference to a branch in this repository.
	 * @throws WpmException Error listing branches for pattern matching against search expression.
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
	 * Checks the existence of version tags and branches from this local repository.
	 * @param version Version to check existence for.
	 * @param scanTags Indicates whether tags should scanned for version numbers.
	 * @param scanBranches Indicates whether branches should scanned for version numbers.
	 * @return True if there is a match for a version either from tags or branch references for this local repository.
	 */
	@Override
	public boolean versionExists(String version, boolean scanTags, boolean scanBranches) throws WpmException {
		return getVersionReference(version, scanTags, scanBranches) != null;
	}

	/**
	 * Checks out the Git reference for this local repository.
	 *
	 * @param versionBranch Version branch defined by a Git reference.
	 * @throws WpmException Error during branch checkout.
	 */
	@Override
	public void checkout(Ref versionBranch) throws WpmException {
		// Null is rejected before the try so it surfaces as IllegalArgumentException, not
		// WpmException.
		if(versionBranch == null) {
			throw new IllegalArgumentException("versionBranch is a required parameter");
		}

		try {
			Collection<Ref> localRefs = this.getGit().branchList().call();
			// The local branch takes the last part of the ref's name, and is created only when no
			// local branch has that name yet.
			String branchName = versionBranch.getName().substring(versionBranch.getName().lastIndexOf('/') + 1);
			CheckoutCommand checkoutCommand = this.getGit().checkout()
					.setCreateBranch(localRefs.stream().noneMatch(ref -> ref.getName().equals(Constants.R_HEADS + branchName)))
					.setName(branchName)
					.setUpstreamMode(CreateBranchCommand.SetupUpstreamMode.TRACK)
					.setStartPoint(versionBranch.getName());
			checkoutCommand.call();
		} catch (Exception e) {
			throw new WpmException(String.format("There was an error while checking out the branch %s. Details: %s", versionBranch.getName(), e.getMessage()));
		}
	}

	/**
	 * Returns the version branch of this local repository.
	 *
	 * @param version Version to be looked for in this local repository.
	 * @param scanTags Indicates whether tags should be searched for this version.
	 * @param scanBranches Indicates whether branches should be searched for this version.
	 * @return Version branch of this local repository, if any match from any of the search options.
	 */
	@Override
	public Ref getVersionReference(String version, boolean scanTags, boolean scanBranches) throws WpmException {
		try {
			Ref versionReference = null;
			if (scanTags) {
				versionReference = scanTags(version);
			}
			// Branches are tried only when no tag matched, so tags win over branches.
			if (scanBranches && versionReference == null) {
				versionReference = scanBranches(version);
			}
			if (versionReference == null) { // Check for main or master as fallback
				Collection<Ref> refs = this.getGit().branchList().setListMode(ListBranchCommand.ListMode.ALL).call();
				// The match is on the last part of the name, so refs/remotes/origin/main is "main".
				versionReference = refs.stream()
					.filter(ref -> ref.getName().substring(ref.getName().lastIndexOf('/') + 1).matches("(?i)main|master"))
					.findFirst()
					.orElse(null);
			}
			return versionReference;
		} catch (Exception e) {
			throw new WpmException(String.format("There was an error while checking whether version '%s' exists in the repository. Details: %s", version, e.getMessage()));
		}
	}
}
