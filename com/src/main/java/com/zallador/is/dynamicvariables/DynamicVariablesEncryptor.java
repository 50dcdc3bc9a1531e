/*
 * Builds password handles and writes passwords to the outbound password store.
 * updatePasswordInPassMan first resolves ${NAME} references through the shared manager and rejects
 * a null or empty result. It logs when the handle is not yet in use, then stores the password and
 * logs the change.
 */
package com.zallador.is.dynamicvariables;

import com.zallador.is.dynamicvariables.resources.DynamicVariablesMsgBundle;
import com.wm.passman.PasswordManager;
import com.wm.passman.PasswordManagerException;
import com.wm.security.OutboundPasswordStore;
import com.wm.util.security.WmSecureString;

/**
 * Stores configuration passwords in the server-wide outbound password store.
 */
public class DynamicVariablesEncryptor implements IDynamicVariablesEncryptor {

    /**
     * @return dv.&lt;infix&gt;.&lt;aliasSuffix&gt;, or dv.&lt;aliasSuffix&gt; for an empty infix
     */
    @Override
    public String createNewHandle(String infix, String aliasSuffix) {
        // ("jdbc", "pool1") gives "dv.jdbc.pool1", and (null, "pool1") or ("", "pool1") gives
        // "dv.pool1". A null aliasSuffix becomes the text "null" through string concatenation.
        return "dv." + (infix == null || infix.isEmpty() ? "" : infix + ".") + aliasSuffix;
    }

    /**
     * Stores the password, with its ${NAME} references resolved, under the handle.
     */
    @Override
    public void updatePasswordInPassMan(String handle, String password) throws DynamicVariablesException {
        // The shared manager leaves an unresolved reference as written, so "${NOPE}" passes the
        // empty check below. A null password resolves to null and is rejected.
        String resolved = DynamicVariablesManagerHolder.getDynamicVariablesManager().replaceDynamicVariable(password);
        if (resolved == null || resolved.isEmpty()) {
            throw new DynamicVariablesException(DynamicVariablesHelper.getMessage(DynamicVariablesMsgBundle.NEW_PASSWORD_IS_NULL, handle));
        }
        PasswordManager store = OutboundPasswordStore.getStore();
        // An unused handle is only logged; the store call below still runs for it.
        if (!store.handleInUse(handle)) {
            DynamicVariablesLogger.logInfo(DynamicVariablesMsgBundle.MISSING_PASSWORD_HANDLE, handle);
        }
        try {
            store.storePassword(handle, new WmSecureString(resolved));
        } catch (PasswordManagerException e) {
            // Only PasswordManagerException is converted. The new exception carries the handle and
            // the store's message, not the original exception as its cause.
            throw new DynamicVariablesException(DynamicVariablesHelper.getMessage(DynamicVariablesMsgBundle.PASSWORD_UPDATE_FAILED, handle, e.getMessage()));
        }
        DynamicVariablesLogger.logInfo(DynamicVariablesMsgBundle.PASSWORD_CHANGED, handle);
    }
}
