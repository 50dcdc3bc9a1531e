/*
 * Checks that RegexFactory chooses between the Perl-style and Java regex engines from a system
 * property. Both engines must give the same answers for replacement with group references,
 * case-sensitive and case-insensitive search, and a malformed pattern.
 */
package com.wm.util.regex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class RegexTest {

    /**
     * The property is global to the JVM, so it is cleared after each test to give the next one the
     * default engine.
     */
    @AfterEach
    void clear() {
        System.clearProperty(RegexFactory.WATT_SERVER_USEJAVAREGEX);
    }

    @Test
    void picksTheEngineFromTheProperty() {
        assertTrue(RegexFactory.getRegex() instanceof PerlRegex);
        // Only the value true, in any case, picks the Java engine; false, yes or no property give
        // the Perl engine.
        for (String value : new String[] { "false", "yes" }) {
            System.setProperty(RegexFactory.WATT_SERVER_USEJAVAREGEX, value);
            assertTrue(RegexFactory.getRegex() instanceof PerlRegex, value);
        }
        for (String value : new String[] { "true", "TRUE" }) {
            System.setProperty(RegexFactory.WATT_SERVER_USEJAVAREGEX, value);
            assertTrue(RegexFactory.getRegex() instanceof JavaRegex, value);
        }
    }

    @ParameterizedTest
    @ValueSource(strings = { "false", "true" })
    void replacesAndFinds(String useJava) throws Exception {
        System.setProperty(RegexFactory.WATT_SERVER_USEJAVAREGEX, useJava);
        Regex regex = RegexFactory.getRegex();
        // Groups $1 to $3 hold year, month and day, so 2024-01-31 becomes 31/01/2024.
        assertEquals("31/01/2024", regex.replaceAll("2024-01-31", "(\\d+)-(\\d+)-(\\d+)", "$3/$2/$1"));
        // The third argument turns on case-insensitive matching: world is found in Hello World
        // only when it is true.
        assertTrue(regex.find("Hello World", "world", true));
        assertFalse(regex.find("Hello World", "world", false));
        assertThrows(PatternException.class, () -> regex.find("x", "a(b", false));
        assertThrows(PatternException.class, () -> regex.replaceAll("x", "a(b", "y"));
    }
}
