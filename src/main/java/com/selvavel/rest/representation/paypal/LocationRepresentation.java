/*
 * Declares a location representation that adds no fields to its extensible base type.
 */
package com.selvavel.rest.representation.paypal;

import com.selvavel.rest.representation.AbstractExtensibleRepresentation;

public class LocationRepresentation extends AbstractExtensibleRepresentation {

    /** empty at the moment */

}
