package com.wm.lang.flow;

import com.wm.util.BundleText;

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
        // The int key is looked up by its decimal text, e.g. 42 becomes "42".
        super(BundleText.format(bundleClass, Integer.toString(key), defaultText, args));
    }
}
