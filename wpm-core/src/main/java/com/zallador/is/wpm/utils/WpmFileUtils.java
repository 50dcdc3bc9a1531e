package com.zallador.is.wpm.utils;

import com.zallador.is.wpm.api.IMessage;
import com.zallador.is.wpm.api.IPackage;
import com.zallador.is.wpm.api.IRepository;
import com.zallador.is.wpm.api.MessageType;
import com.zallador.is.wpm.api.WpmException;
import com.zallador.is.wpm.config.CoreConfig;
import com.zallador.is.wpm.impl.Messages;
import com.zallador.is.wpm.impl.WpmMsgBundle;
import com.zallador.is.wpm.repo.git.GitRepository;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;

public final class WpmFileUtils {

    private static final String WORKINGDIR_CLEAN_ERROR_MSG = "Could not delete working dir %s of repository %s. Details: %s.";
    private static final String CLEAN_SUCCESS_MSG = "Removed working dir of repository %s successfully.";
    private static final String CLEAN_REPOPKG_SUCCESS_MSG = "Removed %s from working dir of repository %s successfully.";
    private static final String PACKAGE_NOT_DETECTED_IN_REPO = "Could not detect package %s in the cloned repository. Manifest.v3 does not exist. Package not installed.";
    private static final String PACKAGE_COPY_ERROR_MSG = "Could not copy the contents of the package %s to %s. Details: %s";
    private static final String CANNOT_GET_WORKING_DIR = "Unable to get working directory for the repository. Details: %s.";
    private static final String FOLDER_WIPE_ERROR_MSG = "Could not empty the destination folder %s. Details: %s";
    private static final String DEFAULT_SERVER_PATH = ".";
    private static final String CONFIG_REPO_NAME = "config.dir";
    private static final String PACKAGES_FOLDER = "packages";
    private static final String CONFIG_FOLDER = "config";
    private static final String LIB_FOLDER = "lib";
    private static final String IS_SERVER_JAR_NAME = "wm-isserver.jar";

    private WpmFileUtils() {}

    /**
     * Removes all the contents of a given folder
     *
     * @param pathToClean
     *            the path of the folder to remove contents
     * @return a <code>Messages</code> object if the operation was not successful, <code>null</code> otherwise
     */
    public static IMessage cleanFolder(File pathToClean) {
        // A failed File.delete returns false and is ignored, so only walk errors such as a missing
        // folder produce the error message; files that stayed behind do not.
        try (Stream<Path> walk = Files.walk(pathToClean.toPath())) {
            // Deepest paths sort first in reverse order, so every file and subfolder is deleted
            // before its parent; in natural order a parent delete would fail while it still has
            // children. The root folder itself is deleted last.
            walk.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        } catch (Exception e) {
            return new Messages(MessageType.ERR, String.format(FOLDER_WIPE_ERROR_MSG, pathToClean.getAbsolutePath(), e.getMessage()));
        }
        return null;
    }

    /**
     * Resolve a <code>Package</code> name to the <code>File</code> object where it must be installed, i.e. the packages/&lt;name&gt; folder
     * below the server path, or the config folder for the config repository.
     *
     * @param coreConfig
     *            the server configuration
     * @param pkg
     *            the package to resolve to <code>File</code>
     * @return the <code>File</code> object pointing to the resolved location for the provided <code>Package</code>
     */
    public static File resolvePackageToFolder(final CoreConfig coreConfig, final IPackage pkg) {
        String serverPath;
        if (coreConfig == null) {
            serverPath = DEFAULT_SERVER_PATH;
        } else {
            serverPath  = (String) coreConfig.getServerConfigByKey(CoreConfig.KEY_SERVER_PATH);
            // An unset or empty path falls back to ".", so the result is relative to the process's
            // current directory.
            if (serverPath == null || serverPath.isEmpty()) {
                serverPath = DEFAULT_SERVER_PATH;
            }
        }

        Path targetPackagesPath;
        // The config repository is matched case-insensitively and is installed into the server's
        // config folder rather than packages/<name>; with path "/srv/is" this gives /srv/is/config
        // versus /srv/is/packages/MyPkg.
        if (!CONFIG_REPO_NAME.equalsIgnoreCase(pkg.getName())) {
            targetPackagesPath = Paths.get(serverPath, PACKAGES_FOLDER);
            return Paths.get(targetPackagesPath.toString(), pkg.getName()).toFile();
        } else {
            return Paths.get(serverPath, CONFIG_FOLDER).toFile();
        }
    }

