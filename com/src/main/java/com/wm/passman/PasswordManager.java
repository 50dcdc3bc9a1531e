/*
 * Declares storage of passwords under string handles. Callers can store a password with or without
 * an encryption code, read back the password or its code, remove it, or check whether a handle is
 * taken. Every method except handleInUse reports failure as PasswordManagerException.
 */
package com.wm.passman;

import com.wm.util.security.WmSecureString;

/**
 * Keeps passwords under handles.
 */
public interface PasswordManager {

    String adminHandlePrefix();

    boolean storePassword(String handle, WmSecureString pw) throws PasswordManagerException;

    boolean storePassword(String handle, WmSecureString pw, String encryptionCode) throws PasswordManagerException;

    /**
     * @return the password, or null for an unknown handle
     */
    WmSecureString retrievePassword(String handle) throws PasswordManagerException;

    String retrieveEncryptionCode(String handle) throws PasswordManagerException;

    boolean removePassword(String handle) throws PasswordManagerException;

    boolean handleInUse(String handle);
}
