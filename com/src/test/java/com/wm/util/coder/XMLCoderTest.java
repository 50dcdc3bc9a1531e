/*
 * Checks XMLCoder reading Values documents from files. It covers a package manifest with a record,
 * an array and a null entry, a round trip of a document the coder itself wrote, and failure on
 * truncated or absent files.
 */
package com.wm.util.coder;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.data.IData;
import com.wm.util.Values;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XMLCoderTest {

    @TempDir
    Path tmp;

    @Test
    void readsAPackageManifest() throws IOException {
        File manifest = tmp.resolve("manifest.v3").toFile();
        Files.writeString(manifest.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Values version=\"2.0\">\n"
                + "  <value name=\"version\">1.0</value>\n"
                + "  <value name=\"target_server_version\">10.15</value>\n"
                + "  <record name=\"requires\" javaclass=\"com.wm.util.Values\">\n"
                + "    <value name=\"PkgBase\">1.0</value>\n    <value name=\"PkgUtil\">2.1</value>\n  </record>\n"
                + "  <array name=\"startup\" type=\"value\" depth=\"1\"><value>a.b:c</value><value>d.e:f</value></array>\n"
                + "  <null name=\"description\"/>\n</Values>\n");
        // Records come back as nested Values in document order, value arrays as String arrays, and
        // a null element as a key with a null value.
        Values values = new XMLCoder(true).readFromFile(manifest);

        assertEquals("10.15", values.get("target_server_version"));
        Values requires = values.getValues("requires");
        assertEquals(java.util.List.of("PkgBase", "PkgUtil"), Collections.list(requires.keys()));
        assertEquals("2.1", requires.get("PkgUtil"));
        assertArrayEquals(new String[] { "a.b:c", "d.e:f" }, (String[]) values.get("startup"));
        assertTrue(Collections.list(values.keys()).contains("description"));
        assertNull(values.get("description"));
        // version holds a string, so asking for it as a record yields null rather than an error.
        assertNull(values.getValues("version"));
    }

    @Test
    void readsBackWhatItWrites() throws IOException {
        File file = tmp.resolve("written.xml").toFile();
        // Covers characters XML must escape, a number, a null, a string array, a nested record and
        // a record array holding a null.
        Values values = new Values(new Object[][] { { "text", "a & <b>" }, { "port", 8888 }, { "none", null },
                { "list", new String[] { "x", "y&z" } }, { "nested", new Values(new Object[][] { { "k", "v" } }) },
                { "aliases", new IData[] { new Values(new Object[][] { { "alias", "a1" } }), null } } });
        new XMLCoder().writeToFile(file, values);
        Values read = new XMLCoder(true).readFromFile(file);
        // Every value, including the null array entry, returns in order with its text intact.
        assertEquals("{text=a & <b>, port=8888, none=null, list=[x, y&z], nested={k=v}, aliases=[{alias=a1}, null]}", read.toString());
        // Values are read back as text, so the integer 8888 becomes the string "8888".
        assertEquals("8888", read.get("port"));
    }

    @Test
    void failsOnAFileThatIsNotXml() throws IOException {
        File broken = tmp.resolve("manifest.v3").toFile();
        Files.writeString(broken.toPath(), "<Values><value name=\"a\">");
        // A document cut off mid-element and a file that does not exist both surface as
        // IOException.
        assertThrows(IOException.class, () -> new XMLCoder(true).readFromFile(broken));
        assertThrows(IOException.class, () -> new XMLCoder(true).readFromFile(tmp.resolve("absent").toFile()));
    }
}
