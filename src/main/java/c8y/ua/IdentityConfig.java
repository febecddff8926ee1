package c8y.ua;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * A certificate (X.509, DER encoded) with its private key (PKCS#8, DER encoded; encrypted when a
 * password is given).
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class IdentityConfig implements Serializable {

    @ToString.Exclude
    private byte[] certificate;

    @ToString.Exclude
    private byte[] privateKey;

    @ToString.Exclude
    private String password;
}
