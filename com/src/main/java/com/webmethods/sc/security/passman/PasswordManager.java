package com.webmethods.sc.security.passman;

import com.webmethods.sc.WmSecureString;

/**
 * The low-level password store.
 */
public interface PasswordManager {

    boolean storePassword(String handle, WmSecureString pw, String encryptionCode) throws PasswordManagerException;

    /**
     * @return the password, or null for an unknown handle
     */
    WmSecureString retrievePassword(String handle) throws PasswordManagerException;

    String retrieveEncryptionCode(String handle) throws PasswordManagerException;

    boolean removePassword(String handle) throws PasswordManagerException;

    /**
     * Unlike the other calls, this one declares no checked exception.
     */
    boolean handleInUse(String handle);
}
