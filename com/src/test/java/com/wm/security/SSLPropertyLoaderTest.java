/*
 * Tests that SSLPropertyLoader.setSSLProperties takes the key store and trust store locations
 * named by the configured aliases and copies them into the JVM's javax.net.ssl system properties,
 * with the key store password taken from the outbound password store. Each test sets system
 * properties and perhaps a password, calls load to run the loader with standard error captured,
 * and then checks the resulting properties and the captured log text. The after-each hook resets
 * both the properties and the stored password, since both are process-wide state that every test
 * shares.
 */
package com.wm.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.util.security.WmSecureString;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SSLPropertyLoaderTest {

    /**
     * Lists every system property a test sets or the loader may write; clear() removes each one,
     * so the next test starts with none of them set.
     */
    static final String[] PROPERTIES = { "javax.net.ssl.keyStore", "javax.net.ssl.keyStorePassword", "javax.net.ssl.trustStore",
            "javax.net.ssl.trustStorePassword", "watt.server.ssl.keyStoreAlias", "watt.server.ssl.trustStoreAlias",
            "watt.security.keyStore.DEFAULT_KS.location", "watt.security.trustStore.DEFAULT_TS.location" };

    @AfterEach
    void clear() throws Exception {
        for (String property : PROPERTIES) {
            System.clearProperty(property);
        }
        // The key store password lives in the shared outbound password store singleton, so it has
        // to be removed as well, or a later test would still find it.
        OutboundPasswordStore.getStore().removePassword("wm.is.admin.keystore.DEFAULT_KS");
    }

    /**
     * Runs the loader and returns what it wrote to standard error; the original stream is restored
     * in finally, so a loader that throws does not leave System.err redirected for other tests.
     */
    String load() {
        PrintStream err = System.err;
        ByteArrayOutputStream journal = new ByteArrayOutputStream();
        System.setErr(new PrintStream(journal, true));
        try {
            SSLPropertyLoader.setSSLProperties();
        } finally {
            System.setErr(err);
        }
        return journal.toString();
    }

    @Test
    void setsTheJvmStoresFromTheConfiguredAliases() throws Exception {
        System.setProperty("watt.server.ssl.keyStoreAlias", "DEFAULT_KS");
        System.setProperty("watt.server.ssl.trustStoreAlias", "DEFAULT_TS");
        System.setProperty("watt.security.keyStore.DEFAULT_KS.location", "/keys/ks.p12");
        System.setProperty("watt.security.trustStore.DEFAULT_TS.location", "/keys/ts.p12");
        OutboundPasswordStore.getStore().storePassword("wm.is.admin.keystore.DEFAULT_KS", new WmSecureString("kspw"));

        String journal = load();
        assertEquals("/keys/ks.p12", System.getProperty("javax.net.ssl.keyStore"));
        assertEquals("kspw", System.getProperty("javax.net.ssl.keyStorePassword"));
        assertEquals("/keys/ts.p12", System.getProperty("javax.net.ssl.trustStore"));
        // Only the key store password was stored, so the trust store password property stays
        // unset.
        assertNull(System.getProperty("javax.net.ssl.trustStorePassword"));
        assertTrue(journal.contains("[SRV.6.33] INFO DEFAULT_TS"), journal);
    }

    @Test
    void logsAnAliasWithoutALocationAndChangesNothing() {
        // With no aliases configured, the loader writes nothing to standard error; the second run
        // then has an alias that has no location.
        assertEquals("", load());
        System.setProperty("watt.server.ssl.keyStoreAlias", "DEFAULT_KS");
        String journal = load();
        assertTrue(journal.contains("[SRV.6.34] ERROR com.wm.util.ServerException: No keyStore is configured for alias DEFAULT_KS"), journal);
        assertNull(System.getProperty("javax.net.ssl.keyStore"));
    }
}
