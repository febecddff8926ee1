package org.opcfoundation.ua.transport.security;

import org.eclipse.milo.opcua.stack.client.security.ClientCertificateValidator;

/**
 * Stand-in for the OPC UA stack's type of the same name, which no registry serves; it hands on to Eclipse Milo.
 * Accepts every server certificate.
 */
public class AllowAllCertificatesValidator extends ClientCertificateValidator.InsecureValidator {
}
