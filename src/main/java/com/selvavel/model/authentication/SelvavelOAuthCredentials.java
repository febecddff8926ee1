package com.selvavel.model.authentication;

public final class SelvavelOAuthCredentials {

    /**
     * The claim of an access token that holds the tenant id.
     */
    public static final String TENANT_ID = "tenant";

    private SelvavelOAuthCredentials() {
    }
}
