package com.zallador.is.wpm.api;

/**
 * Message direction types. This value is used depends on the operation being carried out.
 */
public enum MessageType {

    /**
     * Input of the operation.
     */
    IN, 
    /**
     * Normal output of the operation.
     */
    OUT,
    /**
     * Error output of the operation.
     */
    ERR;

}
