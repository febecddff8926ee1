/*
 * Thin Spring component over a client's address space. It fetches a node, lists a node's
 * references, and tests whether a node id given as text names an existing node. Parsing of the
 * text form comes from NodeIdConvertible.
 */
package com.selvavel.opcua.client;

import com.prosysopc.ua.ServiceException;
import com.prosysopc.ua.StatusException;
import com.prosysopc.ua.client.AddressSpaceException;
import com.prosysopc.ua.client.UaClient;
import com.prosysopc.ua.nodes.UaNode;

import java.util.List;

import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.core.ReferenceDescription;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Reads nodes and their references from a server's address space.
 */
@Component
public class OpcuaAddressSpaceReader extends NodeIdConvertible {

    private static final Logger log = LoggerFactory.getLogger(OpcuaAddressSpaceReader.class);

    UaNode getAddressSpaceNode(NodeId nodeId, UaClient client) throws AddressSpaceException, ServiceException {
        return client.getAddressSpace().getNode(nodeId);
    }

    /**
     * Follows the reference type and direction that the client's address space is set to.
     */
    List<ReferenceDescription> browseAddressSpace(NodeId nodeId, UaClient client) throws ServiceException, StatusException {
        return client.getAddressSpace().browse(nodeId);
    }

    boolean doesNodeExist(String nodeId, UaClient client) {
        try {
            // A null node from the address space also counts as absent.
            return getAddressSpaceNode(toNodeId(client, nodeId), client) != null;
        } catch (AddressSpaceException | ServiceException | IllegalArgumentException e) {
            log.debug("Node {} not found: {}", nodeId, e.getMessage());
            return false;
        }
    }
}
