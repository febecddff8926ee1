/*
 * Supplies JAX-RS with a converter for Joda DateTime request parameters and declines every other
 * type. Text is parsed through DateValidator. Text it rejects becomes an error response, built by
 * the injected ErrorMessageRepresentationBuilder and serialized to JSON, and is thrown as a
 * WebApplicationException that ends the request before the resource method runs.
 */
package com.selvavel.rest.providers;

import com.selvavel.common.date.DateValidator;
import com.selvavel.exception.resource.ResourceInvalidDataException;
import com.selvavel.rest.mediatypes.ErrorMessageRepresentationBuilder;
import com.selvavel.rest.representation.SelvavelMediaType;
import com.selvavel.rest.representation.ErrorMessageRepresentation;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ParamConverter;
import javax.ws.rs.ext.ParamConverterProvider;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.svenson.JSON;

public class DateParameterHandler implements ParamConverterProvider {

    private ErrorMessageRepresentationBuilder errorMessageRepresentationBuilder;

    @Autowired
    public DateParameterHandler(ErrorMessageRepresentationBuilder errorMessageRepresentationBuilder) {
        this.errorMessageRepresentationBuilder = errorMessageRepresentationBuilder;
    }

    @Override
    public <T> ParamConverter<T> getConverter(Class<T> rawType, Type genericType, Annotation[] annotations) {
        // Returning null tells the JAX-RS runtime this provider does not handle the type, leaving
        // it to other providers or to built-in conversion.
        if (DateTime.class.equals(rawType)) {
            return (ParamConverter<T>) new DateTimeParamConverter();
        }

        return null;
    }

    /**
     * Non-static inner class so it can reach the builder held by the enclosing provider.
     */
    private class DateTimeParamConverter implements ParamConverter<DateTime> {

        @Override
        public DateTime fromString(String value) {
            if (value == null) {
                return null;
            }
            try {
                return DateValidator.parseDate(value);
            } catch (IllegalArgumentException ex) {
                ResourceInvalidDataException ridEx = new ResourceInvalidDataException(String.format("%s is not a valid date.", value));
                ErrorMessageRepresentation rep = errorMessageRepresentationBuilder.representationFor(ridEx);

                String json = JSON.defaultJSON().forValue(rep);
                Response response = Response
                        .status(ridEx.getStatus())
                        .entity(json)
                        .type(SelvavelMediaType.ERROR_MESSAGE)
                        .build();

                throw new WebApplicationException(response);
            }
        }

        @Override
        public String toString(DateTime value) {
            if (value == null) {
                return null;
            }
            // Uses Joda's default ISO-8601 form.
            return value.toString();
        }
    }
}
