package com.prosysopc.ua;

import org.opcfoundation.ua.builtintypes.StatusCode;

/**
 * Stand-in for the OPC UA SDK's type of the same name, which no registry serves; it hands on to Eclipse Milo.
 * A service call that the server answered with a bad status.
 */
public class StatusException extends Exception {

    public StatusException(String message, StatusCode statusCode) {
        super(message + ": " + statusCode);
    }
}
