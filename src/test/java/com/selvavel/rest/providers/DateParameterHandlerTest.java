/*
 * Checks the DateTime ParamConverter that DateParameterHandler provides. A null string becomes
 * null, a plain date parses to the same value DateValidator.parseDate gives, and both free text
 * and a date-time without a zone offset are rejected with WebApplicationException.
 */
package com.selvavel.rest.providers;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.catchThrowable;
import static org.mockito.Mockito.mock;

import com.selvavel.common.date.DateValidator;
import com.selvavel.rest.mediatypes.ErrorMessageRepresentationBuilder;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.ext.ParamConverter;

import org.joda.time.DateTime;
import org.junit.jupiter.api.Test;

public class DateParameterHandlerTest {

    /**
     * The error representation builder is a bare mock, so these tests check only the exception
     * type, not the error body.
     */
    private DateParameterHandler dateParameterHandler = new DateParameterHandler(mock(ErrorMessageRepresentationBuilder.class));

    @Test
    public void shouldReturnNullIfNoDateSpecified() {
        assertThat(getConverter().fromString(null)).isNull();
    }

    @Test
    public void shouldParseDateIfCorrectDateStringPassed() {
        String dateString = "2007-05-23";

        DateTime date = getConverter().fromString(dateString);

        assertThat(date).isEqualTo(DateValidator.parseDate(dateString));
    }

    @Test
    public void shouldThrowWebApplicationExceptionIfWrongDateSpecified() {
        Throwable thrown = catchThrowable(() -> getConverter().fromString("1997, morning, 9 AM."));
        assertThat(thrown).isInstanceOf(WebApplicationException.class);
    }

    @Test
    public void testExceptionOnNoTimezoneDefinition() throws WebApplicationException {
        // Date and time are given but no offset, which the converter treats as invalid rather than
        // assuming a zone.
        String dateString =  "2010-01-01T12:00";

        Throwable thrown = catchThrowable(() -> getConverter().fromString(dateString));
        assertThat(thrown).isInstanceOf(WebApplicationException.class);
    }

    private ParamConverter<DateTime> getConverter() {
        // Annotations are passed as null, so the handler must pick its converter from the raw and
        // generic types alone.
        return dateParameterHandler.getConverter(DateTime.class, DateTime.class, null);
    }

}
