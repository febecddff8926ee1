/*
 * Tests for ErrorMessageRepresentationBuilder: the error code, message and documentation link it
 * builds for Selvavel and other exceptions, how stripClass removes qualified class names from
 * messages, and how messages from a cause chain are combined. Each test gets a new builder from
 * setUp, built on a Spring environment with a test property source.
 */
package com.selvavel.rest.mediatypes;

import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.MatcherAssert.assertThat;

import com.selvavel.exception.resource.ResourceAuthorizationException;
import com.selvavel.rest.representation.ErrorMessageRepresentation;

import java.util.Properties;

import javax.validation.ValidationException;

import org.assertj.core.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.PropertiesPropertySource;
import org.springframework.core.env.StandardEnvironment;

public class ErrorMessageRepresentationBuilderTest {

    private final String MESSAGE = "message";
    private final String DOC_BASE = "documentationBaseUrl";

    private ErrorMessageRepresentationBuilder builder;
    private ConfigurableEnvironment environment = new StandardEnvironment();
    private Properties config = new Properties();

    @BeforeEach
    public void setUp() throws Exception {
        // addFirst gives this source precedence over the standard environment's system properties
        // and environment variables.
        environment.getPropertySources().addFirst(new PropertiesPropertySource("test", config));
        // The base URL becomes the prefix of every info link, giving
        // "documentationBaseUrl/#error_reporting" below.
        config.put("errorMessageRepresentationBuilder.documentationBaseUrl", "documentationBaseUrl");
        config.put("errorMessageRepresentationBuilder.includeDebug", "false");
        builder = new ErrorMessageRepresentationBuilder(environment);
    }

    @Test
    public void shouldAddSpecificDataForSelvavelException() throws Exception {
        ResourceAuthorizationException e = new ResourceAuthorizationException("security", MESSAGE);

        ErrorMessageRepresentation r = builder.representationFor(e);

        // The first constructor argument "security" becomes the part before the slash and
        // "Forbidden" the part after it.
        assertThat(r.getError(), is("security/Forbidden"));
        assertThat(r.getMessage(), is(MESSAGE));
        assertThat(r.getInfo(), is("documentationBaseUrl/#error_reporting"));
    }


    @Test
    public void shouldAddGenericDataForNonSelvavelException() throws Exception {

        final String DOC_BASE = "documentationBaseUrl";
        Exception e = new ValidationException(MESSAGE);

        ErrorMessageRepresentation r = builder.representationFor(e);

        // Exceptions outside the Selvavel hierarchy fall back to general/internalError but keep
        // their own message.
        assertThat(r.getError(), is("general/internalError"));
        // The exception's own message is kept as given.
        assertThat(r.getMessage(), is(MESSAGE));
        assertThat(r.getInfo(), is("documentationBaseUrl/#error_reporting"));
    }

    @Test
    public void shouldParseComplexMessage() throws Exception {

        String message = "com.selvavel.exception.resource.ResourceDuplicateException: org.springframework.transaction.TransactionSystemException: Could not commit JPA transaction; nested exception is javax.persistence.RollbackException: Exception [EclipseLink-4002] (Eclipse Persistence Services - 2.2.1.v20110722-r9776): org.eclipse.persistence.exceptions.DatabaseExceptionInternal Exception: org.postgresql.util.PSQLException: ERROR: duplicate key value violates unique constraint \"groups_group_name_key\"  Detail: Key (group_name)=(testGroup) already exists.Error Code: 0Call: UPDATE groups SET group_name = ? WHERE ((id = ?) AND (group_name = ?))   bind => [testGroup, 2, testGroup2]Query: UpdateObjectQuery(Group[ id=2 ])";

        // Each "qualified.ClassName: " prefix is removed, such as the ResourceDuplicateException,
        // TransactionSystemException, RollbackException and PSQLException ones.
        // "DatabaseExceptionInternal Exception:" stays, because a space, not ": ", follows the
        // class name.
        String stripped = builder.stripClass(message);

        String expected = "Could not commit JPA transaction; nested exception is Exception [EclipseLink-4002] (Eclipse Persistence Services - 2.2.1.v20110722-r9776): org.eclipse.persistence.exceptions.DatabaseExceptionInternal Exception: ERROR: duplicate key value violates unique constraint \"groups_group_name_key\"  Detail: Key (group_name)=(testGroup) already exists.Error Code: 0Call: UPDATE groups SET group_name = ? WHERE ((id = ?) AND (group_name = ?))   bind => [testGroup, 2, testGroup2]Query: UpdateObjectQuery(Group[ id=2 ])";

        assertThat(stripped, is(expected));
    }

    @Test
    public void shouldStripInnerClass() {
        String messge = "Microservice not available Connection refused : io.netty.channel.AbstractChannel$AnnotatedConnectException: Connection refused: echo-service.internal.example/80";
        String stripped = builder.stripClass(
                "Microservice not available Connection refused : io.netty.channel.AbstractChannel$AnnotatedConnectException: Connection refused: echo-service.internal.example/80"
        );
        // A nested class name with "$" is stripped too. "echo-service.internal.example/80"
        // survives because no ": " follows it.
        Assertions.assertThat(stripped).isEqualTo("Microservice not available Connection refused : Connection refused: echo-service.internal.example/80");
    }

    @Test
    public void shouldBuildCorrectMessageDeepCauseException() throws Exception {
        //Given
        final String message1 = "Error.";
        // The outer exception's message is its cause's toString, "java.lang.RuntimeException:
        // Error.". Once stripped, the chain reads "Error.", "Error.", "Error.", "Error cause
        // description.". The expected value keeps each distinct text once, in chain order, joined
        // by " : ".
        final String expectedMessage = "Error. : Error cause description.";
        Exception exception = new RuntimeException(new RuntimeException(message1,
                new RuntimeException(message1, new RuntimeException("Error cause description.")))
        );
        //When
        ErrorMessageRepresentation representation = builder.representationFor(exception);

        //Then
        assertThat(representation.getMessage(), is(expectedMessage));
    }
}
