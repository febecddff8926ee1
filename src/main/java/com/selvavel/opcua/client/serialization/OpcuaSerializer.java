package com.selvavel.opcua.client.serialization;

import com.selvavel.model.JSONBase;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.eclipse.milo.opcua.stack.core.types.builtin.DateTime;
import org.opcfoundation.ua.builtintypes.LocalizedText;

/**
 * Writes OPC UA values as JSON: numbers, booleans and texts as they are, arrays as JSON arrays,
 * times as ISO 8601 texts, localized texts as their text and anything else as its string form.
 */
public final class OpcuaSerializer {

    private static final OpcuaSerializer INSTANCE = new OpcuaSerializer();

    private OpcuaSerializer() {
    }

    public static OpcuaSerializer getInstance() {
        return INSTANCE;
    }

    public String toJson(Object value) {
        return JSONBase.getJSON().forValue(plain(value));
    }

    private Object plain(Object value) {
        if (value == null || value instanceof Number || value instanceof Boolean || value instanceof String) {
            return value;
        } else if (value instanceof Object[]) {
            return Arrays.stream((Object[]) value).map(this::plain).collect(Collectors.toList());
        } else if (value instanceof DateTime) {
            return ((DateTime) value).getJavaInstant().toString();
        } else if (value instanceof LocalizedText) {
            return ((LocalizedText) value).getText();
        }
        return value.toString();
    }
}
