/*
 * Holds settings for a registry-hosted repository with one of three credential modes: none, a
 * token, or a username with password. The constructor that runs picks the mode, wraps any secret
 * in WmSecureString and leaves the other credential fields null. getAsMap flattens these settings
 * into an ordered map whose credentials entry reflects the chosen mode.
 */
package com.zallador.is.wpm.config;

import com.wm.util.security.WmSecureString;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 *  Configuration for a remote repository hosted on WPR
 *
 */
public class WprRepoConfig extends BaseRepoConfig {
  private final String username;
  private final WmSecureString password;
  private final WmSecureString token;
  private final String registry;

  public WprRepoConfig(String aliasName, String location, String workingDir, String registry){
    super(aliasName, location, workingDir);
    this.username = null;
    this.password = null;
    this.token = null;
    this.registry = registry;
   }

  /**
   * The token constructor wraps the token and leaves username and password null, so getAsMap emits
   * the token entry.
   */
  public WprRepoConfig(String aliasName, String location, String workingDir, String registry, String token){
    super(aliasName, location, workingDir);
    this.token = new WmSecureString(token);
    this.registry = registry;
    this.username = null;
    this.password = null;
   }

  public WprRepoConfig(String aliasName, String location, String workingDir, String registry, String username,String password) {
    super(aliasName, location, workingDir);
    this.username = username;
    this.password = new WmSecureString(password);
    this.registry = registry;
    this.token = null;
  }

  public String getUser() {
    return username;
  }

  public WmSecureString getPassword() {
    return password;
  }

  public WmSecureString getToken() {
	  return token;
  }
  
  public String getRegistry() {
    return registry;
  }

  @Override
  public AliasType getAliasType() {
    return AliasType.WMR;
  }

  @Override
  public Map<String, Object> getAsMap() {
    // Insertion order fixes the key order: type, location, credentials, working directory, then
    // registry.
    Map<String, Object> result = new LinkedHashMap<String, Object>();
    result.put(CoreConfigConstants.REPO_TYPE_KEY, CoreConfigConstants.REPO_TYPE_WPM_REGISTRY);
    result.put(CoreConfigConstants.REPO_LOCATION_KEY, this.getLocation());
    
    // Get credentials
    Map<String, String> credsMap = new HashMap<>();
    // A non-null user wins over a token; with neither, the credentials entry is still stored, as
    // an empty map rather than being omitted.
    if (this.getUser() != null) {
    	credsMap.put("user", this.getUser());
    	credsMap.put(CoreConfigConstants.KEY_PASSWORD, this.getPassword()==null ? "" : this.getPassword().toString());
    }else if (this.getToken() != null) {
    	credsMap.put(CoreConfigConstants.KEY_JWT_TOKEN, this.getToken().toString());	
    }
    result.put(CoreConfigConstants.REPO_CREDS_KEY, credsMap);    
    
    result.put(CoreConfigConstants.REPO_WORKING_DIR_KEY, this.getWorkingDir());
    
    // Registry is added only when set, so a missing registry means an absent key rather than a
    // null value.
    if (this.getRegistry() != null)
      result.put(CoreConfigConstants.REGISTRY_KEY, this.getRegistry());
    
    return result;
  }

}
