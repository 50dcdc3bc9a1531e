package com.wm.util;

/**
 * Character encodings of the server.
 */
public class EncUtil {

    private EncUtil() {
    }

    /**
     * @return the encoding of text sent over the network
     */
    public static String getNetEncoding() {
        return "UTF-8";
    }
}
