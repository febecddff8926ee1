/*
 * The two supported grant types: authorization code and password.
 */
package com.selvavel.model.tenant.auth;

public enum GrantType {
    AUTHORIZATION_CODE, PASSWORD
}
