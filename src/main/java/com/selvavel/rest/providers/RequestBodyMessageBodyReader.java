/*
 * Reads request entities for parameters marked with the RequestBody annotation, whatever their
 * Java type or media type. The whole body is read as UTF-8 text and parsed into the requested type
 * by the Svenson parser from JSONBase. An empty body becomes null unless the annotation marks it
 * required, in which case an UnprocessableEntityException is thrown.
 */
package com.selvavel.rest.providers;

import com.selvavel.exception.database.UnprocessableEntityException;
import com.selvavel.model.JSONBase;
import com.selvavel.rest.annotations.RequestBody;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.Scanner;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyReader;

import org.svenson.JSONParser;

public class RequestBodyMessageBodyReader implements MessageBodyReader<Object> {

    /**
     * One parser per reader instance, reused for every request it reads.
     */
    private final JSONParser unmarshaller = JSONBase.getJSONParser();

    @Override
    public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        return requestBody(annotations).isPresent();
    }

    /**
     * Picks the first RequestBody among the parameter annotations; a null or empty array gives an
     * empty result.
     */
    private Optional<RequestBody> requestBody(Annotation[] annotations) {
        if (annotations == null || annotations.length == 0) {
            return Optional.empty();
        }
        return Arrays.stream(annotations)
                .filter(RequestBody.class::isInstance)
                .map(RequestBody.class::cast)
                .findFirst();
    }

    @Override
    public Object readFrom(Class<Object> type, Type genericType, Annotation[] annotations, MediaType mediaType, MultivaluedMap<String, String> httpHeaders, InputStream entityStream)
            throws IOException, WebApplicationException {
        String content = convertStreamToString(entityStream);

        // Null here means the stream held no characters at all; a body of only whitespace is not
        // null and goes to the parser.
        if (content == null) {
            verifyCanBeNull(type, annotations);
            return null;
        }

        return unmarshaller.parse(type, content);
    }

    /**
     * A missing annotation, or required() returning false, lets the null value through.
     */
    private void verifyCanBeNull(Class<Object> type, Annotation[] annotations) {
        Optional<RequestBody> requestBodyOptional = requestBody(annotations);
        if (requestBodyOptional.isPresent()) {
            RequestBody requestBody = requestBodyOptional.get();
            if (requestBody.required()) {
                throw new UnprocessableEntityException("Request body is required");
            }
        }
    }

    private String convertStreamToString(InputStream is) {
        try {
            // "\\A" matches only the start of input, so next() returns the whole stream
            return new Scanner(is, "UTF-8").useDelimiter("\\A").next();
        } catch (NoSuchElementException e) {
            // Scanner.next() throws NoSuchElementException on an empty stream, and that case is
            // mapped to null.
            return null;
        }
    }
}
