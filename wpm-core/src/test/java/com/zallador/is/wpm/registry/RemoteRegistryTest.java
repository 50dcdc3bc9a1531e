package com.zallador.is.wpm.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.is.wpm.CoreManager;
import com.zallador.is.wpm.TestRepos;
import com.zallador.is.wpm.api.API;
import com.zallador.is.wpm.api.IMessage;
import com.zallador.is.wpm.api.IRegistryPackage;
import com.zallador.is.wpm.api.IResponse;
import com.zallador.is.wpm.api.Status;
import com.zallador.is.wpm.impl.ISPackage;
import com.zallador.is.wpm.security.WpmAuthException;
import com.wm.util.security.WmSecureString;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.auth.pubkey.PublickeyAuthenticator;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.transport.UploadPack;
import org.eclipse.jgit.util.FS;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the registry stand-in from stubs/ as a child process on a free port, with package sources
 * in local git repositories and, for a source with an access key, behind an in-process SSH server.
 */
class RemoteRegistryTest {

    @TempDir
    Path tmp;

    Process standIn;
    SshServer sshd;
    int port;
    File target;

    File realHome;

    @BeforeEach
    void start() throws Exception {
        realHome = FS.DETECTED.userHome();
        FS.DETECTED.setUserHome(tmp.resolve("home").toFile());
        File repos = tmp.resolve("repos").toFile();
        TestRepos.packageRepo(new File(repos, "PkgA"), "1.0", "1.1");
        TestRepos.packageRepo(new File(repos, "org/PkgS"), "3.0");
        target = tmp.resolve("server").toFile();
        new File(target, "packages").mkdirs();
        CoreManager.instance().getCoreConfig().setServerPath(target.getPath());

        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair client = generator.generateKeyPair();
        File key = tmp.resolve("id_rsa").toFile();
        Files.writeString(key.toPath(), "-----BEGIN PRIVATE KEY-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(client.getPrivate().getEncoded())
                + "\n-----END PRIVATE KEY-----\n");
        sshd = gitServer(repos, client);

        File settings = tmp.resolve("registry.properties").toFile();
        Files.writeString(settings.toPath(), "registries = main, open\nlogin = main\nuser.ann = secret\n"
                + "package.main.PkgA.category = tools\npackage.main.PkgA.description = Package A\n"
                + "package.main.PkgA.registeredDate = 05/03/2024\n"
                + "package.main.PkgA.sourceUrl = " + new File(repos, "PkgA.git").toURI() + "\n"
                + "package.main.PkgS.category = tools\npackage.main.PkgS.description = Package S\n"
                + "package.main.PkgS.registeredDate = 06/03/2024\n"
                + "package.main.PkgS.sourceUrl = ssh://git@localhost:" + sshd.getPort() + "/org/PkgS.git\n"
                + "package.main.PkgS.sourceKeyFile = " + key + "\n"
                + "package.open.PkgA.category = tools\npackage.open.PkgA.description = Package A\n"
                + "package.open.PkgA.registeredDate = 05/03/2024\n"
                + "package.open.PkgA.sourceUrl = " + new File(repos, "PkgA.git").toURI() + "\n");
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        standIn = startStandIn(settings, port);
    }

