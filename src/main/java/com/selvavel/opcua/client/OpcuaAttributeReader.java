/*
 * Reads attributes and values of OPC UA nodes through a UaClient that the caller passes into every
 * call, and turns library failures into OpcuaClientException or OpcuaDataValueStatusException.
 * readAttributes fetches one whole node from the address space reader. read turns a nested map
 * into a single batched read request and files each answer under the node and attribute it was
 * asked for. readValue reads one node's value with a cache age and rejects a bad status. The class
 * keeps no per-client state: its only fields are the logger and the injected address space reader.
 */
package com.selvavel.opcua.client;

import com.selvavel.opcua.client.exception.OpcuaClientException;
import com.selvavel.opcua.client.exception.OpcuaDataValueStatusException;
import com.selvavel.opcua.client.model.ReadConfig;
import com.selvavel.opcua.client.model.ReadResult;
import com.prosysopc.ua.ServiceException;
import com.prosysopc.ua.StatusException;
import com.prosysopc.ua.client.AddressSpaceException;
import com.prosysopc.ua.client.UaClient;
import com.prosysopc.ua.nodes.UaNode;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.core.NodeAttributes;
import org.opcfoundation.ua.core.ReadValueId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Component
public class OpcuaAttributeReader extends NodeIdConvertible {

    private static final Logger log = LoggerFactory.getLogger(OpcuaAttributeReader.class);

    @Autowired
    private OpcuaAddressSpaceReader addressSpaceReader;

    /**
     * A lookup exception and a null node both produce the same message; only the first case
     * carries a cause, so the two can be told apart only by getCause.
     */
    NodeAttributes readAttributes(String nodeId, UaClient client) throws OpcuaClientException {
        NodeId node = toNodeId(client, nodeId);
        UaNode uaNode = null;
        try {
            uaNode = addressSpaceReader.getAddressSpaceNode(node, client);
        } catch (AddressSpaceException | ServiceException e) {
            throw new OpcuaClientException("Couldn't get node from address space: " + nodeId, e);
        }
        if (uaNode == null) {
            throw new OpcuaClientException("Couldn't get node from address space: " + nodeId);
        }
        return uaNode.getAttributes();
    }

    ReadResult read(ReadConfig readConfig, UaClient client) throws OpcuaClientException {
        // A null or empty map fails here, before any NodeId conversion or server round trip.
        if (CollectionUtils.isEmpty(readConfig.getNodeAttributesMap())) {
            throw new OpcuaClientException("Invalid read config, nodeAttributesMap cannot be empty!");
        }

        // Flattens node id -> (attribute id -> index range) into one ReadValueId per inner entry,
        // in the maps' iteration order, converting the node id again for each entry. For example,
        // {"ns=2;s=A": {"13": "", "4": "0:1"}} yields two requests: one for attribute 13 with a
        // null index range, because an empty string becomes null, and one for attribute 4 with
        // range "0:1". The data encoding is always left null.
        List<ReadValueId> readValueIds = readConfig.getNodeAttributesMap().entrySet().stream()
                .map(entry -> entry.getValue().entrySet().stream()
                        .map(subEntry ->
                                new ReadValueId(
                                        toNodeId(client, entry.getKey()),
                                        UnsignedInteger.parseUnsignedInteger(subEntry.getKey()),
                                        StringUtils.isEmpty(subEntry.getValue()) ? null : subEntry.getValue(),
                                        null))
                        .collect(Collectors.toList()))
                .flatMap(Collection::stream)
                .collect(Collectors.toList());

        DataValue[] values;
        try {
            values = client.read(readConfig.getMaxAge(), readConfig.getTimestampsToReturn(), readValueIds.toArray(new ReadValueId[0]))
                    .getResults();
        } catch (ServiceException e) {
            throw new OpcuaClientException("Couldn't read values", e);
        }
        // Results are matched to requests by position, so this relies on the response keeping
        // request order. For example, values[1] is stored under the node id and attribute id of
        // readValueIds.get(1).
        ReadResult result = new ReadResult();
        for (int i = 0; i < values.length; i++) {
            DataValue value = values[i];
            ReadValueId readValueId = readValueIds.get(i);
            result.addDataValue(readValueId.getNodeId(), readValueId.getAttributeId(), value);
        }
        return result;
    }

    DataValue readValue(String nodeId, Double maxCacheAge, UaClient client) throws OpcuaClientException, OpcuaDataValueStatusException {
        try {
            DataValue value = client.readValue(toNodeId(client, nodeId), maxCacheAge);
            // A missing status code counts as acceptable; only a present, non-good code is
            // rejected.
            if (Objects.nonNull(value.getStatusCode()) && value.getStatusCode().isNotGood()) {
                throw new OpcuaDataValueStatusException("Not a good status code: " + value.getStatusCode());
            }
            return value;
        } catch (ServiceException e) {
            throw new OpcuaClientException(e.getMessage(), e);
        } catch (StatusException e) {
            throw new OpcuaDataValueStatusException(e.getMessage(), e);
        }
    }
}
