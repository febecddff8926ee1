/*
 * Carries supported measurement fragments only as dynamic properties, with no fixed fields.
 */
package com.selvavel.rest.representation.inventory;

import com.selvavel.rest.representation.AbstractExtensibleRepresentation;

public class SupportedMeasurementsRepresentation extends AbstractExtensibleRepresentation {
}