    /** Starts stubs/RegistryStandIn.java as its README says and waits until it listens. */
    static Process startStandIn(File settings, int port) throws IOException {
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                new File("../stubs/RegistryStandIn.java").getAbsolutePath(), settings.getPath(), Integer.toString(port))
                .redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)).readLine();
        assertTrue(line != null && line.contains("listening"), String.valueOf(line));
        return process;
    }

    /** An SSH server that lets the client key fetch from the git repositories below root. */
    static SshServer gitServer(File root, KeyPair client) throws IOException {
        SshServer server = SshServer.setUpDefaultServer();
        server.setHost("localhost");
        server.setPort(0);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        server.setPublickeyAuthenticator((user, key, session) -> KeyUtils.compareKeys(key, client.getPublic()));
        server.setCommandFactory((channel, command) -> new UploadPackCommand(root, command));
        server.start();
        return server;
    }

    static final class UploadPackCommand implements Command {
        private final File dir;
        private InputStream in;
        private OutputStream out;
        private OutputStream err;
        private ExitCallback exit;

        UploadPackCommand(File root, String command) {
            // git-upload-pack '/org/PkgS.git' serves the working repository root/org/PkgS
            String path = command.substring(command.indexOf('\'') + 1, command.lastIndexOf('\''));
            dir = new File(root, path.replaceFirst("\\.git$", ""));
        }

        @Override
        public void start(ChannelSession channel, Environment env) {
            new Thread(() -> {
                try (Git git = Git.open(dir)) {
                    new UploadPack(git.getRepository()).upload(in, out, err);
                    exit.onExit(0);
                } catch (Exception e) {
                    exit.onExit(1, e.toString());
                }
            }).start();
        }

        @Override
        public void destroy(ChannelSession channel) {
        }

        @Override
        public void setInputStream(InputStream in) {
            this.in = in;
        }

        @Override
        public void setOutputStream(OutputStream out) {
            this.out = out;
        }

        @Override
        public void setErrorStream(OutputStream err) {
            this.err = err;
        }

        @Override
        public void setExitCallback(ExitCallback callback) {
            this.exit = callback;
        }
    }

    @AfterEach
    void stop() throws Exception {
        FS.DETECTED.setUserHome(realHome);
        standIn.destroy();
        sshd.stop(true);
    }

    RemoteRegistry loggedIn(String registryName) throws Exception {
        RemoteRegistry registry = new RemoteRegistry(registryName, "http://localhost", port);
        registry.login("ann", new WmSecureString("secret"));
        return registry;
    }

    static List<String> texts(IResponse response) {
        return response.getMessages().stream().map(IMessage::getText).flatMap(List::stream).collect(Collectors.toList());
    }

    String installed(String pkg) throws IOException {
        return Files.readString(new File(target, "packages/" + pkg + "/version.txt").toPath());
    }

    @Test
    void logsInListsAndInstallsFromAnAnonymousSource() throws Exception {
        RemoteRegistry registry = loggedIn("main");
        List<IRegistryPackage> packages = registry.getPackages();
        assertEquals(List.of("PkgA", "PkgS"), packages.stream().map(IRegistryPackage::getName).collect(Collectors.toList()));
        assertEquals(LocalDate.of(2024, 3, 5), packages.get(0).getRegisteredDate());

        IResponse response = API.get().install(registry, Set.of(new ISPackage("PkgA", "1.0")));
        assertEquals(Status.SUCCESS, response.getStatus(), texts(response).toString());
        assertEquals("1.0", installed("PkgA"));
    }

    @Test
    void updatesFromTheRegistry() throws Exception {
        RemoteRegistry registry = new RemoteRegistry("open", "http://localhost", port);
        assertEquals(Status.SUCCESS, API.get().install(registry, Set.of(new ISPackage("PkgA", "1.0"))).getStatus());
        IResponse response = API.get().update(registry, Set.of(new ISPackage("PkgA")));
        assertEquals(Status.SUCCESS, response.getStatus(), texts(response).toString());
        assertEquals("1.1", installed("PkgA"));
    }

    static String permissions(Path file) {
        try {
            return PosixFilePermissions.toString(Files.getPosixFilePermissions(file));
        } catch (IOException e) {
            return e.toString();
        }
    }

    @Test
    void clonesASourceWithAnAccessKeyOverSshFromAKnownHost() throws Exception {
        assertEquals(Status.FAILURE, API.get().install(loggedIn("main"), Set.of(new ISPackage("PkgS"))).getStatus());

        File knownHosts = tmp.resolve("home/.ssh/known_hosts").toFile();
        knownHosts.getParentFile().mkdirs();
        PublicKey hostKey = sshd.getKeyPairProvider().loadKeys(null).iterator().next().getPublic();
        Files.writeString(knownHosts.toPath(), "[localhost]:" + sshd.getPort() + " " + PublicKeyEntry.toString(hostKey) + "\n");
        // While the key is in use, its file in the temp directory is readable by its owner alone.
        List<String> keyFiles = new ArrayList<>();
        PublickeyAuthenticator accept = sshd.getPublickeyAuthenticator();
        sshd.setPublickeyAuthenticator((user, key, session) -> {
            try (Stream<Path> files = Files.list(Path.of(System.getProperty("java.io.tmpdir")))) {
                files.filter(file -> file.getFileName().toString().matches("PkgS.*\\.key")).forEach(file -> keyFiles.add(permissions(file)));
            } catch (IOException e) {
                keyFiles.add(e.toString());
            }
            return accept.authenticate(user, key, session);
        });
        IResponse response = API.get().install(loggedIn("main"), Set.of(new ISPackage("PkgS")));
        assertEquals(Status.SUCCESS, response.getStatus(), texts(response).toString());
        assertEquals("3.0", installed("PkgS"));
        assertEquals(Set.of("rw-------"), Set.copyOf(keyFiles));
    }

    @Test
    void refusesWrongPasswordsMissingPackagesAndUnreachableRegistries() throws Exception {
        RemoteRegistry registry = new RemoteRegistry("main", "http://localhost", port);
        assertThrows(WpmAuthException.class, () -> registry.login("ann", new WmSecureString("wrong")));
        assertThrows(WpmAuthException.class, () -> registry.loginEmpower("ann", new WmSecureString("wrong")));
        assertEquals(Status.FAILURE, API.get().install(registry, Set.of(new ISPackage("PkgA"))).getStatus());

        IResponse missing = API.get().install(loggedIn("main"), Set.of(new ISPackage("PkgZ")));
        assertEquals(Status.FAILURE, missing.getStatus());
        assertEquals(List.of("Information about package PkgZ is missing in registry main. Operation aborted."), texts(missing));
        assertTrue(!new File(target, "packages/PkgZ").exists());

        standIn.destroy();
        standIn.waitFor();
        IResponse unreachable = API.get().install(new RemoteRegistry("open", "http://localhost", port), Set.of(new ISPackage("PkgA")));
        assertEquals(Status.FAILURE, unreachable.getStatus());
        assertEquals(List.of("Failed to read packages from the registry."), texts(unreachable));
    }
}
