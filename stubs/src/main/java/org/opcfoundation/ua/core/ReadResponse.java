package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.DataValue;

/**
 * Stand-in for the OPC UA stack's type of the same name, which no registry serves; it hands on to Eclipse Milo.
 * The values of a read, in the order of what was read.
 */
public final class ReadResponse {

    private final DataValue[] results;

    public ReadResponse(DataValue[] results) {
        this.results = results;
    }

    public DataValue[] getResults() {
        return results;
    }
}
