package com.prosysopc.ua;

/**
 * Stand-in for the OPC UA SDK's type of the same name, which no registry serves; it hands on to Eclipse Milo.
 * A service call that failed or could not be made.
 */
public class ServiceException extends Exception {

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
