/*
 * Returns a new JavaRegex only when the watt.server.usejavaregex setting equals "true" in any
 * letter case, otherwise a PerlRegex.
 */
package com.wm.util.regex;

import com.wm.util.Config;

public class RegexFactory {

	public static final String WATT_SERVER_USEJAVAREGEX = "watt.server.usejavaregex";

	public static Regex getRegex() {
		final String useJavaRegex = Config.getProperty("false",
				WATT_SERVER_USEJAVAREGEX);
		if (useJavaRegex.equalsIgnoreCase("true")) {
			return new JavaRegex();
		}
		return new PerlRegex();
	}
}
