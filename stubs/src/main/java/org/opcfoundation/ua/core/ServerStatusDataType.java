package org.opcfoundation.ua.core;

import java.util.Date;

import org.opcfoundation.ua.builtintypes.LocalizedText;

/**
 * Stand-in for the OPC UA stack's type of the same name, which no registry serves; it hands on to Eclipse Milo.
 * The status that a server reports: its state, its time and a coming shutdown.
 */
public final class ServerStatusDataType {

    private final ServerState state;
    private final Date currentTime;
    private final long secondsTillShutdown;
    private final LocalizedText shutdownReason;

    public ServerStatusDataType(ServerState state, Date currentTime, long secondsTillShutdown, LocalizedText shutdownReason) {
        this.state = state;
        this.currentTime = currentTime;
        this.secondsTillShutdown = secondsTillShutdown;
        this.shutdownReason = shutdownReason;
    }

    public ServerState getState() {
        return state;
    }

    public long getSecondsTillShutdown() {
        return secondsTillShutdown;
    }

    public LocalizedText getShutdownReason() {
        return shutdownReason;
    }

    @Override
    public String toString() {
        return "ServerStatus{state=" + state + ", currentTime=" + (currentTime == null ? null : currentTime.toInstant()) + '}';
    }
}
