/*
 * Drives the wpm command line end to end, starting Main in a child JVM against git repositories
 * made in a temp folder. Before each test, layout creates the PkgA and PkgB repos and a server
 * folder with packages/WmRoot, and copies the compiled classes into wpm/lib/classes. The wpm
 * helper launches Main from that copy and returns the exit code and the merged output. Tests then
 * check messages, exit codes and the version.txt of installed packages, covering help, install,
 * update, remove, clean, a package registry and error exits.
 */
package com.zallador.is.wpm.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.apache.commons.io.FileUtils;
import org.eclipse.jgit.api.Git;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs wpm as its user does: a child java process with the program laid out as
 * &lt;root&gt;/lib/..., wpm.yml in &lt;root&gt;, and the server folder beside &lt;root&gt;.
 */
class MainTest {

    @TempDir
    Path tmp;

    /**
     * repos holds one git repository per package, target is the server folder, and wpmRoot is the
     * program root the child runs from.
     */
    File repos;
    File target;
    File wpmRoot;

    @BeforeEach
    void layout() throws Exception {
        repos = tmp.resolve("repos").toFile();
        target = tmp.resolve("IntegrationServer").toFile();
        // A test that points -d at a folder without this packages/WmRoot layout gets
        // "target_installation is not a valid".
        new File(target, "packages/WmRoot").mkdirs();
        wpmRoot = tmp.resolve("wpm").toFile();
        // The folder Main was loaded from is copied under lib/classes, giving the child the root
        // layout the class comment describes.
        FileUtils.copyDirectory(new File(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI()),
                new File(wpmRoot, "lib/classes"));
        // PkgA requires server 10.15 and depends on PkgBase, which no repository provides. PkgB
        // has only versions 1.0 and 1.1.
        createPackageRepo("PkgA", "<value name=\"target_server_version\">10.15</value>"
                + "<record name=\"requires\" javaclass=\"com.wm.util.Values\"><value name=\"PkgBase\">1.0</value></record>",
                "1.5", "2.0");
        createPackageRepo("PkgB", "", "1.0", "1.1");
    }

