/*
 * Tests installerKey by running it in a child JVM whose working directory is bin under a temp
 * root. The child gets a Base64 AES-GCM ciphertext and a flag as arguments, and reads the key from
 * ADMIN_PASSWORD_DECRYPT_KEY. On success it writes installerKeyFile and changeFlagFile into conf
 * beside bin. Without the key or with another key it exits with 1 and writes nothing.
 */
package com.wm.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the program as a child java process from &lt;tmp&gt;/bin, as the installer does. */
class InstallerKeyTest {

    /**
     * 32 ASCII characters give 32 key bytes, an AES-256 key.
     */
    static final String KEY = "0123456789abcdef0123456789abcdef";

    @TempDir
    Path tmp;

    Path bin;
    String output;

    @BeforeEach
    void bin() throws Exception {
        bin = Files.createDirectory(tmp.resolve("bin"));
    }

    static String encrypt(String text, String key) throws Exception {
        // A random 12-byte IV with a 128-bit tag. The output is the IV followed by the ciphertext
        // and tag, all Base64-encoded, which is the layout installerKey must accept.
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(ByteBuffer.allocate(12 + sealed.length).put(iv).put(sealed).array());
    }

    int run(String key, String ciphertext, String flag) throws Exception {
        ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), installerKey.class.getName(), ciphertext, flag)
                .directory(bin.toFile()).redirectErrorStream(true);
        // The variable is removed rather than inherited, so a key in the test's own environment
        // cannot reach the child.
        if (key == null) {
            pb.environment().remove("ADMIN_PASSWORD_DECRYPT_KEY");
        } else {
            pb.environment().put("ADMIN_PASSWORD_DECRYPT_KEY", key);
        }
        Process p = pb.start();
        // All output is read before waitFor so the child cannot block on a full pipe.
        output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return p.waitFor();
    }

    @Test
    void decryptsThePasswordAndWritesConf() throws Exception {
        String ct = encrypt("manage", KEY);
        assertEquals(0, run(KEY, ct, "false"), output);
        assertTrue(output.contains("working directory is : " + bin.toFile().getCanonicalPath()), output);
        Path conf = tmp.resolve("conf");
        // The stored hash is of Administrator followed by the decrypted password, so PasswordUtil
        // must accept that concatenation.
        assertTrue(PasswordUtil.checkPassword("Administratormanage", Files.readString(conf.resolve("installerKeyFile")), null, null));
        assertEquals("No", Files.readString(conf.resolve("changeFlagFile")));

        // The flag is matched without regard to case: TRUE gives Yes, while false gave No.
        assertEquals(0, run(KEY, ct, "TRUE"), output);
        assertEquals("Yes", Files.readString(conf.resolve("changeFlagFile")));
    }

    @Test
    void failsWithoutTheKeyOrWithAnotherKey() throws Exception {
        String ct = encrypt("manage", KEY);
        // Without the key the child fails with a NullPointerException before it reports its
        // working directory, and no conf directory appears.
        assertEquals(1, run(null, ct, "false"));
        assertTrue(output.contains("NullPointerException"), output);
        assertFalse(output.contains("working directory"), output);
        assertFalse(tmp.resolve("conf").toFile().exists());

        // Another 32-byte key fails GCM tag verification, so nothing is decrypted or written.
        assertEquals(1, run("fedcba9876543210fedcba9876543210", ct, "false"));
        assertTrue(output.contains("AEADBadTagException"), output);
        assertFalse(tmp.resolve("conf").toFile().exists());
    }
}
