/*
 * Reports a refused access as HTTP 403 Forbidden, for whichever component the caller names.
 */
package com.selvavel.exception.resource;

import javax.ws.rs.core.Response;

public class ResourceAuthorizationException extends SelvavelResourceException {

    public ResourceAuthorizationException(String componentName, String message) {
        super(Response.Status.FORBIDDEN, componentName, message);
    }
}
