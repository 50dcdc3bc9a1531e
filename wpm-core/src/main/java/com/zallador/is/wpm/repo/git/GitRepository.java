package com.zallador.is.wpm.repo.git;

import com.zallador.is.wpm.api.RepositoryException;
import com.zallador.is.wpm.api.WpmException;
import com.zallador.is.wpm.repo.Repository;
import com.zallador.is.wpm.repo.git.jgit.WpmGit;
import com.zallador.is.wpm.security.git.GitAuthStrategy;
import com.zallador.is.wpm.security.git.GitAuthStrategyBasic;
import com.zallador.is.wpm.security.git.GitAuthStrategySsh;
import com.zallador.is.wpm.utils.WpmProgressMonitor;
import com.zallador.is.wpm.utils.WpmUtils;

import java.io.File;
import java.io.IOException;

import org.eclipse.jgit.api.CloneCommand;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.InitCommand;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.transport.TagOpt;

/**
 * Base WPM git repository class.
 */
abstract public class GitRepository extends Repository {
  /** The default timeout of a clone operation */
  private static final int DEFAULT_TIMEOUT = 60; //secs
  
  /** The reference to the Git WPM repository*/
  Git git = null;

  /**************************************************************************
   * @param name The repository name
   *************************************************************************/
  protected GitRepository(String name) {
    // The repository starts unopened, so getGit() throws until one of the open or setGit calls has
    // run.
    super(name);
  }

  /**************************************************************************
   * Sets the {@link Git} object backing this repository.
   * @param git The {@link Git} object
   **************************************************************************/
  public void setGit(final Git git) {
    this.git = git;
    this.open = git != null;
  }

  /**************************************************************************
   * @return A {@link Git} object is returned if this {@link Repository} has
   *         been cloned / pulled / initialized.
   * @throws RepositoryException Thrown when {@link Repository} has not been
   *           cloned / pulled / initialized.
   **************************************************************************/
  public Git getGit() throws RepositoryException {
    // Any method that goes through getGit(), such as close() or cloneRepository(String), fails the
    // same way before open.
    if (git == null) { 
      throw new RepositoryException("Git working directory has not been cloned");
    }
    return git;
  }
  
  /**************************************************************************
   * Opens the WPM repository found at the specified location and uses
   * SSH key authentication.
   * 
   * @param location WPM primary repository location either a path or a URL
   * @param privateKey {@link File} of the private key
   * @param passPhrase The private key passphrase
   * @throws WpmException Thrown on error opening the repository
   **************************************************************************/
  @Override
  public void open(final String location, File privateKey, String passPhrase)
      throws WpmException {
    // The repository is opened before the strategy is set, so an error opening it leaves the
    // previous strategy in place.
    open(location);
    setAuthStrategy(new GitAuthStrategySsh(privateKey, passPhrase));
  }

  @Override
  public void open(final String location, final String username, final String password)
    throws WpmException {
    
    // The basic strategy replaces any strategy set earlier, including an SSH one.
    open(location);
    setAuthStrategy(new GitAuthStrategyBasic(username, password));
  }
  
  /**************************************************************************
   * Opens the WPM repository found at this repository's location.
   * 
   * @throws WpmException Thrown on error opening the repository
   **************************************************************************/
  @Override
  public void open() throws WpmException {
    open( getLocation() );
  }
  
  /**************************************************************************
   * Opens the local working directory as a git repository, initializing
   * a new one if it is not a git working directory yet.
   * @param location WPM repository location
   * @throws WpmException Thrown on error opening or initializing the repository
   **************************************************************************/
  @Override
  public void open(String location) throws WpmException {

    // WpmGit keeps the directory in a static field, so this must run before WpmGit.init() below,
    // and the last open call wins across all repositories.
    WpmGit.setWorkingDir( getWorkingDir() );
    init( location );
    
    // An existing working directory is reused; otherwise a new .git is built under it, so open
    // never clones.
    if (WpmUtils.isGitWorkingDir(getWorkingDir())) {
      try {
        setGit(Git.open(getWorkingDir()));
      } catch (Exception e) {
        throw new RepositoryException(
            String.format("Exception opening local repository at %s. Details: %s",
                getWorkingDir(), e.getMessage()), e);
      }      
    } else {
      try {
        InitCommand initCommand = WpmGit.init();
        setGit(initCommand.call());
      } catch (Exception e) {
        throw new RepositoryException(
            String.format("Exception initializing local repository at %s. Details: %s",
                getWorkingDir(), e.getMessage()), e);
      }
    }
  }

