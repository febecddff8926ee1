package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.StatusCode;

/**
 * Stand-in for the OPC UA stack's type of the same name, which no registry serves; it hands on to Eclipse Milo.
 * The header of a service response.
 */
public final class ResponseHeader {

    private final StatusCode serviceResult;

    public ResponseHeader(StatusCode serviceResult) {
        this.serviceResult = serviceResult;
    }

    public StatusCode getServiceResult() {
        return serviceResult;
    }
}
