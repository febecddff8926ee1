/*
 * Reports invalid data with status INVALID_DATA under the component "general".
 */
package com.selvavel.exception.resource;

public class ResourceInvalidDataException extends SelvavelResourceException {

    public ResourceInvalidDataException(String message) {
        super(SelvavelStatus.INVALID_DATA, "general", message);
    }
}
