package com.zallador.is.wpm;

import com.zallador.is.wpm.api.ICoreAPI;
import com.zallador.is.wpm.api.IMessage;
import com.zallador.is.wpm.api.IPackage;
import com.zallador.is.wpm.api.IRegistry;
import com.zallador.is.wpm.api.IRegistryPackage;
import com.zallador.is.wpm.api.IRepository;
import com.zallador.is.wpm.api.IResponse;
import com.zallador.is.wpm.api.MessageType;
import com.zallador.is.wpm.api.OperationType;
import com.zallador.is.wpm.api.RepositoryException;
import com.zallador.is.wpm.api.RepositoryType;
import com.zallador.is.wpm.api.Status;
import com.zallador.is.wpm.api.WpmException;
import com.zallador.is.wpm.config.BaseRepoConfig;
import com.zallador.is.wpm.config.CoreConfig;
import com.zallador.is.wpm.config.LocalRepoConfig;
import com.zallador.is.wpm.impl.ISPackage;
import com.zallador.is.wpm.impl.Messages;
import com.zallador.is.wpm.impl.WpmConstants;
import com.zallador.is.wpm.impl.WpmMsgBundle;
import com.zallador.is.wpm.repo.OperationState;
import com.zallador.is.wpm.repo.RepoResponse;
import com.zallador.is.wpm.repo.RepositoryManager;
import com.zallador.is.wpm.repo.git.GitLocalRepository;
import com.zallador.is.wpm.repo.git.GitRemoteRepository;
import com.zallador.is.wpm.repo.git.GitRepository;
import com.zallador.is.wpm.repo.git.RepositoryFactory;
import com.zallador.is.wpm.security.git.GitAuthStrategyNone;
import com.zallador.is.wpm.security.git.GitAuthStrategySsh;
import com.zallador.is.wpm.utils.LogUtils;
import com.zallador.is.wpm.utils.WpmFileUtils;
import com.zallador.is.wpm.utils.WpmUtils;
import com.wm.util.Strings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;

public final class CoreManager implements ICoreAPI {

    private CoreConfig coreConfig;
    private File coreConfigFile;
    private InputStream coreConfigStream;
    private static CoreManager me = null;

    private static final String PARAMETER_REQUIRED = "%s is a required parameter.";

    private static final String REPO_CREATE_ERROR_MSG = "An error was encountered creating repository %s of type %s";

    private static final String PACKAGE_UPDATE_ERROR_MSG = "There was an error updating package %s. Details: %s";

    private static final String PACKAGE_INSTALL_ERROR_MSG = "There was an error installing package %s. Details: %s";

    private static final String PACKAGE_ALREADY_INSTALLED_MSG = "Package %s already installed. Use 'update' to update its version or 'remove' to remove and reinstall";

    private static final String PACKAGE_REMOVE_ERROR_MSG = "Could not delete package %s located in %s. Details: %s.";

    private static final String REMOVE_SUCCESS_MSG = "Package %s removed successfully.";

    private static final String REMOVE_NO_PKG_MSG = "Package %s does not exist in %s.";

    private static final String CANNOT_CLOSE_REPOSITORY = "There was an error closing the repository. Details: %s";
    
    private static final String WORKINGDIR_CLEAN_NOTEXIST_INFO_MSG = "working dir %s of repository %s does not exist. Nothing to clean.";
   
    private static final String PACKAGES_FOLDER = "packages";
    
    private static final String CONFIG_REPO_NAME = "config.dir";

    private CoreManager() {
    }

    /**
     * Return an instance of the CoreManager class.
     *
     * @return CoreManager instance.
     */
    public synchronized static CoreManager instance() {
        // The lazy singleton relies on this method being synchronized so that concurrent first
        // calls create only one instance.
        if (me == null) {
            me = new CoreManager();
        }

        return me;
    }

    /**
     * Create a set of Package objects, each named after the elements of the
     * provided names array.
     *
     * @param names An array of names for the new package objects.
     * @return A Set of IPackage objects (loaded but nonexistent within any
     * repository.
     */
    @Override
    public Set<IPackage> createPackages(String... names) {

        // Only a null array is rejected. A null element inside it fails later in createPackage.
        if (names == null) {
            throw new IllegalArgumentException(String.format(PARAMETER_REQUIRED, "'names'"));
        }

        // Collecting into a Set can merge packages that ISPackage's equality treats as equal.
        return Arrays.stream(names)
                .map(this::createPackage)
                .collect(Collectors.toSet());
    }

