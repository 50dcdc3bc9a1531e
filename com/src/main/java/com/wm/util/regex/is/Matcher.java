/*
 * Wraps either a java.util.regex matcher or a PerlMatcher, picked by which constructor ran, and
 * forwards each call to it. isJavaRegex is set only by the Java constructor, so the Perl path
 * relies on its default of false.
 */
package com.wm.util.regex.is;

public class Matcher {

	boolean isJavaRegex;

	private java.util.regex.Matcher javaMatcher;

	private PerlMatcher perlMatcher;

	public Matcher(java.util.regex.Pattern javaPattern, String input) {
		javaMatcher = javaPattern.matcher(input);
		isJavaRegex = true;
	}

	public Matcher(PerlPattern perlPattern, String input) {
		perlMatcher = new PerlMatcher(perlPattern.pattern, input);
	}

	public boolean find() {
		if (isJavaRegex) {
			return javaMatcher.find();
		}
		return perlMatcher.find();
	}

	public boolean matches() {
		if (isJavaRegex) {
			return javaMatcher.matches();
		}
		return perlMatcher.matches();
	}

	public int groupCount() {
		if (isJavaRegex) {
			int groups = javaMatcher.groupCount();
			// Java leaves group 0 out of its count, so one is added when groups exist. For
			// example, "(a)(b)" gives 2 from Java and 3 here; with no groups it stays 0.
			return (groups > 0) ? ++groups : groups;
		}
		return perlMatcher.groupCount();
	}

	public String group(int group) {
		if (isJavaRegex) {
			return javaMatcher.group(group);
		}
		return perlMatcher.group(group);
	}

}
