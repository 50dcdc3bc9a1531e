/*
 * Tests GlobalVariables, the server-wide singleton of named values, and PackageVariables, which
 * holds values per package. A value marked secure is kept as a handle, "gvhandle." plus its key,
 * while the secret itself goes into a password store: the server's OutboundPasswordStore for
 * global values and the package's own store for package values. getDecryptedValue turns a handle
 * back into the secret and returns plain values unchanged. The after-each hook fetches and then
 * shuts down both singletons, so each test begins with empty ones.
 */
package com.wm.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.webmethods.sc.security.passman.InMemoryPasswordManager;
import com.wm.security.OutboundPasswordStore;
import com.wm.security.PackageOutboundPasswordStore;
import com.wm.util.security.WmSecureString;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class GlobalVariablesTest {

    @AfterEach
    void shutdown() {
        GlobalVariables.getInstance();
        GlobalVariables.shutdown();
        PackageVariables.getInstance();
        PackageVariables.shutdown();
    }

    @Test
    void keepsGlobalVariablesWithSecretsInTheServerStore() throws Exception {
        GlobalVariables gv = GlobalVariables.getInstance();
        PrintStream err = System.err;
        ByteArrayOutputStream journal = new ByteArrayOutputStream();
        System.setErr(new PrintStream(journal, true));
        try {
            // Standard error is captured so the log line written when the password store gains the
            // handle can be checked.
            gv.put("dbUrl", "jdbc:h2:mem:x", false);
            gv.put("dbPass", "s3cret", true);
        } finally {
            System.setErr(err);
        }
        assertTrue(journal.toString().contains("txnPassStore.dat is changed for adding password for handle: gvhandle.dbPass"));
        // The stored value is the handle, not the secret; the secret comes back only through
        // getDecryptedValue, and an unknown key gives null.
        assertEquals("gvhandle.dbPass", gv.getValue("dbPass").getValue());
        assertTrue(gv.getValue("dbPass").isSecure());
        assertEquals("s3cret", gv.getDecryptedValue("dbPass"));
        assertEquals("jdbc:h2:mem:x", gv.getDecryptedValue("dbUrl"));
        assertNull(gv.getDecryptedValue("nothing"));
        assertTrue(OutboundPasswordStore.getStore().handleInUse("gvhandle.dbPass"));
        // Keys are listed in the order in which they were put.
        assertArrayEquals(new String[] { "dbUrl", "dbPass" }, gv.listKeys());
        assertEquals(2, gv.size());

        // remove returns the old value and releases its handle in the server store.
        GlobalVariables.GlobalVariableValue removed = gv.remove("dbPass");
        assertEquals("gvhandle.dbPass", removed.getValue());
        assertTrue(removed.isSecure());
        assertFalse(OutboundPasswordStore.getStore().handleInUse("gvhandle.dbPass"));
        assertNull(gv.getDecryptedValue("dbPass"));
        assertFalse(gv.keyExists("dbPass"));

        // With secure set to true, putFromFile takes the value as an existing handle, so the
        // secret is stored first; with secure set to false, the value is kept as plain text.
        OutboundPasswordStore.getStore().storePassword("gvhandle.fileSecret", new WmSecureString("fromFile"));
        gv.putFromFile("fileSecret", "gvhandle.fileSecret", true);
        assertEquals("fromFile", gv.getDecryptedValue("fileSecret"));
        gv.putFromFile("mode", "dev", false);
        assertEquals("dev", gv.getDecryptedValue("mode"));

        GlobalVariables.shutdown();
        // After shutdown, the next getInstance holds no values.
        assertEquals(0, GlobalVariables.getInstance().size());
    }

    @Test
    void resolvesPackageVariablesWithTheScopeRules() throws Exception {
        GlobalVariables gv = GlobalVariables.getInstance();
        gv.put("dbUrl", "jdbc:h2:mem:x", false);
        gv.put("dbPass", "s3cret", true);
        PackageVariables pv = PackageVariables.getInstance();
        // PkgA is registered and given an in-memory password store of its own before any of its
        // variables are put.
        pv.addEntryToPkgGlobalVariablesMap("PkgA");
        PackageOutboundPasswordStore pkgStore = new PackageOutboundPasswordStore(new InMemoryPasswordManager());
        pv.getPackageOutboundPasswordStores().put("PkgA", pkgStore);
        pv.put("PkgA", "dbUrl", "jdbc:pkgA", false);
        pv.put("PkgA", "apiKey", "k-123", true);

        // An unprefixed key prefers the package's value and falls back to the global one;
        // "server:" reads only global values and "package:" only the package's; a package without
        // variables falls back to global values.
        assertEquals("jdbc:pkgA", gv.getDecryptedValue("PkgA", "dbUrl"));
        assertEquals("jdbc:h2:mem:x", gv.getDecryptedValue("PkgA", "server:dbUrl"));
        assertNull(gv.getDecryptedValue("PkgA", "package:dbPass"));
        assertEquals("s3cret", gv.getDecryptedValue("PkgA", "dbPass"));
        assertEquals("k-123", gv.getDecryptedValue("PkgA", "apiKey"));
        assertNull(gv.getDecryptedValue("PkgA", "server:apiKey"));
        assertEquals("jdbc:h2:mem:x", gv.getDecryptedValue("PkgB", "dbUrl"));

        // The package's secure value uses the same handle form but lives only in the package
        // store, and remove releases it there.
        assertEquals("gvhandle.apiKey", pv.get("PkgA", "apiKey").getValue());
        assertTrue(pkgStore.handleInUse("gvhandle.apiKey"));
        assertFalse(OutboundPasswordStore.getStore().handleInUse("gvhandle.apiKey"));
        pv.remove("PkgA", "apiKey");
        assertFalse(pkgStore.handleInUse("gvhandle.apiKey"));
        assertNull(pv.getDecryptedValue("PkgA", "apiKey"));
        // Removing from an unknown package returns null.
        assertNull(pv.remove("NoPkg", "x"));

        // putFromPackageConfigFile keeps the handle text as given and adds nothing to the package
        // store.
        pv.putFromPackageConfigFile("PkgA", "fromConfig", "gvhandle.fromConfig", true);
        assertEquals("gvhandle.fromConfig", pv.get("PkgA", "fromConfig").getValue());
        assertFalse(pkgStore.handleInUse("gvhandle.fromConfig"));
        // Releases the global dbPass handle so it does not stay in the shared server store for
        // later tests.
        gv.remove("dbPass");
    }
}
