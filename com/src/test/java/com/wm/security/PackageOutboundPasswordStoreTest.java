/*
 * Tests PackageOutboundPasswordStore over two low-level password managers. An in-memory manager
 * covers storing, reading, encryption codes and removal. DownManager throws one shared exception
 * from every call except handleInUse, which shows how the store reports failures. The outer
 * exception must carry that exact instance as its cause. Retrieve and remove failures must write a
 * CRITICAL line to System.err, while a failed store must not. The test also checks how
 * PackageVariables behaves for a package whose store is down.
 */
package com.wm.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.webmethods.sc.security.passman.InMemoryPasswordManager;
import com.wm.passman.PasswordManagerException;
import com.wm.util.GlobalVariables;
import com.wm.util.PackageVariables;
import com.wm.util.security.WmSecureString;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class PackageOutboundPasswordStoreTest {

    @Test
    void storesRetrievesAndRemovesPasswords() throws Exception {
        PackageOutboundPasswordStore s = new PackageOutboundPasswordStore(new InMemoryPasswordManager());
        // A handle stored without an encryption code reports null for its code.
        assertTrue(s.storePassword("h", "pw".toCharArray()));
        assertEquals("pw", s.retrievePassword("h").toString());
        assertEquals("pw", new String(s.retrievePasswordAsCharArray("h")));
        assertTrue(s.handleInUse("h"));
        assertNull(s.retrieveEncryptionCode("h"));
        assertEquals("wm.is.admin", s.adminHandlePrefix());
        // The three-argument form keeps the code alongside the password.
        s.storePassword("h2", new WmSecureString("x"), "code1");
        assertEquals("code1", s.retrieveEncryptionCode("h2"));
        // An unknown handle yields null from both retrieve methods rather than an exception.
        assertNull(s.retrievePassword("unknown"));
        assertNull(s.retrievePasswordAsCharArray("unknown"));
        assertTrue(s.removePassword("h"));
        assertFalse(s.handleInUse("h"));
    }

    /** A low-level store that is down. */
    static class DownManager implements com.webmethods.sc.security.passman.PasswordManager {
        /**
         * One shared instance, so assertSame can show the cause is passed through unchanged rather
         * than copied or rewrapped.
         */
        static final com.webmethods.sc.security.passman.PasswordManagerException DOWN =
                new com.webmethods.sc.security.passman.PasswordManagerException("store down");

        @Override
        public boolean storePassword(String handle, com.webmethods.sc.WmSecureString pw, String code)
                throws com.webmethods.sc.security.passman.PasswordManagerException {
            throw DOWN;
        }

        @Override
        public com.webmethods.sc.WmSecureString retrievePassword(String handle) throws com.webmethods.sc.security.passman.PasswordManagerException {
            throw DOWN;
        }

        @Override
        public String retrieveEncryptionCode(String handle) throws com.webmethods.sc.security.passman.PasswordManagerException {
            throw DOWN;
        }

        @Override
        public boolean removePassword(String handle) throws com.webmethods.sc.security.passman.PasswordManagerException {
            throw DOWN;
        }

        /**
         * Answers normally, so only the four throwing operations exercise the failure path.
         */
        @Override
        public boolean handleInUse(String handle) {
            return false;
        }
    }

    @Test
    void wrapsFailuresOfTheLowLevelStore() throws Exception {
        PackageOutboundPasswordStore s = new PackageOutboundPasswordStore(new DownManager());
        PrintStream err = System.err;
        ByteArrayOutputStream journal = new ByteArrayOutputStream();
        // Auto-flushing capture of System.err so the CRITICAL lines can be searched; the original
        // stream comes back in finally.
        System.setErr(new PrintStream(journal, true));
        try {
            assertSame(DownManager.DOWN, assertThrows(PasswordManagerException.class, () -> s.retrievePassword("h")).getCause());
            assertSame(DownManager.DOWN, assertThrows(PasswordManagerException.class, () -> s.retrieveEncryptionCode("h")).getCause());
            assertSame(DownManager.DOWN, assertThrows(PasswordManagerException.class, () -> s.removePassword("h")).getCause());
            String critical = journal.toString();
            // The logged line holds the operation with its handle, the low-level exception's class
            // name and its message.
            assertTrue(critical.contains(".77.4] CRITICAL [retrievePassword(h), " + DownManager.DOWN.getClass().getName() + ", store down]"), critical);
            assertTrue(critical.contains("[retrieveEncryptionCode(h), "), critical);
            assertTrue(critical.contains("[removePassword(h), "), critical);

            journal.reset();
            // A failed store still surfaces the same cause but is not logged as CRITICAL.
            assertSame(DownManager.DOWN, assertThrows(PasswordManagerException.class, () -> s.storePassword("h", new WmSecureString("x"))).getCause());
            assertFalse(journal.toString().contains("CRITICAL"));

            // Registers the failing store for a package PkgDown. A value read from the config file
            // by handle then decrypts to null. An encrypted put throws and leaves no value behind.
            PackageVariables pv = PackageVariables.getInstance();
            pv.addEntryToPkgGlobalVariablesMap("PkgDown");
            pv.getPackageOutboundPasswordStores().put("PkgDown", s);
            pv.putFromPackageConfigFile("PkgDown", "secret", "gvhandle.secret", true);
            assertNull(pv.getDecryptedValue("PkgDown", "secret"));
            assertThrows(PasswordManagerException.class, () -> pv.put("PkgDown", "other", "v", true));
            assertNull(pv.get("PkgDown", "other"));
        } finally {
            System.setErr(err);
            // Each singleton is obtained and then shut down, so the PkgDown entry and its store do
            // not carry into other tests.
            GlobalVariables.getInstance();
            GlobalVariables.shutdown();
            PackageVariables.getInstance();
            PackageVariables.shutdown();
        }
    }
}
