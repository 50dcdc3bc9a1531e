package com.zallador.is.wpm.api;

/**
 * Context of the operation being handled, whether it is during setting the request data or setting the response.
 */
public enum OperationContext {

    /**
     * The operation context which represents the data required to carried the underlying operation.
     */
    REQUEST,
    /**
     * The operation context which represents the data set by executing the underlying operation.
     */
    RESPONSE;

}
