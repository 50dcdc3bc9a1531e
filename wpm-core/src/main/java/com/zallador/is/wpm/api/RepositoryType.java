package com.zallador.is.wpm.api;

/**
 * The type of repository implementations
 */
public enum RepositoryType {

    /**
     * GIT based repository
     */
    GIT,
    /**
     * Local on file system repository
     */
    LOCAL;

}
