package com.wm.lang.wsdl;

import com.wm.util.BundleText;

/**
 * A WSDL description that cannot be read.
 */
public class WSDException extends Exception {

    /**
     * The message is the bundle's text for the key formatted with args, or dflt when it has none.
     */
    public WSDException(Class<?> bundle, String key, String dflt, Object... args) {
        // Placeholders in the bundle text are filled from args in order.
        super(BundleText.format(bundle, key, dflt, args));
    }

    public WSDException(Throwable cause) {
        // The message comes from the cause, as Exception(Throwable) does.
        super(cause);
    }
}
