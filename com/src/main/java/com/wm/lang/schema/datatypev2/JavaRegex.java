/*
 * Compiles each pattern with java.util.regex and tests whether a value matches the whole of at
 * least one pattern. A syntax error surfaces as IllegalArgumentException.
 */
package com.wm.lang.schema.datatypev2;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Matches whole values against patterns with java.util.regex.
 */
public class JavaRegex extends PlugableRegex {

    private String[] strPatterns;
    private Pattern[] patterns;

    /**
     * @return null for null patterns
     * @throws IllegalArgumentException for a pattern that does not compile
     */
    public static JavaRegex create(String[] patterns) {
        // A null array gives no regex object rather than one that matches nothing.
        if (patterns == null) {
            return null;
        }
        JavaRegex regex = new JavaRegex();
        regex.setPatterns(patterns);
        return regex;
    }

    public static JavaRegex create(String pattern) {
        return pattern == null ? null : create(new String[] { pattern });
    }

    @Override
    public void setPatterns(String[] pattern) {
        // Patterns are compiled into a local array first, so a bad pattern throws before either
        // field changes and the earlier patterns stay in force.
        Pattern[] compiled = new Pattern[pattern.length];
        for (int i = 0; i < pattern.length; i++) {
            try {
                compiled[i] = Pattern.compile(pattern[i]);
            } catch (PatternSyntaxException e) {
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
        // A null value never matches and never reaches a matcher.
        if (value == null) {
            return false;
        }
        // With an empty pattern array the loop does nothing and the result is false.
        for (Pattern p : patterns) {
            // matches() needs the entire value, so "ab" fails against "a" although "a" is found
            // inside it.
            if (p.matcher(value).matches()) {
                return true;
            }
        }
        return false;
    }
}
