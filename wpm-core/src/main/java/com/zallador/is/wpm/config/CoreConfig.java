/*
 * Loads a YAML core configuration into four in-memory sections (switches, repositories, git
 * commands and server settings) and writes them back as YAML. The stream and file constructors
 * pass their input to init. init parses it with SnakeYAML and hands the top-level map to one
 * reader per section, in a fixed order. Each reader checks keys and fills its own
 * ConcurrentHashMap. Problems are not thrown but collected as ConfigurationException entries, so
 * callers should check getParseErrors after construction. The getters, setters and repository add
 * and remove methods edit the same maps that getAsMap, getAsStream and saveToFile serialize.
 */
package com.zallador.is.wpm.config;

import com.zallador.is.wpm.impl.WpmMsgBundle;
import com.fasterxml.jackson.databind.ObjectWriter;

import io.swagger.v3.core.util.Yaml;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 
 * Java bean for representing the core.yml file path configuration
 * 
 * 
 */
public class CoreConfig
{

    /**
     * The format arguments are the file path and the missing top-level key; when no path is known,
     * %s prints "null".
     */
    private static final String NO_KEY_IN_FILE_MSG = "Corrupted YAML file (%s) does not contain key ('%s').";
    private static final String NO_KEY_IN_MAP_MSG = "Corrupted YAML file (%s) is missing ('%s') key with value of Map objects";
    /**
     * The arguments are the path, the missing repository key (location or type) and the alias,
     * e.g. "... missing repository value of '(type)' in alias ('prod')."
     */
    private static final String NO_REPO_IN_ALIAS_MSG = "Corrupted YAML file (%s) missing repository value of '(%s)' in alias ('%s').";
    /**
     * The only key accepted under the server section and the only one written back.
     */
    public static final String KEY_SERVER_PATH = "path";

    /**
     * Switch values kept as text, keyed by switch name; the parser admits only names from the
     * switch key set, but setSwitchConfig does not check.
     */
    private final Map<String, String> switchMap = new ConcurrentHashMap<>();
    /**
     * Repository configs keyed by alias; the alias becomes the YAML key on save, and
     * ConcurrentHashMap iteration means saved order is neither file nor insertion order.
     */
    private final Map<String, BaseRepoConfig> repoMap = new ConcurrentHashMap<>();
    /**
     * Git command values kept exactly as parsed, not converted to text as switches are.
     */
    private final Map<String, Object> gitMap = new ConcurrentHashMap<>();
    private final Map<String, Object> serverMap = new ConcurrentHashMap<>();

    /**
     * Used only in error messages; stays null for the stream-only constructor.
     */
    String coreFilePath;
    /**
     * Created lazily by getParseErrors, so it is null until the first error or call.
     */
    List<ConfigurationException> parseErrors;

    /**
     * Constructor
     */
    public CoreConfig()
    {
    } // end of constructor


    /**
     * Leaves coreFilePath null, so any error messages show the file as null.
     */
    public CoreConfig(InputStream configStream)
    {
        if (configStream == null)
            throw new IllegalArgumentException("configStream is a required parameter");

        init(configStream);
    } // end of constructor
    
    /**
     * Read errors such as a missing file are collected as parse errors instead of thrown; their
     * messages name the file.
     */
    public CoreConfig(File configFile)
    {
        if (configFile == null)
            throw new IllegalArgumentException("configFile is a required parameter");

        // Set before reading so that messages from init already name the file.
        this.coreFilePath = configFile.getPath();
        // try-with-resources closes the stream even when parsing fails; init catches its own
        // errors, so the catch below only sees failures to open or close the file, such as
        // FileNotFoundException for a missing path.
        try(InputStream is = new FileInputStream(configFile))
        {
            init(is);
        }
        catch (Exception e)
        {
            String msg = String.format("Error processing %s configuration file. Details: %s", coreFilePath, e.getMessage());
            ConfigurationException ce = new ConfigurationException(WpmMsgBundle.EXCEPTION, new Object[] { msg }, e);
            addError(ce);
        }

    } // end of constructor

    public CoreConfig(InputStream configStream, String coreFilePath)
    {
        if (configStream == null)
            throw new IllegalArgumentException("configStream is a required parameter");

        this.coreFilePath = coreFilePath;
        init(configStream);
    } // end of constructor

