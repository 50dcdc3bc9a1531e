/*
 * Holds the YAML key names and accepted values that CoreConfig reads and writes, plus two fixed
 * key sets that validate the switches and git sections. Static initializers fill the sets when the
 * class loads. The sets are package-visible, so CoreConfig reads them directly as well as through
 * getSwitchKeySet.
 */
package com.zallador.is.wpm.config;

import java.util.HashSet;
import java.util.Set;

/**
 * @exclude
 * 
 * <br/>
 * <br/>
 * 
 * <font face="verdana" size="-1" color="black">The CoreConfigConstants is a Keys for core file</font>
 * 
 */
public final class CoreConfigConstants
{
    
    /**
     * Top-level section names of the core file.
     */
    public static final String SWITCHES_KEY = "switches";
    public static final String REPOS_KEY = "repositories";
    public static final String GIT_KEY = "git";
    public static final String SERVER_KEY = "server";
    /**
     * Keys inside each repository entry under repositories.
     */
    public static final String REPO_LOCATION_KEY = "location";
    public static final String REPO_CREDS_KEY = "creds";
    public static final String REPO_WORKING_DIR_KEY = "working_dir";
    public static final String REPO_TYPE_KEY = "type";
    public static final String REGISTRY_KEY = "registry";

    /**
     * Values allowed for a repository's type key; "git" equals GIT_KEY, but one is used as a
     * section name and the other as a type value.
     */
    public static final String REPO_TYPE_GIT_KEY = "git";
    public static final String REPO_TYPE_LOCAL_KEY = "local";
    public static final String REPO_TYPE_WPM_REGISTRY = "wpr";
    public static final String KEY_INCLUDE_ALL_PACKAGES = "include_all_packages";
    public static final String KEY_INCLUDE_UPDATE_DEPENDENCIES = "include_update_dependencies";
    public static final String KEY_UPLOAD_BEFORE_UPDATE = "upload_before_update";
    public static final String KEY_ARE_YOU_SURE_PROMPT = "are_you_sure_prompt";
    /**
     * A switch key, not a creds key: git and wpr creds read "user" instead.
     */
    public static final String KEY_USERNAME = "username";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_PRIVATE_KEY = "private_key";
    /**
     * The creds key for wpr repositories only; git repositories use "jwttoken".
     */
    public static final String KEY_JWT_TOKEN = "token";
    public static final String KEY_TARGET_INSTALLATION = "target_installation";
    public static final String KEY_GIT_REPO = "git_repo";
    public static final String KEY_SCAN_BRANCHES = "scan_branches";
    public static final String KEY_KEEP_REPO = "keep_local_repo";
    public static final String KEY_WORKING_DIR = "local_repo";
    public static final String KEY_WPR_SERVER = "wpr_server";
    public static final String KEY_WPR_REGISTRY = "wpr_registry";
    public static final String KEY_KEEP_GIT_INFO = "keep_git_info";

    public static final String KEY_VERSION = "version";

    private CoreConfigConstants()
    {
    } // end of constructor

    /**
     * Nine keys that CoreConfig accepts under switches and always writes back; the other KEY_
     * constants are not in it, so keep_git_info, for example, is rejected as a switch.
     */
    final static Set<String> switchKeySet = new HashSet<String>();
    static
    {

        switchKeySet.add(KEY_INCLUDE_ALL_PACKAGES);
        switchKeySet.add(KEY_INCLUDE_UPDATE_DEPENDENCIES);
        switchKeySet.add(KEY_UPLOAD_BEFORE_UPDATE);
        switchKeySet.add(KEY_ARE_YOU_SURE_PROMPT);
        switchKeySet.add(KEY_USERNAME);
        switchKeySet.add(KEY_PASSWORD);
        switchKeySet.add(KEY_KEEP_REPO);
        switchKeySet.add(KEY_TARGET_INSTALLATION);
        switchKeySet.add(KEY_SCAN_BRANCHES);


    }

    /**
     * Returns the set itself, which is mutable, so adding to it changes what CoreConfig accepts
     * and saves.
     */
    public static Set<String> getSwitchKeySet()
    {
        return switchKeySet;
    }

    public static final String KEY_GIT_COMMAND = "command";
    public static final String KEY_GIT_CLONE = "clone";
    public static final String KEY_GIT_PULL = "pull";
    public static final String KEY_GIT_ADD = "add";
    public static final String KEY_GIT_COMMIT = "commit";
    public static final String KEY_GIT_PUSH = "push";

    /**
     * The six keys accepted under the git section.
     */
    final static Set<String> gitKeySet = new HashSet<String>();
    static {
        gitKeySet.add(KEY_GIT_COMMAND);
        gitKeySet.add(KEY_GIT_CLONE);
        gitKeySet.add(KEY_GIT_PULL);
        gitKeySet.add(KEY_GIT_ADD);
        gitKeySet.add(KEY_GIT_COMMIT);
        gitKeySet.add(KEY_GIT_PUSH);

    }


} // end of class CoreConfigConstants
