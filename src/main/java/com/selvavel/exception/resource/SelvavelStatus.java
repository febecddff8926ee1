/*
 * Supplies extra HTTP statuses as a JAX-RS Response.StatusType enum, so a response can carry them
 * like the standard statuses.
 */
package com.selvavel.exception.resource;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status.Family;

/**
 * Statuses of the platform that the standard JAX-RS statuses lack.
 */
public enum SelvavelStatus implements Response.StatusType {

    /**
     * Both constants use code 422 and differ only in the reason phrase, and getFamily maps 422 to
     * CLIENT_ERROR.
     */
    INVALID_DATA(422, "Invalid Data"),
    UNPROCESSABLE_ENTITY(422, "Unprocessable Entity");

    private final int code;
    private final String reason;

    SelvavelStatus(int code, String reason) {
        this.code = code;
        this.reason = reason;
    }

    @Override
    public int getStatusCode() {
        return code;
    }

    @Override
    public Family getFamily() {
        return Family.familyOf(code);
    }

    @Override
    public String getReasonPhrase() {
        return reason;
    }
}
