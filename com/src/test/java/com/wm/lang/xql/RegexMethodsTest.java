/*
 * Checks the XQL path methods regex, regexmatch, regexinsensitive and regexinsensitivematch, each
 * in a plain Parsed and a Cached flavour. nodes builds both flavours of one method over one
 * text-literal pattern, so every assertion runs once per flavour against elements or attributes of
 * a fresh DOM document. getValue returns the target's text when the pattern is found or, for the
 * match forms, fills the whole text, and null otherwise. The pattern compiles when a node is
 * created, with the engine that watt.server.usejavaregex picks, so the property must be set before
 * nodes are built.
 */
package com.wm.lang.xql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.lang.flow.WattExpressionException;
import com.wm.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** Builds the path-method nodes as the query engine would, in the plain and the cached flavour. */
class RegexMethodsTest {

    /** One node, whichever its flavour. */
    interface Node {
        /**
         * Returns the target's text on a match and null otherwise.
         */
        Object getValue(Object target) throws Exception;

        String toXqlString();

        /**
         * t is the indent level, two spaces per step.
         */
        String toXmlString(int t);
    }

    interface Factory {
        /**
         * Builds one flavour from the parameter list and target type, throwing
         * WattExpressionException on a bad parameter or pattern.
         */
        Node create(List params, int targetType) throws WattExpressionException;
    }

    /**
     * One shared object model serves every getValue call.
     */
    static final DOMObjectModel MODEL = new DOMObjectModel();

    /**
     * Dispatches on the concrete class to reach each type's getValue(MODEL, target); a node not
     * among the first three is cast to the regexInsensitiveMatch type.
     */
    static Node plain(ParsedExpression node) {
        return new Node() {
            public Object getValue(Object target) throws Exception {
                if (node instanceof ParsedMethod_regex) return ((ParsedMethod_regex) node).getValue(MODEL, target);
                if (node instanceof ParsedMethod_regexMatch) return ((ParsedMethod_regexMatch) node).getValue(MODEL, target);
                if (node instanceof ParsedMethod_regexInsensitive) return ((ParsedMethod_regexInsensitive) node).getValue(MODEL, target);
                return ((ParsedMethod_regexInsensitiveMatch) node).getValue(MODEL, target);
            }

            public String toXqlString() {
                return node.toXqlString();
            }

            public String toXmlString(int t) {
                return node.toXmlString(t);
            }
        };
    }

    static Node cached(CachedParsedExpression node) {
        return new Node() {
            public Object getValue(Object target) throws Exception {
                if (node instanceof CachedParsedMethod_regex) return ((CachedParsedMethod_regex) node).getValue(MODEL, target);
                if (node instanceof CachedParsedMethod_regexMatch) return ((CachedParsedMethod_regexMatch) node).getValue(MODEL, target);
                if (node instanceof CachedParsedMethod_regexInsensitive) return ((CachedParsedMethod_regexInsensitive) node).getValue(MODEL, target);
                return ((CachedParsedMethod_regexInsensitiveMatch) node).getValue(MODEL, target);
            }

            public String toXqlString() {
                return node.toXqlString();
            }

            public String toXmlString(int t) {
                return node.toXmlString(t);
            }
        };
    }

    /** The plain and the cached factory of each method, with the pattern as the right text literal. */
    static Factory[] factories(String method) {
        switch (method) {
            case "regex":
                return new Factory[] { (p, t) -> plain(new ParsedMethod_regex(null, p, t)), (p, t) -> cached(new CachedParsedMethod_regex(null, p, t)) };
            case "regexmatch":
                return new Factory[] { (p, t) -> plain(new ParsedMethod_regexMatch(null, p, t)), (p, t) -> cached(new CachedParsedMethod_regexMatch(null, p, t)) };
            case "regexinsensitive":
                return new Factory[] { (p, t) -> plain(new ParsedMethod_regexInsensitive(null, p, t)), (p, t) -> cached(new CachedParsedMethod_regexInsensitive(null, p, t)) };
            default:
                return new Factory[] { (p, t) -> plain(new ParsedMethod_regexInsensitiveMatch(null, p, t)), (p, t) -> cached(new CachedParsedMethod_regexInsensitiveMatch(null, p, t)) };
        }
    }

    static List list(Object... items) {
        List list = new List();
        for (Object item : items) {
            list.add(item);
        }
        return list;
    }

    /** The plain node and the cached node of a method over one pattern. */
    static Node[] nodes(String method, String pattern, int targetType) throws WattExpressionException {
        Factory[] f = factories(method);
        // Each flavour needs its own literal type: ParsedText for plain and CachedParsedText for
        // cached.
        return new Node[] { f[0].create(list(new ParsedText(pattern)), targetType), f[1].create(list(new CachedParsedText(pattern)), targetType) };
    }

    Document doc;

    @BeforeEach
    void document() throws Exception {
        doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    }

    @AfterEach
    void clear() {
        // Cleared so later tests run on the default engine.
        System.clearProperty("watt.server.usejavaregex");
    }

    Element el(String text) {
        Element e = doc.createElement("e");
        e.setTextContent(text);
        return e;
    }

