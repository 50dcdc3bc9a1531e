/*
 * Holds one JWT string, set once at construction and never changed afterwards.
 */
package com.zallador.is.wpm.config;

/**
 * POJO object for JWT data
 */
public class JwtConfig {

    private final String jwtToken;

    public JwtConfig(String jwtToken) {
        this.jwtToken = jwtToken;
    }

    public String getJwtToken() {
        return jwtToken;
    }

}
