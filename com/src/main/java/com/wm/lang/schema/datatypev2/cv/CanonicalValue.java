package com.wm.lang.schema.datatypev2.cv;

/**
 * The canonical form of a schema value; toString() gives its lexical text.
 */
public class CanonicalValue {

    private final String lexical;

    public CanonicalValue() {
        // With no lexical text, toString returns null.
        this(null);
    }

    public CanonicalValue(String lexical) {
        this.lexical = lexical;
    }

    @Override
    public String toString() {
        return lexical;
    }
}