  /**************************************************************************
   * Copies the contents of {@link GitRemoteRepository#getLocation()} into
   * {@link GitRepository#getWorkingDir()}.
   * @throws WpmException Thrown on error during the clone
   **************************************************************************/
  @Override
  public void cloneRepository() throws WpmException {
    cloneRepository(getLocation());
  }

  /**************************************************************************
   * @param repo The repository to check
   * @return true if the repository has at least one reference pointing to an object
   * @throws IOException Thrown on error reading the references
   **************************************************************************/
  private static boolean hasAtLeastOneReference(org.eclipse.jgit.lib.Repository repo) throws IOException {
    // A ref with no object id, such as the unborn HEAD of a freshly initialized repository, does
    // not count.
    for (final Ref ref : repo.getRefDatabase().getRefs()) {
        if (ref.getObjectId() == null) {
            continue;
        }
        return true;
    }
    return false;
  }

  /**************************************************************************
   * Copies the contents of the repository found in location into
   * {@link GitRepository#getWorkingDir()}
   * @param location String location of the repository to pull.
   * @throws WpmException Thrown if there is an error encountered
   *                      during the pull operation.
   **************************************************************************/
  @Override
  public void cloneRepository(String location) throws WpmException {
    try {
      WpmProgressMonitor progressMonitor = new WpmProgressMonitor();
      progressMonitor.setLocation(location);
      // The package name is the text after the last '/'; with no '/' the whole location is used,
      // since lastIndexOf returns -1.
      progressMonitor.setPackageName(location.substring(location.lastIndexOf('/') + 1));
      progressMonitor.setCommand("clone");
      
      // The clone runs only into an empty repository; a working directory with any resolved ref is
      // left untouched and no error is raised.
      if (!hasAtLeastOneReference(getGit().getRepository())) {          
        CloneCommand cloneCommand =
            Git.cloneRepository().setURI(location).setTransportConfigCallback(
                ((GitAuthStrategy)getAuthStrategy()).getTransportConfigCallback()).setTagOption(
                    TagOpt.FETCH_TAGS);
        cloneCommand.setDirectory( getWorkingDir() ).setProgressMonitor(progressMonitor);
        cloneCommand.setTimeout(DEFAULT_TIMEOUT);
        
        Git result = cloneCommand.call();
        // The cloned repository is closed at once; later work goes through the Git object opened
        // by open().
        result.getRepository().close();
        result.close();
      }
      
    } catch (Exception e) {
      // Only the message of the cause is kept; the cause itself is not chained.
      throw new WpmException(
          String.format("There was an error cloning a repository from location %s. Details: %s",
              location, e.getMessage()));
    }
  }

  /**************************************************************************
   * Clones all branches of the repository at location into
   * {@link GitRepository#getWorkingDir()} using basic authentication.
   * @param location String location of the repository to clone
   * @param username The user name
   * @param password The user password
   * @throws WpmException Thrown on error during the clone
   **************************************************************************/
  @Override
  public void cloneRepository(final String location, final String username,
      final String password)
        throws WpmException {
    
    try {
      // This variant neither checks existing refs nor uses the stored auth strategy, and it clones
      // every branch.
      CloneCommand cloneCommand = 
          Git.cloneRepository().setURI(location).setTransportConfigCallback(
              new GitAuthStrategyBasic(username, password).getTransportConfigCallback());
      
      cloneCommand.
          setCloneAllBranches(true).
            setDirectory(getWorkingDir());
            
      cloneCommand.setTimeout(DEFAULT_TIMEOUT);

      Git result = cloneCommand.call();
      result.getRepository().close();
      result.close();

    } catch (Exception e) {
      throw new WpmException(
          String.format("There was an error cloning a repository from location %s. Details: %s",
              location, e.getMessage()));
    }
  }

  /**************************************************************************
   * @throws WpmException Thrown if the repository has not been opened
   **************************************************************************/
  @Override
  public void close() throws WpmException {
    getGit().close();
    this.open = false;
  }
}
