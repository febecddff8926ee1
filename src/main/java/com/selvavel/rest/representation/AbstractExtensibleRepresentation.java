package com.selvavel.rest.representation;

import com.selvavel.model.JSONBase;

/**
 * Base of the representations that keep, beside their own properties, every unknown property
 * they are given.
 */
public abstract class AbstractExtensibleRepresentation extends JSONBase implements ResourceRepresentation {
}
