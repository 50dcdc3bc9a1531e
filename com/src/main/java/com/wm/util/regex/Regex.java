/*
 * Engine-neutral contract for substitute-all and search, implemented by JavaRegex and PerlRegex
 * and chosen by RegexFactory.
 */
package com.wm.util.regex;

public abstract class Regex {

	public abstract String replaceAll(String inString, String searchString,
			String replaceString) throws PatternException;

	public abstract boolean find(String input, String patternString,
			boolean isCaseInsensitive) throws PatternException;

}
