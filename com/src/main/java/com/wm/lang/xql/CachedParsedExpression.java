package com.wm.lang.xql;

/**
 * A node of a parsed query expression that is kept for reuse.
 */
abstract class CachedParsedExpression {

    abstract String toXmlString(int indent);

    abstract String toXqlString();

    static String tab(int n) {
        // Uses the same indentation as ParsedExpression: two spaces for each level.
        return ParsedExpression.tab(n);
    }
}
