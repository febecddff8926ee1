package com.selvavel.model.user;

/**
 * The user that a request acts as.
 */
public class CurrentUser {

    private final String username;

    public CurrentUser(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }
}
