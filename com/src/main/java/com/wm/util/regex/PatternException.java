/*
 * Checked exception for a pattern that fails to compile, holding either a message or the wrapped
 * cause.
 */
package com.wm.util.regex;

public class PatternException extends Exception {

	public PatternException(String errorMessage) {
		super(errorMessage);
	}

	public PatternException(Exception exception) {
		super(exception);
	}
}
