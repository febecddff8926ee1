package org.opcfoundation.ua.core;

/**
 * Stand-in for the OPC UA stack's type of the same name, which no registry serves; it hands on to Eclipse Milo.
 * The kind of a node id's identifier.
 */
public enum IdType {
    Numeric, String, Guid, Opaque
}
