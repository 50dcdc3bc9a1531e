package com.wm.security;

/**
 * A private key with its certificate chain.
 */
public class ISKeyAndCert {
}
