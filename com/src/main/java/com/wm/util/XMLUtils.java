package com.wm.util;

import com.wm.lang.xml.token.WMTokenSource;

/**
 * XML name rules.
 */
public class XMLUtils {

    private XMLUtils() {
    }

    /**
     * @return whether the text is an NCName or prefix:NCName
     */
    public static boolean validateQName(String name) {
        if (name == null) {
            return false;
        }
        int colon = name.indexOf(':');
        // Only the first colon splits the name. "a:b:c" fails because the local part still holds a
        // colon, and ":a" or "a:" fail on the empty part.
        return colon < 0 ? isNCName(name) : isNCName(name.substring(0, colon)) && isNCName(name.substring(colon + 1));
    }

    /**
     * @return whether the text is an XML name without a colon
     */
    private static boolean isNCName(String name) {
        return !name.isEmpty() && name.indexOf(':') < 0 && WMTokenSource.isNameStartChar(name.charAt(0))
                && name.chars().allMatch(c -> WMTokenSource.isNameChar((char) c));
    }
}
