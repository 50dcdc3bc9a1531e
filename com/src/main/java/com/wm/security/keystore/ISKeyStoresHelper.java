package com.wm.security.keystore;

import com.webmethods.sc.WmSecureString;
import com.wm.passman.PasswordManagerException;
import com.wm.security.OutboundPasswordStore;
import com.wm.util.ServerException;

/**
 * Passwords of the configured keystores and truststores, kept in the outbound password store
 * under wm.is.admin.keystore.&lt;alias&gt; and wm.is.admin.truststore.&lt;alias&gt;.
 */
public class ISKeyStoresHelper {

    private ISKeyStoresHelper() {
    }

    public static WmSecureString getKeystorePassword(String alias) throws ServerException {
        // Keystores and truststores use separate prefixes, so one alias can have two different
        // passwords.
        return password("wm.is.admin.keystore." + alias);
    }

    public static WmSecureString getTrustStorePassword(String alias) throws ServerException {
        return password("wm.is.admin.truststore." + alias);
    }

    /**
     * @return the password, or null when none is stored
     */
    private static WmSecureString password(String handle) throws ServerException {
        try {
            com.wm.util.security.WmSecureString stored = OutboundPasswordStore.getStore().retrievePassword(handle);
            // Converts from the com.wm.util.security type to the com.webmethods.sc type this class
            // returns.
            return stored == null ? null : new WmSecureString(stored.getChars());
        } catch (PasswordManagerException e) {
            // Store failures surface as ServerException, which is distinct from the null returned
            // for a missing handle.
            throw new ServerException(e);
        }
    }
}
