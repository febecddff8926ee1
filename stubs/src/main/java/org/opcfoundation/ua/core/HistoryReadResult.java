package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.StatusCode;

/**
 * Stand-in for the OPC UA stack's type of the same name, which no registry serves; it hands on to Eclipse Milo.
 * The stored values that a history read found, and where to go on when there are more.
 */
public final class HistoryReadResult {

    private final StatusCode statusCode;
    private final byte[] continuationPoint;
    private final DataValue[] dataValues;

    public HistoryReadResult(StatusCode statusCode, byte[] continuationPoint, DataValue[] dataValues) {
        this.statusCode = statusCode;
        this.continuationPoint = continuationPoint;
        this.dataValues = dataValues;
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }

    public byte[] getContinuationPoint() {
        return continuationPoint;
    }

    public DataValue[] getDataValues() {
        return dataValues;
    }
}
