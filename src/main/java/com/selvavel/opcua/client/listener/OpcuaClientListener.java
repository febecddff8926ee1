package com.selvavel.opcua.client.listener;

import com.selvavel.opcua.client.OpcuaClient;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.core.ServerState;
import org.opcfoundation.ua.core.ServerStatusDataType;

/**
 * Told of the status of the server that a client is connected to.
 */
public interface OpcuaClientListener {

    void onShutdown(OpcuaClient client, long secondsTillShutdown, LocalizedText shutdownReason);

    void onStateChange(OpcuaClient client, ServerState oldState, ServerState newState);

    void onStatusChange(OpcuaClient client, ServerStatusDataType status);
}
