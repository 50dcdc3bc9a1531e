package com.zallador.is.wpm.repo.git.jgit;

import java.io.File;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.InitCommand;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.api.errors.JGitInternalException;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;

/**
 * A command manually created to initialize a new Git repository on a specify path.
 */
public class WpmInitCommand extends InitCommand
{
  /** Working directory */
  private File directory;
  
  /**************************************************************************
   * Constructor with required working directory
   * @param workingDir Directory that will hold the repo
   **************************************************************************/
  public WpmInitCommand(File workingDir) {
    // A null directory is rejected here, so call() always has a base for the .git path.
    if (workingDir == null) {
      throw new IllegalArgumentException("'workingDir' parameter is required");
    }
    directory = workingDir;
  }
  
  /**************************************************************************
   * Call to actually create the repository
   * @return The git object representing the new repo
   * @throws GitAPIException
   * @see org.eclipse.jgit.api.InitCommand#call()
   **************************************************************************/
  @Override
  public Git call() throws GitAPIException {
    try {
      // get the git repository builder
      FileRepositoryBuilder frb = new FileRepositoryBuilder();
      
      // set the git root
      File gitDir = new File(directory, ".git");
      frb.setGitDir(gitDir);
      
      // build the git repo
      Repository repository = frb.build();
      
      // return the repo wrapped in the git object
      return Git.wrap(repository);
    }
    catch (Exception e) {
      // Any failure is rethrown unchecked, so callers only see it if they catch Exception, as
      // GitRepository.open does.
      throw new JGitInternalException(e.getMessage(), e);
    }
  }

}
