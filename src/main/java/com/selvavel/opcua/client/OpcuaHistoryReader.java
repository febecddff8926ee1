/*
 * Reads the raw stored values of one node between two times. It can pass a continuation point to
 * resume an earlier read. The returned values are wrapped together with the next continuation
 * point.
 */
package com.selvavel.opcua.client;

import com.prosysopc.ua.ServiceException;
import com.prosysopc.ua.client.UaClient;
import com.selvavel.opcua.client.exception.OpcuaClientException;
import com.selvavel.opcua.client.model.HistoricReadResult;

import java.util.Arrays;
import java.util.Optional;

import org.joda.time.DateTime;
import org.opcfoundation.ua.core.HistoryReadResult;
import org.springframework.stereotype.Component;

/**
 * Reads the values that a server stored for a node.
 */
@Component
public class OpcuaHistoryReader extends NodeIdConvertible {

    /**
     * At most maxValues values (0 for all) between the two times; the result's continuation point
     * goes on from there.
     */
    HistoricReadResult historyRead(DateTime from, DateTime to, String nodeId, String indexRange, Optional<byte[]> continuationPoint,
            int maxValues, UaClient client) throws OpcuaClientException {
        try {
            // The times are converted to java.util.Date. An empty continuation point is passed as
            // null, which asks for a fresh read rather than a resumed one.
            HistoryReadResult result = client.historyReadRaw(toNodeId(client, nodeId), from.toDate(), to.toDate(), indexRange,
                    maxValues, continuationPoint.orElse(null));
            // A result whose status is not good becomes an exception, so callers only receive
            // results with a good status.
            if (result.getStatusCode().isNotGood()) {
                throw new OpcuaClientException("History read of " + nodeId + " failed: " + result.getStatusCode());
            }
            return new HistoricReadResult(Arrays.asList(result.getDataValues()), result.getContinuationPoint());
        } catch (ServiceException | IllegalArgumentException e) {
            throw new OpcuaClientException("History read of " + nodeId + " failed: " + e.getMessage(), e);
        }
    }
}
