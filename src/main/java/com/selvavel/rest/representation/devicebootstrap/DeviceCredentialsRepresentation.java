/*
 * Device credentials, held entirely as extensible representation properties.
 */
package com.selvavel.rest.representation.devicebootstrap;

import com.selvavel.rest.representation.AbstractExtensibleRepresentation;

public class DeviceCredentialsRepresentation extends AbstractExtensibleRepresentation {
}