    /**
     * Creates a new package object.
     *
     * <b>Note:</b> A Package object is a representation of an object that may
     * or may not exist within a particular repository. In particular, from the
     * WpmPackageManager's perspective, Package objects are simply named IS
     * service names.
     *
     * @param name The name of the package object.
     * @return A new IPackage instance.
     */
    @Override
    public IPackage createPackage(String name) {

        if (name == null) {
            throw new IllegalArgumentException(String.format(PARAMETER_REQUIRED, "'name'"));
        }

        return new ISPackage(name);
    }

    @Override
    public Set<IPackage> toPackageSet(final IPackage... packages) {
        return Arrays.stream(packages).collect(Collectors.toSet());
    }

    /**
     * Creates a new configuration object.
     *
     * @return A new Config object.
     */
    @Override
    public CoreConfig createConfig() {
        return new CoreConfig();
    }

    /**
     * Get a repository instance using the given name and type.
     *
     * @param name Repository name.
     * @param type Repository type.
     * @return A newly loaded repository instance.
     * @throws RepositoryException when the repository cannot be created.
     */
    @Override
    public IRepository getRepository(final String name, final RepositoryType type) throws RepositoryException {

        if (name == null) {
            throw new IllegalArgumentException(String.format(PARAMETER_REQUIRED, "'name'"));
        }

        if (type == null) {
            throw new IllegalArgumentException(String.format(PARAMETER_REQUIRED, "'type'"));
        }


        // RepositoryException is rethrown unchanged. Any other exception is wrapped with the
        // repository name and type.
        try {
            return RepositoryFactory.createRepository(name, type);
        } catch (RepositoryException e) {
            throw e;
        } catch (Exception e) {
            String msg = String.format(REPO_CREATE_ERROR_MSG, name, type);
            throw new RepositoryException(msg, e);
        }
    }

    
    /**
     * Pull repository and store its contents in local file system.
     * @param repository The repository to pull from.
     * @param iPackage The package to update.
     * @return A message object.
     */
    private IMessage update(final IRepository repository, final IPackage iPackage) {
        boolean scanTags = true;
        boolean scanBranches = true;
        

        LogUtils.logDebug(WpmMsgBundle.DEBUG, "CoreManager: invoking update");
        File destinationFolder = WpmFileUtils.resolvePackageToFolder(getCoreConfig(), iPackage);
        GitRepository gitRepository = null;
        Messages result = new Messages(MessageType.IN);
        
        try {
        	
        	 File serverLibPath = WpmFileUtils.resolveISLibFolder(getCoreConfig());
             IMessage pullResults = WpmUtils.pullRepoContents(OperationType.UPDATE, repository,iPackage,destinationFolder,serverLibPath);
             result.setType(pullResults.getType());                                                                                                                                                                                                                                                                       
             result.setText(pullResults.getText());
             return result;
        		
        } catch (WpmException e) {
            result.setType(MessageType.ERR);
            result.addText(String.format(PACKAGE_UPDATE_ERROR_MSG, iPackage.getName(), e.getMessage()));
        } finally {
            if (gitRepository != null) {
                try {
                	LogUtils.logDebug(WpmMsgBundle.DEBUG, "coremanager update finally destory: gitrepo is not null "  );
                    gitRepository.destroy();
                    gitRepository.close();
                } catch (WpmException e) {
                    result.setType(MessageType.ERR);
                    result.addText(String.format(CANNOT_CLOSE_REPOSITORY, iPackage.getName(), e.getMessage()));
                }
            }else {
            	LogUtils.logDebug(WpmMsgBundle.DEBUG, "coremanager update finally destory is NOT called: gitrepo is null "  );
            }
        }
        return result;
    }

    /**
     * Update a set of packages from a repository.
     *
     * @param repository  IRepository instance.
     * @param packages    Set of packages to update.
     * @return An IResponse instance with the result for the update command.
     * @throws WpmException
     */
    @Override
    public IResponse update(final IRepository repository, final Set<IPackage> packages) throws WpmException {
        return update(repository, packages, true, true);
    }
    
