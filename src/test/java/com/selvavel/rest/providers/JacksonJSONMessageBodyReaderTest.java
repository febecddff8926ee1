/*
 * Checks JacksonJSONMessageBodyReader, which claims a type only when the provider selector
 * resolves to JACKSON and the class is a Jackson-aware representation. readFrom is then driven
 * with a literal JSON string to confirm it builds the requested class with the field filled in.
 * Passing null for the generic type, annotations, media type and headers shows readFrom needs only
 * the class and the stream.
 */
package com.selvavel.rest.providers;

import static com.selvavel.rest.providers.JsonProvider.JACKSON;
import static com.selvavel.rest.providers.JsonProvider.SVENSON;
import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;

import com.selvavel.rest.providers.dto.JacksonAwareTestRepresentation;
import com.selvavel.rest.providers.dto.NonJacksonTestRepresentation;
import com.selvavel.rest.representation.BaseResourceRepresentation;

import java.io.IOException;
import java.io.InputStream;

import javax.ws.rs.core.MediaType;

import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class JacksonJSONMessageBodyReaderTest {

    private JacksonJSONMessageBodyReader jacksonReader;
    /**
     * Stubbed to JACKSON before each test; one test switches it to SVENSON to show the reader
     * steps aside.
     */
    private final JsonProviderSelector providerSelector = mock(JsonProviderSelector.class);

    @BeforeEach
    void setup() {
        doReturn(JACKSON).when(providerSelector).resolve();

        jacksonReader = new JacksonJSONMessageBodyReader(providerSelector);
    }

    @Test
    void shouldRejectNonJacksonRepresentation() {
        // given
        Class<? extends BaseResourceRepresentation> clazz = NonJacksonTestRepresentation.class;

        // when
        boolean readable = jacksonReader.isReadable(clazz, null, null, MediaType.APPLICATION_JSON_TYPE);

        // then
        assertThat(readable).isFalse();
    }

    @Test
    void shouldAcceptJacksonRepresentation() {
        // given
        Class<? extends BaseResourceRepresentation> clazz = JacksonAwareTestRepresentation.class;

        // when
        boolean readable = jacksonReader.isReadable(clazz, null, null, MediaType.APPLICATION_JSON_TYPE);

        // then
        assertThat(readable).isTrue();
    }

    @Test
    void shouldRejectWhenJacksonModeIsDisabled() {
        // given
        Class<? extends BaseResourceRepresentation> clazz = JacksonAwareTestRepresentation.class;

        // jackson mode is disabled
        doReturn(SVENSON).when(providerSelector).resolve();

        // when
        boolean readable = jacksonReader.isReadable(clazz, null, null, MediaType.APPLICATION_JSON_TYPE);

        // then
        assertThat(readable).isFalse();
    }

    @Test
    void mustDeserializeToRepresentationUsingJackson() throws IOException {
        // given
        String json = "{\"field2\":\"B_VALUE\"}";
        // The JSON text becomes the entity stream, as a request body would arrive.
        InputStream jsonStream = IOUtils.toInputStream(json);
        // A raw Class lets the test pass the representation type to readFrom without matching its
        // generic bound.
        Class clazz = JacksonAwareTestRepresentation.class;

        // when
        BaseResourceRepresentation representation = jacksonReader.readFrom(clazz, null, null, null, null, jsonStream);

        // then
        assertThat(representation).isExactlyInstanceOf(JacksonAwareTestRepresentation.class);

        // Reading "B_VALUE" back from field2 proves the JSON property was mapped onto the object,
        // not just that an instance was created.
        assertThat(((JacksonAwareTestRepresentation) representation).getField2()).isEqualTo("B_VALUE");
    }

}
