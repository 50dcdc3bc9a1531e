/*
 * Compiles a regex with ORO's Perl5Compiler and wraps the result. The read-only and
 * case-insensitive options map onto compiler masks, and a malformed regex becomes
 * PatternException.
 */
package com.wm.util.regex.is;

import com.wm.util.regex.PatternException;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.Perl5Compiler;

public class PerlPattern {

	/**
	 * Package-private, so Pattern and Matcher read the compiled ORO pattern directly.
	 */
	org.apache.oro.text.regex.Pattern pattern;

	public PerlPattern(org.apache.oro.text.regex.Pattern pattern) {
		this.pattern = pattern;
	}

	public static PerlPattern getPattern(String regex, boolean readOnlyMask,
			boolean isCaseInsensitive) throws PatternException {
		final PatternCompiler compiler = new Perl5Compiler();
		org.apache.oro.text.regex.Pattern pattern;
		try {
			// The four branches cover every combination of the two flags. When both are set, the
			// masks are ORed so that both apply; with neither, the plain compile is used.
			if (readOnlyMask) {
				if (isCaseInsensitive) {
					pattern = compiler.compile(regex,
							Perl5Compiler.READ_ONLY_MASK
									| Perl5Compiler.CASE_INSENSITIVE_MASK);
				} else {
					pattern = compiler.compile(regex,
							Perl5Compiler.READ_ONLY_MASK);
				}
			} else {
				if (isCaseInsensitive) {
					pattern = compiler.compile(regex,
							Perl5Compiler.CASE_INSENSITIVE_MASK);
				} else {
					pattern = compiler.compile(regex);
				}
			}
		} catch (MalformedPatternException e) {
			throw new PatternException(e);
		}
		return new PerlPattern(pattern);
	}
	
	@Override
	public String toString(){
		// Returns the source regex text, which Pattern.toString passes through for Perl patterns.
		return pattern.getPattern();
	}

}
