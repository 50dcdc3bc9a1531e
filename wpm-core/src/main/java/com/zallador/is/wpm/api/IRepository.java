package com.zallador.is.wpm.api;

import java.io.File;
import java.util.List;

import org.eclipse.jgit.lib.Ref;

/**
 * Standard WPM repository interface which defines git repository interface.
 * <p>
 * The git repository can be on the local file system or on a remote location which is configured in the wpm
 * configuration.<br>
 * This interface provided access to open/close/destroy the working directory on the local filesystem for the
 * git repository
 */
public interface IRepository {

    /**
     * Get the name of the repository represented by this object. This is the 'alias' attribute value provided in wpm
     * configuration.
     * 
     * @return repository alias
     */
    String getName();

    /**
     * Manifest.v3 consideration for package publishing.
     * 
     * @return whether the package structure needs to be considered or just the contents of it should be synched.
     */
    boolean getIgnoreStructure();

    /**
     * Get the type of the repository configured
     * 
     * @return git if it is git based remote reference
     *         local if it is on the local filesystem
     *         'null' if it is not set
     */
    RepositoryType getType();

    /**
     * Get the location where the WmPackages must be placed.<br>
     * This is similar to the ~/Integration_Server/packages kind of location.
     * 
     * @return the packages location
     */
    String getLocation();

    /**
     * Get the authentication strategy set for this repository.
     * 
     * @return {@link IAuthStrategy} interface representing auth strategy details or null if it is local repository
     */
    IAuthStrategy getAuthStrategy();

    /**
     * 
     * @param username
     * @param priKeyLocation
     * @param passphrase
     * @throws WpmException
     */
    void open(String username, File priKeyLocation, String passphrase) throws WpmException;

    /**
     * 
     * @param username
     * @param password
     * @param token
     * @throws WpmException
     */
    void open(String username, String password, String token) throws WpmException;

    /**
     * 
     * @param token
     * @throws WpmException
     */
    void open(String token) throws WpmException;

    /**
     * Open the repository connection with the settings provided in the wpm configuration.<br>
     * Do not use this method for on the fly change in authentications.
     * 
     * @throws WpmException
     */
    void open() throws WpmException;

    /**
     * Check if the repository is open
     * 
     * @return true if the connection is open state else return false
     */
    boolean isOpen();

    /**
     * Close the repository connection
     * 
     * @throws WpmException
     */
    void close() throws WpmException;

    /**
     * Whether the local working directory is present on disk. Check this before relying on
     * getWorkingDir.
     */
    public boolean isWorkingDirExists();

    /**
     * Local directory holding the repository working copy. It throws WpmException when it cannot
     * be resolved.
     */
    File getWorkingDir() throws WpmException;

    /**
     * Overrides the local directory used for the working copy.
     */
    void setWorkingDir(File workingDir);

    /**
     * Removes the local working copy. Use close to only end the connection.
     */
    void destroy() throws WpmException;

    /**
     * Switches the working copy to the given git reference.
     */
    void checkout(Ref version) throws WpmException;

    /**
     * The local and remote flags choose which reference sets are searched for the version.
     */
    boolean versionExists(String version, boolean local, boolean remote) throws WpmException;

    /**
     * Lists version names from local refs, remote refs, or both, as the flags select.
     */
    List<String> getAllVersionNumbers(boolean includeLocal, boolean includeRemote) throws WpmException;

    /**
     * Resolves a version name to a git Ref for checkout, searching local and/or remote refs as
     * flagged.
     */
    Ref getVersionReference(String version, boolean local, boolean remote) throws WpmException;

    /**
     * Clone the remote repository as specified in {@code alias} configuration section in directory {@code dirName}
     * 
     * @param location
     * @param token
     * @param dirName
     * @throws WpmException
     */
    void cloneRepository(String location, String token, String dirName) throws WpmException;

    /**
     * Clone the remote repository as specified in {@code alias} configuration section
     * 
     * @param token
     * @throws WpmException
     */
    void cloneRepository(String token) throws WpmException;

    /**
     * Clone the remote repository as specified in {@code alias} configuration section
     * 
     * @throws WpmException
     */
    void cloneRepository() throws WpmException;

}
