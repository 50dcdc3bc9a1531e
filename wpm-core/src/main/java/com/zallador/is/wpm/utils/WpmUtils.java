package com.zallador.is.wpm.utils;

import com.zallador.is.wpm.api.IMessage;
import com.zallador.is.wpm.api.IPackage;
import com.zallador.is.wpm.api.IRepository;
import com.zallador.is.wpm.api.MessageType;
import com.zallador.is.wpm.api.OperationType;
import com.zallador.is.wpm.api.RepositoryException;
import com.zallador.is.wpm.api.WpmException;
import com.zallador.is.wpm.impl.Messages;
import com.zallador.is.wpm.impl.WpmMsgBundle;
import com.zallador.is.wpm.repo.git.GitRemoteRepository;
import com.zallador.is.wpm.repo.git.GitRepository;
import com.zallador.is.wpm.security.git.GitAuthStrategySsh;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URISyntaxException;
import java.nio.file.Files;

import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.transport.URIish;
import org.eclipse.jgit.util.StringUtils;

public class WpmUtils {

    private WpmUtils() {}

    /**
     * Convert Throwable stacktrace to a string
     *
     * @param t
     *            A throwable object
     * @return returnedStack - returned stack trace as a string
     */
    public static String stackTraceToString(Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        return sw.toString();
    }

    /**
     * Create the default location of the working directory for a git Repository.
     *
     * @return the created working dir.
     * @throws IOException
     *             if the temporary directory could not be created
     */
    public static File createDefaultWorkingDir() throws IOException {
        // If something happens here, calling method handles it
        return Files.createTempDirectory("wpmRepo").toFile();
    }

    /**
     * Determines if a workingDir is valid.
     *
     * @param workingDir
     *            the directory to check for a .git folder with a config file
     * @return true if valid, false otherwise.
     */
    public static boolean isGitWorkingDir(File workingDir) {
        File gitDir = new File(workingDir, ".git");
        File gitConfig = new File(gitDir, "config");

        return (gitDir.exists() && gitConfig.exists());
    }

    public static String normalizeGitURI(String location) throws RepositoryException {

        // Both null and "" are rejected before parsing.
        if (StringUtils.isEmptyOrNull(location))
            throw new RepositoryException("Missing 'location'");

        try {
            URIish uri = new URIish(location);
            // Returns the location as parsed by JGit in ASCII form, so non-ASCII characters come
            // back escaped.
            return uri.toASCIIString();

        } catch (URISyntaxException ue) {
            throw new RepositoryException(String.format("%s is invalid. %s", location, ue.getMessage()));
        }
    }

