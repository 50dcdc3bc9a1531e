/*
 * Builds a repository object for a name and type: LOCAL gives a GitLocalRepository, GIT gives a
 * GitRemoteRepository, and any other type fails with a RepositoryException.
 */
package com.zallador.is.wpm.repo.git;

import com.zallador.is.wpm.api.IRepository;
import com.zallador.is.wpm.api.RepositoryException;
import com.zallador.is.wpm.api.RepositoryType;
import com.zallador.is.wpm.api.WpmException;

public class RepositoryFactory
{
  /** prevent class instantiation */
  private RepositoryFactory() {
    super();
  }

  /*****************************************************************************
   * @param name The repository name
   * @param type The repository type
   * @return The created repository
   ****************************************************************************/
  public static IRepository createRepository(final String name, RepositoryType type)
      throws WpmException
  {
    // Null arguments fail with IllegalArgumentException before the try block, so they are never
    // wrapped with the repository name.
    if (name == null) {
      throw new IllegalArgumentException("'name' is required");
    } else if (type == null) {
      throw new IllegalArgumentException("'type' is required");
    }

    try {
      IRepository repo;      
      
      switch (type) {
        case LOCAL:
          repo = new GitLocalRepository(name);
          break;

        case GIT:
          repo = new GitRemoteRepository(name);
          break;
        
        // Types other than LOCAL and GIT end up here.
        default:
          throw new RepositoryException(String.format
              ("'%s' is an unsupported repository type.", type));
      }

      return repo;
    } catch (WpmException wpmE) {
      // Failures that are already a WpmException pass through unchanged; any other exception is
      // wrapped below with the repository name and its message.
      throw wpmE;
      
    } catch (Exception e) {
      throw new RepositoryException(String.format
          ("Error creating repository %s. Details: %s", name, e.getMessage()), e);
    }
  }
}
