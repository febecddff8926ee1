package com.selvavel.opcua.client;

import com.prosysopc.ua.client.UaClient;

import org.opcfoundation.ua.builtintypes.NodeId;

/**
 * Reads node ids written as "ns=INDEX;TYPE=VALUE" or, with the namespace URI in place of its index,
 * "nsu=URI;TYPE=VALUE".
 */
public class NodeIdConvertible {

    /**
     * Throws IllegalArgumentException for a text that is not a node id or names a namespace that
     * the server lacks.
     */
    protected NodeId toNodeId(UaClient client, String nodeId) {
        if (nodeId != null && nodeId.startsWith("nsu=") && nodeId.contains(";")) {
            String uri = nodeId.substring(4, nodeId.indexOf(';'));
            int index = client.getNamespaceTable().getIndex(uri);
            if (index < 0) {
                throw new IllegalArgumentException("Unknown namespace " + uri);
            }
            return NodeId.parseNodeId("ns=" + index + nodeId.substring(nodeId.indexOf(';')));
        }
        return NodeId.parseNodeId(String.valueOf(nodeId));
    }
}
