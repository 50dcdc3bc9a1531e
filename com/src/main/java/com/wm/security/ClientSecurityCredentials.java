package com.wm.security;

/**
 * Credentials a client presents to a server.
 */
public class ClientSecurityCredentials {
}