    @Override
    public IResponse update(final IRepository repository, final Set<IPackage> packages, boolean scanTags, boolean scanBranches) throws WpmException {
        return packageActionExecutor(repository, packages, this::update, OperationType.UPDATE);
    }

    /**
     * Install a single package from a repository.
     *
     * @param repository The repository to install from.
     * @param iPackage   The package to install.
     * @return A message object.
     */
    private IMessage install(final IRepository repository, IPackage iPackage) {
        Messages result = new Messages(MessageType.OUT);
        File destinationFolder = WpmFileUtils.resolvePackageToFolder(getCoreConfig(), iPackage);
        LogUtils.logDebug(WpmMsgBundle.DEBUG, "CoreManager: invoking install to "+destinationFolder.getAbsolutePath());

        // An existing destination folder blocks install so that a package is not overwritten. The
        // config.dir package, matched case-insensitively, is exempt and may be installed over an
        // existing folder.
        if (destinationFolder.exists() && !CONFIG_REPO_NAME.equalsIgnoreCase(iPackage.getName())) {
        	LogUtils.logDebug(WpmMsgBundle.DEBUG, "in coremanager install else block, " + iPackage.getName() + " package already installed.");
            result.setType(MessageType.ERR);
            result.addText(String.format(PACKAGE_ALREADY_INSTALLED_MSG, iPackage.getName()));
        } else {
            GitRepository gitRepository = null;
            try {
            	
            
            	
            	  File serverLibPath = WpmFileUtils.resolveISLibFolder(getCoreConfig());
                  IMessage pullResults = WpmUtils.pullRepoContents(OperationType.INSTALL, repository,iPackage,destinationFolder,serverLibPath);
                  result.setType(pullResults.getType());                                                                                                                                                                                                                                                                       
                  result.setText(pullResults.getText());
                  return result;
            	
            } catch (WpmException e) {
            	LogUtils.logDebug(WpmMsgBundle.DEBUG, "CoreManager: install failed.  Additional information: "+ 
                String
                    .format(PACKAGE_INSTALL_ERROR_MSG, iPackage.getName(), e.getMessage()));
                result.setType(MessageType.ERR);
                result.addText(
                    String.format(PACKAGE_INSTALL_ERROR_MSG, iPackage.getName(), e.getMessage()));
            } finally {
                if (gitRepository != null) {
                    try {
                        LogUtils.logTrace(WpmMsgBundle.DEBUG,"CoreManager: final repo destroy for install, gitrepo is not null.");
                        gitRepository.destroy();
                        gitRepository.close();
                    } catch (WpmException e) {
                    	LogUtils.logTrace(WpmMsgBundle.DEBUG,"CoreManager: final repo destroy failure. Additional information: "+
                        String
                            .format(CANNOT_CLOSE_REPOSITORY, iPackage.getName(), e.getMessage()));
                        result.setType(MessageType.ERR);
                        result.addText(
                            String
                                .format(CANNOT_CLOSE_REPOSITORY, iPackage.getName(), e.getMessage()));
                    }
                }else {
                	LogUtils.logDebug(WpmMsgBundle.DEBUG, "coremanager install finally destory is NOT called: gitrepo is null "  );
                }
            }
        }

        return result;
    }

    /**
     * Install a set of packages from a repository.
     *
     * @param repository  IRepository instance.
     * @param packages    Set of packages to install.
     * @return An IResponse instance with the result for the install command.
     * @throws WpmException
     */
    @Override
    public IResponse install(final IRepository repository, final Set<IPackage> packages)
        throws WpmException {
        return install(repository, packages, true, true);
    }
    
    @Override
    public IResponse install(final IRepository repository, final Set<IPackage> packages,boolean scanTags, boolean scanBranches) {        
        
        return packageActionExecutor(repository, packages, this::install, OperationType.INSTALL);
    }

    

    /**
     * Install a set of packages.
     *
     * @param registry IRegistry instance.
     * @param packages Set of package to install.
     * @return An IResponse instance with the result for the install command.
     */
    @Override
    public IResponse install(final IRegistry registry, final Set<IPackage> packages) {
        return startRegistryOperation(registry, packages, OperationType.INSTALL, this::install);
    }

    /**
     * Update a set of packages.
     *
     * @param registry IRegistry instance.
     * @param packages Set of package to update.
     * @return An IResponse instance with the result for the update command.
     */
    @Override
    public IResponse update(final IRegistry registry, final Set<IPackage> packages) {
        return startRegistryOperation(registry, packages, OperationType.UPDATE, this::update);
    }

