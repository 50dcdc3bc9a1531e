/*
 * Creates one resolver and one encryptor when the class is initialised, so every caller shares the
 * same instances. Neither can be replaced at run time.
 */
package com.zallador.is.dynamicvariables;

/**
 * Hands out the one reference resolver and the one password encryptor.
 */
public class DynamicVariablesManagerHolder {

    private static final IDynamicVariablesManager MANAGER = new DynamicVariablesManager();
    private static final IDynamicVariablesEncryptor ENCRYPTOR = new DynamicVariablesEncryptor();

    private DynamicVariablesManagerHolder() {
    }

    public static IDynamicVariablesManager getDynamicVariablesManager() {
        return MANAGER;
    }

    public static IDynamicVariablesEncryptor getDynamicVariablesEncryptor() {
        return ENCRYPTOR;
    }
}
