package com.prosysopc.ua;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.eclipse.milo.opcua.sdk.client.api.identity.IdentityProvider;
import org.eclipse.milo.opcua.sdk.client.api.identity.UsernameProvider;
import org.eclipse.milo.opcua.sdk.client.api.identity.X509IdentityProvider;

/**
 * Stand-in for the OPC UA SDK's type of the same name, which no registry serves; it hands on to Eclipse Milo.
 * The user that a client signs in as: a user name with its password, or a certificate with its key.
 */
public class UserIdentity {

    private final IdentityProvider provider;

    public UserIdentity(String userName, String password) {
        this.provider = new UsernameProvider(userName, password);
    }

    public UserIdentity(X509Certificate certificate, PrivateKey privateKey) {
        this.provider = new X509IdentityProvider(certificate, privateKey);
    }

    public IdentityProvider getProvider() {
        return provider;
    }
}
