package com.selvavel.exception.resource;

import javax.ws.rs.core.Response;

/**
 * A failure that a resource reports with an HTTP status, on behalf of a component.
 */
public class SelvavelResourceException extends RuntimeException {

    private final Response.StatusType status;
    private final String componentName;

    public SelvavelResourceException(Response.StatusType status, String componentName, String message) {
        super(message);
        this.status = status;
        this.componentName = componentName;
    }

    public Response.StatusType getStatus() {
        return status;
    }

    public String getComponentName() {
        return componentName;
    }

    /**
     * The component and the status's reason phrase, e.g. "security/Forbidden".
     */
    public String getCombinedErrorCode() {
        return componentName + "/" + (status == null ? null : status.getReasonPhrase());
    }
}
