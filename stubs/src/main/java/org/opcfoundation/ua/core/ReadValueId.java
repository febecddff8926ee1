package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

/**
 * Stand-in for the OPC UA stack's type of the same name, which no registry serves; it hands on to Eclipse Milo.
 * One attribute of one node to read, with an optional index range; the data encoding is not used.
 */
public final class ReadValueId {

    private final NodeId nodeId;
    private final UnsignedInteger attributeId;
    private final String indexRange;

    public ReadValueId(NodeId nodeId, UnsignedInteger attributeId, String indexRange, Object dataEncoding) {
        this.nodeId = nodeId;
        this.attributeId = attributeId;
        this.indexRange = indexRange;
    }

    public NodeId getNodeId() {
        return nodeId;
    }

    public UnsignedInteger getAttributeId() {
        return attributeId;
    }

    public String getIndexRange() {
        return indexRange;
    }
}
