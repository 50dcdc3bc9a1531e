package com.zallador.is.wpm.repo.git.jgit;

import java.io.File;

import org.eclipse.jgit.util.FS;
import org.eclipse.jgit.util.FS_POSIX;

/**
 * POSIX file system that uses the current working directory as the user home.
 */
class CustomFS
  extends FS_POSIX
{
  @Override
  public FS newInstance() {
    return new CustomFS();
  }
    
  /**
   * Git looks for per-user files in the home directory, so with this override it looks in the
   * process working directory instead.
   */
  @Override
  public File userHome() {
    return new File(System.getProperty("user.dir"));
  }
}
