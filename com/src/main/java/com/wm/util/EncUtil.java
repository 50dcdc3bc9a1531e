package com.wm.util;

/**
 * Character encodings of the server.
 */
public class EncUtil {

    private EncUtil() {
    }

    /**
     * @return the text in Unicode NFC, or null for null
     */
    public static String normalize(String text) {
        // NFC composes characters: e followed by a combining acute becomes the single character é.
        return text == null ? null : java.text.Normalizer.normalize(text, java.text.Normalizer.Form.NFC);
    }

    /**
     * @return the encoding of text sent over the network
     */
    public static String getNetEncoding() {
        return "UTF-8";
    }
}
