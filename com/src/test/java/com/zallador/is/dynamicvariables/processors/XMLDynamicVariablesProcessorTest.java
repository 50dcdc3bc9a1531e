package com.zallador.is.dynamicvariables.processors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.data.IData;
import com.wm.security.OutboundPasswordStore;
import com.wm.util.Values;
import com.zallador.is.dynamicvariables.DynamicVariablesConfig;
import com.zallador.is.dynamicvariables.DynamicVariablesException;
import com.zallador.is.dynamicvariables.DynamicVariablesRecord;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Tests of XMLDynamicVariablesProcessor applying configuration records to IData in array and keyed
 * modes.
 */
class XMLDynamicVariablesProcessorTest {

    /** A caller's processor with one password field. */
    static class Processor extends XMLDynamicVariablesProcessor {
        /**
         * Middle part of generated password handles, as in dv.jdbc.reporting.
         */
        final String infix;
        String log;

        Processor(String infix) {
            this.infix = infix;
        }

        @Override
        protected Properties getPasswordFields() {
            return props("password", "passwordHandle");
        }

        @Override
        protected String getPasswordHandleInfix() {
            return infix;
        }

        boolean run(IData data, DynamicVariablesConfig config) throws DynamicVariablesException {
            PrintStream out = System.out;
            ByteArrayOutputStream captured = new ByteArrayOutputStream();
            System.setOut(new PrintStream(captured, true));
            try {
                // Returns true only when the data changed.
                return processIDataXML(data, config);
            } finally {
                System.setOut(out);
                log = captured.toString();
            }
        }
    }

    @BeforeEach
    void properties() {
        // Referenced as ${...} inside record values.
        System.setProperty("DB_HOST", "db.local");
        System.setProperty("DB_PW", "pw1");
        System.setProperty("H", "h1.local");
    }

    @AfterEach
    void clear() {
        System.clearProperty("DB_HOST");
        System.clearProperty("DB_PW");
        System.clearProperty("H");
    }

    static Properties props(String... pairs) {
        Properties p = new Properties();
        for (int i = 0; i < pairs.length; i += 2) {
            p.setProperty(pairs[i], pairs[i + 1]);
        }
        return p;
    }

    static Values values(Object... pairs) {
        Values v = new Values();
        for (int i = 0; i < pairs.length; i += 2) {
            v.put((String) pairs[i], pairs[i + 1]);
        }
        return v;
    }

