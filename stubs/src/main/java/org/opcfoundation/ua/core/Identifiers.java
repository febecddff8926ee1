package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.NodeId;

/**
 * Stand-in for the OPC UA stack's type of the same name, which no registry serves; it hands on to Eclipse Milo.
 * Ids of the standard nodes.
 */
public final class Identifiers {

    public static final NodeId RootFolder = new NodeId(org.eclipse.milo.opcua.stack.core.Identifiers.RootFolder);
    public static final NodeId ObjectsFolder = new NodeId(org.eclipse.milo.opcua.stack.core.Identifiers.ObjectsFolder);
    public static final NodeId HierarchicalReferences = new NodeId(org.eclipse.milo.opcua.stack.core.Identifiers.HierarchicalReferences);

    private Identifiers() {
    }
}
