package com.webmethods.sc;

/**
 * Holds a secret as characters.
 */
public class WmSecureString {

    private final char[] value;

    /**
     * @param value copied, so the caller may clear its array
     */
    public WmSecureString(char[] value) {
        this.value = value.clone();
    }

    /**
     * @return a copy of the characters
     */
    public char[] getChars() {
        // Each call returns a fresh copy, so erasing the result leaves this holder intact.
        return value.clone();
    }

    /**
     * Overwrites the characters.
     */
    public void erase() {
        // Clears only this holder's array; copies returned earlier by getChars keep their
        // characters.
        java.util.Arrays.fill(value, '\0');
    }

    @Override
    public String toString() {
        return new String(value);
    }
}
