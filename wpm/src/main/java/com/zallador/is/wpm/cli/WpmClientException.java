/*
 * Client-side WpmException whose constructors pass a message-bundle key with substitution values,
 * or a plain message, each optionally with a cause, straight to the superclass.
 */
package com.zallador.is.wpm.cli;

import com.zallador.is.wpm.api.WpmException;

public class WpmClientException extends WpmException {

    public WpmClientException(int bundleKey, Object... subs) {
        super(bundleKey, subs);
    }

    public WpmClientException(int bundleKey, Throwable t, Object... subs) {
        super(bundleKey, t, subs);
    }

    public WpmClientException(String msg) {
        super(msg);
    }

    public WpmClientException(String msg, Throwable t) {
        super(msg, t);
    }

}
