package com.wm.util;

/**
 * Base64 in the standard alphabet with padding and no line breaks.
 */
public class Base64 {

    private Base64() {
    }

    public static byte[] encode(byte[] data) {
        // These are the JDK basic coders; decode throws IllegalArgumentException for characters
        // outside that alphabet.
        return java.util.Base64.getEncoder().encode(data);
    }

    public static byte[] decode(byte[] data) {
        return java.util.Base64.getDecoder().decode(data);
    }
}
