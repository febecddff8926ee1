/*
 * Runs an OPC UA method call for a request and returns its output arguments. The target node is
 * first resolved into a method description: the node itself, its first hierarchical parent, and
 * the argument lists read from its child properties. Request values are converted to variants with
 * the client's data type converter and sent as one call. The returned output variants are then
 * paired with the output definitions and serialized to JSON. Around each browse, the helpers set
 * the client's shared address-space reference type and direction, then reset them to null and
 * Forward.
 */
package com.selvavel.opcua.client;

import c8y.ua.data.MethodArgument;
import c8y.ua.data.MethodDescription;
import c8y.ua.data.MethodRequest;
import c8y.ua.data.MethodResponse;

import com.selvavel.opcua.client.exception.OpcuaClientException;
import com.selvavel.opcua.client.serialization.OpcuaSerializer;
import com.prosysopc.ua.ServiceException;
import com.prosysopc.ua.StatusException;
import com.prosysopc.ua.client.AddressSpaceException;
import com.prosysopc.ua.client.UaClient;
import com.prosysopc.ua.nodes.UaNode;

import java.util.List;

import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.Variant;
import org.opcfoundation.ua.core.Argument;
import org.opcfoundation.ua.core.Attributes;
import org.opcfoundation.ua.core.BrowseDirection;
import org.opcfoundation.ua.core.CallMethodRequest;
import org.opcfoundation.ua.core.CallMethodResult;
import org.opcfoundation.ua.core.CallResponse;
import org.opcfoundation.ua.core.Identifiers;
import org.opcfoundation.ua.core.NodeClass;
import org.opcfoundation.ua.core.ReadResponse;
import org.opcfoundation.ua.core.ReadValueId;
import org.opcfoundation.ua.core.ReferenceDescription;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class OpcuaMethodCallExecutor extends NodeIdConvertible {

    private static final Logger log = LoggerFactory.getLogger(OpcuaMethodCallExecutor.class);

    @Autowired
    private OpcuaAddressSpaceReader addressSpaceReader;

    private OpcuaSerializer serializer = OpcuaSerializer.getInstance();

    /**
     * Throws OpcuaClientException when the node is not a method or the call status is not good.
     * Otherwise it returns one result per output definition, matched by index.
     */
    MethodResponse call(MethodRequest request, UaClient client) throws OpcuaClientException, ServiceException {
        log.info("Method call request received: " + request);
        final MethodDescription description = getMethodDescription(request.getNodeId(), client);
        log.info("Method description: " + description);
        if (description == null) {
            throw new OpcuaClientException("Node is not a method: " + request.getNodeId());
        }
        // Variants are built in the request's list order, so that order sets each value's position
        // in the call.
        final Variant[] inputArguments = request.getArguments().stream()
                .map(argument -> argumentToVariant(argument, client))
                .toArray(Variant[]::new);
        // The parent node from the description is sent as the object and the method node as the
        // method, both converted back from strings to NodeIds.
        final CallMethodRequest callRequest = new CallMethodRequest(
                toNodeId(client, description.getParentNodeId()),
                toNodeId(client, description.getNodeId()),
                inputArguments);
        try {
            MethodResponse methodResponse = new MethodResponse();
            MethodArgument[] outputArgumentsDefinitions = description.getOutputArguments();
            log.info("Calling method...");
            // Exactly one CallMethodRequest is sent, so index 0 of the results is its result.
            CallResponse cr = client.call(new CallMethodRequest[]{callRequest});
            log.info("Call method response received. Status: " + cr.getResponseHeader().getServiceResult());
            CallMethodResult result = cr.getResults()[0];
            methodResponse.setStatusCode(result.getStatusCode());
            // A non-good status stops here, before any output variants are touched.
            if (methodResponse.getStatusCode().isNotGood()) {
                throw new OpcuaClientException("Call method error: " + methodResponse.toString());
            }
            log.info("Adding output arguments to response");
            Variant[] outputArguments = result.getOutputArguments();
            // With no output definitions the response has only the status. Otherwise each
            // definition i takes variant i, so the server must return at least as many outputs as
            // there are definitions. For example, two definitions and two variants give two
            // results.
            if (outputArgumentsDefinitions != null) {
                for (int i = 0; i < outputArgumentsDefinitions.length; i++) {
                    methodResponse.addResult(parseCallResult(outputArgumentsDefinitions[i], outputArguments[i]));
                }
            }
            log.info("Call response: " + methodResponse);
            return methodResponse;
        } catch (ServiceException e) {
            log.warn("Method call error: " + e.getMessage());
            throw new OpcuaClientException(e.getMessage(), e);
        }
    }

    /**
     * Returns null rather than throwing for an existing non-method node, which lets call report
     * it. A node the reader cannot find raises OpcuaClientException. Children whose display name
     * contains "input", in any case, become input arguments and every other child becomes output
     * arguments. If two children fall in the same group, the later one replaces the earlier.
     */
    MethodDescription getMethodDescription(String nodeIdString, UaClient client) throws OpcuaClientException, ServiceException {
        NodeId nodeId = toNodeId(client, nodeIdString);
        UaNode node;
        UaNode parentNode;
        try {
            node = addressSpaceReader.getAddressSpaceNode(nodeId, client);
            // The parent is looked up before the node class is checked, so even a non-method node
            // is browsed inversely.
            parentNode = getParentNode(nodeId, client);
        } catch (AddressSpaceException | StatusException e) {
            throw new OpcuaClientException("Couldn't get node from address space: " + nodeId, e);
        }
        if (node == null) {
            throw new OpcuaClientException("Couldn't get node from address space: " + nodeId);
        }
        if (!NodeClass.Method.equals(node.getNodeClass())) {
            return null;
        }

        List<ReferenceDescription> children = getMethodChildNodes(nodeId, client);
        MethodDescription md = new MethodDescription();
        md.setName(node.getDisplayName().getText());
        md.setNodeId(nodeIdString);
        md.setDescription(node.getDescription() == null ? null : node.getDescription().getText());
        md.setParentName(parentNode.getDisplayName().getText());
        md.setParentNodeId(parentNode.getNodeId().toString());
        NodeId childId;
        UaNode childNode;
        for (ReferenceDescription rd : children) {
            ExpandedNodeId childExtId = rd.getNodeId();
            // The NodeId is built from the expanded id's type, namespace index and value only.
            childId = NodeId.get(childExtId.getIdType(), childExtId.getNamespaceIndex(), childExtId.getValue());
            try {
                childNode = addressSpaceReader.getAddressSpaceNode(childId, client);
            } catch (AddressSpaceException e) {
                throw new OpcuaClientException("Couldn't get node from address space: " + nodeId, e);
            }
            if (childNode == null) {
                throw new OpcuaClientException("Couldn't get node from address space: " + nodeId);
            }
            try {
                if (childNode.getDisplayName().getText().toLowerCase().contains("input")) {
                    md.setInputArguments(getArguments(childId, client));
                } else {
                    md.setOutputArguments(getArguments(childId, client));
                }
            } catch (AddressSpaceException e) {
                throw new OpcuaClientException("Couldn't get node from address space: " + nodeId, e);
            }
        }
        return md;
    }

    private List<ReferenceDescription> getMethodChildNodes(NodeId nodeId, UaClient client)
            throws OpcuaClientException {
        // Forward hierarchical references select the method's children, which hold the argument
        // properties.
        client.getAddressSpace().setReferenceTypeId(Identifiers.HierarchicalReferences);
        client.getAddressSpace().setBrowseDirection(BrowseDirection.Forward);
        List<ReferenceDescription> children;
        try {
            children = addressSpaceReader.browseAddressSpace(nodeId, client);
        } catch (ServiceException | StatusException e) {
            throw new OpcuaClientException("Couldn't browse node: " + nodeId, e);
        }
        // Restores the client's browse settings so later browses on the same client are not
        // limited to hierarchical references.
        client.getAddressSpace().setReferenceTypeId(null);
        client.getAddressSpace().setBrowseDirection(BrowseDirection.Forward);

        // A null browse result is treated as a failure, while an empty list yields a description
        // with no arguments.
        if (children == null) {
            throw new OpcuaClientException("Couldn't browse node: " + nodeId);
        }
        return children;
    }

    /**
     * Browses inverse hierarchical references and takes the first one as the parent. The client
     * settings are reset to Forward and null afterwards. An empty list makes get(0) throw
     * IndexOutOfBoundsException.
     */
    private UaNode getParentNode(NodeId nodeId, UaClient client)
            throws OpcuaClientException, ServiceException, StatusException, AddressSpaceException {
        client.getAddressSpace().setReferenceTypeId(Identifiers.HierarchicalReferences);
        client.getAddressSpace().setBrowseDirection(BrowseDirection.Inverse);
        List<ReferenceDescription> parents = addressSpaceReader.browseAddressSpace(nodeId, client);
        client.getAddressSpace().setBrowseDirection(BrowseDirection.Forward);
        client.getAddressSpace().setReferenceTypeId(null);

        if (parents == null) {
            throw new OpcuaClientException("Couldn't browse node: " + nodeId);
        }

        ExpandedNodeId parentExtId = parents.get(0).getNodeId();
        NodeId parentNodeId = NodeId.get(parentExtId.getIdType(), parentExtId.getNamespaceIndex(), parentExtId.getValue());
        UaNode parentNode = addressSpaceReader.getAddressSpaceNode(parentNodeId, client);
        if (parentNode == null) {
            throw new OpcuaClientException("Couldn't get node from address space: " + nodeId);
        }
        return parentNode;
    }

    /**
     * Copies the definition through MethodArgument's copy constructor and stores only the
     * variant's raw value serialized as JSON.
     */
    private MethodArgument parseCallResult(MethodArgument definition, Variant value) {
        MethodArgument argWithValue = new MethodArgument(definition);
        argWithValue.setValue(serializer.toJson(value.getValue()));
        return argWithValue;
    }

    /**
     * Reads the Value attribute of an argument property node. Its value is cast to an Object array
     * whose entries are each cast to Argument. The returned array matches that length and order.
     */
    private MethodArgument[] getArguments(NodeId nodeId, UaClient client) throws ServiceException, OpcuaClientException, AddressSpaceException {
        ReadValueId rv = new ReadValueId(nodeId, Attributes.Value, null, null);
        ReadResponse response = client.read(null, null, new ReadValueId[]{rv});
        DataValue dv = response.getResults()[0];
        Object[] arguments = (Object[]) dv.getValue().getValue();
        MethodArgument[] results = new MethodArgument[arguments.length];
        for (int i = 0; i < arguments.length; i++) {
            results[i] = transformArgument((Argument) arguments[i], client);
        }
        return results;
    }

    /**
     * Only the number of array dimensions is kept, not their sizes. For example, dimensions {3, 4}
     * give arrayDimension 2. When ArrayDimensions is null the field is left unset.
     */
    private MethodArgument transformArgument(Argument arg, UaClient client) throws OpcuaClientException, AddressSpaceException, ServiceException {
        MethodArgument ad = new MethodArgument();
        if (arg.getArrayDimensions() != null) {
            ad.setArrayDimension(arg.getArrayDimensions().length);
        }
        // The data type NodeId is resolved to its node so its display name and string id can be
        // stored.
        UaNode dataTypeNode = addressSpaceReader.getAddressSpaceNode(arg.getDataType(), client);
        if (dataTypeNode == null) {
            throw new OpcuaClientException("Couldn't get node from address space: " + arg.getDataType());
        }
        ad.setDataType(dataTypeNode.getDisplayName().getText());
        ad.setDataTypeId(dataTypeNode.getNodeId().toString());
        ad.setDescription(arg.getDescription().getText());
        ad.setName(arg.getName());
        return ad;
    }

    /**
     * The string value is parsed by the client's data type converter into a variant of the type
     * named by the argument's data type id.
     */
    private Variant argumentToVariant(MethodArgument argument, UaClient client) {
        return client.getAddressSpace().getDataTypeConverter()
                .parseVariant(argument.getValue(), toNodeId(client, argument.getDataTypeId()));
    }

}
