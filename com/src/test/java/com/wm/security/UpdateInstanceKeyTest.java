/*
 * Tests UpdateInstanceKey, which takes a folder, an admin password and a change-on-login flag, and
 * writes a password hash to installerKeyFile and a Yes or No flag to changeFlagFile in that
 * folder. Each test launches the program through run, in a fresh subfolder of the temporary
 * directory, and checks the exit code together with the files left behind.
 */
package com.wm.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the program as a child java process, as its users do. */
class UpdateInstanceKeyTest {

    @TempDir
    Path tmp;

    /**
     * Builds the command from the running JVM's java binary and class path, so the child sees the
     * same classes; stdout and stderr are merged into out.txt, and the call blocks until the child
     * exits, then returns its exit code.
     */
    int run(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), UpdateInstanceKey.class.getName()));
        cmd.addAll(Arrays.asList(args));
        return new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(tmp.resolve("out.txt").toFile()).start().waitFor();
    }

    String read(String dir, String file) throws Exception {
        return Files.readString(tmp.resolve(dir).resolve(file));
    }

    @Test
    void writesTheAdminPasswordHashAndTheFlag() throws Exception {
        Files.createDirectory(tmp.resolve("a"));
        assertEquals(0, run(tmp.resolve("a").toString(), "manage", "true"));
        String hash = read("a", "installerKeyFile");
        // The hash starts with its algorithm tag and is 75 characters long in all; checkPassword
        // accepts the user name Administrator joined to the given password, here
        // "Administratormanage".
        assertTrue(hash.startsWith("{PBKDF2-HmacSHA256}") && hash.length() == 75, hash);
        assertTrue(PasswordUtil.checkPassword("Administratormanage", hash, null, null));
        assertEquals("Yes", read("a", "changeFlagFile"));
    }

    @Test
    void followsTheFlagAndPlaceholderRules() throws Exception {
        // Each pair is a flag argument and the expected changeFlagFile text, where null means no
        // file: "YES" matches regardless of case and gives Yes, any other text gives No, and an
        // unreplaced ${...} placeholder leaves the file unwritten.
        String[][] cases = { { "YES", "Yes" }, { "false", "No" }, { "maybe", "No" }, { "${admin.changeOnLogin}", null } };
        for (int i = 0; i < cases.length; i++) {
            Path dir = Files.createDirectory(tmp.resolve("f" + i));
            assertEquals(0, run(dir.toString(), "pw", cases[i][0]));
            File flag = dir.resolve("changeFlagFile").toFile();
            assertEquals(cases[i][1], flag.exists() ? Files.readString(flag.toPath()) : null, cases[i][0]);
        }
        // A blank password and an unreplaced placeholder each exit with 0 but write no
        // installerKeyFile, while the flag is still written; the folders are named by password
        // length, p1 and p17, so the two runs do not collide.
        for (String password : new String[] { " ", "${admin.password}" }) {
            Path dir = Files.createDirectory(tmp.resolve("p" + password.length()));
            assertEquals(0, run(dir.toString(), password, "true"));
            assertFalse(dir.resolve("installerKeyFile").toFile().exists());
            assertEquals("Yes", Files.readString(dir.resolve("changeFlagFile")));
        }
    }

    @Test
    void failsOnAMissingFolderOrTooFewArguments() throws Exception {
        // A folder that does not exist makes the child exit with 1 and print a
        // NoSuchFileException; passing two arguments instead of three also exits with 1.
        assertEquals(1, run(tmp.resolve("absent").toString(), "manage", "true"));
        assertTrue(Files.readString(tmp.resolve("out.txt")).contains("NoSuchFileException"));
        assertEquals(1, run(tmp.toString(), "manage"));
    }
}
