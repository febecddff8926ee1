/*
 * Checks how AuthConfig is written to JSON and read back through the svenson helpers in JSONBase,
 * and how the user management source and authentication config type follow from type and grant.
 * The _type key chooses the subclass on parsing, so a basic config can be read from that key
 * alone. The token checks compare a token's iat, in seconds, with the time the signing keys were
 * generated.
 */
package com.selvavel.model.tenant.auth;

import static org.assertj.core.api.Assertions.assertThat;

import com.selvavel.model.JSONBase;
import com.selvavel.model.tenant.auth.AuthConfig.AuthenticationConfigType;
import com.selvavel.model.tenant.auth.AuthConfig.Type;

import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.jupiter.api.Test;

class AuthConfigTest {

    @Test
    void oauthConfigRoundTripsThroughJson() {
        OnNewUser onNewUser = new OnNewUser();
        onNewUser.setProperty("dynamicMapping", "on");
        DateTime generated = new DateTime(2020, 1, 2, 3, 4, DateTimeZone.UTC);
        AuthConfig config = AuthConfig.oAuth2Config().id("a1").providerName("idp")
                .grantType(GrantType.AUTHORIZATION_CODE).onNewUser(onNewUser)
                .jwtKeysGenerationTime(generated).buildOAuthConfig();

        String json = JSONBase.getJSON().forValue(config);
        Map<?, ?> map = JSONBase.getJSONParser().parse(Map.class, json);
        AuthConfig back = JSONBase.getJSONParser().parse(AuthConfig.class, json);

        // The oauth2 type yields a REMOTE user management source in the JSON, although the builder
        // never sets one.
        assertThat(map.get("type")).isEqualTo("oauth2");
        assertThat(map.get("_type")).isEqualTo("OAuth2Config");
        assertThat(map.get("userManagementSource")).isEqualTo("REMOTE");
        assertThat(back.getType()).isEqualTo(Type.oauth2);
        assertThat(back.getId()).isEqualTo("a1");
        assertThat(back.getGrantType()).isEqualTo(GrantType.AUTHORIZATION_CODE);
        assertThat(back.getOnNewUser().getProperty("dynamicMapping")).isEqualTo("on");
        // Comparing milliseconds checks for the same instant, whatever time zone the parsed
        // DateTime carries.
        assertThat(back.getJwtKeysGenerationTime().getMillis()).isEqualTo(generated.getMillis());
        assertThat(back).isEqualTo(config);
    }

    @Test
    void basicConfigIsReadFromUnderscoreTypeAlone() {
        AuthConfig basic = AuthConfig.basicAuthConfig().id("b").buildBasicConfig();
        assertThat(JSONBase.getJSON().forValue(basic)).contains("\"_type\":\"BasicAuthConfig\"");

        AuthConfig back = JSONBase.getJSONParser().parse(AuthConfig.class, "{\"_type\":\"BasicAuthConfig\"}");

        assertThat(back.isBasic()).isTrue();
        assertThat(back.getUserManagementSource()).isEqualTo(UserManagementSource.INTERNAL);
        assertThat(AuthenticationConfigType.of(back).get()).isEqualTo(AuthenticationConfigType.BASIC);
    }

    @Test
    void derivesSourceAndConfigTypeFromTypeAndGrant() {
        AuthConfig password = AuthConfig.oAuth2Config().type(Type.oauth2_internal).grantType(GrantType.PASSWORD)
                .buildOAuthConfig();
        // oauth2_internal with the password grant has no source until one is set, and without a
        // source no config type is derived.
        assertThat(password.getUserManagementSource()).isNull();
        assertThat(AuthenticationConfigType.of(password).isPresent()).isFalse();

        password.setUserManagementSource(UserManagementSource.INTERNAL);
        assertThat(AuthenticationConfigType.of(password).get()).isEqualTo(AuthenticationConfigType.PASSWORD_CODE_GRANT_INTERNAL);
        assertThat(password.isOAuthInternal()).isTrue();
        assertThat(AuthenticationConfigType.of(null).isPresent()).isFalse();
    }

    @Test
    void tokenIsSignedByCurrentKeysOnlyWhenIssuedAfterTheirGeneration() {
        AuthConfig config = AuthConfig.oAuth2Config().buildOAuthConfig();
        // iat is in seconds, and the ten-second margin on each side keeps the cases clear of
        // rounding. For example, with keys generated at second 1000, an iat of 990 is older and
        // 1010 is newer.
        long before = System.currentTimeMillis() / 1000 - 10;
        config.updateJwkKeysGenerationTime();
        long after = System.currentTimeMillis() / 1000 + 10;

        assertThat(config.isTokenSignedByCurrentKeys("{\"iat\":" + before + "}")).isFalse();
        assertThat(config.isTokenSignedByCurrentKeys("{\"iat\":" + after + "}")).isTrue();
        // A token without iat is treated as signed by the current keys.
        assertThat(config.isTokenSignedByCurrentKeys("{\"sub\":\"u\"}")).isTrue();
    }
}
