package org.opcfoundation.ua.core;

/**
 * Stand-in for the OPC UA stack's type of the same name, which no registry serves; it hands on to Eclipse Milo.
 * The state that a server reports, or CommunicationFault when it cannot be reached.
 */
public enum ServerState {
    Running, Failed, NoConfiguration, Suspended, Shutdown, Test, CommunicationFault, Unknown
}
