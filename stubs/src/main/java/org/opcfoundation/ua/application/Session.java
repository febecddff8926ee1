package org.opcfoundation.ua.application;

import org.opcfoundation.ua.builtintypes.NodeId;

/**
 * Stand-in for the OPC UA stack's type of the same name, which no registry serves; it hands on to Eclipse Milo.
 * The session that a client holds on a server.
 */
public final class Session {

    private final NodeId sessionId;

    public Session(NodeId sessionId) {
        this.sessionId = sessionId;
    }

    public NodeId getSessionId() {
        return sessionId;
    }
}
