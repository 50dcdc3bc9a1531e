/*
 * Checks that getGitRepoConfig, given a repository URL and credentials but no local_repo option,
 * throws WpmClientException. The message names the command, install.
 */
package com.zallador.is.wpm.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zallador.is.wpm.cli.WpmClientException;
import com.zallador.is.wpm.config.CoreConfig;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class CommandUtilsTest {

    @Test
    void aRepositoryUrlWithoutALocalRepoIsAClientError() {
        Map<String, String> options = new HashMap<>(Map.of("git_repo", "file:///repos", "username", "u", "password", "p"));
        WpmClientException e = assertThrows(WpmClientException.class,
                () -> CommandUtils.getGitRepoConfig(new CoreConfig(), options, false, "install"));
        assertEquals("local_repo must be supplied when using wpm install with a repository URL.", e.getMessage());
    }
}
