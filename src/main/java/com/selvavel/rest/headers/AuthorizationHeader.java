/*
 * Builds HTTP Basic Authorization header values and reads the tenant and user identifiers out of
 * an OAuth JWT. Credentials are joined as "user:password", or as "tenantId/user:password" when a
 * tenant is given, then encoded to UTF-8 bytes, Base64-encoded and prefixed with "Basic ". The two
 * JWT readers return the claim value, or throw NullPointerException when the claim is absent.
 */
package com.selvavel.rest.headers;

import com.selvavel.common.security.JwtReader;
import com.selvavel.model.authentication.SelvavelOAuthCredentials;
import com.google.common.base.Supplier;

import java.io.UnsupportedEncodingException;

import lombok.NonNull;

import org.apache.commons.codec.binary.Base64;
import org.springframework.security.jwt.Jwt;

public class AuthorizationHeader {
    public static String getKey() {
        return "Authorization";
    }

    public static String getValue(String tenantId, String username, String password) {
        try {
            // For tenant "t1", user "bob" and password "pw" the encoded text is "t1/bob:pw"; a
            // null argument is formatted as the text "null".
            return "Basic "
                    + new String(Base64.encodeBase64(String.format("%s/%s:%s", tenantId, username, password).getBytes("UTF-8")), "ASCII");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public static String getValue(String username, String password) {
        try {
            return "Basic " + new String(Base64.encodeBase64(String.format("%s:%s", username, password).getBytes("UTF-8")), "ASCII");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    
    public static String tenantId(@NonNull Jwt oAuthAccessToken) {
        // or(...) calls the supplier only when the claim is missing, so a token without the tenant
        // claim fails here instead of yielding null.
        return JwtReader.fromToken(SelvavelOAuthCredentials.TENANT_ID, oAuthAccessToken)
        		.or(new Supplier<String>() {
            @Override
            public String get() {
                throw new NullPointerException("Cannot read tenantId from oAuthAccessToken");
            }});
    }
    
    public static String userId(@NonNull Jwt oAuthAccessToken) {
        return JwtReader.fromToken("sub", oAuthAccessToken)
        		.or(new Supplier<String>() {
            @Override
            public String get() {
                throw new NullPointerException("Cannot read userId from oAuthAccessToken");
            }});
    }

}
