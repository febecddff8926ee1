/*
 * Hamcrest matcher that accepts a JAX-RS Response only when its entity can be read as the expected
 * class. matches stores the response and, on a failed read, any server error body in fields, and
 * describeTo reads them back to explain the mismatch. So describeTo must run after matches on the
 * same instance. The item passed to matches must be a Response, or the cast throws.
 */
package com.selvavel.rest.matchers;

import com.selvavel.rest.representation.ErrorMessageRepresentation;

import javax.ws.rs.core.Response;

import org.hamcrest.BaseMatcher;
import org.hamcrest.Description;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class HasContentType extends BaseMatcher<Response> {
    private static final Logger logger = LoggerFactory.getLogger(HasContentType.class);
    private final Class<?> expectedType;

    private Response clientResponse;
    private ErrorMessageRepresentation error;

    public HasContentType(Class<?> expectedType) {
        this.expectedType = expectedType;
    }


    @Override
    public boolean matches(Object item) {
        clientResponse = ((Response)item);
        if (!clientResponse.hasEntity()) {
            return false;
        }
        // Buffering lets the entity be read a second time, as an ErrorMessageRepresentation, after
        // a failed read as the expected type.
        clientResponse
                .bufferEntity();
        try {
            clientResponse.readEntity(expectedType);
        } catch (Exception ex) {
            logger.error("entity processing error", ex);
            try {
                error = clientResponse.readEntity(ErrorMessageRepresentation.class);
            } catch (Exception ex1) {
                logger.error("entity processing error", ex1);
            }
            // The match fails even when the error body was parsed; error only feeds the
            // description.
            return false;
        }

        return true;
    }

    @Override
    public void describeTo(Description description) {
        description.appendText("entity of type ").appendValue(expectedType);
        description.appendText("\n");
        if (!clientResponse.hasEntity()) {
            description.appendText("got: no entity in the client response");
        } else if (error != null) {
            description.appendText("got: error message returned from server")
                    .appendValue(error);
        } else {
            description.appendText("got: content with media type " + clientResponse.getMediaType() + " received");
        }

    }
}