    /**
     * Writes the same YAML that getAsStream returns, encoded as UTF-8, and replaces any existing
     * file.
     */
    public void saveToFile(File destination) throws IOException
    {
        ObjectWriter writer = Yaml.pretty();
        String yamlData = writer.writeValueAsString(getAsMap());
        // Files.write with no options creates or truncates the file; a missing parent directory
        // makes it throw IOException.
        Files.write(destination.toPath(), yamlData.getBytes(StandardCharsets.UTF_8));
    } // end of saveToFile

    /**
     * Serializes the current state on each call with nothing cached, so later edits show up in the
     * next stream.
     */
    public InputStream getAsStream() throws IOException
    {
        ObjectWriter writer = Yaml.pretty();
        String yamlData = writer.writeValueAsString(getAsMap());
        return new ByteArrayInputStream(yamlData.getBytes(StandardCharsets.UTF_8));
    } // end of getAsStream


    /**
     * Builds the map that is saved. The order is version, switches, repositories, git, server, and
     * LinkedHashMap keeps it that way. The version is always written as "1".
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getAsMap()
    {
        Map<String, Object> configMap = new LinkedHashMap<>();

        configMap.put(CoreConfigConstants.KEY_VERSION, "1");
        // Every supported switch key appears, with a null value for any switch never read or set.
        configMap.put(CoreConfigConstants.SWITCHES_KEY, getSwitchesAsMap());
        configMap.put(CoreConfigConstants.REPOS_KEY, getReposAsMap());
        // A shallow copy, so changing the returned map does not change gitMap, though nested
        // values are shared.
        configMap.put(CoreConfigConstants.GIT_KEY, new LinkedHashMap<>(gitMap));

        // Only the path entry is written; it is null when no path was read or set.
        Map<String, Object> serverMapResult = new LinkedHashMap<>();
        serverMapResult.put(KEY_SERVER_PATH, getServerConfigByKey(KEY_SERVER_PATH));
        configMap.put(CoreConfigConstants.SERVER_KEY, serverMapResult);

        return configMap;
    } // end of getAsMap

    /**
     * Driven by the key set rather than by switchMap, so keys set through setSwitchConfig outside
     * that set are dropped; order follows the HashSet and is not defined.
     */
    private Map<String, Object> getSwitchesAsMap()
    {
        Map<String, Object> switchesAsMap = new LinkedHashMap<>();

        CoreConfigConstants.getSwitchKeySet().forEach(key -> switchesAsMap.put(key, switchMap.get(key)));
        return switchesAsMap;
    } // end of getSwitchesAsMap

    /**
     * Each repository converts itself through its own getAsMap; a GitRepoConfig, for example,
     * gives type, location, creds and working_dir.
     */
    private Map<String, Map<String, Object>> getReposAsMap()
    {
        Map<String, Map<String, Object>> repositoriesMap = new LinkedHashMap<>();

        if (!repoMap.isEmpty())
        {
            repoMap.forEach((key, value) -> repositoriesMap.put(key, value.getAsMap()));
        }
        return repositoriesMap;
    } // end of getReposAsMap

    private void init(InputStream coreInputStream)
    {
        try
        {
            // SafeConstructor limits loading to standard YAML types such as maps, lists, strings
            // and numbers, so the document cannot build arbitrary Java objects.
            org.yaml.snakeyaml.Yaml yaml = new org.yaml.snakeyaml.Yaml(
                    new org.yaml.snakeyaml.constructor.SafeConstructor(new org.yaml.snakeyaml.LoaderOptions()));
            // The top level must be a mapping: a list or scalar fails this cast, and an empty
            // document gives null, which fails at the first get; either way the catch records one
            // error.
            Map<String, Object> yamlMap = yaml.load(coreInputStream);
            // Sections are read in this order; an exception in one skips those after it, while
            // maps already filled keep their entries.
            getSwitchesConfig(yamlMap);
            getRepoConfig(yamlMap);
            getCommandsConfig(yamlMap);
            getServerConfig(yamlMap);
        }
        catch (Exception e)
        {
            // getMessage() may return null, which then prints as null in the message.
            String msg = String.format("Error processing %s configuration file. Details: %s", coreFilePath, e.getMessage());
            addError(new ConfigurationException(WpmMsgBundle.EXCEPTION, new Object[] { msg }, e));
        }
    } // end of init

