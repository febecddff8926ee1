package org.opcfoundation.ua.core;

import java.util.Arrays;

import org.opcfoundation.ua.builtintypes.StatusCode;

/**
 * Stand-in for the OPC UA stack's type of the same name, which no registry serves; it hands on to Eclipse Milo.
 * The status of each value written, in the order of the writes.
 */
public final class WriteResponse {

    private final StatusCode[] results;

    public WriteResponse(StatusCode[] results) {
        this.results = results;
    }

    public StatusCode[] getResults() {
        return results;
    }

    @Override
    public String toString() {
        return "WriteResponse" + Arrays.toString(results);
    }
}
