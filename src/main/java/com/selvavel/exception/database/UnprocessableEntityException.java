/*
 * Reports an entity that cannot be processed, with status UNPROCESSABLE_ENTITY under the component
 * "database", so its combined code starts with "database/".
 */
package com.selvavel.exception.database;

import com.selvavel.exception.resource.SelvavelResourceException;
import com.selvavel.exception.resource.SelvavelStatus;

public class UnprocessableEntityException extends SelvavelResourceException {

    public UnprocessableEntityException(String message) {
        super(SelvavelStatus.UNPROCESSABLE_ENTITY, "database", message);
    }
}
