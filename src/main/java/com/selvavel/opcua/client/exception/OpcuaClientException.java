package com.selvavel.opcua.client.exception;

/**
 * A client call that failed: no connection, a failed service, or an answer that cannot be used.
 */
public class OpcuaClientException extends Exception {

    public OpcuaClientException(String message) {
        super(message);
    }

    public OpcuaClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
