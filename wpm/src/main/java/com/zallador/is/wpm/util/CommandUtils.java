/*
 * Builds the repository settings a wpm command runs against by merging command-line options with
 * entries from the core configuration read from wpm.yml. getWprRepoConfig and getGitRepoConfig
 * read options by fixed keys, resolve a missing alias through resolveRepository and look the alias
 * up in the core config. When an entry is found and usingYml is set, any non-empty command-line
 * value overrides the stored one. When no entry is found, they build the result from command-line
 * options alone. The git variant also picks one authentication strategy, and failures surface as
 * WpmClientException.
 */
package com.zallador.is.wpm.util;

import com.zallador.is.wpm.api.WpmException;
import com.zallador.is.wpm.cli.WpmClientException;
import com.zallador.is.wpm.config.BaseRepoConfig;
import com.zallador.is.wpm.config.CoreConfig;
import com.zallador.is.wpm.config.GitRepoConfig;
import com.zallador.is.wpm.config.PrivateKeyConfig;
import com.zallador.is.wpm.config.TokenConfig;
import com.zallador.is.wpm.config.WprRepoConfig;
import com.zallador.is.wpm.impl.WpmMsgBundle;
import com.zallador.is.wpm.repo.git.GitRemoteRepository;
import com.zallador.is.wpm.repo.git.GitRepository;
import com.zallador.is.wpm.security.git.GitAuthStrategyBasic;
import com.zallador.is.wpm.security.git.GitAuthStrategyNone;
import com.zallador.is.wpm.security.git.GitAuthStrategyOAuth;
import com.zallador.is.wpm.security.git.GitAuthStrategySsh;
import com.wm.util.Strings;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public final class CommandUtils {

    private CommandUtils() {

    }

    /**
     * Returns a WprRepoConfig whose credential form (user and password, token, or none) depends on
     * which options are non-empty; throws if the alias names a non-wpr entry or if, with yml, no
     * alias is given and no entry is called default.
     */
    public static WprRepoConfig getWprRepoConfig(CoreConfig coreConfig, Map<String, String> optionMap,
            boolean usingYml, String commandName) throws WpmException {
        String username = optionMap.get("username");
        String password = optionMap.get("password");
        String jwtToken = optionMap.get("token");
        // wpr info
        String repo = optionMap.get("git_repo");
        String local_repo = optionMap.get("local_repo");
        String wprServer = optionMap.get("wpr_server");
        String wprRegistry = optionMap.get("wpr_registry");

        // An absent or empty registry option falls back to "default", or to the alias's registry in yml.
        if (wprRegistry == null || wprRegistry.isEmpty()) {
            wprRegistry = "default";
        }

        WprRepoConfig wprRepoConfig = null;
        if (usingYml) {
            // With yml, a null git_repo becomes the alias of the entry named default; an empty
            // string is kept as is.
            repo = resolveRepository(coreConfig, repo, commandName);
        }else {
            if (Strings.isBlank(repo)) {
                // Without yml, a blank repo option, null included, is named anonymous.
                repo = "anonymous";
            }
        }

        if (usingYml) {
            BaseRepoConfig aliasConfig = coreConfig.getRepoConfigByAlias(repo);
            // A missing alias is handled below, but an alias bound to another repo type is
            // rejected.
            if (aliasConfig != null && !(aliasConfig instanceof WprRepoConfig)) {
                throw new WpmClientException(String.format("repo %s in wpm.yml is not of type wpr.", repo));
            }
            wprRepoConfig = (WprRepoConfig) aliasConfig;

            // not finding in yml file
            if (wprRepoConfig == null) {
                // From here on, an alias not found in yml is treated exactly like a call with
                // command-line options only.
                usingYml = false;
            }
        }

        if (!usingYml) {
            // Username takes precedence: with both username and token given, the token is ignored
            // and the password, possibly null, is passed through.
            if ((username != null && !username.isEmpty()) || (jwtToken != null && !jwtToken.isEmpty())) {
                if (username != null && !username.isEmpty()) {
                    wprRepoConfig = new WprRepoConfig(repo, wprServer, local_repo, wprRegistry, username, password);

                } else if (jwtToken != null && !jwtToken.isEmpty()) {
                    wprRepoConfig = new WprRepoConfig(repo, wprServer, local_repo, wprRegistry, jwtToken);
                }
            }else {
                wprRepoConfig = new WprRepoConfig(repo, wprServer, local_repo, wprRegistry);
            }
        }else {
            // Token is checked before username in the yml path, the reverse of the command-line
            // path. A value given on the command line overrides the one in yml.
            if (!StringUtils.isEmpty(jwtToken) || wprRepoConfig.getToken() != null) {
                // Each field prefers a non-empty command-line value over the yml value. The
                // registry test reads the raw option rather than wprRegistry, which already
                // defaulted to default: with no wpr_registry option and yml registry team the
                // result is team, while a wpr_registry option of x gives x.
                wprRepoConfig = new WprRepoConfig(repo, StringUtils.isEmpty(wprServer) ? wprRepoConfig.getLocation() : wprServer,
                    StringUtils.isEmpty(local_repo) ? wprRepoConfig.getWorkingDir() : local_repo,
                    StringUtils.isEmpty(optionMap.get("wpr_registry")) ? wprRepoConfig.getRegistry() : wprRegistry,
                    StringUtils.isEmpty(jwtToken) ? wprRepoConfig.getToken().toString() : jwtToken);
            }else if (!StringUtils.isEmpty(username) || !StringUtils.isEmpty(wprRepoConfig.getUser())) {
                // Reached only when neither side has a token; a yml user with no command-line
                // password keeps the yml password.
                wprRepoConfig = new WprRepoConfig(repo, StringUtils.isEmpty(wprServer) ? wprRepoConfig.getLocation() : wprServer,
                    StringUtils.isEmpty(local_repo) ? wprRepoConfig.getWorkingDir() : local_repo,
                    StringUtils.isEmpty(optionMap.get("wpr_registry")) ? wprRepoConfig.getRegistry() : wprRegistry,
                    StringUtils.isEmpty(username) ? wprRepoConfig.getUser() : username,
                    StringUtils.isEmpty(password) ? wprRepoConfig.getPassword().toString() : password);
            }else {
                // No credentials on either side, so only location, working directory and registry
                // are merged.
                wprRepoConfig = new WprRepoConfig(repo, StringUtils.isEmpty(wprServer) ? wprRepoConfig.getLocation() : wprServer,
                StringUtils.isEmpty(local_repo) ? wprRepoConfig.getWorkingDir() : local_repo,
                StringUtils.isEmpty(optionMap.get("wpr_registry")) ? wprRepoConfig.getRegistry() : wprRegistry);
            }
        }

        return wprRepoConfig;
    }

    /**
     * Returns a GitRepository with location, working directory and one auth strategy set; without
     * a matching yml entry it throws when credentials, a secret or local_repo are missing.
     */
    public static GitRepository getGitRepoConfig(CoreConfig coreConfig, Map<String, String> optionMap,
            boolean usingYml, String commandName) throws WpmException {
        String username = optionMap.get("username");
        String password = optionMap.get("password");
        String privateKey = optionMap.get("private_key");
        // The passphrase comes from the same password option, so one command-line value fills both
        // password and passphrase.
        String passphrase = optionMap.get("password");
        String jwtToken = optionMap.get("token");
        // git info
        String repo = optionMap.get("git_repo");
        String local_repo = optionMap.get("local_repo");

        // Resolved whether or not yml is used, so a call without git_repo needs an entry named
        // default in the core config.
        repo = resolveRepository(coreConfig, repo, commandName);
        GitRepoConfig gitRepoConfig = null;

        if (usingYml) {
            // The entry is cast to GitRepoConfig; a null lookup result sends the call down the
            // command-line path.
            gitRepoConfig = (GitRepoConfig) coreConfig.getRepoConfigByAlias(repo);

            // not finding in yml file
            if (gitRepoConfig == null) {
                usingYml = false;
            }
        }

        // Created from the resolved alias or URL; each branch below sets location and working
        // directory.
        GitRepository gitRepository = new GitRemoteRepository(repo);
        if (!usingYml) {
            // using command without yml file, user needs to provide git info through command-line arguments
            if ((username == null || username.isEmpty())
                && (privateKey == null || privateKey.isEmpty())
                && (jwtToken == null || jwtToken.isEmpty())) {
                // At least one kind of credential must be given; a call with only git_repo and
                // local_repo stops here.
                throw new WpmClientException(WpmMsgBundle.CREDENTIALS_REQUIRED, commandName);

            } else if ((password == null || password.isEmpty())
                    && (passphrase == null || passphrase.isEmpty())
                    && (jwtToken == null || jwtToken.isEmpty())) {
                // A secret must go with it: username u with no password and no token fails here,
                // while a token alone passes both checks.
                throw new WpmClientException(WpmMsgBundle.PASSWORD_REQUIRED, commandName);

            }
            gitRepository.setLocation(repo);
            // local_repo has no fallback here, so a missing one is a client error.
            if (StringUtils.isEmpty(local_repo)) {
                throw new WpmClientException(String.format("local_repo must be supplied when using wpm %s with a repository URL.", commandName));
            }
            gitRepository.setWorkingDir(new File(local_repo));

        } else {
            // Username and password each override the yml value on their own, so a yml user can be
            // paired with a command-line password.
            username = StringUtils.isEmpty(username) ? gitRepoConfig.getUser() : username;
            password = StringUtils.isEmpty(password) ? gitRepoConfig.getPassword() : password;
            PrivateKeyConfig privateKeyConfig = gitRepoConfig.getPrivateKeyConfig();
            TokenConfig tokenConfig = gitRepoConfig.getTokenConfig();

            // Only one of the yml token and private-key sections is read, and the token section
            // wins when both exist.
            if (tokenConfig != null) {
                jwtToken = StringUtils.isEmpty(jwtToken) ? tokenConfig.getToken() : jwtToken;
            } else if (privateKeyConfig != null) {
                privateKey = StringUtils.isEmpty(privateKey) ? privateKeyConfig.getPrivateKeyPath() : privateKey;
                passphrase = StringUtils.isEmpty(passphrase) ? privateKeyConfig.getPassphrase() : passphrase;
            }

            // An empty yml location falls back to the resolved alias itself.
            gitRepository.setLocation(StringUtils.isEmpty(gitRepoConfig.getLocation()) ? repo : gitRepoConfig.getLocation());
            gitRepository.setWorkingDir(
                    StringUtils.isEmpty(local_repo) ? new File(gitRepoConfig.getWorkingDir()) : new File(local_repo));

        }

        // Strategies are tried in a fixed order: basic, then SSH, then OAuth, then none. With
        // username u, password p and token t all present, basic is chosen and the token is unused.
        if ((username != null && !username.isEmpty()) && (password != null && !password.isEmpty())) {
            gitRepository.setAuthStrategy(new GitAuthStrategyBasic(username, password));
        } else if ((privateKey != null && !privateKey.isEmpty()) && (passphrase != null && !passphrase.isEmpty())) {
            gitRepository.setAuthStrategy(new GitAuthStrategySsh(new File(privateKey), passphrase));
        } else if ((jwtToken != null && !jwtToken.isEmpty())) {
            gitRepository.setAuthStrategy(new GitAuthStrategyOAuth(jwtToken));
        } else {
            // The yml path enforces no secret, so an entry without credentials ends up with no
            // authentication.
            gitRepository.setAuthStrategy(new GitAuthStrategyNone());
        }

        return gitRepository;
    }

    /**
     * Returns a non-null alias unchanged, empty string included. A null alias becomes the stored
     * alias of the first config whose alias equals default ignoring case, so an entry called
     * Default yields Default.
     */
    public static String resolveRepository(CoreConfig coreConfig, String repoAlias, String commandType)
            throws WpmClientException {
        List<BaseRepoConfig> repos = coreConfig.getRepoConfigs();
        if (repoAlias == null) {
            Optional<BaseRepoConfig> repo = repos.stream()
                    .filter(repoConfig -> "default".equalsIgnoreCase(repoConfig.getAlias())).findFirst();
            if (repo.isPresent()) {
                repoAlias = repo.get().getAlias();
            } else {
                if (repoAlias == null || repoAlias.isEmpty()) {
                    // With no default entry a null alias cannot be resolved, so the command name
                    // goes into the error.
                    throw new WpmClientException(
                            String.format("Repo alias must be supplied when using wpm %s command.", commandType));
                } else {
                    repoAlias = "";
                }
            }
        }
        return repoAlias;
    }

}
