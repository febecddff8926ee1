package com.selvavel.rest.representation;

/**
 * Base of the representations that hold only the properties they declare.
 */
public class BaseResourceRepresentation implements ResourceRepresentation {
}