    /**
     * Records a missing-key error instead of throwing so the remaining sections are still read;
     * the three readers below follow the same pattern.
     */
    private void getSwitchesConfig(Map<String, Object> yamlMap)
    {
        Object yamlResults = yamlMap.get(CoreConfigConstants.SWITCHES_KEY);
        if (yamlResults != null)
        {
            createSwitchesConfig(yamlResults);
        }
        else
        {
            String msg = String.format(NO_KEY_IN_FILE_MSG, coreFilePath, CoreConfigConstants.SWITCHES_KEY);
            addError(new ConfigurationException(WpmMsgBundle.EXCEPTION, new Object[] { msg }));
        }
    } // end of getSwitchesConfig

    @SuppressWarnings("unchecked")
    private void getRepoConfig(Map<String, Object> yamlMap)
    {
        Object yamlResults = yamlMap.get(CoreConfigConstants.REPOS_KEY);
        if (yamlResults != null)
        {
            createRepoConfig(yamlResults);
        }
        else
        {
            String msg = String.format(NO_KEY_IN_FILE_MSG, coreFilePath, CoreConfigConstants.REPOS_KEY);
            addError(new ConfigurationException(WpmMsgBundle.EXCEPTION, new Object[] { msg }));
        }
    } // end of getRepoConfig

    /**
     * Reads the git section, which holds command settings, not repository entries.
     */
    private void getCommandsConfig(Map<String, Object> yamlMap)
    {
        Object yamlResults = yamlMap.get(CoreConfigConstants.GIT_KEY);
        if (yamlResults != null)
        {
            createGitConfig(yamlResults);
        }
        else
        {
            String msg = String.format(NO_KEY_IN_FILE_MSG, coreFilePath, CoreConfigConstants.GIT_KEY);
            addError(new ConfigurationException(WpmMsgBundle.EXCEPTION, new Object[] { msg }));
        }
    } // end of getCommandsConfig

    private void getServerConfig(Map<String, Object> yamlMap)
    {
        Object yamlResults = yamlMap.get(CoreConfigConstants.SERVER_KEY);
        if (yamlResults != null)
        {
            createServerConfig(yamlResults);
        }
        else
        {
            String msg = String.format(NO_KEY_IN_FILE_MSG, coreFilePath, CoreConfigConstants.SERVER_KEY);
            addError(new ConfigurationException(WpmMsgBundle.EXCEPTION, new Object[] { msg }));
        }
    }

    /**
     * Returns null for an unknown alias; a null alias makes ConcurrentHashMap throw
     * NullPointerException.
     */
    public BaseRepoConfig getRepoConfigByAlias(String repoAlias)
    {
        return repoMap.get(repoAlias);
    } // end of getRepoConfigByAlias

    /**
     * A snapshot list; changing it does not change the configuration.
     */
    public List<BaseRepoConfig> getRepoConfigs()
    {
        return new ArrayList<>(repoMap.values());
    } // end of getRepoConfigs

    /**
     * Returns the live map itself, so puts and removes through it change what getAsMap saves.
     */
    public Map<String, BaseRepoConfig> getRepoConfigsMap()
    {
        return repoMap;
    }

    /**
     * An existing alias is replaced. The checks turn nulls into IllegalArgumentException instead
     * of the NullPointerException that ConcurrentHashMap would throw.
     */
    public void addRepoConfig(String repoAlias, BaseRepoConfig repoConfig)
    {
        if (repoAlias == null)
        {
            throw new IllegalArgumentException("repoAlias is a required parameter.");
        }
        if (repoConfig == null)
        {
            throw new IllegalArgumentException("repoConfig is a required parameter.");
        }
        repoMap.put(repoAlias, repoConfig);
    } // end of addRepoConfig

    /**
     * Unlike add, an unknown alias is not a silent no-op but a ConfigurationException.
     */
    public void removeRepoConfig(String repoAlias) throws ConfigurationException
    {
        if (repoAlias == null)
        {
            throw new IllegalArgumentException("repoAlias is a required parameter.");
        }
        if (!repoMap.containsKey(repoAlias))
        {
            throw new ConfigurationException(String.format("Repository configuration with alias %s does not exist in the repository map.", repoAlias));
        }
        repoMap.remove(repoAlias);
    } // end of removeRepoConfig

