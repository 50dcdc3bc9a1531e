/*
 * Compiles each pattern with the Jakarta ORO Perl5 engine and tests whether a value matches the
 * whole of at least one pattern. A malformed pattern surfaces as IllegalArgumentException.
 */
package com.wm.lang.schema.datatypev2;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

/**
 * Matches whole values against patterns with Jakarta ORO's Perl5 engine.
 */
public class PerlRegex extends PlugableRegex {

    private String[] strPatterns;
    private Pattern[] patterns;

    /**
     * @return null for null patterns
     * @throws IllegalArgumentException for a pattern that does not compile
     */
    public static PerlRegex create(String[] patterns) {
        // A null array gives no regex object rather than one that matches nothing.
        if (patterns == null) {
            return null;
        }
        PerlRegex regex = new PerlRegex();
        regex.setPatterns(patterns);
        return regex;
    }

    public static PerlRegex create(String pattern) {
        return pattern == null ? null : create(new String[] { pattern });
    }

    @Override
    public void setPatterns(String[] pattern) {
        Perl5Compiler compiler = new Perl5Compiler();
        // Patterns are compiled into a local array first, so a malformed pattern throws before
        // either field changes and the earlier patterns stay in force. strPatterns keeps the text
        // without the added anchors.
        Pattern[] compiled = new Pattern[pattern.length];
        for (int i = 0; i < pattern.length; i++) {
            try {
                // Anchored, so that the whole-value match backtracks into every alternative.
                compiled[i] = compiler.compile("^(?:" + pattern[i] + ")$", Perl5Compiler.READ_ONLY_MASK);
            } catch (MalformedPatternException e) {
                throw new IllegalArgumentException(e.getMessage(), e);
            }
        }
        strPatterns = pattern;
        patterns = compiled;
    }

    @Override
    public String[] getStrPatterns() {
        return strPatterns;
    }

    @Override
    public boolean match(String value) {
        // A null value never matches and never reaches the matcher.
        if (value == null) {
            return false;
        }
        // The matcher is made for this call only and shared by its patterns; none is held in a
        // field.
        Perl5Matcher matcher = new Perl5Matcher();
        for (Pattern p : patterns) {
            // For example, "a|ab" is compiled as "^(?:a|ab)$", so the value "ab" matches it. An
            // empty pattern array gives false.
            if (matcher.matches(value, p)) {
                return true;
            }
        }
        return false;
    }
}
