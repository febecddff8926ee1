package org.opcfoundation.ua.builtintypes;

import org.opcfoundation.ua.core.IdType;

/**
 * Stand-in for the OPC UA stack's type of the same name, which no registry serves; it hands on to Eclipse Milo.
 * A node id as a browse returns it.
 */
public final class ExpandedNodeId {

    private final org.eclipse.milo.opcua.stack.core.types.builtin.ExpandedNodeId milo;

    public ExpandedNodeId(org.eclipse.milo.opcua.stack.core.types.builtin.ExpandedNodeId milo) {
        this.milo = milo;
    }

    public IdType getIdType() {
        return IdType.valueOf(milo.getType().name());
    }

    public int getNamespaceIndex() {
        return milo.getNamespaceIndex().intValue();
    }

    public Object getValue() {
        return milo.getIdentifier();
    }

    @Override
    public String toString() {
        return milo.toParseableString();
    }
}
