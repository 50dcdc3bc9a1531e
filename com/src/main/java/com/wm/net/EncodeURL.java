package com.wm.net;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * URL encoding of form values, in UTF-8 (a space is "+").
 */
public class EncodeURL {

    private EncodeURL() {
    }

    public static String encode(String s) {
        // "a b" becomes "a+b", and non-ASCII text is encoded as UTF-8 bytes.
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    public static String decode(String s) {
        // "+" decodes to a space. A malformed escape such as "%G1" makes URLDecoder throw
        // IllegalArgumentException.
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }
}
