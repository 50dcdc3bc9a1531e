package com.zallador.is.wpm.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class CoreConfigTest {

    static CoreConfig parse(String yaml) {
        return new CoreConfig(new ByteArrayInputStream(yaml.getBytes(StandardCharsets.UTF_8)));
    }

    static List<String> errors(CoreConfig config) {
        return config.getParseErrors().stream().map(Throwable::getMessage).collect(Collectors.toList());
    }

    @Test
    void readsSwitchesRepositoriesAndServer() {
        CoreConfig config = parse("switches:\n  keep_local_repo: true\n  scan_branches: no\n"
                + "repositories:\n"
                + "  g:\n    type: git\n    location: file:///repos\n    working_dir: /work/g\n    creds:\n      user: ann\n      password: pw\n"
                + "  k:\n    type: git\n    location: ssh://h/org\n    working_dir: /work/k\n    creds:\n      private_key_path: /keys/id\n"
                + "  w:\n    type: wpr\n    location: https://registry\n    working_dir: /work/w\n    registry: main\n    creds:\n      user: bob\n"
                + "  d:\n    type: wpr\n    location: https://registry\n    working_dir: /work/d\n"
                + "git:\n  clone: x\nserver:\n  path: /srv/server\n");
        assertEquals(List.of(), errors(config));
        assertEquals("true", config.getSwitchConfigByKey("keep_local_repo"));
        assertEquals("false", config.getSwitchConfigByKey("scan_branches"));
        assertEquals("/srv/server", config.getServerConfigByKey("path"));

        GitRepoConfig git = (GitRepoConfig) config.getRepoConfigByAlias("g");
        assertEquals("file:///repos", git.getLocation());
        assertEquals("ann", git.getUser());
        assertEquals("pw", git.getPassword());
        PrivateKeyConfig key = ((GitRepoConfig) config.getRepoConfigByAlias("k")).getPrivateKeyConfig();
        assertEquals("/keys/id", key.getPrivateKeyPath());
        assertEquals("", key.getPassphrase());

        WprRepoConfig wpr = (WprRepoConfig) config.getRepoConfigByAlias("w");
        assertEquals("main", wpr.getRegistry());
        assertEquals("bob", wpr.getUser());
        assertEquals("", wpr.getPassword().toString());
        WprRepoConfig anonymous = (WprRepoConfig) config.getRepoConfigByAlias("d");
        assertEquals("default", anonymous.getRegistry());
        assertNull(anonymous.getUser());
    }

    @Test
    void reportsErrorsAndKeepsWhatItCouldRead() {
        CoreConfig config = parse("switches:\n  colour: red\n  keep_local_repo: false\n"
                + "repositories:\n  bad:\n    type: svn\n    location: x\n  untyped:\n    location: y\n  ok:\n    type: local\n    location: z\n"
                + "server:\n  port: 1\n");
        List<String> errors = errors(config);
        assertEquals(5, errors.size(), errors.toString());
        assertTrue(errors.get(0).contains("switch key ('colour') that is not supported"), errors.get(0));
        assertTrue(errors.get(1).contains("invalid repository value"), errors.get(1));
        assertTrue(errors.get(2).contains("'(type)' in alias ('untyped')"), errors.get(2));
        assertTrue(errors.get(3).contains("does not contain key ('git')"), errors.get(3));
        assertTrue(errors.get(4).contains("server command key ('port')"), errors.get(4));
        assertEquals("false", config.getSwitchConfigByKey("keep_local_repo"));
        assertEquals(1, config.getRepoConfigs().size());
        assertTrue(config.getRepoConfigByAlias("ok") instanceof LocalRepoConfig);

        assertEquals(1, errors(parse("switches: [")).size());
        assertTrue(errors(new CoreConfig(new java.io.File("absent.yml"))).get(0).contains("Error processing absent.yml configuration file"));
    }

    @Test
    void writesItselfBackAndReadsItAgain() throws Exception {
        CoreConfig config = parse("switches:\n  keep_local_repo: true\nrepositories:\n"
                + "  t:\n    type: git\n    location: https://git/org\n    working_dir: /work/t\n    creds:\n      jwttoken: tok\n"
                + "git:\n  clone: x\nserver:\n  path: /srv/server\n");
        config.addRepoConfig("w", new WprRepoConfig("w", "https://registry", "/work/w", "main", "bob", "pw"));
        config.addRepoConfig("l", new LocalRepoConfig("l", "/src", "/work/l"));
        config.addRepoConfig("gone", new LocalRepoConfig("gone", "/src", "/work/gone"));
        config.removeRepoConfig("gone");
        assertThrows(ConfigurationException.class, () -> config.removeRepoConfig("gone"));

        java.io.File file = java.nio.file.Files.createTempFile("wpm", ".yml").toFile();
        file.deleteOnExit();
        config.saveToFile(file);
        for (CoreConfig again : new CoreConfig[] { new CoreConfig(file), new CoreConfig(config.getAsStream()) }) {
            assertEquals(List.of(), errors(again));
            assertEquals("true", again.getSwitchConfigByKey("keep_local_repo"));
            assertEquals("/srv/server", again.getServerConfigByKey("path"));
            assertEquals(List.of("t", "w", "l"), again.getRepoConfigs().stream().map(BaseRepoConfig::getAlias).collect(Collectors.toList()));
            assertEquals("tok", ((GitRepoConfig) again.getRepoConfigByAlias("t")).getTokenConfig().getToken());
            WprRepoConfig wpr = (WprRepoConfig) again.getRepoConfigByAlias("w");
            assertEquals("main", wpr.getRegistry());
            assertEquals("pw", wpr.getPassword().toString());
            assertTrue(again.getRepoConfigByAlias("l") instanceof LocalRepoConfig);
        }
    }
}
