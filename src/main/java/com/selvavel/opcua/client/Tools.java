/*
 * Turns a certificate and its private key, both as bytes, into a Prosys application or user
 * identity. Each public method parses the certificate first, then decodes the private key. The key
 * is decrypted only when a non-empty password is given. The key is then built with the algorithm
 * of the certificate's public key, so the key and the certificate must use the same algorithm.
 */
package com.selvavel.opcua.client;

import com.prosysopc.ua.ApplicationIdentity;
import com.prosysopc.ua.UserIdentity;

import java.io.ByteArrayInputStream;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Builds identities from a DER encoded X.509 certificate and its PKCS#8 DER encoded private key,
 * which is encrypted when a password is given (PBES1 or PBES2).
 */
public final class Tools {

    private Tools() {
    }

    public static ApplicationIdentity createApplicationIdentity(byte[] certificate, byte[] privateKey, String password)
            throws GeneralSecurityException {
        X509Certificate x509 = certificate(certificate);
        // The public half of the key pair comes from the certificate, so only the private key has
        // to be supplied.
        return new ApplicationIdentity(x509, new KeyPair(x509.getPublicKey(), privateKey(x509, privateKey, password)));
    }

    public static UserIdentity createUserIdentity(byte[] certificate, byte[] privateKey, String password) throws GeneralSecurityException {
        X509Certificate x509 = certificate(certificate);
        return new UserIdentity(x509, privateKey(x509, privateKey, password));
    }

    private static X509Certificate certificate(byte[] certificate) throws GeneralSecurityException {
        // Bytes that are not an X.509 certificate raise a CertificateException, which is a
        // GeneralSecurityException.
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(certificate));
    }

    private static PrivateKey privateKey(X509Certificate certificate, byte[] privateKey, String password) throws GeneralSecurityException {
        PKCS8EncodedKeySpec spec;
        // A null or empty password means the bytes are an unencrypted PKCS#8 key, used as given.
        if (password == null || password.isEmpty()) {
            spec = new PKCS8EncodedKeySpec(privateKey);
        } else {
            try {
                // Parsing throws IOException when the bytes are not an encrypted key structure;
                // the catch below rethrows it as a GeneralSecurityException.
                EncryptedPrivateKeyInfo encrypted = new EncryptedPrivateKeyInfo(privateKey);
                AlgorithmParameters parameters = encrypted.getAlgParameters();
                // a PBES2 key names its key derivation and cipher in its parameters
                String algorithm = "PBES2".equals(encrypted.getAlgName()) ? parameters.toString() : encrypted.getAlgName();
                // The same algorithm name selects both the cipher and the secret key factory, so
                // both sides agree on the derivation and the encryption.
                Cipher cipher = Cipher.getInstance(algorithm);
                // The stored parameters, such as the salt and iteration count, must match those
                // used at encryption, so they are passed to init together with the
                // password-derived key.
                cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance(algorithm)
                        .generateSecret(new PBEKeySpec(password.toCharArray())), parameters);
                // Decrypts the stored data and decodes the plain PKCS#8 key from it; bytes that do
                // not decode raise an exception.
                spec = encrypted.getKeySpec(cipher);
            } catch (java.io.IOException e) {
                throw new GeneralSecurityException("Not an encrypted private key", e);
            }
        }
        // The key factory is chosen by the certificate's key algorithm; for example, an RSA
        // certificate needs an RSA private key, and a key of another algorithm fails to decode.
        return KeyFactory.getInstance(certificate.getPublicKey().getAlgorithm()).generatePrivate(spec);
    }
}
