package com.prosysopc.ua.client;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.core.ServerState;
import org.opcfoundation.ua.core.ServerStatusDataType;

/**
 * Stand-in for the OPC UA SDK's type of the same name, which no registry serves; it hands on to Eclipse Milo.
 * Told of the server status that a client checks at its status check interval.
 */
public interface ServerStatusListener {

    void onShutdown(UaClient client, long secondsTillShutdown, LocalizedText shutdownReason);

    void onStateChange(UaClient client, ServerState oldState, ServerState newState);

    void onStatusChange(UaClient client, ServerStatusDataType status);
}
