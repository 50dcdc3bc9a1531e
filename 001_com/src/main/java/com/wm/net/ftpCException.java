package com.wm.net;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * An FTP command or connection that failed.
 */
public class ftpCException extends Exception {

    /**
     * The message is the bundle's text for the key formatted with arg, or defaultText when the
     * bundle has none.
     */
    public ftpCException(Class<?> bundle, int key, String defaultText, String arg) {
        super(text(bundle, key, defaultText, arg));
    }

    private static String text(Class<?> bundle, int key, String defaultText, String arg) {
        try {
            return MessageFormat.format(ResourceBundle.getBundle(bundle.getName()).getString(Integer.toString(key)), arg);
        } catch (MissingResourceException e) {
            return defaultText;
        }
    }
}
