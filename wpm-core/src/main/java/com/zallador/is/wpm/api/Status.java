package com.zallador.is.wpm.api;

/**
 * Outcome types of the operation
 */
public enum Status {

    /**
     * BOTH is for outcomes that are neither wholly success nor wholly failure.
     */
    UNKNOWN, SUCCESS, FAILURE, BOTH;

}
