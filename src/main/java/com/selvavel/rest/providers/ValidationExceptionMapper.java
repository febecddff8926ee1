/*
 * Turns any javax.validation ValidationException that reaches JAX-RS into a response with the
 * project's invalid-data status and a JSON body of the error media type. The body's content comes
 * from the builder that Spring injects through the constructor.
 */
package com.selvavel.rest.providers;

import com.selvavel.exception.resource.SelvavelStatus;
import com.selvavel.rest.mediatypes.ErrorMessageRepresentationBuilder;
import com.selvavel.rest.representation.SelvavelMediaType;
import com.selvavel.rest.representation.ErrorMessageRepresentation;

import javax.validation.ValidationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.springframework.beans.factory.annotation.Autowired;
import org.svenson.JSON;

@Provider
public class ValidationExceptionMapper implements ExceptionMapper<ValidationException>{

    private final ErrorMessageRepresentationBuilder errorMessageRepresentationBuilder;

    @Autowired
    public ValidationExceptionMapper(ErrorMessageRepresentationBuilder errorMessageRepresentationBuilder) {
        this.errorMessageRepresentationBuilder = errorMessageRepresentationBuilder;
    }

    @Override
    public Response toResponse(ValidationException exception) {
        ErrorMessageRepresentation rep = errorMessageRepresentationBuilder.representationFor(exception);
        // Serializing to a String first lets the entity be written as plain text under the custom
        // error media type.
        String json = JSON.defaultJSON().forValue(rep);

        return Response
                .status(SelvavelStatus.INVALID_DATA)
                .entity(json)
                .type(SelvavelMediaType.ERROR_MESSAGE)
                .build();
    }
}
