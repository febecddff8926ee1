package com.selvavel.model;

import java.util.HashMap;
import java.util.Map;

import org.svenson.JSONProperty;

/**
 * A stored document: its id and the attributes that travel with it.
 */
public class Document<T> {

    private T id;

    private final Map<String, Object> attrs = new HashMap<>();

    public Document() {
    }

    public Document(T id) {
        this.id = id;
    }

    @JSONProperty(ignoreIfNull = true)
    public T getId() {
        return id;
    }

    @JSONProperty(ignore = true)
    public Map<String, Object> getAttrs() {
        return attrs;
    }
}
