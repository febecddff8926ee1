/*
 * The constructor builds the configuration and starts the namespace, but the endpoints do not
 * accept connections until start() has completed. stop() shuts down the namespace first, then the
 * server, and closes the trust list last.
 */
package com.selvavel.opcua.standin;

import java.nio.file.Files;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Set;

import org.eclipse.milo.opcua.sdk.server.OpcUaServer;
import org.eclipse.milo.opcua.sdk.server.api.config.OpcUaServerConfig;
import org.eclipse.milo.opcua.sdk.server.identity.AnonymousIdentityValidator;
import org.eclipse.milo.opcua.sdk.server.identity.CompositeValidator;
import org.eclipse.milo.opcua.sdk.server.identity.UsernameIdentityValidator;
import org.eclipse.milo.opcua.stack.core.security.DefaultCertificateManager;
import org.eclipse.milo.opcua.stack.core.security.DefaultTrustListManager;
import org.eclipse.milo.opcua.stack.core.security.SecurityPolicy;
import org.eclipse.milo.opcua.stack.core.types.builtin.LocalizedText;
import org.eclipse.milo.opcua.stack.core.types.enumerated.MessageSecurityMode;
import org.eclipse.milo.opcua.stack.core.types.enumerated.UserTokenType;
import org.eclipse.milo.opcua.stack.core.types.structured.UserTokenPolicy;
import org.eclipse.milo.opcua.stack.core.util.SelfSignedCertificateBuilder;
import org.eclipse.milo.opcua.stack.core.util.SelfSignedCertificateGenerator;
import org.eclipse.milo.opcua.stack.server.EndpointConfiguration;
import org.eclipse.milo.opcua.stack.server.security.ServerCertificateValidator;

/**
 * Stand-in for an OPC UA server (a device, which is not rebuilt here), on Eclipse Milo's server
 * SDK. It listens on localhost at the given port, path /standin, with two endpoints: security None
 * and Basic256Sha256 SignAndEncrypt, its certificate self-signed at start. Anonymous users and the
 * one user name and password it is given may sign in; every client certificate is accepted. Its
 * nodes are those of StandInNamespace.
 */
public class StandInOpcUaServer {

    public static final String APPLICATION_URI = "urn:selvavel:opcua:stand-in-server";

    private final OpcUaServer server;
    private final DefaultTrustListManager trustList;
    private final StandInNamespace namespace;
    private final int port;

    public StandInOpcUaServer(int port, String userName, String password) throws Exception {
        this.port = port;
        trustList = new DefaultTrustListManager(Files.createTempDirectory("stand-in-pki").toFile());
        KeyPair keyPair = SelfSignedCertificateGenerator.generateRsaKeyPair(2048);
        X509Certificate certificate = new SelfSignedCertificateBuilder(keyPair).setCommonName("Stand-in OPC UA server")
                .setApplicationUri(APPLICATION_URI).addDnsName("localhost").addIpAddress("127.0.0.1").build();
        EndpointConfiguration.Builder endpoint = EndpointConfiguration.newBuilder().setBindAddress("localhost").setHostname("localhost")
                .setBindPort(port).setPath("/standin").setCertificate(certificate);
        OpcUaServerConfig config = OpcUaServerConfig.builder()
                .setApplicationUri(APPLICATION_URI)
                .setApplicationName(LocalizedText.english("Stand-in OPC UA server"))
                .setProductUri(APPLICATION_URI)
                .setEndpoints(Set.of(
                        endpoint.copy().setSecurityPolicy(SecurityPolicy.None).setSecurityMode(MessageSecurityMode.None)
                                .addTokenPolicies(OpcUaServerConfig.USER_TOKEN_POLICY_ANONYMOUS, userNamePolicy(SecurityPolicy.None)).build(),
                        endpoint.copy().setSecurityPolicy(SecurityPolicy.Basic256Sha256).setSecurityMode(MessageSecurityMode.SignAndEncrypt)
                                .addTokenPolicies(OpcUaServerConfig.USER_TOKEN_POLICY_ANONYMOUS, userNamePolicy(SecurityPolicy.Basic256Sha256)).build()))
                .setCertificateManager(new DefaultCertificateManager(keyPair, certificate))
                .setTrustListManager(trustList)
                .setCertificateValidator(new AcceptingValidator())
                .setIdentityValidator(new CompositeValidator(AnonymousIdentityValidator.INSTANCE, new UsernameIdentityValidator(false,
                        challenge -> userName.equals(challenge.getUsername()) && password.equals(challenge.getPassword()))))
                .build();
        server = new OpcUaServer(config);
        namespace = new StandInNamespace(server);
        namespace.startup();
    }

    /**
     * The user name token policy of an endpoint: the token is encrypted with the endpoint's own policy.
     */
    private static UserTokenPolicy userNamePolicy(SecurityPolicy policy) {
        return new UserTokenPolicy("username", UserTokenType.UserName, null, null, policy.getUri());
    }

    public void start() throws Exception {
        server.startup().get();
    }

    public void stop() throws Exception {
        namespace.shutdown();
        server.shutdown().get();
        trustList.close();
    }

    public String getEndpointUrl() {
        return "opc.tcp://localhost:" + port + "/standin";
    }

    private static class AcceptingValidator implements ServerCertificateValidator {

        @Override
        public void validateCertificateChain(List<X509Certificate> certificateChain) {
        }

        @Override
        public void validateCertificateChain(List<X509Certificate> certificateChain, String applicationUri) {
        }
    }
}
