package com.zallador.is.wpm.config;

/**
 * POJO object for Token data
 */
public class TokenConfig {

    /**
     * Immutable holder; the token is stored exactly as passed, including null.
     */
    private final String token;

    public TokenConfig(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
