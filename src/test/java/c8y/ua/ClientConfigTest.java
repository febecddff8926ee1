/*
 * Checks ClientConfig validation and identity-mode mapping, and checks that OpcUaServer validation
 * includes its client config. Each error case starts from the same valid config and changes one
 * setting, so the message from the first failing check names that setting. checkParameter returns
 * an Either whose left side is the error message.
 */
package c8y.ua;

import static org.assertj.core.api.Assertions.assertThat;

import com.selvavel.opcua.client.model.OpcUaServer;

import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

class ClientConfigTest {

    /**
     * Baseline that passes every check; anonymous identity needs no credentials or keystore.
     */
    private static ClientConfig valid() {
        return ClientConfig.builder().securityMode("NONE").serverUrl("opc.tcp://localhost:4840")
                .userIdentityMode("Anonymous").timeout(30L).statusCheckInterval(30L).build();
    }

    private static String error(Consumer<ClientConfig> change) {
        ClientConfig config = valid();
        change.accept(config);
        // swap makes a left error message the value, so a config that passes yields the
        // placeholder text valid instead.
        return config.checkParameter().swap().getOrElse("valid");
    }

    @Test
    void checksEachParameterInTurn() {
        assertThat(valid().checkParameter().get()).isTrue();
        assertThat(error(c -> c.setSecurityMode(" "))).isEqualTo("securityMode not set");
        assertThat(error(c -> c.setSecurityMode("SIGN_ALL"))).isEqualTo("Invalid security mode");
        assertThat(error(c -> c.setServerUrl(null))).isEqualTo("serverUrl is empty");
        assertThat(error(c -> c.setServerUrl("ftp://host"))).isEqualTo("not supported protocol for opcua server");
        assertThat(error(c -> c.setUserIdentityMode("userAndPassword"))).isEqualTo("username and password must not be empty");
        // Lowercase certificate still selects the certificate checks. These run keystoreBinaryId,
        // then keystorePass, then certificatePass, so each later case fills in the fields checked
        // before it.
        assertThat(error(c -> c.setUserIdentityMode("certificate"))).isEqualTo("keystoreBinaryId is empty");
        assertThat(error(c -> {
            c.setUserIdentityMode("Certificate");
            c.setKeystoreBinaryId("7");
        })).isEqualTo("keystorePass is empty");
        assertThat(error(c -> {
            c.setUserIdentityMode("Certificate");
            c.setKeystoreBinaryId("7");
            c.setKeystorePass("k");
        })).isEqualTo("certificatePass is empty");
        assertThat(error(c -> c.setTimeout(0L))).isEqualTo("timeout not set > 0");
        assertThat(error(c -> c.setStatusCheckInterval(-1L))).isEqualTo("statusCheckInterval not set > 0");
        // A timeout must be positive only when it is set; null skips that check.
        assertThat(error(c -> c.setTimeout(null))).isEqualTo("valid");
    }

    @Test
    void identityModeNamesMapToTokenTypes() {
        ClientConfig config = new ClientConfig();
        config.setUserIdentityMode("IssuedToken");
        assertThat(config.getUserIdentityMode()).isEqualTo("IssuedToken");
        // The setter maps userAndPassword to UserName and maps an unknown name or null to
        // Anonymous, while IssuedToken is kept as given.
        config.setUserIdentityMode("userAndPassword");
        assertThat(config.getUserIdentityMode()).isEqualTo("UserName");
        config.setUserIdentityMode("something");
        assertThat(config.getUserIdentityMode()).isEqualTo("Anonymous");
        config.setUserIdentityMode(null);
        assertThat(config.getUserIdentityMode()).isEqualTo("Anonymous");
    }

    @Test
    void serverConfigurationIncludesItsClientConfig() {
        assertThat(new OpcUaServer("1", "gw", "server", 5, valid()).checkConfiguration().get()).isTrue();
        // The four-argument constructor omits requiredInterval, and a value of 0 fails. A failing
        // client config passes its own message through, for example serverUrl is empty.
        assertThat(new OpcUaServer("1", "", "server", valid()).checkConfiguration().getLeft()).isEqualTo("gateway id is empty");
        assertThat(new OpcUaServer("1", "gw", "server", 0, valid()).checkConfiguration().getLeft()).isEqualTo("requiredInterval has wrong size");
        assertThat(new OpcUaServer("1", "gw", "server", null).checkConfiguration().getLeft()).isEqualTo("config is empty");
        ClientConfig broken = valid();
        broken.setServerUrl("");
        assertThat(new OpcUaServer("1", "gw", "server", broken).checkConfiguration().getLeft()).isEqualTo("serverUrl is empty");
    }
}
