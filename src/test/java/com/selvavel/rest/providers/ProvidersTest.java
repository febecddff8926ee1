/*
 * Checks that the date parameter handler turns an unparsable date into a 422 response. The
 * response carries an error body built from the configured documentation base and debug flag. It
 * also checks that the handler offers no converter for other types.
 */
package com.selvavel.rest.providers;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.catchThrowableOfType;

import com.selvavel.rest.mediatypes.ErrorMessageRepresentationBuilder;
import com.selvavel.rest.representation.SelvavelMediaType;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.joda.time.DateTime;
import org.junit.jupiter.api.Test;
import org.springframework.mock.env.MockEnvironment;

class ProvidersTest {

    /**
     * The documentation base feeds the info link, and the debug flag adds the stack trace field
     * checked below.
     */
    private final ErrorMessageRepresentationBuilder builder = new ErrorMessageRepresentationBuilder(
            new MockEnvironment().withProperty(ErrorMessageRepresentationBuilder.ERROR_DOC_BASE_URL, "http://docs")
                    .withProperty(ErrorMessageRepresentationBuilder.ERROR_INCLUDE_DEBUG, "true"));

    @Test
    void badDateAnswersInvalidDataWithTheErrorBody() {
        WebApplicationException e = catchThrowableOfType(WebApplicationException.class,
                () -> new DateParameterHandler(builder).getConverter(DateTime.class, DateTime.class, null).fromString("soon"));

        Response response = e.getResponse();
        assertThat(response.getStatus()).isEqualTo(422);
        assertThat(response.getMediaType()).isEqualTo(SelvavelMediaType.ERROR_MESSAGE);
        assertThat((String) response.getEntity()).contains("\"error\":\"general/Invalid Data\"",
                "\"message\":\"soon is not a valid date.\"", "\"info\":\"http://docs/#error_reporting\"", "expectionStackTrace");
        // Parameter types other than DateTime get null instead of a converter.
        assertThat(new DateParameterHandler(builder).getConverter(String.class, String.class, null)).isNull();
    }
}