    @ParameterizedTest
    @ValueSource(strings = { "false", "true" })
    void regexFindsThePatternAnywhere(String useJava) throws Exception {
        // Set before nodes is called, since the engine is fixed when the pattern compiles.
        System.setProperty("watt.server.usejavaregex", useJava);
        for (Node n : nodes("regex", "b+c", 0)) {
            // The whole text comes back, not just the matched "bbc".
            assertEquals("abbcd", n.getValue(el("abbcd")));
            assertNull(n.getValue(el("xyz")));
            // A null target gives null instead of throwing.
            assertNull(n.getValue(null));
        }
    }

    @Test
    void regexmatchNeedsTheWholeText() throws Exception {
        for (Node n : nodes("regexmatch", "ab", 0)) {
            assertEquals("ab", n.getValue(el("ab")));
            // The plain forms are case sensitive, and the match forms need the pattern to fill the
            // text.
            assertNull(n.getValue(el("AB")));
            assertNull(n.getValue(el("xaby")));
        }
    }

    @Test
    void regexinsensitiveIgnoresCase() throws Exception {
        for (Node n : nodes("regexinsensitive", "ab", 0)) {
            assertEquals("xABy", n.getValue(el("xABy")));
            assertEquals("AB", n.getValue(el("AB")));
            assertNull(n.getValue(el("xyz")));
        }
    }

    @Test
    void regexinsensitivematchIgnoresCaseOverTheWholeText() throws Exception {
        for (Node n : nodes("regexinsensitivematch", "ab", 0)) {
            assertEquals("AB", n.getValue(el("AB")));
            assertNull(n.getValue(el("xABy")));
        }
    }

    @Test
    void targetTypeSixReadsTheAttribute() throws Exception {
        // Target type 6 tests the attribute's value: "xABy" contains ab when case is ignored but
        // is not wholly ab.
        Attr at = doc.createAttribute("a");
        at.setValue("xABy");
        for (Node n : nodes("regexinsensitive", "ab", 6)) {
            assertEquals("xABy", n.getValue(at));
        }
        for (Node n : nodes("regexinsensitivematch", "ab", 6)) {
            assertNull(n.getValue(at));
        }
    }

    @Test
    void printsItselfBack() throws Exception {
        for (String method : new String[] { "regex", "regexmatch", "regexinsensitive", "regexinsensitivematch" }) {
            String tag = method.toUpperCase();
            for (Node n : nodes(method, "b+c", 0)) {
                // The XQL form uses the lower-case method name with a quoted pattern; the XML form
                // uses upper-case tags.
                assertEquals(method + "('b+c')", n.toXqlString());
                assertEquals("<" + tag + ">\n  <TEXT>b+c</TEXT>\n</" + tag + ">\n", n.toXmlString(0));
                assertEquals("  <" + tag + ">\n    <TEXT>b+c</TEXT>\n  </" + tag + ">\n", n.toXmlString(1));
            }
        }
    }

    @Test
    void refusesBadParameters() throws Exception {
        for (String method : new String[] { "regex", "regexmatch", "regexinsensitive", "regexinsensitivematch" }) {
            Factory[] f = factories(method);
            Object[] literals = { new ParsedText("a"), new CachedParsedText("a") };
            // A method node stands in for a parameter that is not a text literal, one per flavour.
            Object[] methods = { new ParsedMethod_regex(null, list(literals[0]), 0), new CachedParsedMethod_regex(null, list(literals[1]), 0) };
            for (int i = 0; i < 2; i++) {
                Factory factory = f[i];
                Object nonLiteral = methods[i];
                // No parameters, a null list and two parameters each give the same count error.
                for (List params : new List[] { list(), null, list(literals[i], literals[i]) }) {
                    assertEquals(method + "() takes exactly one parameter",
                            assertThrows(WattExpressionException.class, () -> factory.create(params, 0)).getMessage());
                }
                assertEquals(method + "() requires a quoted string parameter",
                        assertThrows(WattExpressionException.class, () -> factory.create(list(nonLiteral), 0)).getMessage());
            }
        }
    }

    @ParameterizedTest
    @ValueSource(strings = { "false", "true" })
    void refusesAPatternThatDoesNotCompile(String useJava) {
        System.setProperty("watt.server.usejavaregex", useJava);
        // The message wraps the engine's own exception: java.util.regex when the property is true,
        // the ORO engine otherwise.
        String expected = Boolean.parseBoolean(useJava)
                ? "com.wm.util.regex.PatternException: java.util.regex.PatternSyntaxException: Unclosed group"
                : "com.wm.util.regex.PatternException: org.apache.oro.text.regex.MalformedPatternException: Unmatched parentheses.";
        for (String method : new String[] { "regex", "regexmatch", "regexinsensitive", "regexinsensitivematch" }) {
            Factory[] f = factories(method);
            String plain = assertThrows(WattExpressionException.class, () -> f[0].create(list(new ParsedText("a(b")), 0)).getMessage();
            String cached = assertThrows(WattExpressionException.class, () -> f[1].create(list(new CachedParsedText("a(b")), 0)).getMessage();
            assertTrue(plain.startsWith(expected), plain);
            // Both flavours report the same message for the same pattern.
            assertEquals(plain, cached);
        }
    }
}
