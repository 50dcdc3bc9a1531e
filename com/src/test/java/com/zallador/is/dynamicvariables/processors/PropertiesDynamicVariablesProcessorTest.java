package com.zallador.is.dynamicvariables.processors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.is.dynamicvariables.DynamicVariablesException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tests of PropertiesDynamicVariablesProcessor writing resolved values into a properties file.
 */
class PropertiesDynamicVariablesProcessorTest {

    /** A caller's processor: recreate the file, then apply the properties. */
    static class Jndi extends PropertiesDynamicVariablesProcessor {
        /**
         * The processor logs changes to System.out, so output is captured here. The stream is
         * restored even when processing throws.
         */
        String run(File f, Properties dyn) throws DynamicVariablesException {
            PrintStream out = System.out;
            ByteArrayOutputStream log = new ByteArrayOutputStream();
            System.setOut(new PrintStream(log, true));
            try {
                checkAndRecreateFile(f);
                processProperties(f, dyn);
            } finally {
                System.setOut(out);
            }
            return log.toString();
        }
    }

    @TempDir
    Path tmp;

    @BeforeEach
    void properties() {
        // ${NAME} references in the values resolve from these system properties.
        System.setProperty("DB_HOST", "db.local");
        System.setProperty("DB_PW", "pw1");
    }

    @AfterEach
    void clear() {
        System.clearProperty("DB_HOST");
        System.clearProperty("DB_PW");
    }

    static Properties props(String... pairs) {
        Properties p = new Properties();
        for (int i = 0; i < pairs.length; i += 2) {
            p.setProperty(pairs[i], pairs[i + 1]);
        }
        return p;
    }

    @Test
    void createsAndUpdatesAPropertiesFileOnlyWhenSomethingChanges() throws Exception {
        File f = tmp.resolve("jndi.properties").toFile();
        Properties dyn = props("java.naming.provider.url", "ldap://${DB_HOST}:389", "plain", "x");
        String log = new Jndi().run(f, dyn);
        List<String> lines = Files.readAllLines(f.toPath());
        // A newly created file begins with two comment lines, and the entries follow in the order
        // given.
        assertEquals("#", lines.get(0));
        assertTrue(lines.get(1).startsWith("#"));
        // Properties escaping writes ':' as "\:", and the value reads back unchanged.
        assertEquals(List.of("java.naming.provider.url=ldap\\://db.local\\:389", "plain=x"), lines.subList(2, lines.size()));
        // A key absent from the file is logged with an empty old value.
        assertTrue(log.contains("Changed property in " + f.getAbsolutePath()
                + ". Old value: . New value: ldap://db.local:389. Configuration variable key: java.naming.provider.url."), log);

        // Setting an old timestamp shows that a rerun with unchanged values neither logs nor
        // rewrites the file.
        assertTrue(f.setLastModified(1_000_000_000L));
        assertEquals("", new Jndi().run(f, dyn));
        assertEquals(1_000_000_000L, f.lastModified());
    }

    @Test
    void masksSecretsAndKeepsUnresolvedReferences() throws Exception {
        File f = tmp.resolve("empty.properties").toFile();
        Files.createFile(f.toPath());
        String log = new Jndi().run(f, props("java.naming.security.credentials", "${DB_PW}", "other", "${NOPE}"));
        // An unresolved ${NOPE} is written literally. The secret is written in clear to the file
        // but shown only as ****** in the log.
        assertTrue(Files.readAllLines(f.toPath()).containsAll(List.of("java.naming.security.credentials=pw1", "other=${NOPE}")));
        assertTrue(log.contains("Old value: ******. New value: ******. Configuration variable key: java.naming.security.credentials."), log);
        assertFalse(log.contains("pw1"), log);
    }

    @Test
    void reportsAMissingFile() {
        DynamicVariablesException e = assertThrows(DynamicVariablesException.class, () -> new Jndi().checkIfFileExists(new File("missing.cnf")));
        // The message carries the absolute path, not the path as given.
        assertEquals("Configuration file " + new File("missing.cnf").getAbsolutePath() + " not found.", e.getMessage());
    }
}