    /**
     * Records are pairs of alias name and "k=v,k=v" text, and an empty text gives an empty record.
     * Array mode keeps aliases under "aliases", each named by "alias".
     */
    static DynamicVariablesConfig config(boolean array, String template, String... records) {
        DynamicVariablesConfig config = new DynamicVariablesConfig();
        config.setConfigFile(new File(array ? "jdbc.cnf" : "remote.cnf"));
        config.setArray(array);
        config.setArrayKey("aliases");
        config.setRecordKey("alias");
        config.setPasswordHandleKey("passwordHandle");
        config.setTemplateFileName(template);
        Map<String, DynamicVariablesRecord> map = new LinkedHashMap<>();
        for (int i = 0; i < records.length; i += 2) {
            Properties p = new Properties();
            for (String pair : records[i + 1].split(",")) {
                if (!pair.isEmpty()) {
                    p.setProperty(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
                }
            }
            map.put(records[i], new DynamicVariablesRecord(records[i], p));
        }
        config.setDynamicVariablesRecords(map);
        return config;
    }

    static String stored(String handle) throws Exception {
        return String.valueOf(OutboundPasswordStore.getStore().retrievePassword(handle));
    }

    Values jdbcData() {
        return values("aliases", new IData[] { values("alias", "main", "url", "old", "user", "u", "passwordHandle", "dv.jdbc.main") });
    }

    @Test
    void updatesAliasesInArrayModeAndAddsOneFromTheTemplate() throws Exception {
        Values data = jdbcData();
        // main already exists and is updated in place, keeping user and its handle. reporting is
        // new, built from the template with handle dv.<infix>.<name>.
        assertTrue(new Processor("jdbc").run(data, config(true, "JDBCPool_Template.xml",
                "main", "url=jdbc://${DB_HOST}/main,password=${DB_PW}", "reporting", "url=jdbc://${DB_HOST}/rep,user=rep,password=pw2")));
        assertEquals("{aliases=[{alias=main, url=jdbc://db.local/main, user=u, passwordHandle=dv.jdbc.main}, "
                + "{alias=reporting, url=jdbc://db.local/rep, user=rep, passwordHandle=dv.jdbc.reporting}]}",
                data.toString());
        assertEquals("pw1", stored("dv.jdbc.main"));
        assertEquals("pw2", stored("dv.jdbc.reporting"));

        // With no aliases key at all, an array is created that holds the one new alias.
        Values empty = new Values();
        assertTrue(new Processor("jdbc").run(empty, config(true, "JDBCPool_Template.xml", "reporting", "url=x,user=rep,password=pw2")));
        assertEquals(1, ((IData[]) empty.get("aliases")).length);

        Values filled = jdbcData();
        // The new alias is accepted without a url, unlike the missing user in the next test.
        assertTrue(new Processor("jdbc").run(filled, config(true, "JDBCPool_Template.xml", "reporting", "user=rep,password=pw2")));
        assertEquals(2, ((IData[]) filled.get("aliases")).length);
    }

    @Test
    void refusesAMissingTemplateValueAndAnEmptyPassword() throws Exception {
        DynamicVariablesException e = assertThrows(DynamicVariablesException.class,
                () -> new Processor("jdbc").run(jdbcData(), config(true, "JDBCPool_Template.xml", "audit", "url=x")));
        assertTrue(e.getMessage().startsWith("Required values ") && e.getMessage().contains("user")
                && e.getMessage().endsWith(" missing from the properties supplied for configuration."), e.getMessage());

        Values data = jdbcData();
        String before = Arrays.toString((IData[]) data.get("aliases"));
        Processor processor = new Processor("jdbc");
        // An empty password is refused. run returns false, the handle is logged, and the aliases
        // are left as they were.
        assertFalse(processor.run(data, config(true, "JDBCPool_Template.xml", "main", "password=")));
        assertTrue(processor.log.contains("Password cannot be NULL or empty for key dv.jdbc.main"), processor.log);
        assertEquals(before, Arrays.toString((IData[]) data.get("aliases")));
    }

    @Test
    void updatesAndAddsAliasesInKeyedMode() throws Exception {
        // In keyed mode each alias is a record stored at the top level under its own name.
        Values data = values("a1", values("alias", "a1", "host", "old", "port", "5555"));
        assertTrue(new Processor("remote").run(data, config(false, "RemoteServerAlias_Template.xml",
                "a1", "host=${H}", "a2", "host=h2,port=7777,password=pw3")));
        // a1 gives no port, so the existing 5555 is kept.
        assertEquals("{alias=a1, host=h1.local, port=5555}", data.get("a1").toString());
        assertEquals("{alias=a2, host=h2, port=7777, passwordHandle=dv.remote.a2}", data.get("a2").toString());
        assertEquals("pw3", stored("dv.remote.a2"));
        // a1 already holds h1.local and there is no template, so nothing changes and run returns
        // false.
        assertFalse(new Processor("remote").run(data, config(false, null, "a1", "host=${H}")));
    }

    @Test
    void findsRecordsBySearchKeyOrInsideASubRecord() throws Exception {
        Values data = values("server_1", values("alias", "a1", "host", "old"));
        DynamicVariablesConfig search = config(false, null, "a1", "host=${H}");
        // searchIData finds the record by its alias value, whatever key it is stored under, here
        // server_1.
        search.setSearchIData(true);
        search.setSearchKey("alias");
        assertTrue(new Processor("remote").run(data, search));
        assertEquals("h1.local", ((Values) data.get("server_1")).get("host"));

        DynamicVariablesConfig inside = config(false, null, "a1", "host=${H}");
        // With setIData, the records sit inside the record under "servers". Without that record,
        // nothing matches and the data is untouched.
        inside.setIData(true);
        inside.setRecordKey("servers");
        Values nested = values("servers", values("a1", values("host", "old")));
        assertTrue(new Processor("remote").run(nested, inside));
        assertEquals("h1.local", nested.getValues("servers").getValues("a1").get("host"));
        Values without = values("a1", values("host", "old"));
        assertFalse(new Processor("remote").run(without, inside));
        assertEquals("old", without.getValues("a1").get("host"));
    }

    @Test
    void keepsTypesAndSkipsUnknownKeys() throws Exception {
        Values data = values("a1", values("alias", "a1", "port", 5555));
        Processor processor = new Processor("remote");
        // The unknown key colour is logged and skipped, and the port is unchanged, so run returns
        // false.
        assertFalse(processor.run(data, config(false, null, "a1", "port=5555,colour=red")));
        assertTrue(processor.log.contains("Property corresponding to key colour not found in XML file remote.cnf."), processor.log);
        assertNull(data.getValues("a1").get("colour"));
        assertTrue(new Processor("remote").run(data, config(false, null, "a1", "port=6000")));
        // The new value keeps the old value's Integer type.
        assertEquals(Integer.valueOf(6000), data.getValues("a1").get("port"));
    }
}
