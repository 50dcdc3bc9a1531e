package com.zallador.is.dynamicvariables;

/**
 * A configuration value as written and, when it holds references, as resolved.
 */
public class DynamicVariable {

    private final String original;
    private final String resolved;
    private final boolean isDynamic;

    public DynamicVariable(String value) {
        this(value, value, false);
    }

    public DynamicVariable(String original, String resolved, boolean isDynamic) {
        this.original = original;
        this.resolved = resolved;
        this.isDynamic = isDynamic;
    }

    /**
     * @return the resolved value of a dynamic variable, else the value as written
     */
    public String getValue() {
        // A variable built as not dynamic reports its original text even when a different resolved
        // value was passed in.
        return isDynamic ? resolved : original;
    }
}
