/*
 * Tests the reader for parameters annotated with @RequestBody. Readability depends on that
 * annotation being present. Empty input yields null when required=false and an
 * UnprocessableEntityException when required=true. A JSON object read as Object comes back as a
 * Map. The annotation arrays come by reflection from the two dummy public methods, so each test
 * gets a real annotation instance carrying the wanted required flag.
 */
package com.selvavel.rest.providers;

import com.selvavel.exception.database.UnprocessableEntityException;
import com.selvavel.rest.annotations.RequestBody;
import com.selvavel.rest.representation.BaseResourceRepresentation;
import com.google.common.io.ByteSource;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.Map;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.ext.MessageBodyReader;

import org.assertj.core.api.Assertions;
import org.assertj.core.api.ThrowableAssert;
import org.junit.jupiter.api.Test;

public class RequestBodyMessageBodyReaderTest {

	/**
	 * The raw cast lets the tests pass Object.class and raw Class values to the reader's generic
	 * methods.
	 */
	private final MessageBodyReader<Object> reader = (MessageBodyReader) new RequestBodyMessageBodyReader();

	/**
	 * A raw Class is kept so that it can be passed where the reader expects Class<Object> without
	 * another cast.
	 */
	private final Class baseResourceRepresentationClass = BaseResourceRepresentation.class; 
	
	@Test
	public void shouldNotAllowForObjectReadWhenIsNotAnnotated() {
		//when
		boolean readable = reader.isReadable(Object.class, Object.class, new Annotation[] { }, MediaType.WILDCARD_TYPE);
		// With no annotations at all, even Object under the wildcard media type is refused.
		Assertions.assertThat(readable).isFalse();
	}
	
	@Test
	public void shouldAllowForObjectReadWhenIsMarkedAsreaquestBody() {
		//when
		boolean readable = reader.isReadable(Object.class, Object.class, requestBodyAnnotation("required"), MediaType.WILDCARD_TYPE);
		// The type and media type are the same as in the previous test, and only the annotation
		// differs, so the annotation alone decides readability.
		Assertions.assertThat(readable).isTrue();
	}
	
	
	@Test
	public void shouldNotFailWhenAttemptToReadNotRequiredRequestWithEmptyContent() throws IOException {
		//when
		Object result = reader.readFrom(baseResourceRepresentationClass, BaseResourceRepresentation.class, requestBodyAnnotation("notRequired"), MediaType.WILDCARD_TYPE, new MultivaluedHashMap<String, String>(), ByteSource.empty().openStream());
		// ByteSource.empty() gives a stream with no bytes, and a body that is not required reads
		// as null instead of failing.
		Assertions.assertThat(result).isNull();
	}
	
	@Test
	public void shouldFailWhenAttemptToReadRequiredRequestWithEmptyContent() throws IOException {
		//when
		ThrowableAssert.ThrowingCallable thrown = new ThrowableAssert.ThrowingCallable() {
			public void call() throws Throwable {
				// Same empty stream, but required=true, so the reader must fail instead of
				// returning null.
				reader.readFrom(Object.class, Object.class, requestBodyAnnotation("required"), MediaType.WILDCARD_TYPE, new MultivaluedHashMap<String, String>(), ByteSource.empty().openStream());
			}
		};
		// A missing required body is expected to surface as UnprocessableEntityException, not as
		// an IOException or a null result.
		Assertions.assertThatThrownBy(thrown).isNotNull().isInstanceOf(UnprocessableEntityException.class);
	}
	
	@Test
	public void shouldParseRequestBodyToMap() throws IOException {
		//given
		ByteSource message = ByteSource.wrap("{\"name\":\"My name is ...\"}".getBytes());
		
		//when
		Object result = reader.readFrom(Object.class, Object.class, requestBodyAnnotation("notRequired"), MediaType.WILDCARD_TYPE, new MultivaluedHashMap<String, String>(), message.openStream());
		Assertions.assertThat(result).isNotNull();
		// The requested type is Object, so the JSON object is expected as a Map keyed by property
		// name, with its string value intact.
		Assertions.assertThat(result).isInstanceOf(Map.class);
		Assertions.assertThat(((Map) result).get("name")).isEqualTo("My name is ...");
	}
	
	/**
	 * Finds the public method named by the argument that takes a single String, and returns the
	 * annotations on its first parameter. A wrong name ends as a RuntimeException wrapping
	 * NoSuchMethodException.
	 */
	private Annotation[] requestBodyAnnotation(String method) {
		try {
			return getClass().getMethod(method, String.class).getParameterAnnotations()[0];
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
	}
	
	public void required(@RequestBody(required=true) String param) {
		
	}
	public void notRequired(@RequestBody(required=false) String param) {
		
	}
	
	class Representation extends BaseResourceRepresentation {
		private String name;
		public Representation(String name) {
			this.name = name;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		
		
	}
}
