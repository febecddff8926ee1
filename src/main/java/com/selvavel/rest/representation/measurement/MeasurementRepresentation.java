/*
 * A measurement whose content lives wholly in the dynamic properties of its extensible base.
 */
package com.selvavel.rest.representation.measurement;

import com.selvavel.rest.representation.AbstractExtensibleRepresentation;

public class MeasurementRepresentation extends AbstractExtensibleRepresentation {
}
