package com.wm.lang.xql;

/**
 * A node of a parsed query expression.
 */
abstract class ParsedExpression {

    abstract String toXmlString(int indent);

    abstract String toXqlString();

    /**
     * @return the indentation of level n: two spaces a level
     */
    static String tab(int n) {
        // For n = 3 this gives six spaces. A negative n makes repeat throw.
        return "  ".repeat(n);
    }
}
