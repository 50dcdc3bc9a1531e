package com.wm.util;

import java.net.Proxy;

/**
 * A proxy chosen for a connection.
 */
public class ISProxyWrapper {

    /**
     * Holds the selected Proxy exactly as given; a null value is not rejected.
     */
    private final Proxy proxy;

    public ISProxyWrapper(Proxy proxy) {
        this.proxy = proxy;
    }

    public Proxy getProxy() {
        return proxy;
    }
}