    public static IMessage pullRepoContents(OperationType type, IRepository aRepo, IPackage aPackage, File destinationFolder, File serverLibPath) throws WpmException {

        boolean includeTags = true;
        boolean includeBranches = true;

        Messages res = new Messages(MessageType.OUT);
        long start;
        long stop;

        String aRepoAsString = aRepo.getName() + " from " + aRepo.getLocation();
        LogUtils.logTrace(WpmMsgBundle.DEBUG, "CoreManager: begin cloning repository " + aRepoAsString);
        start = System.currentTimeMillis();

        final GitRepository gitRepo = openAndCloneRepository(aRepo, aPackage);

        stop = System.currentTimeMillis();
        LogUtils.logTrace(WpmMsgBundle.DEBUG, "CoreManager: end cloning repository " + aRepoAsString + " Time spent: " + (stop - start));
        res.addText("Time spent cloning repository " + aRepo.getName() + " from " + aRepo.getLocation() + ": " + (stop - start));

        // get the version from the package.
        String version = aPackage.getVersion();
        // With no requested version, the highest version among tags and branches is used, or main
        // when none qualifies.
        if (version == null) {
            LogUtils.logTrace(WpmMsgBundle.DEBUG, "CoreManager: begin resolving version to check out.");
            start = System.currentTimeMillis();
            version = VersionUtils.getMaxVersionOrMain(gitRepo.getAllVersionNumbers(includeTags, includeBranches));
            stop = System.currentTimeMillis();
            LogUtils.logTrace(WpmMsgBundle.DEBUG, "CoreManager: end resolving version to check out.  Resolution result: " + version + ". Time spent: " + (stop - start));
            res.addText("Time spent determining version to pull (result - " + version + "): " + (stop - start));
        }

        try {
            // check if the requested version exists in the repository.
            if (!gitRepo.versionExists(version, includeTags, includeBranches)) {
                // not found so return failed message and continue.
                if (version != null) {
                    // Message ids differ by operation: install uses 64, 65, 70, 66; any other type
                    // uses 67, 68, 71, 69.
                    int messageId = OperationType.INSTALL.equals(type) ? WpmMsgBundle.PACKAGE_INSTALL_NOT_IN_REPO_MSG : WpmMsgBundle.PACKAGE_UPDATE_NOT_IN_REPO_MSG;
                    LogUtils.logInfo(messageId, version, aPackage.getName(), gitRepo.getLocation());
                    String msg = LogUtils.getString(messageId, new Object[] { version, aPackage.getName(), gitRepo.getLocation() });
                    return new Messages(MessageType.ERR, msg);

                } else {
                    int messageId = OperationType.INSTALL.equals(type) ? WpmMsgBundle.NO_VERSIONS_IN_REPO_INSTALL : WpmMsgBundle.NO_VERSIONS_IN_REPO_UPDATE;
                    LogUtils.logInfo(messageId, aPackage.getName(), gitRepo.getLocation());
                    String msg = LogUtils.getString(messageId, new Object[] { aPackage.getName(), gitRepo.getLocation() });
                    return new Messages(MessageType.ERR, msg);
                }
            } else {
                Ref ref = gitRepo.getVersionReference(version, includeTags, includeBranches);

                if (ref == null) {
                    // not found so return failed message and continue.
                    int messageId = OperationType.INSTALL.equals(type) ? WpmMsgBundle.NO_VERSION_REFERENCE_INSTALL : WpmMsgBundle.NO_VERSION_REFERENCE_UPDATE;
                    LogUtils.logInfo(messageId, version);
                    String msg = LogUtils.getString(messageId, version);
                    return new Messages(MessageType.ERR, msg);
                }

                // Keeps only the text after the last slash, e.g. "refs/tags/1.2.0" becomes
                // "1.2.0", and then looks the reference up again by that short name before
                // checkout.
                version = ref.getName().substring(ref.getName().lastIndexOf('/') + 1);

                LogUtils.logTrace(WpmMsgBundle.DEBUG, "CoreManager: begin checkout of " + version);
                start = System.currentTimeMillis();
                gitRepo.checkout(gitRepo.getVersionReference(version, includeTags, includeBranches));
                stop = System.currentTimeMillis();
                LogUtils.logTrace(WpmMsgBundle.DEBUG, "CoreManager: end checkout of " + version + ". Time spent: " + (stop - start));
                res.addText("Time spent checking out version " + version + ": " + (stop - start));

                // verify if the package/config being installed has a minimum runtime version requirement, and whether this is satisfied with the current server runtime version.
                final IMessage checkVersionMessage = VersionUtils.verifyDestinationRuntimeVersion(serverLibPath, gitRepo.getWorkingDir());
                // The runtime version check runs on the checked-out files, so it sees the selected
                // version and not the default branch.
                if (MessageType.ERR.equals(checkVersionMessage.getType())) {
                    // the release spec min/max version check failed.
                    return checkVersionMessage;
                } else {
                    // copy the responses.
                    checkVersionMessage.getText().forEach(res::addText);
                }

                // empty the installation folder, then copy the repository contents to it.
                LogUtils.logTrace(WpmMsgBundle.DEBUG, "CoreManager: begin repository contents copy to " + destinationFolder.getAbsolutePath());
                start = System.currentTimeMillis();
                IMessage errorMessage = WpmFileUtils.prepareDestinationFolder(destinationFolder, aPackage);
                if (errorMessage == null) {
                    errorMessage = WpmFileUtils.copyRepositoryContents(destinationFolder, gitRepo, aPackage.getName());
                }
                stop = System.currentTimeMillis();
                LogUtils.logTrace(WpmMsgBundle.DEBUG, "CoreManager: end repository contents copy. Time spent: " + (stop - start));
                res.addText("Time spent copying repo to " + destinationFolder + ": " + (stop - start));

                if (errorMessage != null) {
                    LogUtils.logDebug(WpmMsgBundle.DEBUG, "CoreManager: end operation unsuccessfully.  Additional information: " + errorMessage);
                    return errorMessage;
                }
            }
        } finally {
            // housekeeping.
            gitRepo.getGit().close();
            // Runs on every return inside the try, including error returns, so the clone is
            // released and destroyed before the result goes back. This cleanup is not reached if
            // cloning throws earlier.
            gitRepo.close();
            gitRepo.destroy();
        }

        LogUtils.logDebug(WpmMsgBundle.DEBUG, "CoreManager: end operation successfully.");
        int messageId = OperationType.INSTALL.equals(type) ? WpmMsgBundle.INSTALL_SUCCESS_MSG : WpmMsgBundle.UPDATE_SUCCESS_MSG;
        res.addText(LogUtils.getString(messageId, new Object[] { aPackage.getName(), version }));
        return res;
    }

    /**
     * Opens a remote Git repository for the package and clones it into the local working directory.
     *
     * @param aRepo
     *            the repository containing the package
     * @param aPackage
     *            the package to clone
     * @return the opened and cloned repository
     * @throws WpmException
     *             if the repository could not be opened or cloned
     */
    private static GitRepository openAndCloneRepository(IRepository aRepo, IPackage aPackage) throws WpmException {

        // For SSH cloning, append the .git extension to the repo location when it is missing.
        String actualRepoLocation = aRepo.getLocation() + "/" + aPackage.getName();
        // Only SSH auth gets the .git suffix; other locations are used as given, e.g.
        // "git@host:org" plus "MyPkg" becomes "git@host:org/MyPkg.git".
        if ((aRepo.getAuthStrategy() instanceof GitAuthStrategySsh) && !actualRepoLocation.endsWith(".git")) {
            actualRepoLocation = actualRepoLocation + ".git";
        }

        // get the local working directory for the repository.
        String actualWorkingDir = WpmFileUtils.resolveWorkingDir(aRepo, aPackage.getName());

        // create the local reference to the repository.
        // remote
        GitRepository gitRepo = new GitRemoteRepository(aPackage.getName());
        gitRepo.setLocation(actualRepoLocation);
        gitRepo.setWorkingDir(new File(actualWorkingDir));

        gitRepo.setAuthStrategy(aRepo.getAuthStrategy());
        gitRepo.setIgnoreStructure(aRepo.getIgnoreStructure());

        // open is skipped if the repository is already open, so calling this on a reused instance
        // does not open it twice.
        if (!gitRepo.isOpen()) {
            gitRepo.open();
        }
        // clone the repository to the local working directory; when that fails the repository is
        // closed and its working directory destroyed here, as the caller's clean-up is not reached
        try {
            gitRepo.cloneRepository(actualRepoLocation);
        } catch (WpmException e) {
            gitRepo.close();
            gitRepo.destroy();
            throw e;
        }

        return gitRepo;

    }
}
