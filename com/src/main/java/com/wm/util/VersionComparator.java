package com.wm.util;

import java.util.Comparator;

/**
 * Orders dotted version strings part by part, numerically where both parts are numbers
 * ("10.4" &lt; "10.15"); missing parts count as 0. An unknown (null) version has no order and
 * compares equal.
 */
public class VersionComparator implements Comparator<String> {

    @Override
    public int compare(String v1, String v2) {
        if (v1 == null || v2 == null) {
            return 0;
        }
        String[] p1 = v1.trim().split("\\.");
        String[] p2 = v2.trim().split("\\.");
        for (int i = 0; i < Math.max(p1.length, p2.length); i++) {
            String a = i < p1.length ? p1[i] : "0";
            String b = i < p2.length ? p2[i] : "0";
            int result;
            if (a.matches("\\d+") && b.matches("\\d+")) {
                // BigInteger keeps long digit runs from overflowing. "1.0" equals "1", and "01"
                // equals "1". A non-numeric part compares as text, so "1.10" sorts before "1.a".
                result = new java.math.BigInteger(a).compareTo(new java.math.BigInteger(b));
            } else {
                result = a.compareTo(b);
            }
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }
}
