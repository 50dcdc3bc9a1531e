/*
 * Runs substitution and search on the Apache ORO Perl5 engine. Each call builds its own compiler,
 * matcher and compiled pattern, so calls share no state. A malformed pattern is rethrown as
 * PatternException.
 */
package com.wm.util.regex;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.apache.oro.text.regex.Perl5Substitution;
import org.apache.oro.text.regex.Util;

public class PerlRegex extends Regex {

	@Override
	public String replaceAll(String inString, String searchString,
			String replaceString) throws PatternException {
		// A matcher is created per call, so concurrent callers never share one matcher's state.
		final PatternCompiler compiler = new Perl5Compiler();
		final PatternMatcher matcher = new Perl5Matcher();
		Pattern pattern = null;
		try {
			pattern = compiler.compile(searchString);
		} catch (MalformedPatternException e) {
			throw new PatternException(e);
		}
		// Perl5Substitution expands group references such as $1 in the replacement. For example,
		// "(a)" with "[$1]" on "cat" gives "c[a]t".
		final Perl5Substitution sst = new Perl5Substitution(replaceString);
		// Every match is replaced, not only the first.
		return Util.substitute(matcher, pattern, sst, inString, Util.SUBSTITUTE_ALL);
	}

	@Override
	public boolean find(String input, String patternString,
			boolean isCaseInsensitive) throws PatternException {
		final PatternCompiler compiler = new Perl5Compiler();
		final PatternMatcher matcher = new Perl5Matcher();
		Pattern pattern = null;
		try {
			if (isCaseInsensitive) {
				pattern = compiler.compile(patternString,
						Perl5Compiler.CASE_INSENSITIVE_MASK);
			} else {
				pattern = compiler.compile(patternString);
			}
		} catch (MalformedPatternException e) {
			throw new PatternException(e);
		}
		// contains succeeds if the pattern occurs anywhere in the input, matching how
		// JavaRegex.find behaves.
		return matcher.contains(input, pattern);
	}
}
