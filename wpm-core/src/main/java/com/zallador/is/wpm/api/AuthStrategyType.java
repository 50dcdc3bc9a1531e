package com.zallador.is.wpm.api;

/**
 * Remote git repository authentication options
 */
public enum AuthStrategyType {
    /**
     * Use this mode if your repo is public
     */
    NONE,
    /**
     * HTTP (S) authentication mode
     */
    BASIC_AUTH,
    /**
     * Token-based authentication mode, listed between basic and SSH key authentication.
     */
    JWT,
    /**
     * SSH key based authentication mode
     */
    SSH_KEY
}
