/*
 * Runs substitution and search on java.util.regex, compiling the pattern anew on every call. A
 * pattern syntax error is rethrown as PatternException, so callers catch the same checked type as
 * with the Perl engine.
 */
package com.wm.util.regex;

import java.util.regex.PatternSyntaxException;

public class JavaRegex extends Regex {

	@Override
	public String replaceAll(String inString, String searchString,
			String replaceString) throws PatternException {
		java.util.regex.Matcher matcher = null;
		try {
			java.util.regex.Pattern pattern = java.util.regex.Pattern
					.compile(searchString);
			matcher = pattern.matcher(inString);
		} catch (PatternSyntaxException exception) {
			throw new PatternException(exception);
		}
		// The replacement follows java.util.regex rules, where $n inserts group n and a backslash
		// escapes the next character. For example, "(a)" with "[$1]" on "cat" gives "c[a]t".
		return matcher.replaceAll(replaceString);
	}

	@Override
	public boolean find(String input, String patternString,
			boolean isCaseInsensitive) throws PatternException {

		java.util.regex.Matcher matcher = null;
		try {
			java.util.regex.Pattern pattern;
			if (isCaseInsensitive) {
				pattern = java.util.regex.Pattern.compile(patternString,
						java.util.regex.Pattern.CASE_INSENSITIVE);
			} else {
				pattern = java.util.regex.Pattern.compile(patternString);
			}
			matcher = pattern.matcher(input);
		} catch (PatternSyntaxException exception) {
			throw new PatternException(exception);
		}
		// This is true if the pattern occurs anywhere in the input, not only if it spans all of
		// it. For example, "b" in "abc" gives true.
		return matcher.find();

	}
}
