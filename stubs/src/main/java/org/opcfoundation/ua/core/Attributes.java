package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.UnsignedInteger;

/**
 * Stand-in for the OPC UA stack's type of the same name, which no registry serves; it hands on to Eclipse Milo.
 * Ids of node attributes.
 */
public final class Attributes {

    public static final UnsignedInteger NodeClass = new UnsignedInteger(2);
    public static final UnsignedInteger BrowseName = new UnsignedInteger(3);
    public static final UnsignedInteger DisplayName = new UnsignedInteger(4);
    public static final UnsignedInteger Description = new UnsignedInteger(5);
    public static final UnsignedInteger Value = new UnsignedInteger(13);
    public static final UnsignedInteger DataType = new UnsignedInteger(14);

    private Attributes() {
    }
}
