package com.wm.app.b2b.client;

/**
 * A call the server does not allow.
 */
public class AccessException extends ServiceException {

    /**
     * Unchecked, because ServiceException extends RuntimeException.
     */
    public AccessException(String message) {
        super(message);
    }
}
