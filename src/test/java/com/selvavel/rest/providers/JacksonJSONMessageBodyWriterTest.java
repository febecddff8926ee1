/*
 * Tests the writer that turns representations into JSON through Jackson. It should accept a type
 * only when that type carries @JacksonSupport and the injected selector resolves to JACKSON, and
 * writeTo should emit just the non-null properties. One mocked selector is built per test
 * instance. setup stubs it to JACKSON and then builds the writer around it, and a single test
 * re-stubs it later.
 */
package com.selvavel.rest.providers;

import com.selvavel.rest.providers.dto.JacksonAwareTestRepresentation;
import com.selvavel.rest.providers.dto.NonJacksonTestRepresentation;
import com.selvavel.rest.representation.BaseResourceRepresentation;
import com.selvavel.rest.representation.alarm.AlarmMediaType;
import com.selvavel.rest.representation.event.EventMediaType;
import com.selvavel.rest.representation.measurement.MeasurementMediaType;

import java.io.IOException;

import javax.ws.rs.core.MediaType;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.assertj.core.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.Mockito;

class JacksonJSONMessageBodyWriterTest {

    private JacksonJSONMessageBodyWriter jacksonWriter;

    /**
     * JUnit Jupiter creates a new test instance for each test method by default, so every test
     * gets a fresh mock and stubs never leak between tests.
     */
    private JsonProviderSelector providerSelector = Mockito.mock(JsonProviderSelector.class);

    @BeforeEach
    void setup(){
        // This is the default mode for every test, and individual tests override it by stubbing
        // again.
        Mockito.doReturn(JsonProvider.JACKSON).when(providerSelector).resolve();
        jacksonWriter = new JacksonJSONMessageBodyWriter(providerSelector);
    }

    @Test
    void shouldRejectNonJacksonRepresentation() {
        //given
        Class<? extends BaseResourceRepresentation> clazz = NonJacksonTestRepresentation.class;
        //when
        boolean writeable = jacksonWriter.isWriteable(clazz, null, null, MediaType.APPLICATION_JSON_TYPE);
        //then
        Assertions.assertThat(writeable).isFalse();
    }

    /**
     * The type and the mode both qualify, and the vendor alarm media type is accepted here as
     * well.
     */
    @Test
    void shouldAcceptJacksonRepresentation() {
        //given
        Class<? extends BaseResourceRepresentation> clazz = JacksonAwareTestRepresentation.class;
        //when
        boolean writeable = jacksonWriter.isWriteable(clazz, null, null, AlarmMediaType.ALARM);
        //then
        Assertions.assertThat(writeable).isTrue();
    }

    @Test
    void shouldRejectWhenJacksonModeDisabled() {
        //given
        Class<? extends BaseResourceRepresentation> clazz = JacksonAwareTestRepresentation.class;
        // The writer already exists when this stub changes, and the test still expects false, so
        // the writer has to ask the selector at call time.
        Mockito.doReturn(JsonProvider.SVENSON).when(providerSelector).resolve();
        //when
        boolean writeable = jacksonWriter.isWriteable(clazz, null, null, EventMediaType.EVENT);
        //then
        Assertions.assertThat(writeable).isFalse();
    }

    @Test
    void mustSerializeRepresentationUsingJackson() throws IOException {
        //given
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Only field2 is set. The expected JSON holds nothing else, so any null properties
        // inherited from the base class must also be left out.
        JacksonAwareTestRepresentation representation = new JacksonAwareTestRepresentation();
        representation.setField2("B_VALUE");
        //when
        jacksonWriter.writeTo(representation, representation.getClass(), null, null,
                MeasurementMediaType.MEASUREMENT, null, outputStream);
        // The bytes are decoded as UTF-8, and the whitespace-insensitive comparison below makes
        // formatting irrelevant.
        String json = outputStream.toString("UTF-8");
        //then
        Assertions.assertThat(json).isEqualToIgnoringWhitespace("{\"field2\":\"B_VALUE\"}");
    }

}
