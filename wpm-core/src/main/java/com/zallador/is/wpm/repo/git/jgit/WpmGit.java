package com.zallador.is.wpm.repo.git.jgit;

import java.io.File;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.Repository;

/**
 * Git entry point whose init command works on a preset working directory.
 */
public class WpmGit extends Git
{
  /** Working directory used by {@link #init()} */
  private static File directory = null;
  
  public WpmGit(Repository repo) {
    super(repo);
  }

  /**************************************************************************
   * @param workingDir The working directory used by {@link #init()}
   **************************************************************************/
  public static void setWorkingDir(File workingDir) {
    // The field is static and shared, so concurrent callers using different directories overwrite
    // each other.
    directory = workingDir;
  }
  
  /**************************************************************************
   * @return An init command for the working directory
   **************************************************************************/
  public static WpmInitCommand init() {
    // When setWorkingDir has not been called, the null directory makes the WpmInitCommand
    // constructor throw.
    return new WpmInitCommand(directory);
  }
}
