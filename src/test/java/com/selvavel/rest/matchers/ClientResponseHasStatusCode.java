/*
 * Hamcrest matcher for tests that passes when a Jersey client response's HTTP status equals the
 * expected code.
 */
package com.selvavel.rest.matchers;

import com.sun.jersey.api.client.ClientResponse;

import org.hamcrest.BaseMatcher;
import org.hamcrest.Description;

public class ClientResponseHasStatusCode extends BaseMatcher<ClientResponse> {
    private final int statusCode;

    public ClientResponseHasStatusCode(int statusCode){
        this.statusCode = statusCode;
    }

    @Override
    public boolean matches(Object item) {
        // Any other type throws ClassCastException instead of failing the match, and null throws
        // NullPointerException.
        ClientResponse clientResponse = (ClientResponse) item;
        return clientResponse.getStatus() == statusCode;
    }

    @Override
    public void describeTo(Description description) {
        // Text shown as the expected value when an assertion fails.
        description.appendText("ClientResponse with Status Code  ").appendValue(statusCode);
    }
}
