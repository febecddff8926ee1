package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;

/**
 * Stand-in for the OPC UA stack's type of the same name, which no registry serves; it hands on to Eclipse Milo.
 * A reference that a browse found: its type and the target node.
 */
public final class ReferenceDescription {

    private final NodeId referenceTypeId;
    private final ExpandedNodeId nodeId;
    private final String browseName;
    private final LocalizedText displayName;
    private final NodeClass nodeClass;

    public ReferenceDescription(NodeId referenceTypeId, ExpandedNodeId nodeId, String browseName,
            LocalizedText displayName, NodeClass nodeClass) {
        this.referenceTypeId = referenceTypeId;
        this.nodeId = nodeId;
        this.browseName = browseName;
        this.displayName = displayName;
        this.nodeClass = nodeClass;
    }

    public NodeId getReferenceTypeId() {
        return referenceTypeId;
    }

    public ExpandedNodeId getNodeId() {
        return nodeId;
    }

    /**
     * The browse name with its namespace index, e.g. "2:Setpoint".
     */
    public String getBrowseName() {
        return browseName;
    }

    public LocalizedText getDisplayName() {
        return displayName;
    }

    public NodeClass getNodeClass() {
        return nodeClass;
    }
}
