package com.selvavel.rest.representation;

/**
 * Marks the objects that resources take and give as JSON.
 */
public interface ResourceRepresentation {
}
