package com.zallador.is.wpm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.is.wpm.api.API;
import com.zallador.is.wpm.api.ICoreAPI;
import com.zallador.is.wpm.api.IPackage;
import com.zallador.is.wpm.api.IResponse;
import com.zallador.is.wpm.api.RepositoryType;
import com.zallador.is.wpm.api.Status;
import com.zallador.is.wpm.config.LocalRepoConfig;
import com.zallador.is.wpm.impl.ISPackage;
import com.zallador.is.wpm.repo.git.GitLocalRepository;
import com.zallador.is.wpm.repo.git.GitRemoteRepository;
import com.zallador.is.wpm.repo.git.GitRepository;
import com.zallador.is.wpm.security.git.GitAuthStrategyBasic;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jgit.api.Git;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CoreManagerTest {

    final ICoreAPI api = API.get();

    @TempDir
    Path tmp;

    File repos;
    File target;

    @BeforeEach
    void layout() throws Exception {
        repos = tmp.resolve("repos").toFile();
        TestRepos.packageRepo(new File(repos, "PkgA"), "1.0", "1.1");
        TestRepos.packageRepo(new File(repos, "PkgB"), "1.0");
        target = tmp.resolve("server").toFile();
        new File(target, "packages").mkdirs();
        CoreManager.instance().getCoreConfig().setServerPath(target.getPath());
    }

    GitRepository remote() {
        GitRepository repository = new GitRemoteRepository("repos");
        repository.setLocation(repos.toURI().toString());
        repository.setWorkingDir(tmp.resolve("clones").toFile());
        repository.setAuthStrategy(new GitAuthStrategyBasic("user", "secret"));
        return repository;
    }

    String installed(String pkg) throws Exception {
        return Files.readString(new File(target, "packages/" + pkg + "/version.txt").toPath());
    }

    static List<String> texts(IResponse response) {
        return response.getMessages().stream().flatMap(m -> m.getText().stream()).collect(Collectors.toList());
    }

    @Test
    void createsPackagesConfigsAndRepositories() throws Exception {
        assertEquals("PkgA", api.createPackage("PkgA").getName());
        assertEquals(Set.of("PkgA", "PkgB"), api.createPackages("PkgA", "PkgB").stream().map(IPackage::getName).collect(Collectors.toSet()));
        assertEquals(2, api.toPackageSet(new ISPackage("PkgA"), new ISPackage("PkgB", "1.0")).size());
        assertEquals(1, api.toPackageSet(new ISPackage("PkgA", "1.0"), new ISPackage("PkgA", "1.0")).size());
        ISPackage withResources = new ISPackage("PkgA");
        withResources.addExternalResources(tmp, new File("lib.jar"));
        assertEquals(1, withResources.getExternalResources().size());
        assertTrue(api.createConfig().getRepoConfigs().isEmpty());
        assertTrue(api.getRepository("r", RepositoryType.GIT) instanceof GitRemoteRepository);
        assertTrue(api.getRepository("r", RepositoryType.LOCAL) instanceof GitLocalRepository);

        assertThrows(IllegalArgumentException.class, () -> api.createPackage(null));
        assertThrows(IllegalArgumentException.class, () -> api.createPackages((String[]) null));
        assertThrows(IllegalArgumentException.class, () -> api.getRepository(null, RepositoryType.GIT));
        assertThrows(IllegalArgumentException.class, () -> api.getRepository("r", null));
    }

    @Test
    void installsUpdatesRemovesAndCleans() throws Exception {
        IResponse response = api.install(remote(), Set.of(new ISPackage("PkgA", "1.0"), new ISPackage("PkgB")));
        assertEquals(Status.SUCCESS, response.getStatus(), texts(response).toString());
        assertEquals("1.0", installed("PkgA"));
        TestRepos.packageRepo(new File(repos, "PkgC"), "0.1.0", "1.0", "1.1");
        assertEquals(Status.SUCCESS, api.install(remote(), Set.of(new ISPackage("PkgC", "1.0"))).getStatus());
        assertEquals("1.0", installed("PkgC"));
        Files.writeString(new File(target, "packages/PkgA/only_old.txt").toPath(), "old");
        assertEquals(Status.SUCCESS, api.update(remote(), Set.of(new ISPackage("PkgA"))).getStatus());
        assertEquals("1.1", installed("PkgA"));
        assertFalse(new File(target, "packages/PkgA/only_old.txt").exists());
        assertEquals(Status.SUCCESS, api.remove(new GitLocalRepository("local"), Set.of(new ISPackage("PkgB"))).getStatus());
        assertFalse(new File(target, "packages/PkgB").exists());

        File one = tmp.resolve("work1").toFile();
        File two = tmp.resolve("work2").toFile();
        CoreManager.instance().getCoreConfig().addRepoConfig("cleanAlias", new LocalRepoConfig("cleanAlias", "x", one.getPath()));
        Git.init().setDirectory(new File(one, "PkgA")).call().close();
        assertEquals(Status.SUCCESS, api.clean(Set.of("cleanAlias")).getStatus());
        assertFalse(new File(one, "PkgA").exists());

        Git.init().setDirectory(new File(two, "PkgA")).call().close();
        assertEquals(Status.SUCCESS, api.clean(Set.of("any"), two.getPath()).getStatus());
        assertFalse(new File(two, "PkgA").exists());
        File notADirectory = tmp.resolve("file.txt").toFile();
        Files.writeString(notADirectory.toPath(), "x");
        assertTrue(api.clean(Set.of("any"), notADirectory.getPath()).getMessages().isEmpty());

        Git.init().setDirectory(new File(one, "PkgB")).call().close();
        assertEquals(Status.SUCCESS, api.cleanAll().getStatus());
        assertFalse(new File(one, "PkgB").exists());
        CoreManager.instance().getCoreConfig().removeRepoConfig("cleanAlias");

        GitRepository kept = remote();
        kept.setWorkingDir(two);
        Git.init().setDirectory(new File(two, "PkgB")).call().close();
        assertEquals(Status.SUCCESS, api.clean(new com.zallador.is.wpm.repo.RepoResponse(kept,
                new com.zallador.is.wpm.repo.OperationState(com.zallador.is.wpm.api.OperationType.INSTALL, new java.util.ArrayList<>()))).getStatus());
        assertFalse(new File(two, "PkgB").exists());
    }

    @Test
    void validatesListsSearchesAndReportsStatus() throws Exception {
        GitRepository repository = new GitLocalRepository("PkgA");
        repository.setLocation(new File(repos, "PkgA").toURI().toString());
        repository.setWorkingDir(new File(repos, "PkgA"));
        assertEquals(Status.FAILURE, api.list(repository).getStatus());
        assertEquals(Status.FAILURE, api.status(repository).getStatus());
        assertEquals(Status.FAILURE, api.search(repository, "1").getStatus());
        assertEquals(Status.FAILURE, api.validate(repository, Set.of(new ISPackage("PkgA"))).getStatus());

        repository.open();
        IResponse list = api.list(repository);
        assertEquals(Status.SUCCESS, list.getStatus(), texts(list).toString());
        assertEquals(List.of("1.0", "1.1", "main"), texts(list));
        assertEquals(List.of("1.1"), texts(api.search(repository, "1\\.1$")));
        assertEquals(Status.FAILURE, api.search(repository, "(").getStatus());
        IResponse status = api.status(repository);
        assertEquals(Status.SUCCESS, status.getStatus());
        assertEquals(List.of("Working copy " + new File(repos, "PkgA") + " is clean."), texts(status));
        Files.writeString(new File(repos, "PkgA/version.txt").toPath(), "edited");
        Files.writeString(new File(repos, "PkgA/new.txt").toPath(), "new");
        assertEquals(List.of("modified version.txt", "untracked new.txt"), texts(api.status(repository)));
        assertEquals(Status.SUCCESS, api.validate(repository, Set.of(new ISPackage("PkgA"))).getStatus());
        assertEquals(Status.FAILURE, api.validate(repository, Set.of(new ISPackage("PkgM"))).getStatus());
        repository.close();

        GitRepository plain = new GitLocalRepository("plain");
        plain.setLocation("plain");
        plain.setWorkingDir(tmp.resolve("plain").toFile());
        plain.open();
        assertEquals(List.of("Package PkgZ is not in repository plain."), texts(api.validate(plain, Set.of(new ISPackage("PkgZ")))));
        assertEquals(Status.FAILURE, api.validate(plain, Set.of(new ISPackage("PkgZ"))).getStatus());
        plain.close();
    }

    /** The status of an operation follows its messages: all fine, some failed, all failed. */
    @Test
    void statusIsSuccessBothOrFailure() throws Exception {
        assertEquals(Status.SUCCESS, api.install(remote(), Set.of(new ISPackage("PkgA"))).getStatus());
        assertEquals(Status.BOTH, api.install(remote(), Set.of(new ISPackage("PkgB"), new ISPackage("PkgMissing"))).getStatus());
        assertEquals(Status.FAILURE, api.install(remote(), Set.of(new ISPackage("PkgMissing"))).getStatus());
    }

    @Test
    void removeRefusesANameThatLeavesThePackagesFolder() throws Exception {
        File outside = new File(target, "victim");
        outside.mkdirs();
        assertEquals(Status.FAILURE, api.remove(new GitLocalRepository("local"), Set.of(new ISPackage("../victim"))).getStatus());
        assertTrue(outside.exists());
        assertEquals(Status.FAILURE, api.remove(new GitLocalRepository("local"), Set.of(new ISPackage(".."))).getStatus());
        assertTrue(new File(target, "packages").exists());
    }

    /** A caller that never asked for the configuration gets it loaded on its first operation. */
    @Test
    void operationsLoadTheConfigurationFirst() throws Exception {
        java.lang.reflect.Field loaded = CoreManager.class.getDeclaredField("coreConfig");
        loaded.setAccessible(true);
        loaded.set(CoreManager.instance(), null);
        CoreManager.instance().setConfigSource(new java.io.ByteArrayInputStream(("server:\n  path: " + target + "\n").getBytes()));
        new File(target, "packages/PkgB").mkdirs();
        assertEquals(Status.SUCCESS, api.remove(new GitLocalRepository("local"), Set.of(new ISPackage("PkgB"))).getStatus());
        assertFalse(new File(target, "packages/PkgB").exists());
    }
}
