package com.wm.util;

/**
 * A failure inside the server.
 */
public class ServerException extends Exception {

    public ServerException(String message) {
        super(message);
    }

    /**
     * The message becomes the cause's toString(), or null for a null cause.
     */
    public ServerException(Throwable cause) {
        super(cause);
    }
}
