/*
 * Checks ComparingJSONMessageBodyWriter, which is active only when the provider selector resolves
 * to COMPARING and only for Jackson-aware representations. Its writeTo output is checked through
 * log lines caught by a FakeAppender on the writer's own logger. The logger's level decides how
 * much detail appears: at DEBUG a difference is logged with both JSON texts, at INFO only the
 * headline line.
 */
package com.selvavel.rest.providers;

import static com.selvavel.rest.providers.JsonProvider.COMPARING;
import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;

import com.selvavel.rest.providers.dto.JacksonAwareTestRepresentation;
import com.selvavel.rest.providers.dto.NonJacksonTestRepresentation;
import com.selvavel.rest.representation.BaseResourceRepresentation;
import com.selvavel.rest.representation.SelvavelMediaType;
import com.selvavel.test.mockito.FakeAppender;

import java.io.IOException;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Logger;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Alphanumeric ordering makes the run order follow method names, so any effect left on the shared
 * logger shows up in the same order on every run.
 */
@TestMethodOrder(MethodOrderer.Alphanumeric.class)
class ComparingJSONMessageBodyWriterTest {

    private ComparingJSONMessageBodyWriter comparingWriter;
    /**
     * Stubbed in setup to return COMPARING; individual tests re-stub it to switch comparing off.
     */
    private JsonProviderSelector providerSelector = mock(JsonProviderSelector.class);

    private FakeAppender fakeAppender;
    private Logger logger;

    @BeforeEach
    void setup() {
        fakeAppender = new FakeAppender();
        // LogManager hands back the same logger instance to every test, so setup resets the level
        // to DEBUG each time; without that, the INFO level set in one test would leak into the
        // next.
        logger = (Logger) LogManager.getLogger(ComparingJSONMessageBodyWriter.class);
        logger.setLevel(Level.DEBUG);
        logger.addAppender(fakeAppender);
        doReturn(COMPARING).when(providerSelector).resolve();

        comparingWriter = new ComparingJSONMessageBodyWriter(providerSelector);
    }

    @AfterEach
    void tearDown() {
        // Detaching the appender stops captured lines from piling up across tests, since the
        // logger outlives each test instance.
        logger.removeAppender(fakeAppender);
    }

    @Test
    void shouldRejectNonJacksonRepresentation() {
        // given
        Class<? extends BaseResourceRepresentation> clazz = NonJacksonTestRepresentation.class;

        // when
        boolean writeable = comparingWriter.isWriteable(clazz, null, null, SelvavelMediaType.APPLICATION_JSON_TYPE);

        // then
        assertThat(writeable).isFalse();
    }

    @Test
    void shouldAcceptJacksonRepresentation() {
        // given
        Class<? extends BaseResourceRepresentation> clazz = JacksonAwareTestRepresentation.class;

        // when
        boolean writeable = comparingWriter.isWriteable(clazz, null, null, SelvavelMediaType.APPLICATION_JSON_TYPE);

        // then
        assertThat(writeable).isTrue();
    }

    @Test
    void shouldRejectWhenComparingModeDisabled() {
        // given
        Class<? extends BaseResourceRepresentation> clazz = JacksonAwareTestRepresentation.class;

        // comparing is disabled
        doReturn(JsonProvider.JACKSON).when(providerSelector).resolve();

        // when
        boolean writeable = comparingWriter.isWriteable(clazz, null, null, SelvavelMediaType.APPLICATION_JSON_TYPE);

        // then
        assertThat(writeable).isFalse();
    }

    @Test
    void shouldLogDetailedDifferencesForDebugLevelForNonJacksonModel() throws IOException {
        // given
        NonJacksonTestRepresentation representation = new NonJacksonTestRepresentation();
        // With field1 null the two serializers disagree: the expected log shows Svenson producing
        // {} while Jackson writes {"field1":null}, which is what triggers the difference report.
        representation.setField1(null);

        // when
        comparingWriter.writeTo(representation, representation.getClass(), null, null, null, null, new ByteArrayOutputStream());

        // then
        String all = fakeAppender.getAll();
        assertThat(all)
                .contains("Differences detected between Jackson and Svenson JSONs")
                .contains("on class: NonJacksonTestRepresentation")
                .contains("Diff: ")
                .contains("Svenson JSON: {}")
                .contains("Jackson JSON: {\"field1\":null}");
    }

    @Test
    void shouldNotLogDiffWhenSvensonAndJacksonJsonsAreTheSame() throws IOException {
        // given
        JacksonAwareTestRepresentation representation = new JacksonAwareTestRepresentation();
        // A Jackson-aware model with field2 set serializes identically under both, so no
        // difference lines may appear.
        representation.setField2("A_VALUE");

        // when
        comparingWriter.writeTo(representation, representation.getClass(), null, null, null, null, new ByteArrayOutputStream());

        // then
        String all = fakeAppender.getAll();
        assertThat(all)
                .doesNotContain("Differences detected between Jackson and Svenson JSONs")
                .doesNotContain("Diff: ");

    }

    @Test
    void shouldReduceLogDetailsWhenDebugLevelIsDisabledAndNonJacksonModel() throws IOException {
        // given
        NonJacksonTestRepresentation representation = new NonJacksonTestRepresentation();
        representation.setField1(null);

        // but we disable debug level
        logger.setLevel(Level.INFO);

        // when
        comparingWriter.writeTo(representation, representation.getClass(), null, null, null, null, new ByteArrayOutputStream());

        // then
        String all = fakeAppender.getAll();
        assertThat(all)
                .contains("Differences detected between Jackson and Svenson JSONs")
                .doesNotContain("Jackson JSON: ")
                .doesNotContain("Svenson JSON: ");
    }
}
