package com.wm.security;

import com.webmethods.sc.security.passman.InMemoryPasswordManager;
import com.wm.passman.PasswordManager;

/**
 * The server-wide store of outbound passwords.
 */
public class OutboundPasswordStore {

    /**
     * Read and set only under the class lock in getStore.
     */
    private static PasswordManager store;

    private OutboundPasswordStore() {
    }

    /**
     * @return the store, created on first use
     */
    public static synchronized PasswordManager getStore() {
        if (store == null) {
            // Because getStore is synchronized, concurrent first calls share one store.
            store = new PackageOutboundPasswordStore(new InMemoryPasswordManager());
        }
        return store;
    }
}
