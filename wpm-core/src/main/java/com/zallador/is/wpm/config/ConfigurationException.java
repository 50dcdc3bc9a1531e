package com.zallador.is.wpm.config;

import com.zallador.is.wpm.api.WpmException;

/**
 * Exception type for errors found in the WPM configuration.
 */
public class ConfigurationException extends WpmException {

    public ConfigurationException(final int bundleKey, final Object[] subs) {
        super(bundleKey, subs);
    }

    public ConfigurationException(final int bundleKey, final Object[] subs, final Throwable cause) {
        // WpmException takes the cause before the substitutions, so the last two arguments swap
        // places here.
        super(bundleKey, cause, subs);
    }

    public ConfigurationException(final String msg) {
        super(msg);
    }

}
