package com.zallador.is.dynamicvariables;

/**
 * A configuration that cannot be updated from its dynamic variables.
 */
public class DynamicVariablesException extends Exception {

    public DynamicVariablesException(String message) {
        super(message);
    }

    public DynamicVariablesException(Throwable cause) {
        // The message becomes the cause's toString().
        super(cause);
    }
}