    /**
     * Resolve IS directory to /lib folder
     *
     * @param coreConfig
     *            coreConfig of WPM
     * @return the file object of /lib folder
     */
    public static File resolveISLibFolder(final CoreConfig coreConfig) {
        String serverPath;
        if (coreConfig == null) {
            serverPath = DEFAULT_SERVER_PATH;
        } else {
            serverPath  = (String) coreConfig.getServerConfigByKey(CoreConfig.KEY_SERVER_PATH);

            if (serverPath == null || serverPath.isEmpty()) {
                serverPath = DEFAULT_SERVER_PATH;
            }

            // Everything from the first occurrence of "instances" onward is cut off, so
            // "/opt/is/instances/default" becomes "/opt/is/" and the lib folder resolves to
            // "/opt/is/lib". The match is a plain substring, so any path containing that text
            // anywhere is truncated at it.
            if (serverPath.contains("instances")) {
                serverPath = serverPath.substring(0, serverPath.indexOf("instances"));
            }
        }

        return Paths.get(serverPath, LIB_FOLDER).toFile();
    }

    /**
     * Prepare provided <code>File</code> folder to be the destination of package installation.
     *
     * @param destinationFolder
     *            the <code>File</code> pointing to the destination folder where the package gets installed
     * @param packageToInstall
     *            the package to install
     * @return a <code>Messages</code> object with error in case something went wrong while preparing the folder, <code>null</code> otherwise
     */
    public static IMessage prepareDestinationFolder(File destinationFolder, final IPackage packageToInstall) {
        IMessage res = null;
        if (!destinationFolder.exists()) {
            // Only one level is created; if the parent is missing mkdir fails and the result is
            // not checked.
            destinationFolder.mkdir();
        } else {
            // An existing config folder is never emptied, so files already there survive an
            // install and are overwritten only by name; other package folders are wiped first,
            // including the folder itself.
            if (!CONFIG_REPO_NAME.equalsIgnoreCase(packageToInstall.getName())) {
                IMessage cleanupRes = cleanFolder(destinationFolder);
                if (cleanupRes != null) {
                    res = cleanupRes;
                }
            }
        }
        return res;
    }

    /**
     * Extracts the working directory of a repository and appends packageName as a subpath and returns this string.
     *
     * @param aRepo
     *            the current repository to resolve the working dir
     * @param packageName
     *            the package name to be appended to the local working directory
     * @return the string representing the actual local working dir for a package coming in from a repository.
     */
    public static String resolveWorkingDir(final IRepository aRepo, final String packageName) {
        // get the working directory for the repo.
        String actualWorkingDir = "";
        // Falls back in order: repo working dir plus package name, a new temp dir, a plain temp
        // dir, and finally the empty string. The fallback dirs do not include the package name.
        try {
            actualWorkingDir = aRepo.getWorkingDir() + File.separator + packageName;
        } catch (WpmException e) {
            // working dir could not be resolved so create a default one
            try {
                actualWorkingDir = WpmUtils.createDefaultWorkingDir().getAbsolutePath();
            } catch (IOException e1) {
                // could not create working dir so just use default temp folder
                try {
                    actualWorkingDir = Files.createTempDirectory("wpmRepo").toAbsolutePath().toString();
                } catch (IOException e2) {
                    // the working dir stays empty
                }
            }
        }

        return actualWorkingDir;
    }

    /**
     * Copies the repository contents including package or manifest.v3 to installation folder.
     *
     * @param installationFolder
     *            the folder where the contents of the repository will be copied to.
     * @param gitRepo
     *            the GitRepository representing the repository whose contents will copied
     * @param packageName
     *            the package name to install
     * @return - <code>null</code> if operation successful, <code>IMessage</code> otherwise.
     */
    public static IMessage copyRepositoryContents(File installationFolder, GitRepository gitRepo, String packageName) {
        try {

            // create the installation folder in case it does not exist.
            installationFolder.mkdir();

            // make the folder writable.
            installationFolder.setWritable(true);

            final Path packageFolder = Paths.get(gitRepo.getWorkingDir().getPath(), packageName);
            final Path packageFolderManifest = Paths.get(gitRepo.getWorkingDir().getPath(), packageName, "manifest.v3");
            final Path repoManifest = Paths.get(gitRepo.getWorkingDir().getPath(), "manifest.v3");

            // Order matters: ignoreStructure wins over everything, then a package subfolder with
            // its own manifest.v3, then a manifest.v3 at repo root. Without any of these nothing
            // is copied and an error is returned.
            if (gitRepo.getIgnoreStructure()) {
                copyEntireRepository(installationFolder, gitRepo);
            } else if (packageFolder.toFile().exists() && packageFolderManifest.toFile().exists()) {
                // could be a package installation request.
                FileUtils.copyDirectory(packageFolder.toFile(), installationFolder);
            } else if (repoManifest.toFile().exists()) {
                // could be a runtime installation request.
                copyEntireRepository(installationFolder, gitRepo);
            } else {
                // something amiss.
                return new Messages(MessageType.ERR, String.format(PACKAGE_NOT_DETECTED_IN_REPO, packageName));
            }

            // set the files writable.
            try (Stream<Path> s = Files.walk(Paths.get(installationFolder.getPath()))) {
                // Copied files may keep a read-only flag from the working copy; only regular files
                // that are not writable are changed, and failures of setWritable are ignored.
                s.filter(Files::isRegularFile).filter(Predicate.not(Files::isWritable)).forEach(p -> p.toFile().setWritable(true));
            }
        } catch (final IOException ioEx) {
            return new Messages(MessageType.ERR, String.format(PACKAGE_COPY_ERROR_MSG, packageName, installationFolder.getAbsolutePath(), ioEx.getMessage()));
        } catch (WpmException wpmException) {
            return new Messages(MessageType.ERR, String.format(CANNOT_GET_WORKING_DIR, wpmException.getMessage()));
        }

        return null;
    }

