package com.selvavel.model.authentication;

import com.selvavel.model.JSONBase;
import com.google.common.base.Optional;

import java.util.Map;

public final class Jsons {

    private Jsons() {
    }

    /**
     * Reads one top-level field of a JSON object as text; absent when the field is missing or null.
     */
    public static Optional<String> readField(String field, String json) {
        Map<?, ?> object = JSONBase.getJSONParser().parse(Map.class, json);
        Object value = object.get(field);
        return value == null ? Optional.<String>absent() : Optional.of(value.toString());
    }
}
