package com.wm.util.regex.is;

import org.apache.oro.text.regex.MatchResult;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.PatternMatcherInput;
import org.apache.oro.text.regex.Perl5Matcher;

/**
 * Holds the input so that find and matches run against it; find goes on from the previous match,
 * matches always takes the whole input.
 */
public class PerlMatcher {

	org.apache.oro.text.regex.Pattern perlPattern;

	String input;

	PatternMatcher perlMatcher = new Perl5Matcher();

	MatchResult result;

	PatternMatcherInput matcherInput;

	public PerlMatcher(org.apache.oro.text.regex.Pattern perlPattern,
			String input) {
		this.perlPattern = perlPattern;
		this.input = input;
	}

	public boolean find() {
		if (matcherInput == null) {
			matcherInput = new PatternMatcherInput(input);
		}
		result = null;
		return perlMatcher.contains(matcherInput, perlPattern);
	}

	public boolean matches() {
		result = null;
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
	 * The result of the last find or matches call is cached; without a match there is no group.
	 */
	private void initMatcherResult() {
		if (result == null) {
			result = perlMatcher.getMatch();
		}
		if (result == null) {
			throw new IllegalStateException("No match found");
		}
	}
}
