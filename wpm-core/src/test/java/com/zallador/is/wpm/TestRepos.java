package com.zallador.is.wpm;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.jgit.api.Git;

/** Makes package repositories for tests: one commit per version, each tagged with it. */
public final class TestRepos {

    private TestRepos() {
    }

    public static File packageRepo(File dir, String... versions) throws Exception {
        try (Git git = Git.init().setDirectory(dir).setInitialBranch("main").call()) {
            for (String version : versions) {
                Files.writeString(new File(dir, "manifest.v3").toPath(), "<Values version=\"2.0\"/>");
                Files.writeString(new File(dir, "version.txt").toPath(), version);
                git.add().addFilepattern(".").call();
                git.commit().setMessage(version).setAuthor("t", "t@t").setCommitter("t", "t@t").setSign(false).call();
                git.tag().setName(version).setSigned(false).setAnnotated(false).call();
            }
        }
        return dir;
    }
}
