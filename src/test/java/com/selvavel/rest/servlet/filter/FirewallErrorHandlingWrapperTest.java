/*
 * Checks that FirewallErrorHandlingWrapper, which wraps a FilterChain, turns a
 * RequestRejectedException thrown by that chain into an HTTP 400 response with the vendor error
 * JSON content type. The mocked chain is handed to the wrapper in setUp, and one test stubs it to
 * throw and then inspects the mocked response.
 */
package com.selvavel.rest.servlet.filter;

import static javax.ws.rs.core.Response.Status.BAD_REQUEST;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.mockito.Mock;
import org.mockito.junit.jupiter.MockitoExtension;
import org.springframework.security.web.firewall.RequestRejectedException;

@ExtendWith(MockitoExtension.class)
public class FirewallErrorHandlingWrapperTest {

    @Mock
    private FilterChain originalFilterChain;
    private FirewallErrorHandlingWrapper wrapper;

    @BeforeEach
    public void setUp() {
        this.wrapper = new FirewallErrorHandlingWrapper(originalFilterChain);
    }

    @Test
    public void shouldSendBadRequestWhenFirewallRejectedRequest() throws IOException, ServletException {

        HttpServletRequest request = mock(HttpServletRequest.class);
        HttpServletResponse response = mock(HttpServletResponse.class);

        // The stub only fires for these exact request and response objects, so the wrapper must
        // pass them to the chain unchanged.
        doThrow(new RequestRejectedException(
                "The requestURI cannot contain encoded slash. Got /application/applicationsByUser/p%3Ch1%3Etest%3E%2fh1%3Edw"))
                .when(originalFilterChain).doFilter(request, response);

        // RequestRejectedException is unchecked, so if the wrapper let it escape, this call would
        // throw and fail the test.
        wrapper.doFilter(request, response);

        // Only the status and content type are verified; the response body is not checked.
        verify(response).setStatus(BAD_REQUEST.getStatusCode());
        verify(response).setContentType("application/vnd.com.nsn.selvavel.error+json;charset=UTF-8;ver=0.9");
    }
}
