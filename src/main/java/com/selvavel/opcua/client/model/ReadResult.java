/*
 * Collects read values into a two-level map keyed by the string forms of node id and attribute id,
 * with both levels keeping insertion order.
 */
package com.selvavel.opcua.client.model;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Data;

import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

/**
 * The values read, by node id and attribute id.
 */
@Data
public class ReadResult {

    private final Map<String, Map<String, DataValue>> values = new LinkedHashMap<>();

    public void addDataValue(NodeId nodeId, UnsignedInteger attributeId, DataValue value) {
        // A second value for the same node and attribute replaces the first.
        values.computeIfAbsent(nodeId.toString(), id -> new LinkedHashMap<>()).put(attributeId.toString(), value);
    }
}
