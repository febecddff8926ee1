/*
 * Hamcrest matcher that passes when a JAX-RS Response's status equals a fixed integer code.
 */
package com.selvavel.rest.matchers;

import javax.ws.rs.core.Response;

import org.hamcrest.BaseMatcher;
import org.hamcrest.Description;

public class ResponseHasStatusCode extends BaseMatcher<Response> {

    private final int statusCode;

    private Response response;

    public ResponseHasStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public boolean matches(Object item) {
        // The stored response is not used by describeTo, which prints only the expected code.
        this.response = (Response) item;
        return this.response.getStatus() == statusCode;
    }

    @Override
    public void describeTo(Description d) {
        d.appendText("Response with status code ").appendValue(statusCode);
    }
}
