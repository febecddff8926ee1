/*
 * Writes a batch of node values. For each node id and text value, it first reads the node's
 * DataType attribute. It then parses the text into a variant of that type with the address space's
 * data type converter. Finally it writes the Value attribute and collects the status the write
 * returns.
 */
package com.selvavel.opcua.client;

import com.prosysopc.ua.ServiceException;
import com.prosysopc.ua.client.UaClient;
import com.selvavel.opcua.client.exception.OpcuaClientException;
import com.selvavel.opcua.client.model.WriteData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.core.Attributes;
import org.opcfoundation.ua.core.ReadValueId;
import org.opcfoundation.ua.core.WriteResponse;
import org.springframework.stereotype.Component;

/**
 * Writes node values given as texts, each parsed into the data type that its node declares.
 */
@Component
public class OpcuaAttributeWriter extends NodeIdConvertible {

    WriteResponse write(WriteData writeData, UaClient client) throws OpcuaClientException {
        // Statuses follow the iteration order of the values map, one per entry.
        List<StatusCode> results = new ArrayList<>();
        for (Map.Entry<String, String> entry : writeData.getValues().entrySet()) {
            try {
                NodeId nodeId = toNodeId(client, entry.getKey());
                // One ReadValueId is sent, so the first result is the only one; a max age of 0
                // asks for a current value.
                DataValue dataType = client.read(0.0, null, new ReadValueId(nodeId, Attributes.DataType, null, null)).getResults()[0];
                // A data type read that is not good stops the whole batch; this exception is
                // thrown directly, outside the catch below.
                if (dataType.getStatusCode().isNotGood()) {
                    throw new OpcuaClientException("Couldn't read the data type of " + entry.getKey() + ": " + dataType.getStatusCode());
                }
                results.add(client.write(nodeId, Attributes.Value, client.getAddressSpace().getDataTypeConverter()
                        .parseVariant(entry.getValue(), (NodeId) dataType.getValue().getValue())));
            } catch (ServiceException | IllegalArgumentException e) {
                // Any failure ends the loop. Entries written before it stay written, and their
                // statuses are not returned.
                throw new OpcuaClientException("Couldn't write " + entry.getKey() + ": " + e.getMessage(), e);
            }
        }
        return new WriteResponse(results.toArray(new StatusCode[0]));
    }
}
