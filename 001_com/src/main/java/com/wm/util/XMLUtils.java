package com.wm.util;

import java.util.regex.Pattern;

/**
 * XML name rules.
 */
public class XMLUtils {

    private static final Pattern QNAME = Pattern.compile("([A-Za-z_][A-Za-z0-9._-]*:)?[A-Za-z_][A-Za-z0-9._-]*");

    private XMLUtils() {
    }

    /**
     * @return whether the text is an NCName or prefix:NCName
     */
    public static boolean validateQName(String name) {
        return name != null && QNAME.matcher(name).matches();
    }
}
