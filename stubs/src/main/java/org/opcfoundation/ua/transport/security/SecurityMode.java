package org.opcfoundation.ua.transport.security;

import org.eclipse.milo.opcua.stack.core.security.SecurityPolicy;
import org.eclipse.milo.opcua.stack.core.types.enumerated.MessageSecurityMode;

/**
 * Stand-in for the OPC UA stack's type of the same name, which no registry serves; it hands on to Eclipse Milo.
 * A security policy with the message security mode used with it.
 */
public enum SecurityMode {
    NONE(SecurityPolicy.None, MessageSecurityMode.None),
    BASIC128RSA15_SIGN(SecurityPolicy.Basic128Rsa15, MessageSecurityMode.Sign),
    BASIC128RSA15_SIGN_ENCRYPT(SecurityPolicy.Basic128Rsa15, MessageSecurityMode.SignAndEncrypt),
    BASIC256_SIGN(SecurityPolicy.Basic256, MessageSecurityMode.Sign),
    BASIC256_SIGN_ENCRYPT(SecurityPolicy.Basic256, MessageSecurityMode.SignAndEncrypt),
    BASIC256SHA256_SIGN(SecurityPolicy.Basic256Sha256, MessageSecurityMode.Sign),
    BASIC256SHA256_SIGN_ENCRYPT(SecurityPolicy.Basic256Sha256, MessageSecurityMode.SignAndEncrypt);

    private final SecurityPolicy policy;
    private final MessageSecurityMode messageMode;

    SecurityMode(SecurityPolicy policy, MessageSecurityMode messageMode) {
        this.policy = policy;
        this.messageMode = messageMode;
    }

    public SecurityPolicy getPolicy() {
        return policy;
    }

    public MessageSecurityMode getMessageMode() {
        return messageMode;
    }
}
