/*
 * Maps browse and node reads onto Eclipse Milo. browse sends one request built from the reference
 * type and direction last set (every reference type while none is set, Forward at first), then
 * follows continuation points until the server returns none. A bad status on any page throws.
 * getNode reads six fixed attributes in one call, counts a node whose NodeClass read is not good
 * as missing, and keeps only the attributes read with good status.
 */
package com.prosysopc.ua.client;

import com.prosysopc.ua.ServiceException;
import com.prosysopc.ua.StatusException;
import com.prosysopc.ua.nodes.UaNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.milo.opcua.stack.core.types.builtin.ByteString;
import org.eclipse.milo.opcua.stack.core.types.enumerated.BrowseResultMask;
import org.eclipse.milo.opcua.stack.core.types.structured.BrowseDescription;
import org.eclipse.milo.opcua.stack.core.types.structured.BrowseResult;
import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.core.Attributes;
import org.opcfoundation.ua.core.BrowseDirection;
import org.opcfoundation.ua.core.NodeAttributes;
import org.opcfoundation.ua.core.NodeClass;
import org.opcfoundation.ua.core.ReadValueId;
import org.opcfoundation.ua.core.ReferenceDescription;

import static org.eclipse.milo.opcua.stack.core.types.builtin.unsigned.Unsigned.uint;

/**
 * Stand-in for the OPC UA SDK's type of the same name, which no registry serves; it hands on to Eclipse Milo.
 * A client's view of the server's nodes. Browses follow the reference type and direction last set
 * (none: all references).
 */
public class AddressSpace {

    private static final String[] ATTRIBUTE_NAMES = {"NodeClass", "BrowseName", "DisplayName", "Description", "Value", "DataType"};
    private static final UnsignedInteger[] ATTRIBUTE_IDS = {Attributes.NodeClass, Attributes.BrowseName, Attributes.DisplayName,
            Attributes.Description, Attributes.Value, Attributes.DataType};

    private final UaClient client;
    private final DataTypeConverter dataTypeConverter = new DataTypeConverter();
    private NodeId referenceTypeId;
    private BrowseDirection browseDirection = BrowseDirection.Forward;

    AddressSpace(UaClient client) {
        this.client = client;
    }

    public void setReferenceTypeId(NodeId referenceTypeId) {
        this.referenceTypeId = referenceTypeId;
    }

    public void setBrowseDirection(BrowseDirection browseDirection) {
        this.browseDirection = browseDirection;
    }

    public DataTypeConverter getDataTypeConverter() {
        return dataTypeConverter;
    }

    public List<ReferenceDescription> browse(NodeId nodeId) throws ServiceException, StatusException {
        BrowseDescription description = new BrowseDescription(nodeId.toMilo(),
                org.eclipse.milo.opcua.stack.core.types.enumerated.BrowseDirection.valueOf(browseDirection.name()),
                referenceTypeId == null ? org.eclipse.milo.opcua.stack.core.Identifiers.References : referenceTypeId.toMilo(),
                true, uint(0), uint(BrowseResultMask.All.getValue()));
        BrowseResult result = client.await(client.milo().browse(description), "Browse");
        List<ReferenceDescription> references = new ArrayList<>();
        while (true) {
            if (result.getStatusCode().isBad()) {
                throw new StatusException("Browsing " + nodeId + " failed", new StatusCode(result.getStatusCode().getValue()));
            }
            if (result.getReferences() != null) {
                for (org.eclipse.milo.opcua.stack.core.types.structured.ReferenceDescription r : result.getReferences()) {
                    references.add(new ReferenceDescription(new NodeId(r.getReferenceTypeId()),
                            new ExpandedNodeId(r.getNodeId()), r.getBrowseName().toParseableString(),
                            (LocalizedText) Values.fromMilo(r.getDisplayName(), client.milo()), NodeClass.valueOf(r.getNodeClass().name())));
                }
            }
            ByteString next = result.getContinuationPoint();
            if (next == null || next.isNull() || next.length() == 0) {
                return references;
            }
            result = client.await(client.milo().browseNext(false, next), "Browse");
        }
    }

    /**
     * Reads the node's attributes; a node that the server lacks gives AddressSpaceException.
     */
    public UaNode getNode(NodeId nodeId) throws ServiceException, AddressSpaceException {
        ReadValueId[] ids = new ReadValueId[ATTRIBUTE_IDS.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = new ReadValueId(nodeId, ATTRIBUTE_IDS[i], null, null);
        }
        DataValue[] values = client.read(0.0, null, ids).getResults();
        if (values[0].getStatusCode().isNotGood()) {
            throw new AddressSpaceException("Node " + nodeId + " not found: " + values[0].getStatusCode());
        }
        Map<String, Object> attributes = new LinkedHashMap<>();
        for (int i = 0; i < values.length; i++) {
            if (!values[i].getStatusCode().isNotGood()) {
                attributes.put(ATTRIBUTE_NAMES[i], values[i].getValue().getValue());
            }
        }
        int classValue = ((Number) attributes.get("NodeClass")).intValue();
        NodeClass nodeClass = Arrays.stream(NodeClass.values()).filter(c -> c.getValue() == classValue).findFirst().orElse(NodeClass.Unspecified);
        attributes.put("NodeClass", nodeClass);
        return new UaNode(nodeId, nodeClass, (LocalizedText) attributes.get("DisplayName"),
                (LocalizedText) attributes.get("Description"), new NodeAttributes(attributes));
    }
}
