/*
 * Scans breadth first from the Objects folder. A queue holds the nodes still to browse, and a map
 * keyed by node id keeps each discovered node once, in discovery order. A node reached along
 * several references is browsed only once, but it gets a reference entry and paths from each
 * parent. The scan changes the client's browse settings for its duration and resets the reference
 * type at the end. The bean is prototype-scoped, and all browsing and node reads go through the
 * reader.
 */
package com.selvavel.opcua.client;

import c8y.ua.Node;

import com.prosysopc.ua.ServiceException;
import com.prosysopc.ua.StatusException;
import com.prosysopc.ua.client.AddressSpaceException;
import com.prosysopc.ua.client.UaClient;
import com.prosysopc.ua.nodes.UaNode;
import com.selvavel.opcua.client.exception.OpcuaClientException;
import com.selvavel.opcua.client.model.ReferenceInfo;
import com.selvavel.opcua.client.model.ScanData;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.core.BrowseDirection;
import org.opcfoundation.ua.core.Identifiers;
import org.opcfoundation.ua.core.ReferenceDescription;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Walks the server's nodes below the Objects folder along hierarchical references, leaving out the
 * server's own namespace 0. Each node gets its references, its absolute paths (the browse names
 * from the Objects folder down to it) with the ancestor ids along each, and, unless the scan is
 * quick, its attributes.
 */
@Component
@Scope("prototype")
public class OpcuaAddressSpaceScanner {

    private final OpcuaAddressSpaceReader addressSpaceReader;

    public OpcuaAddressSpaceScanner(OpcuaAddressSpaceReader addressSpaceReader) {
        this.addressSpaceReader = addressSpaceReader;
    }

    public List<Node> scan(UaClient client, boolean quick) throws OpcuaClientException {
        Map<String, Node> nodes = new LinkedHashMap<>();
        Deque<ScanData> queue = new ArrayDeque<>();
        Node objects = new Node();
        // The Objects folder node is the only one whose path sets are never set here; addPaths
        // relies on that to spot it.
        objects.setNodeId(Identifiers.ObjectsFolder.toString());
        queue.add(new ScanData(objects.getNodeId(), objects));
        // These settings stay on the client's address space, so the browse calls below follow
        // forward hierarchical references only.
        client.getAddressSpace().setReferenceTypeId(Identifiers.HierarchicalReferences);
        client.getAddressSpace().setBrowseDirection(BrowseDirection.Forward);
        try {
            while (!queue.isEmpty()) {
                // poll takes from the head while new nodes join the tail, so nodes are visited in
                // the order they were found.
                Node parent = queue.poll().getParentNode();
                for (ReferenceDescription reference : addressSpaceReader.browseAddressSpace(NodeId.parseNodeId(parent.getNodeId()), client)) {
                    // References into namespace 0 are skipped entirely: no reference, node or path
                    // is recorded for them.
                    if (reference.getNodeId().getNamespaceIndex() == 0) {
                        continue;
                    }
                    // The child id is rebuilt from its id type, namespace index and value as plain
                    // NodeId text. This text is both the map key and the id stored on the node.
                    String childId = NodeId.get(reference.getNodeId().getIdType(), reference.getNodeId().getNamespaceIndex(),
                            reference.getNodeId().getValue()).toString();
                    // Every reference is recorded on the parent, including references to nodes
                    // already found.
                    parent.getReferences().add(new ReferenceInfo(reference.getReferenceTypeId().toString(), childId,
                            reference.getBrowseName(), false, true));
                    Node child = nodes.get(childId);
                    // Only a newly seen node is built and queued. A node reachable from several
                    // parents is therefore browsed once, and cycles along hierarchical references
                    // end.
                    if (child == null) {
                        child = node(client, childId, reference, quick);
                        nodes.put(childId, child);
                        queue.add(new ScanData(childId, child));
                    }
                    // Paths are added for every parent-child reference, new or not, so a node
                    // reached by two routes holds both paths.
                    addPaths(parent, child, reference.getBrowseName());
                }
            }
        } catch (ServiceException | StatusException | AddressSpaceException e) {
            // Any browse or read failure aborts the whole scan, and the nodes found so far are not
            // returned.
            throw new OpcuaClientException("Scan failed: " + e.getMessage(), e);
        } finally {
            // Only the reference type is reset; the browse direction stays Forward.
            client.getAddressSpace().setReferenceTypeId(null);
        }
        // The LinkedHashMap keeps discovery order, and the Objects folder itself is not in the
        // result.
        return new ArrayList<>(nodes.values());
    }

    /**
     * Builds a node from what the reference already carries. Only a full scan makes an extra read
     * per node for its description and attributes.
     */
    private Node node(UaClient client, String nodeId, ReferenceDescription reference, boolean quick)
            throws ServiceException, AddressSpaceException {
        Node node = new Node();
        node.setNodeId(nodeId);
        node.setNodeClass(reference.getNodeClass().getValue());
        node.setNodeClassName(reference.getNodeClass().name());
        node.setBrowseName(reference.getBrowseName());
        node.setDisplayName(reference.getDisplayName() == null ? null : reference.getDisplayName().getText());
        // Empty sets are placed here so addPaths can add to them. A path that arrives twice by the
        // same route is kept once.
        node.setAbsolutePaths(new HashSet<>());
        node.setAncestorNodeIds(new HashSet<>());
        if (!quick) {
            UaNode uaNode = addressSpaceReader.getAddressSpaceNode(NodeId.parseNodeId(nodeId), client);
            node.setDescription(uaNode.getDescription() == null ? null : uaNode.getDescription().getText());
            // The attribute values are put into a new HashMap owned by the node.
            node.setAttributes(new HashMap<>(uaNode.getAttributes().getValues()));
        }
        return node;
    }

    /**
     * The child's paths continue each of the parent's paths, and its ancestor lists each of the
     * parent's; a child of the Objects folder starts a path of its own.
     */
    private void addPaths(Node parent, Node child, String browseName) {
        // A null here means the parent is the Objects folder. The child's path is then just its
        // browse name, and its ancestor list is empty, so the Objects folder is never listed as an
        // ancestor.
        if (parent.getAbsolutePaths() == null) {
            child.getAbsolutePaths().add(List.of(browseName));
            child.getAncestorNodeIds().add(List.of());
            return;
        }
        for (List<String> parentPath : parent.getAbsolutePaths()) {
            List<String> path = new LinkedList<>(parentPath);
            path.add(browseName);
            child.getAbsolutePaths().add(path);
        }
        // For example, Plant under Objects has path [Plant] and ancestors [], and its child Line1
        // gets [Plant, Line1] with ancestors [Plant's id]. Line1's child Pump then gets [Plant,
        // Line1, Pump] with ancestors [Plant's id, Line1's id].
        for (List<String> parentAncestors : parent.getAncestorNodeIds()) {
            List<String> ancestors = new LinkedList<>(parentAncestors);
            ancestors.add(parent.getNodeId());
            child.getAncestorNodeIds().add(ancestors);
        }
    }
}
