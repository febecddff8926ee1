/*
 * Checks how authorization header values are built and read, and how header collections are masked
 * before logging. Basic values are built with and without a tenant prefix. Tenant and user are
 * read from the claims of a signed token. Masking is checked on plain maps and on Netty headers.
 */
package com.selvavel.rest.headers;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.selvavel.rest.interceptors.LoggingUtils;

import io.netty.handler.codec.http.DefaultHttpHeaders;
import io.netty.handler.codec.http.HttpHeaders;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;
import org.springframework.security.jwt.Jwt;
import org.springframework.security.jwt.JwtHelper;
import org.springframework.security.jwt.crypto.sign.MacSigner;

class AuthorizationHeaderTest {

    @Test
    void buildsBasicValuesAndReadsTenantAndUserFromAToken() {
        String value = AuthorizationHeader.getValue("t1", "bob", "pw");
        // Skipping the six characters of the Basic prefix leaves Base64 text that decodes to
        // tenant/user:password.
        assertThat(new String(Base64.getDecoder().decode(value.substring(6)))).isEqualTo("t1/bob:pw");
        assertThat(AuthorizationHeader.getValue("bob", "pw")).isEqualTo("Basic Ym9iOnB3");

        Jwt token = JwtHelper.encode("{\"tenant\":\"t1\",\"sub\":\"bob\"}", new MacSigner("secret"));
        assertThat(AuthorizationHeader.tenantId(token)).isEqualTo("t1");
        assertThat(AuthorizationHeader.userId(token)).isEqualTo("bob");
        Jwt anonymous = JwtHelper.encode("{}", new MacSigner("secret"));
        // A token without a user claim makes userId throw a null pointer exception rather than
        // return null.
        assertThatThrownBy(() -> AuthorizationHeader.userId(anonymous)).isInstanceOf(NullPointerException.class);
    }

    @Test
    void loggingMasksCredentialsAndTheAuthorizationCookie() {
        Map<String, Object> headers = new HashMap<>();
        headers.put("Authorization", "Basic x");
        headers.put("Cookie", "a=1; authorization=xyz");
        headers.put("Accept", "*/*");
        HttpHeaders netty = new DefaultHttpHeaders().add("X-XSRF-TOKEN", "t").add("Cookie", "authorization=xyz");

        @SuppressWarnings("unchecked") Map<String, Object> masked = (Map<String, Object>) LoggingUtils.obfuscateHeadersIfNeeded(LoggerFactory.getLogger("quiet"), headers);
        HttpHeaders maskedNetty = (HttpHeaders) LoggingUtils.obfuscateHeadersIfNeeded(LoggerFactory.getLogger("quiet"), netty);

        // The Authorization value and the authorization cookie value are both replaced by ???, and
        // other headers are kept as they are.
        assertThat(masked).containsEntry("Authorization", "???").containsEntry("Cookie", "authorization=???")
                .containsEntry("Accept", "*/*");
        // The input map keeps its original value, so masking returns a new map.
        assertThat(headers).containsEntry("Authorization", "Basic x");
        // For Netty headers the XSRF token header is masked as well.
        assertThat(maskedNetty.get("X-XSRF-TOKEN")).isEqualTo("???");
        assertThat(maskedNetty.get("Cookie")).isEqualTo("authorization=???");
        assertThat(LoggingUtils.obfuscateHeadersIfNeeded(java.util.logging.Logger.getLogger("x"), new HashMap<>())).isEqualTo(new HashMap<>());
        java.util.logging.Logger fine = java.util.logging.Logger.getLogger("fine");
        fine.setLevel(Level.FINE);
        // With the logger set to FINE, the result equals the one from the quiet logger, so the
        // same masking applies at that level.
        assertThat(LoggingUtils.obfuscateHeadersIfNeeded(fine, headers)).isEqualTo(masked);
    }
}
