package com.selvavel.sdk.client;

import java.util.function.Supplier;

/**
 * Stand-in for the platform SDK's type of the same name: one query parameter of a platform call,
 * its value sent as given.
 */
public class QueryParam {

    private final Supplier<String> key;
    private final String value;

    public QueryParam(Supplier<String> key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key.get();
    }

    public String getValue() {
        return value;
    }
}
