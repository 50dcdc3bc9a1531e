/*
 * Task failure whose constructors pass straight to WpmException: a bundle key with substitution
 * values, or a plain message, each optionally with a cause.
 */
package com.zallador.is.wpm.impl.tasks;

import com.zallador.is.wpm.api.WpmException;

public class WpmTaskException extends WpmException {

	// Constructors

	public WpmTaskException(int bundleKey, Object... subs) {
		super(bundleKey, subs);
	}

	public WpmTaskException(int bundleKey, Throwable t, Object... subs) {
		super(bundleKey, t, subs);
	}

	public WpmTaskException(String msg) {
		super(msg);
	}

	public WpmTaskException(String msg, Throwable t) {
		super(msg, t);
	}
}
