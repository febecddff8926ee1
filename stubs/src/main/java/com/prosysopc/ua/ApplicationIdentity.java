package com.prosysopc.ua;

import java.security.KeyPair;
import java.security.cert.X509Certificate;

import org.eclipse.milo.opcua.stack.core.util.CertificateUtil;

/**
 * Stand-in for the OPC UA SDK's type of the same name, which no registry serves; it hands on to Eclipse Milo.
 * The certificate and key pair that a client signs and encrypts with; its application URI is the
 * certificate's.
 */
public class ApplicationIdentity {

    private final X509Certificate certificate;
    private final KeyPair keyPair;

    public ApplicationIdentity(X509Certificate certificate, KeyPair keyPair) {
        this.certificate = certificate;
        this.keyPair = keyPair;
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    public KeyPair getKeyPair() {
        return keyPair;
    }

    public String getApplicationUri() {
        return CertificateUtil.getSanUri(certificate).orElse("urn:selvavel:opcua:client");
    }
}