    public String getSwitchConfigByKey(String key)
    {
        return switchMap.get(key);
    } // end of getSwitchConfigByKey

    /**
     * Keys are not checked against the supported set, and those outside it are kept but never
     * saved; a null key or value throws NullPointerException from ConcurrentHashMap.
     */
    public void setSwitchConfig(String key, String value)
    {
        switchMap.put(key, value);
    } // end of setSwitchConfig

    /**
     * Returns the raw parsed value, which can be a string, number, list or map.
     */
    public Object getGitCommandConfigByKey(String key)
    {
        return gitMap.get(key);
    } // end of getGitCommandConfigByKey

    public Object getServerConfigByKey(String key)
    {
        return serverMap.get(key);
    }

    /**
     * A null path throws NullPointerException from ConcurrentHashMap.
     */
    public void setServerPath(String serverPath)
    {
        serverMap.put(KEY_SERVER_PATH, serverPath);
    }

    @SuppressWarnings("unchecked")
    private void createSwitchesConfig(Object yamlConfigsObj)
    {

        // Each entry is handled on its own: a bad one adds an error and is skipped, so one bad
        // switch does not stop the rest.
        if (yamlConfigsObj instanceof Map<?, ?>)
        {
            Map<String, Object> yamlConfigsMap = (Map<String, Object>) yamlConfigsObj;

            for (Object keyObj : yamlConfigsMap.keySet())
            {
                // A null YAML key throws NullPointerException here; init records it, and the
                // sections after switches are then not read.
                String keyStr = keyObj.toString();

                if (!CoreConfigConstants.switchKeySet.contains(keyStr))
                {
                    String msg = String.format("Corrupted YAML file (%s) contains switch key ('%s') that is not supported.", coreFilePath, keyStr);
                    addError(new ConfigurationException(WpmMsgBundle.EXCEPTION, new Object[] { msg }));
                    continue;
                }
                // A key written with no value, e.g. "scan_branches:", parses as null and is
                // reported here.
                if (yamlConfigsMap.get(keyStr) == null)
                {
                    String msg = String.format("Corrupted YAML file (%s) contains a switch map, but its ('%s') key is missing its value.", coreFilePath, keyStr);
                    addError(new ConfigurationException(WpmMsgBundle.EXCEPTION, new Object[] { msg }));
                    continue;
                }
                Object paramValue = yamlConfigsMap.get(keyStr);
                // Values are stored as text: true becomes "true" and 5 becomes "5".
                if (paramValue instanceof Boolean)
                {
                    switchMap.put(keyStr, Boolean.toString((Boolean) paramValue));
                }
                else
                {
                    switchMap.put(keyStr, paramValue.toString());
                }
            }
        }
        else
        {
            // Reached when switches holds a list or scalar rather than a mapping.
            String msg = String.format(NO_KEY_IN_MAP_MSG, coreFilePath, CoreConfigConstants.SWITCHES_KEY);
            addError(new ConfigurationException(WpmMsgBundle.EXCEPTION, new Object[] { msg }));
        }
    } // end of createSwitchesConfig

