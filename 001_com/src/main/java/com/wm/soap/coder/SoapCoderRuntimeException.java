package com.wm.soap.coder;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * SOAP data that cannot be coded.
 */
public class SoapCoderRuntimeException extends RuntimeException {

    /**
     * The message is the bundle's text for the key formatted with args, or dflt when it has none.
     */
    public SoapCoderRuntimeException(Class<?> bundle, String key, String dflt, Object... args) {
        super(text(bundle, key, dflt, args));
    }

    public SoapCoderRuntimeException(Throwable cause) {
        super(cause);
    }

    static String text(Class<?> bundle, String key, String dflt, Object... args) {
        try {
            return MessageFormat.format(ResourceBundle.getBundle(bundle.getName()).getString(key), args);
        } catch (MissingResourceException e) {
            return dflt;
        }
    }
}
