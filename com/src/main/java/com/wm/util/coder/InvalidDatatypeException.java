package com.wm.util.coder;

/**
 * Data of a type the coder cannot handle.
 */
public class InvalidDatatypeException extends RuntimeException {

    /**
     * Unchecked, so methods that throw it need not declare it.
     */
    public InvalidDatatypeException(String message) {
        super(message);
    }
}
