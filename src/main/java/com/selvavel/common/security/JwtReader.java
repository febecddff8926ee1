package com.selvavel.common.security;

import com.selvavel.model.authentication.Jsons;
import com.google.common.base.Optional;

import org.springframework.security.jwt.Jwt;

public final class JwtReader {

    private JwtReader() {
    }

    /**
     * Reads a claim of a decoded token; absent when the token lacks it.
     */
    public static Optional<String> fromToken(String claim, Jwt token) {
        return Jsons.readField(claim, token.getClaims());
    }
}
