/*
 * Checks the string helpers of StringDT: replacing, padding, cutting, searching, splitting and
 * joining, formatting, locale case changes, HTML and URL encoding, table and dictionary lookups,
 * and in-place HTML encoding of a whole record. The default locale is set to US for the class and
 * restored afterwards, so number formatting and case results do not depend on the machine.
 */
package com.wm.util.xform;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.wm.util.Values;
import com.wm.util.regex.PatternException;

import java.util.Hashtable;
import java.util.Locale;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StringDTTest {

    /**
     * Default locale before the tests, put back by restore.
     */
    static Locale saved;

    @BeforeAll
    static void usLocale() {
        saved = Locale.getDefault();
        Locale.setDefault(Locale.US);
    }

    @AfterAll
    static void restore() {
        Locale.setDefault(saved);
    }

    @Test
    void replacesPadsCutsAndJoins() throws Exception {
        // The last argument chooses regex mode: plain text replaces a literal dot, while regex
        // mode needs the dot escaped.
        assertEquals("a-b-c", StringDT.replace("a.b.c", ".", "-", false));
        assertEquals("a-b-c", StringDT.replace("a.b.c", "\\.", "-", true));
        // Matches do not overlap and run left to right: aaa holds one aa, then a, giving ba.
        assertEquals("ba", StringDT.replace("aaa", "aa", "b", false));
        // A null replacement removes each match.
        assertEquals("ab", StringDT.replace("a.b", ".", null, false));
        assertThrows(PatternException.class, () -> StringDT.replace("x", "a(b", "y", true));

        // Length 8 needs five fill characters from repeating xy: on the left the fill starts with
        // x (xyxyx), on the right it ends with y (yxyxy).
        assertEquals("xyxyxabc", StringDT.padLeft("abc", "xy", "8"));
        assertEquals("abcyxyxy", StringDT.padRight("abc", "xy", "8"));
        // Input already at the length is returned as is; longer input is cut to the length,
        // keeping the right end for padLeft and the left end for padRight.
        assertEquals("abc", StringDT.padLeft("abc", "xy", "3"));
        assertEquals("cdef", StringDT.padLeft("abcdef", " ", "4"));
        assertEquals("abcd", StringDT.padRight("abcdef", " ", "4"));

        // An end past the string is clipped to its length; a non-numeric index throws
        // NumberFormatException.
        assertEquals("ello", StringDT.substring("hello", "1", "99"));
        assertThrows(NumberFormatException.class, () -> StringDT.substring("hello", "x", "3"));
        // mississippi holds issi at 1 and 4; starting at 2 skips the first, giving 4, and missing
        // text gives -1.
        assertEquals("4", StringDT.indexOf("mississippi", "issi", "2"));
        assertEquals("-1", StringDT.indexOf("mississippi", "zz", null));
        assertEquals("5", StringDT.length("hello"));
        // null counts as empty when joining.
        assertEquals("a", StringDT.concat("a", null));
        assertEquals("x", StringDT.trim("  x "));
        // Each character of the second argument is a delimiter, and the empty token between ;; is
        // dropped; the regex form splits on each run of digits.
        assertArrayEquals(new String[] { "a", "b", "c" }, StringDT.tokenize("a,b;;c", ",;"));
        assertArrayEquals(new String[] { "a", "b", "c" }, StringDT.tokenizeUsingRegex("a1b22c", "\\d+"));
        // null entries are skipped, so no empty item appears between separators.
        assertEquals("a,b", StringDT.makeString(new String[] { "a", null, "b" }, ","));
        assertEquals("Hi Bob, it's 3", StringDT.messageFormat(new String[] { "Bob", "3" }, "Hi {0}, it's {1}"));
        // The pattern keeps two decimals, and 1.755 is expected to give 1.75.
        assertEquals("1.75", StringDT.numericFormat("1.755", "##0.00"));
        // The Turkish locale turns i into dotted capital I (U+0130); null locale arguments are
        // accepted.
        assertEquals("T\u0130TLE", StringDT.toUpper("title", "tr", "TR", null));
        assertEquals("abc", StringDT.toLower("ABC", null, null, null));
    }

    @Test
    void encodesAndDecodesHtml() {
        // By default both quotes and the apostrophe become entities; passing false leaves them as
        // they are.
        assertEquals("&lt;a href=&quot;x&quot;&gt;&apos;&amp;&apos;&lt;/a&gt;", StringDT.HTMLEncode("<a href=\"x\">'&'</a>"));
        assertEquals("&lt;a href=\"x\"&gt;'&amp;'&lt;/a&gt;", StringDT.HTMLEncode("<a href=\"x\">'&'</a>", false));
        // With this property false the apostrophe becomes a numeric reference instead of &apos;;
        // clearing it in finally gives later tests the default.
        System.setProperty("watt.server.htmlEncode.aposAsEntity", "false");
        try {
            assertEquals("it&#39;s", StringDT.HTMLEncode("it's"));
        } finally {
            System.clearProperty("watt.server.htmlEncode.aposAsEntity");
        }
        // Complete named and numeric entities are kept; an & that starts no valid entity, such as
        // &x without a semicolon, &#xZ; with a non-hex digit or a bare &#, is escaped.
        assertEquals("a &amp; b &#65; &amp;x &lt; c &amp;#xZ;", StringDT.HTMLEncodePreserveEntities("a &amp; b &#65; &x < c &#xZ;"));
        assertEquals("&#x41; &amp;# &amp;", StringDT.HTMLEncodePreserveEntities("&#x41; &# &"));
        // Decoding runs once, so &amp;amp; gives &amp;; decimal and hex references are decoded,
        // while an unknown name and &#x1F600; stay as written.
        assertEquals("<b> &amp; AB &foo; &#x1F600;", StringDT.HTMLDecode("&lt;b&gt; &amp;amp; &#65;&#x42; &foo; &#x1F600;"));
    }

    @Test
    void encodesUrls() {
        // Spaces become + and reserved characters become percent escapes; decoding reverses both.
        assertEquals("a+b%26c", StringDT.URLEncode("a b&c"));
        assertEquals("a b&c", StringDT.URLDecode("a+b%26c"));
    }

    @Test
    void looksUpTablesAndDictionaries() throws Exception {
        String[][] table = { { "^ab.*", "one" }, { "x", "two" } };
        // Rows hold a pattern and a value; 0 and 1 name the matched and returned columns. The
        // fifth argument makes matching case-insensitive (ABC matches only then), and the sixth
        // finds keys as regexes anywhere in the input (x in zzxzz).
        assertEquals("one", StringDT.lookupTable(table, "0", "1", "ABC", true, true));
        assertNull(StringDT.lookupTable(table, "0", "1", "ABC", false, true));
        assertEquals("two", StringDT.lookupTable(table, "0", "1", "zzxzz", false, true));
        // With null columns and regex mode off, X still finds row x case-insensitively and returns
        // two.
        assertEquals("two", StringDT.lookupTable(table, null, null, "X", true, false));
        // No matching row gives null.
        assertNull(StringDT.lookupTable(table, null, null, "q", false, false));
        Hashtable<String, String> dictionary = new Hashtable<>();
        dictionary.put("k", "v");
        assertEquals("v", StringDT.lookupDictionary(dictionary, "k"));
    }

    @Test
    void encodesEveryStringOfARecordInPlace() {
        String[] arr = { "a&b" };
        Values v = new Values(new Object[][] { { "s", "<x>" }, { "arr", arr },
                { "nested", new Values(new Object[][] { { "q", "\"q\"" } }) }, { "n", 5 } });
        // The record is changed and returned itself: strings in it, in its string arrays (the same
        // array object) and in nested records are encoded, and non-string values such as 5 are
        // left alone.
        assertSame(v, StringDT.HTMLEncodeValues(v));
        assertEquals("&lt;x&gt;", v.get("s"));
        assertSame(arr, v.get("arr"));
        assertEquals("a&amp;b", arr[0]);
        assertEquals("&quot;q&quot;", v.getValues("nested").get("q"));
        assertEquals(5, v.get("n"));
    }
}
