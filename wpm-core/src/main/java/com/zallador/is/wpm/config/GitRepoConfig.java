/*
 * Holds one git repository's location, working directory and at most one form of credentials: user
 * and password, a private key config, a token config, or none. Each constructor sets one form and
 * leaves the others null. getAsMap writes them under the same creds keys that CoreConfig reads
 * when it builds this class, so a saved config reloads into the same form.
 */
package com.zallador.is.wpm.config;

import java.util.LinkedHashMap;
import java.util.Map;

public class GitRepoConfig extends BaseRepoConfig
{

    private final String username;
    private final String password;
    private final PrivateKeyConfig privateKeyConfig;
    private final TokenConfig tokenConfig;

    public GitRepoConfig(String aliasName, String location, String workingDir)
    {
        super(aliasName, location, workingDir);
        username = null;
        password = null;
        privateKeyConfig = null;
        tokenConfig = null;
    } // end of constructor

    public GitRepoConfig(String aliasName, String location, String workingDir, String username, String password)
    {
        super(aliasName, location, workingDir);
        this.username = username;
        this.password = password;
        privateKeyConfig = null;
        tokenConfig = null;
    } // end of constructor

    public GitRepoConfig(String aliasName, String location, String workingDir, PrivateKeyConfig privateKeyConfig)
    {
        super(aliasName, location, workingDir);
        this.username = null;
        this.password = null;
        this.privateKeyConfig = privateKeyConfig;
        this.tokenConfig = null;
    } // end of constructor

    public GitRepoConfig(String aliasName, String location, String workingDir, TokenConfig tokenConfig)
    {
        super(aliasName, location, workingDir);
        this.username = null;
        this.password = null;
        this.privateKeyConfig = null;
        this.tokenConfig = tokenConfig;

    } // end of constructor

    public String getUser()
    {
        return username;
    }

    public String getPassword()
    {
        return password;
    }

    public PrivateKeyConfig getPrivateKeyConfig()
    {
        return privateKeyConfig;
    }

    public TokenConfig getTokenConfig() {
        return tokenConfig;
    }

    @Override
    public AliasType getAliasType()
    {
        return AliasType.GIT;
    }

    @Override
    public Map<String, Object> getAsMap()
    {
        // The order is type, location, creds, working_dir; the alias is left out because
        // CoreConfig uses it as the enclosing key.
        Map<String, Object> result = new LinkedHashMap<>();

        result.put(CoreConfigConstants.REPO_TYPE_KEY, CoreConfigConstants.REPO_TYPE_GIT_KEY);
        result.put(CoreConfigConstants.REPO_LOCATION_KEY, getLocation());

        Map<String, String> credsMap = new LinkedHashMap<>();
        // The same priority CoreConfig uses when loading: token, then private key, then user and
        // password.
        if (tokenConfig != null) {
            credsMap.put("jwttoken", tokenConfig.getToken());
        }
        else if (privateKeyConfig != null)
        {
            credsMap.put("private_key_path", privateKeyConfig.getPrivateKeyPath());
            credsMap.put("passphrase", privateKeyConfig.getPassphrase());
        }
        else
        {
            // Also reached for the constructor without credentials, which writes user and password
            // as null; on reload those nulls lead back to a config without credentials.
            credsMap.put("user", getUser());
            credsMap.put(CoreConfigConstants.KEY_PASSWORD, getPassword());
        }
        result.put(CoreConfigConstants.REPO_CREDS_KEY, credsMap);

        result.put(CoreConfigConstants.REPO_WORKING_DIR_KEY, getWorkingDir());

        return result;
    } // end of getAsMap

} // end of class GitRepoConfig
