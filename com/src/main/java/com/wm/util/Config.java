package com.wm.util;

/**
 * Server settings, read from the system properties.
 */
public class Config {

    private Config() {
    }

    /**
     * @return the setting named key, or dflt when it is not set
     */
    public static String getProperty(String dflt, String key) {
        // The default comes first and the key second, the reverse of System.getProperty.
        return System.getProperty(key, dflt);
    }

    /**
     * @return the setting named key, or null when it is not set
     */
    public static String getProperty(String key) {
        return System.getProperty(key);
    }

    /**
     * @return the setting as a positive number, or dflt when it is unset, not a number or not positive
     */
    public static int getPositiveIntProperty(int dflt, String key) {
        try {
            // An unset key becomes "" and fails parsing, giving dflt. trim lets " 8 " give 8; "0"
            // or "-3" give dflt.
            int value = Integer.parseInt(System.getProperty(key, "").trim());
            return value > 0 ? value : dflt;
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /**
     * @return true or false for a setting of that text in any case, else dflt
     */
    public static boolean getBooleanProperty(boolean dflt, String key) {
        String value = System.getProperty(key);
        // Any case matches: "TRUE" gives true, and "yes" or unset gives dflt.
        if ("true".equalsIgnoreCase(value)) {
            return true;
        }
        if ("false".equalsIgnoreCase(value)) {
            return false;
        }
        return dflt;
    }
}
