package com.wm.app.b2b.server;

import com.wm.util.BundleText;

/**
 * A service that failed on the server.
 */
public class ServiceException extends Exception {

    /**
     * The message is the bundle's text for the key formatted with args, or dflt when the bundle
     * has none.
     */
    public ServiceException(Class<?> bundleClass, String key, String dflt, Object[] args) {
        // Checked, unlike the client-side ServiceException with the same simple name.
        super(BundleText.format(bundleClass, key, dflt, args));
    }
}
