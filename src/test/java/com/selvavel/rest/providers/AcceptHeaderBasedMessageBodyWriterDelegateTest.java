/*
 * Checks that AcceptHeaderBasedMessageBodyWriterDelegate passes isWriteable and getSize straight
 * to the wrapped writer, and decides per request whether writeTo reaches it. The request method,
 * the Accept media types and the URI path come from mocks injected through setters. Each test
 * stubs them and then checks whether the delegate's writeTo was called with the very same
 * arguments. The cases cover GET, then POST and PUT with no Accept list, an empty one, a
 * wildcard-only one, a concrete type, a mix of types, and one path that is let through without an
 * Accept list.
 */
package com.selvavel.rest.providers;

import static java.lang.Boolean.TRUE;
import static java.util.Arrays.asList;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.is;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyZeroInteractions;
import static org.mockito.Mockito.when;

import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Collections;

import javax.ws.rs.HttpMethod;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.UriInfo;
import javax.ws.rs.ext.MessageBodyWriter;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.junit.jupiter.MockitoExtension;

/**
 * MockitoExtension applies strict stubbing, so a test fails if one of its stubs is never used;
 * each stubbed call below is therefore one the writer really makes on that path.
 */
@ExtendWith(MockitoExtension.class)
public class AcceptHeaderBasedMessageBodyWriterDelegateTest {

    /**
     * The wrapped writer whose calls are verified; verifyZeroInteractions on it proves writeTo was
     * held back.
     */
    @Mock private MessageBodyWriter<Object> delegate;

    @Mock private Request request;

    @Mock private HttpHeaders requestHeaders;

    @Mock private UriInfo uriInfo;

    /**
     * Rebuilt before every test, so state set through the setters never carries between tests.
     */
    private AcceptHeaderBasedMessageBodyWriterDelegate<Object> testObj;

    private Object t = new Object();
    private Class<?> type = Object.class;
    /**
     * The plain mocks and fixed values below are passed unchanged to testObj and then matched
     * against what the delegate received, so a forwarded call must use these exact arguments.
     */
    private Type genericType = Mockito.mock(Type.class);
    private Annotation[] annotations = new Annotation[0];
    /**
     * This is the media type handed to writeTo, not the client's Accept list; the Accept list is
     * stubbed separately on requestHeaders.
     */
    private MediaType mediaType = MediaType.WILDCARD_TYPE;
    private MultivaluedMap<String, Object> httpHeaders = Mockito.mock(MultivaluedMap.class);
    private OutputStream entityStream = Mockito.mock(OutputStream.class);

    @BeforeEach
    public void setUp() {
        // The request context is supplied through setters after construction, so a writer used
        // without them has no method, headers or path to consult.
        testObj = new AcceptHeaderBasedMessageBodyWriterDelegate<Object>(delegate);

        testObj.setRequest(request);
        testObj.setHttpHeaders(requestHeaders);
        testObj.setUriInfo(uriInfo);
    }

    @Test
    public void shouldAlwaysSimplyDelegateIsWriteable() throws Exception {
        when(delegate.isWriteable(type, genericType, annotations, mediaType)).thenReturn(TRUE);

        boolean result = testObj.isWriteable(type, genericType, annotations, mediaType);

        assertThat(result, is(equalTo(TRUE)));
    }

    @Test
    public void shouldAlwaysSimplyDelegateGetSize() throws Exception {
        when(delegate.getSize(t, type, genericType, annotations, mediaType)).thenReturn(9L);

        long result = testObj.getSize(t, type, genericType, annotations, mediaType);

        assertThat(result, is(equalTo(9L)));
    }

    @Test
    public void shouldDelegateWriteToOnGet() throws Exception {
        // Only the method is stubbed: under strict stubbing a GET that read the Accept list would
        // leave the stub unused in other tests, and here it shows GET is forwarded regardless of
        // Accept.
        when(request.getMethod()).thenReturn(HttpMethod.GET);

        testObj.writeTo(t, type, genericType, annotations, mediaType, httpHeaders, entityStream);

        verify(delegate).writeTo(t, type, genericType, annotations, mediaType, httpHeaders, entityStream);
    }

    @Test
    public void shouldNotDelegateWriteToOnPostWithNoAcceptHeader() throws Exception {
        when(request.getMethod()).thenReturn(HttpMethod.POST);
        // A null Accept list, unlike the empty list in the next test, is a separate case the
        // writer must handle without delegating.
        when(requestHeaders.getAcceptableMediaTypes()).thenReturn(null);

        testObj.writeTo(t, type, genericType, annotations, mediaType, httpHeaders, entityStream);

        verifyZeroInteractions(delegate);
    }