    /**
     * Perform the beginning of an operation.
     *
     * @param registry       IRegistry instance.
     * @param packages       Set of packages for the operation.
     * @param operationType  The operation being performed.
     * @param operation      The symbol of the operation (install / update).
     * @return An IResponse instance with the result for the command.
     */
    private IResponse startRegistryOperation(IRegistry registry, Set<IPackage> packages, OperationType operationType, BiFunction<IRepository, IPackage, IMessage> operation) {

        Messages result = new Messages(MessageType.ERR);
        List<IRegistryPackage> existingPackages;
        LogUtils.logTrace(WpmMsgBundle.DEBUG, "Begin retrieving packages information from the package registry.");
        existingPackages = readPackagesFromRegistry(registry);
        // A null value means the registry could not be read; readPackagesFromRegistry logs the
        // cause. The response reports FAILURE without attempting any package.
        if (existingPackages == null) {
            return new RepoResponse(new GitRemoteRepository("wpm-ssh"), new OperationState(operationType, Collections.singletonList(new Messages(MessageType.OUT, "Failed to read packages from the registry.")), Status.FAILURE));
        }

        // Check if all packages are present in the registry.
        List<IPackage> missingPackages = packages.stream().filter(pkg -> !packageInRegistry(pkg, existingPackages)).collect(Collectors.toList());

        // If missing packages are present, return the result.
        if (!missingPackages.isEmpty()) {
            missingPackages.forEach(pkg -> {
                String message = "Information about package " + pkg.getName() + " is missing in registry " + registry.getName() + ". Operation aborted.";
                result.addText(message);
                LogUtils.logTrace(WpmMsgBundle.DEBUG, message);
            });
            Status resultStatus = getResStatus(Collections.singletonList(result));

            LogUtils.logTrace(WpmMsgBundle.DEBUG, "Finished processing the package.");
            return new RepoResponse(new GitRemoteRepository("wpm-ssh"), new OperationState(operationType, Collections.singletonList(result), resultStatus));
        }

        // Perform the requested operation for each found package and create messages
        List<IMessage> messages = packages
                .stream()
                .map(pkg -> performRegistryOperation(registry, pkg, operation))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());


