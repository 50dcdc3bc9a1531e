package com.wm.soap.coder;

import com.wm.util.BundleText;

/**
 * SOAP data that cannot be coded.
 */
public class SoapCoderRuntimeException extends RuntimeException {

    /**
     * The message is the bundle's text for the key formatted with args, or dflt when it has none.
     */
    public SoapCoderRuntimeException(Class<?> bundle, String key, String dflt, Object... args) {
        // BundleText loads the bundle by this class's name, so the bundle class itself is passed,
        // not an instance.
        super(BundleText.format(bundle, key, dflt, args));
    }

    public SoapCoderRuntimeException(Throwable cause) {
        super(cause);
    }
}
