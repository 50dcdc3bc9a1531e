package com.zallador.is.wpm.security;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Trust managers for registry connections: the JVM's default ones, so the
 * javax.net.ssl.trustStore settings apply.
 */
public class WpmTrustManager {

    /**
     * Only static access; no instances.
     */
    private WpmTrustManager() {
    }

    public static TrustManager[] getTrustManagers() throws NoSuchAlgorithmException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        try {
            // A null key store makes the factory use the JVM's default trust store.
            factory.init((KeyStore) null);
        } catch (KeyStoreException e) {
            // Rethrown so that callers handle only the one checked exception type.
            throw new NoSuchAlgorithmException(e);
        }
        return factory.getTrustManagers();
    }
}
