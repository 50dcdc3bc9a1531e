/*
 * Holds the alias, location and working directory common to repository configurations, fixed at
 * construction, while subclasses supply their alias type and a map form of their settings.
 */
package com.zallador.is.wpm.config;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public abstract class BaseRepoConfig {

    public static enum AliasType {
        GIT, LOCAL, WMR;
    }

    private final String alias;
    private final String location;
    private final String workingDir;

    /**
     * Rejects a null or empty alias or location with IllegalArgumentException before any field is
     * assigned.
     */
    protected BaseRepoConfig(final String alias, final String location, String workingDir) {
        if(StringUtils.isEmpty(alias)) {
            throw new IllegalArgumentException("'alias' is a required parameter");
        }
        if(StringUtils.isEmpty(location)) {
            throw new IllegalArgumentException("'location' is a required parameter");
        }
        if(StringUtils.isEmpty(alias)) {
            throw new IllegalArgumentException("'workingDir' is a required parameter");
        }
        this.alias = alias;
        this.location = location;
        this.workingDir = workingDir;
    }

    public abstract AliasType getAliasType();

    public String getAlias() {
        return alias;
    }

    public String getLocation() {
        return location;
    }

    public String getWorkingDir() {
        return workingDir;
    }

    /**
     * Each subclass returns its own settings as a name-to-value map.
     */
    public abstract Map<String, Object> getAsMap();

}
