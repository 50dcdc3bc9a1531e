package com.wm.passman;

/**
 * A password that cannot be stored, read or removed.
 */
public class PasswordManagerException extends Exception {

    public PasswordManagerException(String message) {
        super(message);
    }

    /**
     * The message becomes cause.toString(), or null when the cause is null.
     */
    public PasswordManagerException(Throwable cause) {
        super(cause);
    }
}
