package com.wm.lang.flow;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * An expression that cannot be parsed or evaluated.
 */
public class WattExpressionException extends Exception {

    public WattExpressionException(String message) {
        super(message);
    }

    /**
     * The message is the bundle's text for the key, formatted with args, or defaultText when the
     * bundle has none.
     */
    public WattExpressionException(Class<?> bundleClass, int key, String defaultText, Object... args) {
        super(text(bundleClass, key, defaultText, args));
    }

    private static String text(Class<?> bundleClass, int key, String defaultText, Object... args) {
        try {
            return MessageFormat.format(ResourceBundle.getBundle(bundleClass.getName()).getString(Integer.toString(key)), args);
        } catch (MissingResourceException e) {
            return defaultText;
        }
    }
}
