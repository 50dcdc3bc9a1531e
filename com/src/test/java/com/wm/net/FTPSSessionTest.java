package com.wm.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.command.CommandFactoryFactory;
import org.apache.ftpserver.command.impl.AUTH;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.impl.DefaultFtpRequest;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Against an FTPS server on 127.0.0.1 whose certificate names localhost only. */
class FTPSSessionTest {

    /**
     * Static, so JUnit creates one directory for the whole class, and the keystore, home and users
     * file outlive each test.
     */
    @TempDir
    static Path tmp;

    static FtpServer server;
    static int port;
    static int plainPort;
    static File keystore;
    static File home;
    /**
     * The ftplet appends from the server's connection threads while the test thread reads, so a
     * concurrent list is used.
     */
    static final List<String> wire = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void startServer() throws Exception {
        keystore = tmp.resolve("ks.p12").toFile();
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair",
                "-alias", "ftps", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", keystore.getPath(), "-storepass", "changeit", "-keypass", "changeit")
                .redirectErrorStream(true).start();
        // On a non-zero exit the assertion message is keytool's merged stdout and stderr.
        assertEquals(0, keytool.waitFor(), new String(keytool.getInputStream().readAllBytes()));
        home = Files.createDirectory(tmp.resolve("home")).toFile();
        Files.writeString(new File(home, "hello.txt").toPath(), "hello ftps\n");

        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory secure = new ListenerFactory();
        secure.setServerAddress("127.0.0.1");
        // Port 0 lets the OS pick a free port; the real one is read back from the listener once
        // the server has started.
        secure.setPort(0);
        SslConfigurationFactory ssl = new SslConfigurationFactory();
        ssl.setKeystoreFile(keystore);
        ssl.setKeystorePassword("changeit");
        ssl.setKeystoreType("PKCS12");
        secure.setSslConfiguration(ssl.createSslConfiguration());
        // Explicit FTPS: the connection starts in plain text and the client must send AUTH before
        // the handshake.
        secure.setImplicitSsl(false);
        Listener secureListener = secure.createListener();
        factory.addListener("default", secureListener);
        // No SSL configuration here, so AUTH on this listener is refused with 431, which
        // reportsEachFailure relies on.
        ListenerFactory plain = new ListenerFactory();
        plain.setServerAddress("127.0.0.1");
        plain.setPort(0);
        Listener plainListener = plain.createListener();
        factory.addListener("plain", plainListener);

        PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
        // The properties file is created empty for the user manager, and save then writes the user
        // into it. WritePermission lets put upload.
        users.setFile(Files.createFile(tmp.resolve("users.properties")).toFile());
        UserManager userManager = users.createUserManager();
        BaseUser user = new BaseUser();
        user.setName("user");
        user.setPassword("pass");
        user.setHomeDirectory(home.getPath());
        user.setAuthorities(List.of(new WritePermission()));
        userManager.save(user);
        factory.setUserManager(userManager);

        // The server spells the draft mechanism TLS_P.
        CommandFactoryFactory commands = new CommandFactoryFactory();
        // Only the TLS-P argument is rewritten and every other AUTH request passes through
        // unchanged. The ftplet sees the client's line before this runs, so wire still records
        // AUTH TLS-P.
        commands.addCommand("AUTH", (session, context, request) -> new AUTH().execute(session, context,
                "TLS-P".equals(request.getArgument()) ? new DefaultFtpRequest("AUTH TLS_P") : request));
        factory.setCommandFactory(commands.createCommandFactory());
        // beforeCommand logs the raw request line and then defers to the default behaviour, so
        // command handling is unchanged.
        factory.setFtplets(new java.util.HashMap<>(Map.of("wire", new DefaultFtplet() {
            @Override
            public FtpletResult beforeCommand(FtpSession session, FtpRequest request) throws org.apache.ftpserver.ftplet.FtpException, IOException {
                wire.add(request.getRequestLine());
                return super.beforeCommand(session, request);
            }
        })));
        server = factory.createServer();
        server.start();
        // Read only after start, because port 0 was requested and the bound port is known only
        // then.
        port = secureListener.getPort();
        plainPort = plainListener.getPort();
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    @BeforeEach
    void trust() {
        // Each test checks only its own commands, because the server and wire are shared across
        // tests.
        wire.clear();
        // Lets the client verify the self-signed certificate, whose keystore doubles as the trust
        // store.
        System.setProperty("javax.net.ssl.trustStore", keystore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
    }

    @AfterEach
    void clear() {
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        // Also removes the key store password that usesTheNamedKeyAndTrustStores sets, so no test
        // leaves JSSE properties behind.
        System.clearProperty("javax.net.ssl.keyStorePassword");
    }

    /** The commands seen by the server, without their arguments where those vary. */
    static List<String> verbs() {
        // A PORT argument carries the client's address and a port that changes per run, so it
        // collapses to the bare verb; all other lines stay verbatim.
        return wire.stream().map(line -> line.startsWith("PORT ") ? "PORT" : line).collect(Collectors.toList());
    }

    /**
     * Covers the three kinds of data transfer in one session: a download, an upload checked on the
     * server's disk, and a listing that must include hello.txt.
     */
    static void assertTransfers(FTPSSession s) throws Exception {
        assertEquals("hello ftps\n", new String(s.get("hello.txt"), StandardCharsets.UTF_8));
        s.put("up.txt", "uploaded\n".getBytes(StandardCharsets.UTF_8));
        assertEquals("uploaded\n", Files.readString(new File(home, "up.txt").toPath()));
        assertTrue(Arrays.stream(s.list(null)).anyMatch(line -> line.endsWith(" hello.txt")), Arrays.toString(s.list(null)));
    }

    @Test
    void securesTheControlChannelAndLogsIn() throws Exception {
        // Judging by these tests, the boolean after the 0 picks active mode when true (PORT
        // appears), and the last boolean picks a protected data channel.
        FTPSSession s = new FTPSSession("localhost", port, "user", "pass", 0, false, 30000, true);
        assertTrue(s.controlSecured);
        assertFalse(s.dataSecured);
        // Login sends only AUTH, USER and PASS; PBSZ and PROT wait for the first transfer.
        assertEquals(List.of("AUTH TLS", "USER user", "PASS pass"), verbs());
        s.disconnect();
        // Empty strings for the key and trust store settings still give a secured control channel,
        // with trust taken from the system properties.
        s = new FTPSSession("localhost", port, "user", "pass", null, 0, false, 30000, null, null, false, FTPSSession.AUTH_TLS, "", "", "", null);
        assertTrue(s.controlSecured);
        s.disconnect();
    }

    @Test
    void transfersOverProtectedPassiveConnections() throws Exception {
        FTPSSession s = new FTPSSession("localhost", port, "user", "pass", 0, false, 30000, true);
        assertTransfers(s);
        assertTrue(s.dataSecured);
        assertEquals(List.of("PBSZ 0", "PROT P", "TYPE I", "PASV", "RETR hello.txt"), verbs().subList(3, 8));
        // PBSZ is sent once per session, even though get, put and two listings each open a data
        // connection.
        assertEquals(1, verbs().stream().filter("PBSZ 0"::equals).count());
        s.disconnect();
    }

    @Test
    void transfersOverProtectedActiveConnections() throws Exception {
        // In active mode the server connects back to the address given by PORT, and that
        // connection must also complete TLS.
        FTPSSession s = new FTPSSession("localhost", port, "user", "pass", 0, true, 30000, true);
        assertTransfers(s);
        assertTrue(s.dataSecured);
        assertTrue(verbs().contains("PORT"), verbs().toString());
        s.disconnect();
    }

    @Test
    void tlsPAlwaysProtectsDataAndTlsWithoutProtectionSendsProtC() throws Exception {
        // AUTH_TLSP with null store settings. The client sends AUTH TLS-P, and the data channel
        // still ends up protected with PROT P.
        FTPSSession p = new FTPSSession("localhost", port, "user", "pass", null, 0, false, 30000, null, null, false,
                FTPSSession.AUTH_TLSP, null, null, null, null);
        assertEquals("hello ftps\n", new String(p.get("hello.txt"), StandardCharsets.UTF_8));
        assertTrue(p.dataSecured);
        assertTrue(verbs().containsAll(List.of("AUTH TLS-P", "PROT P")), verbs().toString());
        p.disconnect();

        wire.clear();
        // With the last argument false the control channel is still TLS, but PROT C keeps the data
        // connection in plain text.
        FTPSSession c = new FTPSSession("localhost", port, "user", "pass", 0, false, 30000, false);
        assertEquals("hello ftps\n", new String(c.get("hello.txt"), StandardCharsets.UTF_8));
        assertTrue(verbs().contains("PROT C"), verbs().toString());
        assertTrue(c.controlSecured);
        assertFalse(c.dataSecured);
        c.disconnect();
    }

    @Test
    void disconnectQuitsAndClearsTheFlags() throws Exception {
        FTPSSession s = new FTPSSession("localhost", port, "user", "pass", 0, false, 30000, true);
        s.get("hello.txt");
        s.disconnect();
        // QUIT is the last command the server saw, and rc keeps its 221 reply after disconnect.
        assertEquals("QUIT", wire.get(wire.size() - 1));
        assertEquals(221, s.rc);
        assertFalse(s.controlSecured);
        assertFalse(s.dataSecured);
    }

    /**
     * Returns the message of the ftpCException the constructor must throw, so each case can pin
     * its exact text.
     */
    static String failure(String host, int port, String password) {
        return assertThrows(ftpCException.class, () -> new FTPSSession(host, port, "user", password, 0, false, 30000, true)).getMessage();
    }

    @Test
    void reportsEachFailure() throws Exception {
        // The plain listener refuses AUTH, so the failure arises before login.
        assertEquals("Cannot secure the control channel : AUTH command refused with reply code 431", failure("localhost", plainPort, "pass"));
        assertEquals("Login failed: 530 Authentication failed.", failure("localhost", port, "wrong"));
        int closed;
        // Binding port 0 and closing the socket at once yields a port with no listener, so
        // connecting gets a refusal.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        assertEquals("Cannot connect to the FTP server: java.net.ConnectException: Connection refused", failure("localhost", closed, "pass"));
        // The certificate names only localhost, so the handshake fails when connecting by IP.
        assertTrue(failure("127.0.0.1", port, "pass").startsWith("Cannot secure the control channel : "));
        // Without a trust store the self-signed certificate is not trusted. The property is
        // restored afterwards so the session below can connect.
        System.clearProperty("javax.net.ssl.trustStore");
        assertTrue(failure("localhost", port, "pass").startsWith("Cannot secure the control channel : "));
        System.setProperty("javax.net.ssl.trustStore", keystore.getPath());

        FTPSSession s = new FTPSSession("localhost", port, "user", "pass", 0, false, 30000, true);
        // A failed RETR leaves the session usable, as the following successful get shows.
        assertEquals("FTP command failed: 550 /nosuch.txt: No such file or directory.",
                assertThrows(ftpCException.class, () -> s.get("nosuch.txt")).getMessage());
        assertEquals("hello ftps\n", new String(s.get("hello.txt"), StandardCharsets.UTF_8));
        s.disconnect();
    }

    @Test
    void readsMultiLineReplies() throws Exception {
        FTPSSession s = new FTPSSession("localhost", port, "user", "pass", 0, false, 30000, true);
        assertEquals(211, s.ftpCmd("FEAT"));
        assertEquals(200, s.ftpCmd("NOOP"));
        s.disconnect();
    }

    @Test
    void usesTheNamedKeyAndTrustStores() throws Exception {
        // With the trust store property cleared, trust must come from the trust store path
        // argument. The key store password property serves the named key store, whose alias ftps
        // matches the keytool alias.
        System.clearProperty("javax.net.ssl.trustStore");
        System.setProperty("javax.net.ssl.keyStorePassword", "changeit");
        FTPSSession s = new FTPSSession("localhost", port, "user", "pass", null, 0, false, 30000, null, null, true,
                FTPSSession.AUTH_TLS, keystore.getPath(), "ftps", keystore.getPath(), null);
        assertEquals("hello ftps\n", new String(s.get("hello.txt"), StandardCharsets.UTF_8));
        assertTrue(s.dataSecured);
        s.disconnect();
    }
}
