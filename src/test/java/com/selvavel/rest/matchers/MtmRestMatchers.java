/*
 * Static factories for this package's Response matchers.
 */
package com.selvavel.rest.matchers;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.StatusType;

import org.hamcrest.Matcher;

public class MtmRestMatchers {
    public static Matcher<Response> hasContentType(Class<?> expectedType) {
        return new HasContentType(expectedType);
    }

    public static Matcher<Response> responseWithStatus(StatusType status) {
        // Only the numeric code is kept, so any StatusType implementation with that code matches.
        return new ResponseHasStatusCode(status.getStatusCode());
    }


}
