package com.zallador.is.dynamicvariables;

/**
 * Keeps configuration passwords in the password store under handles.
 */
public interface IDynamicVariablesEncryptor {

    String createNewHandle(String infix, String aliasSuffix);

    /**
     * The implementation throws when the resolved password is empty or storing fails.
     */
    void updatePasswordInPassMan(String handle, String password) throws DynamicVariablesException;
}
