package com.wm.app.b2b.server;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A service that failed on the server.
 */
public class ServiceException extends Exception {

    /**
     * The message is the bundle's text for the key formatted with args, or dflt when the bundle
     * has none.
     */
    public ServiceException(Class<?> bundleClass, String key, String dflt, Object[] args) {
        super(text(bundleClass, key, dflt, args));
    }

    private static String text(Class<?> bundleClass, String key, String dflt, Object[] args) {
        try {
            return MessageFormat.format(ResourceBundle.getBundle(bundleClass.getName()).getString(key), args);
        } catch (MissingResourceException e) {
            return dflt;
        }
    }
}
