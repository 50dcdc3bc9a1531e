package com.webmethods.sc.security.passman;

/**
 * A failure of the low-level password store.
 */
public class PasswordManagerException extends Exception {

    public PasswordManagerException(String message) {
        super(message);
    }

    /**
     * The message becomes the cause's toString, as Throwable does for this constructor.
     */
    public PasswordManagerException(Throwable cause) {
        super(cause);
    }
}
