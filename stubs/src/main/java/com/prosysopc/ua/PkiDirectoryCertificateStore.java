package com.prosysopc.ua;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.stream.Stream;

/**
 * Stand-in for the OPC UA SDK's type of the same name, which no registry serves.
 * A directory of certificates: the trusted ones in its folder trusted/, one DER or PEM file each,
 * and the ones a validator refused in its folder rejected/, from where they can be moved to trusted/.
 */
public class PkiDirectoryCertificateStore {

    private final Path trusted;
    private final Path rejected;

    public PkiDirectoryCertificateStore(String directory) {
        this.trusted = Paths.get(directory, "trusted");
        this.rejected = Paths.get(directory, "rejected");
    }

    List<X509Certificate> getTrustedCertificates() throws IOException, GeneralSecurityException {
        List<X509Certificate> certificates = new ArrayList<>();
        if (Files.isDirectory(trusted)) {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            try (Stream<Path> files = Files.list(trusted)) {
                for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                    try (InputStream in = Files.newInputStream(file)) {
                        certificates.add((X509Certificate) factory.generateCertificate(in));
                    }
                }
            }
        }
        return certificates;
    }

    /**
     * Writes the certificate, DER encoded, to rejected/ under its SHA-1 thumbprint.
     */
    void reject(X509Certificate certificate) throws IOException, GeneralSecurityException {
        byte[] encoded = certificate.getEncoded();
        String thumbprint = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(encoded));
        Files.createDirectories(rejected);
        Files.write(rejected.resolve(thumbprint + ".der"), encoded);
    }
}