        // A single ERR message makes the whole registry task FAILURE. Unlike getResStatus, this
        // path never reports BOTH.
        MessageType errorPresent = messages.stream().map(IMessage::getType).filter(MessageType.ERR::equals).findFirst().orElse(null);
        //If even one of the packages fails, then the semantics of WPM is that the whole task has failed.
        if (errorPresent != null) {
            return new RepoResponse(new GitRemoteRepository("wpm"),
                    new OperationState(operationType, messages, Status.FAILURE));
        } else {
            return new RepoResponse(new GitRemoteRepository("wpm"),
                    new OperationState(operationType, messages, Status.SUCCESS));
        }
    }

    /**
     * Read a list of packages from a registry.
     *
     * @param registry IRegistry instance.
     * @return List of packages from the registry.
     */
    private List<IRegistryPackage> readPackagesFromRegistry(IRegistry registry) {
        try {
            LogUtils.logTrace(WpmMsgBundle.DEBUG, "Begin retrieving packages from registry " + registry.getName() + " at " + registry.getServer().getHostname());
            List<IRegistryPackage> existingPackages = registry.getPackages();
            String packageNames = existingPackages.stream().map(IRegistryPackage::getName).collect(Collectors.joining(", "));
            LogUtils.logTrace(WpmMsgBundle.DEBUG, "Retrieved the following packages from the registry: " + packageNames);
            return existingPackages;
        } catch (WpmException e) {
            LogUtils.logDebug(WpmMsgBundle.DEBUG, "Failed to retrieve information for packages in the registry. Stopping the operation.");
            LogUtils.logException(WpmMsgBundle.EXCEPTION, LogUtils.LogLevel.CRITICAL, e);
            return null;
        }
    }

    /**
     * Perform the given operation for a checked package from the registry.
     *
     * @param registry  IRegistry instance.
     * @param pkg       Installed package.
     * @param operation Operation to perform for the package.
     * @return A message instance with information about possible problems with the task.
     */
    private IMessage performRegistryOperation(IRegistry registry, IPackage pkg, BiFunction<IRepository, IPackage, IMessage> operation) {
        IMessage result;
        File privateRepoKey = new File(System.getProperty("java.io.tmpdir") + File.separator + pkg.getName() + ".key");
        GitRepository gitRepository;
        ISPackage isPackage;

        // The key file name comes from the package name, so a name with path segments could
        // resolve outside the temp directory. Normalizing and comparing prefixes rejects such
        // names before anything is written. For example, a package "a" is checked as <tmpdir>/a.key and
        // passes, while "../x" resolves to a sibling of tmpdir and is refused.
        if (!isWithin(Paths.get(System.getProperty("java.io.tmpdir")), privateRepoKey.toPath())) {
            return new Messages(MessageType.ERR, "Invalid package name " + pkg.getName());
        }

        try {
            // The key goes to a new file with a random name that only its owner may read.
            privateRepoKey = Files.createTempFile(pkg.getName(), ".key").toFile();
            LogUtils.logTrace(WpmMsgBundle.DEBUG, "Begin retrieving location information for package " + pkg.getName() + ".");
            IRegistryPackage registryPackage = registry.getPackage(pkg.getName());
            LogUtils.logTrace(WpmMsgBundle.DEBUG, "End retrieving location information for package " + pkg.getName() + ".");
            LogUtils.logTrace(WpmMsgBundle.DEBUG, "The deploy token in the location information is " + (Strings.isEmpty(registryPackage.getPackageLocation().getSourceToken()) ? "empty." : "not empty."));
            LogUtils.logTrace(WpmMsgBundle.DEBUG, "Saving private key to the file to be used for git operations.");
            // The source token is written to disk as the ssh key file that GitAuthStrategySsh
            // reads further down. That file must exist before the operation runs.
            FileUtils.writeStringToFile(privateRepoKey, registryPackage.getPackageLocation().getSourceToken(), Charset.defaultCharset());

            LogUtils.logTrace(WpmMsgBundle.DEBUG, "Private key saved to " + privateRepoKey.getAbsolutePath());
            gitRepository = new GitRemoteRepository("wpm-ssh");

            // If ssh protocol is used and the url is with http/s scheme, switch to git protocol but with the same git path.
            String sourceURL = registryPackage.getPackageLocation().getSourceURL();
            if (sourceURL.endsWith(".git")) {
                sourceURL = sourceURL.substring(0, sourceURL.lastIndexOf('/'));
            }

            if (registryPackage.getPackageLocation().getSourceToken() != null && sourceURL.startsWith("http")) {
                sourceURL = "git@" + sourceURL.substring(sourceURL.indexOf("//") + 2);
                sourceURL = sourceURL.replaceFirst("/", ":");
            }
            LogUtils.logTrace(WpmMsgBundle.DEBUG, "Calculated git location to use for cloning: " + sourceURL);

            gitRepository.setLocation(sourceURL);

            // A null token selects anonymous access. An empty token still counts as present here,
            // so it selects ssh.
            if (registryPackage.getPackageLocation().getSourceToken() != null) {
                LogUtils.logTrace(WpmMsgBundle.DEBUG, "Setting authentication strategy to ssh strategy.");
                gitRepository.setAuthStrategy(new GitAuthStrategySsh(privateRepoKey, ""));
            } else {
                LogUtils.logTrace(WpmMsgBundle.DEBUG, "Setting authentication strategy to no strategy.");
                gitRepository.setAuthStrategy(new GitAuthStrategyNone());
            }

            LogUtils.logTrace(WpmMsgBundle.DEBUG, "Setting working directory to " + new File(System.getProperty("java.io.tmpdir")).getAbsolutePath());
            gitRepository.setWorkingDir(new File(System.getProperty("java.io.tmpdir")));

            isPackage = new ISPackage(pkg.getName(), pkg.getVersion());
            result = operation.apply(gitRepository, isPackage);
            return result;
        } catch (IOException | WpmException e) {
            result = new Messages(MessageType.ERR, "Failed to read packages from the registry " + e.getMessage());
        } finally {
            // The key file is deleted whatever the outcome, including when the operation returns
            // normally or throws. Key material therefore never outlives this call.
            if (privateRepoKey.exists()) {
                privateRepoKey.delete();
            }
        }

        return result;
    }

    /**
     * Check if the given package is present in the registry.
     *
     * @param pkg              IPackage instance with the pakcage information.
     * @param registryPackages Complete list of packages from the registry.
     * @return true if the package is present in the registry.
     */
    private boolean packageInRegistry(IPackage pkg, List<IRegistryPackage> registryPackages) {
        // Names are matched case-insensitively. "MyPkg" therefore counts as present when the
        // registry lists "mypkg".
        IRegistryPackage registryPackage = registryPackages.stream().filter(registryPackagePackage -> registryPackagePackage.getName().equalsIgnoreCase(pkg.getName())).findFirst().orElse(null);
        return registryPackage != null;
    }

    private IMessage remove(final IRepository repository, final IPackage iPackage) {
        // Packages live under <server path>/packages/<name>. The name is joined as a path, so the
        // containment check below guards against names that leave that directory.
        Path targetPackagesPath = Paths.get((String) getCoreConfig().getServerConfigByKey(CoreConfig.KEY_SERVER_PATH), PACKAGES_FOLDER);
        File packageFolder = Paths.get(targetPackagesPath.toString(), iPackage.getName()).toFile();
        IMessage msg = null;
        if (!isWithin(targetPackagesPath, packageFolder.toPath())) {
            return new Messages(MessageType.ERR, String.format(REMOVE_NO_PKG_MSG, iPackage.getName(), targetPackagesPath));
        }
        // A missing folder is not an error. It is reported as an IN message, so removing an absent
        // package still counts toward SUCCESS.
        if (packageFolder.exists()) {
            try {
                FileUtils.deleteDirectory(packageFolder);
            } catch (IOException e) {
                return new Messages(MessageType.ERR, String.format(PACKAGE_REMOVE_ERROR_MSG, iPackage.getName(), packageFolder.getAbsolutePath(), e.getMessage()));
            }
            msg = new Messages(MessageType.IN, String.format(REMOVE_SUCCESS_MSG, iPackage.getName()));
        } else {
            msg = new Messages(MessageType.IN, String.format(REMOVE_NO_PKG_MSG, iPackage.getName(), targetPackagesPath));
        }

        return msg;
    }

    /**
     * Returns true only when target lies strictly below base once both are absolute and
     * normalized. A target equal to base is rejected, so a package path can never name the
     * packages directory or the temp directory itself.
     */
    private static boolean isWithin(Path base, Path target) {
        Path normalizedBase = base.toAbsolutePath().normalize();
        Path normalizedTarget = target.toAbsolutePath().normalize();
        return !normalizedTarget.equals(normalizedBase) && normalizedTarget.startsWith(normalizedBase);
    }

    @Override
    public IResponse remove(final IRepository repository, final Set<IPackage> packages) {
        return packageActionExecutor(repository, packages, this::remove, OperationType.REMOVE);
    }

    @Override
    public IResponse validate(final IRepository repository, final Set<IPackage> packages) {
        return runRepositoryOperation(repository, OperationType.VALIDATE, () -> RepositoryManager.inst().validate(repository, packages));
    }

    @Override
    public IResponse list(final IRepository repository) {
        return runRepositoryOperation(repository, OperationType.LIST, () -> RepositoryManager.inst().listPackages(repository));
    }

    @Override
    public IResponse search(final IRepository repository, final String searchExpr) {
        return runRepositoryOperation(repository, OperationType.SEARCH, () -> RepositoryManager.inst().search(repository, searchExpr));
    }

    @Override
    public IResponse status(final IRepository repository) {
        return runRepositoryOperation(repository, OperationType.STATUS, () -> RepositoryManager.inst().status(repository));
    }

    /**
     * Runs an operation of the repository manager; an error becomes a FAILURE response with an ERR
     * message, as these calls declare no checked exception.
     */
    private IResponse runRepositoryOperation(IRepository repository, OperationType type, Callable<IResponse> operation) {
        try {
            return operation.call();
        } catch (Exception e) {
            return new RepoResponse(repository, new OperationState(type,
                    Collections.singletonList(new Messages(MessageType.ERR, String.valueOf(e.getMessage()))), Status.FAILURE));
        }
    }


    @Override
    public IResponse clean(final Set<String> repository) throws WpmException {
        List<BaseRepoConfig> repos = new ArrayList<>();
        for (String repo : repository) {
            // Aliases are trimmed before lookup, so " repo1 " matches "repo1".
            repos.add(instance().getCoreConfig().getRepoConfigByAlias(repo.trim()));
        }
        return cleanUp(repos);
    }

    @Override
    public IResponse clean(final Set<String> repository, final String localRepo) throws WpmException {
        List<BaseRepoConfig> repos = new ArrayList<>();
        for (String repo : repository) {
            // Every alias given here is paired with the same localRepo directory, not with its
            // configured working dir.
            BaseRepoConfig repoFromCli = new LocalRepoConfig(repo, "localRepo", localRepo);
            repos.add(repoFromCli);
        }
        return cleanUp(repos);
    }

    @Override
    public IResponse cleanAll() throws WpmException {
        List<BaseRepoConfig> repos = instance().getCoreConfig().getRepoConfigs();
        return cleanUp(repos);
    }

    @Override
    public IResponse clean(IResponse iResponse) throws WpmException {
        List<IMessage> msgs = new ArrayList<>();
        File workingDir = iResponse.getRepositoryLocalRepo();
        // A working dir that does not exist yields an OUT message, not an error, so cleaning it
        // counts as success.
        if (workingDir.exists()) {
            WpmFileUtils.deleteWorkingDir(workingDir.toPath(), workingDir, iResponse.getRepositoryName(), msgs);
        } else {
            String msg = String.format(WORKINGDIR_CLEAN_NOTEXIST_INFO_MSG,workingDir.getPath(),iResponse.getRepositoryName());
            msgs.add(new Messages(MessageType.OUT, msg));
        }

        Status resultStatus = getResStatus(msgs);
        return new RepoResponse(new GitLocalRepository(iResponse.getRepositoryName()),
            new OperationState(OperationType.CLEAN, msgs, resultStatus));
    }

    private IResponse cleanUp(List<BaseRepoConfig> repoConfig ) {
        List<IMessage> msgs = new ArrayList<>();
        for (BaseRepoConfig config : repoConfig) {
            // Null entries are skipped, which covers aliases with no matching repository config. A
            // working dir that Paths.get rejects is also skipped silently, with no message added.
            if (config != null) {
                Path path = null;
                boolean validPath = true;
                try {
                    path = Paths.get(config.getWorkingDir());
                } catch (Exception e) {
                    //ignore
                    validPath = false;
                }
                if (validPath) {
                    File workingDir = path.toFile();
                    if (workingDir.exists()) {
                        WpmFileUtils.deleteWorkingDir(path, workingDir, config.getAlias(), msgs);
                    } else {
                        String msg = String.format(WORKINGDIR_CLEAN_NOTEXIST_INFO_MSG,workingDir.getPath(), config.getAlias());
                        msgs.add(new Messages(MessageType.OUT, msg));
                    }
                }
            }
        }
        Status resultStatus = getResStatus(msgs);
        return new RepoResponse(new GitLocalRepository("all repositories"),
            new OperationState(OperationType.CLEAN, msgs, resultStatus));
    }

    /**
     * Specify a file that serves as a custom configuration file.
     *
     * @param configSourceFile The configuration file to use.
     */
    public void setConfigSource(final File configSourceFile) {
        this.coreConfigFile = configSourceFile;
    }

    /**
     * Specify an input stream that serves as provider for a configuration file.
     *
     * @param configSource The payload containing the configuration information.
     */
    public void setConfigSource(final InputStream configSource) {
        this.coreConfigStream = configSource;
    }

    /**
     * Get the Core Configuration information loaded in currently.
     *
     * @return The Core Configuration information
     */
    public CoreConfig getCoreConfig() {

        // The configuration is loaded lazily once and then cached. Calling setConfigSource after
        // the first call has no effect on the loaded config.
        if (coreConfig == null) {

            // Payload has priority
            if (coreConfigStream != null) {
                coreConfig = new CoreConfig(coreConfigStream);
            } else {
                loadCoreConfigFile();

                // If no file is found by path or classpath, defaults from an empty CoreConfig are
                // used instead of failing.
                if (coreConfigFile.exists()) {
                    coreConfig = getCoreConfigFromFile();
                } else {
                    coreConfig = new CoreConfig();
                }
            }
        }

        return coreConfig;
    }

    /**
     * Load the correct configuration file. If the core configuration file
     * variable is not set, then fetch wpm.yml from the parent of the
     * working directory.
     *
     * Else, get from classpath as a last resort.
     *
     * Else, don't do anything.
     */
    private void loadCoreConfigFile() {

        String wpmYmlPath = WpmConstants.WPM_CONFIG_FILENAME;

        // The configuration file is looked up in the parent of the working directory
        String userDir = System.getProperty("user.dir");
        // The lookup uses the parent of user.dir, not user.dir itself. For example, running from
        // /opt/is/bin looks for /opt/is/wpm.yml.
        File cwd = new File(userDir).getParentFile();

        // If the configuration file isn't given, form the relative path to the conventional path.
        if (coreConfigFile == null) {
            coreConfigFile = new File(cwd, wpmYmlPath);
        }

        // If still doesn't exist, try to find it from the classpath.
        if (!coreConfigFile.exists()) {
            URL u = null;
            try {
                u = this.getClass().getResource(wpmYmlPath);

                if (u != null) {
                    coreConfigFile = new File(u.toURI());
                }
            } catch (Exception e) {
                // nothing to do, just log this info.
            	LogUtils.logInfo(WpmMsgBundle.NO_YML_PROVIDED); 
            }
        }
    }

    /**
     * Load the core configuration from a file.
     *
     * @return The core configuration.
     */
    private CoreConfig getCoreConfigFromFile() {
        return new CoreConfig(coreConfigFile);
    }

    /**
     * Given an IRepository instance, open the repository as a GitRepository
     * instance.
     *
     * @param repository The IRepository instance to open.
     * @param iPackage          The package to retrieve from the repository
     * @return A GitRepository instance
     * @throws WpmException
     */
    private GitRepository openAndCloneRepository(final IRepository repository, final IPackage iPackage)
        throws WpmException {

        // The repository location is treated as a parent, and the package name is the repository
        // under it. Ssh remotes get ".git" appended unless it is already present.
        String actualRepoLocation = repository.getLocation() + "/" + iPackage.getName();
        if (repository.getAuthStrategy() instanceof GitAuthStrategySsh && !actualRepoLocation.endsWith(".git")) {
            actualRepoLocation += ".git";
        }
        String actualWorkingDir = WpmFileUtils
            .resolveWorkingDir(repository, iPackage.getName());
        GitRepository gitRepository = new GitRemoteRepository(iPackage.getName());
        gitRepository.setLocation(actualRepoLocation);
        gitRepository.setWorkingDir(new File(actualWorkingDir));
        gitRepository.setAuthStrategy(repository.getAuthStrategy());
        gitRepository.setIgnoreStructure(repository.getIgnoreStructure());

        // open is called only when the repository is not already open, so it runs once before the
        // clone.
        if (!gitRepository.isOpen()) {
            gitRepository.open();
        }

        gitRepository.cloneRepository(actualRepoLocation);

        return gitRepository;
    }

    /**
     * Runs func once per package and collects one message each. The packages are processed in the
     * set's iteration order, and a failure in one does not stop the others.
     */
    private IResponse packageActionExecutor(final IRepository repository, final Set<IPackage> packages, BiFunction<IRepository, IPackage, IMessage> func, OperationType operationType) {
        List<IMessage> resultMessages = packages.stream()
                .map(pkg -> func.apply(repository, pkg))
                .collect(Collectors.toList());

        Status resultStatus = getResStatus(resultMessages);
        return new RepoResponse(repository, new OperationState(operationType, resultMessages, resultStatus));
    }

    /**
     * Derives the overall status from message types. Any ERR together with any IN or OUT gives
     * BOTH, ERR alone gives FAILURE, and everything else gives SUCCESS. An empty list therefore
     * yields SUCCESS.
     */
    private Status getResStatus(List<IMessage> resultMessages) {

        boolean hasFailures = resultMessages.stream().filter(message -> MessageType.ERR.equals(message.getType())).findFirst().orElse(null) != null;
        boolean hasSuccess = resultMessages.stream().filter(message -> MessageType.IN.equals(message.getType()) || MessageType.OUT.equals(message.getType())).findFirst().orElse(null) != null;

        Status resultStatus;
        if (hasFailures && hasSuccess) {
            resultStatus = Status.BOTH;
        } else if (hasFailures) {
            resultStatus = Status.FAILURE;
        } else {
            resultStatus = Status.SUCCESS;
        }
        return resultStatus;
    }
}