    @SuppressWarnings("unchecked")
    private void createRepoConfig(Object yamlObj)
    {

        // Each alias maps to its own settings map; a bad alias adds an error and the loop goes on
        // with the next.
        if (yamlObj instanceof Map<?, ?>)
        {
            Map<String, Object> yamlRepoConfigSet = (Map<String, Object>) yamlObj;

            for (Object aliasKeyObj : yamlRepoConfigSet.keySet())
            {
                String alias = aliasKeyObj.toString();
                // Looked up by the string form of the key, so a non-string key such as 1 finds
                // nothing and takes the not-a-map branch.
                Object yamlRepoConfig = yamlRepoConfigSet.get(alias);
                if (yamlRepoConfig instanceof Map<?, ?>)
                {
                    Map<String, Object> yamlRepoConfigMap = (Map<String, Object>) yamlRepoConfig;

                    Object repoLocationObj = yamlRepoConfigMap.get(CoreConfigConstants.REPO_LOCATION_KEY);
                    Object repoCredsObj = yamlRepoConfigMap.get(CoreConfigConstants.REPO_CREDS_KEY);
                    Object repoWorkingDirObj = yamlRepoConfigMap.get(CoreConfigConstants.REPO_WORKING_DIR_KEY);
                    Object repoTypeObj = yamlRepoConfigMap.get(CoreConfigConstants.REPO_TYPE_KEY);
                    Object registryObj = yamlRepoConfigMap.get(CoreConfigConstants.REGISTRY_KEY);

                    // A missing location is reported but does not skip the alias; the process
                    // methods then store nothing, because each needs a location, so the alias ends
                    // up with one error and no entry.
                    if (repoLocationObj == null)
                    {
                        String msg = String.format(NO_REPO_IN_ALIAS_MSG, coreFilePath, CoreConfigConstants.REPO_LOCATION_KEY, alias);
                        addError(new ConfigurationException(WpmMsgBundle.EXCEPTION, new Object[] { msg }));

                    }

                    // Defaults to localWpmRepo under the JVM temp directory, e.g.
                    // /tmp/localWpmRepo, and every alias without its own working_dir shares that
                    // path.
                    if (repoWorkingDirObj == null)
                        repoWorkingDirObj = new File(System.getProperty("java.io.tmpdir") + "/localWpmRepo").getAbsolutePath();

                    // With no type no config class can be chosen, so the alias is skipped after
                    // the error.
                    if (repoTypeObj == null)
                    {
                        String msg = String.format(NO_REPO_IN_ALIAS_MSG, coreFilePath, CoreConfigConstants.REPO_TYPE_KEY, alias);
                        addError(new ConfigurationException(WpmMsgBundle.EXCEPTION, new Object[] { msg }));
                        continue;
                    }

                    parseRepoConfig(alias, aliasKeyObj, repoTypeObj, repoLocationObj, repoWorkingDirObj, repoCredsObj, registryObj);
                }
                else
                {
                    String msg = String.format("Corrupted YAML file (%s) missing repository alias ('%s') with value of Map objects", coreFilePath, alias);
                    addError(new ConfigurationException(WpmMsgBundle.EXCEPTION, new Object[] { msg }));
                }
            }

        }
        else
        {
            String msg = String.format(NO_KEY_IN_MAP_MSG, coreFilePath, CoreConfigConstants.REPOS_KEY);
            addError(new ConfigurationException(WpmMsgBundle.EXCEPTION, new Object[] { msg }));
        }
    } // end of createRepoConfig

    private void parseRepoConfig(String alias, Object aliasKeyObj, Object repoTypeObj, Object repoLocationObj, Object repoWorkingDirObj,
            Object repoCredsObj, Object registryObj)
    {
        // Matching is exact and case-sensitive against "git", "local" and "wpr"; "Git" or a
        // numeric type turned into text by String.valueOf ends in the default error.
        String typeStr = String.valueOf(repoTypeObj);
        switch (typeStr)
        {
        case CoreConfigConstants.REPO_TYPE_GIT_KEY:
            processGitRepoConfig(repoMap, alias, aliasKeyObj, repoLocationObj, repoWorkingDirObj, repoCredsObj);
            break;
        case CoreConfigConstants.REPO_TYPE_LOCAL_KEY:
            processLocalRepoConfig(repoMap, alias, repoLocationObj, repoWorkingDirObj);
            break;
        case CoreConfigConstants.REPO_TYPE_WPM_REGISTRY:
            processWpmRepoConfig(repoMap, alias, repoLocationObj, repoWorkingDirObj, repoCredsObj, registryObj);
            break;
        default:
            String msg = String.format("Corrupted YAML file (%s) invalid repository value of '(%s)' in alias ('%s). Must be one of the following: {%s|%s|%s}",
                    coreFilePath, CoreConfigConstants.REPO_TYPE_KEY, alias, CoreConfigConstants.REPO_TYPE_GIT_KEY, CoreConfigConstants.REPO_TYPE_LOCAL_KEY,
                    CoreConfigConstants.REPO_TYPE_WPM_REGISTRY);
            addError(new ConfigurationException(WpmMsgBundle.EXCEPTION, new Object[] { msg }));

        }
    } // end of parseRepoConfig

