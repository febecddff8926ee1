package com.prosysopc.ua.client;

/**
 * Stand-in for the OPC UA SDK's type of the same name, which no registry serves; it hands on to Eclipse Milo.
 * A node that the address space does not hold.
 */
public class AddressSpaceException extends Exception {

    public AddressSpaceException(String message) {
        super(message);
    }
}
