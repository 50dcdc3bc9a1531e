package com.zallador.is.wpm.impl.git;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.is.wpm.TestRepos;
import com.zallador.is.wpm.api.RepositoryException;
import com.zallador.is.wpm.repo.git.GitRemoteRepository;
import com.zallador.is.wpm.repo.git.GitRepository;
import com.zallador.is.wpm.security.git.GitAuthStrategyBasic;
import com.zallador.is.wpm.security.git.GitAuthStrategyNone;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WpmGitManagerTest {

    @TempDir
    Path tmp;

    @Test
    void clonesWithBasicAuthAndRefusesOtherAuthTypes() throws Exception {
        File source = TestRepos.packageRepo(tmp.resolve("PkgA").toFile(), "1.0");
        GitRepository repository = new GitRemoteRepository("PkgA");
        repository.setLocation(source.toURI().toString());
        repository.setWorkingDir(tmp.resolve("clone").toFile());
        repository.setAuthStrategy(new GitAuthStrategyBasic("any", "thing"));
        WpmGitManager.instance().clone(repository);
        assertEquals("1.0", Files.readString(tmp.resolve("clone/version.txt")));

        repository.setWorkingDir(tmp.resolve("clone2").toFile());
        repository.setAuthStrategy(new GitAuthStrategyNone());
        RepositoryException refused = assertThrows(RepositoryException.class, () -> WpmGitManager.instance().clone(repository));
        assertTrue(refused.getMessage().contains("Unsupported auth type"), refused.getMessage());
    }
}
