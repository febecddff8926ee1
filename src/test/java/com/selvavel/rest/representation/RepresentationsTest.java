/*
 * Checks JSON round trips of retention representations together with their dynamic properties. It
 * also checks that the location and purchase media type constants match their text forms.
 */
package com.selvavel.rest.representation;

import static org.assertj.core.api.Assertions.assertThat;

import com.selvavel.model.JSONBase;
import com.selvavel.model.retention.RetentionState.RetentionStateType;
import com.selvavel.rest.representation.paypal.LocationRepresentation;
import com.selvavel.rest.representation.paypal.PaypalMediaType;
import com.selvavel.rest.representation.retention.RetentionRunRepresentation;
import com.selvavel.rest.representation.retention.RetentionStateRepresentation;

import javax.ws.rs.core.MediaType;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.jupiter.api.Test;

class RepresentationsTest {

    @Test
    void retentionStateRoundTripsWithItsDates() {
        // The expiration is one hour after the run start, so the two timestamps written to JSON
        // differ by one hour.
        DateTime start = new DateTime(2024, 5, 1, 10, 0, DateTimeZone.UTC);
        RetentionStateRepresentation state = new RetentionStateRepresentation("node-1", start.plusHours(1),
                RetentionStateType.RUNNING, new RetentionRunRepresentation(3L, start, null), null);
        state.setProperty("custom", "kept");

        String json = JSONBase.getJSON().forValue(state);
        RetentionStateRepresentation back = JSONBase.getJSONParser().parse(RetentionStateRepresentation.class, json);

        // Both times are written as UTC ISO strings with milliseconds and parse back to the same
        // instants.
        assertThat(json).contains("\"managerExpirationTime\":\"2024-05-01T11:00:00.000Z\"", "\"startTime\":\"2024-05-01T10:00:00.000Z\"");
        assertThat(back.getManagerExpirationTime().getMillis()).isEqualTo(start.plusHours(1).getMillis());
        assertThat(back.getCurrentRun().getStartTime().getMillis()).isEqualTo(start.getMillis());
        assertThat(back.getCurrentRun().getRemovedDocuments()).isEqualTo(3L);
        assertThat(back.getState()).isEqualTo(RetentionStateType.RUNNING);
        assertThat(back.getProperty("custom")).isEqualTo("kept");
        // The city field is read back through getProperty as a dynamic property.
        LocationRepresentation location = JSONBase.getJSONParser().parse(LocationRepresentation.class, "{\"city\":\"Oulu\"}");
        assertThat(location.getProperty("city")).isEqualTo("Oulu");
    }

    @Test
    void paypalTypesAreTheTypesTheirTextsName() {
        // Each constant equals the media type parsed from its string, and the two types differ.
        assertThat(PaypalMediaType.LOCATION).isEqualTo(MediaType.valueOf(PaypalMediaType.LOCATION_TYPE));
        assertThat(PaypalMediaType.PURCHASE).isEqualTo(MediaType.valueOf(PaypalMediaType.PURCHASE_TYPE));
        assertThat(PaypalMediaType.LOCATION).isNotEqualTo(PaypalMediaType.PURCHASE);
    }
}
