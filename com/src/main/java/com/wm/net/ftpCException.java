package com.wm.net;

import com.wm.util.BundleText;

/**
 * An FTP command or connection that failed.
 */
public class ftpCException extends Exception {

    /**
     * The message is the bundle's text for the key formatted with arg, or defaultText when the
     * bundle has none.
     */
    public ftpCException(Class<?> bundle, int key, String defaultText, String arg) {
        // The int key becomes its decimal string, the same form as the keys in FtpExceptionBundle.
        super(BundleText.format(bundle, Integer.toString(key), defaultText, arg));
    }
}
