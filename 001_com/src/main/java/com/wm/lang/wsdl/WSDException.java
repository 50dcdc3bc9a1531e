package com.wm.lang.wsdl;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A WSDL description that cannot be read.
 */
public class WSDException extends Exception {

    /**
     * The message is the bundle's text for the key formatted with args, or dflt when it has none.
     */
    public WSDException(Class<?> bundle, String key, String dflt, Object... args) {
        super(text(bundle, key, dflt, args));
    }

    public WSDException(Throwable cause) {
        super(cause);
    }

    private static String text(Class<?> bundle, String key, String dflt, Object... args) {
        try {
            return MessageFormat.format(ResourceBundle.getBundle(bundle.getName()).getString(key), args);
        } catch (MissingResourceException e) {
            return dflt;
        }
    }
}
