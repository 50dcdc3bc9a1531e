/*
 * Compiles a regex once with the engine chosen by the watt.server.usejavaregex setting and hands
 * out Matchers for it. The setting is read at each compile and stored in isJavaRegex, so a Pattern
 * keeps its engine even if the setting later changes. Exactly one of javaPattern and perlPattern
 * is set, and each method branches on isJavaRegex to use that one.
 */
package com.wm.util.regex.is;

import com.wm.util.Config;
import com.wm.util.regex.PatternException;
import com.wm.util.regex.RegexFactory;

public class Pattern {

	private java.util.regex.Pattern javaPattern;

	private PerlPattern perlPattern;

	/**
	 * Field initializers run before the constructor body, so this is already true when it is
	 * passed to PerlPattern. Perl patterns here are therefore always compiled with READ_ONLY_MASK.
	 */
	boolean readOnlyMask = true;

	public boolean isJavaRegex;

	private Pattern(boolean isJavaRegex, String regex,
			boolean isCaseInsensitive) throws PatternException {
		this.isJavaRegex = isJavaRegex;
		if (this.isJavaRegex) {
			try {
				if (isCaseInsensitive) {
					javaPattern = java.util.regex.Pattern.compile(regex,
							java.util.regex.Pattern.CASE_INSENSITIVE);
				} else {
					javaPattern = java.util.regex.Pattern.compile(regex);
				}
			} catch (java.util.regex.PatternSyntaxException e) {
				throw new PatternException(e);
			}
		} else {
			// A malformed Perl pattern surfaces as PatternException from getPattern, the same as
			// the Java branch.
			perlPattern = PerlPattern.getPattern(regex, readOnlyMask,
					isCaseInsensitive);
		}
	}

	public static Pattern compile(String regex, boolean isCaseInsensitive)
			throws PatternException {
		return new Pattern(isJavaRegexEnabled(), regex, isCaseInsensitive);
	}

	public static Pattern compile(String regex) throws PatternException {
		return new Pattern(isJavaRegexEnabled(), regex, false);
	}

	public Matcher matcher(String input) {
		if (isJavaRegex) {
			return new Matcher(javaPattern, input);
		}
		return new Matcher(perlPattern, input);
	}

	public String pattern() {
		if (isJavaRegex) {
			return javaPattern.pattern();
		}
		// Returns the source text of the regex as it was compiled.
		return perlPattern.pattern.getPattern();
	}
	
	/**
	 * Any value other than "true" in some letter case selects the Perl engine.
	 */
	static boolean isJavaRegexEnabled(){
		final String useJavaRegex = Config.getProperty("false",
				RegexFactory.WATT_SERVER_USEJAVAREGEX);
		return useJavaRegex.equalsIgnoreCase("true");
	}
	
	@Override
	public String toString(){
		if(isJavaRegex){
			return javaPattern.toString();
		}
		return perlPattern.toString();
	}
}
