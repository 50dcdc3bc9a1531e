/*
 * Keeps a literal's text for reuse and prints it as query text or as an indented TEXT element.
 */
package com.wm.lang.xql;

/**
 * A quoted text literal of a cached expression.
 */
class CachedParsedText extends CachedParsedExpression {

    private final String text;

    CachedParsedText(String text) {
        this.text = text;
    }

    String getText() {
        return text;
    }

    @Override
    String toXqlString() {
        return "'" + text + "'";
    }

    @Override
    String toXmlString(int t) {
        // For example, text "a" at level 1 gives two spaces and then "<TEXT>a</TEXT>".
        return tab(t) + "<TEXT>" + text + "</TEXT>\n";
    }
}
