package com.wm.util.regex.is;

import org.apache.oro.text.regex.MatchResult;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Matcher;

/**
 * Holds the input so that find and matches run against it; each call rescans from the start.
 */
public class PerlMatcher {

	org.apache.oro.text.regex.Pattern perlPattern;

	String input;

	PatternMatcher perlMatcher = new Perl5Matcher();

	MatchResult result;

	public PerlMatcher(org.apache.oro.text.regex.Pattern perlPattern,
			String input) {
		this.perlPattern = perlPattern;
		this.input = input;
	}

	public boolean find() {
		// Calling find again rescans from the start of the input and never advances to a later
		// match.
		return perlMatcher.contains(input, perlPattern);
	}

	public boolean matches() {
		return perlMatcher.matches(input, perlPattern);
	}

	public int groupCount() {
		initMatcherResult();
		return result.groups();
	}

	public String group(int group) {
		initMatcherResult();
		return result.group(group);
	}

	/**
	 * The result is cached from the first call after a match. Later find or matches calls do not
	 * refresh it, and if no match succeeded beforehand, getMatch yields no result.
	 */
	private void initMatcherResult() {
		if (result == null) {
			result = perlMatcher.getMatch();
		}
	}
}
