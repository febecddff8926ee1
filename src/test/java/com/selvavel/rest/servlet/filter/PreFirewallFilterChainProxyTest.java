/*
 * Checks that PreFirewallFilterChainProxy runs its filter list as an inner chain, so a request
 * wrapped by one filter is what the next filter receives. It builds the proxy from a real
 * HiddenHttpMethodFilter followed by a mocked Filter, sends a POST that carries an override
 * header, and captures what the mock gets.
 */
package com.selvavel.rest.servlet.filter;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import com.google.common.collect.Lists;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

public class PreFirewallFilterChainProxyTest {

    private HiddenHttpMethodFilter hiddenHttpMethodFilter = new HiddenHttpMethodFilter();
    private Filter anotherFilter = mock(Filter.class);
    /**
     * List order matters: the hidden-method filter must come first for its wrapped request to
     * reach anotherFilter.
     */
    private PreFirewallFilterChainProxy filterChainProxy = new PreFirewallFilterChainProxy(Lists.<Filter>newArrayList(hiddenHttpMethodFilter, anotherFilter));

    @Test
    public void shouldExecuteFilterInVirtualChain() throws ServletException, IOException {

        HttpServletRequest request = mockRequest();
        // POST with X-HTTP-METHOD set to PUT is the case where the method should be overridden.
        doReturn("PUT").when(request).getHeader("X-HTTP-METHOD");
        doReturn("POST").when(request).getMethod();

        // doFilterInternal is called directly, and the outer FilterChain is a mock that does
        // nothing.
        this.filterChainProxy.doFilterInternal(request, mock(HttpServletResponse.class), mock(FilterChain.class));

        ArgumentCaptor<HttpServletRequest> requestCaptor = ArgumentCaptor.forClass(HttpServletRequest.class);
        // anotherFilter is a mock, so the chain stops there and the captor records the request
        // handed to it.
        verify(this.anotherFilter).doFilter(requestCaptor.capture(), any(ServletResponse.class), any(FilterChain.class));
        HttpServletRequest capturedRequest = requestCaptor.getValue();
        assertThat(capturedRequest).isInstanceOf(HttpServletRequestWrapper.class);
        // Worked case: getMethod on the original request returns POST, but the wrapper reports PUT
        // from the header.
        assertThat(capturedRequest.getMethod()).isEqualTo("PUT");
    }

    private HttpServletRequest mockRequest() {
        HttpServletRequest request = mock(HttpServletRequest.class);
        // Gives getRequestURL an empty, non-null buffer instead of the unstubbed mock default.
        doReturn(new StringBuffer()).when(request).getRequestURL();
        return request;
    }
}
