/*
 * Checks the Pattern and Matcher pair. compile reads the engine property at that moment and
 * records the choice in isJavaRegex. With either engine, the matchers it makes must give the same
 * groups, successive finds and whole-input matches. The tests also cover case-insensitive
 * compiling, malformed patterns and the source text PerlPattern keeps.
 */
package com.wm.util.regex.is;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.util.regex.PatternException;
import com.wm.util.regex.RegexFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class PatternTest {

    /**
     * Clears the engine property so each test starts from the Perl default.
     */
    @AfterEach
    void clear() {
        System.clearProperty(RegexFactory.WATT_SERVER_USEJAVAREGEX);
    }

    @ParameterizedTest
    @ValueSource(strings = { "false", "true" })
    void compilesOnceAndMatchesMany(String useJava) throws Exception {
        System.setProperty(RegexFactory.WATT_SERVER_USEJAVAREGEX, useJava);
        Pattern p = Pattern.compile("(\\w+)@(\\w+)");
        assertEquals(Boolean.parseBoolean(useJava), p.isJavaRegex);
        Matcher m = p.matcher("mail: joe@host now");
        assertTrue(m.find());
        // A pattern with two capture groups reports 3 here with either engine.
        assertEquals(3, m.groupCount());
        assertEquals("joe", m.group(1));
        assertEquals("host", m.group(2));
        // Each find resumes after the previous match: a@b, then c@d, then no more.
        Matcher all = p.matcher("a@b c@d");
        assertTrue(all.find());
        assertEquals("a", all.group(1));
        assertTrue(all.find());
        assertEquals("c", all.group(1));
        assertFalse(all.find());
        assertEquals("(\\w+)@(\\w+)", p.pattern());
        assertEquals("(\\w+)@(\\w+)", p.toString());
        // matches needs the whole input to match, so leading text makes it false.
        assertTrue(p.matcher("joe@host").matches());
        assertFalse(p.matcher("x joe@host").matches());
        // The second argument of compile turns on case-insensitive matching.
        assertTrue(Pattern.compile("ab", true).matcher("xABy").find());
        assertFalse(Pattern.compile("ab", false).matcher("xABy").find());
        assertThrows(PatternException.class, () -> Pattern.compile("a(b"));
    }

    @Test
    void readsThePropertyAtEachCompile() throws Exception {
        // No property gives the Perl engine; True in mixed case picks the Java engine for the next
        // compile.
        assertFalse(Pattern.compile("a").isJavaRegex);
        System.setProperty(RegexFactory.WATT_SERVER_USEJAVAREGEX, "True");
        assertTrue(Pattern.compile("a").isJavaRegex);
    }

    @Test
    void perlPatternPrintsItsSource() throws Exception {
        // toString gives back the source pattern, and a malformed source fails already at
        // getPattern.
        assertEquals("a+", PerlPattern.getPattern("a+", true, false).toString());
        assertThrows(PatternException.class, () -> PerlPattern.getPattern("a(b", true, false));
    }
}