    /**
     * Stores nothing when location is missing, which createRepoConfig has already reported; creds
     * and registry are ignored for local repositories.
     */
    private void processLocalRepoConfig(Map repoMap, String alias, Object repoLocationObj, Object repoWorkingDirObj)
    {
        if (repoLocationObj != null && repoWorkingDirObj != null)
        {
            repoMap.put(alias, new LocalRepoConfig(alias, repoLocationObj.toString(), repoWorkingDirObj.toString()));
        }
    } // end of processLocalRepoConfig

    /**
     * Credentials are chosen in this order: jwttoken, then private_key_path, then user and
     * password, then none. A creds value that is not a map throws ClassCastException, which aborts
     * the whole init.
     */
    @SuppressWarnings("unchecked")
    private void processGitRepoConfig(Map repoMap, String alias, Object aliasKeyObj, Object repoLocationObj, Object repoWorkingDirObj, Object repoCredsObj)
    {
        // The working directory is never null here because createRepoConfig supplies a default;
        // only a missing location stops the entry.
        if (repoLocationObj != null && repoWorkingDirObj != null)
        {
            // Credentials come from the creds keys user, password, private_key_path, passphrase
            // and jwttoken, not from the username switch key.
            Object username = repoCredsObj != null ? ((Map<String, Object>) repoCredsObj).get("user") : null;
            Object password = repoCredsObj != null ? ((Map<String, Object>) repoCredsObj).get(CoreConfigConstants.KEY_PASSWORD) : null;
            Object privateKeyPath = repoCredsObj != null ? ((Map<String, Object>) repoCredsObj).get("private_key_path") : null;
            Object passphrase = repoCredsObj != null ? ((Map<String, Object>) repoCredsObj).get("passphrase") : null;
            Object jwtToken = repoCredsObj != null ? ((Map<String, Object>) repoCredsObj).get("jwttoken") : null;

            if (jwtToken != null)
            {
                repoMap.put(alias, new GitRepoConfig(aliasKeyObj.toString(), repoLocationObj.toString(), repoWorkingDirObj.toString(),
                        new TokenConfig(jwtToken.toString())));
            }
            else if (privateKeyPath != null)
            {
                // A missing passphrase becomes an empty string.
                repoMap.put(alias,
                        new GitRepoConfig(aliasKeyObj.toString(), repoLocationObj.toString(), repoWorkingDirObj.toString(),
                                new PrivateKeyConfig(privateKeyPath.toString(), passphrase == null ? "" : passphrase.toString())));
            }
            else if (username != null && password != null)
            {
                // Reached only when both user and password are set; one without the other falls
                // through to the config with no credentials.
                repoMap.put(alias, new GitRepoConfig(aliasKeyObj.toString(), repoLocationObj.toString(), repoWorkingDirObj.toString(), username.toString(),
                        password.toString()));
            }
            else
            {
                repoMap.put(alias, new GitRepoConfig(aliasKeyObj.toString(), repoLocationObj.toString(), repoWorkingDirObj.toString()));
            }
        }
    } // end of processGitRepoConfig

    @SuppressWarnings("unchecked")
    private void processWpmRepoConfig(Map repoMap, String alias, Object repoLocationObj, Object repoWorkingDirObj, Object repoCredsObj, Object registryObj)
    {
        if (repoLocationObj != null && repoWorkingDirObj != null)
        {
            // Without a registry the repository gets the registry name "default" and any creds are
            // ignored.
            if (registryObj != null)
            {
                Object username = null;
                Object password = null;
                Object token = null;

                if (repoCredsObj != null)
                {
                    username = ((Map<String, Object>) repoCredsObj).get("user");
                    password = ((Map<String, Object>) repoCredsObj).get(CoreConfigConstants.KEY_PASSWORD);
                    // The token is read from the key token, not jwttoken as for git repositories;
                    // a creds value that is not a map throws ClassCastException, which aborts
                    // init.
                    token = ((Map<String, Object>) repoCredsObj).get(CoreConfigConstants.KEY_JWT_TOKEN);
                }
                // A token takes priority, and user and password are then not passed.
                if (token != null)
                {
                    repoMap.put(alias, new WprRepoConfig(alias, repoLocationObj.toString(), repoWorkingDirObj.toString(), registryObj.toString(), token.toString()));
                }
                else
                {
                    // A missing user or password becomes an empty string, so this branch is also
                    // taken when creds is absent.
                    repoMap.put(alias,
                            new WprRepoConfig(alias, repoLocationObj.toString(), repoWorkingDirObj.toString(), registryObj.toString(),
                                    username == null ? "" : username.toString(),
                                    password == null ? "" : password.toString()));
                }
            }
            else
            {
                repoMap.put(alias, new WprRepoConfig(alias, repoLocationObj.toString(), repoWorkingDirObj.toString(),
                        "default"));
            }
        }
    } // end of processWpmRepoConfig

