package org.opcfoundation.ua.core;

/**
 * Stand-in for the OPC UA stack's type of the same name, which no registry serves; it hands on to Eclipse Milo.
 * The class of a node, with its mask value.
 */
public enum NodeClass {
    Unspecified(0), Object(1), Variable(2), Method(4), ObjectType(8), VariableType(16), ReferenceType(32), DataType(64), View(128);

    private final int value;

    NodeClass(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
