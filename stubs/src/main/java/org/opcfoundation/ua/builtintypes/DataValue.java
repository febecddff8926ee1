package org.opcfoundation.ua.builtintypes;

import java.util.Date;

/**
 * Stand-in for the OPC UA stack's type of the same name, which no registry serves; it hands on to Eclipse Milo.
 * A value as read: the value, its status and when the source took it.
 */
public final class DataValue {

    private final Variant value;
    private final StatusCode statusCode;
    private final Date sourceTimestamp;

    public DataValue(Variant value, StatusCode statusCode, Date sourceTimestamp) {
        this.value = value;
        this.statusCode = statusCode;
        this.sourceTimestamp = sourceTimestamp;
    }

    public Variant getValue() {
        return value;
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        return "DataValue{value=" + value + ", status=" + statusCode + ", source=" + (sourceTimestamp == null ? null : sourceTimestamp.toInstant()) + '}';
    }
}
