/*
 * An event whose properties are all kept as extensible properties.
 */
package com.selvavel.rest.representation.event;

import com.selvavel.rest.representation.AbstractExtensibleRepresentation;

public class EventRepresentation extends AbstractExtensibleRepresentation {
}