    /**
     * Deletes the git working dirs found below the given path, then deletes the working dir itself if it is empty.
     *
     * @param path
     *            The file path to search for git working dirs
     * @param destination
     *            The working dir of the repository
     * @param alias
     *            The name of the repository
     * @param msgs
     *            The list of message type objects to be returned as a response object
     */
    public static void deleteWorkingDir(Path path, File destination, String alias, List<IMessage> msgs) {
        try {
            List<Path> res = new ArrayList<>();
            // Depth 2 reaches only <path>/<child>/.git, so only working dirs one level below path
            // are found; nested deeper ones are left alone.
            try (Stream<Path> walk = Files.find(path, 2, (dirPath, attr) -> {
                if (Files.isDirectory(dirPath) && Files.isReadable(dirPath)) {
                    // A filesystem root has no file name, so it is skipped before getFileName is
                    // called on it.
                    if (dirPath.getRoot() != null && dirPath.getRoot().equals(dirPath)) {
                        return false;
                    }

                    return ".git".equalsIgnoreCase(dirPath.getFileName().toString());
                }
                return false;
            })) {
                res = walk.collect(Collectors.toList());
            }
            if (res.isEmpty()) {
                LogUtils.logTrace(WpmMsgBundle.WORKINGDIR_NO_GITREPO_MSG, destination.getAbsolutePath());
            } else {
                for (Path p : res) {
                    // The parent of each .git folder, meaning the whole working dir, is deleted,
                    // not only the .git folder.
                    FileUtils.deleteDirectory(p.getParent().toFile());
                    int l = p.getParent().toString().lastIndexOf(File.separator);
                    // The substring starts at the last separator, so the reported name keeps a
                    // leading separator, e.g. "/MyPkg".
                    String msg = String.format(CLEAN_REPOPKG_SUCCESS_MSG, p.getParent().toString().substring(l), alias);
                    msgs.add(new Messages(MessageType.IN, msg));
                }
            }
        } catch (Exception e) {
            String msg = String.format(WORKINGDIR_CLEAN_ERROR_MSG, destination.getPath(), alias, e.getMessage());
            msgs.add(new Messages(MessageType.ERR, msg));
        } finally {
            // is dir empty? yes, delete empty dir
            // We only want to delete the empty wpmRepo directory.
            // Check the length based on files/dir list; a destination that is no directory is kept.
            File[] contents = destination.listFiles();
            if (contents != null && contents.length == 0) {
                try {
                    FileUtils.deleteDirectory(destination);
                    String msg = String.format(CLEAN_SUCCESS_MSG, alias);
                    msgs.add(new Messages(MessageType.IN, msg));
                } catch (IOException ioException) {
                    String msg = String.format(WORKINGDIR_CLEAN_ERROR_MSG, destination.getPath(), alias, ioException.getMessage());
                    msgs.add(new Messages(MessageType.ERR, msg));
                }
            }
        }
    }

    /**
     * Copies the entire repository to the provided destination {@code File}.
     *
     * @param destinationFolder
     *            the {@code File} to copy the entire contents of the repository into
     * @param gitRepo
     *            the Git repository instance encapsulating the repository information
     * @throws IOException
     *             thrown in case the files could not be copied to the provided folder
     * @throws WpmException
     *             thrown in case the working directory of the repository could not be resolved
     */
    public static void copyEntireRepository(File destinationFolder, final GitRepository gitRepo) throws IOException, WpmException {
        // Only the exact string "true" turns this on; any other value, or no property, excludes
        // folders named .git.
        boolean inDocker = "true".equals(System.getProperty("watt.server.inOrigin"));

        if (inDocker) {
            // copy everything, including the .git folder.
            FileUtils.copyDirectory(gitRepo.getWorkingDir(), destinationFolder);
        } else {
            // exclude the .git folder.
            FileUtils.copyDirectory(gitRepo.getWorkingDir(), destinationFolder, FileFilterUtils.notFileFilter(FileFilterUtils.nameFileFilter(".git")));
        }
    }

}
