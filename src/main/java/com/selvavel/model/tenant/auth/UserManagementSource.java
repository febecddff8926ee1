/*
 * Where users are managed: internally or by a remote source.
 */
package com.selvavel.model.tenant.auth;

public enum UserManagementSource {
    INTERNAL, REMOTE
}
