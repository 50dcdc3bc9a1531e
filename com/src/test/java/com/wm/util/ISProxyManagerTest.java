/*
 * Tests ISProxyManager, a static registry of proxy server aliases that is saved to an XML Values
 * file, with passwords kept in a separate PasswordManager under handles built from the protocol
 * and the alias. Before each test, setUp points the manager at a new file in the temp folder and a
 * new in-memory password store, so no alias carries over. Tests create aliases with
 * createProxyServer and then check the queries, the saved file, the proxies select returns for a
 * URI, enabling and disabling, deletion, reloading through init, and the skip list read from
 * watt.net.proxySkipList.
 */
package com.wm.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.webmethods.sc.security.passman.InMemoryPasswordManager;
import com.wm.net.ISProxySelector;
import com.wm.passman.PasswordManager;
import com.wm.security.PackageOutboundPasswordStore;
import com.wm.util.coder.XMLCoder;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ISProxyManagerTest {

    /**
     * The handle under which the password of HTTP alias corp is kept.
     */
    static final String H = "wm.is.admin.proxy.http.corp";

    @TempDir
    Path tmp;

    /**
     * The proxy file, which does not exist yet when init runs, so each test starts with no
     * aliases.
     */
    File file;
    PasswordManager a;

    @BeforeEach
    void setUp() {
        file = tmp.resolve("proxy.cnf").toFile();
        ISProxyManager.init(file);
        // A new store for each test; setPasswordManager makes it the store where the manager keeps
        // proxy passwords.
        a = new PackageOutboundPasswordStore(new InMemoryPasswordManager());
        ISProxyManager.setPasswordManager(a);
    }

    @AfterEach
    void clear() {
        System.clearProperty("watt.net.proxySkipList");
    }

    /**
     * Values for an HTTP default alias, corp, with a user and a password; the port is passed as
     * text.
     */
    static Values corp(String port) {
        return new Values(new Object[][] { { "proxyAlias", "corp" }, { "host", "127.0.0.1" }, { "port", port }, { "protocol", "HTTP" },
                { "isDefault", "Y" }, { "username", "bob" }, { "password", "secret" } });
    }

    /**
     * A second HTTP default, on port 8889 and without credentials; creating it takes the default
     * flag away from corp.
     */
    static void createCorp2() {
        ISProxyManager.createProxyServer("corp2", new Values(new Object[][] { { "proxyAlias", "corp2" }, { "host", "127.0.0.1" },
                { "port", "8889" }, { "protocol", "HTTP" }, { "isDefault", "Y" } }));
    }

    /**
     * Maps the proxies select returns for a URI to strings in their given order, writing DIRECT
     * for Proxy.NO_PROXY.
     */
    static List<String> selected(String uri) {
        return ISProxyManager.select(URI.create(uri)).stream().map(w -> {
            Proxy p = w.getProxy();
            return p == Proxy.NO_PROXY ? "DIRECT" : p.type() + " " + ((InetSocketAddress) p.address()).getHostString() + ":"
                    + ((InetSocketAddress) p.address()).getPort();
        }).collect(Collectors.toList());
    }

    /**
     * Reads one field of an alias straight from the saved XML, to check what was written to disk.
     */
    String fileRecord(String alias, String key) throws Exception {
        return new XMLCoder(true).readFromFile(file).getValues(alias).getString(key);
    }

    @Test
    void initReadsTheFileOrStartsEmpty() throws Exception {
        // With no file yet there are no aliases, and HTTP goes direct.
        assertArrayEquals(new String[0], ISProxyManager.getServerAliases());
        assertEquals(List.of("DIRECT"), selected("http://example.test/"));

        // One record per alias, named by the alias, with a null ftpType and no status field.
        Files.writeString(file.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Values version=\"2.0\">\n"
                + "  <record name=\"corp\" javaclass=\"com.wm.util.Values\">\n    <value name=\"proxyAlias\">corp</value>\n"
                + "    <value name=\"host\">127.0.0.1</value>\n    <value name=\"port\">8888</value>\n"
                + "    <value name=\"protocol\">HTTP</value>\n    <null name=\"ftpType\"/>\n    <value name=\"isDefault\">Y</value>\n"
                + "  </record>\n</Values>\n");
        ISProxyManager.init(file);
        assertArrayEquals(new String[] { "corp" }, ISProxyManager.getServerAliases());
        assertEquals("corp", ISProxyManager.getDefaultHTTPProxyAlias());
        // A record without a status field is treated as enabled.
        assertTrue(ISProxyManager.isProxyEnabled("corp"));
    }

    @Test
    void createsOverwritesAndKeepsOneDefaultPerProtocol() throws Exception {
        // The password goes into the password manager under H, not into the file.
        ISProxyManager.createProxyServer("corp", corp("8888"));
        assertEquals("corp", ISProxyManager.getDefaultHTTPProxyAlias());
        assertTrue(ISProxyManager.isDefaultProxy("corp"));
        assertEquals("secret", a.retrievePassword(H).toString());
        // Creating an alias that already exists overwrites it instead of adding a second entry.
        ISProxyManager.createProxyServer("corp", corp("8890"));
        assertEquals("8890", ISProxyManager.getProxyPort("corp"));
        assertEquals(1, ISProxyManager.getServerAliases().length);
        ISProxyManager.createProxyServer("corp", corp("8888"));

        // Only one default is kept per protocol: the new default clears corp's flag both in memory
        // and in the file, where it becomes N; corp2 has no password and so no handle.
        createCorp2();
        assertEquals("corp2", ISProxyManager.getDefaultHTTPProxyAlias());
        assertFalse(ISProxyManager.isDefaultProxy("corp"));
        assertEquals("N", fileRecord("corp", "isDefault"));
        assertNull(ISProxyManager.getPasswordHandle("corp2"));
    }

    @Test
    void answersQueries() throws Exception {
        ISProxyManager.createProxyServer("corp", corp("8888"));
        assertEquals("127.0.0.1", ISProxyManager.getProxyHost("corp"));
        assertEquals("8888", ISProxyManager.getProxyPort("corp"));
        assertEquals("bob", ISProxyManager.getProxyUser("corp"));
        assertEquals("HTTP", ISProxyManager.getProxyProtocol("corp"));
        assertEquals(H, ISProxyManager.getPasswordHandle("corp"));
        assertEquals("secret", ISProxyManager.getProxyPassword(H));
        assertTrue(ISProxyManager.isHTTPProxyConfigured());
        assertFalse(ISProxyManager.isHTTPSProxyConfigured());
        assertTrue(ISProxyManager.isHTTPDefaultConfigured());
        assertTrue(ISProxyManager.aliasExists("corp"));
        // The details show the handle in place of the password, and the status Enabled; the file
        // check confirms the password text is not written there.
        assertEquals("{proxyAlias=corp, host=127.0.0.1, port=8888, username=bob, handle=" + H
                + ", protocol=HTTP, ftpType=null, socksVersion=null, isDefault=Y, status=Enabled}", ISProxyManager.getProxyDetails("corp").toString());
        assertFalse(Files.readString(file.toPath()).contains("secret"));

        // The port may also be an Integer; the SOCKS handle follows the same pattern,
        // wm.is.admin.proxy, then the protocol, then the alias.
        ISProxyManager.createProxyServer("s1", new Values(new Object[][] { { "proxyAlias", "s1" }, { "host", "127.0.0.1" }, { "port", 1080 },
                { "protocol", "SOCKS" }, { "socksVersion", "5" }, { "isDefault", "Y" }, { "username", "u" }, { "password", "p" } }));
        assertEquals("s1", ISProxyManager.getDefaultSOCKSProxyAlias());
        assertEquals("5", ISProxyManager.getProxySocksVersion("s1"));
        assertEquals("wm.is.admin.proxy.socks.s1", ISProxyManager.getPasswordHandle("s1"));
    }

    @Test
    void selectsTheDefaultFirstPerScheme() {
        ISProxyManager.createProxyServer("corp", corp("8888"));
        createCorp2();
        ISProxyManager.createProxyServer("s1", new Values(new Object[][] { { "proxyAlias", "s1" }, { "host", "127.0.0.1" }, { "port", "1080" },
                { "protocol", "SOCKS" }, { "isDefault", "Y" } }));
        // For http, the default alias comes first and the other enabled HTTP alias follows; https
        // has no alias and goes direct; the socket scheme gets the SOCKS alias.
        assertEquals(List.of("HTTP 127.0.0.1:8889", "HTTP 127.0.0.1:8888"), selected("http://example.test/"));
        assertEquals(List.of("DIRECT"), selected("https://example.test/"));
        assertEquals(List.of("SOCKS 127.0.0.1:1080"), selected("socket://example.test:25"));
    }

    @Test
    void disablesAndEnables() throws Exception {
        ISProxyManager.createProxyServer("corp", corp("8888"));
        createCorp2();
        // A disabled alias stays saved, with status Disabled, but is left out of the proxies
        // select returns.
        ISProxyManager.disableProxyServer("corp");
        assertFalse(ISProxyManager.isProxyEnabled("corp"));
        assertEquals("Disabled", fileRecord("corp", "status"));
        assertEquals(List.of("HTTP 127.0.0.1:8889"), selected("http://example.test/"));
        ISProxyManager.enableProxyServer("corp");
        assertTrue(ISProxyManager.isProxyEnabled("corp"));
        // Enabling an unknown alias adds nothing.
        ISProxyManager.enableProxyServer("nobody");
        assertEquals(2, ISProxyManager.getServerAliases().length);
    }

    @Test
    void bypassesListedHosts() {
        ISProxyManager.createProxyServer("corp", corp("8888"));
        // While the property is unset, no host is bypassed; the property is set afterwards without
        // calling init again.
        assertFalse(ISProxySelector.bypassProxy("localhost"));
        System.setProperty("watt.net.proxySkipList", "localhost, *.internal.test");
        // Entries are separated by commas, spaces are allowed, and case is ignored;
        // "*.internal.test" matches subdomains but not a host that merely contains that text; null
        // is not bypassed; a bypassed host is selected as DIRECT.
        assertTrue(ISProxyManager.bypassProxy("localhost"));
        assertTrue(ISProxyManager.bypassProxy("LocalHost"));
        assertTrue(ISProxyManager.bypassProxy("db.internal.test"));
        assertTrue(ISProxyManager.bypassProxy("DB.Internal.Test"));
        assertFalse(ISProxyManager.bypassProxy("example.test"));
        assertFalse(ISProxyManager.bypassProxy("internal.test.example"));
        assertFalse(ISProxyManager.bypassProxy(null));
        assertEquals(List.of("DIRECT"), selected("http://db.internal.test/"));
    }

    @Test
    void deletesAnAliasWithItsPassword() throws Exception {
        ISProxyManager.createProxyServer("corp", corp("8888"));
        // Deleting removes the alias from memory, its password from the manager and its record
        // from the file.
        ISProxyManager.deleteProxyServer("corp");
        assertFalse(ISProxyManager.aliasExists("corp"));
        assertNull(ISProxyManager.getProxyPassword(H));
        assertFalse(Files.readString(file.toPath()).contains("corp"));
    }

    @Test
    void passesPasswordsOnToANewManager() throws Exception {
        ISProxyManager.createProxyServer("corp", corp("8888"));
        PasswordManager b = new PackageOutboundPasswordStore(new InMemoryPasswordManager());
        // Setting a new password manager carries the existing proxy passwords over to it, so
        // lookups by handle keep working.
        ISProxyManager.setPasswordManager(b);
        assertEquals("secret", b.retrievePassword(H).toString());
        assertEquals("secret", ISProxyManager.getProxyPassword(H));
    }

    @Test
    void reloadsFromTheFile() {
        ISProxyManager.createProxyServer("corp", corp("8888"));
        createCorp2();
        ISProxyManager.disableProxyServer("corp");
        // init rereads the saved state, so the disabled status, the default alias and the port all
        // survive the reload.
        ISProxyManager.init(file);
        assertFalse(ISProxyManager.isProxyEnabled("corp"));
        assertEquals("corp2", ISProxyManager.getDefaultHTTPProxyAlias());
        assertEquals("8888", ISProxyManager.getProxyPort("corp"));
    }

    @Test
    void readsNumbersFromStringsAndIntegers() {
        // getInt accepts both numeric strings and Integers, and gives 0 for a non-numeric string
        // or a missing key.
        Values v = new Values(new Object[][] { { "s", "8888" }, { "i", 8888 }, { "x", "eight" } });
        assertEquals(8888, v.getInt("s"));
        assertEquals(8888, v.getInt("i"));
        assertEquals(0, v.getInt("x"));
        assertEquals(0, v.getInt("missing"));
    }
}
