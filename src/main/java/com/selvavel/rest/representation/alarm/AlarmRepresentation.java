/*
 * An alarm whose properties are all kept as extensible properties.
 */
package com.selvavel.rest.representation.alarm;

import com.selvavel.rest.representation.AbstractExtensibleRepresentation;

public class AlarmRepresentation extends AbstractExtensibleRepresentation {
}
