package com.selvavel.opcua.client;

import java.util.Arrays;

import org.opcfoundation.ua.transport.security.SecurityMode;

/**
 * Reads the security mode of a server configuration, written as the name of a SecurityMode, e.g.
 * "NONE" or "BASIC256SHA256_SIGN_ENCRYPT".
 */
public final class SecurityModeParser {

    private SecurityModeParser() {
    }

    public static boolean isValidSecurityMode(String securityMode) {
        return Arrays.stream(SecurityMode.values()).anyMatch(mode -> mode.name().equals(securityMode));
    }
}
