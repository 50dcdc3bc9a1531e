/*
 * Tests version ordering and the check of a package's required server version against the server
 * jar. The verify helper writes manifest.v3 into pkg and, optionally, wm-isserver.jar carrying an
 * Implementation-Version into lib. It then passes both folders to verifyDestinationRuntimeVersion
 * and returns its message.
 */
package com.zallador.is.wpm.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.is.wpm.api.IMessage;
import com.zallador.is.wpm.api.MessageType;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VersionUtilsTest {

    @TempDir
    Path tmp;

    @Test
    void picksTheHighestVersionThenMainOrMaster() {
        // A version beats main, so 2.0 wins over 1.5 and main.
        assertEquals("2.0", VersionUtils.getMaxVersionOrMain(new ArrayList<>(List.of("1.5", "2.0", "main"))));
        // Parts compare as numbers, not text, so 1.10 ranks above 1.9 and 1.2.
        assertEquals("1.10", VersionUtils.getMaxVersionOrMain(new ArrayList<>(List.of("1.9", "1.10", "1.2"))));
        // A longer version with the same prefix wins: 1.0.1 over 1.0.
        assertEquals("1.0.1", VersionUtils.getMaxVersionOrMain(new ArrayList<>(List.of("1.0.1", "1.0"))));
        assertEquals(0, VersionUtils.isVersionHigher("1.0", "1.0"));
        // A list holding only master falls back to master.
        assertEquals("master", VersionUtils.getMaxVersionOrMain(new ArrayList<>(List.of("master"))));
        // wip is neither a version nor main or master, so main is returned; an empty list gives
        // null.
        assertEquals("main", VersionUtils.getMaxVersionOrMain(new ArrayList<>(List.of("main", "wip"))));
        assertNull(VersionUtils.getMaxVersionOrMain(new ArrayList<>()));
    }

    /**
     * pkg and lib are reused across calls within one test. A null requiredVersion writes a
     * manifest without target_server_version, and a null serverVersion leaves lib with no jar.
     */
    IMessage verify(String requiredVersion, String serverVersion) throws Exception {
        File pkg = tmp.resolve("pkg").toFile();
        pkg.mkdirs();
        Files.writeString(new File(pkg, "manifest.v3").toPath(), "<Values version=\"2.0\">"
                + (requiredVersion == null ? "" : "<value name=\"target_server_version\">" + requiredVersion + "</value>") + "</Values>");
        File lib = tmp.resolve("lib").toFile();
        lib.mkdirs();
        File jar = new File(lib, "wm-isserver.jar");
        // The jar from an earlier call is deleted so a null serverVersion really means no jar.
        jar.delete();
        if (serverVersion != null) {
            Manifest manifest = new Manifest();
            manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
            manifest.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_VERSION, serverVersion);
            // An empty jar whose manifest carries only the version attribute is enough for the
            // check.
            new JarOutputStream(new FileOutputStream(jar), manifest).close();
        }
        return VersionUtils.verifyDestinationRuntimeVersion(lib, pkg);
    }

    @Test
    void checksTheRequiredServerVersion() throws Exception {
        IMessage higher = verify("10.15", "10.5");
        assertEquals(MessageType.ERR, higher.getType());
        // The expected text has two spaces after 10.15 and is matched exactly.
        assertTrue(higher.getText().get(0).contains("10.15  is higher than the actual target runtime version 10.5"));
        assertEquals(MessageType.OUT, verify("10.5", "10.15").getType());
        assertEquals(MessageType.OUT, verify("10.15", "10.15").getType());
        // With no server jar to compare against, the result is still OUT.
        assertEquals(MessageType.OUT, verify("10.15", null).getType());
        // With no requirement in the manifest, the message reports that no minimum is given.
        assertTrue(verify(null, "10.5").getText().get(0).startsWith("Package does not indicate a minimum"));
    }
}