    @SuppressWarnings("unchecked")
    private void createGitConfig(Object yamlConfigsObj)
    {

        // Same checks as for switches but against the git command key set; values are stored as
        // parsed rather than as text.
        if (yamlConfigsObj instanceof Map<?, ?>)
        {
            Map<String, Object> yamlConfigsMap = (Map<String, Object>) yamlConfigsObj;

            for (Object keyObj : yamlConfigsMap.keySet())
            {
                String keyStr = keyObj.toString();

                if (!CoreConfigConstants.gitKeySet.contains(keyStr))
                {
                    String msg = String.format("Corrupted YAML file (%s) contains git command key ('%s') that is not supported", coreFilePath, keyStr);
                    addError(new ConfigurationException(WpmMsgBundle.EXCEPTION, new Object[] { msg }));
                    continue;
                }
                if (yamlConfigsMap.get(keyStr) == null)
                {
                    String msg = String.format("Corrupted YAML file (%s) contains a git command map, but its ('%s') key is missing its value.", coreFilePath,
                            keyStr);
                    addError(new ConfigurationException(WpmMsgBundle.EXCEPTION, new Object[] { msg }));
                    continue;
                }

                gitMap.put(keyStr, yamlConfigsMap.get(keyStr));

            }

        }
        else
        {
            String msg = String.format(NO_KEY_IN_MAP_MSG, coreFilePath, CoreConfigConstants.GIT_KEY);
            addError(new ConfigurationException(WpmMsgBundle.EXCEPTION, new Object[] { msg }));
        }

    } // end of createGitConfig

    private void createServerConfig(Object yamlConfigsObj)
    {
        // Rebuilt on each call; path is the only key accepted.
        Set<String> serverKeySet = new HashSet<>();
        serverKeySet.add(KEY_SERVER_PATH);
        if (yamlConfigsObj instanceof Map<?, ?>)
        {
            @SuppressWarnings("unchecked")
            Map<String, Object> yamlConfigsMap = (Map<String, Object>) yamlConfigsObj;
            for (Object keyObj : yamlConfigsMap.keySet())
            {
                String keyStr = keyObj.toString();
                if (!serverKeySet.contains(keyStr))
                {
                    String msg = String.format("Corrupted YAML file (%s) contains server command key ('%s') that is not supported.", coreFilePath, keyStr);
                    addError(new ConfigurationException(WpmMsgBundle.EXCEPTION, new Object[] { msg }));
                    continue;
                }

                if (yamlConfigsMap.get(keyStr) == null)
                {
                    String msg = String.format("Corrupted YAML file (%s) contains a server map, but its ('%s') key is missing its value.", coreFilePath,
                            keyStr);
                    addError(new ConfigurationException(WpmMsgBundle.EXCEPTION, new Object[] { msg }));
                    continue;
                }
                serverMap.put(keyStr, yamlConfigsMap.get(keyStr));
            }
        }
        else
        {
            String msg = String.format(NO_KEY_IN_MAP_MSG, coreFilePath, CoreConfigConstants.SERVER_KEY);
            addError(new ConfigurationException(WpmMsgBundle.EXCEPTION, new Object[] { msg }));
        }
    }

    /**
     * Returns the live list, not a copy; it is empty when nothing went wrong.
     */
    public List<ConfigurationException> getParseErrors()
    {
        if (parseErrors == null)
            parseErrors = new ArrayList<>();

        return parseErrors;
    } // end of getParseErrors

    /**
     * Null is ignored, and the list is created on the first error.
     */
    private void addError(ConfigurationException ce)
    {
        if (ce != null)
            getParseErrors().add(ce);
    } // end of addError

} // end of Class CoreConfig
