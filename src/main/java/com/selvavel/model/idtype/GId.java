package com.selvavel.model.idtype;

import java.util.Objects;

import org.svenson.JSON;
import org.svenson.JSONable;

/**
 * A global id. Its value is kept as text; ids made of digits also have a long form. Its JSON form is
 * its value.
 */
public class GId implements JSONable {

    private final String value;

    public GId(String value) {
        this.value = value;
    }

    public static GId asGId(String value) {
        return new GId(value);
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns null when the value is not a number.
     */
    public Long getLong() {
        try {
            return Long.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public String toJSON() {
        return JSON.defaultJSON().quote(value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GId && Objects.equals(value, ((GId) o).value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return value;
    }
}
