package com.zallador.is.wpm.api;

import com.zallador.is.wpm.config.CoreConfig;

import java.util.Set;

/**
 * Provides access to core wpm library operations
 */
public interface ICoreAPI {

    /**
     * Get packages representing the specified WmPackage directories
     * 
     * @param packagePaths the paths identifying the WmPackage directories
     * @return Set<IPackage> representing the packages found
     */
    Set<IPackage> createPackages(String... packagePaths);

    /**
     * Get the IPackage representing the single WmPackage directory
     * 
     * @param absWMPackagePath the full absolute path of the directory where WmPackage exists.
     * <p>
     * E.g., /opt/zallador/Integration_Server/packages/my_sample_package
     * 
     * @return an IPackage representing the absWMPackagePath where WmPackage exists.
     */
    IPackage createPackage(String absWMPackagePath);

    /**
     * Collects the given IPackage objects into a Set so they can be passed to the install, update,
     * remove and validate operations, which all take a Set. A Set keeps no duplicates, so passing
     * the same element twice yields one entry by its equals method. With no arguments the varargs
     * array is empty, and callers should expect an empty set rather than null.
     */
    Set<IPackage> toPackageSet(IPackage... packages);

    /**
     * Access a repository defined by the repoAlias
     * 
     * @param repoAlias an alias defined in the configuration file denoting the repository
     * @param aliasType the type of repo, it can be local or git based.
     * @return IRepository interface to access the repository operations (install/upload etc.)
     * @throws RepositoryException
     */
    IRepository getRepository(String repoAlias, RepositoryType aliasType) throws RepositoryException;

    /**
     * A fluent API to create a configuration
     * 
     * @return CoreConfig to be used for holding the repository/ies details
     */
    CoreConfig createConfig();

    /**
     * Install the versions of packages defined in the packages list into destination repository
     * 
     * @param destRepo the destination repository where packages has to placed/uploaded
     * @param packages content to be installed in the repository
     * @return IResponse object representing the actual WmPackage contents added into the repository
     * @throws WpmException
     */
    IResponse install(IRepository destRepo, Set<IPackage> packages) throws WpmException;

    /**
     * Same as the two-argument install, but lets the caller choose whether the changes are
     * committed and whether they are pushed after the packages are placed in destRepo. The
     * two-argument form takes no flags, so whatever it does about commit and push is fixed by the
     * implementation. When isAutopush is true and isAutocommit is false, there may be no new
     * commit to push; callers who want the result on a remote should set both flags. A failure in
     * any step surfaces as WpmException.
     */
    IResponse install(IRepository destRepo, Set<IPackage> packages, boolean isAutocommit, boolean isAutopush)
            throws WpmException;

    /**
     * Install the specified packages using the content defined in the ISReg
     * 
     * @param registry the registry where the packages content is defined.
     * @param packages the packages to be installed
     * @return IResponse object representing the actual WmPackage contents installed
     */
    IResponse install(IRegistry registry, Set<IPackage> packages);

    /**
     * Update the versions of the packages specifed in sourceRepo into destination repository.
     * If the packages doesn't exists at all then this operation will install those packages versions into repository
     * 
     * @param destRepo the destination repository where packages content has to updated
     * @param packages the package list content which needs to be updated into to specify repository
     * @return IResponse object representing the list of packages that have been updated.
     * @throws WpmException
     */
    IResponse update(IRepository destRepo, Set<IPackage> packages) throws WpmException;

    /**
     * Counterpart of the four-argument install for updates: isAutocommit controls whether the
     * updated package contents are committed in destRepo, and isAutopush controls whether they are
     * then pushed. As with install, a push without a commit has nothing new to send, so set both
     * flags to publish the update remotely. Packages that do not yet exist in destRepo are
     * installed, as described for the two-argument update.
     */
    IResponse update(IRepository destRepo, Set<IPackage> packages, boolean isAutocommit, boolean isAutopush)
            throws WpmException;

    /**
     * Update the specified packages using the content defined in the registry.
     * 
     * @param registry the registry details which needs to be used for the update operation
     * @param packages the packages to be updated
     * @return IResponse object representing the list of packages that have been updated.
     */
    IResponse update(IRegistry registry, Set<IPackage> packages);

    /**
     * Remove the packages contents specified in the repository
     * 
     * @param destRepo the destination repository where packages content has to be removed from the repository
     * @param packages packages to be removed in the repository
     * @return IResponse object representing the actual packages removed from the repository
     * @throws WpmException
     */
    IResponse remove(IRepository destRepo, Set<IPackage> packages) throws WpmException;

    /**
     * Validate the packages against the specified repository
     * 
     * @param destRepo the repository where packages existence has to validated
     * @param packages the packages contents need to verified in the destRepo repository
     * @return IResponse representing the validation response.
     */
    IResponse validate(IRepository destRepo, Set<IPackage> packages);

    /**
     * List all the versions of the repository HEAD commit
     * 
     * @param destRepo
     * @return IResponse representing the list of packages
     */
    IResponse list(IRepository destRepo);

    /**
     * Get the status of the repository represented by the specified destRepo
     * @param destRepo the repository where the changes needs to be scanned and represented
     * @return IReponse representing the status of the repository.
     */
    IResponse status(IRepository destRepo);

    /**
     * Search the repository contents for the given content
     * 
     * @param destRepo the repository contents to be searched
     * @param pattern search content
     * @return IResponse containing the packages details that contains the pattern searched.
     */
    IResponse search(IRepository destRepo, String pattern);

    /**
     * Cleans up the temporary packages locations
     * @param packagesDir the packages directories to be cleaned
     * @return IResponse representing the issues encountered if any.
     * @throws WpmException
     */
    IResponse clean(Set<String> packagesDir) throws WpmException;

    /**
     * Cleanup the .tmp directory under the specified project directory.
     * 
     * @param packagesDir the location where the .tmp directory exists
     * @param projectDir the name of the directory where the packages reside
     * @return IResponse with error if any
     * @throws WpmException if unknown error occurs
     */
    IResponse clean(Set<String> packagesDir, String projectDir) throws WpmException;

    /**
     * Check for all the configured repository handlers and cleanup the temporary location
     * depends on the each repository handler logic to implement the clean operation.
     * 
     * @return IResponse representing the collected error if any.
     * @throws WpmException when unknown errors occurs during the operation.
     */
    IResponse cleanAll() throws WpmException;

    /**
     * Cleans up the temporary directory for the packages that might not be uploaded/installed
     * successfully in the previous call.
     * 
     * @param response IResponse previous response.
     */
    IResponse clean(IResponse response) throws WpmException;

}
