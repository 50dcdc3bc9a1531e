package com.wm.util.security;

/**
 * Holds a secret as characters rather than as a shared String.
 */
public class WmSecureString {

    private final char[] value;

    public WmSecureString(String value) {
        // A null String leaves value null. Arrays.equals and Arrays.hashCode then make two such
        // instances equal, with hash 0.
        this.value = value == null ? null : value.toCharArray();
    }

    /**
     * @param value copied, so the caller may clear its array
     */
    public WmSecureString(char[] value) {
        // Unlike the String constructor, a null array throws NullPointerException here.
        this.value = value.clone();
    }

    /**
     * @return a copy of the characters, or null when none were given
     */
    public char[] getChars() {
        return value == null ? null : value.clone();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof WmSecureString && java.util.Arrays.equals(value, ((WmSecureString) other).value);
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(value);
    }

    /**
     * @return the secret text, or null when none was given
     */
    @Override
    public String toString() {
        return value == null ? null : new String(value);
    }
}
