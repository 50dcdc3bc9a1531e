/*
 * Tests PasswordUtil's hashing and checking for three stored formats, each marked by a prefix:
 * PBKDF2-HmacSHA256, sha-256_v2 and sha-256. The two older formats are assembled here by hand with
 * saltedDigest and concat, so checkPassword is tested against an independent computation and not
 * only against its own output. One test alters digest bytes that would decode to the same text and
 * expects refusal, which shows comparison works on bytes. Prefixes that are not recognised, null
 * or empty inputs, and unknown providers are also covered.
 */
package com.wm.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchProviderException;
import java.util.Base64;

import org.junit.jupiter.api.Test;

class PasswordUtilTest {

    /** SHA-256 of password + pepper + salt, hashed again the given number of times. */
    static byte[] saltedDigest(String password, byte[] salt, int again) throws Exception {
        // The digest resets after each digest call. With again at 1000 that is 1001 SHA-256
        // passes, the first over password, pepper and salt.
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        sha.update(password.getBytes(StandardCharsets.UTF_8));
        sha.update("SAG".getBytes(StandardCharsets.UTF_8));
        byte[] digest = sha.digest(salt);
        for (int i = 0; i < again; i++) {
            digest = sha.digest(digest);
        }
        return digest;
    }

    static byte[] concat(byte[]... parts) {
        // Parts are joined in argument order, matching the stored layouts: digest, salt, then any
        // round count.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.writeBytes(part);
        }
        return out.toByteArray();
    }

    @Test
    void hashesWithPbkdf2AndChecks() throws Exception {
        String h = PasswordUtil.getPasswordHash_v2("manage", null);
        // 19 prefix characters plus 56 Base64 characters, which is 40 bytes: a 32-byte key
        // followed by an 8-byte salt.
        assertTrue(h.startsWith("{PBKDF2-HmacSHA256}") && h.endsWith("==") && h.length() == 75, h);
        // A fresh random salt per call makes two hashes of the same password differ.
        assertNotEquals(h, PasswordUtil.getPasswordHash_v2("manage", null));
        assertTrue(PasswordUtil.checkPassword("manage", h, null, null));
        assertFalse(PasswordUtil.checkPassword("wrong", h, null, null));
        assertFalse(PasswordUtil.checkPassword("", h, null, null));
        // With a fixed 8-byte salt the output is reproducible, which pins the whole encoding.
        assertEquals("{PBKDF2-HmacSHA256}gMI2qU8m1ggCiFAxXCuVnI7Fu5Om0ViP802Sc+VLXOUxMjM0NTY3OA==",
                PasswordUtil.getPasswordHash_v2("manage", null, "12345678".getBytes()));
        assertNull(PasswordUtil.getPasswordHash_v2(null, null));
        assertNull(PasswordUtil.getPasswordHash_v2("", null));
    }

    @Test
    void hashesAndChecksTheOlderSha256Formats() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream journal = new ByteArrayOutputStream();
        System.setErr(new PrintStream(journal, true));
        try {
            String h = PasswordUtil.getPasswordHash("manage", null, null);
            // 12 prefix characters plus 60 Base64 characters make 45 bytes: 32 digest, 8 salt and
            // a 5-character round count, as in the hand-built v2 below.
            assertTrue(h.startsWith("{sha-256_v2}") && h.endsWith("MDAw") && h.length() == 72, h);
            // An empty string as the last argument is accepted like null.
            assertTrue(PasswordUtil.checkPassword("manage", h, null, ""));
            assertFalse(PasswordUtil.checkPassword("wrong", h, null, null));
            // Creating a SHA-256 hash warns on System.err that the password is a weak hash.
            assertTrue(journal.toString().contains("Password stored as weak hash."));
        } finally {
            System.setErr(err);
        }

        byte[] salt = "saltsalt".getBytes(StandardCharsets.UTF_8);
        // The v1 layout is the digest after 1000 extra rounds, then the salt, with no stored round
        // count.
        String v1 = "{sha-256}" + Base64.getEncoder().encodeToString(concat(saltedDigest("manage", salt, 1000), salt));
        assertTrue(PasswordUtil.checkPassword("manage", v1, null, null));
        assertTrue(PasswordUtil.checkPassword_v1("manage", v1, null, null));
        assertFalse(PasswordUtil.checkPassword_v1("wrong", v1, null, null));

        // v2 stores its round count as ASCII digits after the salt, so 00005 means five extra
        // rounds.
        String v2 = "{sha-256_v2}" + Base64.getEncoder().encodeToString(concat(saltedDigest("manage", salt, 5), salt, "00005".getBytes()));
        assertTrue(PasswordUtil.checkPassword("manage", v2, null, null));
        assertFalse(PasswordUtil.checkPassword("wrong", v2, null, null));
    }

    /** Turns one lone UTF-8 continuation byte among the first {@code length} into 0xFF, which decodes alike. */
    static boolean changeAByteThatIsNoText(byte[] bytes, int length) {
        // Starts at 1 because byte i counts only when the byte before it is ASCII, and so cannot
        // start a multi-byte sequence. Example: 0x41 0x9A becomes 0x41 0xFF; both are invalid
        // UTF-8 and decode to the same replacement character.
        for (int i = 1; i < length; i++) {
            if (bytes[i - 1] >= 0 && (bytes[i] & 0xC0) == 0x80) {
                bytes[i] = (byte) 0xFF;
                return true;
            }
        }
        return false;
    }

    static String changedHash(String prefix, byte[] hash, int digestLength) {
        // Null means the digest had no such byte, and the caller retries with another salt.
        return changeAByteThatIsNoText(hash, digestLength) ? prefix + Base64.getEncoder().encodeToString(hash) : null;
    }

    @Test
    void refusesADigestThatDiffersOnlyInBytesThatAreNoText() throws Exception {
        byte[] salt = "saltsalt".getBytes(StandardCharsets.UTF_8);
        String v1 = null;
        String v2 = null;
        String pbkdf2 = null;
        // Varies the first salt byte until all three formats produce a digest with a byte that can
        // be altered. A text comparison would then accept the altered hash for wrong, while a byte
        // comparison refuses it.
        for (int n = 0; v1 == null || v2 == null || pbkdf2 == null; n++) {
            salt[0] = (byte) n;
            if (v1 == null) {
                v1 = changedHash("{sha-256}", concat(saltedDigest("wrong", salt, 1000), salt), 32);
            }
            if (v2 == null) {
                v2 = changedHash("{sha-256_v2}", concat(saltedDigest("wrong", salt, 5), salt, "00005".getBytes()), 32);
            }
            if (pbkdf2 == null) {
                String h = PasswordUtil.getPasswordHash_v2("wrong", null, salt);
                // substring(19) strips the PBKDF2 prefix. Limiting the search to 32 bytes alters
                // the derived key and never the salt behind it.
                pbkdf2 = changedHash("{PBKDF2-HmacSHA256}", Base64.getDecoder().decode(h.substring(19)), 32);
            }
        }
        assertFalse(PasswordUtil.checkPassword("wrong", v1, null, null));
        assertFalse(PasswordUtil.checkPassword("wrong", v2, null, null));
        assertFalse(PasswordUtil.checkPassword("wrong", pbkdf2, null, null));
    }

    @Test
    void refusesUnknownFormatsAndProviders() throws Exception {
        assertFalse(PasswordUtil.isPasswordSupported("{md5}x"));
        assertTrue(PasswordUtil.isPasswordSupported("{sha-256}x"));
        // A format that is not recognised, or a null stored hash, gives false rather than an
        // exception.
        assertFalse(PasswordUtil.checkPassword("manage", "{md5}x", null, null));
        assertFalse(PasswordUtil.checkPassword("manage", null, null, null));
        assertNull(PasswordUtil.getPasswordHash(null, null, null));
        assertNull(PasswordUtil.getPasswordHash("", null, null));
        // An unknown provider name is not swallowed; NoSuchProviderException reaches the caller.
        assertThrows(NoSuchProviderException.class, () -> PasswordUtil.getPasswordHash("manage", null, "NoSuchProv"));
    }
}
