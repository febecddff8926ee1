package org.opcfoundation.ua.core;

/**
 * Stand-in for the OPC UA stack's type of the same name, which no registry serves; it hands on to Eclipse Milo.
 * The results of method calls, in the order of the calls.
 */
public final class CallResponse {

    private final ResponseHeader responseHeader;
    private final CallMethodResult[] results;

    public CallResponse(ResponseHeader responseHeader, CallMethodResult[] results) {
        this.responseHeader = responseHeader;
        this.results = results;
    }

    public ResponseHeader getResponseHeader() {
        return responseHeader;
    }

    public CallMethodResult[] getResults() {
        return results;
    }
}
