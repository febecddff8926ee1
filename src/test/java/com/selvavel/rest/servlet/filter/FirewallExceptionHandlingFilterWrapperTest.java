/*
 * Checks that the wrapper maps Spring Security's RequestRejectedException, thrown inside the
 * wrapped chain, to a 400 response with the error JSON content type. The 500 outcome seen for
 * other runtime exceptions does not apply here. The Mockito extension creates the chain mock
 * before setUp wraps it.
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
import org.springframework.security.web.firewall.RequestRejectedException;

@ExtendWith(MockitoExtension.class)
public class FirewallExceptionHandlingFilterWrapperTest {
    @Mock
    private FilterChain originalFilterChain;

    private FirewallExceptionHandlingFilterWrapper wrapper;

    @BeforeEach
    public void setUp() {
        wrapper = new FirewallExceptionHandlingFilterWrapper(originalFilterChain);
    }

    @Test
    void shouldSendBadRequestWhenFirewallRejectedRequest() throws IOException, ServletException {
        // given
        HttpServletRequest request = Mockito.mock(HttpServletRequest.class);
        HttpServletResponse response = Mockito.mock(HttpServletResponse.class);
        // The message text describes an encoded-slash rejection, but the assertions check only the
        // resulting status and content type. As in the default wrapper test, the stub matches only
        // this request and response pair.
        Mockito.doThrow(new RequestRejectedException(
                "The requestURI cannot contain encoded slash. Got /application/applicationsByUser/p%3Ch1%3Etest%3E%2fh1%3Edw"))
                .when(originalFilterChain).doFilter(request, response);
        // when
        wrapper.doFilter(request, response);
        // then
        Mockito.verify(response).setStatus(Response.Status.BAD_REQUEST.getStatusCode());
        // and
        Mockito.verify(response).setContentType("application/vnd.com.nsn.selvavel.error+json;charset=UTF-8;ver=0.9");
    }
}
