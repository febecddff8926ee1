package org.opcfoundation.ua.core;

import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for the OPC UA stack's type of the same name, which no registry serves; it hands on to Eclipse Milo.
 * The attributes of a node by attribute name.
 */
public final class NodeAttributes {

    private final Map<String, Object> values;

    public NodeAttributes(Map<String, Object> values) {
        this.values = Collections.unmodifiableMap(values);
    }

    public Map<String, Object> getValues() {
        return values;
    }

    @Override
    public String toString() {
        return "NodeAttributes" + values;
    }
}
