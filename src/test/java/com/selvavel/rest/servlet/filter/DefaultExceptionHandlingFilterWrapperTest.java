/*
 * Checks that the wrapper turns an unhandled runtime exception from the wrapped filter chain into
 * a 500 response with the error JSON content type. The exception does not propagate out of
 * doFilter. The Mockito extension creates the chain mock before setUp wraps it.
 */
package com.selvavel.rest.servlet.filter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Response;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.junit.jupiter.MockitoExtension;

@ExtendWith(MockitoExtension.class)
class DefaultExceptionHandlingFilterWrapperTest {
    @Mock
    private FilterChain originalFilterChain;

    private DefaultExceptionHandlingFilterWrapper wrapper;

    @BeforeEach
    void setUp() {
        wrapper = new DefaultExceptionHandlingFilterWrapper(originalFilterChain);
    }

    @Test
    void shouldSendInternalErrorForUnhandledException() throws IOException, ServletException {
        //given
        HttpServletRequest request = Mockito.mock(HttpServletRequest.class);
        HttpServletResponse response = Mockito.mock(HttpServletResponse.class);
        // The stub throws only for this exact request and response pair, so the wrapper must hand
        // the chain the same objects it received.
        Mockito.doThrow(new RuntimeException("Unhandled Server Error")).when(originalFilterChain).doFilter(request, response);
        //when
        wrapper.doFilter(request, response);
        //then
        Mockito.verify(response).setStatus(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode());
        //and
        Mockito.verify(response).setContentType("application/vnd.com.nsn.selvavel.error+json;charset=UTF-8;ver=0.9");
    }
}
