/*
 * Keeps a literal's text and prints it as query text or as an indented TEXT element.
 */
package com.wm.lang.xql;

/**
 * A quoted text literal.
 */
class ParsedText extends ParsedExpression {

    private final String text;

    ParsedText(String text) {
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
        // For example, text "a" at level 2 gives four spaces and then "<TEXT>a</TEXT>".
        return tab(t) + "<TEXT>" + text + "</TEXT>\n";
    }
}
