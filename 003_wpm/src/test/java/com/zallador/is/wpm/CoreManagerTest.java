package com.zallador.is.wpm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zallador.is.wpm.api.API;
import com.zallador.is.wpm.api.IPackage;
import com.zallador.is.wpm.api.Status;
import com.zallador.is.wpm.impl.ISPackage;
import com.zallador.is.wpm.repo.git.GitRemoteRepository;
import com.zallador.is.wpm.repo.git.GitRepository;
import com.zallador.is.wpm.security.git.GitAuthStrategyBasic;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.eclipse.jgit.api.Git;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CoreManagerTest {

    @TempDir
    Path tmp;

    /** The status of an operation follows its messages: all fine, some failed, all failed. */
    @Test
    void statusIsSuccessBothOrFailure() throws Exception {
        File repos = tmp.resolve("repos").toFile();
        for (String name : new String[] { "PkgA", "PkgB" }) {
            File dir = new File(repos, name);
            try (Git git = Git.init().setDirectory(dir).call()) {
                Files.writeString(new File(dir, "manifest.v3").toPath(), "<Values version=\"2.0\"/>");
                git.add().addFilepattern(".").call();
                git.commit().setMessage("1.0").setAuthor("t", "t@t").setCommitter("t", "t@t").setSign(false).call();
                git.tag().setName("1.0").setSigned(false).setAnnotated(false).call();
            }
        }
        File target = tmp.resolve("server").toFile();
        new File(target, "packages").mkdirs();
        CoreManager.instance().getCoreConfig().setServerPath(target.getPath());

        assertEquals(Status.SUCCESS, install(repos, new ISPackage("PkgA")));
        assertEquals(Status.BOTH, install(repos, new ISPackage("PkgB"), new ISPackage("PkgMissing")));
        assertEquals(Status.FAILURE, install(repos, new ISPackage("PkgMissing")));
    }

    private Status install(File repos, IPackage... packages) throws Exception {
        GitRepository repository = new GitRemoteRepository("repos");
        repository.setLocation(repos.toURI().toString());
        repository.setWorkingDir(tmp.resolve("clones").toFile());
        repository.setAuthStrategy(new GitAuthStrategyBasic("user", "secret"));
        return API.get().install(repository, Set.of(packages)).getStatus();
    }
}
