package com.prosysopc.ua.nodes;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.core.NodeAttributes;
import org.opcfoundation.ua.core.NodeClass;

/**
 * Stand-in for the OPC UA SDK's type of the same name, which no registry serves; it hands on to Eclipse Milo.
 * A node of a server's address space with the attributes read from it.
 */
public class UaNode {

    private final NodeId nodeId;
    private final NodeClass nodeClass;
    private final LocalizedText displayName;
    private final LocalizedText description;
    private final NodeAttributes attributes;

    public UaNode(NodeId nodeId, NodeClass nodeClass, LocalizedText displayName, LocalizedText description, NodeAttributes attributes) {
        this.nodeId = nodeId;
        this.nodeClass = nodeClass;
        this.displayName = displayName;
        this.description = description;
        this.attributes = attributes;
    }

    public NodeId getNodeId() {
        return nodeId;
    }

    public NodeClass getNodeClass() {
        return nodeClass;
    }

    public LocalizedText getDisplayName() {
        return displayName;
    }

    public LocalizedText getDescription() {
        return description;
    }

    public NodeAttributes getAttributes() {
        return attributes;
    }
}
