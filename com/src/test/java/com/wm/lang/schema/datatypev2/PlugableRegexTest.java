/*
 * Checks PlugableRegex.create, which picks a regex engine from a Datatype2Keys kind and the
 * watt.server.usejavaregex property and compiles one pattern or a list of alternatives. match
 * tests the whole value, never a substring, and null never matches.
 */
package com.wm.lang.schema.datatypev2;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PlugableRegexTest {

    /**
     * create reads this property, so it is cleared to keep each test on the default engine.
     */
    @AfterEach
    void clear() {
        System.clearProperty("watt.server.usejavaregex");
    }

    @Test
    void matchesWholeValuesAgainstAnyPattern() {
        PlugableRegex java = PlugableRegex.create(Datatype2Keys.JAVA_REGEX, "a+");
        assertTrue(java.match("aaa"));
        assertFalse(java.match("baaa"));
        assertFalse(java.match(null));
        // With a list, a value matches if any single pattern covers it whole, and "42x" is covered
        // by neither.
        PlugableRegex perl = PlugableRegex.create(Datatype2Keys.PERL_REGEX, new String[] { "[0-9]+", "x" });
        assertTrue(perl instanceof PerlRegex);
        assertTrue(perl.match("42"));
        assertTrue(perl.match("x"));
        assertFalse(perl.match("42x"));
        // The alternation is anchored as a whole, so "555-1234" matches the second branch even
        // though its start fits the first.
        assertTrue(PlugableRegex.create(Datatype2Keys.PERL_REGEX, "[0-9]{3}|[0-9]{3}-[0-9]{4}").match("555-1234"));
    }

    @Test
    void picksTheEngineOrNothing() {
        // The property makes the Perl kind use the Java engine. The XML kind, unknown kind 7 and a
        // null list give null, and a bad pattern throws with either engine.
        System.setProperty("watt.server.usejavaregex", "true");
        assertTrue(PlugableRegex.create(Datatype2Keys.PERL_REGEX, "a") instanceof JavaRegex);
        assertNull(PlugableRegex.create(Datatype2Keys.XML_REGEX, "a"));
        assertNull(PlugableRegex.create(7, "a"));
        assertNull(PlugableRegex.create(Datatype2Keys.PERL_REGEX, (String[]) null));
        assertThrows(IllegalArgumentException.class, () -> PlugableRegex.create(Datatype2Keys.JAVA_REGEX, "a(b"));
        System.clearProperty("watt.server.usejavaregex");
        assertThrows(IllegalArgumentException.class, () -> PlugableRegex.create(Datatype2Keys.PERL_REGEX, "a(b"));
    }
}