    /** A git repository per package, one commit per version, each tagged with it. */
    void createPackageRepo(String name, String manifestEntries, String... versions) throws Exception {
        File dir = new File(repos, name);
        try (Git git = Git.init().setDirectory(dir).setInitialBranch("main").call()) {
            for (String version : versions) {
                write(new File(dir, "manifest.v3"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Values version=\"2.0\">"
                        + "<value name=\"version\">" + version + "</value>" + manifestEntries + "</Values>\n");
                write(new File(dir, "version.txt"), version);
                git.add().addFilepattern(".").call();
                // Signing is switched off so commits and tags do not depend on the machine's git
                // signing setup. main ends at the last version listed.
                git.commit().setMessage(version).setAuthor("t", "t@t").setCommitter("t", "t@t").setSign(false).call();
                git.tag().setName(version).setSigned(false).setAnnotated(false).call();
            }
        }
    }

    /**
     * Creates missing parent folders before writing the UTF-8 text.
     */
    static void write(File f, String text) throws IOException {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * version.txt travels with each commit, so this shows which version was copied into the
     * server's packages folder.
     */
    String installed(String pkg) throws IOException {
        return new String(Files.readAllBytes(new File(target, "packages/" + pkg + "/version.txt").toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Exit code and the child's stdout and stderr, merged into one string.
     */
    static final class Run {
        int code;
        String out;
    }

    Run wpm(String... args) throws Exception {
        List<String> cp = new ArrayList<>();
        cp.add(new File(wpmRoot, "lib/classes").getPath());
        // The original class location is left out of the class path, so Main loads from the copy
        // under wpmRoot and not from the build output.
        String own = new File(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (!new File(entry).getPath().equals(own)) {
                cp.add(entry);
            }
        }
        // wpm.home points at bin/wpm inside the root, and java.io.tmpdir keeps the child's temp
        // files inside the test folder.
        List<String> cmd = new ArrayList<>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Dwpm.home=" + new File(wpmRoot, "bin/wpm").getPath(),
                "-Djava.io.tmpdir=" + tmp,
                "-cp", String.join(File.pathSeparator, cp), Main.class.getName()));
        cmd.addAll(Arrays.asList(args));
        // stderr is merged into stdout and read to the end before waitFor, so the child never
        // blocks on a full pipe.
        Process p = new ProcessBuilder(cmd).directory(tmp.toFile()).redirectErrorStream(true).start();
        Run run = new Run();
        run.out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        run.code = p.waitFor();
        return run;
    }

    /**
     * Builds a command with the file: URI of the repos folder, the server folder, a clones folder
     * passed as -lr, and a user and password, which install requires.
     */
    String[] gitArgs(String command, String... packages) {
        List<String> args = new ArrayList<>(Arrays.asList(command, "-r", repos.toURI().toString(), "-d", target.getPath(),
                "-lr", tmp.resolve("clones").toString(), "-u", "user", "-p", "secret"));
        args.addAll(Arrays.asList(packages));
        return args.toArray(new String[0]);
    }

    @Test
    void helpIsPrintedForHelpAndForNoCommand() throws Exception {
        // Both "help" and no arguments must print usage and exit 0.
        for (Run run : new Run[] { wpm("help"), wpm() }) {
            assertEquals(0, run.code, run.out);
            assertTrue(run.out.contains("Usage: wpm"), run.out);
        }
    }

    @Test
    void installsTheHighestOrTheAskedVersionAndRefusesASecondInstall() throws Exception {
        // PkgA with no version gets its highest, 2.0, and PkgB:1.0 gets exactly 1.0. The missing
        // PkgBase is only reported and does not fail the run.
        Run run = wpm(gitArgs("install", "PkgA", "PkgB:1.0"));
        assertEquals(0, run.code, run.out);
        assertEquals("2.0", installed("PkgA"));
        assertEquals("1.0", installed("PkgB"));
        assertTrue(run.out.contains("Dependent package PkgBase missing for parent package PkgA."), run.out);

        // Installing an installed package exits 1 and leaves 1.0 in place.
        run = wpm(gitArgs("install", "PkgB"));
        assertEquals(1, run.code, run.out);
        assertTrue(run.out.contains("Package PkgB already installed."), run.out);
        assertEquals("1.0", installed("PkgB"));
    }

    @Test
    void installRefusesAPackageForAHigherServerVersion() throws Exception {
        // A server jar declaring 10.5 falls short of PkgA's required 10.15, so the install exits 1
        // and creates no package folder.
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_VERSION, "10.5");
        new File(target, "lib").mkdirs();
        new JarOutputStream(new FileOutputStream(new File(target, "lib/wm-isserver.jar")), manifest).close();

        Run run = wpm(gitArgs("install", "PkgA"));
        assertEquals(1, run.code, run.out);
        assertTrue(run.out.contains("Required runtime version 10.15  is higher than the actual target runtime version 10.5."), run.out);
        assertFalse(new File(target, "packages/PkgA").exists());
    }

    @Test
    void installsFromAnAliasInWpmYml() throws Exception {
        // The alias myrepo supplies location, working dir and credentials, and
        // switches.target_installation replaces -d. PkgB without a version installs its highest,
        // 1.1.
        write(new File(wpmRoot, "wpm.yml"), "switches:\n  keep_local_repo: false\n  target_installation: " + target + "\n"
                + "repositories:\n  myrepo:\n    type: git\n    location: " + repos.toURI() + "\n"
                + "    working_dir: " + tmp.resolve("clones") + "\n    creds:\n      user: user\n      password: secret\n"
                + "server:\n  path: " + target + "\n");
        Run run = wpm("install", "-r", "myrepo", "PkgB");
        assertEquals(0, run.code, run.out);
        assertEquals("1.1", installed("PkgB"));
    }

    @Test
    void updateReplacesTheInstalledVersion() throws Exception {
        assertEquals(0, wpm(gitArgs("install", "PkgB:1.0")).code);
        Run run = wpm(gitArgs("update", "PkgB:1.1"));
        assertEquals(0, run.code, run.out);
        assertEquals("1.1", installed("PkgB"));
    }

    @Test
    void removeDeletesThePackageAndAcceptsAnAbsentOne() throws Exception {
        new File(target, "packages/PkgA").mkdirs();
        // The first removal names the server folder with -d.
        Run run = wpm("remove", "-d", target.getPath(), "PkgA");
        assertEquals(0, run.code, run.out);
        assertFalse(new File(target, "packages/PkgA").exists());

        // Without -d the server folder beside the wpm root is found. Removing a package that is
        // already gone still exits 0 with a notice.
        run = wpm("remove", "PkgA");
        assertEquals(0, run.code, run.out);
        assertTrue(run.out.contains("Package PkgA does not exist in " + new File(target, "packages")), run.out);
    }

    @Test
    void cleanRemovesTheWorkingDirectoriesOfTheNamedOrOfAllAliases() throws Exception {
        File one = tmp.resolve("work1").toFile();
        File two = tmp.resolve("work2").toFile();
        write(new File(wpmRoot, "wpm.yml"), "switches:\n  keep_local_repo: false\nrepositories:\n"
                + "  alias1:\n    type: git\n    location: " + repos.toURI() + "\n    working_dir: " + one + "\n"
                + "  alias2:\n    type: git\n    location: " + repos.toURI() + "\n    working_dir: " + two + "\n"
                + "server:\n  path: " + target + "\n");
        // Both passes recreate a repo in each alias's working dir. Naming both aliases, or naming
        // none, deletes both.
        for (boolean named : new boolean[] { true, false }) {
            Git.init().setDirectory(new File(one, "PkgA")).call().close();
            Git.init().setDirectory(new File(two, "PkgB")).call().close();
            Run run = named ? wpm("clean", "-r", "alias1,alias2") : wpm("clean");
            assertEquals(0, run.code, run.out);
            assertFalse(new File(one, "PkgA").exists(), run.out);
            assertFalse(new File(two, "PkgB").exists(), run.out);
        }
    }

    @Test
    void installsAndUpdatesFromAPackageRegistry() throws Exception {
        try {
            new java.net.ServerSocket(443).close();
        } catch (IOException e) {
            org.junit.jupiter.api.Assumptions.abort("port 443, which wpm uses for registries, cannot be bound here");
        }
        File settings = tmp.resolve("registry.properties").toFile();
        write(settings, "registries = main\nlogin = main\nuser.ann = secret\n"
                + "package.main.PkgB.category = tools\npackage.main.PkgB.description = Package B\n"
                + "package.main.PkgB.registeredDate = 05/03/2024\n"
                + "package.main.PkgB.sourceUrl = " + new File(repos, "PkgB.git").toURI() + "\n");
        Process standIn = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                new File("../stubs/RegistryStandIn.java").getAbsolutePath(), settings.getPath(), "443").start();
        try {
            assertTrue(new java.io.BufferedReader(new java.io.InputStreamReader(standIn.getInputStream())).readLine().contains("listening"));
            // A wrong password fails the registry login with exit 1, while the right one installs
            // PkgB:1.0.
            Run run = wpm("install", "-ws", "http://localhost", "-wr", "main", "-u", "ann", "-p", "wrong", "-d", target.getPath(), "PkgB");
            assertEquals(1, run.code, run.out);
            assertTrue(run.out.contains("Failed to login to registry main"), run.out);

            run = wpm("install", "-ws", "http://localhost", "-wr", "main", "-u", "ann", "-p", "secret", "-d", target.getPath(), "PkgB:1.0");
            assertEquals(0, run.code, run.out);
            assertEquals("1.0", installed("PkgB"));

            // A wpr-type alias for the same registry lets update run by alias and move PkgB to its
            // highest, 1.1.
            write(new File(wpmRoot, "wpm.yml"), "switches:\n  target_installation: " + target + "\nrepositories:\n  reg:\n    type: wpr\n"
                    + "    location: http://localhost\n    working_dir: " + tmp.resolve("clones") + "\n    registry: main\n"
                    + "    creds:\n      user: ann\n      password: secret\n");
            run = wpm("update", "-r", "reg", "PkgB");
            assertEquals(0, run.code, run.out);
            assertEquals("1.1", installed("PkgB"));
        } finally {
            standIn.destroy();
        }
    }

    @Test
    void errorsEndWithExitCodeOne() throws Exception {
        // Each error exits 1. The cases are a server folder lacking the expected layout, no user,
        // no password, and no server folder at all.
        Run run = wpm("install", "-r", repos.toURI().toString(), "-d", tmp.resolve("elsewhere").toString(), "-u", "u", "-p", "p", "PkgA");
        assertEquals(1, run.code);
        assertTrue(run.out.contains("target_installation is not a valid"), run.out);

        run = wpm("install", "-r", repos.toURI().toString(), "-d", target.getPath(), "PkgA");
        assertEquals(1, run.code);
        assertTrue(run.out.contains("Username, private key, or a token must be supplied when using wpm install"), run.out);

        run = wpm("install", "-r", repos.toURI().toString(), "-d", target.getPath(), "-u", "u", "PkgA");
        assertEquals(1, run.code);
        assertTrue(run.out.contains("Password or passphrase must be supplied when using wpm install"), run.out);

        // With the server folder deleted, remove without -d has no folder to find and asks for
        // target_installation.
        FileUtils.deleteDirectory(target);
        run = wpm("remove", "PkgA");
        assertEquals(1, run.code);
        assertTrue(run.out.contains("target_installation must be supplied"), run.out);

        run = wpm("frobnicate");
        assertEquals(1, run.code);
        assertTrue(run.out.contains("command=frobnicate is not supported!"), run.out);
    }
}
