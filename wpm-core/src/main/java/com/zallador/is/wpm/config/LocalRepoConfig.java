/*
 * Describes a local repository for the shared repo-config base class, reporting its alias type as
 * LOCAL and flattening its location and working directory into an ordered map.
 */
package com.zallador.is.wpm.config;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 *  Configuration for a local repository
 *
 */
public class LocalRepoConfig extends BaseRepoConfig {

  public LocalRepoConfig(String aliasName, String location, String workingDir) {
    super(aliasName, location, workingDir);
  }

  @Override
  public AliasType getAliasType() {

    return AliasType.LOCAL;
  }

  @Override
  public Map<String, Object> getAsMap() {
    // LinkedHashMap keeps keys in insertion order: type, location, then working directory.
    Map<String, Object> result = new LinkedHashMap<String, Object>();
    result.put(CoreConfigConstants.REPO_TYPE_KEY, CoreConfigConstants.REPO_TYPE_LOCAL_KEY);
    result.put(CoreConfigConstants.REPO_LOCATION_KEY, this.getLocation());
    result.put(CoreConfigConstants.REPO_WORKING_DIR_KEY, this.getWorkingDir());
    return result;
  }
}
