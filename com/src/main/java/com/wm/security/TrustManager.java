package com.wm.security;

/**
 * The key and chain the current thread presents to servers.
 */
public class TrustManager {

    /**
     * Each thread sees only the value it set itself, and a thread that never set one gets null.
     */
    private static final ThreadLocal<ISKeyAndCert> KEY_AND_CHAIN = new ThreadLocal<>();

    private TrustManager() {
    }

    public static ISKeyAndCert getKeyAndChain() {
        return KEY_AND_CHAIN.get();
    }

    public static void setKeyAndChain(ISKeyAndCert keyAndChain) {
        KEY_AND_CHAIN.set(keyAndChain);
    }
}
