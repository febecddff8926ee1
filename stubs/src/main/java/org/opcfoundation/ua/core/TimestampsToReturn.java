package org.opcfoundation.ua.core;

/**
 * Stand-in for the OPC UA stack's type of the same name, which no registry serves; it hands on to Eclipse Milo.
 * Which timestamps a read returns.
 */
public enum TimestampsToReturn {
    Source, Server, Both, Neither
}
