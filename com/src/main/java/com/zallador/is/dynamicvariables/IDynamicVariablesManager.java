package com.zallador.is.dynamicvariables;

/**
 * Resolves ${NAME} references in configuration values.
 */
public interface IDynamicVariablesManager {

    boolean containsDynamicVariable(String value);

    /**
     * The implementation returns null for null and leaves unresolvable references as written.
     */
    String replaceDynamicVariable(String value);
}
