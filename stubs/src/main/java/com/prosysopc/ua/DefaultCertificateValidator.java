package com.prosysopc.ua;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.X509Certificate;
import java.util.List;

import org.eclipse.milo.opcua.stack.client.security.ClientCertificateValidator;
import org.eclipse.milo.opcua.stack.core.StatusCodes;
import org.eclipse.milo.opcua.stack.core.UaException;
import org.eclipse.milo.opcua.stack.core.util.validation.CertificateValidationUtil;
import org.eclipse.milo.opcua.stack.core.util.validation.ValidationCheck;

/**
 * Stand-in for the OPC UA SDK's type of the same name, which no registry serves; it hands on to Eclipse Milo.
 * Accepts a server's certificate chain only when it leads to a certificate of the store's trusted
 * folder and each certificate on the way is valid; a refused server certificate is written to the
 * store's rejected folder. The session's checks add the application URI and the host name.
 */
public class DefaultCertificateValidator implements ClientCertificateValidator {

    private final PkiDirectoryCertificateStore store;

    public DefaultCertificateValidator(PkiDirectoryCertificateStore store) {
        this.store = store;
    }

    @Override
    public void validateCertificateChain(List<X509Certificate> certificateChain) throws UaException {
        PKIXCertPathBuilderResult path;
        try {
            path = CertificateValidationUtil.buildTrustedCertPath(certificateChain, store.getTrustedCertificates(), List.of());
        } catch (UaException e) {
            try {
                store.reject(certificateChain.get(0));
            } catch (IOException | GeneralSecurityException writeError) {
                e.addSuppressed(writeError);
            }
            throw e;
        } catch (IOException | GeneralSecurityException e) {
            throw new UaException(StatusCodes.Bad_SecurityChecksFailed, e);
        }
        CertificateValidationUtil.validateTrustedCertPath(path.getCertPath(), path.getTrustAnchor(), List.of(),
                ValidationCheck.NO_OPTIONAL_CHECKS, false);
    }

    @Override
    public void validateCertificateChain(List<X509Certificate> certificateChain, String applicationUri, String... validHostNames)
            throws UaException {
        validateCertificateChain(certificateChain);
        CertificateValidationUtil.checkApplicationUri(certificateChain.get(0), applicationUri);
        CertificateValidationUtil.checkHostnameOrIpAddress(certificateChain.get(0), validHostNames);
    }
}
