package org.opcfoundation.ua.builtintypes;

import java.util.Objects;
import java.util.UUID;

import org.eclipse.milo.opcua.stack.core.types.builtin.ByteString;
import org.eclipse.milo.opcua.stack.core.types.builtin.unsigned.UInteger;
import org.opcfoundation.ua.core.IdType;

/**
 * Stand-in for the OPC UA stack's type of the same name, which no registry serves; it hands on to Eclipse Milo.
 * The id of a node: a namespace index and an identifier, written as e.g. "ns=2;s=Plant.Setpoint".
 */
public final class NodeId {

    private final org.eclipse.milo.opcua.stack.core.types.builtin.NodeId milo;

    public NodeId(org.eclipse.milo.opcua.stack.core.types.builtin.NodeId milo) {
        this.milo = milo;
    }

    /**
     * The value is the identifier as the stack keeps it: a UInteger, String, UUID or ByteString.
     */
    public static NodeId get(IdType idType, int namespaceIndex, Object value) {
        if (value instanceof UInteger) {
            return new NodeId(new org.eclipse.milo.opcua.stack.core.types.builtin.NodeId(namespaceIndex, (UInteger) value));
        } else if (value instanceof String) {
            return new NodeId(new org.eclipse.milo.opcua.stack.core.types.builtin.NodeId(namespaceIndex, (String) value));
        } else if (value instanceof UUID) {
            return new NodeId(new org.eclipse.milo.opcua.stack.core.types.builtin.NodeId(namespaceIndex, (UUID) value));
        } else if (value instanceof ByteString) {
            return new NodeId(new org.eclipse.milo.opcua.stack.core.types.builtin.NodeId(namespaceIndex, (ByteString) value));
        }
        throw new IllegalArgumentException("Not an identifier of type " + idType + ": " + value);
    }

    /**
     * Throws IllegalArgumentException for a text that is not a node id.
     */
    public static NodeId parseNodeId(String text) {
        org.eclipse.milo.opcua.stack.core.types.builtin.NodeId parsed = org.eclipse.milo.opcua.stack.core.types.builtin.NodeId.parseOrNull(text);
        if (parsed == null) {
            throw new IllegalArgumentException("Not a node id: " + text);
        }
        return new NodeId(parsed);
    }

    public org.eclipse.milo.opcua.stack.core.types.builtin.NodeId toMilo() {
        return milo;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NodeId && Objects.equals(milo, ((NodeId) o).milo);
    }

    @Override
    public int hashCode() {
        return milo.hashCode();
    }

    @Override
    public String toString() {
        return milo.toParseableString();
    }
}
