package com.zallador.is.wpm.config;

/**
 * POJO object for SSH private key data
 */
public class PrivateKeyConfig {

    private final String privateKeyPath;

    private final String passphrase;

    /**
     * Neither value is checked, so either may be null, and GitRepoConfig then writes null under
     * that key.
     */
    public PrivateKeyConfig(String privateKeyPath, String passphrase) {
        this.privateKeyPath = privateKeyPath;
        this.passphrase = passphrase;
    }

    public String getPrivateKeyPath() {
        return privateKeyPath;
    }

    public String getPassphrase() {
        return passphrase;
    }
}
