package com.selvavel.rest.matchers;

import static com.selvavel.rest.matchers.MtmRestMatchers.responseWithStatus;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.MatcherAssert.assertThat;

import com.selvavel.exception.resource.SelvavelStatus;

import javax.ws.rs.core.Response;

import org.junit.jupiter.api.Test;

public class MatcherTest {

    @Test
    public void testResponseHasStatusCode() {

        SelvavelStatus status = SelvavelStatus.UNPROCESSABLE_ENTITY;
        Response response = Response.status(status.getStatusCode()).build();

        // A SelvavelStatus is accepted where a StatusType is expected, and only its numeric code
        // is used.
        assertThat(response, responseWithStatus(status));

        // The same response must fail against any other status code.
        assertThat(response, not(responseWithStatus(Response.Status.ACCEPTED)));
    }

}
