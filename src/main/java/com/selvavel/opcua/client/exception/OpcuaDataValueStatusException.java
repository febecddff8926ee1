package com.selvavel.opcua.client.exception;

/**
 * A value that the server gave with a status that is not good.
 */
public class OpcuaDataValueStatusException extends Exception {

    public OpcuaDataValueStatusException(String message) {
        super(message);
    }

    public OpcuaDataValueStatusException(String message, Throwable cause) {
        super(message, cause);
    }
}