    @Test
    public void shouldNotDelegateWriteToOnPostWithEmptyAcceptHeader() throws Exception {
        when(request.getMethod()).thenReturn(HttpMethod.POST);
        when(requestHeaders.getAcceptableMediaTypes()).thenReturn(Collections.<MediaType> emptyList());

        testObj.writeTo(t, type, genericType, annotations, mediaType, httpHeaders, entityStream);

        verifyZeroInteractions(delegate);
    }

    @Test
    public void shouldNotDelegateWriteToOnPostWithWildcardAcceptHeader() throws Exception {
        when(request.getMethod()).thenReturn(HttpMethod.POST);
        // A list holding only the wildcard type counts the same as no Accept header, so the
        // delegate stays untouched.
        when(requestHeaders.getAcceptableMediaTypes()).thenReturn(asList(MediaType.WILDCARD_TYPE));

        testObj.writeTo(t, type, genericType, annotations, mediaType, httpHeaders, entityStream);

        verifyZeroInteractions(delegate);
    }

    @Test
    public void shouldDelegateWriteToOnPostWithNonWildcardAcceptHeader() throws Exception {
        when(request.getMethod()).thenReturn(HttpMethod.POST);
        when(requestHeaders.getAcceptableMediaTypes()).thenReturn(asList(MediaType.TEXT_HTML_TYPE));

        testObj.writeTo(t, type, genericType, annotations, mediaType, httpHeaders, entityStream);

        verify(delegate).writeTo(t, type, genericType, annotations, mediaType, httpHeaders, entityStream);
    }

    @Test
    public void shouldDelegateWriteToOnPostWithoutAcceptHeaderOnWhitelistedApi() throws Exception {
        when(request.getMethod()).thenReturn(HttpMethod.POST);
        when(requestHeaders.getAcceptableMediaTypes()).thenReturn(null);
        // The same null Accept list that blocks a POST above is let through when the path is
        // "deviceCredentials", so the path check can override the Accept check.
        when(uriInfo.getPath()).thenReturn("deviceCredentials");

        testObj.writeTo(t, type, genericType, annotations, mediaType, httpHeaders, entityStream);

        verify(delegate).writeTo(t, type, genericType, annotations, mediaType, httpHeaders, entityStream);
    }

    @Test
    public void shouldNotDelegateWriteToOnPutWithNoAcceptHeader() throws Exception {
        when(request.getMethod()).thenReturn(HttpMethod.PUT);
        when(requestHeaders.getAcceptableMediaTypes()).thenReturn(null);

        testObj.writeTo(t, type, genericType, annotations, mediaType, httpHeaders, entityStream);

        verifyZeroInteractions(delegate);
    }

    @Test
    public void shouldNotDelegateWriteToOnPutWithEmptyAcceptHeader() throws Exception {
        when(request.getMethod()).thenReturn(HttpMethod.PUT);
        when(requestHeaders.getAcceptableMediaTypes()).thenReturn(Collections.<MediaType> emptyList());

        testObj.writeTo(t, type, genericType, annotations, mediaType, httpHeaders, entityStream);

        verifyZeroInteractions(delegate);
    }

    @Test
    public void shouldNotDelegateWriteToOnPutWithWildcardAcceptHeader() throws Exception {
        when(request.getMethod()).thenReturn(HttpMethod.PUT);
        when(requestHeaders.getAcceptableMediaTypes()).thenReturn(asList(MediaType.WILDCARD_TYPE));

        testObj.writeTo(t, type, genericType, annotations, mediaType, httpHeaders, entityStream);

        verifyZeroInteractions(delegate);
    }

    @Test
    public void shouldDelegateWriteToOnPutWithNonWildcardAcceptHeader() throws Exception {
        when(request.getMethod()).thenReturn(HttpMethod.PUT);
        when(requestHeaders.getAcceptableMediaTypes()).thenReturn(asList(MediaType.TEXT_HTML_TYPE));

        testObj.writeTo(t, type, genericType, annotations, mediaType, httpHeaders, entityStream);

        verify(delegate).writeTo(t, type, genericType, annotations, mediaType, httpHeaders, entityStream);
    }

    @Test
    public void shouldDelegateWriteToOnPutWithManyAcceptHeaderValues() throws Exception {
        when(request.getMethod()).thenReturn(HttpMethod.PUT);
        // One concrete type is enough to delegate even though a wildcard follows it, so the writer
        // looks for any non-wildcard entry rather than requiring all of them to be concrete.
        when(requestHeaders.getAcceptableMediaTypes()).thenReturn(asList(MediaType.TEXT_PLAIN_TYPE, MediaType.WILDCARD_TYPE));

        testObj.writeTo(t, type, genericType, annotations, mediaType, httpHeaders, entityStream);

        verify(delegate).writeTo(t, type, genericType, annotations, mediaType, httpHeaders, entityStream);
    }
}
