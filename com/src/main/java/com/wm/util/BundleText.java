package com.wm.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Message texts of resource bundles.
 */
public class BundleText {

    private BundleText() {
    }

    /**
     * @return the bundle's text for the key formatted with args, or dflt when the bundle has none
     */
    public static String format(Class<?> bundle, String key, String dflt, Object... args) {
        try {
            // The bundle is loaded by the class's binary name in the default locale; a missing
            // bundle or missing key gives dflt. With no args, placeholders stay literal, such as
            // "{0}".
            return MessageFormat.format(ResourceBundle.getBundle(bundle.getName()).getString(key), args);
        } catch (MissingResourceException e) {
            return dflt;
        }
    }
}
