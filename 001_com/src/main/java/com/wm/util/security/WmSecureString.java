package com.wm.util.security;

/**
 * Holds a secret as characters rather than as a shared String.
 */
public class WmSecureString {

    private final char[] value;

    public WmSecureString(String value) {
        this.value = value == null ? null : value.toCharArray();
    }

    /**
     * @return the secret text, or null when none was given
     */
    @Override
    public String toString() {
        return value == null ? null : new String(value);
    }
}
