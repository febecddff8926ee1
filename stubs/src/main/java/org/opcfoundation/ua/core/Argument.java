package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

/**
 * Stand-in for the OPC UA stack's type of the same name, which no registry serves; it hands on to Eclipse Milo.
 * The definition of a method argument.
 */
public final class Argument {

    private final String name;
    private final NodeId dataType;
    private final UnsignedInteger[] arrayDimensions;
    private final LocalizedText description;

    public Argument(String name, NodeId dataType, UnsignedInteger[] arrayDimensions, LocalizedText description) {
        this.name = name;
        this.dataType = dataType;
        this.arrayDimensions = arrayDimensions;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public NodeId getDataType() {
        return dataType;
    }

    public UnsignedInteger[] getArrayDimensions() {
        return arrayDimensions;
    }

    public LocalizedText getDescription() {
        return description;
    }
}
