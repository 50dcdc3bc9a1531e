package com.zallador.is.wpm.api;

/**
 * Exception type thrown when a repository cannot be created, opened or changed.
 */
public class RepositoryException extends WpmException {

    public RepositoryException(final String msg) {
        // Use this form when a lower-level failure caused the repository error.
        super(msg);
    }

    public RepositoryException(final String msg, Throwable t) {
        super(msg, t);
    }

}
