/*
 * Checks how a git package repository turns a version name into a ref and checks it out. The repo
 * is built by TestRepos with versions 0.1.0, 1.0 and 11.0, gets an extra branch 21.0, and is
 * opened on that working dir.
 */
package com.zallador.is.wpm.repo.git;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zallador.is.wpm.TestRepos;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jgit.api.Git;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GitLocalRepositoryTest {

    @TempDir
    Path tmp;

    @Test
    void findsAVersionByItsWholeNameAndChecksItOut() throws Exception {
        File dir = TestRepos.packageRepo(tmp.resolve("PkgA").toFile(), "0.1.0", "1.0", "11.0");
        try (Git git = Git.open(dir)) {
            git.branchCreate().setName("21.0").call();
        }
        GitRepository repository = new GitLocalRepository("PkgA");
        repository.setLocation("PkgA");
        repository.setWorkingDir(dir);
        repository.open();
        try {
            // With the second flag true, 1.0 resolves to its tag; with it false, the lookup gives
            // refs/heads/main, and so does the unknown name 9.9.
            assertEquals("refs/tags/1.0", repository.getVersionReference("1.0", true, true).getName());
            assertEquals("refs/heads/main", repository.getVersionReference("1.0", false, true).getName());
            assertEquals("refs/heads/main", repository.getVersionReference("9.9", true, true).getName());

            // Going tag, main, tag shows each checkout rewrites the working tree: version.txt
            // reads 1.0, then 11.0, then 1.0 again.
            repository.checkout(repository.getVersionReference("1.0", true, false));
            assertEquals("1.0", Files.readString(new File(dir, "version.txt").toPath()));
            repository.checkout(repository.getVersionReference("main", false, true));
            assertEquals("11.0", Files.readString(new File(dir, "version.txt").toPath()));
            repository.checkout(repository.getVersionReference("1.0", true, false));
            assertEquals("1.0", Files.readString(new File(dir, "version.txt").toPath()));
        } finally {
            // Closing in finally releases the repository even when an assertion fails.
            repository.close();
        }
    }
}
