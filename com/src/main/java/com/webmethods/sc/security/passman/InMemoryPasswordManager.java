/*
 * Keeps passwords and encryption codes in two synchronized maps keyed by handle; storing the same
 * handle again replaces both entries.
 */
package com.webmethods.sc.security.passman;

import com.webmethods.sc.WmSecureString;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A password store held in memory.
 */
public class InMemoryPasswordManager implements PasswordManager {

    private final Map<String, char[]> passwords = Collections.synchronizedMap(new HashMap<>());
    private final Map<String, String> encryptionCodes = Collections.synchronizedMap(new HashMap<>());

    @Override
    public boolean storePassword(String handle, WmSecureString pw, String encryptionCode) {
        // getChars hands back a copy, so erasing pw afterwards leaves the stored characters
        // intact.
        passwords.put(handle, pw.getChars());
        encryptionCodes.put(handle, encryptionCode);
        return true;
    }

    @Override
    public WmSecureString retrievePassword(String handle) {
        char[] chars = passwords.get(handle);
        // The WmSecureString constructor copies the array, so erasing the returned secret does not
        // clear the stored one.
        return chars == null ? null : new WmSecureString(chars);
    }

    @Override
    public String retrieveEncryptionCode(String handle) {
        return encryptionCodes.get(handle);
    }

    @Override
    public boolean removePassword(String handle) {
        encryptionCodes.remove(handle);
        // The result reflects only the password map; the encryption code is dropped either way.
        return passwords.remove(handle) != null;
    }

    @Override
    public boolean handleInUse(String handle) {
        // Only the password map is checked, not the encryption codes.
        return passwords.containsKey(handle);
    }
}
