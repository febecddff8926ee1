package org.opcfoundation.ua.transport.security;

/**
 * Stand-in for the OPC UA stack's type of the same name, which no registry serves.
 * A security policy with the message security mode used with it.
 */
public enum SecurityMode {
    NONE,
    BASIC128RSA15_SIGN, BASIC128RSA15_SIGN_ENCRYPT,
    BASIC256_SIGN, BASIC256_SIGN_ENCRYPT,
    BASIC256SHA256_SIGN, BASIC256SHA256_SIGN_ENCRYPT
}
